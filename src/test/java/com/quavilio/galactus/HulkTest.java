/*
 * Tests the Hulk powers on a shared host player: waking on a heavy hit, rage and its decay, the
 * inhibitor necklace and pulse arrow, surviving lethal damage, punch scaling, crater falls,
 * rampage, the smash, leap, clap and roar abilities, and the player grab. Most tests first call
 * becomeHulk, which injects the serum and takes an 8-block fall. Rage, cooldowns and flags live in
 * the player's persistent data under keys starting with GalaxyHulk. The reset clears those keys,
 * the power marker, mobs and cooldowns, and restores health before each test.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilio.galactus.entity.InhibitorPulseArrowEntity;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Hulk: awakening on a heavy hit, rage, combat boosts, falls, the four abilities and the grab. */
class HulkTest extends PowersHost {
    @BeforeAll
    static void startServer() throws Exception {
        start(false);
    }

    @BeforeEach
    void reset() {
        host.player.m_20137_("galaxy_hulk_power_loaded");
        run("goto 0.5 65 0.5");
        CompoundTag data = host.player.getPersistentData();
        // Removing every GalaxyHulk key clears rage, the rampage flag and the transform cooldown,
        // so a new awakening is allowed. The key list is copied before removing from it.
        new ArrayList<>(data.m_128431_()).stream().filter(k -> k.startsWith("GalaxyHulk")).forEach(data::m_128473_);
        removeMobs();
        clearCooldowns();
        host.player.m_21153_(host.player.m_21233_());
    }

    /** Injects the gamma serum and takes a heavy fall, as the job starts. */
    static List<String> becomeHulk() {
        clearCooldowns();
        // The 26 ticks let the injection finish before the hand is emptied. The 8-block fall is
        // the heavy hit that should wake the Hulk.
        return run("hold galaxy:hulk_injection", "use", "tick 26", "hold minecraft:air", "fall 8");
    }

    static LivingEntity summon(String type, double x, double z) {
        return summon(type, x, 65, z);
    }

    static int rage() {
        return host.player.getPersistentData().m_128451_("GalaxyHulkRage");
    }

    @Test
    void aHeavyHitAwakensTheHulk() {
        List<String> out = becomeHulk();
        assertTrue(shown(out, "§2ТЫ РАЗОЗЛИЛ ХАЛКА."), String.join("\n", out));
        assertTrue(shown(out, "[host] scale set 2 Dev"));
        assertTrue(shown(out, "[host] superpower add galaxy:hulk_form Dev"));
        assertTrue(host.player.m_19880_().contains("galaxy_hulk_transformed"));
        // The fall deals 5 damage, and 10 + ceil(5 × 0.65) = 10 + ceil(3.25) = 14.
        assertEquals(14, rage(), "10 + ceil(5 fall damage * 0.65)");
        assertEquals(host.player.m_21233_(), host.player.m_21223_(), 0.01F, "transforming heals fully");
        assertTrue(host.player.m_21233_() > 90.0F, "gamma max health bonus");
    }

    @Test
    void weakHitsDoNotWakeItAndTheFormFadesWithoutRage() {
        run("hold galaxy:hulk_injection", "use", "tick 26");
        pad(0, 65, 1);
        // The zombie spawns a block in front so it can land weak hits during the next 40 ticks. It
        // is then removed so it stops interfering.
        LivingEntity zombie = summon("minecraft:zombie", 0.5, 1.5);
        run("tick 40");
        zombie.m_146870_();
        assertTrue(host.player.m_21223_() < host.player.m_21233_(), "the zombie hit");
        assertFalse(host.player.m_19880_().contains("galaxy_hulk_transformed"));

        run("fall 8");
        assertTrue(host.player.m_19880_().contains("galaxy_hulk_transformed"));
        // Rage is forced to 1, and the last-damage tick is moved 300 ticks into the past, so the
        // form should fade within the next 61 ticks.
        host.player.getPersistentData().m_128405_("GalaxyHulkRage", 1);
        host.player.getPersistentData().m_128356_("GalaxyHulkLastDamageTick", host.server.m_129921_() - 300);
        List<String> out = run("tick 61");
        assertTrue(shown(out, "§7Ярость Халка спала."), String.join("\n", out));
        assertTrue(shown(out, "[host] scale set 1 Dev"));
        assertFalse(host.player.m_19880_().contains("galaxy_hulk_transformed"));
        // Reverting removes the gamma health bonus, bringing max health back to 20 or less.
        assertTrue(host.player.m_21233_() <= 20.0F);
        // 25 s must pass before the next awakening.
        run("fall 8");
        assertFalse(host.player.m_19880_().contains("galaxy_hulk_transformed"));
    }

    @Test
    void aWornInhibitorEndsTheFormUntilAPulseArrowDisablesIt() {
        becomeHulk();
        List<String> out = run("hold galaxy:hulk_inhibitor", "curio necklace");
        assertTrue(shown(out, "[host] scale set 1 Dev"), String.join("\n", out));
        assertFalse(host.player.m_19880_().contains("galaxy_hulk_transformed"));
        // The transform cooldown key is removed, so the falls that follow test the inhibitor and
        // not the cooldown.
        host.player.getPersistentData().m_128473_("GalaxyHulkNextTransformTick");
        run("tick 11", "fall 8");
        assertFalse(host.player.m_19880_().contains("galaxy_hulk_transformed"), "no awakening while it is worn");
        net.minecraft.world.entity.Entity arrow = summon("galaxy:inhibitor_pulse_arrow", 0.5, 66, -2.5);
        // The arrow starts 3 blocks behind the player at z -2.5 and moves +z at 1.5 blocks per
        // tick. Fourteen ticks give it time to hit and disable the worn inhibitor.
        arrow.m_20256_(new net.minecraft.world.phys.Vec3(0, 0, 1.5));
        run("tick 14", "fall 8");
        assertTrue(host.player.m_19880_().contains("galaxy_hulk_transformed"), "the disabled inhibitor lets the Hulk out");
        // Unequips the necklace and empties the hand, leaving the shared player as it was.
        run("curio necklace", "hold minecraft:air");
    }

    @Test
    void anActiveHulkSurvivesALethalHit() {
        becomeHulk();
        host.player.m_6469_(host.player.m_269291_().m_269264_(), 500.0F);
        assertTrue(host.player.m_6084_());
        if (host.player.m_19880_().contains("galaxy_hulk_transformed")) {
            // Either outcome passes: the Hulk stays transformed with at least 35 rage and a
            // refusal-to-revert flag, or it reverts with at least 6 health.
            assertTrue(rage() >= 35 && host.player.getPersistentData().m_128441_("GalaxyHulkRefusesReversionUntil"));
        } else {
            assertTrue(host.player.m_21223_() >= 6.0F, "reverted but alive");
        }
    }

    @Test
    void aChargedPunchIsBoostedASpamPunchCappedAndTheSmashNeither() {
        becomeHulk();
        pad(1, 65, 1);
        LivingEntity first = summon("minecraft:zombie", 0.5, 2.0);
        LivingEntity second = summon("minecraft:zombie", 2.0, 0.5);
        // Twenty ticks let the attack charge fully, so the first punch kills its zombie.
        run("tick 20", "attack " + first.m_19879_());
        assertFalse(first.m_6084_(), "a full swing is boosted");
        run("attack " + second.m_19879_());
        // An immediate second punch is capped at 2 damage. The zombie's 2 armour reduces it by 4%,
        // to 1.92.
        assertEquals(20.0F - 1.92F, second.m_21223_(), 0.01F, "capped at 2, 1.92 after the zombie's armour");
        run("tag galaxy_hulk_smash");
        assertFalse(second.m_6084_(), "the smash is not capped by the swing before it");
    }

    @Test
    void fallsLeaveACrater() {
        becomeHulk();
        // Moves away from the spawn area and lays a 7-block row of dirt at y 64 from x 37 to 43,
        // so the crater has blocks to remove.
        run("goto 40.5 65 40.5");
        for (int dx = -3; dx <= 3; dx++) run("place minecraft:dirt " + (40 + dx) + " 64 40");
        LivingEntity near = summon("minecraft:zombie", 42.5, 40.5);
        float health = host.player.m_21223_();
        List<String> out = run("fall 6");
        assertEquals(health, host.player.m_21223_(), 0.01F, "no fall damage");
        assertTrue(shown(out, "playsound minecraft:entity.generic.explode"), String.join("\n", out));
        assertTrue(host.player.m_284548_().m_46859_(new BlockPos(40, 64, 40)), "crater under the Hulk");
        // The zombie 2 blocks away from the landing point is killed by the impact.
        assertFalse(near.m_6084_());
    }

    @Test
    void fullRageArmsARampageUntilItDropsTo90() {
        becomeHulk();
        // At 100 rage the rampage arms within two ticks. After 200 more ticks it must be disarmed
        // with rage at 90.
        host.player.getPersistentData().m_128405_("GalaxyHulkRage", 100);
        List<String> out = run("tick 2");
        assertTrue(shown(out, "§2ЯРОСТЬ ПОГЛОТИЛА ХАЛКА!"), String.join("\n", out));
        assertTrue(host.player.getPersistentData().m_128471_("GalaxyHulkRampageArmed"));
        out = run("tick 200");
        assertTrue(shown(out, "§aХалк снова под контролем."), String.join("\n", out));
        assertFalse(host.player.getPersistentData().m_128471_("GalaxyHulkRampageArmed"));
        assertEquals(90, rage());
    }

    @Test
    void smashHitsAroundAndThenCoolsDown() {
        becomeHulk();
        LivingEntity zombie = summon("minecraft:zombie", 4.5, 0.5);
        List<String> out = run("tag galaxy_hulk_smash");
        assertTrue(shown(out, "[host] playsound galaxy:hulk_smash"), String.join("\n", out));
        assertFalse(zombie.m_6084_());
        assertFalse(host.player.m_19880_().contains("galaxy_hulk_smash"), "the tag is consumed");
        // After a further 39 ticks the smash is still on cooldown, and the refusal message names
        // 11 seconds left.
        out = run("tick 39", "tag galaxy_hulk_smash");
        assertTrue(shown(out, "§cУдар по земле будет готов через 11 сек."), String.join("\n", out));
    }

    @Test
    void leapClapAndRoarEachFire() {
        becomeHulk();
        List<String> out = run("tag galaxy_hulk_leap");
        // An upward velocity above 1 and the landing flag show the leap fired.
        assertTrue(host.player.m_20184_().f_82480_ > 1.0D, "lifted");
        assertTrue(host.player.getPersistentData().m_128471_("GalaxyHulkLeapLanding"));
        LivingEntity ahead = summon("minecraft:zombie", 0.5, 6.5);
        out = run("tag galaxy_hulk_clap");
        assertTrue(shown(out, "[host] playsound galaxy:hulk_thunder_clap"), String.join("\n", out));
        assertTrue(ahead.m_21223_() < 20.0F);
        out = run("tag galaxy_hulk_roar");
        assertTrue(shown(out, "[host] playsound galaxy:hulk_roar"), String.join("\n", out));
        // The roar cooldown is stored as an absolute server tick, so it must lie in the future.
        assertTrue(host.player.getPersistentData().m_128454_("GalaxyHulkRoarCooldown") > host.server.m_129921_());
    }

    @Test
    void grabHoldsAPlayerInFrontAndThePunchLaunchesIt() {
        becomeHulk();
        ServerPlayer far = join("Far", 0.5, 65, 8.5);
        ServerPlayer victim = join("Victim", 0.5, 65, 2.5);
        try {
            // The grab request is sent for a player 8 blocks ahead, which is out of reach, so that
            // player must not move.
            GalaxyNetwork.sendHulkGrab(far.m_19879_(), true);
            run("tick 2");
            assertEquals(8.5, far.m_20189_(), 0.01, "out of reach");
            GalaxyNetwork.sendHulkGrab(victim.m_19879_(), true);
            run("tick 2");
            // The grabbed player is moved to a fixed point about 0.9 blocks ahead of the scaled
            // Hulk and raised to y 66.34.
            assertEquals(-0.32, victim.m_20185_(), 0.01);
            assertEquals(66.34, victim.m_20186_(), 0.01);
            assertEquals(1.4, victim.m_20189_(), 0.01);
            // The punch must both hurt the held player and send it along +z faster than 2.2.
            GalaxyNetwork.sendHulkGrabPunch();
            assertTrue(victim.m_21223_() < 20.0F);
            assertTrue(victim.m_20184_().f_82481_ > 2.2, "launched along the Hulk's look");
        } finally {
            // The joined players are removed in a finally block, so a failed assertion does not
            // leave them in the shared world for later tests.
            host.server.m_6846_().remove(far);
            host.server.m_6846_().remove(victim);
        }
    }

    @Test
    void theBowShootsThePulseArrowThatDisablesAHulksInhibitor() {
        ServerPlayer hulk = join("Target", 0.5, 65, 6.5);
        try {
            // The target only has the power marker, so it can carry the inhibitor-disabled
            // timestamp without transforming.
            hulk.m_20049_("galaxy_hulk_power_loaded");
            // The pulse arrow is crafted and fired level at the target 6 blocks ahead after a
            // 20-tick draw.
            run("hold minecraft:bow", "craft galaxy:inhibitor_pulse_arrow", "look 0 0", "use", "tick 20", "release");
            assertTrue(StreamSupport.stream(host.player.m_284548_().m_8583_().spliterator(), false).anyMatch(e -> e instanceof InhibitorPulseArrowEntity));
            run("tick 2");
            // The disabled-until value is an absolute server tick, so it must be greater than the
            // current one.
            assertTrue(hulk.getPersistentData().m_128454_("GalaxyHulkInhibitorDisabledUntil") > host.server.m_129921_());
        } finally {
            host.server.m_6846_().remove(hulk);
        }
    }

    @Test
    void abilitiesNeedTheForm() {
        // The serum is injected, but there is no fall, so the player has the power without the
        // form.
        run("hold galaxy:hulk_injection", "use", "tick 26");
        List<String> out = run("tag galaxy_hulk_roar");
        assertTrue(shown(out, "§cСначала превратись в Халка."), String.join("\n", out));
        assertFalse(shown(out, "playsound galaxy:hulk_roar"));
    }
}
