/*
 * Places one space gateway and two sky invasion gateways once for the whole class, with a 93 by 93
 * floor laid under the first rift. The tests then run in a fixed order because they share these
 * blocks and the entities they spawn. The extraction test runs first, on the second rift, with an
 * invader summoned by hand. The portal test then opens and closes a two-way portal from the space
 * gateway, and the invasion test opens the first rift, waits through its waves and closes it with
 * the scepter. Each test starts at the origin with an empty hand and not sneaking.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.quavilio.galactus.entity.*;
import com.quavilio.galactus.item.ModBlocks;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The space stone and the tesseract are put in by hand; the open sky invasion is closed with Loki's scepter. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GatewaysTest extends GalaxyHost {
    /**
     * SPACE holds the portal gateway, SKY is the rift the invasion test opens, and SKY2 is the
     * rift the extraction test uses.
     */
    static final BlockPos SPACE = new BlockPos(300, 65, 300), SKY = new BlockPos(-300, 65, 300), SKY2 = new BlockPos(-280, 65, 300);

    @BeforeAll static void startServer() throws Exception {
        start(false);
        ServerLevel w = host.server.m_129783_();
        // Lays the floor one block below SKY, reaching 46 blocks out each way; the sculk check
        // later scans the same square at SKY's own height.
        for (int x = -46; x <= 46; x++) for (int z = -46; z <= 46; z++) w.m_7731_(SKY.m_7918_(x, -1, z), Blocks.f_50134_.m_49966_(), 3);
        w.m_7731_(SPACE, ModBlocks.SPACE_GATEWAY.get().m_49966_(), 3);
        w.m_7731_(SKY, ModBlocks.SKY_INVASION_GATEWAY.get().m_49966_(), 3);
        w.m_7731_(SKY2, ModBlocks.SKY_INVASION_GATEWAY.get().m_49966_(), 3);
    }

    @BeforeEach void home() { run("goto 0.5 65 0.5", "hold minecraft:air", "sneak off"); }

    /**
     * Alive living entities in the overworld that carry the sky invasion tag; every wave count
     * below is taken from this list.
     */
    static List<LivingEntity> invaders() {
        return java.util.stream.StreamSupport.stream(host.server.m_129783_().m_8583_().spliterator(), false)
                .filter(e -> e instanceof LivingEntity && e.m_6084_() && e.m_19880_().contains("galaxy_sky_invasion")).map(e -> (LivingEntity) e).toList();
    }

    @Test @Order(2) void spaceGatewayOpensATwoWayPortalToItsTarget() {
        run("goto 300.5 65 302.5", "hold infinity:tesseract");
        assertTrue(shown(run("use 300 65 300"), "§bТессеракт/Камень Пространства вставлен в установку."));
        assertTrue(shown(run("/gateway target minecraft:overworld 400 65 400"), "Координаты портала установлены: §fminecraft:overworld 400 65 400"));
        assertTrue(shown(run("/gateway start"), "Портал плавно открывается."));
        // The portal stands five blocks from the gateway, in the direction read from the gateway
        // block's facing property.
        BlockPos portal = SPACE.m_5484_(host.server.m_129783_().m_8055_(SPACE).m_61143_(net.minecraft.world.level.block.HorizontalDirectionalBlock.f_54117_), 5);
        String inPortal = "goto " + (portal.m_123341_() + 0.5) + " 65 " + (portal.m_123343_() + 0.5);
        // Stepping in 8 ticks after start, while the portal is still opening, leaves the player at
        // y 65 where it stood.
        run(inPortal, "tick 8");
        assertEquals(65, host.player.m_20186_(), "nobody passes while it opens");
        // Forty more ticks let the opening finish, and stepping in then carries the player to the
        // target, one block up at y 66.
        List<String> out = run("goto 300.5 65 302.5", "tick 40", inPortal, "tick 4");
        assertTrue(shown(out, "Портал перенёс тебя в minecraft:overworld [400, 65, 400]"), text(out));
        assertEquals(new Vec3(400.5, 66, 400.5), host.player.m_20182_());
        // Coming back through the target side returns the player to the portal's own position,
        // which shows that the portal works both ways.
        out = run("goto 410 65 410", "tick 60", "goto 400.5 65 400.5", "tick 4");
        assertTrue(shown(out, "Портал перенёс тебя в minecraft:overworld [" + portal.m_123341_() + ", 65, " + portal.m_123343_() + "]"), text(out));
        // After stop and 70 ticks, standing at the target end leaves the player where it stood.
        run("goto 300.5 65 302.5", "/gateway stop", "tick 70", "goto 400.5 65 400.5", "tick 4");
        assertEquals(new Vec3(400.5, 65, 400.5), host.player.m_20182_(), "a closing portal lets nobody through");
    }

    @Test @Order(3) void skyInvasionSendsWavesUnderCommandersAndTheLandTurnsToSculk() {
        // A fresh rift without a stone refuses to open, and sneak-use finds no stone to take out.
        run("place galaxy:sky_invasion_gateway -320 65 330");
        assertTrue(shown(run("use -320 65 330"), "Вставь Камень Пространства или Тессеракт, чтобы открыть портал вторжения."));
        assertTrue(shown(run("sneak on", "use -320 65 330"), "В Небесном разломе нет Камня Пространства/Тессеракта."));
        run("sneak off", "goto -298.5 65 300.5", "hold infinity:space_stone");
        assertTrue(shown(run("use -300 65 300"), "§bКамень Пространства вставлен в Небесный разлом."));
        run("hold minecraft:air");
        // Breaking is refused while the stone is inside.
        assertTrue(shown(run("break -300 65 300"), "Небесный разлом нельзя сломать, пока внутри Камень Пространства/Тессеракт."));
        List<String> out = run("use -300 65 300");
        assertTrue(shown(out, "Небесный портал плавно открывается. Вторжение началось."), text(out));
        assertTrue(shown(run("use -300 65 300"), "Небесный разлом можно закрыть только ПКМ Скипетром Локи."));
        // The player waits 160 blocks south of the rift. After 64 ticks no invader has appeared,
        // and after 72 the first wave is there.
        run("goto -300.5 65 140.5", "tick 64");
        assertTrue(invaders().isEmpty(), "the first wave waits 70 ticks");
        run("tick 8");
        List<LivingEntity> wave = invaders();
        assertEquals(1, wave.stream().filter(e -> e instanceof ChitauriLeviathanEntity).count());
        // A wave holds one leviathan and three to five other units led by a brute tagged as
        // commander. Every unit but the leviathan carries the asserted effect and stands above y
        // 90.
        assertTrue(wave.size() >= 4 && wave.size() <= 6, "leviathan and 3 to 5 units: " + wave.size());
        LivingEntity commander = wave.stream().filter(e -> e.m_19880_().contains("galaxy_chitauri_commander")).findFirst().orElseThrow();
        assertTrue(commander instanceof ChitauriBruteEntity);
        assertTrue(wave.stream().filter(e -> !(e instanceof ChitauriLeviathanEntity)).allMatch(e -> e.m_21023_(MobEffects.f_19591_) && e.m_20186_() > 90));
        run("tick 20");
        // Twenty ticks later, every other Chitauri in the wave carries the commander's buff tag.
        assertTrue(wave.stream().filter(e -> e != commander && e.m_19880_().contains("galaxy_chitauri")).allMatch(e -> e.m_19880_().contains("galaxy_chitauri_commander_buffed")));
        run("tick 140");
        // After 140 more ticks there is still one leviathan, since only one comes per opening.
        assertEquals(1, invaders().stream().filter(e -> e instanceof ChitauriLeviathanEntity).count(), "one leviathan per opening");
        run("tick 200");
        boolean sculk = false;
        // Scans the square at SKY's height for either of two sculk blocks; finding one is enough.
        for (BlockPos p : BlockPos.m_121940_(SKY.m_7918_(-46, 0, -46), SKY.m_7918_(46, 0, 46))) sculk |= host.server.m_129783_().m_8055_(p).m_60713_(Blocks.f_220857_) || host.server.m_129783_().m_8055_(p).m_60713_(Blocks.f_220858_);
        assertTrue(sculk, "captured land turns to sculk");
        run("goto -298.5 65 300.5", "hold infinity:scepter");
        assertTrue(shown(run("use -300 65 300"), "§7Скипетр Локи закрывает Небесный разлом. Портал схлопнется за 5 секунд."));
    }

    /**
     * Order 1, on SKY2, before the invasion test opens SKY.
     */
    @Test @Order(1) void extractingTheStoneFromAClosedGatewayDoomsTheInvaders() {
        run("summon galaxy:chitauri_soldier -280 65 200");
        LivingEntity soldier = (LivingEntity) java.util.stream.StreamSupport.stream(host.server.m_129783_().m_8583_().spliterator(), false)
                .filter(e -> e instanceof ChitauriSoldierEntity).findFirst().orElseThrow();
        // Only the invasion tag ties the soldier to the rift. The stone is put into SKY2 and then,
        // while sneaking, taken out again without the rift ever being opened.
        soldier.m_20049_("galaxy_sky_invasion");
        float hp = soldier.m_21223_();
        run("goto -278.5 65 300.5", "hold infinity:space_stone", "use -280 65 300", "sneak on");
        assertTrue(shown(run("use -280 65 300"), "Источник пространства извлечён из Небесного разлома."));
        // Forty ticks after the extraction, the soldier carries the dying tag and has lost health.
        run("sneak off", "tick 40");
        assertTrue(soldier.m_19880_().contains("galaxy_chitauri_dying"));
        assertTrue(soldier.m_21223_() < hp);
    }
}
