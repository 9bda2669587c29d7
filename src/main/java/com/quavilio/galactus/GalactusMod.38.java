package com.quavilio.galactus;
import com.quavilio.galactus.item.ModBlocks;
import com.quavilio.galactus.network.GalaxyNetwork;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    private static final Map<UUID, StrangeAstralState> STRANGE_ASTRAL_STATES = new HashMap<>();
    private static final Map<UUID, Integer> SLING_RING_PORTAL_MODE_UNTIL = new HashMap<>();
    private static final Map<BlockPos, PrisonSuppressorState> PRISON_SUPPRESSOR_STATES = new HashMap<>();
    private static final List<SpacePortalEndpoint> ACTIVE_SPACE_PORTALS = new ArrayList<>();

    private static class StrangeAstralState {
        String dimension;
        double x;
        double y;
        double z;
        float yRot;
        float xRot;
        double cameraX;
        double cameraY;
        double cameraZ;
        float cameraYRot;
        float cameraXRot;
        int untilTick;
        boolean selfToggle;
    }

    private static class SpacePortalEndpoint {
        final ResourceKey<Level> fromDimension;
        final BlockPos fromPos;
        final ResourceKey<Level> toDimension;
        final BlockPos toPos;
        int ticksLeft;

        SpacePortalEndpoint(ResourceKey<Level> fromDimension, BlockPos fromPos, ResourceKey<Level> toDimension,
                BlockPos toPos, int ticksLeft) {
            this.fromDimension = fromDimension;
            this.fromPos = fromPos;
            this.toDimension = toDimension;
            this.toPos = toPos;
            this.ticksLeft = ticksLeft;
        }
    }

    private static void lockWandaChaosBlockedPowers(ServerPlayer player) {
        for (String powerId : getWandaChaosBlockedPowerIds(player.f_8924_)) {
            lockAllAbilitiesOnlyByCommand(player, powerId);
        }
    }

    private static void unlockWandaChaosBlockedPowers(ServerPlayer player) {
        for (String powerId : getWandaChaosBlockedPowerIds(player.f_8924_)) {
            unlockAllAbilitiesByCommand(player, powerId);
        }
    }

    private static void lockAllAbilitiesOnlyByCommand(ServerPlayer player, String powerId) {
        // A missing player, server or blank id does nothing and issues no commands.
        if (player == null || player.f_8924_ == null || powerId == null || powerId.isBlank()) {
            return;
        }

        String name = player.m_36316_().getName();

        // The same lock is sent three ways: by player name, run as the player, and through @s.
        // Each goes through as its own console command.
        runConsoleCommand(player.f_8924_, "ability lock " + name + " " + powerId + " all");
        runConsoleCommand(player.f_8924_, "execute as " + name + " run ability lock " + name + " " + powerId + " all");
        runConsoleCommand(player.f_8924_, "execute as " + name + " run ability lock @s " + powerId + " all");
    }

    private static Set<String> getWandaChaosBlockedPowerIds(MinecraftServer server) {
        // LinkedHashSet removes overlaps between scanned ids and the fixed list and keeps the
        // scanned ids first. This list is separate from the one in
        // suppressAllPalladiumPowersInPrison, so editing one does not change the other.
        Set<String> ids = new LinkedHashSet<>();

        // 1. Все powers из наших namespace: galaxy:* и infinity:*
        for (String powerId : getAllPalladiumPowerIds(server)) {
            if (powerId.startsWith("galaxy:") || powerId.startsWith("infinity:")) {
                ids.add(powerId);
            }
        }

        // 2. Страховка на важные powers
        Collections.addAll(ids,
                // Vision / Wanda / Quicksilver / Strange / Galactus / Infinity
                "galaxy:vision",
                "galaxy:vision_disguise",
                "galaxy:vision_trapped",
                "galaxy:vision_stone_suppression",

                "galaxy:wanda",
                "galaxy:quicksilver",
                "galaxy:strange",
                "galaxy:pietro_maximoff",
                "galaxy:galactus",
                "galaxy:galacrus_true_form",
                "galaxy:galactus_power",
                "galaxy:galactus_large",

                "infinity:mind_stone",
                "infinity:power_stone",
                "infinity:soul_stone",
                "infinity:space_stone",
                "infinity:reality_stone",
                "infinity:time_stone",
                "infinity:eye_of_agamotto",
                "infinity:tesseract",
                "infinity:aether",
                "infinity:scepter",
                "infinity:infinity_gauntlet"
        );

        return ids;
    }

    private static void suppressAllPalladiumPowersInPrison(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        String name = player.m_36316_().getName();

        // Главное: динамически берем ВСЕ Palladium powers со всех сервер-сайд аддонов.
        for (String powerId : getAllPalladiumPowerIds(player.f_8924_)) {
            lockAllAbilitiesByCommand(player, powerId);
        }

        // Powers, в JSON которых есть запрещённые в тюрьме типы способностей.
        for (String powerId : getPrisonBlockedPowerIds(player.f_8924_)) {
            lockAllAbilitiesByCommand(player, powerId);
        }

        // Явная страховка на важные powers, даже если пакет/JSON не прочитался вовремя.
        String[] fallbackPowers = new String[] {
                "galaxy:vision",
                "galaxy:vision_disguise",
                "galaxy:vision_trapped",
                "galaxy:vision_stone_suppression",

                "galaxy:wanda",
                "galaxy:quicksilver",
                "galaxy:strange",
                "galaxy:pietro_maximoff",
                "galaxy:galactus",
                "galaxy:galactus_large",

                "infinity:mind_stone",
                "infinity:power_stone",
                "infinity:soul_stone",
                "infinity:space_stone",
                "infinity:reality_stone",
                "infinity:time_stone",
                "infinity:eye_of_agamotto",
                "infinity:tesseract",
                "infinity:aether",
                "infinity:scepter",

                "powerborne:superman",
                "powerborne:iron_man",
                "powerborne:thor",
                "powerborne:flash",

                "satsuironmanaddon:iron_man",
                "satsu_iron_man_addon:iron_man",
                "palladium:iron_man",
                "palladium:superman"
        };

        for (String powerId : fallbackPowers) {
            lockAllAbilitiesByCommand(player, powerId);
        }

        // This adds the prison tag and removes the Vision-stone suppression tag.
        player.m_20049_("galaxy_prison_suppressed");
        player.m_20137_("galaxy_vision_stone_suppression");

        // Дополнительная страховка.
        runConsoleCommand(player.f_8924_, "effect give " + name + " minecraft:weakness 2 255 true");
        runConsoleCommand(player.f_8924_, "effect give " + name + " minecraft:mining_fatigue 2 255 true");
    }

    private static final Set<String> CACHED_PALLADIUM_POWER_IDS = new HashSet<>();
    private static int LAST_POWER_CACHE_TICK = -1;

    private static Set<String> getAllPalladiumPowerIds(MinecraftServer server) {
        int tick = server.m_129921_();

        // Чтобы не читать ресурсы каждый тик.
        if (!CACHED_PALLADIUM_POWER_IDS.isEmpty() && LAST_POWER_CACHE_TICK > 0 && tick - LAST_POWER_CACHE_TICK < 200) {
            // This returns the shared static set itself. Callers must not modify it, and it is
            // cleared and refilled in place on the next refresh.
            return CACHED_PALLADIUM_POWER_IDS;
        }

        CACHED_PALLADIUM_POWER_IDS.clear();
        // The stamp is set before the scan, so an exception partway through leaves a partial set
        // that is served until it expires.
        LAST_POWER_CACHE_TICK = tick;

        try {
            Map<ResourceLocation, ?> resources = server.m_177941_().m_214159_(
                    "palladium/powers",
                    location -> location.m_135815_().endsWith(".json")
            );

            for (ResourceLocation location : resources.keySet()) {
                String path = location.m_135815_();

                if (!path.startsWith("palladium/powers/") || !path.endsWith(".json")) {
                    continue;
                }

                // Strips the folder and extension. For example, "palladium/powers/wanda.json" in
                // namespace galaxy gives "galaxy:wanda", and nested files keep their subpath, as
                // in "galaxy:x/y".
                String powerPath = path.substring("palladium/powers/".length(), path.length() - ".json".length());

                if (powerPath.isBlank()) {
                    continue;
                }

                CACHED_PALLADIUM_POWER_IDS.add(location.m_135827_() + ":" + powerPath);
            }
        } catch (Throwable ignored) {
        }

        return CACHED_PALLADIUM_POWER_IDS;
    }

    /**
     * Every call lists and reads every power file again. Nothing is cached here, unlike
     * getAllPalladiumPowerIds.
     */
    private static Set<String> getPrisonBlockedPowerIds(MinecraftServer server) {
        Set<String> blockedPowers = new HashSet<>();

        try {
            Map<ResourceLocation, ?> resources = server.m_177941_().m_214159_(
                    "palladium/powers",
                    location -> location.m_135815_().endsWith(".json")
            );

            for (ResourceLocation location : resources.keySet()) {
                String path = location.m_135815_();

                if (!path.startsWith("palladium/powers/") || !path.endsWith(".json")) {
                    continue;
                }

                String powerPath = path.substring("palladium/powers/".length(), path.length() - ".json".length());
                String powerId = location.m_135827_() + ":" + powerPath;

                try {
                    String json = new BufferedReader(server.m_177941_().m_213713_(location).get().m_215508_())
                            .lines()
                            .collect(Collectors.joining("\n"));

                    if (json == null) {
                        continue;
                    }

                    String lower = json.toLowerCase(Locale.ROOT);

                    for (String type : PRISON_BLOCKED_ABILITY_TYPES) {
                        // This is a plain text match, not a JSON parse. It catches only the
                        // spellings "type":"x" and "type": "x", case-insensitive. Any other
                        // spacing or escaping is missed.
                        if (lower.contains("\"type\":\"" + type.toLowerCase(Locale.ROOT) + "\"")
                                || lower.contains("\"type\": \"" + type.toLowerCase(Locale.ROOT) + "\"")) {
                            blockedPowers.add(powerId);
                            break;
                        }
                    }
                } catch (Throwable ignored) {
                    // Если не смогли прочитать JSON, лучше заблокировать всю силу в тюрьме.
                    blockedPowers.add(powerId);
                }
            }
        } catch (Throwable ignored) {
        }

        return blockedPowers;
    }

    private static boolean isPlayerInActivePrison(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        for (Map.Entry<BlockPos, PrisonSuppressorState> entry : PRISON_SUPPRESSOR_STATES.entrySet()) {
            if (!entry.getValue().enabled) {
                continue;
            }

            BlockPos pos = entry.getKey();

            // Dimensions are compared as id strings like "minecraft:overworld". States for
            // positions that no longer hold the suppressor block stay in the map and are skipped.
            if (!entry.getValue().dimension.equals(level.m_46472_().m_135782_().toString())) {
                continue;
            }

            if (!level.m_46805_(pos)) {
                continue;
            }

            if (!level.m_8055_(pos).m_60713_(ModBlocks.PRISON_SUPPRESSOR.get())) {
                continue;
            }

            // The range is a cube, not a sphere: each axis may differ by up to 5, so an 11x11x11
            // region centred on the suppressor counts.
            if (isInsideCube(player.m_20183_(), pos, 5)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isInsideCube(BlockPos target, BlockPos center, int radius) {
        return Math.abs(target.m_123341_() - center.m_123341_()) <= radius
                && Math.abs(target.m_123342_() - center.m_123342_()) <= radius
                && Math.abs(target.m_123343_() - center.m_123343_()) <= radius;
    }

    private static BlockPos findNearestPrisonSuppressor(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return null;
        }

        BlockPos center = player.m_20183_();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        // This scans a 17x17x17 box, 4913 positions, on every call. Because of the strict
        // comparison, the first block found wins a distance tie.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-8, -8, -8), center.m_7918_(8, 8, 8))) {
            if (!level.m_8055_(pos).m_60713_(ModBlocks.PRISON_SUPPRESSOR.get())) {
                continue;
            }

            double distance = pos.m_123331_(center);

            if (distance >= bestDistance) {
                continue;
            }

            bestDistance = distance;
            best = pos.m_7949_();
        }

        return best;
    }

    private static BlockPos findOwnedPrisonSuppressor(ServerPlayer player) {
        BlockPos nearest = findNearestPrisonSuppressor(player);

        if (nearest == null) {
            return null;
        }

        // The first player to query an unregistered suppressor becomes its owner, and an enabled
        // state is created as a side effect. When another player owns the nearest one, the result
        // is null, not the next one.
        final PrisonSuppressorState state = PRISON_SUPPRESSOR_STATES.computeIfAbsent(
                nearest,
                key -> new PrisonSuppressorState(player.m_20148_(), player.m_9236_().m_46472_().m_135782_().toString())
        );

        if (!player.m_20148_().equals(state.owner)) {
            return null;
        }

        return nearest;
    }

    private static class PrisonSuppressorState {
        UUID owner;
        boolean enabled = true;
        String dimension;

        PrisonSuppressorState(UUID owner, String dimension) {
            this.owner = owner;
            // A null or blank dimension defaults to the overworld id, which then has to match in
            // isPlayerInActivePrison.
            this.dimension = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        }
    }

    private static void openTwoWaySpacePortal(
            MinecraftServer server,
            ServerLevel fromLevel,
            BlockPos fromPos,
            ResourceKey<Level> targetDimension,
            BlockPos targetPos
    ) {
        if (server == null || fromLevel == null || targetDimension == null || targetPos == null) {
            return;
        }

        ServerLevel targetLevel = server.m_129880_(targetDimension);

        if (targetLevel == null) {
            return;
        }

        // Два одинаковых двусторонних портала:
        // синий визуально, но physical proxy-блока здесь нет, поэтому игрок не может его сломать.
        ACTIVE_SPACE_PORTALS.add(new SpacePortalEndpoint(fromLevel.m_46472_(), fromPos.m_7949_(), targetDimension, targetPos.m_7949_(), 600));
        ACTIVE_SPACE_PORTALS.add(new SpacePortalEndpoint(targetDimension, targetPos.m_7949_(), fromLevel.m_46472_(), fromPos.m_7949_(), 600));
    }

    private static void handleTwoWaySpacePortals(MinecraftServer server) {
        if (server == null) {
            return;
        }

        Iterator<SpacePortalEndpoint> iterator = ACTIVE_SPACE_PORTALS.iterator();

        while (iterator.hasNext()) {
            SpacePortalEndpoint endpoint = iterator.next();
            // The decrement comes before the expiry check. An endpoint created with 600 ticks
            // emits particles and teleports on 599 calls and is removed on the 600th.
            endpoint.ticksLeft--;

            ServerLevel fromLevel = server.m_129880_(endpoint.fromDimension);
            ServerLevel toLevel = server.m_129880_(endpoint.toDimension);

            if (fromLevel == null || toLevel == null || endpoint.ticksLeft <= 0) {
                iterator.remove();
                continue;
            }

            double px = endpoint.fromPos.m_123341_() + 0.5D;
            double py = endpoint.fromPos.m_123342_() + 1.0D;
            double pz = endpoint.fromPos.m_123343_() + 0.5D;

            // Визуально это должен быть именно синий портал, поэтому используем dust с синим цветом.
            runConsoleCommand(server, fromLevel,
                    "particle minecraft:dust 0.0 0.35 1.0 2.0 "
                            + px + " " + py + " " + pz + " 0.8 1.1 0.8 0 35 force");
            runConsoleCommand(server, fromLevel,
                    "particle minecraft:portal "
                            + px + " " + py + " " + pz + " 0.7 1.0 0.7 0.08 50 force");
            runConsoleCommand(server, fromLevel,
                    "particle minecraft:end_rod "
                            + px + " " + py + " " + pz + " 0.4 0.8 0.4 0.02 8 force");

            for (ServerPlayer player : fromLevel.m_6907_()) {
                // This compares against a squared distance, so 2.25 means within 1.5 blocks of the
                // point one block above the endpoint block's centre.
                if (player.m_20182_().m_82531_(px, py, pz) <= 2.25D) {
                    player.m_8999_(
                            toLevel,
                            endpoint.toPos.m_123341_() + 0.5D,
                            endpoint.toPos.m_123342_() + 1.0D,
                            endpoint.toPos.m_123343_() + 0.5D,
                            player.m_146908_(),
                            player.m_146909_()
                    );
                }
            }
        }
    }

    private static boolean isStrangePlayer(ServerPlayer player) {
        // Any one of the three tags is enough.
        return player != null && (player.m_19880_().contains("galaxy_strange_power_loaded")
                || player.m_19880_().contains("galaxy_strange_has_sling_ring")
                || player.m_19880_().contains("galaxy_strange_mirror_world_power_loaded"));
    }

    public static void handleStrangeAstralToggle(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        if (!isStrangePlayer(player)) {
            player.m_213846_(Component.m_237113_("§cНужна сила Доктора Стрэнджа."));
            return;
        }

        StrangeAstralState state = STRANGE_ASTRAL_STATES.get(player.m_20148_());

        if (state != null) {
            stopStrangeAstral(player.f_8924_, player.m_20148_(), true);
        } else {
            startStrangeAstral(player, -1, true);
        }
    }

    private static void startStrangeAstral(ServerPlayer player, int durationTicks, boolean selfToggle) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        // One state per player, so a second start while active does nothing. Toggling off goes
        // through stopStrangeAstral.
        if (STRANGE_ASTRAL_STATES.containsKey(player.m_20148_())) {
            return;
        }

        ServerLevel level = player.m_284548_();

        StrangeAstralState state = new StrangeAstralState();
        state.dimension = level.m_46472_().m_135782_().toString();
        state.x = player.m_20185_();
        state.y = player.m_20186_();
        state.z = player.m_20189_();
        state.yRot = player.m_146908_();
        state.xRot = player.m_146909_();
        state.cameraX = state.x;
        // The camera starts at the body position raised by m_20192_ and takes on client positions
        // only through handleStrangeAstralCameraUpdate.
        state.cameraY = state.y + player.m_20192_();
        state.cameraZ = state.z;
        state.cameraYRot = state.yRot;
        state.cameraXRot = state.xRot;
        // For example, at server tick 1000 with a duration of 200, untilTick is 1200. A toggle
        // passes -1, so it runs until toggled off or the player leaves.
        state.untilTick = durationTicks > 0 ? player.f_8924_.m_129921_() + durationTicks : -1;
        state.selfToggle = selfToggle;

        STRANGE_ASTRAL_STATES.put(player.m_20148_(), state);

        player.m_20049_("galaxy_strange_astral_active");

        // Тело остаётся заморожено на месте.
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;

        GalaxyNetwork.sendStrangeAstralClient(
                player,
                true,
                state.x,
                state.y,
                state.z,
                state.yRot,
                state.xRot,
                durationTicks,
                selfToggle
        );

        runConsoleCommand(player.f_8924_, level,
                String.format(Locale.US,
                        "execute positioned %.2f %.2f %.2f run playsound minecraft:entity.illusioner.cast_spell master @a[distance=..32] ~ ~ ~ 0.9 1.45",
                        state.x,
                        state.y + 1.0D,
                        state.z
                )
        );
    }

    private static void stopStrangeAstral(MinecraftServer server, UUID playerId, boolean teleportBack) {
        if (server == null || playerId == null) {
            return;
        }

        // The state is removed first, so an offline player's entry is discarded without teleport,
        // client packet or sound.
        StrangeAstralState state = STRANGE_ASTRAL_STATES.remove(playerId);
        ServerPlayer player = server.m_6846_().m_11259_(playerId);

        if (player == null || state == null) {
            return;
        }

        ResourceLocation location = ResourceLocation.m_135820_(state.dimension);
        // An unknown or unparseable dimension string falls back to the level from m_129783_.
        ServerLevel level = location == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, location));

        if (level == null) {
            level = server.m_129783_();
        }

        if (teleportBack) {
            player.m_8999_(
                    level,
                    state.x,
                    state.y,
                    state.z,
                    state.yRot,
                    state.xRot
            );
        }

        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        player.m_20137_("galaxy_strange_astral_active");

        GalaxyNetwork.sendStrangeAstralClient(
                player,
                false,
                state.x,
                state.y,
                state.z,
                state.yRot,
                state.xRot,
                0,
                state.selfToggle
        );

        // The sound plays at the player's current position, which is the stored spot when
        // teleportBack is true.
        runConsoleCommand(server, level,
                String.format(Locale.US,
                        "execute positioned %.2f %.2f %.2f run playsound minecraft:block.amethyst_block.chime master @a[distance=..32] ~ ~ ~ 0.8 1.2",
                        player.m_20185_(),
                        player.m_20186_() + 1.0D,
                        player.m_20189_()
                )
        );

        syncStrangeAstralVisuals(server);
    }

    public static void handleStrangeAstralCameraUpdate(ServerPlayer player, double x, double y, double z, float yRot, float xRot) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        StrangeAstralState state = STRANGE_ASTRAL_STATES.get(player.m_20148_());

        if (state == null) {
            return;
        }

        // Values are stored as sent, with no range or distance check. Updates are ignored unless
        // astral projection is active.
        state.cameraX = x;
        state.cameraY = y;
        state.cameraZ = z;
        state.cameraYRot = yRot;
        state.cameraXRot = xRot;
    }

    private static void syncStrangeAstralVisuals(MinecraftServer server) {
        if (server == null) {
            return;
        }

        List<GalaxyNetwork.StrangeAstralVisualState> visuals = new ArrayList<>();

        for (Map.Entry<UUID, StrangeAstralState> entry : STRANGE_ASTRAL_STATES.entrySet()) {
            UUID id = entry.getKey();
            StrangeAstralState state = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(id);

            if (player == null || state == null) {
                continue;
            }

            visuals.add(new GalaxyNetwork.StrangeAstralVisualState(
                    id,
                    player.m_36316_().getName(),
                    state.cameraX,
                    state.cameraY,
                    state.cameraZ,
                    state.cameraYRot,
                    state.cameraXRot
            ));
        }

        GalaxyNetwork.broadcastStrangeAstralVisuals(visuals);
    }

    private static void handleStrangeAstralStates(MinecraftServer server) {
        if (server == null || STRANGE_ASTRAL_STATES.isEmpty()) {
            return;
        }

        int now = server.m_129921_();

        // Visuals are broadcast every 5 server ticks. stopStrangeAstral also broadcasts at once,
        // so removals show without waiting.
        if (now % 5 == 0) {
            syncStrangeAstralVisuals(server);
        }

        List<UUID> stop = new ArrayList<>();

        // Players are collected and stopped after the loop because stopStrangeAstral removes
        // entries from STRANGE_ASTRAL_STATES, and removing them while iterating entrySet would
        // throw ConcurrentModificationException.
        for (Map.Entry<UUID, StrangeAstralState> entry : STRANGE_ASTRAL_STATES.entrySet()) {
            UUID playerId = entry.getKey();
            StrangeAstralState state = entry.getValue();
            ServerPlayer player = server.m_6846_().m_11259_(playerId);

            if (player == null) {
                stop.add(playerId);
                continue;
            }

            // An untilTick of -1, set when no duration is given, never expires. Otherwise it
            // expires on the first tick at or past the stored value.
            if (state.untilTick > 0 && now >= state.untilTick) {
                stop.add(playerId);
                continue;
            }

            // Тело не двигается. Если по какой-то причине шевельнулось или провалилось — возвращаем обратно.
            ResourceLocation location = ResourceLocation.m_135820_(state.dimension);
            ServerLevel level = location == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, location));

            if (level == null) {
                level = server.m_129783_();
            }

            // This compares against a squared distance: 0.75 allows about 0.87 blocks of drift, or
            // a change of level, before the body is snapped back to the stored spot.
            if (player.m_284548_() != level || player.m_20275_(state.x, state.y, state.z) > 0.75D) {
                player.m_8999_(
                        level,
                        state.x,
                        state.y,
                        state.z,
                        state.yRot,
                        state.xRot
                );
            }

            // Every rotation field is pinned to the stored yaw and pitch each tick, so the frozen
            // body cannot turn while the camera roams.
            player.m_146922_(state.yRot);
            player.m_146926_(state.xRot);
            player.f_19859_ = state.yRot;
            player.f_19860_ = state.xRot;
            player.m_5616_(state.yRot);
            player.f_20886_ = state.yRot;
            player.f_20883_ = state.yRot;
            player.f_20884_ = state.yRot;
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;

            // The active tag is re-added every 40 ticks of the player's own tick counter, in case
            // something else removes it.
            if (player.f_19797_ % 40 == 0) {
                player.m_20049_("galaxy_strange_astral_active");
            }
        }

        for (UUID id : stop) {
            stopStrangeAstral(server, id, true);
        }
    }

    private static boolean canStrangeModifyMirrorDimension(ServerPlayer player) {
        // The two tag checks repeat those in isStrangePlayer. Only the sling ring check adds a new
        // way to qualify.
        return player != null && (isStrangePlayer(player)
                || player.m_19880_().contains("galaxy_strange_power_loaded")
                || player.m_19880_().contains("galaxy_strange_mirror_world_power_loaded")
                || playerHasSlingRingAnywhere(player));
    }

    private static boolean isSlingRingPortalModeActive(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return false;
        }

        // The until tick is inclusive. A player with no entry defaults to 0, so only the pulse tag
        // can enable portal mode once the server tick is past 0.
        return player.m_19880_().contains("galaxy_portal_ring_portal_mode_pulse")
                || SLING_RING_PORTAL_MODE_UNTIL.getOrDefault(player.m_20148_(), 0) >= player.f_8924_.m_129921_();
    }

}
