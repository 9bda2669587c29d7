/*
 * Runs the host in client mode and checks how hero tags decide the name a player chats under and
 * is shown under. It also covers how the disguise menu and the disguise selection message write
 * skin and name tags, which tags and persistent flags survive a respawn, and how the extractor
 * steals a stone from a gauntlet. name() reads the player's display name, while chat lines come
 * back in the captured output as <name> text. Every test starts from resetWorld, and
 * tagOrderDecidesTheName calls reset() itself between its three cases so each case begins without
 * the previous case's tags.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import java.util.Set;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Hero names in chat and name formats, the disguise picker, respawn carry-over, gauntlet theft (client mode). */
class HeroIdentityTest extends PowerTestSupport {
    @BeforeAll static void startServer() throws Exception { start(true); }

    @BeforeEach void reset() { resetWorld(); }

    static String name() { return host.player.m_5446_().getString(); }

    @Test
    void visionChatsAndShowsUnderTheHeroName() {
        List<String> out = run("tag galaxy_vision_powered", "добрый вечер");
        assertTrue(shown(out, "<Vision> добрый вечер"), String.join("\n", out));
        assertFalse(shown(out, "<Dev> добрый вечер"));
        assertEquals("Vision", name());
    }

    @Test
    void tagOrderDecidesTheName() {
        // Deadpool wins the chat, a Mystique disguise wins the display name.
        run("tag galaxy_deadpool_power_loaded", "tag galaxy_mystique_disguise", "tag galaxy_mystique_name_Raven");
        assertTrue(shown(run("hi"), "<Deadpool> hi"));
        assertEquals("Raven", name());
        // The human tag hides Vision; Loki's human form hides Loki; the chat goes out under the real name.
        reset();
        // The scepter is held ten ticks before Loki's human form tag is added, and with both
        // hiding tags set, the chat and the display both show Dev.
        List<String> out = run("hold infinity:scepter", "tick 10", "tag galaxy_loki_human_form", "tick 4", "tag galaxy_vision_powered", "tag galaxy_vision_human", "hi");
        assertTrue(shown(out, "<Dev> hi"), String.join("\n", out));
        assertEquals("Dev", name());
        // A disguise name tag with nothing after the prefix falls back to "Human".
        reset();
        assertTrue(shown(run("tag galaxy_mystique_disguise", "tag galaxy_mystique_name_", "hi"), "<Human> hi"));
    }

    @Test
    void disguiseMenuOpensWithTheStoredSkinAndApplies() {
        run("tag galaxy_mystique_powered", "tag galaxy_mystique_skin_skin_007", "tag galaxy_mystique_name_Raven",
                "tag galaxy_open_mystique_disguise_menu");
        assertFalse(tags().contains("galaxy_open_mystique_disguise_menu"));
        // One step right from skin 7 selects skin 8 of 52. Applying it writes the new skin tag,
        // keeps the name, drops the old skin tag and stores player mode.
        List<String> out = run("click ▶", "click §aПрименить облик");
        assertTrue(shown(out, "§aМаскировка настроена: §fRaven §7(8/52)"), String.join("\n", out));
        assertTrue(tags().containsAll(Set.of("galaxy_mystique_skin_skin_008", "galaxy_mystique_name_Raven")));
        assertFalse(tags().contains("galaxy_mystique_skin_skin_007"));
        assertEquals("player", host.player.getPersistentData().m_128461_("GalaxyMystiqueDisguiseMode"));
    }

    @Test
    void disguiseSelectionWrapsCleansAndNeedsThePower() {
        run("tag galaxy_vision_powered");
        // Index -1 wraps to the last skin, 52, and the name " Dr Who! " is trimmed, with its space
        // and '!' turned into underscores, giving Dr_Who_.
        GalaxyNetwork.sendDisguiseSelection(false, -1, " Dr Who! ");
        assertTrue(tags().containsAll(Set.of("galaxy_vision_skin_skin_052", "galaxy_vision_name_Dr_Who_")), tags().toString());
        // Index 52 wraps round to skin 1, an empty name falls back to Human, and the earlier name
        // tag is replaced.
        GalaxyNetwork.sendDisguiseSelection(false, 52, "");
        assertTrue(tags().containsAll(Set.of("galaxy_vision_skin_skin_001", "galaxy_vision_name_Human")), tags().toString());
        assertFalse(tags().contains("galaxy_vision_name_Dr_Who_"));
        // Without Mystique's power nothing is set.
        GalaxyNetwork.sendDisguiseSelection(true, 3, "Raven");
        assertTrue(tags().stream().noneMatch(t -> t.startsWith("galaxy_mystique_")), tags().toString());
    }

    @Test
    void respawnCarriesHeroTagsAndTokens() {
        run("tag galaxy_vision_name_Victor", "tag galaxy_loki_return_point_x", "tag galaxy_received_hulk_token", "tag galaxy_hulk_power_loaded");
        // After respawn the hulk token flag and the red skin flag remain while the thor flag is
        // gone. The three name, return-point and token tags carry over, but the hulk power loaded
        // tag is dropped.
        host.player.getPersistentData().m_128379_("GalaxyReceivedPowerToken_hulk", true);
        host.player.getPersistentData().m_128379_("GalaxyReceivedPowerToken_thor", true);
        host.player.getPersistentData().m_128379_("GalaxyRedHulkSkinUnlocked", true);
        run("respawn");
        assertTrue(tags().containsAll(Set.of("galaxy_vision_name_Victor", "galaxy_loki_return_point_x", "galaxy_received_hulk_token")), tags().toString());
        assertFalse(tags().contains("galaxy_hulk_power_loaded"));
        assertTrue(host.player.getPersistentData().m_128471_("GalaxyReceivedPowerToken_hulk"));
        assertTrue(host.player.getPersistentData().m_128471_("GalaxyRedHulkSkinUnlocked"));
        assertFalse(host.player.getPersistentData().m_128471_("GalaxyReceivedPowerToken_thor"));
    }

    @Test
    void gauntletTheftTakesAStoneFromAWeakOwner() {
        ServerPlayer owner = join("Thanos");
        run("as Thanos goto 1.5 65 0.5", "as Thanos hold infinity:infinity_gauntlet");
        // The stone set in the gauntlet, as Infinity keeps it in the gauntlet's tag.
        owner.m_21205_().m_41784_().m_128359_("Stone", "infinity:power_stone");
        // The extractor's target is attacked first, then its health is set to 4 and its food data
        // to 10, which makes it the weak owner the theft needs.
        run("attack " + owner.m_19879_());
        owner.m_21153_(4.0F);
        owner.m_36324_().m_38705_(10);
        run("hold galaxy:infinity_stone_extractor", "sneak");
        List<String> out = new ArrayList<>();
        // Using the extractor 141 times on the owner reaches 85% on the way and steals one stone,
        // after which one power stone is counted.
        for (int i = 0; i < 141; i++) out.addAll(run("use " + owner.m_19879_()));
        assertTrue(shown(out, "[actionbar] §6Извлечение Камней Бесконечности: 85%"), String.join("\n", out));
        assertTrue(shown(out, "[actionbar] §dУкрадено камней: 1"), String.join("\n", out));
        assertEquals(1, items("infinity:power_stone"));
    }
}
