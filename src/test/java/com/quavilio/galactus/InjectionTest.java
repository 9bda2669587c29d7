/*
 * Tests the hero injections: the once-only unlock at login, what each serum grants and prints, the
 * single cooldown they all share, and the empty injection that pulls a power back out into a
 * filled injection or loses it. Each test injects into the shared host player and checks the
 * output lines, tags, cooldowns and inventory. The reset clears cooldowns, the inventory, every
 * galaxy tag and the Cyclops flag. The looping tests call the reset themselves between cases,
 * because JUnit runs it only once per test method.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Login unlock, the seven injections, their shared cooldown and extraction with an empty injection. */
class InjectionTest extends PowersHost {
    @BeforeAll
    static void startServer() throws Exception {
        start(false);
    }

    @BeforeEach
    void reset() {
        clearCooldowns();
        host.player.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        host.player.m_19880_().removeIf(t -> t.startsWith("galaxy_"));
        host.player.getPersistentData().m_128473_("GalaxyCyclopsHasPower");
    }

    static ItemStack find(String id) {
        // Returns the first inventory stack of the item, or an empty stack when there is none, so
        // callers can test for emptiness without a null check.
        return host.player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item(id))).findFirst().orElse(ItemStack.f_41583_);
    }

    /** The unlock lines need Palladium's power files, absent here; the once-only flag and the rage rule run. */
    @Test
    void loginUnlocksOnceAndCalmsASleepingHulk() {
        // The unlock flag is already set by the host player's own login when the server started.
        assertTrue(host.player.getPersistentData().m_128471_("GalaxyAbilitiesUnlockedV5"));
        host.player.m_20049_("galaxy_hulk_power_loaded");
        host.player.getPersistentData().m_128405_("GalaxyHulkRage", 40);
        host.player.getPersistentData().m_128379_("GalaxyHulkRampageArmed", true);
        host.player.m_20049_("galaxy_hulk_transformed");
        // The first login comes while the player is transformed, so rage must stay at 40. The
        // second comes after the form tag is removed and must clear rage and the rampage flag.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
        assertEquals(40, host.player.getPersistentData().m_128451_("GalaxyHulkRage"), "a raging Hulk keeps it");
        host.player.m_20137_("galaxy_hulk_transformed");
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
        assertEquals(0, host.player.getPersistentData().m_128451_("GalaxyHulkRage"));
        assertFalse(host.player.getPersistentData().m_128471_("GalaxyHulkRampageArmed"));
    }

    @Test
    void hulkInjectionGrantsPowerAndSharedCooldown() {
        List<String> out = inject("galaxy:hulk_injection");
        assertTrue(shown(out, "§2Гамма-инъекция нестабильна."), String.join("\n", out));
        assertTrue(shown(out, "[host] superpower add galaxy:hulk Dev"));
        assertTrue(shown(out, "[host] ability unlock Dev galaxy:hulk all"));
        assertTrue(host.player.m_19880_().contains("galaxy_hulk_power_loaded"));
        assertTrue(host.player.m_21205_().m_41619_(), "the injection is used up");
        // One use puts the Deadpool and empty injections on cooldown too, so the cooldown covers
        // every injection item.
        assertTrue(host.player.m_36335_().m_41519_(item("galaxy:deadpool_injection")), "cooldown is shared");
        assertTrue(host.player.m_36335_().m_41519_(item("galaxy:empty_injection")));
        // A second injection during the 120 s (2400 t) cooldown does not even start.
        out = inject("galaxy:deadpool_injection");
        assertFalse(host.player.m_19880_().contains("galaxy_deadpool_power_loaded"), String.join("\n", out));
        // The cooldown is 2400 ticks, so it is still active after 2340 ticks and over after a
        // further 60.
        run("tick 2340");
        assertTrue(host.player.m_36335_().m_41519_(item("galaxy:deadpool_injection")));
        run("tick 60");
        assertFalse(host.player.m_36335_().m_41519_(item("galaxy:deadpool_injection")));
    }

    @Test
    void everyOtherInjectionLoadsItsHero() {
        // Each row holds the injection name, the marker tag, the chat line and the expected host
        // command. Cyclops only expects a line containing superpower.
        String[][] cases = {
                {"super_soldier", "galaxy_captain_powered", "§9Сыворотка суперсолдата принята.", "superpower add galaxy:captain_america Dev"},
                {"mystique", "galaxy_mystique_powered", "§3Инъекция активировала силу Мистик.", "superpower add galaxy:mystique Dev"},
                {"vibe", "galaxy_vibe_cw_power_loaded", "§5Инъекция активировала силу Вайба.", "superpower add galaxy:vibe_cw Dev"},
                {"cyclops", "galaxy_cyclops_power_loaded", "§cТы получил бесконтрольную силу Циклопа.", "superpower"},
                {"gambit", "galaxy_gambit_power_loaded", "§dТы получил силу Гамбита.", "superpower add galaxy:gambit Dev"},
                {"deadpool", "galaxy_deadpool_power_loaded", "§cИнъекция активировала силу Дэдпула.", "superpower add galaxy:deadpool Dev"}};
        for (String[] c : cases) {
            reset();
            List<String> out = inject("galaxy:" + c[0] + "_injection");
            assertTrue(shown(out, c[2]) && shown(out, "[host] " + c[3]), c[0] + "\n" + String.join("\n", out));
            assertTrue(host.player.m_19880_().contains(c[1]), c[0]);
            // The Hulk injection must go on cooldown after each other serum, so the shared
            // cooldown works in every direction.
            assertTrue(host.player.m_36335_().m_41519_(item("galaxy:hulk_injection")), c[0]);
        }
    }

    @Test
    void emptyInjectionDrawsThePowerIntoAFilledOne() {
        inject("galaxy:hulk_injection");
        // The cooldown is cleared so the empty injection can be used right after the serum.
        clearCooldowns();
        List<String> out = inject("galaxy:empty_injection");
        assertFalse(host.player.m_19880_().contains("galaxy_hulk_power_loaded"), String.join("\n", out));
        assertTrue(shown(out, "[host] scale set 1 Dev"));
        ItemStack filled = find("galaxy:hulk_injection");
        // Either outcome passes: a drawn power leaves a Hulk injection flagged as storing it, and
        // a lost power leaves no Hulk injection in the inventory.
        if (shown(out, "§7Пустая инъекция вытянула гамма-силу.")) {
            assertTrue(filled.m_41783_().m_128471_("GalaxyHulkPowerStored"));
        } else {
            assertTrue(shown(out, "§cИнъекция сорвалась, и гамма-сила пропала."), String.join("\n", out));
            assertTrue(filled.m_41619_());
        }
        assertTrue(host.player.m_36335_().m_41519_(item("galaxy:hulk_injection")));
    }

    @Test
    void eachHeroIsExtractedByItsOwnBranch() {
        String[][] cases = {
                {"galaxy_captain_powered", "Сила суперсолдата извлечена", "Сыворотка суперсолдата потеряна", "galaxy:super_soldier_injection"},
                {"galaxy_mystique_powered", "вытянула силу Мистик", "сила Мистик пропала", "galaxy:mystique_injection"},
                {"galaxy_vibe_cw_power_loaded", "вытянула силу Вайба", "сила Вайба пропала", "galaxy:vibe_injection"},
                {"galaxy_cyclops_power_loaded", "вытянула силу Циклопа", "сила Циклопа пропала", "galaxy:cyclops_injection"},
                {"galaxy_gambit_power_loaded", "вытянула силу Гамбита", "сила Гамбита пропала", "galaxy:gambit_injection"},
                {"galaxy_deadpool_power_loaded", "вытянула силу Дэдпула", "сила Дэдпула пропала", "galaxy:deadpool_injection"}};
        for (String[] c : cases) {
            reset();
            // Each case adds only the marker tag without injecting, so only the matching
            // extraction branch can remove it.
            host.player.m_20049_(c[0]);
            List<String> out = inject("galaxy:empty_injection");
            boolean drawn = shown(out, c[1]);
            assertTrue(drawn || shown(out, c[2]), c[0] + "\n" + String.join("\n", out));
            assertFalse(host.player.m_19880_().contains(c[0]), c[0]);
            // A filled injection of the matching kind must exist exactly when the success message
            // was printed.
            assertEquals(drawn, !find(c[3]).m_41619_(), c[0]);
        }
    }

    @Test
    void emptyInjectionWithoutAPowerIsKept() {
        List<String> out = inject("galaxy:empty_injection");
        assertTrue(shown(out, "§7В пустой инъекции нечего вытягивать."), String.join("\n", out));
        // With no power to draw, the item is not used up: one empty injection stays in the main
        // hand.
        assertEquals(1, host.player.m_21205_().m_41613_());
        assertTrue(host.player.m_21205_().m_150930_(item("galaxy:empty_injection")));
    }
}
