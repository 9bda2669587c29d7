/*
 * Drives one shared server through the Strange portal and mirror abilities, then through one
 * battleworld session, by sending command scripts through run and checking the player's position,
 * dimension, tags and the lines shown. The tests run in @Order sequence and build on each other.
 * The battleworld started in order 5 keeps its creator and anchor count through orders 6 and 7. A
 * sling-ring tag added in one test is removed at its end so the next test starts without it. The
 * helpers level, dim and overworld look up a level by id, read the player's dimension id and move
 * the player back to the main level.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The Strange dimensions first, then the battleworld as one story: start, anchors, emperor, exit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DimensionsTest extends GalaxyHost {
    /**
     * Starts the server once for every ordered test, so the player's place, tags and the
     * battleworld state carry over from one test to the next.
     */
    @BeforeAll static void startServer() throws Exception { start(false); }

    /**
     * Looks up the level registered under a dimension id such as galaxy:mirror_dimension; callers
     * compare the result by identity with an entity's level.
     */
    static ServerLevel level(String id) {
        return host.server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    static String dim() { return host.player.m_9236_().m_46472_().m_135782_().toString(); }

    static void overworld(double x, double y, double z) { host.player.m_8999_(host.server.m_129783_(), x, y, z, 0, 0); }

    @Test @Order(1) void strangePortalCarriesBothWaysUntilItClosesItself() {
        overworld(0.5, 65, 0.5);
        run("tag galaxy_strange_has_sling_ring", "/strangeportal target minecraft:overworld 500 65 500", "tag galaxy_strange_open_portal", "tick 20");
        run("goto 0.5 65 3.5", "tick 4");
        // The entry point is three blocks south of the start, and the player arrives one block
        // above the requested y of 65.
        assertEquals(new Vec3(500.5, 66, 500.5), host.player.m_20182_());
        // The player leaves the arrival spot and returns after 60 ticks, and this way back must
        // land on the entry point 0.5 66 3.5.
        run("goto 510 65 510", "tick 60", "goto 500.5 65 500.5", "tick 4");
        assertEquals(new Vec3(0.5, 66, 3.5), host.player.m_20182_());
        // After 600 more ticks, thirty seconds at twenty ticks per second, stepping on the far
        // side must leave z at 500.5 instead of sending the player back to 3.5.
        run("goto 10 65 10", "tick 600", "goto 500.5 65 500.5", "tick 8");
        assertEquals(500.5, host.player.m_20189_(), "closed after 30 s");
    }

    @Test @Order(2) void mirrorDimensionHasAPortalInAndOutAndNoMobs() {
        overworld(100.5, 65, 0.5);
        // Bob is about 5.8 blocks from the caster (3 on x, 5 on z) and Far about 20.2 (20 on x, 3
        // on z), so only Bob may be pulled into the mirror dimension.
        var near = join("Bob", 103.5, 65, 5.5);
        var far = join("Far", 120.5, 65, 3.5);
        List<String> out = run("tag galaxy_strange_mirror_dimension", "tick 24");
        assertTrue(shown(out, "[Bob] §bТебя затянуло в Зеркальное измерение."), text(out));
        assertEquals(level("galaxy:mirror_dimension"), near.m_9236_(), "pulled in from 4 blocks");
        assertEquals(host.server.m_129783_(), far.m_9236_(), "20 blocks away stays");
        // Both joined players are removed so they do not stay on the shared server for the later
        // ordered tests.
        host.server.m_6846_().remove(near);
        host.server.m_6846_().remove(far);
        // Stepping three blocks south, where the mirror portal stands, takes the player in at x
        // and z 0.5.
        run("goto 100.5 65 3.5", "tick 4");
        assertEquals("galaxy:mirror_dimension", dim());
        assertEquals(0.5, host.player.m_20185_());
        assertEquals(0.5, host.player.m_20189_());
        // A villager summoned at y 81 must not remain, so the only living entity left in the
        // mirror level may be the host player.
        run("summon minecraft:villager 3 81 3");
        assertTrue(java.util.stream.StreamSupport.stream(level("galaxy:mirror_dimension").m_8583_().spliterator(), false).noneMatch(e -> e instanceof LivingEntity && e != host.player));
    }

    @Test @Order(3) void mirrorWallStandsFortyTicksAndCannotBeBroken() {
        ServerLevel mirror = level("galaxy:mirror_dimension");
        host.player.m_8999_(mirror, 0.5, 81, 0.5, 0, 0);
        run("tag galaxy_strange_mirror_wall", "tick 2");
        // The wall is looked for five blocks south of the player's block position: from 0 81 0
        // that is 0 81 5.
        BlockPos wall = host.player.m_20183_().m_5484_(net.minecraft.core.Direction.SOUTH, 5);
        assertFalse(mirror.m_8055_(wall).m_60795_());
        // Breaking the wall is refused with a message. After 45 ticks, past the forty in the test
        // name, the same position must be air.
        assertTrue(shown(run("break " + wall.m_123341_() + " " + wall.m_123342_() + " " + wall.m_123343_()), "Зеркальная конструкция исчезнет сама."));
        run("tick 45");
        assertTrue(mirror.m_8055_(wall).m_60795_());
        overworld(0.5, 65, 0.5);
        // Back in the main level, the same tag only reports that the ability works solely in the
        // mirror dimension.
        assertTrue(shown(run("tag galaxy_strange_mirror_wall", "tick 2"), "Эта способность работает только в Зеркальном измерении."));
        host.player.m_20137_("galaxy_strange_has_sling_ring");
        run("tick 4");
    }

    @Test @Order(4) void mirrorStairsClimbAheadAndFade() {
        ServerLevel mirror = level("galaxy:mirror_dimension");
        host.player.m_8999_(mirror, 0.5, 81, 0.5, 0, 0);
        run("tag galaxy_strange_has_sling_ring", "tag galaxy_strange_mirror_stairs", "tick 2");
        // The top step is expected nine blocks ahead of and two above the player's block 0 81 0.
        BlockPos top = new BlockPos(0, 83, 9);
        assertTrue(mirror.m_8055_(top).m_60713_(Blocks.f_50209_));
        run("tick 45");
        assertTrue(mirror.m_8055_(top).m_60795_());
        host.player.m_20137_("galaxy_strange_has_sling_ring");
        overworld(0.5, 65, 0.5);
    }

    @Test @Order(5) void battleworldStartsPullsEveryoneInAndCountsAnchorsDown() {
        overworld(0.5, 65, 0.5);
        assertTrue(shown(run("/galaxybattleworld status"), "Мир Битв: §fвыключен"));
        List<String> out = run("/galaxybattleworld start");
        assertTrue(shown(out, "Администратор запустил Мир Битв Дума."), text(out));
        assertEquals("galaxy:battleworld", dim());
        // Starting moves the operator into the battleworld at 0.5 83 0.5, and status then reports
        // this player as creator with four anchors.
        assertEquals(new Vec3(0.5, 83, 0.5), host.player.m_20182_());
        out = run("/galaxybattleworld status");
        assertTrue(shown(out, "Мир Битв: §fактивен") && shown(out, "Создатель: §fDev") && shown(out, "Якорей Реальности: §a4"), text(out));
        assertTrue(java.util.stream.StreamSupport.stream(level("galaxy:battleworld").m_8583_().spliterator(), false).anyMatch(e -> e.m_19880_().contains("galaxy_battleworld_guardian")));
        overworld(0.5, 65, 0.5);
        // A player sent out to the main level is pulled back into the battleworld within 10 ticks
        // while it is active.
        run("tick 10");
        assertEquals("galaxy:battleworld", dim());
        run("goto 112.5 82 2.5");
        // Standing at 112.5 82 2.5 puts the anchor at 112 81 0 within reach, and breaking it
        // brings the count from 4 to 3.
        assertTrue(shown(run("break 112 81 0"), "Якорь Реальности Дума разрушен. Осталось: §a3"));
    }

    @Test @Order(6) void theCreatorInTheMaskBecomesEmperorDoomPerAnchor() {
        run("hold galaxy:doom_mask", "use", "tick 10");
        assertTrue(host.player.m_19880_().contains("galaxy_doom_battleworld_emperor"));
        // With three anchors left, the mask gives stage 3 and raises maximum health from 20 by
        // 440.
        assertTrue(host.player.m_19880_().contains("galaxy_doom_battleworld_stage_3"));
        assertEquals(20 + 440, host.player.m_21051_(Attributes.f_22276_).m_22135_(), 0.01);
        run("summon minecraft:villager 114 82 2");
        LivingEntity villager = java.util.stream.StreamSupport.stream(level("galaxy:battleworld").m_8583_().spliterator(), false)
                .filter(e -> e instanceof net.minecraft.world.entity.npc.Villager).map(e -> (LivingEntity) e).findFirst().orElseThrow();
        villager.m_6469_(host.player.m_269291_().m_269075_(host.player), 4f);
        // A 4-point hit on a 20-health villager is multiplied by 2.75 to 11 damage, which leaves 9
        // health.
        assertEquals(20 - 4 * 2.75f, villager.m_21223_(), 0.01);
        run("goto -112.5 82 2.5");
        // The second anchor falls, two remain, and the emperor tag moves to stage 2.
        assertTrue(shown(run("break -112 81 0", "tick 10"), "Сила снижена. Осталось якорей: §e2"));
        assertTrue(host.player.m_19880_().contains("galaxy_doom_battleworld_stage_2"));
        // Emptying the head slot must take the emperor tag away within 10 ticks.
        host.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        run("tick 10");
        assertFalse(host.player.m_19880_().contains("galaxy_doom_battleworld_emperor"));
    }

    @Test @Order(7) void theEgoCoreOpensTheWayHomeOnceNoAnchorIsLeft() {
        run("goto 0.5 83 0.5", "hold galaxy:ego_core");
        // With two anchors still standing, the Ego Core is refused and reports how many are left.
        assertTrue(shown(run("use"), "пока держатся Якоря Реальности. Осталось: §e2"));
        // The last two anchors stand at 0 81 112 and 0 81 -112, so the count reaches zero and
        // every player is told.
        run("goto 2.5 82 112.5", "break 0 81 112", "goto 2.5 82 -112.5");
        List<String> out = run("break 0 81 -112", "tick 20");
        assertTrue(shown(out, "Все Якоря Реальности разрушены."), text(out));
        run("hold galaxy:ego_core");
        // Away from the centre, at 2.5 82 -112.5, the core is refused. At 10.5 83 10.5 it opens
        // the portal and leaves the main hand empty.
        assertTrue(shown(run("use"), "Ядро Эго должно быть использовано у центрального фокуса Мира Битв."));
        run("goto 10.5 83 10.5");
        out = run("use");
        assertTrue(shown(out, "Dev открыл Ядром Эго большой односторонний портал в обычный мир."), text(out));
        assertTrue(host.player.m_21205_().m_41619_());
        // Walking into the exit at 0.5 82 0.5 sends the player to the overworld, and status then
        // reports the exit as open for good.
        out = run("goto 0.5 82 0.5", "tick 2");
        assertTrue(shown(out, "Портал Ядра Эго вывел тебя в обычный мир."), text(out));
        assertEquals("minecraft:overworld", dim());
        assertTrue(shown(run("/galaxybattleworld status"), "Портал выхода: §fоткрыт навсегда"));
    }
}
