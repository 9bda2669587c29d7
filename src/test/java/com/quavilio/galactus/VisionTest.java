/*
 * Checks Vision's rules on a live server: the Mind Stone worn in the head slot makes and keeps a
 * Vision, only one per world, and a trapped Vision can have it taken. It also covers the shield's
 * block, cooldown and overheat, and stone suppression, which strips Infinity Stone powers from
 * nearby players and blocks stone use. Before each test every galaxy_ tag is removed, effects are
 * cleared, the hand is emptied and sneaking stops. interact drives the host's right-click on
 * another player, with that player's tags set just before.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The Mind Stone rule, Vision's shield and night sight, and his suppression of Infinity Stones. */
class VisionTest extends PowersHost {
    @BeforeAll
    static void startServer() throws Exception {
        start(false);
    }

    @BeforeEach
    void reset() {
        // Removing every galaxy_-prefixed tag drops all power state a previous test left on the
        // host.
        host.player.m_19880_().removeIf(t -> t.startsWith("galaxy_"));
        host.player.m_21219_();
        run("hold minecraft:air", "sneak off");
    }

    @Test
    void visionWithoutAWornMindStoneFades() {
        // The powered tag alone, with no stone worn, makes the power be removed within 10 ticks
        // and the tag cleared.
        List<String> out = run("tag galaxy_vision_powered", "tick 10");
        assertTrue(shown(out, "[host] superpower remove galaxy:vision @s"), String.join("\n", out));
        assertTrue(shown(out, "Камень Разума снят — сила Вижна исчезла"));
        assertFalse(host.player.m_19880_().contains("galaxy_vision_powered"));
    }

    @Test
    void aMindStoneWornInHeadMakesAVisionWhoCannotTakeItOff() {
        // Putting the stone in the head slot grants the Vision power and sets the active tag.
        List<String> out = run("hold infinity:mind_stone", "curio head", "tick 10");
        assertTrue(shown(out, "[host] superpower add galaxy:vision @s"), String.join("\n", out));
        assertTrue(host.player.m_19880_().contains("galaxy_vision_mind_stone_active"));
        // Trying to take it out puts it back in the head slot, leaves the hand empty and keeps the
        // powers.
        out = run("curio head", "tick 10");
        assertTrue(shown(out, "§eКамень Разума нельзя снять: он вернулся в слот головы."), String.join("\n", out));
        assertTrue(host.player.m_21205_().m_41619_());
        assertTrue(host.player.m_19880_().contains("galaxy_vision_powered"), "his powers stay");
        ServerPlayer bob = join("Bob");
        try {
            // A second player wearing the stone is refused with a message naming the existing
            // Vision, Dev, and gains no powers; the finally block removes the extra player even if
            // an assertion fails.
            out = run("as Bob hold infinity:mind_stone", "as Bob curio head", "tick 10");
            assertTrue(shown(out, "[Bob] §cВ мире уже есть Вижн: §eDev"), text(out));
            assertFalse(bob.m_19880_().contains("galaxy_vision_powered"), "one Vision per world");
        } finally {
            host.server.m_6846_().remove(bob);
        }
        // The Vision tags are cleared and the stone is moved out of the head slot and the hand
        // emptied, so later tests start without it.
        host.player.m_19880_().removeIf(t -> t.startsWith("galaxy_"));
        run("curio head", "hold minecraft:air");
    }

    @Test
    void takingTheMindStoneFromATrappedVision() {
        ServerPlayer vision = join("Vizh", 0.5, 65, 4.5);
        try {
            // Vizh stands 4 blocks away, too far to take from; teleporting him to z 2.0 brings him
            // within reach.
            assertEquals("§cПодойди ближе к пойманному Вижну.", interact(vision, true));
            vision.f_8906_.m_9774_(0.5, 65, 2.0, 0.0F, 0.0F);
            assertEquals("§eЧтобы изъять Камень Разума, зажми Shift и нажми ПКМ по пойманному Вижну.", interact(vision, true));
            // Sneaking with dirt in hand is refused because taking the stone needs a free hand.
            run("sneak", "hold minecraft:dirt");
            assertEquals("§cОсвободи руку, чтобы изъять Камень Разума.", interact(vision, true));
            run("hold minecraft:air");
            // With a free hand but no stone in Vizh's head slot, the lookup fails; an untrapped
            // Vizh gives no output at all.
            assertEquals("§cНе удалось найти Камень Разума в слоте головы Вижна.", interact(vision, true));
            assertEquals("", interact(vision, false), "a free Vision is left alone");
            // Once Vizh wears the stone, taking it reports success and leaves exactly one Mind
            // Stone in the host's inventory.
            run("as Vizh hold infinity:mind_stone", "as Vizh curio head");
            String out = interact(vision, true);
            assertTrue(out.contains("§6Ты изъял Камень Разума у §eVizh"), out);
            assertEquals(1, host.player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item("infinity:mind_stone"))).count());
        } finally {
            host.server.m_6846_().remove(vision);
        }
    }

    /** Dev uses the trapped Vision at once (a tick would free him: no trap plate, no stone). */
    static String interact(ServerPlayer vision, boolean trapped) {
        // Both tags are set and the right-click runs at once, with no tick in between; the
        // captured lines are joined and stripped so the result can be compared whole, or to ""
        // when nothing is said.
        vision.m_20049_("galaxy_vision_powered");
        if (trapped) vision.m_20049_("galaxy_vision_trapped");
        else vision.m_20137_("galaxy_vision_trapped");
        return String.join("\n", capture(() -> host.player.interactOn(vision, InteractionHand.MAIN_HAND))).strip();
    }

    @Test
    void shieldPulsesBlockDamageThenCoolDownAndOverheat() {
        // One hold pulse raises the shield, and a 10-point generic hit while shielding leaves
        // health unchanged.
        run("tag galaxy_vision_shield_hold_pulse");
        assertTrue(host.player.m_19880_().contains("galaxy_vision_shielding"));
        float health = host.player.m_21223_();
        host.player.m_6469_(host.player.m_269291_().m_269264_(), 10.0F);
        assertEquals(health, host.player.m_21223_(), 0.01F);
        // Ten ticks later the shield is down and an 8-second recovery is shown.
        List<String> out = run("tick 10");
        assertTrue(shown(out, "[actionbar] §7Вибраниумная защита восстанавливается 8 сек."), String.join("\n", out));
        assertFalse(host.player.m_19880_().contains("galaxy_vision_shielding"));
        boolean refused = false;
        // During the recovery, at least one of twenty pulses is refused with the recharge message
        // and the shield stays down.
        for (int i = 0; i < 20; i++) refused |= shown(run("tag galaxy_vision_shield_hold_pulse"), "[actionbar] §eВибраниумная защита: перезарядка");
        assertTrue(refused);
        assertFalse(host.player.m_19880_().contains("galaxy_vision_shielding"), "still cooling down");
        // 160 ticks are the 8 seconds of recovery; after that, pulses with 3 ticks each are
        // repeated, up to 80 rounds, until the overheat message with its 60-second recharge shows.
        run("tick 160");
        boolean overheated = false;
        for (int i = 0; i < 80 && !overheated; i++) {
            overheated = shown(run("tag galaxy_vision_shield_hold_pulse", "tick 3"), "§cВибраниумная защита перегрелась — перезарядка 60 сек.");
        }
        assertTrue(overheated, "300 ticks of use overheat it");
        assertFalse(host.player.m_19880_().contains("galaxy_vision_shielding"));
    }

    @Test
    void suppressionStripsStonePowersWithin9Blocks() {
        // Thanos joins 3 blocks away, inside the 9-block reach, and Gamora 20 blocks away, outside
        // it.
        ServerPlayer near = join("Thanos", 3.5, 65, 0.5);
        ServerPlayer far = join("Gamora", 20.5, 65, 0.5);
        try {
            // Within 40 ticks the time stone and scepter powers are removed from Thanos with an
            // actionbar notice, nothing is said about Gamora, the host keeps his own, and night
            // vision is on.
            List<String> out = run("tag galaxy_vision_stone_suppression", "tick 40");
            assertTrue(shown(out, "[host] superpower remove infinity:time_stone Thanos"), String.join("\n", out));
            assertTrue(shown(out, "[host] superpower remove infinity:scepter Thanos"));
            assertTrue(shown(out, "[host] title Thanos actionbar"));
            assertFalse(shown(out, "Gamora"));
            assertFalse(shown(out, "infinity:time_stone Dev"), "Vision keeps his own");
            assertTrue(host.player.m_21023_(MobEffects.f_19611_), "night vision");
        } finally {
            host.server.m_6846_().remove(near);
            host.server.m_6846_().remove(far);
        }
    }

    @Test
    void suppressedStonesCannotBeUsedNearVision() {
        // A storage item whose Stone tag names the time stone is refused while suppression is on.
        run("tag galaxy_vision_stone_suppression", "hold galaxy:infinity_stone_storage");
        host.player.m_21205_().m_41784_().m_128359_("Stone", "infinity:time_stone");
        assertTrue(shown(run("use"), "§eВижн подавляет способности этого Камня Бесконечности."));
        // Renaming the stone in the tag to the Mind Stone lets the same use through, since that
        // group is not suppressed.
        host.player.m_21205_().m_41784_().m_128359_("Stone", "infinity:mind_stone");
        assertFalse(shown(run("use"), "Вижн подавляет"), "the Mind Stone group is spared");
    }
}
