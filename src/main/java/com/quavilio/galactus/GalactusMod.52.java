package com.quavilio.galactus;
import com.quavilio.galactus.entity.DoomBotEntity;
import com.quavilio.galactus.entity.DoomDroneEntity;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    /**
     * Each site records its dimension as the id string that handleLatveriaDefense compares against
     * and later parses back into a level key.
     */
    private static final Set<DoomTechSite> DOOM_RADAR_SITES = new HashSet<>();
    /**
     * Keyed by the station's block position. The value is the server tick until which that station
     * cannot launch.
     */
    private static final Map<BlockPos, Integer> DOOM_DEPLOYMENT_STATION_COOLDOWNS = new HashMap<>();

    private static final Set<DoomTechSite> DOOM_DEPLOYMENT_STATION_SITES = new HashSet<>();
    private static final Set<String> LATVERIA_DEFENSE_WHITELIST = new HashSet<>();
    private static final Set<UUID> PLAYERS_INSIDE_LATVERIA_DEFENSE = new HashSet<>();
    private static final Map<UUID, Integer> LATVERIA_DEFENSE_ATTACK_COOLDOWNS = new HashMap<>();
    private static boolean LATVERIA_DEFENSE_ENABLED = false;

    private record DoomTechSite(String dimension, BlockPos pos) {}

    /**
     * Names are matched ignoring case, and only the first online match is cleared. An offline
     * player keeps any drone tags that mention them.
     */
    private static void clearLatveriaOrdersForWhitelistedPlayer(MinecraftServer server, String normalizedName) {
        if (server == null) return;
        ServerPlayer player = server.m_6846_().m_11314_().stream()
                .filter(candidate -> candidate.m_36316_().getName().equalsIgnoreCase(normalizedName))
                .findFirst()
                .orElse(null);
        if (player == null) return;

        UUID targetId = player.m_20148_();
        String orderTag = "galaxy_doom_order_target_" + targetId;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (!(entity instanceof DoomDroneEntity) && !(entity instanceof DoomBotEntity)) continue;
                entity.m_20137_(orderTag);
                // A mob's target is dropped only when it is this player, so attacks on other
                // players go on.
                if (entity instanceof Mob mob
                        && mob.m_5448_() != null
                        && mob.m_5448_().m_20148_().equals(targetId)) {
                    mob.m_6710_(null);
                    mob.m_21573_().m_26573_();
                }
            }
        }
        PLAYERS_INSIDE_LATVERIA_DEFENSE.remove(targetId);
        LATVERIA_DEFENSE_ATTACK_COOLDOWNS.remove(targetId);
    }

    private static int listLatveriaWhitelist(ServerPlayer doom) {
        if (!isDoomPlayer(doom) || !requireDoomRadar(doom)) return 0;
        doom.m_213846_(Component.m_237113_("§2Белый список Латверии: §f"
                + (LATVERIA_DEFENSE_WHITELIST.isEmpty() ? "пуст" : String.join(", ", LATVERIA_DEFENSE_WHITELIST))));
        return 1;
    }

    private static void handleLatveriaDefense(MinecraftServer server) {
        // With no radar placed, the defense does nothing and the inside set is left unchanged.
        if (DOOM_RADAR_SITES.isEmpty()) return;
        Set<UUID> insideNow = new HashSet<>();
        int now = server.m_129921_();

        for (ServerPlayer target : server.m_6846_().m_11314_()) {
            if (isDoomPlayer(target)) continue;
            // The whitelist is checked against the lowercased name, so entries must be stored in
            // lowercase to match. A whitelisted player is never added to insideNow, so they drop
            // out of the inside set this tick.
            if (LATVERIA_DEFENSE_WHITELIST.contains(target.m_36316_().getName().toLowerCase(Locale.ROOT))) continue;
            String dimension = target.m_9236_().m_46472_().m_135782_().toString();
            // Inside a 50-block square around any radar in the same dimension
            boolean inside = DOOM_RADAR_SITES.stream().anyMatch(site -> site.dimension().equals(dimension)
                    && Math.abs(target.m_20185_() - (site.pos().m_123341_() + 0.5)) <= 50.0
                    && Math.abs(target.m_20189_() - (site.pos().m_123343_() + 0.5)) <= 50.0);
            if (!inside) continue;

            insideNow.add(target.m_20148_());
            // Alerts and attacks happen only on the tick a player enters the square. On later
            // ticks the player is already in the set and is skipped, so an attack blocked by
            // cooldown or by a missing station is not retried until they leave and come back.
            if (PLAYERS_INSIDE_LATVERIA_DEFENSE.contains(target.m_20148_())) continue;

            for (ServerPlayer doom : server.m_6846_().m_11314_()) {
                if (isDoomPlayer(doom)) {
                    doom.m_213846_(Component.m_237113_("§2[РАДАР ДУМА] §fОбнаружен чужой игрок: §c" + target.m_36316_().getName()
                            + " §7— " + dimension + " " + target.m_20183_().m_123344_()));
                }
            }

            // The alert is sent even while the defense is disabled.
            if (!LATVERIA_DEFENSE_ENABLED) continue;
            int cooldown = LATVERIA_DEFENSE_ATTACK_COOLDOWNS.getOrDefault(target.m_20148_(), 0);
            if (now < cooldown) continue;

            ServerPlayer doomOwner = server.m_6846_().m_11314_().stream().filter(GalactusMod::isDoomPlayer).findFirst().orElse(null);
            // Any deployment station in the target's dimension can be picked, because set order is
            // unspecified.
            DoomTechSite station = DOOM_DEPLOYMENT_STATION_SITES.stream()
                    .filter(site -> site.dimension().equals(dimension)).findFirst().orElse(null);
            if (doomOwner == null || station == null) continue;
            ServerLevel stationLevel = server.m_129880_(ResourceKey.m_135785_(
                    Registries.f_256858_, new ResourceLocation(station.dimension())));
            if (stationLevel != null) renderDoomStationLaunch(stationLevel, station.pos());
            spawnOrderedDoomDrones(doomOwner, target, 1);
            // Example: an attack at tick 1000 blocks further attacks on that player until tick
            // 2800.
            LATVERIA_DEFENSE_ATTACK_COOLDOWNS.put(target.m_20148_(), now + 1800);
        }
        // These two lines replace the set with insideNow. A player who left is forgotten and is
        // alerted again when they return.
        PLAYERS_INSIDE_LATVERIA_DEFENSE.retainAll(insideNow);
        PLAYERS_INSIDE_LATVERIA_DEFENSE.addAll(insideNow);
        // An entry is pruned once it has expired by more than 6000 ticks. In the example above,
        // that is once now passes 8800.
        LATVERIA_DEFENSE_ATTACK_COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() + 6000 < now);
    }

    private static void loadDoomTechSites(ListTag list, Set<DoomTechSite> output) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            String dimension = tag.m_128461_("dimension");
            // Entries with a blank dimension are skipped. Equal sites collapse into one because
            // the record compares by value.
            if (dimension.isBlank()) continue;
            output.add(new DoomTechSite(dimension, new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"))));
        }
    }

    /**
     * Writes the same keys that loadDoomTechSites reads.
     */
    private static ListTag saveDoomTechSites(Set<DoomTechSite> sites) {
        ListTag list = new ListTag();
        for (DoomTechSite site : sites) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("dimension", site.dimension());
            tag.m_128405_("x", site.pos().m_123341_());
            tag.m_128405_("y", site.pos().m_123342_());
            tag.m_128405_("z", site.pos().m_123343_());
            list.add(tag);
        }
        return list;
    }

    private static int launchDoomStationAttack(ServerPlayer doom, String targetName, int droneCount, int botCount, int cooldownTicks) {
        if (!isDoomPlayer(doom)) {
            doom.m_213846_(Component.m_237113_("§cТолько Доктор Дум может управлять этой установкой."));
            return 0;
        }
        if (!requireDoomRadar(doom)) return 0;

        BlockPos station = findNearestDoomDeploymentStation(doom);
        if (station == null) {
            doom.m_213846_(Component.m_237113_("§cРядом нет установки запуска думботов."));
            doom.m_213846_(Component.m_237113_("§7Поставь блок §2Doom Deployment Station §7и стой рядом с ним."));
            return 0;
        }

        ServerPlayer target = doom.f_8924_.m_6846_().m_11255_(targetName);
        if (target == null || !target.m_6084_()) {
            doom.m_213846_(Component.m_237113_("§cИгрок не найден онлайн: §f" + targetName));
            return 0;
        }
        if (target.m_20148_().equals(doom.m_20148_())) {
            doom.m_213846_(Component.m_237113_("§cНельзя отправить дронов на самого себя."));
            return 0;
        }
        if (target.m_19880_().contains("galaxy_doom_power_loaded")) {
            doom.m_213846_(Component.m_237113_("§cСистемы Дума не принимают другого Дума как цель."));
            return 0;
        }

        int now = doom.f_8924_.m_129921_();
        // Cooldowns are per station, not per player.
        int until = DOOM_DEPLOYMENT_STATION_COOLDOWNS.getOrDefault(station.m_7949_(), 0);
        if (until > now) {
            // This rounds the remaining ticks up to whole seconds. For example, 21 ticks shows as
            // 2 seconds.
            int seconds = Math.max(1, (until - now + 19) / 20);
            doom.m_213846_(Component.m_237113_("§eУстановка перезаряжается: §f" + seconds + " сек."));
            return 0;
        }
        // The cooldown is set before anything is spawned, so a launch that spawns nothing still
        // uses it up.
        DOOM_DEPLOYMENT_STATION_COOLDOWNS.put(station.m_7949_(), now + cooldownTicks);

        renderDoomStationLaunch(doom.m_284548_(), station);
        int spawned = 0;
        spawned += spawnOrderedDoomDrones(doom, target, droneCount);
        spawned += spawnOrderedDoomBots(doom, target, botCount);

        doom.m_213846_(Component.m_237113_("§2Установка Дума отправила отряд на цель: §f" + target.m_36316_().getName()
                + " §7(дроны: §a" + droneCount + "§7, думботы: §a" + botCount + "§7)."));
        target.m_213846_(Component.m_237113_("§2Системы Латверии выбрали тебя целью."));
        // This returns the number of entities actually spawned, which may be less than the number
        // requested.
        return spawned;
    }

    private static int doomStationStatus(ServerPlayer player) {
        // Only the radar is checked here, not isDoomPlayer.
        if (!requireDoomRadar(player)) return 0;
        BlockPos station = findNearestDoomDeploymentStation(player);
        if (station == null) {
            player.m_213846_(Component.m_237113_("§cРядом нет установки запуска думботов."));
            return 0;
        }
        int now = player.f_8924_.m_129921_();
        int until = DOOM_DEPLOYMENT_STATION_COOLDOWNS.getOrDefault(station.m_7949_(), 0);
        if (until > now) {
            int seconds = Math.max(1, (until - now + 19) / 20);
            player.m_213846_(Component.m_237113_("§eКД установки: §f" + seconds + " сек."));
        } else {
            player.m_213846_(Component.m_237113_("§aУстановка готова к запуску."));
        }
        player.m_213846_(Component.m_237113_("§7Команды: §e/doomstation drones <ник>§7, §e/doomstation bot <ник>§7, §e/doomstation army <ник>"));
        player.m_213846_(Component.m_237113_("§7КД: дроны §e5 мин§7, думбот §e8 мин§7, армия §e10 мин§7."));
        return 1;
    }

    private static int doomWatchHelp(ServerPlayer player) {
        if (!isDoomPlayer(player)) {
            player.m_213846_(Component.m_237113_("§cТолько Доктор Дум может пользоваться системой наблюдения."));
            return 0;
        }
        if (!requireDoomRadar(player)) return 0;

        player.m_213846_(Component.m_237113_("§2Система наблюдения Дума:"));
        player.m_213846_(Component.m_237113_("§7/doomwatch players §f- список игроков, измерения и координаты"));
        player.m_213846_(Component.m_237113_("§7/doomwatch start <ник> §f- включить постоянное наблюдение"));
        player.m_213846_(Component.m_237113_("§7/doomwatch ping [ник] §f- разовый скан цели"));
        player.m_213846_(Component.m_237113_("§7/doomwatch drone <ник> §f- отправить дрона-наблюдателя"));
        player.m_213846_(Component.m_237113_("§7/doomwatch status §f- текущая цель"));
        player.m_213846_(Component.m_237113_("§7/doomwatch stop §f- выключить наблюдение"));
        return 1;
    }

    private static int listDoomWatchPlayers(ServerPlayer doom) {
        if (!isDoomPlayer(doom)) {
            doom.m_213846_(Component.m_237113_("§cТолько Доктор Дум может пользоваться системой наблюдения."));
            return 0;
        }
        if (!requireDoomRadar(doom)) return 0;

        List<ServerPlayer> players = doom.f_8924_.m_6846_().m_11314_();
        doom.m_213846_(Component.m_237113_("§2Онлайн-игроки под наблюдением систем Латверии:"));
        for (ServerPlayer p : players) {
            if (p.m_20148_().equals(doom.m_20148_())) continue;
            String dim = shortDimension(p.m_9236_());
            // Locale.ROOT keeps the number format the same whatever the server's locale is. %.0f
            // rounds health to whole points.
            String health = String.format(java.util.Locale.ROOT, "%.0f/%.0f", p.m_21223_(), p.m_21233_());
            doom.m_213846_(Component.m_237113_("§7- §f" + p.m_36316_().getName()
                    + " §8| §a" + dim
                    + " §8| §f" + formatBlockPos(p.m_20183_())
                    + " §8| §c❤ " + health));
        }
        return 1;
    }
}
