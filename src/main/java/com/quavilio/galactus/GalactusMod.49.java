package com.quavilio.galactus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    /**
     * This key must match the dimension defined at data/galaxy/dimension/battleworld.json.
     */
    private static final ResourceKey<Level> BATTLEWORLD_DIMENSION = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("galaxy", "battleworld")
    );
    private static final BlockPos BATTLEWORLD_SPAWN_POS = new BlockPos(0, 82, 0);
    private static boolean DOOMSDAY_BATTLEWORLD_ACTIVE = false;
    private static boolean DOOMSDAY_BATTLEWORLD_PREPARED = false;
    private static boolean DOOMSDAY_EGO_SALVATION_READY = false;
    private static boolean DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN = false;
    /**
     * This map is keyed by player UUID and is cleared whenever the battleworld starts, stops or
     * resets.
     */
    private static final Map<UUID, Integer> DOOMSDAY_EXIT_PORTAL_COOLDOWN = new HashMap<>();
    private static UUID DOOMSDAY_CREATOR_UUID = null;
    private static String DOOMSDAY_CREATOR_NAME = "";
    private static final Set<BlockPos> DOOMSDAY_REALITY_ANCHORS = new HashSet<>();
    private static int DOOMSDAY_NEXT_WAVE_TICK = 0;

    private static int startDoomsdayProtocol(ServerPlayer doom) {
        // The result follows the command convention: 0 for refused, 1 for done.
        if (doom == null || doom.f_8924_ == null) return 0;
        // Saved state is loaded before the gamerule and the active flag are read.
        loadGalaxySavedData(doom.f_8924_);
        if (!isDoomsdayProtocolAllowed(doom.f_8924_)) {
            doom.m_213846_(Component.m_237113_("§cПротокол Судного Дня выключен владельцем сервера."));
            doom.m_213846_(Component.m_237113_("§7Админ должен включить: §e/gamerule galaxyDoomsdayProtocol true"));
            return 0;
        }
        if (!isDoomPlayer(doom) || !isDoomMaskItem(doom.m_6844_(EquipmentSlot.HEAD))) {
            doom.m_213846_(Component.m_237113_("§cТолько Доктор Дум в Маске Дума может создать Мир Битв."));
            return 0;
        }
        if (DOOMSDAY_BATTLEWORLD_ACTIVE) {
            doom.m_213846_(Component.m_237113_("§eМир Битв уже активен."));
            return 0;
        }
        if (findNearestDoomPortalGenerator(doom) == null) {
            doom.m_213846_(Component.m_237113_("§cДля ритуала нужна портальная установка Дума рядом."));
            return 0;
        }
        if (findNearestDoomDeploymentStation(doom) == null) {
            doom.m_213846_(Component.m_237113_("§cДля ритуала нужна станция запуска думботов рядом."));
            return 0;
        }
        // Creative players skip the ritual cost
        if (!doom.m_7500_()) {
            int anchors = countItemIdInInventory(doom, "galaxy:doom_reality_anchor");
            int heart = countItemIdInInventory(doom, "galaxy:fire_god_heart");
            int nether = countItemIdInInventory(doom, "minecraft:nether_star");
            // The ritual needs 4 reality anchors, 1 heart and 1 nether star. Creative players
            // never reach this check.
            if (anchors < 4 || heart < 1 || nether < 1) {
                doom.m_213846_(Component.m_237113_("§cДля создания Мира Битв нужны расходники ритуала Дума:"));
                doom.m_213846_(Component.m_237113_("§7- §a4x Якорь Реальности Дума §8(" + anchors + "/4)"));
                doom.m_213846_(Component.m_237113_("§7- §c1x Сердце Бога Огня §8(" + heart + "/1)"));
                doom.m_213846_(Component.m_237113_("§7- §a1x Звезда Незера §8(" + nether + "/1)"));
                return 0;
            }
            // Items are taken only after every count has passed, so a failed check never consumes
            // anything.
            consumeItemIdFromInventory(doom, "galaxy:doom_reality_anchor", 4);
            consumeItemIdFromInventory(doom, "galaxy:fire_god_heart", 1);
            consumeItemIdFromInventory(doom, "minecraft:nether_star", 1);
        }
        beginDoomBattleworld(doom.f_8924_, doom, "§2Доктор Дум собрал реальность в Мир Битв.");
        return 1;
    }

    /**
     * This skips every check of startDoomsdayProtocol, including the gamerule, the mask, the
     * already-active flag, the structures and the ritual cost.
     */
    private static int forceStartBattleworld(ServerPlayer admin) {
        if (admin == null || admin.f_8924_ == null) return 0;
        beginDoomBattleworld(admin.f_8924_, admin, "§2Администратор запустил Мир Битв Дума.");
        return 1;
    }

    private static int battleworldStatus(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        loadGalaxySavedData(server);
        source.m_288197_(() -> Component.m_237113_("§2Doomsday Protocol: §f" + (isDoomsdayProtocolAllowed(server) ? "gamerule включён" : "gamerule выключен")), false);
        source.m_288197_(() -> Component.m_237113_("§2Мир Битв: §f" + (DOOMSDAY_BATTLEWORLD_ACTIVE ? "активен" : "выключен")), false);
        // A null or blank creator name is shown as "-".
        source.m_288197_(() -> Component.m_237113_("§2Создатель: §f" + (DOOMSDAY_CREATOR_NAME == null || DOOMSDAY_CREATOR_NAME.isBlank() ? "-" : DOOMSDAY_CREATOR_NAME)), false);
        source.m_288197_(() -> Component.m_237113_("§2Якорей Реальности: §a" + DOOMSDAY_REALITY_ANCHORS.size()), false);
        source.m_288197_(() -> Component.m_237113_("§2Ядро Эго: §f" + (DOOMSDAY_EGO_SALVATION_READY ? "готово к спасению" : "ждёт разрушения якорей")), false);
        source.m_288197_(() -> Component.m_237113_("§2Портал выхода: §f" + (DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN ? "открыт навсегда" : "закрыт")), false);
        return 1;
    }

    /**
     * If the dimension is missing, this returns before any state is changed. A null creator gives
     * a null UUID and the name "Admin".
     */
    private static void beginDoomBattleworld(MinecraftServer server, ServerPlayer creator, String message) {
        if (server == null) return;
        ServerLevel battleworld = server.m_129880_(BATTLEWORLD_DIMENSION);
        if (battleworld == null) {
            if (creator != null) {
                creator.m_213846_(Component.m_237113_("§cИзмерение galaxy:battleworld не найдено. Проверь data/galaxy/dimension/battleworld.json."));
            }
            return;
        }
        // Preparation runs with force set to true before any flag changes. Teleports later call it
        // with false.
        ensureBattleworldPrepared(server, true);
        DOOMSDAY_BATTLEWORLD_ACTIVE = true;
        DOOMSDAY_CREATOR_UUID = creator == null ? null : creator.m_20148_();
        DOOMSDAY_CREATOR_NAME = creator == null ? "Admin" : creator.m_36316_().getName();
        DOOMSDAY_EGO_SALVATION_READY = false;
        DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN = false;
        DOOMSDAY_EXIT_PORTAL_COOLDOWN.clear();
        // The first wave is scheduled 20 * 18 = 360 ticks after the start, which is 18 seconds at
        // 20 ticks per second. Zero means no wave is scheduled.
        DOOMSDAY_NEXT_WAVE_TICK = server.m_129921_() + 20 * 18;
        markGalaxyDataDirty(server);
        server.m_6846_().m_240416_(Component.m_237113_(message), false);
        server.m_6846_().m_240416_(Component.m_237113_("§7Все игроки перенесены в §2galaxy:battleworld§7. Сначала разрушьте дальние Якоря Реальности, затем принесите предмет Ядро Эго в центр и откройте портал домой."), false);
        // The loop walks a snapshot, so teleporting players cannot disturb the iteration.
        for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
            teleportToBattleworld(server, player, true);
        }

        if (creator != null) {
            handleBattleworldDoomEmpowerment(creator);
            creator.m_213846_(Component.m_237113_("§2Все четыре Якоря Реальности питают твою форму Императора Дума."));
        }
    }

    /**
     * This lifts only the lock. The exit portal state, cooldowns, anchors and creator are kept,
     * unlike in stopDoomBattleworld.
     */
    private static void unlockDoomBattleworld(MinecraftServer server, String message) {
        if (server == null) return;
        DOOMSDAY_BATTLEWORLD_ACTIVE = false;
        DOOMSDAY_NEXT_WAVE_TICK = 0;
        DOOMSDAY_EGO_SALVATION_READY = false;
        removeBattleworldDoomBoostsFromAll(server);
        markGalaxyDataDirty(server);
        server.m_6846_().m_240416_(Component.m_237113_(message), false);
        server.m_6846_().m_240416_(Component.m_237113_("§7Выход из Мира Битв снова доступен. Админ может использовать §e/galaxybattleworld reset§7 для полного сброса."), false);
    }

    /**
     * A null or blank message skips the broadcast. Anchors survive unless clearAnchors is true.
     */
    private static void stopDoomBattleworld(MinecraftServer server, boolean clearAnchors, String message) {
        if (server == null) return;
        DOOMSDAY_BATTLEWORLD_ACTIVE = false;
        DOOMSDAY_NEXT_WAVE_TICK = 0;
        DOOMSDAY_EGO_SALVATION_READY = false;
        removeBattleworldDoomBoostsFromAll(server);
        DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN = false;
        DOOMSDAY_EXIT_PORTAL_COOLDOWN.clear();
        if (clearAnchors) DOOMSDAY_REALITY_ANCHORS.clear();
        markGalaxyDataDirty(server);
        if (message != null && !message.isBlank()) {
            server.m_6846_().m_240416_(Component.m_237113_(message), false);
        }
    }

    /**
     * Clearing the prepared flag after the stop makes the next start run preparation again.
     * Players are moved only if returnPlayers is set and the overworld exists.
     */
    private static void resetDoomBattleworld(MinecraftServer server, boolean returnPlayers) {
        if (server == null) return;
        stopDoomBattleworld(server, true, "§cМир Битв Дума сброшен администратором.");
        DOOMSDAY_BATTLEWORLD_PREPARED = false;
        DOOMSDAY_EGO_SALVATION_READY = false;
        DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN = false;
        DOOMSDAY_EXIT_PORTAL_COOLDOWN.clear();
        DOOMSDAY_CREATOR_UUID = null;
        DOOMSDAY_CREATOR_NAME = "";
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (returnPlayers && overworld != null) {
            // Returning players are placed at the overworld's shared spawn, centred and one block
            // up.
            BlockPos spawn = overworld.m_220360_();
            // The loop walks a snapshot, so moving players out cannot disturb the iteration.
            for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
                if (isBattleworldDimension(player.m_9236_().m_46472_().m_135782_().toString())) {
                    player.m_8999_(overworld, spawn.m_123341_() + 0.5, spawn.m_123342_() + 1.0, spawn.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
                    // Resetting fall distance keeps fall built up before the teleport from causing
                    // damage on arrival.
                    player.f_19789_ = 0.0F;
                }
            }
        }
        markGalaxyDataDirty(server);
    }

    /**
     * This does nothing unless the battleworld is active, and it only moves players who are
     * outside it.
     */
    private static void enforceBattleworldLock(MinecraftServer server, ServerPlayer player, boolean forceMessage) {
        if (server == null || player == null || !DOOMSDAY_BATTLEWORLD_ACTIVE) return;
        if (!isBattleworldDimension(player.m_9236_().m_46472_().m_135782_().toString())) {
            teleportToBattleworld(server, player, forceMessage);
        }
    }

    /**
     * The missing-dimension message is sent even when showMessage is false.
     */
    private static void teleportToBattleworld(MinecraftServer server, ServerPlayer player, boolean showMessage) {
        if (server == null || player == null) return;
        ServerLevel battleworld = server.m_129880_(BATTLEWORLD_DIMENSION);
        if (battleworld == null) {
            player.m_213846_(Component.m_237113_("§cМир Битв не найден: galaxy:battleworld."));
            return;
        }
        ensureBattleworldPrepared(server, false);
        battleworld.m_46865_(BATTLEWORLD_SPAWN_POS);
        // The +0.5 offsets centre the player on the block, and +1.0 puts the feet one block
        // higher. With the spawn at (0, 82, 0), the player lands at (0.5, 83.0, 0.5).
        player.m_8999_(battleworld, BATTLEWORLD_SPAWN_POS.m_123341_() + 0.5, BATTLEWORLD_SPAWN_POS.m_123342_() + 1.0, BATTLEWORLD_SPAWN_POS.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        // Resetting fall distance keeps fall built up before the teleport from causing damage on
        // arrival.
        player.f_19789_ = 0.0F;
        player.m_20334_(0.0, 0.0, 0.0);
        if (showMessage) {
            player.m_213846_(Component.m_237113_("§2Дум закрыл доступ к обычным мирам. Ты перенесён в Мир Битв."));
        }
    }

}
