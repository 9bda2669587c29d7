package com.quavilio.galactus;
import com.quavilio.galactus.entity.DoomBotEntity;
import com.quavilio.galactus.entity.DoomDroneEntity;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.item.ModBlocks;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {
    /**
     * Portal state is keyed only by the generator's block position (whatever m_7949_ returns), so
     * the same coordinates in two dimensions share one entry. Every command overwrites
     * sourceDimension with the caller's dimension, so the entry follows the last player who used
     * it.
     */
    private static final Map<BlockPos, DoomPortalState> DOOM_PORTAL_STATES = new HashMap<>();

    private static class DoomPortalState {
        boolean active = false;
        int closingUntilTick = 0;
        int openingStartedTick = 0;
        String dimension = "minecraft:overworld";
        int x = 0;
        int y = 80;
        int z = 0;
        UUID owner = null;
        String sourceDimension = "minecraft:overworld";
    }

    private static String formatBlockPos(BlockPos pos) {
        // A null position yields a placeholder instead of throwing, so messages can still be
        // printed.
        if (pos == null) return "? ? ?";
        return "X=" + pos.m_123341_() + " Y=" + pos.m_123342_() + " Z=" + pos.m_123343_();
    }

    private static Vec3 findDoomDroneDeploymentPosition(ServerLevel level, ServerPlayer target, ServerPlayer doom, int index, int count) {
        Vec3 center = target.m_20182_();
        // Units are spread evenly around the target by index. For example, count 4 and index 2
        // give an angle of π. Math.max(1, count) avoids division by zero when count is 0.
        double baseAngle = (Math.PI * 2.0 / Math.max(1, count)) * index;

        // There are 18 tries. Each adds up to 1.2 rad of random jitter plus 0.45 rad per attempt,
        // with a radius of 14 to 22 and a height 4.5 to 8.5 above the target.
        for (int attempt = 0; attempt < 18; attempt++) {
            double angle = baseAngle + doom.m_217043_().m_188500_() * 1.2 + attempt * 0.45;
            double radius = 14.0 + doom.m_217043_().m_188500_() * 8.0;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            double y = center.f_82480_ + 4.5 + doom.m_217043_().m_188500_() * 4.0;

            BlockPos pos = BlockPos.m_274561_(x, y, z);
            if (level.m_46749_(pos) && level.m_8055_(pos).m_60812_(level, pos).m_83281_() && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()) {
                return new Vec3(x, y, z);
            }
        }

        // The fallback position is not checked, so the drone may end up inside blocks.
        return center.m_82520_(16.0, 6.0, 0.0);
    }

    // Думбот ставится только на свободные два блока воздуха с твёрдой опорой снизу:
    // не в стенах, не в воде и не в воздухе без опоры.
    private static Vec3 findDoomBotDeploymentPosition(ServerLevel level, ServerPlayer target, ServerPlayer doom, int index, int count) {
        Vec3 center = target.m_20182_();
        double baseAngle = (Math.PI * 2.0 / Math.max(1, count)) * index;
        // The first pass keeps the target's floored height, so bots land at the same level as the
        // player when there is room.
        int targetY = (int) Math.floor(target.m_20186_());

        for (int attempt = 0; attempt < 18; attempt++) {
            double angle = baseAngle + doom.m_217043_().m_188500_() * 1.4 + attempt * 0.35;
            double radius = 10.0 + doom.m_217043_().m_188500_() * 8.0;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            BlockPos pos = new BlockPos((int) Math.floor(x), targetY, (int) Math.floor(z));
            if (level.m_46749_(pos)
                    && level.m_8055_(pos).m_60795_()
                    && level.m_8055_(pos.m_7494_()).m_60795_()
                    && !level.m_8055_(pos.m_7495_()).m_60795_()) {
                return new Vec3(x, targetY, z);
            }
        }

        // The second pass tries 22 spots on top of the terrain at each x/z, ignoring leaves, so
        // bots are not placed on tree canopies.
        for (int attempt = 0; attempt < 22; attempt++) {
            double angle = baseAngle + doom.m_217043_().m_188500_() * 1.4 + attempt * 0.35;
            double radius = 10.0 + doom.m_217043_().m_188500_() * 8.0;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
            BlockPos pos = new BlockPos((int) Math.floor(x), y, (int) Math.floor(z));
            if (level.m_46749_(pos)
                    && level.m_8055_(pos).m_60795_()
                    && level.m_8055_(pos.m_7494_()).m_60795_()
                    && !level.m_8055_(pos.m_7495_()).m_60795_()) {
                return new Vec3(x, y, z);
            }
        }

        // The last fallback is 12 blocks along X at the target's height, and it is not checked.
        return center.m_82520_(12.0, 0.0, 0.0);
    }

    private static int spawnOrderedDoomDrones(ServerPlayer doom, ServerPlayer target, int count) {
        int spawned = 0;
        if (count <= 0) return spawned;
        ServerLevel level = target.m_284548_();

        for (int i = 0; i < count; i++) {
            DoomDroneEntity drone = ModEntities.DOOM_DRONE.get().m_20615_(level);
            // A failed creation is skipped and not counted, so the return value can be less than
            // count. The remaining units keep their spread index i out of count.
            if (drone == null) continue;
            Vec3 pos = findDoomDroneDeploymentPosition(level, target, doom, i, count);
            drone.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, doom.m_146908_(), 0.0F);
            drone.m_20049_("galaxy_doom_drone");
            drone.m_20049_("galaxy_doom_station_unit");
            // The owner and target tags embed the UUID's string form. Any code matching them must
            // build the same prefix plus toString().
            drone.m_20049_("galaxy_doom_drone_owner_" + doom.m_20148_().toString());
            drone.m_20049_("galaxy_doom_order_target_" + target.m_20148_().toString());
            drone.m_6593_(Component.m_237113_("Дрон Латверии"));
            drone.m_20340_(false);
            drone.m_21530_();
            drone.m_6710_(target);
            level.m_7967_(drone);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.85F, 0.2F), 1.35F), drone.m_20185_(), drone.m_20186_(), drone.m_20189_(), 40, 0.75, 0.55, 0.75, 0.04);
            spawned++;
        }
        return spawned;
    }

    private static int spawnOrderedDoomBots(ServerPlayer doom, ServerPlayer target, int count) {
        int spawned = 0;
        if (count <= 0) return spawned;
        ServerLevel level = target.m_284548_();

        for (int i = 0; i < count; i++) {
            DoomBotEntity bot = ModEntities.DOOM_BOT.get().m_20615_(level);
            if (bot == null) continue;
            Vec3 pos = findDoomBotDeploymentPosition(level, target, doom, i, count);
            bot.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, doom.m_146908_(), 0.0F);
            bot.m_20049_("galaxy_doom_bot");
            bot.m_20049_("galaxy_doom_station_unit");
            bot.m_20049_("galaxy_doom_bot_owner_" + doom.m_20148_().toString());
            bot.m_20049_("galaxy_doom_order_target_" + target.m_20148_().toString());
            bot.m_6593_(Component.m_237113_("Думбот").m_130944_(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD));
            // Drones and bots differ only here and in their spawn search. The drone gets false and
            // the bot gets true.
            bot.m_20340_(true);
            bot.m_21530_();
            bot.m_6710_(target);
            level.m_7967_(bot);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.85F, 0.2F), 1.55F), bot.m_20185_(), bot.m_20186_() + 1.2, bot.m_20189_(), 48, 0.85, 0.9, 0.85, 0.04);
            spawned++;
        }
        return spawned;
    }

    private static void renderDoomStationLaunch(ServerLevel level, BlockPos station) {
        level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.85F, 0.2F), 1.8F), station.m_123341_() + 0.5, station.m_123342_() + 1.1, station.m_123343_() + 0.5, 90, 0.85, 0.7, 0.85, 0.05);
        level.m_8767_(ParticleTypes.f_175830_, station.m_123341_() + 0.5, station.m_123342_() + 1.1, station.m_123343_() + 0.5, 45, 0.65, 0.5, 0.65, 0.08);
        // The coordinates are concatenated as doubles into a console command, centred on the block
        // with 0.5 offsets.
        runConsoleCommand(level.m_7654_(), level, "playsound minecraft:block.beacon.activate master @a[distance=..32] " + (station.m_123341_() + 0.5) + " " + (station.m_123342_() + 1.0) + " " + (station.m_123343_() + 0.5) + " 1 0.65");
    }

    private static void renderDoomTargetArrival(ServerLevel level, Vec3 center) {
        level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.95F, 0.25F), 1.7F), center.f_82479_, center.f_82480_ + 1.3, center.f_82481_, 80, 2.8, 1.7, 2.8, 0.08);
        level.m_8767_(ParticleTypes.f_123760_, center.f_82479_, center.f_82480_ + 1.4, center.f_82481_, 85, 2.3, 1.2, 2.3, 0.16);
        runConsoleCommand(level.m_7654_(), level, "playsound minecraft:block.portal.trigger master @a[distance=..32] " + center.f_82479_ + " " + (center.f_82480_ + 1.0) + " " + center.f_82481_ + " 0.9 0.65");
    }

    private static int setDoomPortalTarget(ServerPlayer player, ResourceLocation dimension, int x, int y, int z) {
        if (!isDoomPlayer(player)) {
            player.m_213846_(Component.m_237113_("§cТолько Доктор Дум может управлять портальной установкой."));
            return 0;
        }

        BlockPos pos = findNearestDoomPortalGenerator(player);
        if (pos == null) {
            player.m_213846_(Component.m_237113_("§cРядом нет портальной установки Дума."));
            return 0;
        }

        if (isEternityDimension(dimension.toString()) || isMirrorDimension(dimension.toString()) || isVoidDimension(dimension.toString()) || isBattleworldDimension(dimension.toString())) {
            player.m_213846_(Component.m_237113_("§cВ это измерение нельзя открыть портал Дума."));
            return 0;
        }

        DoomPortalState state = DOOM_PORTAL_STATES.computeIfAbsent(pos.m_7949_(), p -> new DoomPortalState());
        state.sourceDimension = player.m_9236_().m_46472_().m_135782_().toString();
        state.dimension = dimension.toString();
        state.x = x;
        state.y = y;
        state.z = z;
        state.owner = player.m_20148_();
        player.m_213846_(Component.m_237113_("§2Цель портала Дума установлена: §f" + state.dimension + " " + x + " " + y + " " + z));
        return 1;
    }

    private static int startDoomPortal(ServerPlayer player) {
        if (!isDoomPlayer(player)) {
            player.m_213846_(Component.m_237113_("§cТолько Доктор Дум может запускать эту установку."));
            return 0;
        }

        BlockPos pos = findNearestDoomPortalGenerator(player);
        if (pos == null) {
            player.m_213846_(Component.m_237113_("§cРядом нет портальной установки Дума."));
            return 0;
        }

        // Lookup creates a default entry when none exists. Status and stop do the same, so merely
        // querying a generator adds it to the map.
        DoomPortalState state = DOOM_PORTAL_STATES.computeIfAbsent(pos.m_7949_(), p -> new DoomPortalState());
        state.sourceDimension = player.m_9236_().m_46472_().m_135782_().toString();
        // The stored target is checked again here because it may still hold the default or an
        // earlier value rather than one that passed the target command's check.
        if (isEternityDimension(state.dimension) || isMirrorDimension(state.dimension) || isVoidDimension(state.dimension) || isBattleworldDimension(state.dimension)) {
            state.active = false;
            state.closingUntilTick = 0;
            player.m_213846_(Component.m_237113_("§cВ это измерение нельзя открыть портал Дума."));
            return 0;
        }
        state.active = true;
        state.closingUntilTick = 0;
        // The opening animation is timed from the server tick counter, not from the level's time.
        state.openingStartedTick = player.f_8924_.m_129921_();
        state.owner = player.m_20148_();
        player.m_213846_(Component.m_237113_("§2Портал Дума активирован."));
        return 1;
    }

    private static int stopDoomPortal(ServerPlayer player) {
        if (!isDoomPlayer(player)) {
            player.m_213846_(Component.m_237113_("§cТолько Доктор Дум может выключить эту установку."));
            return 0;
        }

        BlockPos pos = findNearestDoomPortalGenerator(player);
        if (pos == null) {
            player.m_213846_(Component.m_237113_("§cРядом нет портальной установки Дума."));
            return 0;
        }

        DoomPortalState state = DOOM_PORTAL_STATES.computeIfAbsent(pos.m_7949_(), p -> new DoomPortalState());
        state.sourceDimension = player.m_9236_().m_46472_().m_135782_().toString();
        state.active = false;
        // The portal stays visible for 100 ticks after stop, shrinking as the remaining ticks
        // fall. For example, 30 ticks left gives scale 0.3.
        state.closingUntilTick = player.f_8924_.m_129921_() + 100;
        player.m_213846_(Component.m_237113_("§7Портал Дума выключен."));
        return 1;
    }

    /**
     * Unlike the other portal commands, status has no Doom-player check, so any player near a
     * generator can read its target.
     */
    private static int doomPortalStatus(ServerPlayer player) {
        BlockPos pos = findNearestDoomPortalGenerator(player);
        if (pos == null) {
            player.m_213846_(Component.m_237113_("§cРядом нет портальной установки Дума."));
            return 0;
        }

        DoomPortalState state = DOOM_PORTAL_STATES.computeIfAbsent(pos.m_7949_(), p -> new DoomPortalState());
        state.sourceDimension = player.m_9236_().m_46472_().m_135782_().toString();
        player.m_213846_(Component.m_237113_("§2Портал Дума: §f" + (state.active ? "активен" : "выключен")));
        player.m_213846_(Component.m_237113_("§7Цель: §f" + state.dimension + " " + state.x + " " + state.y + " " + state.z));
        player.m_213846_(Component.m_237113_("§7Команды: §e/doomportal dimensions§7, §e/doomportal target <dimension> <x> <y> <z>§7, §e/doomportal start§7, §e/doomportal stop"));
        return 1;
    }

    private static void handleDoomPortals(MinecraftServer server) {
        if (server == null) return;
        int tick = server.m_129921_();
        Iterator<Map.Entry<BlockPos, DoomPortalState>> iterator = DOOM_PORTAL_STATES.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<BlockPos, DoomPortalState> entry = iterator.next();
            BlockPos pos = entry.getKey();
            DoomPortalState state = entry.getValue();

            ResourceLocation sourceId = ResourceLocation.m_135820_(state.sourceDimension);
            ServerLevel level = sourceId == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, sourceId));
            // An unknown source dimension or an unloaded generator position keeps the entry
            // unchanged. An entry is removed only when its position is loaded and no longer holds
            // the generator block.
            if (level == null || !level.m_46805_(pos)) continue;
            if (!level.m_8055_(pos).m_60713_(ModBlocks.DOOM_PORTAL_GENERATOR.get())) {
                // Removal goes through the iterator because the map is modified while it is being
                // iterated.
                iterator.remove();
                continue;
            }

            // Inactive entries stay in the map and are skipped here, so a later start reuses their
            // target.
            boolean visible = state.active || state.closingUntilTick > tick;
            if (!visible) continue;

            BlockState blockState = level.m_8055_(pos);
            // Blocks without a horizontal facing property fall back to NORTH. The portal position
            // is derived from that facing and a distance of 5.
            Direction direction = blockState.m_61138_(HorizontalDirectionalBlock.f_54117_) ? blockState.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH;
            BlockPos portalPos = pos.m_5484_(direction, 5);
            double portalScale = getDoomPortalScale(server, state);

            // An unparsable target falls back to the overworld. The blocked-dimension check is
            // repeated every tick, so a stored target that turns out to be forbidden switches the
            // portal off without a closing animation.
            ResourceLocation location = ResourceLocation.m_135820_(normalizeDimension(state.dimension));
            if (location == null) location = new ResourceLocation("minecraft", "overworld");
            if (isEternityDimension(location.toString()) || isMirrorDimension(location.toString()) || isVoidDimension(location.toString()) || isBattleworldDimension(location.toString())) {
                state.active = false;
                state.closingUntilTick = 0;
                continue;
            }
            ResourceKey<Level> targetKey = ResourceKey.m_135785_(Registries.f_256858_, location);
            ServerLevel targetLevel = server.m_129880_(targetKey);

            // Луч и портал у пульта рисуются даже тогда, когда целевое измерение не загружено.
            drawDoomGatewayBeamAndPortal(level, pos, portalPos, direction, portalScale);

            if (targetLevel == null) continue;

            BlockPos targetPortalPos = new BlockPos(state.x, state.y, state.z);
            drawStandaloneDoomPortal(targetLevel, targetPortalPos, portalScale);

            // Маленький портал нужен только для предварительного отображения.
            // До достаточного размера пользователь уже видит будущий вход, но не попадает в измерение раньше времени.
            if (portalScale >= 0.72) {
                // Teleport runs in both directions. The return trip targets the source level's own
                // dimension id.
                teleportPlayersBetweenGatewayPortals(server, level, portalPos, targetLevel, targetPortalPos, state.dimension);
                teleportPlayersBetweenGatewayPortals(server, targetLevel, targetPortalPos, level, portalPos, level.m_46472_().m_135782_().toString());
            }
        }
    }

    /**
     * Closing takes priority over opening. Opening grows as age/60, so 30 ticks after start gives
     * 0.5 and the 0.72 teleport threshold is passed at tick 44. Closing shrinks as left/100, so
     * teleport keeps working until 72 ticks remain, which is the first 28 ticks after stop. Both
     * are clamped to 0.1..1.0.
     */
    private static double getDoomPortalScale(MinecraftServer server, DoomPortalState state) {
        if (server == null || state == null) return 1.0;
        int now = server.m_129921_();
        if (state.closingUntilTick > 0 && state.closingUntilTick > now) {
            double left = Math.max(0.0, state.closingUntilTick - now);
            return Math.max(0.1, Math.min(1.0, left / 100.0));
        }
        // Zero means no opening timer. A portal started while the server tick counter is 0
        // therefore opens at full size at once.
        if (state.openingStartedTick > 0) {
            double age = Math.max(0.0, now - state.openingStartedTick);
            return Math.max(0.1, Math.min(1.0, age / 60.0));
        }
        return 1.0;
    }

}
