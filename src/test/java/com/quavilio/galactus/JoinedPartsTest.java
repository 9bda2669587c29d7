/*
 * Runs /visionskin, /firebeacon and /fireportal through the host player on a server started once
 * for the class. Each check matches their output lines or the player's tags. The fire portal
 * commands run as one batch, and their output is checked line by line.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Commands that the mod's own messages name and that are now registered where their logic stands. */
class JoinedPartsTest extends GalaxyHost {
    @BeforeAll
    static void startServer() throws Exception {
        start(false);
    }

    @Test
    void visionSkinStoresOneCleanSkinTag() {
        // With no argument the command prints its usage hint.
        assertTrue(shown(run("/visionskin"), "Укажи название файла: /visionskin primer"));
        // A second skin replaces the first: "My Skin.PNG" is stored as galaxy_vision_skin_My_Skin,
        // with the space turned into an underscore and the suffix dropped, and the Old_Skin tag is
        // removed.
        run("/visionskin Old Skin", "/visionskin My Skin.PNG");
        assertTrue(host.player.m_19880_().contains("galaxy_vision_skin_My_Skin"));
        assertFalse(host.player.m_19880_().contains("galaxy_vision_skin_Old_Skin"));
    }

    @Test
    void firePortalTargetsDimensionsAndSavedPointsAreReachable() {
        assertTrue(shown(run("/firebeacon base"), "Маяк не найден: §fbase"));
        List<String> out = run("/fireportal target 0 80 0", "/fireportal target minecraft:the_nether 1 70 2",
                "/fireportal dimensions", "/fireportal savehere camp", "/fireportal save far minecraft:the_end 5 60 5",
                "/fireportal save bad galaxy:nowhere 0 0 0", "/fireportal point use far");
        // A target given without a dimension falls back to minecraft:overworld.
        assertTrue(shown(out, "Цель огненного портала установлена: §fminecraft:overworld 0 80 0"));
        assertTrue(shown(out, "Цель огненного портала установлена: §fminecraft:the_nether 1 70 2"));
        // The dimension list includes the nether but leaves out galaxy:eternity and
        // galaxy:mirror_dimension.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("§6Измерения для огненных порталов:") && l.contains("minecraft:the_nether")
                && !l.contains("galaxy:eternity") && !l.contains("galaxy:mirror_dimension")), String.join("\n", out));
        assertTrue(shown(out, "Точка огненного портала сохранена: §ecamp §7→ §fminecraft:overworld"));
        // Saving a point in an unknown dimension is refused with a not-found line.
        assertTrue(shown(out, "Измерение не найдено: galaxy:nowhere"));
        assertTrue(shown(out, "Цель огненного портала выбрана: §efar §7→ §fminecraft:the_end 5 60 5"));
    }
}
