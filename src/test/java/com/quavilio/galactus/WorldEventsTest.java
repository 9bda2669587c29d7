/*
 * Integration tests that drive one running server through the shared host from GalaxyHost. Each
 * test issues text commands with run, advances time with "tick N", then checks block states, the
 * player's dimension, entity tags and the output lines that shown searches. The server and its
 * single player are started once in startServer and shared by every test. So home resets position,
 * held item and sneaking before each test, and a test that changes other shared state (defense
 * mode, a second player, the head slot) undoes it at its end.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.quavilio.galactus.entity.*;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WorldEventsTest extends GalaxyHost {
    @BeforeAll static void startServer() throws Exception { start(false); }

    /**
     * Resets the player to 0.5, 65, 0.5 with air in hand and sneaking off, so state left by one
     * test (the ritual sneaks and holds an ender eye) cannot carry into the next.
     */
    @BeforeEach void home() {
        host.player.m_8999_(host.server.m_129783_(), 0.5, 65, 0.5, 0, 0);
        run("hold minecraft:air", "sneak off");
    }

    /**
     * Looks a level up by its id string, e.g. "minecraft:the_nether", for the tests that check
     * blocks outside the default level.
     */
    static ServerLevel level(String id) {
        return host.server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    static boolean is(ServerLevel level, int x, int y, int z, Block block) { return level.m_8055_(new BlockPos(x, y, z)).m_60713_(block); }

    /**
     * Namespaced id of the player's current dimension as text, compared against strings such as
     * "galaxy:dark_dimension".
     */
    static String dim() { return host.player.m_9236_().m_46472_().m_135782_().toString(); }

    @Test void startUpBuildsTheAltarsTheFortressAndTheDoomCastle() {
        assertTrue(is(host.server.m_129783_(), -33333, 96, 33333, Blocks.f_50729_));
        assertTrue(is(host.server.m_129783_(), -33333, 97, 33333, Blocks.f_50721_));
        assertTrue(is(level("minecraft:the_nether"), 6666, 129, 6666, Blocks.f_50723_));
        assertTrue(is(level("minecraft:the_nether"), 18000, 69, -18000, Blocks.f_50729_));
        // The castle's position is not fixed in the test, so it is read back from the /doomaltar
        // locate reply and the core block is checked at the parsed coordinates.
        String castle = text(run("/doomaltar locate"));
        // The optional minus sign lets negative coordinates through: a reply containing X=-1200
        // Y=70 Z=300 yields -1200, 70 and 300.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("Ядро алтаря: X=(-?\\d+) Y=(-?\\d+) Z=(-?\\d+)").matcher(castle);
        assertTrue(m.find(), castle);
        assertTrue(is(host.server.m_129783_(), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Blocks.f_50268_));
    }

    @Test void portalGunOpensATenSecondPortalThatCarriesThePlayer() {
        run("hold galaxy:portal_gun");
        // An unknown target dimension must be refused with a message before any portal opens.
        host.player.m_21205_().m_41784_().m_128359_("GalaxyPortalTarget", "galaxy:nowhere");
        assertTrue(shown(run("use"), "Измерение недоступно."));
        host.player.m_21205_().m_41784_().m_128359_("GalaxyPortalTarget", "minecraft:the_end");
        // Right after the refused use the gun is still on its 80-tick cooldown, so the portal
        // opens only after "tick 80".
        assertFalse(shown(run("use"), "Временный портал открыт"), "80-tick cooldown");
        List<String> out = run("tick 80", "use");
        assertTrue(shown(out, "Временный портал открыт на 10 секунд: minecraft:the_end"), text(out));
        // Stepping to 0.5, 65, 3.5, three blocks along z from the start, and waiting two ticks
        // must be enough to be carried into the End.
        out = run("goto 0.5 65 3.5", "tick 2");
        assertEquals("minecraft:the_end", dim());
        assertTrue(shown(out, "Портал перенёс тебя в minecraft:the_end"), text(out));
    }

    @Test void darkRitualNeedsTheCryingObsidianCrossThenSwallowsThePlayer() {
        ServerLevel w = host.server.m_129783_();
        BlockPos c = new BlockPos(40, 64, 40);
        w.m_7731_(c, Blocks.f_50201_.m_49966_(), 3);
        // Only three of the four arms two blocks from the centre are placed, so the first use must
        // not start the ritual.
        for (int[] d : new int[][]{{2, 0}, {-2, 0}, {0, 2}}) w.m_7731_(c.m_7918_(d[0], 0, d[1]), Blocks.f_50723_.m_49966_(), 3);
        run("goto 41.5 64 40.5", "sneak on", "hold minecraft:ender_eye");
        assertFalse(shown(run("use 40 64 40"), "Ритуал начался"));
        // The failed attempt must leave the held stack at a count of 1.
        assertEquals(1, host.player.m_21205_().m_41613_());
        // The fourth arm at -2 on z completes the cross.
        w.m_7731_(c.m_7918_(0, 0, -2), Blocks.f_50723_.m_49966_(), 3);
        assertTrue(shown(run("use 40 64 40"), "Ритуал начался. Червоточина затягивает всё вокруг!"));
        assertTrue(host.player.m_21205_().m_41619_());
        // At 60 ticks the player is still in the overworld and by 70 in galaxy:dark_dimension,
        // which pins the pull to a point between those marks; arrival is at x and z 0.5.
        run("tick 60");
        assertEquals("minecraft:overworld", dim());
        run("tick 10");
        assertEquals("galaxy:dark_dimension", dim());
        assertEquals(0.5, host.player.m_20185_());
        assertEquals(0.5, host.player.m_20189_());
    }

    @Test void egoPlanetBuildsItsCastleCatchesFallersAndRaisesTheMonument() {
        ServerLevel ego = level("galaxy:ego_planet");
        host.player.m_8999_(ego, 0.5, 100, 0.5, 0, 0);
        // Castle generation is awaited in steps of 500 ticks, up to 40 steps (20000 ticks),
        // stopping as soon as the marker block appears at 0, 81, 0.
        for (int i = 0; i < 40 && !is(ego, 0, 81, 0, Blocks.f_50723_); i++) run("tick 500");
        assertTrue(is(ego, 0, 81, 0, Blocks.f_50723_));
        // Placing the player at y -41, below the planet, must within five ticks put them back at
        // exactly 0.5, 100, 8.5.
        run("goto 30 -41 30", "tick 5");
        assertEquals(new net.minecraft.world.phys.Vec3(0.5, 100, 8.5), host.player.m_20182_());
        // The monument check passes if the block at 6000, 70, 66000 is the named block or any
        // state there for which m_60795_ is false.
        assertTrue(is(ego, 6000, 70, 66000, Blocks.f_152589_) || !ego.m_8055_(new BlockPos(6000, 70, 66000)).m_60795_());
    }

    @Test void eternityRiftOnlyWorksInTheEndAndLeadsToEternity() {
        run("place galaxy:eternity_rift 3 65 3");
        assertTrue(shown(run("use 3 65 3"), "Разлом Вечности работает только в дальнем Энде."));
        ServerLevel end = level("minecraft:the_end");
        // The player stands far out in the End, two blocks along z from the rift position used
        // below.
        host.player.m_8999_(end, 12000.5, 81, -11998.5, 0, 0);
        // Ticks up to the next multiple of 1200 of the server counter: at 2500 it runs 1200 - 100
        // = 1100 ticks and lands on 3600, so the use happens on a 1200-tick boundary.
        run("tick " + (1200 - host.server.m_129921_() % 1200));
        List<String> out = run("use 12000 80 -12000");
        assertTrue(shown(out, "Разлом Вечности открыл путь..."), text(out));
        // The rift grants the advancement by issuing this command, whose text shows up in the
        // output.
        assertTrue(shown(out, "advancement grant @s only galaxy:eternity"), text(out));
        assertEquals("galaxy:eternity", dim());
        // Within 20 ticks the player must get the galaxy_found_eternity tag and the discovery
        // message.
        out = run("tick 20");
        assertTrue(host.player.m_19880_().contains("galaxy_found_eternity"));
        assertTrue(shown(out, "Ты нашёл §fВЕЧНОСТЬ"), text(out));
    }

    @Test void randomChitauriVanishAfter6000Ticks() {
        pad(0, 65, -900);
        run("summon galaxy:chitauri_soldier 0 65 -900");
        // Takes the first ChitauriSoldierEntity among the level's entities; orElseThrow fails the
        // test if none was summoned.
        Entity soldier = java.util.stream.StreamSupport.stream(host.server.m_129783_().m_8583_().spliterator(), false)
                .filter(e -> e instanceof ChitauriSoldierEntity).findFirst().orElseThrow();
        soldier.m_20049_("galaxy_random_chitauri");
        long start = host.server.m_129783_().m_46467_();
        run("tick 1");
        // One tick after tagging, an expiry tick must already be stored in the entity's persistent
        // data.
        long expires = soldier.getPersistentData().m_128454_("galaxyRandomChitauriExpiresAt");
        // The expiry must be 6000 ticks after the tick when it was stored, with one tick of slack:
        // for start 1000, values 7000 and 7001 pass.
        assertTrue(expires - 6000 >= start && expires - 6000 <= start + 1, start + " " + expires);
        // Runs to two ticks before expiry, where the soldier must still exist; three more ticks
        // pass the deadline and it must be gone.
        run("tick " + (expires - host.server.m_129783_().m_46467_() - 2));
        assertFalse(soldier.m_213877_());
        run("tick 3");
        assertTrue(soldier.m_213877_());
    }

    @Test void latveriaRadarAlertsDoomAndSendsADroneAtAStranger() {
        // The mask is used from the hand here, and the head slot is emptied again at the end of
        // the test.
        run("hold galaxy:doom_mask", "use");
        run("place galaxy:doom_radar 200 65 200", "place galaxy:doom_deployment_station 202 65 200", "goto 200.5 65 203.5");
        assertTrue(shown(run("/latveria defense on"), "Системы защиты Латверии включены."));
        // A second player joins 20 blocks away on both x and z.
        ServerPlayer stranger = join("Stranger", 220.5, 65, 220.5);
        List<String> out = run("tick 20");
        assertTrue(shown(out, "[РАДАР ДУМА] §fОбнаружен чужой игрок: §cStranger"), text(out));
        // A drone must carry an order tag that ends with the value of stranger.m_20148_().
        assertTrue(java.util.stream.StreamSupport.stream(host.server.m_129783_().m_8583_().spliterator(), false)
                .anyMatch(e -> e instanceof DoomDroneEntity && e.m_19880_().contains("galaxy_doom_order_target_" + stranger.m_20148_())));
        // The alert must not repeat for the same stranger during the next 20 ticks.
        assertFalse(shown(run("tick 20"), "Обнаружен чужой игрок"));
        // Cleanup for the shared server: defense is switched off, the stranger is moved to 5000,
        // 65, 5000 and the head slot is emptied.
        run("/latveria defense off");
        stranger.m_8999_(host.server.m_129783_(), 5000, 65, 5000, 0, 0);
        host.player.m_8061_(net.minecraft.world.entity.EquipmentSlot.HEAD, net.minecraft.world.item.ItemStack.f_41583_);
    }
}
