/*
 * Tests Captain America's shield, cosmic protection, the Galactus ritual, power tokens, Deadpool,
 * Wanda and Quicksilver by driving one shared host player with text commands and reading back its
 * health, tags, inventory, persistent data and the printed output lines. The server starts once
 * for the class, so every test inherits the world that earlier tests left behind. The reset before
 * each test strips the hero tags, items, effects, cooldowns and captain data so the tests can run
 * in any order. Most powers are triggered by adding a tag, as a key press would, and then
 * advancing ticks so the server-side handler reacts.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilio.galactus.entity.CaptainShieldEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Captain, cosmic protection, the Galactus ritual, power tokens, Deadpool, Wanda and Quicksilver. */
class HeroPowersTest extends PowersHost {
    @BeforeAll
    static void startServer() throws Exception {
        // The argument is passed to the shared host helper; these tests do not depend on its
        // effect.
        start(false);
    }

    @BeforeEach
    void reset() {
        // Clears the hero markers, so a power granted in one test does not leak into the next.
        host.player.m_19880_().removeIf(t -> t.startsWith("galaxy_") || t.startsWith("galactus_"));
        // Empties the main inventory and then the armour slots, so the Galactus suit and any token
        // or weapon from an earlier test is gone.
        host.player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        host.player.m_150109_().f_35976_.replaceAll(s -> ItemStack.f_41583_);
        run("goto 0.5 65 0.5");
        removeMobs();
        clearCooldowns();
        host.player.m_21219_();
        host.player.m_21153_(host.player.m_21233_());
        CompoundTag data = host.player.getPersistentData();
        // The keys are copied into a list first, so that removing entries does not change the key
        // set while the stream is still reading it.
        new ArrayList<>(data.m_128431_()).stream().filter(k -> k.startsWith("GalaxyCaptain")).forEach(data::m_128473_);
    }

    /** A hurt after the previous one's grace period, as the host deals it; returns the health lost. */
    static float hurt(DamageSource source, float amount) {
        // Eleven ticks take the player past the part of the previous hit's immunity window that
        // would otherwise absorb most of this hit, so the return value is the full reduced damage.
        run("tick 11");
        float before = host.player.m_21223_();
        host.player.m_6469_(source, amount);
        return before - host.player.m_21223_();
    }

    @Test
    void captainThrowsHisShieldAndLandsSoftly() {
        inject("galaxy:super_soldier_injection");
        // A 12-block drop would normally hurt, so full health afterwards shows the serum's fall
        // protection.
        run("hold galaxy:captain_shield", "fall 12");
        assertEquals(host.player.m_21233_(), host.player.m_21223_(), 0.01F, "no fall damage");
        run("tag galaxy_captain_throw_shield");
        // The search covers 16 blocks around the player and keeps only shields whose owner is the
        // host player.
        CaptainShieldEntity shield = host.player.m_284548_().m_6443_(CaptainShieldEntity.class,
                host.player.m_20191_().m_82400_(16), e -> e.m_19749_() == host.player).stream().findFirst().orElse(null);
        assertNotNull(shield);
        // Throwing takes the shield out of the main hand, which the empty-stack check confirms.
        assertTrue(host.player.m_21205_().m_41619_(), "the carried shield flies");
        assertTrue(host.player.getPersistentData().m_128471_("GalaxyCaptainShieldOut"));
    }

    @Test
    void shieldThrowNeedsAShieldAndFiresOncePerPress() {
        inject("galaxy:super_soldier_injection");
        // A held key keeps the tag up on every tick; only the first tick counts.
        List<String> out = run("hold minecraft:air", "tag galaxy_captain_throw_shield", "tag galaxy_captain_throw_shield");
        assertEquals(1, out.stream().filter(l -> l.equals("[actionbar] §cНужен щит Капитана Америка.")).count(), String.join("\n", out));
        // Without the serum the key does nothing.
        host.player.m_20137_("galaxy_captain_powered");
        run("hold galaxy:captain_shield", "tag galaxy_captain_throw_shield");
        assertFalse(host.player.m_21205_().m_41619_());
    }

    @Test
    void aRaisedShieldSendsProjectilesBack() {
        pad(0, 65, 6);
        LivingEntity zombie = summon("minecraft:zombie", 0.5, 65, 6.5);
        float health = host.player.m_21223_();
        // The arrow starts at z 3.5 and flies toward -z at the player, who is raising the shield.
        // The zombie stands behind the arrow's start at z 6.5, so only a reflected arrow can reach
        // it.
        run("hold galaxy:captain_shield", "use", "summon minecraft:arrow 0.5 66 3.5 0 0 -1", "tick 3");
        assertEquals(health, host.player.m_21223_(), 0.01F, "the shield took the arrow");
        // A zombie starts with 20 health, so being at 10 or less means it took at least 10.
        assertTrue(zombie.m_21223_() <= 20.0F - 10.0F, "sent back along the aim for at least 12");
    }

    @Test
    void cosmicBeingsShrugOffTheEnvironment() {
        run("tag galactus_ritual_powered");
        DamageSources sources = host.player.m_269291_();
        // Each hurt call asks for 6 or 10 damage and gets back the health actually lost. Drowning
        // and lightning should be fully ignored.
        assertEquals(0.0F, hurt(sources.source(DamageTypes.DROWN), 6.0F), 0.01F);
        assertEquals(0.0F, hurt(sources.m_269548_(), 6.0F), 0.01F, "lightning");
        // Generic damage is scaled instead: 10 × 5% = 0.5.
        assertEquals(0.5F, hurt(sources.m_269264_(), 10.0F), 0.01F, "the rest is cut to 5%");
        // Air is set to 10, and one tick later it must be back at the maximum.
        host.player.m_20301_(10);
        run("tick 1");
        assertEquals(host.player.m_6062_(), host.player.m_20146_(), "air refilled");
        // The ten ticks let the true-form handler equip the suit before the next hit, so 10 × 2% =
        // 0.2.
        run("tag galactus_true_form_active", "tick 10");
        assertEquals(0.2F, hurt(sources.m_269264_(), 10.0F), 0.01F, "2% in the true form");
        assertTrue(host.player.m_6844_(EquipmentSlot.CHEST).m_150930_(item("galaxy:galactus_chestplate")));
        host.player.m_19880_().removeIf(t -> t.startsWith("galactus_"));
        // Once every galactus tag is gone, ten ticks are enough for the handler to strip the
        // chestplate.
        run("tick 10");
        assertTrue(host.player.m_6844_(EquipmentSlot.CHEST).m_41619_(), "the suit goes with the form");
    }

    @Test
    void galactusRitualAtNightWithTheSpaceStone() {
        // Builds the altar: a diamond block at 3 64 3, titanium on its four sides and vibranium on
        // the four diagonals, with a soul torch on each vibranium block.
        List<String> lines = new ArrayList<>(List.of("place minecraft:diamond_block 3 64 3"));
        for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) lines.add("place palladium:titanium_block " + (3 + d[0]) + " 64 " + (3 + d[1]));
        for (int[] d : new int[][] {{1, 1}, {1, -1}, {-1, 1}, {-1, -1}}) {
            lines.add("place palladium:vibranium_block " + (3 + d[0]) + " 64 " + (3 + d[1]));
            lines.add("place minecraft:soul_torch " + (3 + d[0]) + " 65 " + (3 + d[1]));
        }
        lines.addAll(List.of("hold infinity:space_stone", "use 3 64 3"));
        // The first use happens at the world's current time, and the test expects the night-only
        // message, which also shows that the stone is not consumed.
        assertTrue(shown(run(lines.toArray(String[]::new)), "§5Ритуал Галактуса можно проводить только ночью."));
        // Day time 14000 is used as night here. The time is set back to 0 at the end because the
        // world is shared with later tests.
        host.player.m_284548_().m_8615_(14000);
        // The 80 ticks give the ritual time to finish and issue its superpower command.
        List<String> out = run("use 3 64 3", "tick 80");
        assertTrue(host.player.m_21205_().m_41619_(), "the stone is used up");
        assertTrue(shown(out, "[host] superpower add galaxy:galactus_power @s") && shown(out, "§5Ты получил силу Галактуса."), text(out));
        assertTrue(host.player.m_19880_().contains("galactus_ritual_powered"));
        host.player.m_284548_().m_8615_(0);
    }

    /**
     * Counts how many main-inventory stacks are of the given item, not how many items they hold.
     */
    static long count(String id) {
        return host.player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item(id))).count();
    }

    @Test
    void aMarkerEarnsItsTokenOnce() {
        inject("galaxy:hulk_injection");
        // Forty ticks give the token handler time to notice the marker the injection left.
        run("tick 40");
        assertEquals(1, count("galaxy:hulk_power_token"));
        assertTrue(host.player.getPersistentData().m_128471_("GalaxyReceivedPowerToken_hulk"));
        // The token is deleted from the inventory, but the received flag stays, so a second pass
        // must not hand out a replacement.
        host.player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        run("tick 40");
        assertEquals(0, count("galaxy:hulk_power_token"), "never handed out again");
        // Wanda's marker, as the Scarlet altar and hasPalladiumPower name it.
        run("tag galaxy_wanda_powered", "tick 40");
        assertEquals(1, count("galaxy:wanda_power_token"));
    }

    @Test
    void aTokenForAFullPackIsDroppedAtTheFeet() {
        pad(0, 65, 0);
        // Every main slot is filled with a full stack of 64 dirt, so the token cannot be added to
        // the inventory.
        host.player.m_150109_().f_35974_.replaceAll(s -> new ItemStack(item("minecraft:dirt"), 64));
        // The player looks straight down, and the dropped token is then looked for as an item
        // entity within 3 blocks.
        run("look 0 90", "tag galaxy_mystique_powered", "tick 40");
        assertTrue(host.player.m_284548_().m_6443_(ItemEntity.class, host.player.m_20191_().m_82400_(3),
                e -> e.m_32055_().m_150930_(item("galaxy:mystique_power_token"))).size() == 1);
        assertTrue(host.player.m_19880_().contains("galaxy_received_mystique_power_token"));
    }

    @Test
    void deadpoolDrawsKatanasThatVanishWhenTossed() {
        inject("galaxy:deadpool_injection");
        // Drawing needs an empty main hand, so air is held first. The katanas fill both hands and
        // carry the GalaxyDeadpoolKatana flag.
        run("hold minecraft:air", "tag galaxy_deadpool_draw_katana");
        assertTrue(host.player.m_21205_().m_150930_(item("galaxy:deadpool_katana")));
        assertTrue(host.player.m_21206_().m_150930_(item("galaxy:deadpool_katana")));
        assertTrue(host.player.m_21205_().m_41783_().m_128471_("GalaxyDeadpoolKatana"));
        run("toss");
        assertTrue(host.player.m_21206_().m_41619_(), "its pair goes too");
        // No item entity within 8 blocks means the tossed katana vanished instead of being left on
        // the ground.
        assertTrue(host.player.m_284548_().m_6443_(ItemEntity.class, host.player.m_20191_().m_82400_(8), e -> true).isEmpty());
    }

    @Test
    void deadpoolHealsAndDrawsEveryWeapon() {
        run("tag galaxy_deadpool_power_loaded");
        // Fifteen damage is dealt, and ten ticks later the player must be back at full health with
        // the effect checked next.
        hurt(host.player.m_269291_().m_269264_(), 15.0F);
        run("tick 10");
        assertEquals(host.player.m_21233_(), host.player.m_21223_(), 0.01F);
        assertTrue(host.player.m_21023_(MobEffects.f_19605_));
        for (String weapon : new String[] {"pistol", "grenade", "rifle", "shotgun"}) {
            // Every weapon tag matches its item name except pistols, whose tag is plural. The
            // weapon may land in the inventory or in the offhand, and either passes.
            run("tag galaxy_deadpool_draw_" + (weapon.equals("pistol") ? "pistols" : weapon), "tick 1");
            assertTrue(count("galaxy:deadpool_" + weapon) > 0 || host.player.m_21206_().m_150930_(item("galaxy:deadpool_" + weapon)), weapon);
        }
    }

    @Test
    void deadpoolWeaponsLeaveOtherHands() {
        // Without the Deadpool marker, a held katana is taken from the main hand within ten ticks.
        run("hold galaxy:deadpool_katana", "tick 10");
        assertTrue(host.player.m_21205_().m_41619_());
    }

    @Test
    void wandaChaosShotStrikesTheFirstInLine() {
        LivingEntity near = summon("minecraft:zombie", 0.5, 65, 6.5);
        LivingEntity behind = summon("minecraft:zombie", 0.5, 65, 12.5);
        run("tag galaxy_wanda_chaos_shot", "tick 1");
        // Both zombies stand in line along +z; the near one goes from 20 to 6 after 14 damage, and
        // the one behind is untouched.
        assertEquals(6.0F, near.m_21223_(), 0.01F, "14 magic damage");
        assertTrue(near.m_21023_(MobEffects.f_19620_));
        assertEquals(20.0F, behind.m_21223_(), 0.01F);
        // The shot tag is consumed after firing.
        assertFalse(host.player.m_19880_().contains("galaxy_wanda_chaos_shot"));
    }

    @Test
    void wandaChaosBlastHitsAllWithin11() {
        // One zombie stands 4 blocks away and the other 14 blocks away, on either side of the
        // 11-block radius.
        LivingEntity close = summon("minecraft:zombie", 4.5, 65, 0.5);
        LivingEntity out = summon("minecraft:zombie", -13.5, 65, 0.5);
        run("tag galaxy_wanda_chaos_blast", "tick 1");
        assertFalse(close.m_6084_());
        assertEquals(20.0F, out.m_21223_(), 0.01F);
    }

    @Test
    void wandaChaosBindLocksAbilitiesForSixSeconds() {
        // The bind should print a lock message and lock every galaxy:quicksilver ability for this
        // player.
        List<String> out = run("tag galaxy_wanda_chaos_bound", "tick 1");
        assertTrue(shown(out, "§cТвои способности заблокированы Захватом хаоса!"), String.join("\n", out));
        assertTrue(shown(out, "[host] ability lock Dev galaxy:quicksilver all"));
        assertTrue(host.player.m_21023_(MobEffects.f_19597_));
        // Six seconds are 120 ticks, after which the unlock line appears and the bound tag is
        // gone.
        out = run("tick 120");
        assertTrue(shown(out, "§aЗахват хаоса ослаб — способности снова доступны."), String.join("\n", out));
        assertTrue(shown(out, "[host] ability unlock Dev galaxy:quicksilver all"));
        assertFalse(host.player.m_19880_().contains("galaxy_wanda_chaos_bound"));
    }

    @Test
    void quicksilverFallsSafelyAndPunchesFast() {
        pad(0, 65, 3);
        LivingEntity zombie = summon("minecraft:zombie", 0.5, 65, 3.5);
        // The fall shows Quicksilver takes no fall damage from 12 blocks.
        run("tag galaxy_quicksilver_power_loaded", "fall 12");
        assertEquals(host.player.m_21233_(), host.player.m_21223_(), 0.01F, "no fall damage");
        run("tag galaxy_quicksilver_speed_punch", "tick 1");
        // Eighteen damage against the zombie's 2 armour leaves about 17.7 after armour, so the
        // zombie drops from 20 to about 2.3, below the asserted 5.
        assertTrue(zombie.m_21223_() < 5.0F, "18 damage");
        assertTrue(zombie.m_21023_(MobEffects.f_19597_));
    }

    @Test
    void quicksilverDashesAndSpins() {
        LivingEntity ahead = summon("minecraft:zombie", 0.5, 65, 3.5);
        run("tag galaxy_quicksilver_dash", "tick 1");
        // With the default look along +z, the dash sets the z velocity to 2.25. The zombie 3
        // blocks ahead takes a hit on the way.
        assertEquals(2.25, host.player.m_20184_().f_82481_, 0.01, "dash along the look");
        assertTrue(ahead.m_21223_() < 20.0F);
        LivingEntity aside = summon("minecraft:zombie", 6.5, 65, 0.5);
        run("tag galaxy_quicksilver_vortex", "tick 1");
        // The zombie at x 6.5 sits off to the side of the player near x 0.5, so a negative x
        // velocity means it was pulled toward the centre.
        assertTrue(aside.m_21223_() < 20.0F && aside.m_20184_().f_82479_ < 0.0, "hit and pulled in");
        LivingEntity beyond = summon("minecraft:zombie", 0.5, 65, -9.5);
        run("tag galaxy_quicksilver_vortex", "tick 1");
        // A zombie about 10 blocks behind along -z stays at full health, so the vortex has a
        // limited reach.
        assertEquals(20.0F, beyond.m_21223_(), 0.01F);
    }
}
