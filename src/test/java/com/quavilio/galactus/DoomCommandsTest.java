/*
 * Checks the Doom command set on one shared server. In setup the host player, shown as Dev in
 * messages, puts on the Doom mask, and a second player, Bob, serves both as a user without Doom
 * rights and as a target. Each test places the blocks it needs at its own coordinates, runs
 * commands as the host through run or as Bob through as, and checks the lines printed. Tests carry
 * no @Order, so each one ends by breaking its blocks, discarding the units it created and moving
 * both players back near 0 65 0. Doomsday and the battleworld admin commands both finish with a
 * reset that returns the player to the main level.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.quavilio.galactus.item.ModItems;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DoomCommandsTest extends PlayerCommandsHost {
    /**
     * Joined once in setup and shared by every test. Tests teleport Bob near the host and send him
     * back to 0 65 0 when they finish.
     */
    static ServerPlayer bob;

    @BeforeAll
    static void startServer() throws Exception {
        start(false);
        bob = join("Bob");
        // The mask is held and used, then 10 ticks pass, so it must be worn in the head slot
        // before any test relies on the player being Doctor Doom.
        List<String> output = run("hold galaxy:doom_mask", "use", "tick 10");
        assertTrue(shown(output, "§2Маска Дума пробудила силу Доктора Дума."), String.join("\n", output));
        assertTrue(host.player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.DOOM_MASK.get()));
    }

    /**
     * Counts the entities in the given level that carry the tag. The cast requires a server level,
     * and per-target tags are built from a player's UUID.
     */
    private static long tagged(Level level, String tag) {
        return StreamSupport.stream(((ServerLevel) level).m_8583_().spliterator(), false).filter(e -> e.m_19880_().contains(tag)).count();
    }

    /**
     * Collects the tagged entities of the main level into a list first, so the entity iteration is
     * finished before any entity is discarded.
     */
    private static void discardTagged(String tag) {
        StreamSupport.stream(host.server.m_129783_().m_8583_().spliterator(), false)
                .filter(e -> e.m_19880_().contains(tag)).toList().forEach(Entity::m_146870_);
    }

    @Test
    void doomsdayProtocolBuildsTheBattleworld() {
        // While the galaxyDoomsdayProtocol gamerule is off, doomsday is refused even for the
        // masked player.
        List<String> output = run("goto 0 65 0", "/doom doomsday");
        assertTrue(shown(output, "§cПротокол Судного Дня выключен владельцем сервера."), String.join("\n", output));
        assertTrue(shown(run("/gamerule galaxyDoomsdayProtocol true"), "Gamerule galaxyDoomsdayProtocol is now set to: true"));
        // With the gamerule on, Bob is still refused because he is not Doom in the mask.
        assertTrue(shown(as(bob, "/doom doomsday"), "§cТолько Доктор Дум в Маске Дума может создать Мир Битв."));
        // Three attempts are made: one with nothing nearby, one with the portal generator 3 blocks
        // east, one with the deployment station 3 blocks west. Their output names each missing
        // piece and shows the anchor count 0/4.
        output = run("/doom doomsday", "place galaxy:doom_portal_generator 3 64 0", "/doom doomsday",
                "place galaxy:doom_deployment_station -3 64 0", "/doom doomsday");
        assertTrue(shown(output, "§cДля ритуала нужна портальная установка Дума рядом."), String.join("\n", output));
        assertTrue(shown(output, "§cДля ритуала нужна станция запуска думботов рядом."));
        assertTrue(shown(output, "§7- §a4x Якорь Реальности Дума §8(0/4)"));
        // Gives the four anchors and the other items. The first doomsday then succeeds and the
        // second only reports that the battleworld is already active.
        host.player.m_150109_().m_36054_(new ItemStack(ModItems.DOOM_REALITY_ANCHOR.get(), 4));
        host.player.m_150109_().m_36054_(new ItemStack(ModItems.FIRE_GOD_HEART.get()));
        host.player.m_150109_().m_36054_(new ItemStack(Items.f_42686_));
        output = run("/doom doomsday", "/doom doomsday");
        assertTrue(shown(output, "§2Доктор Дум собрал реальность в Мир Битв."), String.join("\n", output));
        assertTrue(shown(output, "§eМир Битв уже активен."));
        assertEquals("galaxy:battleworld", host.player.m_9236_().m_46472_().m_135782_().toString());
        assertEquals(0.5, host.player.m_20185_());
        assertEquals(83.0, host.player.m_20186_());
        // Bob is pulled into the battleworld too, though he never ran the command.
        assertEquals("galaxy:battleworld", bob.m_9236_().m_46472_().m_135782_().toString());
        // Every inventory slot is checked to prove the heart was used up by the ritual.
        for (int i = 0; i < host.player.m_150109_().m_6643_(); i++) {
            assertFalse(host.player.m_150109_().m_8020_(i).m_150930_(ModItems.FIRE_GOD_HEART.get()));
        }
        run("/galaxybattleworld reset");
        assertSame(host.server.m_129783_(), host.player.m_9236_());
        // Turns the gamerule back off so no other test runs with doomsday enabled.
        run("/gamerule galaxyDoomsdayProtocol false");
    }

    @Test
    void battleworldAdminCommandsAreForOperators() {
        // Bob is not an operator, so the admin command is hidden from him and the game reports it
        // as unknown.
        assertTrue(shown(as(bob, "/galaxybattleworld status"), "Unknown or incomplete command"));
        List<String> output = run("/galaxybattleworld start", "/galaxybattleworld status", "/galaxybattleworld stop", "/galaxybattleworld reset");
        assertTrue(shown(output, "§2Администратор запустил Мир Битв Дума."), String.join("\n", output));
        assertTrue(shown(output, "§2Мир Битв: §fактивен") && shown(output, "§2Создатель: §fDev"));
        assertTrue(shown(output, "§7Мир Битв остановлен."));
        assertTrue(shown(output, "§cМир Битв сброшен, игроки возвращены в обычный мир."));
        assertSame(host.server.m_129783_(), host.player.m_9236_());
        // After reset the creator line shows a dash in place of a name.
        assertTrue(shown(run("/galaxybattleworld status"), "§2Создатель: §f-"));
    }

    @Test
    void doomAltarLocateNamesTheCastleAndItsCore() {
        List<String> output = run("/doomaltar locate");
        // The pattern also accepts negative coordinates, and the core is then checked against the
        // block found at that position.
        Matcher m = Pattern.compile("Ядро алтаря: X=(-?\\d+) Y=(-?\\d+) Z=(-?\\d+)").matcher(String.join("\n", output));
        assertTrue(m.find(), String.join("\n", output));
        BlockPos core = new BlockPos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        assertTrue(host.server.m_129783_().m_8055_(core).m_60713_(Blocks.f_50268_));
        // Bob may not receive the castle name.
        assertFalse(shown(as(bob, "/doomaltar locate"), "Замок Дума"));
    }

    @Test
    void doomStationSendsASquadAndCoolsDown() {
        run("goto 400 65 400", "place galaxy:doom_radar 402 64 400", "place galaxy:doom_deployment_station 398 64 400");
        // Bob stands 30 blocks east of the host, near the radar and deployment station.
        bob.m_6021_(430, 65, 400);
        // One script tries, in order: a self target, an offline name, a drone squad at Bob, then
        // an army that hits the 300 s cooldown, and finally a status query.
        List<String> output = run("/doomstation drones Dev", "/doomstation drones Nobody", "/doomstation drones Bob",
                "/doomstation army Bob", "/doomstation status");
        assertTrue(shown(output, "§cНельзя отправить дронов на самого себя."), String.join("\n", output));
        assertTrue(shown(output, "§cИгрок не найден онлайн: §fNobody"));
        assertTrue(shown(output, "§2Установка Дума отправила отряд на цель: §fBob §7(дроны: §a3§7, думботы: §a0§7)."));
        assertTrue(shown(output, "§2Системы Латверии выбрали тебя целью."));
        // The three drones carry a target tag built from Bob's UUID.
        assertEquals(3, tagged(bob.m_9236_(), "galaxy_doom_order_target_" + bob.m_20148_()));
        assertTrue(shown(output, "§eУстановка перезаряжается: §f300 сек."));
        assertTrue(shown(output, "§eКД установки: §f300 сек."));
        assertTrue(shown(as(bob, "/doomstation bot Dev"), "§cТолько Доктор Дум может управлять этой установкой."));
        discardTagged("galaxy_doom_station_unit");
        run("break 402 64 400", "break 398 64 400", "goto 0 65 0");
        bob.m_6021_(0, 65, 0);
    }

    @Test
    void doomStationBotArrivesAtTheTarget() {
        run("goto 600 65 600", "place galaxy:doom_radar 602 64 600", "place galaxy:doom_deployment_station 598 64 600");
        bob.m_6021_(630, 65, 600);
        List<String> output = run("/doomstation bot Bob");
        // The bot's arrival sound plays at Bob's position, one block above the y of 65 he was sent
        // to.
        assertTrue(shown(output, "[host] playsound minecraft:block.portal.trigger master @a[distance=..32] 630.0 66.0 600.0"), String.join("\n", output));
        assertEquals(1, tagged(bob.m_9236_(), "galaxy_doom_order_target_" + bob.m_20148_()));
        discardTagged("galaxy_doom_station_unit");
        run("break 602 64 600", "break 598 64 600", "goto 0 65 0");
        bob.m_6021_(0, 65, 0);
    }

    @Test
    void doomWatchTracksAndScansAPlayer() {
        assertTrue(shown(as(bob, "/doomwatch"), "§cТолько Доктор Дум может пользоваться системой наблюдения."));
        // Without a radar nearby, watch is refused. The radar is then placed before players are
        // listed.
        List<String> output = run("goto 600 65 600", "/doomwatch", "place galaxy:doom_radar 602 64 600", "/doomwatch players");
        assertTrue(shown(output, "§cСеть Дума недоступна: сначала установи Радар Латверии."), String.join("\n", output));
        bob.m_6021_(620, 65, 600);
        // Dev at x 600 and Bob at x 620 give a distance of 20 blocks. The second drone order hits
        // the 90 s cooldown, and the second stop reports that watch is already off.
        output = run("/doomwatch start Bob", "/doomwatch status", "/doomwatch ping", "/doomwatch drone Bob", "/doomwatch drone Bob",
                "/doomwatch stop", "/doomwatch stop");
        assertTrue(shown(output, "§2Система наблюдения активна. Цель: §fBob"), String.join("\n", output));
        assertTrue(shown(output, "[actionbar] "));
        assertTrue(shown(output, "§2Активная цель: §fBob") && shown(output, "§7Дистанция: §e20 блоков"));
        assertTrue(shown(output, "§2Скан цели: §fBob"));
        // The scan must leave an effect on Bob.
        assertNotNull(bob.m_21124_(MobEffects.f_19619_));
        assertTrue(shown(output, "§2Дрон-наблюдатель отправлен к цели: §fBob"));
        assertEquals(1, tagged(bob.m_9236_(), "galaxy_doom_watch_target_" + bob.m_20148_()));
        assertTrue(shown(output, "§eДрон наблюдения перезаряжается: §f90 сек."));
        assertTrue(shown(output, "§2Система наблюдения Дума выключена.") && shown(output, "§7Система наблюдения уже выключена."));
        discardTagged("galaxy_doom_surveillance_drone");
        run("break 602 64 600", "goto 0 65 0");
        bob.m_6021_(0, 65, 0);
    }

    @Test
    void latveriaDefenseIsBroadcastAndItsWhitelistSaved() throws Exception {
        assertTrue(shown(as(bob, "/latveria defense on"), "§cТолько Доктор Дум управляет защитой Латверии."));
        // The nick x is rejected, while Bob is stored lowercased and listed as bob.
        List<String> output = run("goto 700 65 700", "place galaxy:doom_radar 702 64 700", "/latveria defense on",
                "/latveria whitelist add Bob", "/latveria whitelist add x", "/latveria whitelist list", "/latveria defense status");
        assertTrue(shown(output, "§2Системы защиты Латверии включены."), String.join("\n", output));
        assertTrue(shown(output, "§aДобавлен в белый список: §fBob"));
        assertTrue(shown(output, "§cНекорректный ник для белого списка."));
        assertTrue(shown(output, "§2Белый список Латверии: §fbob"));
        assertTrue(shown(output, "§2Защита Латверии: §aвключена"));
        host.server.saveEverything();
        // After a full save, the mod data file is read back. NBT list type 8 holds strings, and
        // its first entry must be the lowercased name.
        CompoundTag saved = NbtIo.readCompressed(host.gameDirectory.resolve("world/data/galaxy_mod_data.dat").toFile()).m_128469_("data");
        assertTrue(saved.m_128471_("latveriaDefenseEnabled"));
        assertEquals("bob", saved.m_128437_("latveriaDefenseWhitelist", 8).m_128778_(0));
        // Removing BOB in upper case matches the stored bob, and the reply repeats the name as
        // typed.
        output = run("/latveria whitelist remove BOB", "/latveria defense off", "break 702 64 700", "goto 0 65 0");
        assertTrue(shown(output, "§eУдалён из белого списка: §fBOB") && shown(output, "§7Системы защиты Латверии выключены."));
    }

    @Test
    void doomPortalCarriesPlayersToItsTarget() {
        run("goto 500 65 500", "place galaxy:doom_portal_generator 500 64 503");
        assertTrue(shown(as(bob, "/doomportal start"), "§cТолько Доктор Дум может запускать эту установку."));
        List<String> output = run("/doomportal dimensions", "/doomportal target galaxy:void 0 80 0",
                "/doomportal target minecraft:the_nether 5 70 5", "/doomportal start", "/doomportal status");
        // The dimension list must not include galaxy:void, and targeting it is refused.
        assertTrue(shown(output, "§2Доступные измерения для портала Дума: §fminecraft:overworld") && !shown(output, "galaxy:void§"), String.join("\n", output));
        assertTrue(shown(output, "§cВ это измерение нельзя открыть портал Дума."));
        assertTrue(shown(output, "§2Цель портала Дума установлена: §fminecraft:the_nether 5 70 5"));
        assertTrue(shown(output, "§2Портал Дума активирован.") && shown(output, "§2Портал Дума: §fактивен"));
        BlockPos generator = new BlockPos(500, 64, 503);
        BlockState state = host.server.m_129783_().m_8055_(generator);
        // The portal is expected five blocks out from the generator in its facing direction, taken
        // as north when the block has no facing property.
        Direction facing = state.m_61138_(HorizontalDirectionalBlock.f_54117_) ? state.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH;
        BlockPos portal = generator.m_5484_(facing, 5);
        // Standing in the portal for 60 ticks carries the host to the nether target 5 70 5.
        output = run("goto " + portal.m_123341_() + " " + portal.m_123342_() + " " + portal.m_123343_(), "tick 60");
        assertTrue(shown(output, "§bПортал перенёс тебя в minecraft:the_nether [5, 70, 5]"), String.join("\n", output));
        assertEquals(Level.f_46429_, host.player.m_9236_().m_46472_());
        // The host is moved back to the main level next to the generator before stopping it.
        host.player.m_8999_(host.server.m_129783_(), 500.5, 65, 500.5, 0, 0);
        assertTrue(shown(run("/doomportal stop"), "§7Портал Дума выключен."));
        run("goto 0 65 0");
    }
}
