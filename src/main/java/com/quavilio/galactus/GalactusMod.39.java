package com.quavilio.galactus;

import com.quavilio.galactus.item.ModBlocks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.common.Mod;

/**
 * All state lives in static maps shared across the whole server; changes made here to beacons,
 * saved points and gateways are followed by markGalaxyDataDirty.
 */
@Mod("galaxy")
public class GalactusMod {

    private static final Map<UUID, StrangePortalTarget> STRANGE_PORTAL_TARGETS = new HashMap<>();

    // Beacons are keyed by normalized name; saved points by "<uuid>:<name>".
    private static final Map<String, DimensionalBeaconState> DIMENSIONAL_BEACONS = new HashMap<>();
    private static final Map<String, StrangePortalTarget> STRANGE_SAVED_POINTS = new HashMap<>();
    private static final Map<UUID, List<StrangePortalState>> STRANGE_ACTIVE_PORTALS = new HashMap<>();
    /**
     * Values here and in the cooldown map are server tick counts.
     */
    private static final Map<UUID, Integer> STRANGE_PORTAL_MODE_UNTIL = new HashMap<>();
    private static final Map<UUID, Integer> SLING_RING_PORTAL_COOLDOWN_UNTIL = new HashMap<>();
    private static final Map<BlockPos, SpaceGatewayState> SPACE_GATEWAY_STATES = new HashMap<>();

    private static class StrangePortalState {
        UUID owner;
        String sourceDimension = "minecraft:overworld";
        BlockPos sourcePos = BlockPos.f_121853_;
        String targetDimension = "minecraft:overworld";
        BlockPos targetPos = BlockPos.f_121853_;
        Direction direction = Direction.NORTH;
        int expiresTick = 0;
        int createdTick = 0;
        int closingUntilTick = 0;
        boolean mirrorPortal = false;
        boolean firePortal = false;
        boolean slingRingPortal = false;
        UUID immersiveSource;
        UUID immersiveReverse;
    }

    /**
     * Returns 1 on success and 0 on any refusal, each refusal telling the player why. Only an
     * earlier sling-ring portal of the same player is replaced; other active portals stay.
     */
    private static int openSlingRingPortal(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return 0;
        if (!playerHasPortalRingAnywhere(player) && !playerHasSlingRingAnywhere(player)) {
            player.m_213846_(Component.m_237113_("§cНужно надеть Слинг-кольцо / Портальное кольцо в слот Curios руки."));
            return 0;
        }
        int now = player.f_8924_.m_129921_();
        int cooldown = SLING_RING_PORTAL_COOLDOWN_UNTIL.getOrDefault(player.m_20148_(), 0);
        if (cooldown > now) {
            // Remaining ticks rounded up to whole seconds.
            int left = Math.max(1, (cooldown - now + 19) / 20);
            player.m_213846_(Component.m_237113_("§cПортальное кольцо перезаряжается: §e" + left + " сек."));
            return 0;
        }
        StrangePortalTarget target = STRANGE_PORTAL_TARGETS.get(player.m_20148_());
        if (target == null) {
            player.m_213846_(Component.m_237113_("§6Сначала настрой цель: §e/strangeportal target 0 80 0 §7или §e/strangepoint use база"));
            return 0;
        }
        if (isForbiddenStrangeDimension(target.dimension) || isVoidDimension(target.dimension)) {
            player.m_213846_(Component.m_237113_("§cПортальное кольцо не может открыть портал в это измерение."));
            return 0;
        }
        // Malformed dimension ids parse to null instead of throwing.
        ResourceLocation targetLocation = ResourceLocation.m_135820_(target.dimension);
        if (targetLocation == null) {
            player.m_213846_(Component.m_237113_("§cЦель портала сломана. Настрой её заново."));
            return 0;
        }
        // Null when the target dimension is not currently loaded.
        ServerLevel targetLevel = player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, targetLocation));
        if (targetLevel == null) {
            player.m_213846_(Component.m_237113_("§cИзмерение цели не загружено: §f" + target.dimension));
            return 0;
        }
        List<StrangePortalState> list = STRANGE_ACTIVE_PORTALS.computeIfAbsent(player.m_20148_(), id -> new ArrayList<>());
        // Only one sling ring portal per player at a time.
        list.removeIf(p -> p != null && p.slingRingPortal);
        Direction direction = player.m_6350_();
        // The portal opens 3 blocks ahead in the direction the player faces.
        BlockPos sourcePos = player.m_20183_().m_5484_(direction, 3);
        // Clamp the portal height to at least 2 blocks above the level's minimum build height and
        // at most 4 below its maximum; with a floor of -64 the lowest allowed Y is -62.
        if (sourcePos.m_123342_() < player.m_9236_().m_141937_() + 2) sourcePos = new BlockPos(sourcePos.m_123341_(), player.m_9236_().m_141937_() + 2, sourcePos.m_123343_());
        if (sourcePos.m_123342_() > player.m_9236_().m_151558_() - 4) sourcePos = new BlockPos(sourcePos.m_123341_(), player.m_9236_().m_151558_() - 4, sourcePos.m_123343_());
        StrangePortalState state = new StrangePortalState();
        state.owner = player.m_20148_();
        state.sourceDimension = player.m_9236_().m_46472_().m_135782_().toString();
        state.sourcePos = sourcePos.m_7949_();
        state.targetDimension = target.dimension;
        state.targetPos = new BlockPos(target.x, target.y, target.z);
        state.direction = direction;
        state.createdTick = now;
        // 200 ticks gives the portal 10 seconds of life.
        state.expiresTick = now + 200;
        state.slingRingPortal = true;
        list.add(state);
        // The cooldown starts when the portal opens, not when it closes: 2400 ticks is 120 seconds
        // at 20 ticks per second.
        SLING_RING_PORTAL_COOLDOWN_UNTIL.put(player.m_20148_(), now + 2400);
        runAsPlayer(player.f_8924_, player, "playsound minecraft:block.portal.trigger master @a[distance=..30] ~ ~ ~ 0.8 1.7");
        return 1;
    }

    private static int closeSlingRingPortal(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return 0;
        List<StrangePortalState> portals = STRANGE_ACTIVE_PORTALS.get(player.m_20148_());
        if (portals == null || portals.isEmpty()) return 0;
        int now = player.f_8924_.m_129921_();
        boolean any = false;
        for (StrangePortalState portal : portals) {
            // Portals already closing are skipped so a repeated close does not push their close
            // window further out.
            if (portal != null && portal.slingRingPortal && portal.closingUntilTick <= 0) {
                // 18 ticks of closing; an expiresTick of -1 is always earlier than the current
                // tick.
                portal.closingUntilTick = now + 18;
                portal.expiresTick = -1;
                any = true;
            }
        }
        return any ? 1 : 0;
    }

    private static boolean isStrangePortalModeActive(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return false;
        // The stored tick is inclusive, so the mode is still active on that exact tick.
        return STRANGE_PORTAL_MODE_UNTIL.getOrDefault(player.m_20148_(), 0) >= player.f_8924_.m_129921_();
    }

    /**
     * A null, empty or all-whitespace name yields "", which every caller rejects as blank.
     */
    private static String normalizeBeaconName(String raw) {
        if (raw == null) return "";
        String name = raw.trim().toLowerCase(Locale.ROOT);
        // Keeps ASCII lowercase letters, digits, underscore, hyphen and Cyrillic letters; "ё" is
        // listed on its own because it lies outside the а-я range. Every other character becomes
        // "_", so "  My Base!! " ends up as "my_base_" after the collapse below.
        name = name.replaceAll("[^a-z0-9_а-яё-]", "_");
        while (name.contains("__")) name = name.replace("__", "_");
        // Truncation comes after the collapse, so the result is at most 32 characters and never
        // holds "__"; a leading or trailing "_" is kept.
        if (name.length() > 32) name = name.substring(0, 32);
        return name;
    }

    /**
     * Scans a 13x7x13 box (6 blocks each way horizontally, 3 vertically) around the player and
     * returns the closest beacon block, or null if none is found or the level is not a
     * ServerLevel.
     */
    private static BlockPos findNearestDimensionalBeacon(ServerPlayer player) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return null;
        BlockPos center = player.m_20183_();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        int radius = 6;
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int x = -radius; x <= radius; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -radius; z <= radius; z++) {
                    mutable.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
                    if (level.m_8055_(mutable).m_60713_((Block) ModBlocks.DIMENSIONAL_BEACON.get())) {
                        double dist = mutable.m_123331_(center);
                        // Strict comparison keeps the first block found on a tie; the immutable
                        // copy is needed because the mutable position is reused on the next
                        // iteration.
                        if (dist < bestDist) { bestDist = dist; best = mutable.m_7949_(); }
                    }
                }
            }
        }
        return best;
    }

    private static int setDimensionalBeacon(ServerPlayer player, String rawName) {
        if (player == null || player.f_8924_ == null) return 0;
        String name = normalizeBeaconName(rawName);
        if (name.isBlank()) { player.m_213846_(Component.m_237113_("§cНапиши имя маяка: §e/dimbeacon set база")); return 0; }
        BlockPos pos = findNearestDimensionalBeacon(player);
        if (pos == null) { player.m_213846_(Component.m_237113_("§cРядом нет Межпространственного маяка.")); return 0; }
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        // Stores the position one block above the beacon. Beacon names are shared by all players,
        // so an existing name is overwritten.
        DIMENSIONAL_BEACONS.put(name, new DimensionalBeaconState(dimension, pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_()));
        markGalaxyDataDirty(player.f_8924_);
        player.m_213846_(Component.m_237113_("§bМаяк сохранён: §e" + name + " §7→ §f" + dimension + " " + pos.m_123341_() + " " + (pos.m_123342_() + 1) + " " + pos.m_123343_()));
        player.m_213846_(Component.m_237113_("§7Используй: §e/gatewaybeacon " + name + " §7или §e/strangebeacon " + name));
        return 1;
    }

    private static int listDimensionalBeacons(CommandSourceStack source) {
        if (DIMENSIONAL_BEACONS.isEmpty()) { source.m_288197_(() -> Component.m_237113_("§7Межпространственных маяков пока нет."), false); return 0; }
        List<String> names = new ArrayList<>(DIMENSIONAL_BEACONS.keySet());
        Collections.sort(names);
        StringBuilder builder = new StringBuilder("§bМаяки: ");
        boolean first = true;
        for (String name : names) {
            DimensionalBeaconState state = DIMENSIONAL_BEACONS.get(name);
            if (state == null) continue;
            if (!first) builder.append("§7, ");
            first = false;
            builder.append("§e").append(name).append("§7=").append("§f").append(state.dimension).append("[").append(state.x).append(",").append(state.y).append(",").append(state.z).append("]");
        }
        source.m_288197_(() -> Component.m_237113_(builder.toString()), false);
        return 1;
    }

    private static int removeDimensionalBeacon(CommandSourceStack source, String rawName) {
        String name = normalizeBeaconName(rawName);
        if (name.isBlank()) { source.m_81352_(Component.m_237113_("§cНапиши имя маяка.")); return 0; }
        // Lookup uses the normalized name, so "Base" and "base" address the same beacon.
        if (DIMENSIONAL_BEACONS.remove(name) == null) { source.m_81352_(Component.m_237113_("§cМаяк не найден: §f" + name)); return 0; }
        markGalaxyDataDirty(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_("§7Маяк удалён: §e" + name), false);
        return 1;
    }

    private static DimensionalBeaconState getDimensionalBeacon(ServerPlayer player, String rawName) {
        String name = normalizeBeaconName(rawName);
        if (name.isBlank()) { if (player != null) player.m_213846_(Component.m_237113_("§cНапиши имя маяка.")); return null; }
        DimensionalBeaconState state = DIMENSIONAL_BEACONS.get(name);
        if (state == null) { if (player != null) player.m_213846_(Component.m_237113_("§cМаяк не найден: §f" + name + "§7. Список: §e/dimbeacon list")); return null; }
        return state;
    }

    private static int setGatewayTargetToBeacon(ServerPlayer player, String rawName) {
        if (player == null || player.f_8924_ == null) return 0;
        DimensionalBeaconState beacon = getDimensionalBeacon(player, rawName);
        if (beacon == null) return 0;
        // Gateway targets are screened by their own list of dimension checks.
        if (isEternityDimension(beacon.dimension) || isMirrorDimension(beacon.dimension) || isVoidDimension(beacon.dimension) || isBattleworldDimension(beacon.dimension)) {
            player.m_213846_(Component.m_237113_("§cЧерез пространственную установку нельзя навести портал на это измерение."));
            return 0;
        }
        BlockPos gateway = findNearestSpaceGateway(player);
        if (gateway == null) { player.m_213846_(Component.m_237113_("§cРядом нет установки портала.")); return 0; }
        // A gateway with no state yet gets a new one; any earlier target is replaced.
        SpaceGatewayState state = SPACE_GATEWAY_STATES.computeIfAbsent(gateway, p -> new SpaceGatewayState());
        state.dimension = beacon.dimension; state.x = beacon.x; state.y = beacon.y; state.z = beacon.z;
        markGalaxyDataDirty(player.f_8924_);
        player.m_213846_(Component.m_237113_("§bУстановка наведена на маяк §e" + normalizeBeaconName(rawName) + "§7: §f" + beacon.dimension + " " + beacon.x + " " + beacon.y + " " + beacon.z));
        return 1;
    }

    /**
     * Normalized names never contain ":", so the first ":" after the UUID always separates owner
     * from point name; a null UUID falls back to the "unknown:" prefix.
     */
    private static String strangePointKey(UUID uuid, String rawName) {
        String name = normalizeBeaconName(rawName);
        return (uuid == null ? "unknown" : uuid.toString()) + ":" + name;
    }

    private static boolean isVoidDimension(String dimension) {
        return normalizeDimension(dimension).equals("galaxy:void");
    }

    private static boolean canUseStrangePortalTools(ServerPlayer player) {
        // Permission level 2 or higher also grants access.
        return player != null && (isStrangePlayer(player) || playerHasPortalRingAnywhere(player) || player.m_20310_(2));
    }

    private static int setStrangeSavedPoint(ServerPlayer player, String rawName) {
        if (player == null || player.f_8924_ == null) return 0;
        if (!canUseStrangePortalTools(player)) {
            player.m_213846_(Component.m_237113_("§cНужна сила Стрэнджа или Портальное кольцо."));
            return 0;
        }
        String name = normalizeBeaconName(rawName);
        if (name.isBlank()) {
            player.m_213846_(Component.m_237113_("§cНапиши имя точки: §e/strangepoint set база"));
            return 0;
        }
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        if (isForbiddenStrangeDimension(dimension)) {
            player.m_213846_(Component.m_237113_("§cЭту точку нельзя сохранить для порталов Стрэнджа."));
            return 0;
        }
        BlockPos pos = player.m_20183_();
        // One point per player and name; saving the same name again replaces it.
        STRANGE_SAVED_POINTS.put(strangePointKey(player.m_20148_(), name), new StrangePortalTarget(dimension, pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
        markGalaxyDataDirty(player.f_8924_);
        player.m_213846_(Component.m_237113_("§6Точка Стрэнджа сохранена: §e" + name + " §7→ §f" + dimension + " " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_()));
        player.m_213846_(Component.m_237113_("§7Навести портал: §e/strangepoint use " + name));
        return 1;
    }

    private static int listStrangeSavedPoints(ServerPlayer player) {
        if (player == null) return 0;
        // Only entries whose key starts with this player's UUID are listed.
        String prefix = player.m_20148_().toString() + ":";
        List<String> rows = new ArrayList<>();
        for (Map.Entry<String, StrangePortalTarget> entry : STRANGE_SAVED_POINTS.entrySet()) {
            if (entry.getKey() == null || !entry.getKey().startsWith(prefix) || entry.getValue() == null) continue;
            String name = entry.getKey().substring(prefix.length());
            StrangePortalTarget target = entry.getValue();
            rows.add("§e" + name + "§7=§f" + target.dimension + "[" + target.x + "," + target.y + "," + target.z + "]");
        }
        if (rows.isEmpty()) {
            player.m_213846_(Component.m_237113_("§7У тебя пока нет точек Стрэнджа. Создать: §e/strangepoint set база"));
            return 0;
        }
        // Rows begin with the same colour code, so sorting them orders by point name.
        Collections.sort(rows);
        player.m_213846_(Component.m_237113_("§6Точки Стрэнджа: " + String.join("§7, ", rows)));
        return 1;
    }
}
