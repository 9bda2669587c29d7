/*
 * Summons the mod's creatures through the host and checks what they do over a counted number of
 * ticks: whom they target, the damage they deal or suffer, what they drop or plant, and when they
 * remove themselves. Each test works at its own distant coordinates, often on a stone pad from
 * pad(), so entities and blocks left by other tests stay out of range. home() puts the player back
 * at the origin with an empty hand before each test. all() collects the live entities of a class
 * in the overworld for the assertions.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.quavilio.galactus.entity.*;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EntitiesTest extends GalaxyHost {
    @BeforeAll static void startServer() throws Exception { start(false); }

    @BeforeEach void home() { run("goto 0.5 65 0.5", "hold minecraft:air"); }

    static ServerLevel world() { return host.server.m_129783_(); }

    /**
     * Streams every entity in the overworld, keeps those of the given class and drops the ones
     * that fail the entity's liveness check, so removed entities are not counted.
     */
    static <T extends Entity> List<T> all(Class<T> type) {
        return java.util.stream.StreamSupport.stream(world().m_8583_().spliterator(), false)
                .filter(type::isInstance).map(type::cast).filter(Entity::m_6084_).toList();
    }

    @Test void chitauriHuntNonChitauriSpareTheirKinAndWitherWhenDying() {
        Mob soldier = (Mob) summon("galaxy:chitauri_soldier", 500, 65, 500);
        Mob brute = (Mob) summon("galaxy:chitauri_brute", 501, 65, 500);
        Villager villager = (Villager) summon("minecraft:villager", 505, 65, 500);
        // The target goal looks only on a random tick, so wait (within reason) until both have looked.
        for (int i = 0; i < 200 && (soldier.m_5448_() == null || brute.m_5448_() == null); i++) run("tick 1");
        assertSame(villager, soldier.m_5448_());
        assertSame(villager, brute.m_5448_());
        // The villager is removed once targeting is proven, so it is gone before the dying shooter
        // is summoned.
        villager.m_146870_();
        LivingEntity dying = (LivingEntity) summon("galaxy:chitauri_shooter", 520, 65, 500);
        float hp = dying.m_21223_();
        // The shooter is tagged as dying. Forty ticks is two seconds, and at 6 HP a second that
        // comes to at least 12 lost.
        dying.m_20049_("galaxy_chitauri_dying");
        run("tick 40");
        assertTrue(dying.m_21223_() <= hp - 12, "dying Chitauri lose 6 HP a second: " + dying.m_21223_());
    }

    @Test void demolisherPlantsPrimedTnt() {
        // The demolisher is alone out here, so any primed TNT found after 47 ticks is taken as its
        // own.
        summon("galaxy:chitauri_demolisher", 560, 65, 500);
        run("tick 47");
        assertFalse(all(PrimedTnt.class).isEmpty());
    }

    @Test void leviathanDropsTwoToFourChitauri() {
        // Summoned at height 120, far from everything else, so the only entities carrying the drop
        // tag are the ones this leviathan releases.
        summon("galaxy:chitauri_leviathan", 2000, 120, 2000);
        run("tick 47");
        long dropped = all(LivingEntity.class).stream().filter(e -> e.m_19880_().contains("galaxy_chitauri_drop")).count();
        assertTrue(dropped >= 2 && dropped <= 4, "dropped " + dropped);
    }

    @Test void ramLeviathanRamsEnemiesButSparesTaggedChitauri() {
        LivingEntity ram = (LivingEntity) summon("galaxy:chitauri_ram_leviathan", -2000, 70, 2000);
        // Stone pads three blocks to either side of the ram keep the villager and the soldier
        // standing there.
        pad(-2003, 70, 2000);
        pad(-1997, 70, 2000);
        Villager villager = (Villager) summon("minecraft:villager", -2003, 70, 2000);
        LivingEntity ally = (LivingEntity) summon("galaxy:chitauri_soldier", -1997, 70, 2000);
        // Only this tag marks the soldier as kin, and its health must stay unchanged while the
        // villager is slowed and hurt.
        ally.m_20049_("galaxy_chitauri");
        float allyHp = ally.m_21223_();
        run("tick 40");
        assertTrue(villager.m_21023_(MobEffects.f_19597_), "ram slows its victim");
        assertTrue(villager.m_21223_() < villager.m_21233_());
        assertEquals(allyHp, ally.m_21223_());
        ram.m_146870_();
    }

    @Test void doomBotFollowsItsOrderUnlessTheTargetIsDoomAndExpires() {
        Mob bot = (Mob) summon("galaxy:doom_bot", 8, 65, 0);
        bot.m_20049_("galaxy_doom_bot");
        // The order tag names its target by the player's UUID appended to the prefix. With no mask
        // worn, the bot takes the player as its target within one tick.
        bot.m_20049_("galaxy_doom_order_target_" + host.player.m_20148_());
        run("tick 1");
        assertSame(host.player, bot.m_5448_());
        bot.m_146870_();
        // Once the player wears the mask, a fresh bot with the same order leaves its target empty,
        // because that target is now Doom.
        run("hold galaxy:doom_mask", "use", "tick 10");
        Mob bot2 = (Mob) summon("galaxy:doom_bot", 8, 65, 0);
        bot2.m_20049_("galaxy_doom_order_target_" + host.player.m_20148_());
        run("tick 1");
        assertNull(bot2.m_5448_());
        // The mask and the loaded tag are taken off first, so the drone check below runs with no
        // Doom present.
        host.player.m_8061_(net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.item.ItemStack.f_41583_);
        host.player.m_20137_("galaxy_doom_power_loaded");
        Entity drone = summon("galaxy:doom_drone", 3000, 90, 0);
        Entity stationDrone = summon("galaxy:doom_drone", 3000, 90, 10);
        drone.m_20049_("galaxy_doom_drone");
        stationDrone.m_20049_("galaxy_doom_drone");
        stationDrone.m_20049_("galaxy_doom_station_unit");
        // After 905 ticks the plain drone is gone while the one also tagged as a station unit
        // remains.
        run("tick 905");
        assertTrue(drone.m_213877_());
        assertFalse(stationDrone.m_213877_());
    }

    @Test void grenadeBlowsOnTick52AndPulseArrowDisablesTheInhibitor() {
        pad(701, 65, 0);
        Villager villager = (Villager) summon("minecraft:villager", 700.5, 65, 0.5);
        Entity grenade = summon("galaxy:deadpool_grenade", 701.5, 65.2, 0.5);
        // f_19797_ is subtracted from 51, so this runs the grenade up to its 51st tick. The
        // villager is still unhurt at that point, and one more tick sets the grenade off on tick
        // 52.
        run("tick " + (51 - grenade.f_19797_));
        assertEquals(villager.m_21233_(), villager.m_21223_());
        run("tick 1");
        assertTrue(villager.m_21223_() < villager.m_21233_());
        Entity arrow = summon("galaxy:inhibitor_pulse_arrow", 0.5, 66, -2.5);
        // Fired from z -2.5 toward +z at 1.5 blocks a tick, the arrow crosses the player near z
        // 0.5 within the three ticks.
        arrow.m_20256_(new net.minecraft.world.phys.Vec3(0, 0, 1.5));
        run("tick 3");
        // The disabled-until value must be at least 5990 ticks past the server's current tick
        // count.
        assertTrue(host.player.getPersistentData().m_128454_("GalaxyHulkInhibitorDisabledUntil") >= host.server.m_129921_() + 5990);
    }

    @Test void captainShieldFliesOutAndComesBack() {
        host.player.m_20049_("galaxy_captain_powered");
        // The throw empties the main hand and leaves exactly one shield entity. After 120 ticks no
        // shield entity is left and a shield is back in the inventory.
        run("hold galaxy:captain_shield", "tag galaxy_captain_throw_shield");
        assertEquals(1, all(CaptainShieldEntity.class).size());
        assertTrue(host.player.m_21205_().m_41619_());
        run("tick 120");
        assertTrue(all(CaptainShieldEntity.class).isEmpty());
        assertTrue(host.player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == com.quavilio.galactus.item.ModItems.CAPTAIN_SHIELD.get()));
        // Removes the powered tag so later tests do not run with Captain's power.
        host.player.m_20137_("galaxy_captain_powered");
    }

    @Test void spellEffectPulsesOnlyWithAnOwnerAndFadesAfterItsLifetime() {
        pad(900, 65, 0);
        Villager villager = (Villager) summon("minecraft:villager", 900, 65, 0);
        // An owned floor-tentacles effect with a lifetime of 30. After 11 ticks the villager
        // standing on it has lost 9 health and is slowed, and by tick 31 the effect is removed.
        StrangeMagicEffectEntity owned = ModEntities.STRANGE_MAGIC_EFFECT.get().m_20615_(world()).configure(StrangeMagicEffectEntity.FLOOR_TENTACLES, 30).ownedBy(host.player);
        owned.m_6034_(900, 65, 0);
        world().m_7967_(owned);
        run("tick 11");
        assertEquals(villager.m_21233_() - 9, villager.m_21223_(), 0.01);
        assertTrue(villager.m_21023_(MobEffects.f_19597_));
        run("tick 20");
        assertTrue(owned.m_213877_());
        pad(950, 65, 0);
        Villager other = (Villager) summon("minecraft:villager", 950, 65, 0);
        // The same effect without ownedBy deals no damage: 21 ticks leave the second villager at
        // full health.
        StrangeMagicEffectEntity visual = ModEntities.STRANGE_MAGIC_EFFECT.get().m_20615_(world()).configure(StrangeMagicEffectEntity.FLOOR_TENTACLES, 30);
        visual.m_6034_(950, 65, 0);
        world().m_7967_(visual);
        run("tick 21");
        assertEquals(other.m_21233_(), other.m_21223_());
    }
}
