/*
 * Checks, through console lines typed into a shared game host, that wearing the Doom mask grants
 * the Doom superpower and that taking it off or dying revokes it. It also checks what each Doom
 * ability tag does once the power is loaded. Each test starts from resetWorld with the head slot
 * emptied and ten ticks run, so a mask left on by an earlier test has already been taken off and
 * its removal handled. wearMask holds the mask, uses it and waits ten ticks, and every ability
 * test calls it first.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The power the Doom mask wakes, and the abilities of a masked Doom. */
class DoomPowersTest extends PowerTestSupport {
    @BeforeAll
    static void startServer() throws Exception { start(false); }

    @BeforeEach
    void reset() {
        resetWorld();
        host.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        run("tick 10");
    }

    static List<String> wearMask() { return run("hold galaxy:doom_mask", "use", "tick 10"); }

    @Test
    void maskWakesDoomUntilItComesOffOrHeDies() {
        List<String> out = wearMask();
        assertTrue(shown(out, "[host] superpower add galaxy:doom Dev"), text(out));
        assertTrue(shown(out, "§2Маска Дума пробудила силу Доктора Дума."));
        assertTrue(tags().contains("galaxy_doom_power_loaded"));
        // Twenty more ticks with the mask still on must print no second add line, so the grant is
        // tied to one wear and is not repeated on every check.
        assertFalse(shown(run("tick 20"), "superpower add"), "granted once a wear");
        host.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        out = run("tick 10");
        assertTrue(shown(out, "[host] superpower remove galaxy:doom Dev"), text(out));
        assertFalse(tags().contains("galaxy_doom_power_loaded"));
        assertTrue(shown(wearMask(), "[host] superpower add galaxy:doom Dev"), "a new wear grants again");
        // Deals 1000 damage through the player's own damage sources to kill the player. Death must
        // print the remove line and clear the mask-given tag, and the respawn at the end brings
        // the player back for the next test.
        out = capture(() -> host.player.m_6469_(host.player.m_269291_().m_269264_(), 1000.0F));
        assertTrue(shown(out, "[host] superpower remove galaxy:doom Dev"), text(out));
        assertFalse(tags().contains("galaxy_doom_mask_power_given"));
        run("respawn");
    }

    @Test
    void abilitiesNeedTheMask() {
        LivingEntity zombie = dummy(0.5, 10.5);
        // The loaded tag is set by hand with no mask on, and ten ticks later it is gone, so the
        // blast tag that follows finds no power and the dummy loses nothing.
        run("tag galaxy_doom_power_loaded", "tick 10");
        assertFalse(tags().contains("galaxy_doom_power_loaded"), "no mask, no Doom");
        run("tag galaxy_doom_energy_blast", "tick 2");
        assertEquals(0, lost(zombie));
    }

    @Test
    void energyBlastHitsTheFirstEnemyAndSplashesAroundIt() {
        wearMask();
        // beside stands 1.5 across and one block past first, inside the splash; behind is ten
        // blocks past first, on the same line.
        LivingEntity first = dummy(0.5, 10.5), beside = dummy(2.0, 11.5), behind = dummy(0.5, 20.5);
        run("tag galaxy_doom_energy_blast", "tick 2");
        assertEquals(55, lost(first), "the splash falls in the target's hurt cooldown");
        assertEquals(10, lost(beside));
        assertEquals(0, lost(behind), "the blast stops at the first enemy");
    }

    @Test
    void summonsTopUpBotsToThreeAndDronesToFour() {
        wearMask();
        // Two summons in a row still leave three bots, so each summon tops up to the limit instead
        // of adding a fixed number.
        run("tag galaxy_doom_summon_bots", "tick 2", "tag galaxy_doom_summon_bots", "tick 2");
        assertEquals(3, count("galaxy:doom_bot"));
        List<String> out = run("tag galaxy_doom_drone_strike", "tick 2");
        assertTrue(shown(out, "§2Дроны Латверии запущены."), text(out));
        assertEquals(4, count("galaxy:doom_drone"));
        LivingEntity bot = (LivingEntity) entities().stream().filter(e -> e.m_19880_().contains("galaxy_doom_bot")).findFirst().orElseThrow();
        float health = bot.m_21223_();
        // Moves one bot to (0.5, 65, 6.5), on the line where the dummies stand, so that it is
        // inside what tech control strikes.
        bot.m_6021_(0.5, 65, 6.5);
        run("tag galaxy_doom_tech_control", "tick 2");
        assertEquals(health, bot.m_21223_(), "Doom's own bots are spared");
    }

    @Test
    void portalCarriesDoomAheadAndBlastsWhoWaits() {
        wearMask();
        LivingEntity waiting = dummy(0.5, 36.5);
        run("tag galaxy_doom_portal", "tick 2");
        // The player ends at z 34.5, two blocks short of the dummy at 36.5, which takes 26 where
        // it waits.
        assertEquals(34.5, host.player.m_20189_(), 1e-6);
        assertEquals(26, lost(waiting));
    }
}
