/*
 * Tests of four powers, each switched on by tags or persistent-data keys and then advanced with
 * tick commands. Before each test the inherited world reset runs, then the player's inventory and
 * head slot are emptied and every GalaxyCyclops key is dropped, so a power granted in one test
 * cannot carry into the next. Cyclops state is read on the client through the private
 * cyclopsRedScreen flag. Gambit cards are found as tagged item entities in flight, and Vibe damage
 * is measured on dummies placed along the player's line.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilio.galactus.client.GalaxyClientEvents;
import com.quavilio.galactus.item.ModItems;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Cyclops, Gambit, Ant-Man and Vibe (client mode, so the Cyclops red screen can be seen). */
class MutantPowersTest extends PowerTestSupport {
    @BeforeAll
    static void startServer() throws Exception { start(true); }

    @BeforeEach
    void reset() {
        resetWorld();
        host.player.m_21219_();
        host.player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        host.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        CompoundTag data = host.player.getPersistentData();
        // The keys are copied first because removing them while streaming the live key set would
        // change the set being read.
        List.copyOf(data.m_128431_()).stream().filter(k -> k.startsWith("GalaxyCyclops")).forEach(data::m_128473_);
    }

    static boolean redScreen() throws Exception {
        // Reads the private static flag by reflection; null works as the target because the field
        // is static.
        var field = GalaxyClientEvents.class.getDeclaredField("cyclopsRedScreen");
        field.setAccessible(true);
        return field.getBoolean(null);
    }

    /**
     * Gambit cards in flight: item entities that pass the first check and carry the projectile
     * tag, so a card dropped by a plain toss is not counted.
     */
    static List<ItemEntity> cards() {
        return entities().stream().filter(e -> e instanceof ItemEntity && !e.m_213877_()
                && e.m_19880_().contains("galaxy_gambit_card_projectile")).map(e -> (ItemEntity) e).toList();
    }

    // ---- Cyclops ----

    @Test
    void cyclopsWithoutVisorSeesRedAndBurnsWhatHeLooksAt() throws Exception {
        // Two stones in one column and bedrock beside them show how deep the beam burns and that
        // bedrock withstands it.
        run("place minecraft:stone 0 66 5", "place minecraft:stone 0 66 6", "place minecraft:bedrock 1 66 5");
        // 26 ticks after the injection the uncontrolled power has been added, the power flag is
        // stored and the red screen shows.
        List<String> out = run("hold galaxy:cyclops_injection", "use", "tick 26");
        assertTrue(shown(out, "superpower add galaxy:cyclops_uncontrolled"), text(out));
        assertTrue(host.player.getPersistentData().m_128471_("GalaxyCyclopsHasPower"));
        assertTrue(redScreen());
        run("tick 10");
        assertEquals("minecraft:air", block(0, 66, 5));
        assertEquals("minecraft:air", block(0, 66, 6), "two layers deep");
        assertEquals("minecraft:bedrock", block(1, 66, 5));
        // The visor tames the beam: the red screen goes and blocks stay.
        host.player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.CYCLOPS_VISOR.get()));
        run("place minecraft:stone 0 66 5", "tick 12");
        // With the visor on, the mode switches to visor within 12 ticks, the screen clears and the
        // newly placed stone survives.
        assertEquals("visor", host.player.getPersistentData().m_128461_("GalaxyCyclopsMode"));
        assertFalse(redScreen());
        assertEquals("minecraft:stone", block(0, 66, 5));
        // Writes one block state over both positions at x 0 and 1 that this test placed stone and
        // bedrock in.
        for (int x = 0; x <= 1; x++) host.player.m_284548_().m_7731_(new BlockPos(x, 66, 5), Blocks.f_50016_.m_49966_(), 3);
    }

    @Test
    void cyclopsGraceNeedsMoreThanOneTickAndRemovalWins() throws Exception {
        CompoundTag data = host.player.getPersistentData();
        // A grace of 1 runs out within the two ticks before the power loads, while a grace of 2
        // leads to loading and a stored GalaxyCyclopsHasPower flag.
        data.m_128405_("GalaxyCyclopsInjectionGrace", 1);
        run("tick 2");
        assertFalse(tags().contains("galaxy_cyclops_power_loaded"), "a grace of 1 is used up before it is read");
        data.m_128405_("GalaxyCyclopsInjectionGrace", 2);
        run("tick 2");
        assertTrue(tags().contains("galaxy_cyclops_power_loaded"));
        assertTrue(data.m_128471_("GalaxyCyclopsHasPower"), "the power stays once granted");
        assertTrue(redScreen());
        // The removed tag outranks the stored flag and drops both applied tags, while the client
        // flag only clears at the next 20-tick sync.
        run("tag galaxy_cyclops_power_removed", "tick 2");
        assertFalse(tags().contains("galaxy_cyclops_power_loaded"), "the removed marker beats the stored flag");
        assertFalse(tags().contains("galaxy_cyclops_uncontrolled_power_applied"));
        run("tick 20");
        assertFalse(redScreen(), "the red screen is lifted on the next 20-tick sync");
    }

    // ---- Gambit ----

    @Test
    void gambitDrawsCardsAndAThrownCardBlowsUpOnContact() {
        // Drawing puts 8 cards in the main hand under the Gambit name; each use throws one,
        // leaving 7.
        List<String> out = run("tag galaxy_gambit_power_loaded", "tag galaxy_gambit_draw_card", "tick 2");
        assertEquals(8, items("galaxy:gambit_card"), text(out));
        assertEquals("§dКарты Гамбита", host.player.m_21205_().m_41786_().getString());
        pad(0, 65, 3);
        // The dummy stands 2.8 blocks out on the pad, near enough for the card to hit within two
        // ticks; the hit costs more than 0 and less than 10 health.
        LivingEntity zombie = dummy(0.5, 2.8);
        run("use");
        assertEquals(7, items("galaxy:gambit_card"));
        run("tick 2");
        assertTrue(cards().isEmpty(), "the card went off at the zombie");
        assertTrue(lost(zombie) > 0 && lost(zombie) < 10, "a plain card, weaker with distance: " + lost(zombie));
    }

    @Test
    void aThrownCardFliesOffAndBlowsUpFarFromTheThrower() {
        // With nothing to hit, the card flies for 18 ticks and goes off by itself, far enough away
        // that the thrower keeps full health.
        run("tag galaxy_gambit_power_loaded", "tag galaxy_gambit_draw_card", "tick 2", "use", "tick 20");
        assertTrue(cards().isEmpty(), "gone off after its flight");
        assertEquals(host.player.m_21233_(), host.player.m_21223_(), "the thrower is unhurt");
    }

    @Test
    void chargesShapeOnlyTheNextCard() {
        List<String> out = run("tag galaxy_gambit_power_loaded", "hold galaxy:gambit_card 4", "tag galaxy_gambit_charge_card", "tick 2");
        assertTrue(shown(out, "§dСледующая выброшенная карта заряжена."), text(out));
        // The charge marks only the first card thrown afterwards as strong; the second card, in
        // flight at the same time, is plain.
        run("use");
        assertTrue(cards().get(0).m_19880_().contains("galaxy_gambit_card_strong"));
        run("use");
        assertEquals(1, cards().stream().filter(c -> c.m_19880_().contains("galaxy_gambit_card_strong")).count(), "the second card is plain");
        run("tick 20");
        assertTrue(cards().isEmpty(), "cards go off after 18 ticks in flight");
        // A tossed card flies only when charged; kinetic cards hit hardest.
        run("toss");
        // With the charge spent, a toss releases no projectile; after the kinetic tag, the toss
        // throws a card tagged kinetic.
        assertTrue(cards().isEmpty(), "an uncharged toss just drops the card");
        out = run("tag galaxy_gambit_kinetic_blast", "tick 2", "toss");
        assertTrue(shown(out, "§5Следующая выброшенная карта станет кинетическим взрывом."), text(out));
        assertTrue(cards().get(0).m_19880_().contains("galaxy_gambit_card_kinetic"));
    }

    @Test
    void cardsWithoutThePowerAreOrdinary() {
        // The kinetic tag is set by hand with no power loaded: the use throws nothing, all three
        // cards stay, and the leftover tag is removed.
        host.player.m_20049_("galaxy_gambit_next_card_kinetic");
        run("hold galaxy:gambit_card 3", "use", "tick 2");
        assertTrue(cards().isEmpty());
        assertEquals(3, items("galaxy:gambit_card"));
        assertFalse(tags().contains("galaxy_gambit_next_card_kinetic"), "a charge left without the power is dropped");
    }

    // ---- Ant-Man ----

    @Test
    void antManSuitComesWithTheTokenWornInSuperpowers() {
        // The suit tag alone gives nothing; the power is added only once the token sits in the
        // superpowers curio, and after that the suit tag makes the suit active.
        List<String> out = run("tag galaxy_ant_man_wear_suit", "tick 2");
        assertFalse(shown(out, "superpower add galaxy:ant_man"), text(out));
        out = run("hold galaxy:ant_man_power_token", "curio superpowers", "tick 2");
        assertTrue(shown(out, "[host] superpower add galaxy:ant_man"), text(out));
        run("tag galaxy_ant_man_wear_suit", "tick 2");
        assertTrue(tags().contains("galaxy_ant_man_suit_active"));
        // Taken off, the token takes the suit and its size with it.
        out = run("curio superpowers", "hold minecraft:air", "tick 2");
        assertTrue(shown(out, "[host] superpower remove galaxy:ant_man"), text(out));
        // Removing the power also resets the scale, writes 1.0 to GalaxyAntManScale and clears
        // both suit tags.
        assertTrue(shown(out, "[host] scale reset Dev"));
        assertEquals(1.0, host.player.getPersistentData().m_128459_("GalaxyAntManScale"));
        assertFalse(tags().contains("galaxy_ant_man_suit_active") || tags().contains("galaxy_ant_man_suit_power_given"));
    }

    // ---- Vibe ----

    @Test
    void vibeBlastStrikesOnlyTheLineAheadAndPhaseHides() {
        // The loaded tag is added directly, without a token; each ability then fires from its own
        // tag during the following ticks.
        host.player.m_20049_("galaxy_vibe_cw_power_loaded");
        // One dummy 8 blocks straight ahead and one 6 blocks to the side: the blast takes 34 from
        // the first and nothing from the second.
        LivingEntity ahead = dummy(0.5, 8.5), aside = dummy(6.5, 0.5);
        List<String> out = run("tag galaxy_vibe_cw_blast", "tick 2");
        assertEquals(34, lost(ahead));
        assertEquals(0, lost(aside));
        assertTrue(shown(out, "[host] playsound minecraft:block.amethyst_block.chime"), text(out));
        // While the power is loaded the player keeps speed at amplifier 1, and phase adds
        // invisibility at amplifier 0.
        assertEquals(1, amplifier(host.player, "minecraft:speed"), "Vibe's passive speed");
        run("tag galaxy_vibe_cw_phase", "tick 2");
        assertEquals(0, amplifier(host.player, "minecraft:invisibility"));
    }

    @Test
    void vibeBreachStopsShortOfAWall() {
        host.player.m_20049_("galaxy_vibe_cw_power_loaded");
        List<String> out = run("place minecraft:stone 0 66 30", "tag galaxy_vibe_cw_breach", "tick 2");
        assertTrue(shown(out, "[host] playsound minecraft:entity.enderman.teleport"), text(out));
        // The stone fills z 30 to 31, so stopping 1.5 short of its face leaves z at 28.5.
        assertEquals(28.5, host.player.m_20189_(), 1e-6, "1.5 before the face it hit");
        host.player.m_284548_().m_7731_(new BlockPos(0, 66, 30), Blocks.f_50016_.m_49966_(), 3);
        // After the stone is cleared and the view turned, nothing is in the way and the breach
        // runs its full 70 blocks: 0.5 minus 70 is -69.5.
        run("goto 0.5 65 0.5", "look 90 0", "tag galaxy_vibe_cw_breach", "tick 2");
        assertEquals(-69.5, host.player.m_20185_(), 1e-6, "the full 70 blocks through open air");
    }

    @Test
    void vibeShockwaveAndSonicWaves() {
        host.player.m_20049_("galaxy_vibe_cw_power_loaded");
        pad(0, 65, 8);
        // The near dummy is 8 blocks ahead, inside the 9-block reach; the far one is 13 blocks
        // behind, outside it.
        LivingEntity near = dummy(0.5, 8.5), far = dummy(0.5, -12.5);
        run("tag galaxy_vibe_cw_shockwave", "tick 2");
        // The shockwave deals 42 damage and gives weakness at amplifier 1.
        assertEquals(42, lost(near));
        assertEquals(0, lost(far), "out of the 9-block reach");
        assertEquals(1, amplifier(near, "minecraft:weakness"));
        run("tick 20");
        // A fresh dummy at the same spot is needed because the shockwave threw the first one out
        // of reach; sonic waves deal 20 to it.
        LivingEntity next = dummy(0.5, 8.5);
        List<String> out = run("tag galaxy_vibe_cw_sonic_waves", "tick 2");
        assertEquals(20, lost(next), "the shockwave threw the first one out of reach");
        // The addon effect goes out as a command with 11 seconds and amplifier 0; with the addon
        // absent, slowness at amplifier 6 is applied instead.
        assertTrue(shown(out, "[host] effect give " + next.m_20149_() + " satsu_ironman_addon:dampened_sonic 11 0 true"), text(out));
        assertEquals(6, amplifier(next, "minecraft:slowness"), "vanilla slowness while the addon is absent");
    }
}
