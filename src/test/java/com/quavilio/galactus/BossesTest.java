/*
 * Checks that each boss or special mob appears under its trigger, appears only once where the game
 * says so, and drops or grants its reward. All tests run on one host server started in @BeforeAll
 * and shared by every test, so bosses, blocks and once-only flags left by one test stay for the
 * next. Each test starts from home(), then drives the game with run() commands and reads back chat
 * lines with shown(). all() snapshots the live entities of a class, kill() wears a boss down until
 * it dies, and dropped() looks for a named item near the body.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.quavilio.galactus.entity.*;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BossesTest extends GalaxyHost {
    /**
     * Starts the shared host once for the class without client mode; ClientSide passes true for
     * client mode.
     */
    @BeforeAll static void startServer() throws Exception { start(false); }

    /**
     * Runs before every test: the player goes back to the same starting coordinates 0.5 65 0.5 and
     * "hold minecraft:air" empties his hand, so no earlier test's item or position carries over.
     */
    @BeforeEach void home() { host.player.m_8999_(host.server.m_129783_(), 0.5, 65, 0.5, 0, 0); run("hold minecraft:air"); }

    /**
     * Looks up a dimension by resource id, for example "galaxy:dark_dimension", for tests that
     * move the player there or scan its entities.
     */
    static ServerLevel level(String id) {
        return host.server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    /**
     * Walks the level's entities, keeps instances of type that also pass m_6084_, and returns a
     * snapshot list. Later spawns or deaths don't change it, which is why the Dormammu test
     * compares a fresh call with an earlier list.
     */
    static <T extends Entity> List<T> all(ServerLevel level, Class<T> type) {
        return java.util.stream.StreamSupport.stream(level.m_8583_().spliterator(), false)
                .filter(type::isInstance).map(type::cast).filter(Entity::m_6084_).toList();
    }

    /** The player finishes off a worn-down boss with a punch. */
    static List<String> kill(LivingEntity e) {
        List<String> out = new java.util.ArrayList<>();
        // At most ten rounds: each round sets the boss to 0.01 with m_21153_, has the player
        // attack it and lets 10 ticks pass. The loop stops once m_6084_ turns false, and the
        // collected output lets callers check kill messages such as advancement grants.
        for (int i = 0; i < 10 && e.m_6084_(); i++) {
            e.m_21153_(0.01f);
            out.addAll(run("attack " + e.m_19879_(), "tick 10"));
        }
        return out;
    }

    static void set(ServerLevel level, int x, int y, int z, Block block) { level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3); }

    static boolean dropped(LivingEntity by, String item) {
        // True only for an item entity closer than 8 blocks to by whose registry id matches item
        // exactly, for example "galaxy:doom_mask".
        return all((ServerLevel) by.m_9236_(), ItemEntity.class).stream().anyMatch(i -> i.m_20270_(by) < 8
                && net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(i.m_32055_().m_41720_()).toString().equals(item));
    }

    @Test void doctorDoomRisesFromTheBrokenAltarCoreOnceAndGrantsTheKill() {
        // The locate reply carries the altar core's coordinates; the pattern captures X, Y and Z,
        // negative values included.
        Matcher m = Pattern.compile("Ядро алтаря: X=(-?\\d+) Y=(-?\\d+) Z=(-?\\d+)").matcher(String.join("\n", run("/doomaltar locate")));
        assertTrue(m.find());
        String core = m.group(1) + " " + m.group(2) + " " + m.group(3);
        // Stands four blocks further along Z than the core: a core at 10 70 -3 puts the player at
        // 10 70 1.
        run("goto " + m.group(1) + " " + m.group(2) + " " + (Integer.parseInt(m.group(3)) + 4));
        List<String> out = run("break " + core);
        assertTrue(shown(out, "Алтарь разрушен. Доктор Дум пришёл за силой."), text(out));
        // The boss list is taken now and reused after the kill, since all() would no longer return
        // the dead boss.
        List<DoctorDoomBossEntity> dooms = all(host.player.m_284548_(), DoctorDoomBossEntity.class);
        assertEquals(1, dooms.size());
        assertTrue(dooms.get(0).m_19880_().contains("galaxy_resident_doctor_doom"));
        // Rebuilding the core and breaking it a second time must not bring another Doom.
        run("place minecraft:emerald_block " + core);
        assertFalse(shown(run("break " + core), "Доктор Дум пришёл"));
        out = kill(dooms.get(0));
        assertFalse(dooms.get(0).m_6084_());
        assertTrue(shown(out, "[host] advancement grant Dev only galaxy:doctor_doom/kill_doctor_doom"), text(out));
        assertTrue(dropped(dooms.get(0), "galaxy:doom_mask"));
    }

    @Test void dormammuAwaitsAloneInTheDarkDimension() {
        ServerLevel dark = level("galaxy:dark_dimension");
        host.player.m_8999_(dark, 0.5, 80, 0.5, 0, 0);
        run("tick 2");
        // Two ticks in the dimension are enough for exactly one resident Dormammu to be present.
        List<DormammuBossEntity> bosses = all(dark, DormammuBossEntity.class);
        assertEquals(1, bosses.size());
        assertTrue(bosses.get(0).m_19880_().contains("galaxy_resident_dormammu"));
        // A summoned extra Dormammu, plus leaving and coming back, must still leave the original
        // resident as the only live one.
        run("summon galaxy:dormammu_boss 4 80 4");
        host.player.m_8999_(host.server.m_129783_(), 0.5, 65, 0.5, 0, 0);
        host.player.m_8999_(dark, 0.5, 80, 0.5, 0, 0);
        run("tick 2");
        assertEquals(List.of(bosses.get(0)), all(dark, DormammuBossEntity.class));
    }

    @Test void egoWakesFromTheCoreAtTheCastleCentreAndHidesBehindSpores() {
        ServerLevel ego = level("galaxy:ego_planet");
        host.player.m_8999_(ego, 0.5, 84, 5.5, 0, 0);
        // A core placed away from the castle centre is refused with a hint; the one at 0 83 0
        // wakes Ego.
        List<String> out = run("place galaxy:ego_core_block 20 83 20");
        assertTrue(shown(out, "Ядро Эго нужно поставить в центр живой платформы в замке."), text(out));
        out = run("place galaxy:ego_core_block 0 83 0");
        assertTrue(shown(out, "Живое ядро пробудило Эго. Сломайте защитные споры, чтобы ранить его!"), text(out));
        List<EgoBossEntity> egos = all(ego, EgoBossEntity.class);
        assertEquals(1, egos.size());
        assertTrue(GalactusMod.isEgoProtectionActive(ego));
        // While the spores stand, 50 damage from the player leaves health exactly unchanged.
        float before = egos.get(0).m_21223_();
        egos.get(0).m_6469_(host.player.m_269291_().m_269075_(host.player), 50f);
        assertEquals(before, egos.get(0).m_21223_());
        // A second core placed while Ego lives is refused.
        assertTrue(shown(run("place galaxy:ego_core_block 1 83 0"), "Эго уже пробуждён."));
        // Breaks the eight spores at y 83: four at distance 8 along the axes and four on the
        // diagonals at (±6, ±6). After all eight, the protection check is false.
        for (int[] p : new int[][]{{8, 0}, {-8, 0}, {0, 8}, {0, -8}, {6, 6}, {-6, 6}, {6, -6}, {-6, -6}}) run("break " + p[0] + " 83 " + p[1]);
        assertFalse(GalactusMod.isEgoProtectionActive(ego));
        run("tick 10");
        egos.get(0).m_6469_(host.player.m_269291_().m_269075_(host.player), 50f);
        // Once protection is gone, the same 50-damage hit lowers health.
        assertTrue(egos.get(0).m_21223_() < before);
    }

    @Test void gorrGuardsTheNecroswordAltarOnlyOnce() {
        run("goto -33330 97 33333");
        // Breaking the necrosword altar block wakes Gorr with the guardian tag.
        run("break -33333 97 33333");
        List<GorrBossEntity> gorrs = all(host.player.m_284548_(), GorrBossEntity.class);
        assertEquals(1, gorrs.size());
        assertTrue(gorrs.get(0).m_19880_().contains("galaxy_necrosword_guardian"));
        // A rebuilt altar broken again reports that this dungeon's Gorr already woke, and the
        // position still holds Blocks.f_50721_ afterwards.
        run("place minecraft:netherite_block -33333 97 33333");
        List<String> out = run("break -33333 97 33333");
        assertTrue(shown(out, "Горр этого подземелья уже был пробуждён."), text(out));
        assertTrue(host.player.m_284548_().m_8055_(new BlockPos(-33333, 97, 33333)).m_60713_(Blocks.f_50721_));
        kill(gorrs.get(0));
        // After the kill, some entity carries the galaxy_necrosword_dropped_obelisk tag.
        assertTrue(all(host.player.m_284548_(), Entity.class).stream().anyMatch(e -> e.m_19880_().contains("galaxy_necrosword_dropped_obelisk")));
    }

    @Test void redHulkAnswersTheRitualInjection() {
        ServerLevel w = host.server.m_129783_();
        // Ritual layout around 300 64 300: a centre block, two blocks outward on each of the four
        // sides, four diagonal corners, and one block on top of the centre.
        int x = 300, y = 64, z = 300;
        set(w, x, y, z, Blocks.f_50721_);
        for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            set(w, x + d[0], y, z + d[1], Blocks.f_50450_);
            set(w, x + 2 * d[0], y, z + 2 * d[1], Blocks.f_50723_);
        }
        for (int[] d : new int[][]{{1, 1}, {-1, 1}, {1, -1}, {-1, -1}}) set(w, x + d[0], y, z + d[1], Blocks.f_50330_);
        set(w, x, y + 1, z, Blocks.f_50083_);
        // Standing above the centre, the player throws the injection; ten ticks give it time to
        // react and the boss to appear.
        run("goto 300.5 65 300.5", "hold galaxy:hulk_injection");
        List<String> out = run("toss", "tick 10");
        assertTrue(shown(out, "Инъекция начинает кипеть от жара ритуального ядра..."), text(out));
        assertTrue(shown(out, "Ритуал алой ярости пробудил Красного Халка!"), text(out));
        assertEquals(1, all(w, RedHulkBossEntity.class).size());
    }

    @Test void surturRisesOnceFromTheCrownInFireAndDropsIt() {
        ServerLevel w = host.server.m_129783_();
        // A 21 by 21 floor at y 64, x -310..-290 and z -10..10, with the fire base at its centre,
        // -300 64 0.
        for (int x = -310; x <= -290; x++) for (int z = -10; z <= 10; z++) set(w, x, 64, z, Blocks.f_50069_);
        set(w, -300, 64, 0, Blocks.f_50134_);
        // The rising boss may already swing at the player beside the fire; he takes no harm, so he can toss the second crown.
        host.player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 4));
        // The flint is used on the base, and the check expects fire one block above it, at y 65.
        run("goto -299.5 64 0.5", "hold minecraft:flint_and_steel", "use -300 64 0");
        assertTrue(w.m_8055_(new BlockPos(-300, 65, 0)).m_60713_(Blocks.f_50083_), "lit on the face used");
        // Looking straight down, the tossed crown falls into the fire below.
        run("look 0 90", "hold galaxy:surtur_crown");
        List<String> out = run("toss", "tick 10");
        assertTrue(shown(out, "Корона сгорела в Вечном огне. Суртур пробудился!"), text(out));
        List<SurturBossEntity> surturs = all(w, SurturBossEntity.class);
        assertEquals(1, surturs.size());
        run("hold galaxy:surtur_crown");
        set(w, -300, 64, 0, Blocks.f_50134_);
        set(w, -300, 65, 0, Blocks.f_50083_);
        assertTrue(shown(run("toss", "tick 10"), "Суртур уже был призван в этом мире."));
        run("tick 110");
        kill(surturs.get(0));
        // The dead Surtur leaves a crown within 8 blocks.
        assertTrue(dropped(surturs.get(0), "galaxy:surtur_crown"));
    }

    @Test void fireGodAltarRefusesAWrongStoneAndResistsBreaking() {
        ServerLevel nether = level("minecraft:the_nether");
        host.player.m_8999_(nether, 6666.5, 130, 6666.5, 0, 0);
        run("hold minecraft:stick");
        // A stick used on the cell at 6666 129 6660 counts as the wrong stone and is refused.
        assertTrue(shown(run("use 6666 129 6660"), "Нужен другой камень для этой ячейки."));
        assertTrue(shown(run("break 6666 128 6666"), "Алтарь Бога Огня невозможно разрушить."));
        assertTrue(all(nether, FireGodBossEntity.class).isEmpty());
    }

    @Test void taskmasterDropsBladeOrChip() {
        ServerLevel w = host.server.m_129783_();
        pad(0, 65, -300);
        run("summon galaxy:taskmaster 0.5 65 -299.5");
        TaskmasterEntity tm = all(w, TaskmasterEntity.class).get(0);
        kill(tm);
        // Either reward passes the check, since the drop is one of the two.
        assertTrue(dropped(tm, "galaxy:taskmaster_blade") || dropped(tm, "galaxy:taskmaster_combat_chip"));
    }

    @Test void joblessVillagerBecomesTheCollectorBesideTheStorage() {
        ServerLevel w = host.server.m_129783_();
        run("place galaxy:infinity_stone_storage 0 65 300");
        run("summon minecraft:villager 4 65 300");
        var villager = all(w, net.minecraft.world.entity.npc.Villager.class).get(0);
        // After 100 ticks near the storage, the jobless villager has the Collector profession, and
        // that profession's level 1 trade table holds exactly one offer.
        run("tick 100");
        assertEquals(com.quavilio.galactus.villager.ModVillagers.COLLECTOR.get(), villager.m_7141_().m_35571_());
        assertEquals(1, net.minecraft.world.entity.npc.VillagerTrades.f_35627_.get(villager.m_7141_().m_35571_()).get(1).length);
    }
}
