/*
 * Exercises the Asgard realm against one server started for the whole class. It covers the travel
 * commands, the wiping of old region files, Bifrost targeting, the horn, the Hofund lock and gate,
 * the realm's effects and Heimdall's defeat. The tests share the player and the world, so most of
 * them end with /asgard_return and leave the player in the overworld for the next test. The
 * Heimdall test is pinned last because it removes him for good, and the other tests rely on him
 * being there.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.quavilio.galactus.asgard.*;
import com.quavilio.galactus.entity.HeimdallEntity;
import com.quavilio.galactus.item.BifrostGateBlock;
import com.quavilio.galactus.item.HofundLockBlock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import org.junit.jupiter.api.*;

/**
 * Under order annotations, the tests without one run before the test marked Integer.MAX_VALUE, so
 * Heimdall's defeat always comes last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AsgardTest extends RealmHost {
    static final BlockPos LOCK = AsgardSystem.HOFUND_LOCK_POS;
    /**
     * Clicks the lock block at its own coordinates. Tests append an offset such as " 0.5 0.9 0.5"
     * to click near its top, while the bare form is a click on its body.
     */
    static final String USE_LOCK = "use " + LOCK.m_123341_() + " " + LOCK.m_123342_() + " " + LOCK.m_123343_();

    @BeforeAll
    static void startServer() throws Exception {
        start(false);
        run("tick 1");
    }

    @Test
    void asgardIsBuiltOnceAndCommandsTravelThereAndBack() {
        ServerLevel asgard = level(AsgardSystem.ASGARD);
        // Version 6 in the build record and exactly one Heimdall after startup show that the realm
        // was built once.
        assertEquals(6, AsgardBuildStateData.get(asgard).version());
        assertEquals(1, entities(asgard, HeimdallEntity.class).size());
        run("/asgard");
        assertEquals("galaxy:asgard", dim());
        assertEquals(new Vec3(0.5, 70.0, 92.5), host.player.m_20182_());
        run("summon galaxy:heimdall 5 70 80", "/asgard");
        // After a second Heimdall is summoned and the player travels again, only one Heimdall may
        // remain that is not removed.
        assertEquals(1, entities(asgard, HeimdallEntity.class).stream().filter(h -> !h.m_213877_()).count(), "a second Heimdall is removed");
        run("/asgard_return");
        assertEquals("minecraft:overworld", dim());
    }

    @Test
    void oldMapMarkerWipesRegionFilesOnce() throws Exception {
        Path dir = host.server.m_129843_(LevelResource.f_78182_).resolve("dimensions/galaxy/asgard");
        Files.createDirectories(dir.resolve("region"));
        Files.writeString(dir.resolve(".galaxy_asgard_map_2"), "old");
        Files.writeString(dir.resolve("region/r.0.0.mca"), "x");
        Files.writeString(dir.resolve("region/keep.txt"), "x");
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(host.server));
        assertFalse(Files.exists(dir.resolve("region/r.0.0.mca")));
        assertTrue(Files.exists(dir.resolve("region/keep.txt")));
        assertFalse(Files.exists(dir.resolve(".galaxy_asgard_map_2")));
        assertTrue(Files.exists(dir.resolve(".galaxy_asgard_rebuilt_1")));
        Files.writeString(dir.resolve("region/r.1.0.mca"), "x");
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(host.server));
        assertTrue(Files.exists(dir.resolve("region/r.1.0.mca")), "without the old marker nothing is wiped");
    }

    @Test
    void bifriostStoresCoordinatesAndRefusesBadTargets() {
        // A target given as dimension plus coordinates stores type 4 and the Y in the player's
        // data. An unknown dimension and a player target are refused without overwriting it, and a
        // missing Z is rejected by the command parser.
        assertTrue(shown(run("/bifriost minecraft:overworld 0 80 0"), "§6Биврёст направлен: §fminecraft:overworld §b0 80 0"));
        assertEquals(4, data().m_128451_("GalaxyBifrostSelectedType"));
        assertEquals(80, data().m_128451_("GalaxyBifrostSelectedY"));
        assertTrue(shown(run("/bifriost galaxy:nowhere 1 2 3"), "§cИзмерение galaxy:nowhere не найдено"));
        assertTrue(shown(run("/bifriost player Dev"), "§cНаправлять Биврёст на игрока"));
        assertEquals(4, data().m_128451_("GalaxyBifrostSelectedType"), "refusals keep the stored target");
        assertTrue(shown(run("/bifriost minecraft:overworld 0 80"), "Unknown or incomplete command"));
    }

    @Test
    void hornOnGoldLiftsPlayerAndCompanionsToAsgardAndBackAfterCooldown() {
        // Stands the player on a gold block with a zombie nearby, blows the horn, and waits out
        // the 140-tick trip to the fixed Asgard landing point. The travel tag must be gone on
        // arrival.
        run("/asgard_return", "place minecraft:gold_block 20 64 20", "goto 20.5 65 20.5", "hold galaxy:gjallarhorn");
        Zombie companion = (Zombie) summon("minecraft:zombie", 21.5, 65, 21.5);
        List<String> out = run("use");
        assertTrue(shown(out, "§6Гьяллархорн открыл Биврёст в Асгард."), text(out));
        assertFalse(shown(run("use"), "Гьяллархорн"), "a second blast while travelling is ignored");
        out = run("tick 140");
        assertTrue(shown(out, "§6Ты прибыл в Асгард."), text(out));
        assertEquals(new Vec3(0.5, 69.0, 100.5), host.player.m_20182_());
        assertFalse(host.player.m_19880_().contains("galaxy_asgard_bifrost_travel"));
        assertTrue(advancement("galaxy:asgard/arrival"));
        run("place minecraft:gold_block 200 100 200", "goto 200.5 101 200.5");
        // This blast comes right after arrival and is ignored. The one 60 ticks later succeeds,
        // and the companion is checked at that point.
        assertFalse(shown(run("use"), "Биврёст"), "horn is cooling down");
        run("tick 60");
        assertTrue(entities(here(), Zombie.class).stream().anyMatch(z -> z.m_20148_().equals(companion.m_20148_())), "the companion came along");
        out = run("use", "tick 100");
        assertTrue(shown(out, "§bБиврёст возвращает тебя в Мидгард."), text(out));
        assertEquals("minecraft:overworld", dim());
        run("goto 40.5 65 40.5", "tick 200");
        assertFalse(shown(run("use"), "Биврёст"), "no gold block underfoot");
    }

    @Test
    void hofundLockOpensTheGateToTheStoredDestination() {
        // Stores an overworld target, then a click while holding the sword inserts it into the
        // lock. The top click that follows opens the gate at OBSERVATORY_GATE.m_7494_() with
        // TARGET 3. Walking into the gate lands the player at the centre of block 7 80 7 after 40
        // ticks.
        run("/bifriost minecraft:overworld 7 80 7", "/asgard", "hold galaxy:heimdall_sword", USE_LOCK);
        assertTrue(here().m_8055_(LOCK).m_61143_(HofundLockBlock.SWORD));
        run(USE_LOCK + " 0.5 0.9 0.5");
        BlockPos gate = AsgardSystem.OBSERVATORY_GATE.m_7494_();
        assertTrue(here().m_8055_(gate).m_61143_(BifrostGateBlock.ACTIVE));
        assertEquals(3, here().m_8055_(gate).m_61143_(BifrostGateBlock.TARGET));
        assertEquals(7, BifrostDestinationData.get(here()).x());
        run("goto 0.5 69 105.5", "tick 2");
        assertEquals("minecraft:overworld", dim());
        run("tick 40");
        assertEquals(new Vec3(7.5, 80.0, 7.5), host.player.m_20182_());

        // A sneaking click switches the mode to summoning and closes the gate. A plain body click
        // then takes the sword out and gives it back.
        run("/asgard", "sneak");
        assertTrue(shown(run(USE_LOCK), "§bРежим Биврёста: §fПризыв"));
        assertFalse(here().m_8055_(gate).m_61143_(BifrostGateBlock.ACTIVE), "switching the mode closes the gate");
        run("sneak off", USE_LOCK);
        assertFalse(here().m_8055_(LOCK).m_61143_(HofundLockBlock.SWORD));
        assertEquals(1, count("galaxy:heimdall_sword"), "a body click hands the sword back");
        run("/asgard_return");
    }

    @Test
    void anOpenedGateSwitchesItselfOffAfterFiveSeconds() {
        run("/asgard", "hold galaxy:heimdall_sword", USE_LOCK, USE_LOCK + " 0.5 0.9 0.5");
        BlockPos gate = AsgardSystem.OBSERVATORY_GATE.m_7494_();
        assertTrue(here().m_8055_(gate).m_61143_(BifrostGateBlock.ACTIVE));
        // At 20 ticks per second, 100 ticks is the five seconds in the test name. Both the gate's
        // and the lock's ACTIVE states must drop.
        run("tick 100");
        assertFalse(here().m_8055_(gate).m_61143_(BifrostGateBlock.ACTIVE));
        assertFalse(here().m_8055_(LOCK).m_61143_(HofundLockBlock.ACTIVE), "the lock reads closed too");
        run(USE_LOCK + " 0.5 0.9 0.5");
        assertTrue(here().m_8055_(gate).m_61143_(BifrostGateBlock.ACTIVE), "one top click opens it again");
        run(USE_LOCK, "/asgard_return");
    }

    @Test
    void asgardBlessesRescuesFallersAndKeepsBeerAtHome() {
        // Twenty ticks in Asgard give regeneration and make m_36324_().m_38702_() read 20. A
        // 40-block fall costs no health, and dropping to y -30 puts the player back at y 70.
        run("/asgard", "tick 20");
        assertTrue(host.player.m_21023_(MobEffects.f_19605_), "regeneration blessing");
        assertEquals(20, host.player.m_36324_().m_38702_());
        float health = host.player.m_21223_();
        run("fall 40");
        assertEquals(health, host.player.m_21223_());
        run("goto 0.5 -30 0.5", "tick 20");
        assertEquals(70.0, host.player.m_20186_(), "fell off the isles and was put back");
        // The same beer recipe is blessed in Asgard. Outside it the ingredients come back: two
        // more uru ingots, and one nether star in the inventory.
        assertTrue(shown(run("craft galaxy:asgard_beer"), "§6Асгардская кузня благословила"));
        run("/asgard_return");
        int uru = count("galaxy:uru_ingot");
        assertTrue(shown(run("craft galaxy:asgard_beer"), "Ингредиенты возвращены."));
        assertEquals(uru + 2, count("galaxy:uru_ingot"));
        assertEquals(1, count("minecraft:nether_star"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void defeatedHeimdallDropsHisSwordAndNeverReturns() {
        ServerLevel asgard = level(AsgardSystem.ASGARD);
        // 10000 damage from the player defeats Heimdall in one hit. One tick later the realm
        // records the defeat and his sword lies on the ground, and after 220 more ticks no living
        // Heimdall is present.
        entities(asgard, HeimdallEntity.class).get(0).m_6469_(host.player.m_269291_().m_269075_(host.player), 10000.0F);
        run("tick 1");
        assertTrue(HeimdallStateData.get(asgard).isDefeated());
        assertTrue(entities(asgard, ItemEntity.class).stream().anyMatch(i -> i.m_32055_().m_150930_(item("galaxy:heimdall_sword"))));
        run("tick 220");
        assertTrue(entities(asgard, HeimdallEntity.class).stream().noneMatch(h -> h.m_6084_()));
    }
}
