/*
 * Exercises Loki's power, granted by holding the scepter. Before each test the world is reset and
 * the scepter is held for 10 ticks, so every test starts as Loki with the power tags, name and
 * horns in place. Abilities are triggered by adding tags, and trick waits for the handlers to act.
 * Results are read back from tags, the display name, the head slot, effects, persistent data and
 * the player's position.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavilio.galactus.item.ModItems;
import java.util.List;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Loki: the scepter anywhere in the inventory gives the power, its loss takes it. */
class LokiTest extends PowerTestSupport {
    @BeforeAll
    static void startServer() throws Exception { start(false); }

    @BeforeEach
    void reset() {
        resetWorld();
        // The 10 ticks let the power load before each test's first check.
        run("hold infinity:scepter", "tick 10");
    }

    /** The lines, then the ticks Loki's handlers take to act on them. */
    static List<String> trick(String... lines) {
        run(lines);
        return run("tick 5");
    }

    @Test
    void theScepterMakesLokiAndItsLossUndoesHim() {
        // The power is checked in three places: the shell tag, the display name "Loki" and the
        // horns helmet on the head.
        assertTrue(tags().contains("galaxy_loki_shell_active"), "Loki's form is shown while the power stands");
        assertEquals("Loki", host.player.m_7770_().getString());
        assertTrue(host.player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.LOKI_HORNS_HELMET.get()));
        // Emptying the hand must remove the power, every galaxy_loki_ tag, the name and the
        // helmet; holding the scepter again adds the power back.
        List<String> out = run("hold minecraft:air", "tick 10");
        assertTrue(shown(out, "[host] superpower remove galaxy:loki"), text(out));
        assertTrue(shown(out, "Скипетр Локи потерян — сила исчезла"));
        assertFalse(tags().stream().anyMatch(t -> t.startsWith("galaxy_loki_")), tags().toString());
        assertNull(host.player.m_7770_());
        assertTrue(host.player.m_6844_(EquipmentSlot.HEAD).m_41619_(), "the horns go with the power");
        out = run("hold infinity:scepter", "tick 10");
        assertTrue(shown(out, "[host] superpower add galaxy:loki"), text(out));
        assertTrue(tags().contains("galaxy_loki_power_loaded"));
    }

    @Test
    void cloakHidesLokiHisNameAndHornsTillTheSecondPress() {
        // The first press turns on invisibility at amplifier 0 and removes the shell tag, name and
        // horns; a second press gives -1 and puts the name and horns back.
        trick("tag galaxy_loki_cloak_toggle_pressed");
        assertEquals(0, amplifier(host.player, "minecraft:invisibility"));
        assertFalse(tags().contains("galaxy_loki_shell_active"));
        assertNull(host.player.m_7770_(), "no name while cloaked");
        assertTrue(host.player.m_6844_(EquipmentSlot.HEAD).m_41619_(), "no horns while cloaked");
        trick("tag galaxy_loki_cloak_toggle_pressed");
        assertEquals(-1, amplifier(host.player, "minecraft:invisibility"));
        assertEquals("Loki", host.player.m_7770_().getString());
        assertTrue(host.player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.LOKI_HORNS_HELMET.get()));
    }

    @Test
    void illusionPulseBlindsAndHurtsOnlyThoseWithinNine() {
        LivingEntity near = summon("minecraft:zombie", 0.5, 65, 6.5), far = summon("minecraft:zombie", 0.5, 65, 11.5);
        float nearHealth = near.m_21223_(), farHealth = far.m_21223_();
        // The nearer zombie must lose exactly 16 health and get blindness 0 and slowness 2, while
        // the farther one keeps its health; the pulse tag is removed after one pulse.
        trick("tag galaxy_loki_illusion_pulse");
        assertEquals(16, nearHealth - near.m_21223_(), 0.01F);
        assertEquals(0, amplifier(near, "minecraft:blindness"));
        assertEquals(2, amplifier(near, "minecraft:slowness"));
        assertEquals(farHealth, far.m_21223_(), "out of reach");
        assertFalse(tags().contains("galaxy_loki_illusion_pulse"), "one pulse a tag");
    }

    @Test
    void returnPointIsSetSneakingAndTakenLater() {
        // Without a saved point the ability only prints a prompt.
        List<String> out = trick("tag galaxy_loki_return_point");
        assertTrue(shown(out, "Сначала поставь точку: Shift + способность"), text(out));
        // Triggering while sneaking saves the point, with dim set to minecraft:overworld, at 10.5
        // 20.5 facing yaw 90.
        trick("goto 10.5 65 20.5", "look 90 0", "sneak on", "tag galaxy_loki_return_point");
        assertTrue(host.player.getPersistentData().m_128469_("GalaxyLokiReturnPoint").m_128461_("dim").equals("minecraft:overworld"));
        // Triggering again without sneaking from another spot brings the player back to the saved
        // x, z and yaw.
        out = trick("sneak off", "goto -30.5 65 4.5", "tag galaxy_loki_return_point");
        assertEquals(10.5, host.player.m_20185_(), 1e-6);
        assertEquals(20.5, host.player.m_20189_(), 1e-6);
        assertEquals(90, host.player.m_146908_(), 1e-3);
    }
}
