/*
 * Checks the Fire God power from start to finish. Eating the heart grants it, a Nether altar
 * filled with all six stones summons the boss, and each ability tag deals the exact damage
 * asserted. Before each test the world is reset and every main inventory slot is emptied, so item
 * counts such as the eaten heart start from zero. The ability tests set the loaded tag directly
 * instead of eating a heart, then fire an ability by adding its tag and running two ticks. Dummies
 * placed in front at known distances let each result be compared to a fixed number.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Fire God's heart and the powers it grants. */
class FireGodTest extends PowerTestSupport {
    @BeforeAll
    static void startServer() throws Exception { start(false); }

    @BeforeEach
    void reset() {
        resetWorld();
        host.player.m_21219_();
        host.player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
    }

    @Test
    void eatingTheHeartMakesAFireGod() {
        // Thirty-two ticks of use finish eating the heart, while the half-eaten case below lets go
        // after only 5.
        List<String> out = run("hold galaxy:fire_god_heart", "use", "tick 32");
        assertTrue(shown(out, "[host] superpower add galaxy:fire_god Dev"), text(out));
        assertTrue(shown(out, "§6Сердце Бога Огня сгорело внутри тебя. Ты получил силу Бога Огня."));
        assertTrue(shown(out, "§cDev поглотил Сердце Бога Огня."));
        assertTrue(tags().contains("galaxy_fire_god_power_loaded"));
        assertEquals(0, items("galaxy:fire_god_heart"), "the heart is eaten");
        // Sets the new god alight; twenty ticks later it must have fire resistance at amplifier 0
        // and no fire left.
        host.player.m_20254_(5);
        run("tick 20");
        assertEquals(0, amplifier(host.player, "minecraft:fire_resistance"));
        assertEquals(0, host.player.m_20094_(), "the fire on the god is put out");
    }

    @Test
    void sixStonesInTheNetherAltarSummonTheFireGod() {
        run("goto minecraft:the_nether 6668.5 129 6666.5", "tick 100");
        // Each stone has its own cell around (6666, 129, 6666). The mind stone is first tried in
        // the space cell and must be refused.
        String[][] cells = {{"space", "6666 129 6660"}, {"reality", "6671 129 6663"}, {"power", "6671 129 6669"},
                {"time", "6666 129 6672"}, {"soul", "6661 129 6669"}, {"mind", "6661 129 6663"}};
        List<String> out = new ArrayList<>(run("hold infinity:mind_stone", "use 6666 129 6660"));
        assertTrue(shown(out, "§cНужен другой камень для этой ячейки."), text(out));
        for (String[] cell : cells) out.addAll(run("hold infinity:" + cell[0] + "_stone", "use " + cell[1]));
        // The refused mind-stone attempt prints no acceptance line, so six accepted lines mean
        // each stone went into its own cell, and the awakening follows the sixth.
        assertEquals(6, out.stream().filter(l -> l.equals("§6Камень вставлен в ячейку Алтаря Бога Огня.")).count(), text(out));
        assertTrue(shown(out, "§cБог Огня пробудился на крыше ада!"), text(out));
        assertEquals(1, count("galaxy:fire_god_boss"));
        // Discards the boss and returns to the overworld, so later tests start there with no boss
        // around.
        entities().stream().filter(e -> e.m_19880_().contains("galaxy_fire_god_boss")).forEach(e -> e.m_142687_(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED));
        run("goto minecraft:overworld 0.5 65 0.5");
    }

    @Test
    void otherFoodOrAHalfEatenHeartGrantsNothing() {
        // Bread is eaten fully, then the heart is released after 5 ticks of use; neither prints a
        // Fire God grant.
        List<String> out = run("hold minecraft:bread", "use", "tick 32", "hold galaxy:fire_god_heart", "use", "tick 5", "release", "tick 40");
        assertFalse(shown(out, "galaxy:fire_god"), text(out));
        assertFalse(tags().contains("galaxy_fire_god_power_loaded"));
        // Without the power the ability keys do nothing.
        LivingEntity zombie = dummy(0.5, 10.5);
        run("tag galaxy_fire_god_beam", "tick 2");
        assertEquals(0, lost(zombie));
    }

    @Test
    void beamBurnsTheFirstEnemyHardestAndSparesFireGods() {
        host.player.m_20049_("galaxy_fire_god_power_loaded");
        LivingEntity first = dummy(0.5, 10.5), beside = dummy(2.5, 11.5);
        // Bob stands at z 12.5, past the first dummy at 10.5, and carries the power tag himself.
        ServerPlayer bob = join("Bob", 0.5, 65, 12.5);
        bob.m_20049_("galaxy_fire_god_power_loaded");
        float bobHealth = bob.m_21223_();
        run("tag galaxy_fire_god_beam", "tick 2");
        // The first dummy takes the full 80; the one two blocks aside and one further takes 34.
        assertEquals(80, lost(first));
        assertEquals(34, lost(beside), "splash within 3.2 of the end");
        assertEquals(bobHealth, bob.m_21223_(), "another Fire God is no enemy");
        assertTrue(first.m_6060_(), "the target burns");
        bob.m_6021_(500, 65, 500);
    }

    @Test
    void superFormDoublesDamageAndGrowsOnlyWhileHeld() {
        host.player.m_20049_("galaxy_fire_god_power_loaded");
        List<String> held = new ArrayList<>();
        // Twenty separate runs each re-add the super-form tag, which keeps the form held; the
        // scale 1.35 line shows it has grown.
        for (int i = 0; i < 20; i++) held.addAll(run("tag galaxy_fire_god_super_form"));
        assertTrue(shown(held, "[host] scale set 1.35 Dev"), text(held));
        LivingEntity zombie = dummy(0.5, 10.5);
        run("tag galaxy_fire_god_super_form", "tag galaxy_fire_god_beam", "tick 2");
        // With the form still held, the beam's 80 is doubled to 160. Ten idle ticks later the
        // scale drops back to 1.
        assertEquals(160, lost(zombie));
        List<String> out = run("tick 10");
        assertTrue(shown(out, "[host] scale set 1 Dev"), text(out));
        LivingEntity fresh = dummy(0.5, 8.5);
        run("tag galaxy_fire_god_beam", "tick 2");
        assertEquals(80, lost(fresh), "base damage once the form has lapsed");
    }

    @Test
    void cageHoldsItsPrisonerUntilRemoved() {
        host.player.m_20049_("galaxy_fire_god_power_loaded");
        LivingEntity zombie = dummy(0.5, 6.5);
        List<String> out = run("tag galaxy_fire_god_cage", "tick 2");
        assertTrue(shown(out, "§6Адская клетка создана. Снять её можно способностью «Снять адскую клетку»."), text(out));
        assertEquals(85, lost(zombie));
        // Moved out to x 5.0, the caged dummy must be back at x 3.5 two ticks later.
        zombie.m_6021_(5.0, 65, 6.5);
        run("tick 2");
        assertEquals(3.5, zombie.m_20185_(), 1e-6, "pulled back inside the 3.2 wall");
        // Removing twice: the first removal takes the cage down, and the second finds none and
        // says so.
        out = run("tag galaxy_fire_god_cage_remove", "tick 2", "tag galaxy_fire_god_cage_remove", "tick 2");
        assertTrue(shown(out, "§6Адская клетка снята."), text(out));
        assertTrue(shown(out, "§7У тебя нет активной адской клетки."));
        zombie.m_6021_(5.0, 65, 6.5);
        run("tick 2");
        assertEquals(5.0, zombie.m_20185_(), 1e-6, "free once the cage is gone");
    }

    @Test
    void supernovaDetonatesAfterItsPull() {
        host.player.m_20049_("galaxy_fire_god_power_loaded");
        LivingEntity zombie = dummy(0.5, 13.5);
        // Twenty ticks only pull the dummy, costing it under 10. Ten more ticks bring the
        // detonation, which takes at least 140.
        run("tag galaxy_fire_god_supernova", "tick 20");
        assertTrue(lost(zombie) < 10, "only pulled (and set alight) so far: " + lost(zombie));
        run("tick 10");
        assertTrue(lost(zombie) >= 140, "detonated: " + lost(zombie));
    }

    @Test
    void noPortalOpensIntoADimensionThePortalListLeavesOut() {
        host.player.m_20049_("galaxy_fire_god_power_loaded");
        // Sets a target in a dimension the portal list excludes, switches to pulse mode and uses;
        // the refusal is printed and no portal trigger sound plays.
        List<String> out = run("/fireportal target galaxy:eternity 0 80 0", "tag galaxy_fire_god_portal_mode_pulse", "use");
        assertTrue(shown(out, "§cВ это измерение нельзя открыть огненный портал."), text(out));
        assertFalse(shown(out, "playsound minecraft:block.portal.trigger"));
    }

    @Test
    void sunBladeCutsAheadOnlyAndPhoenixRestoresTheGod() {
        host.player.m_20049_("galaxy_fire_god_power_loaded");
        pad(0, 65, 10);
        LivingEntity ahead = dummy(0.5, 10.5), behind = dummy(0.5, -9.5);
        run("tag galaxy_fire_god_sun_blade", "tick 2");
        // The dummy ahead is ten blocks away, so 105 minus 2.2 times 10 gives 83.
        assertEquals(83, lost(ahead), 0.01, "105 - 2.2 per block");
        assertEquals(0, lost(behind));
        // Health is set to 3 and the player is set burning; after the rebirth, health is full and
        // regeneration runs at amplifier 5.
        host.player.m_21153_(3);
        host.player.m_20254_(5);
        run("tag galaxy_fire_god_phoenix_rebirth", "tick 2");
        assertEquals(host.player.m_21233_(), host.player.m_21223_());
        assertEquals(5, amplifier(host.player, "minecraft:regeneration"));
    }
}
