/*
 * Takes one player on one server from a mortal who cannot lift Mjolnir to an awakened Thor and
 * then through his weapons, so the tests run in a fixed order and each relies on what the earlier
 * ones left behind. The player stays Thor after order 3, and the lightning count from order 2
 * carries into order 3. Bolts are summoned at the player, and boltsGone waits out earlier flashes
 * so each bolt is counted on its own. Most tests kill or discard the zombies they summon and put
 * the held item back to air before the next test.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;
import com.quavilio.galactus.entity.MjolnirEntity;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.item.MjolnirItem;
import com.quavilio.galactus.network.GalaxyNetwork;
import com.quavilio.galactus.thor.NidavellirForge;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

/** Thor's awakening and powers; the order matters because the player stays Thor once awakened. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ThorTest extends RealmHost {
    /**
     * One server for the whole ordered run, with a first tick so the world is ready before order
     * 1.
     */
    @BeforeAll
    static void startServer() throws Exception {
        start(false);
        run("tick 1");
    }

    /**
     * Strikes the player once: earlier bolts are waited out and health is set back to 20, so a
     * string of strikes cannot kill, then a bolt is summoned at the player's x and z at y 65,
     * followed by 21 ticks, one past the 20-tick window that merges strikes.
     */
    static List<String> bolt() {
        boltsGone();
        host.player.m_21153_(20.0F);
        return run("summon minecraft:lightning_bolt " + host.player.m_20185_() + " 65 " + host.player.m_20189_(), "tick 21");
    }

    /** A bolt flashes again at random for a while; waits out every flash, and the 20 ticks after, so none counts in place of the next bolt. */
    static void boltsGone() {
        // Loops over every entity of the server level until no live lightning bolt remains, one
        // tick at a time, and then waits 20 more ticks.
        while (java.util.stream.StreamSupport.stream(host.server.m_129783_().m_8583_().spliterator(), false)
                .anyMatch(e -> e instanceof net.minecraft.world.entity.LightningBolt && e.m_6084_())) run("tick 1");
        run("tick 20");
    }

    /**
     * A zombie at ground height 65 on the given x and z, returned as a LivingEntity so health can
     * be read.
     */
    static LivingEntity zombie(double x, double z) {
        return (LivingEntity) summon("minecraft:zombie", x, 65, z);
    }

    @Test
    @Order(1)
    void mjolnirIsDeadWeightForAnyoneButThor() {
        // Holding and using the hammer as a mortal must not start a use.
        run("hold galaxy:mjolnir", "use");
        assertFalse(host.player.m_6117_(), "only Thor can swing the hammer up");
        LivingEntity target = zombie(1.5, 0.5);
        run("attack " + target.m_19879_());
        // A mortal's hit leaves the zombie at full health; it is discarded afterwards so later
        // tests count only their own targets.
        assertEquals(target.m_21233_(), target.m_21223_(), "a hammer blow by a mortal deals nothing");
        target.m_146870_();
        run("hold minecraft:air");
    }

    @Test
    @Order(2)
    void strikesCloserThanTwentyTicksCountOnce() {
        // Two bolts at the same spot only 3 ticks apart raise the lightning count to 1, not 2.
        run("summon minecraft:lightning_bolt 0.5 65 0.5", "tick 3", "summon minecraft:lightning_bolt 0.5 65 0.5", "tick 3");
        assertEquals(1, data().m_128451_("GalaxyThorLightningCountV2"));
        // Health is restored and 20 ticks pass so the next test's first bolt falls outside the
        // window.
        host.player.m_21153_(20.0F);
        run("tick 20");
    }

    @Test
    @Order(3)
    void fiveLightningStrikesAwakenThor() {
        boltsGone();
        // Starts from the stored count so only the missing strikes are made: with 1 left by order
        // 2, the loop runs four bolts to reach 5.
        int before = data().m_128451_("GalaxyThorLightningCountV2");
        List<String> out = List.of();
        for (int i = before; i < 5; i++) out = bolt();
        assertTrue(host.player.m_19880_().contains("galaxy_thor_stormborn"), text(out));
        assertTrue(shown(out, "[host] superpower add galaxy:thor"), text(out));
        assertTrue(advancement("galaxy:thor/stormborn"));
        // Awakening adds the stormborn tag, the Thor power and the stormborn advancement, but not
        // the worthy one.
        assertFalse(advancement("galaxy:thor/worthy"), "awakening alone earns no worthy advancement");
    }

    @Test
    @Order(4)
    void enchantingTableBindsMjolnirForThirtyLevels() {
        // Sneak-using the hammer on an enchanting table at (3, 64, 0) is how binding is asked for;
        // with too few levels it is refused.
        run("place minecraft:enchanting_table 3 64 0", "hold galaxy:mjolnir", "sneak");
        assertTrue(shown(run("use 3 64 0"), "нужно 30 уровней опыта."));
        // 31 levels are given; binding costs 30, so one level is left and the hammer is marked as
        // enchanted.
        host.player.m_6749_(31);
        assertTrue(shown(run("use 3 64 0"), "§6Мьёльнир заклят"));
        assertTrue(MjolnirItem.isEnchanted(host.player.m_21205_()));
        assertEquals(1, host.player.f_36078_);
        assertTrue(shown(run("use 3 64 0"), "§7На молоте уже лежит заклятие"));
        // Without sneaking, use is refused because Thor still lacks the worthy advancement, and no
        // use starts.
        run("sneak off");
        assertTrue(shown(run("use"), "Мьёльнир не сдвигается с места."), "Thor without the worthy advancement");
        assertFalse(host.player.m_6117_());
        run("hold minecraft:air");
    }

    @Test
    @Order(5)
    void starOnALightningRodOverLodestoneOpensNidavellir() {
        // The rod stands on the lodestone; using it with a stick does nothing, so the nether star
        // is required.
        run("place minecraft:lodestone 6 64 6", "place minecraft:lightning_rod 6 65 6", "hold minecraft:stick");
        assertFalse(shown(run("use 6 65 6"), "Нидавеллир"), "without a nether star nothing happens");
        run("hold minecraft:nether_star 2");
        // With two stars held, use moves the player to the Nidavellir dimension 2.5 blocks on -z
        // from the gate lodestone and uses up one star.
        List<String> out = run("use 6 65 6");
        assertTrue(shown(out, "§6Нидавеллир: §7сначала присядь"), text(out));
        assertEquals("galaxy:nidavellir", dim());
        assertEquals(NidavellirForge.GATE_LODESTONE_POS.m_123343_() - 2.5, host.player.m_20189_());
        assertEquals(1, host.player.m_21205_().m_41613_(), "one star is spent");
        run("/nidavellir_return", "hold minecraft:air");
    }

    @Test
    @Order(6)
    void thorPowerFollowsTheWeaponAndShieldsHim() {
        // Holding Mjolnir grants the hammer power; the axe sets the power mode to 0, and an empty
        // hand brings back Thor's own power.
        List<String> out = run("hold galaxy:mjolnir", "tick 2");
        assertTrue(shown(out, "[host] superpower add galaxy:thor_mjolnir"), text(out));
        run("hold galaxy:stormbreaker", "tick 2");
        assertEquals(0, data().m_128451_("GalaxyThorPowerMode"), "the axe replaces Thor's own power");
        out = run("hold minecraft:air", "tick 2");
        assertTrue(shown(out, "[host] superpower add galaxy:thor"), text(out));

        host.player.m_21153_(20.0F);
        // A 30-block fall leaves health at 20.
        run("fall 30");
        assertEquals(20.0F, host.player.m_21223_(), "no fall damage");
        run("tick 20");
        host.player.m_21153_(20.0F);
        // A 10-point generic hit may take at most 3.2, 32 percent, so health ends between 16.8
        // (with a small float margin) and just under 20.
        host.player.m_6469_(host.player.m_269291_().m_269264_(), 10.0F);
        // Thor takes at most 32% of the hit; worn armour may cut it further.
        assertTrue(host.player.m_21223_() >= 16.79F && host.player.m_21223_() < 20.0F, "health " + host.player.m_21223_());

        LivingEntity target = zombie(1.5, 0.5);
        // The punch tag charges the next attack, which must take more than 10 from the zombie's
        // maximum health.
        run("tag galaxy_thor_lightning_punch", "attack " + target.m_19879_());
        assertTrue(target.m_21223_() < target.m_21233_() - 10.0F, "a charged punch adds lightning: " + target.m_21223_());
        target.m_146870_();
    }

    @Test
    @Order(7)
    void hammerTagsChargeTheHammerAndSlamSpendsTheCharge() {
        run("hold galaxy:mjolnir");
        // The charge tag stores lightning on the held hammer stack.
        assertTrue(shown(run("tag galaxy_thor_charge_mjolnir"), "§bМьёльнир заряжен молнией."));
        assertTrue(MjolnirItem.isCharged(host.player.m_21205_()));
        // One zombie 6 blocks away and one 9 away: the charged slam kills the first, leaves the
        // second whole, and spends the charge.
        LivingEntity near = zombie(6.5, 0.5), far = zombie(9.5, 0.5);
        run("tag galaxy_thor_hammer_slam");
        assertTrue(near.m_21223_() <= 0.0F, "a charged slam reaches 7 blocks");
        assertEquals(far.m_21233_(), far.m_21223_());
        assertFalse(MjolnirItem.isCharged(host.player.m_21205_()), "the charge is spent");
        // The enchant tag works once on an unenchanted hammer, reports it is already enchanted the
        // second time, and asks for the hammer when the hand is empty.
        assertTrue(shown(run("tag galaxy_thor_enchant_mjolnir"), "§6Ты наложил на Мьёльнир заклятие"));
        assertTrue(shown(run("tag galaxy_thor_enchant_mjolnir"), "§eЭтот Мьёльнир уже заклят."));
        far.m_146870_();
        run("hold minecraft:air");
        assertTrue(shown(run("tag galaxy_thor_enchant_mjolnir"), "§7Возьми Мьёльнир в руку"));
    }

    @Test
    @Order(8)
    void hammerFlightSteersOnlyWhileTheHammerIsSwung() {
        run("hold galaxy:mjolnir", "look 0 0");
        // Flight control sent before the hammer is in use must not turn flight on.
        GalaxyNetwork.sendThorHammerFlightControl(true, false);
        assertFalse(data().m_128471_("GalaxyThorHammerFlightActive"), "flight needs the hammer in use");
        run("use");
        // With the hammer in use, the control packet plus a tick turns flight on and pushes the
        // player faster than 1.2 on z, the look direction at yaw 0.
        GalaxyNetwork.sendThorHammerFlightControl(true, true);
        run("tick 1");
        assertTrue(data().m_128471_("GalaxyThorHammerFlightActive"));
        assertTrue(host.player.m_20184_().f_82481_ > 1.2, "boosted along the look: " + host.player.m_20184_());
        GalaxyNetwork.sendThorHammerFlightControl(false, false);
        assertFalse(data().m_128471_("GalaxyThorHammerFlightActive"));
        // The ongoing use is ended so the next test starts with the hammer idle.
        host.player.m_5810_();
    }

    @Test
    @Order(9)
    void thrownHammerHitsAndComesBack() {
        pad(0, 65, 4);
        LivingEntity target = zombie(0.5, 4.5);
        // Use, two ticks and release throw the hammer: the hand empties and the in-flight flag is
        // set.
        run("hold galaxy:mjolnir", "look 0 0", "use", "tick 2", "release");
        assertTrue(host.player.m_21205_().m_41619_() && data().m_128471_("GalaxyMjolnirInFlight"));
        // While the hammer flies, a new use does not start.
        run("use");
        assertFalse(host.player.m_6117_(), "no second swing while the hammer flies");
        run("tick 30");
        // Within 30 ticks the hammer has dealt at least 20 to the zombie 4 blocks ahead and
        // returned to the hand, clearing the flag.
        assertTrue(target.m_21223_() <= target.m_21233_() - 20.0F, "hit for " + (target.m_21233_() - target.m_21223_()));
        assertTrue(host.player.m_21205_().m_150930_(item("galaxy:mjolnir")), "back in hand");
        assertFalse(data().m_128471_("GalaxyMjolnirInFlight"));
        target.m_146870_();
    }

    @Test
    @Order(10)
    void tossedMjolnirLandsAndIsPickedUp() {
        pad(0, 65, 0);
        // Looking straight down, the hammer is tossed at the player's feet and has landed after 10
        // ticks; using it there puts it back in hand.
        run("goto 0.5 65 0.5", "look 0 90", "hold galaxy:mjolnir", "toss", "tick 10", "look 0 0");
        assertTrue(entities(here(), MjolnirEntity.class).get(0).isGroundedHammer(), "landed");
        run("use galaxy:mjolnir");
        assertTrue(host.player.m_21205_().m_150930_(item("galaxy:mjolnir")), "picked up");
    }

    @Test
    @Order(10)
    void tossedMjolnirLiesAsAHammerAndAnswersTheRecall() {
        run("hold galaxy:mjolnir", "toss", "tick 1");
        // Tossing leaves no item entity holding Mjolnir; the hammer entity is in drop mode and its
        // stack carries the owner key.
        assertTrue(entities(here(), ItemEntity.class).stream().noneMatch(i -> i.m_32055_().m_150930_(item("galaxy:mjolnir"))));
        MjolnirEntity dropped = entities(here(), MjolnirEntity.class).get(0);
        assertTrue(dropped.isDropMode());
        assertTrue(dropped.getHammerStack().m_41783_().m_128403_("GalaxyWeaponOwner"));
        // A fresh hammer entity loaded from the dropped one's saved tag still resolves its owner
        // to the host, so ownership survives saving.
        MjolnirEntity saved = ModEntities.MJOLNIR.get().m_20615_(here());
        saved.m_20258_(dropped.m_20240_(new CompoundTag()));
        assertSame(host.player, saved.m_19749_(), "the owner outlasts a save");
        // The recall tag brings the hammer back within 30 ticks and every hammer entity nearby is
        // removed.
        run("tag galaxy_thor_recall_mjolnir", "tick 30");
        assertTrue(host.player.m_21205_().m_150930_(item("galaxy:mjolnir")));
        assertTrue(entities(here(), MjolnirEntity.class).stream().allMatch(Entity::m_213877_));
    }

    @Test
    @Order(11)
    void stormbreakerGivesItsPowerCleavesAndOpensTheChosenBifrost() {
        LivingEntity target = zombie(0.5, 3.5);
        List<String> out = run("goto 0.5 65 0.5", "look 0 0", "hold galaxy:stormbreaker", "tick 1");
        assertTrue(shown(out, "[host] superpower add galaxy:stormbreaker"), text(out));
        // The cleave takes more than 15 from the zombie 3 blocks ahead.
        run("tag galaxy_stormbreaker_cleave");
        assertTrue(target.m_21223_() < target.m_21233_() - 15.0F, "cleaved: " + target.m_21223_());
        target.m_146870_();

        // Without a destination the Bifrost is refused; once the command sets (50, 70, 50) the tag
        // starts travel, and 90 ticks later the player stands at x 50.5, y 70.
        out = run("tag galaxy_stormbreaker_bifrost", "tick 21");
        assertTrue(shown(out, "§cСначала укажи измерение и координаты"), text(out));
        run("/bifriost minecraft:overworld 50 70 50", "tag galaxy_stormbreaker_bifrost", "tick 21");
        assertTrue(host.player.m_19880_().contains("galaxy_asgard_bifrost_travel"));
        run("tick 90");
        assertEquals(50.5, host.player.m_20185_());
        assertEquals(70.0, host.player.m_20186_());

        // With the axe put away, the slam request tag is dropped and the axe's power flag is off.
        run("hold minecraft:air", "tag galaxy_stormbreaker_slam");
        assertFalse(host.player.m_19880_().contains("galaxy_stormbreaker_slam"), "requests are dropped when the axe is put away");
        assertFalse(data().m_128471_("GalaxyStormbreakerPowerActive"));
    }
}
