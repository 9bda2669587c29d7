package com.quavilio.galactus;
import com.quavilio.galactus.item.ModBlocks;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    private static final ResourceKey<Level> ETERNITY_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("galaxy", "eternity"));
    private static final ResourceKey<Level> BATTLEWORLD_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("galaxy", "battleworld"));
    /**
     * Both collections are keyed by position only, shared by all levels and kept in static fields
     * for the server's lifetime.
     */
    private static final Set<BlockPos> GATEWAY_SPACE_STONE_POSITIONS = new HashSet<>();
    private static final Map<BlockPos, SpaceGatewayState> SPACE_GATEWAY_STATES = new HashMap<>();


    /**
     * Matching is case-insensitive and needs the galaxy namespace. A bare "eternity" normalises to
     * minecraft:eternity and does not match.
     */
    private static boolean isEternityDimension(String dimension) {
        if (dimension == null) return false;
        String normalized = normalizeDimension(dimension).toLowerCase(Locale.ROOT);
        return normalized.equals("galaxy:eternity") || normalized.equals(ETERNITY_DIMENSION.m_135782_().toString());
    }

    private static boolean isBattleworldDimension(String dimension) {
        if (dimension == null) return false;
        String normalized = normalizeDimension(dimension).toLowerCase(Locale.ROOT);
        return normalized.equals("galaxy:battleworld") || normalized.equals(BATTLEWORLD_DIMENSION.m_135782_().toString());
    }


    /**
     * Each call is parsed and run as a full command, positioned in the given level. The particle
     * commands use force mode so distant players still see them.
     */
    private static void runConsoleCommand(MinecraftServer server, ServerLevel level, String command) {
        server.m_129892_().m_230957_(server.m_129893_().m_81327_(level).m_81324_(), command);
    }

    private static void drawStandaloneDoomPortal(ServerLevel level, BlockPos portalPos, double scale) {
        MinecraftServer server = level.m_7654_();
        double px = portalPos.m_123341_() + 0.5;
        double py = portalPos.m_123342_() + 1.45;
        double pz = portalPos.m_123343_() + 0.5;
        scale = smoothPortalScale(scale);

        // Unlike the gateway version, the standalone portal ignores facing and always lies in the
        // x/y plane.
        for (double ry = -1.05 * scale; ry <= 1.05 * scale; ry += 0.18) {
            for (double rr = -0.85 * scale; rr <= 0.85 * scale; rr += 0.18) {
                double ellipse = (rr * rr) / (0.85 * scale * (0.85 * scale)) + (ry * ry) / (1.05 * scale * (1.05 * scale));
                if (ellipse > 1.0) continue;
                double x = px + rr;
                double y = py + ry;
                double z = pz;
                runConsoleCommand(server, level, "particle minecraft:dust 0.0 0.015 0.0 1.9 " + x + " " + y + " " + z + " 0.03 0.03 0.03 0 4 force");
            }
        }

        for (int a = 0; a < 360; a += 8) {
            double rad = Math.toRadians(a);
            double side = Math.cos(rad) * 1.05 * scale;
            double up = Math.sin(rad) * 1.25 * scale;
            double x = px + side;
            double y = py + up;
            double z = pz;
            runConsoleCommand(server, level, "particle minecraft:dust 0.0 0.85 0.18 1.75 " + x + " " + y + " " + z + " 0.025 0.025 0.025 0 10 force");
            if (a % 16 == 0) {
                runConsoleCommand(server, level, "particle minecraft:portal " + x + " " + y + " " + z + " 0.04 0.04 0.04 0.07 2 force");
            }
        }
    }

    private static void drawDoomGatewayBeamAndPortal(ServerLevel level, BlockPos consolePos, BlockPos portalPos, net.minecraft.core.Direction facing, double scale) {
        MinecraftServer server = level.m_7654_();
        scale = smoothPortalScale(scale);

        // Green beam from the console toward the portal.
        for (int i = 1; i <= 5; i++) {
            BlockPos beamPos = consolePos.m_5484_(facing, i);
            double bx = beamPos.m_123341_() + 0.5;
            double by = beamPos.m_123342_() + 1.05;
            double bz = beamPos.m_123343_() + 0.5;
            runConsoleCommand(server, level, "particle minecraft:dust 0.0 0.85 0.18 1.15 " + bx + " " + by + " " + bz + " 0.035 0.035 0.035 0 3 force");
            runConsoleCommand(server, level, "particle minecraft:electric_spark " + bx + " " + by + " " + bz + " 0.03 0.03 0.03 0.025 1 force");
        }

        // Dark elliptical fill of the portal, then a green rim.
        double px = portalPos.m_123341_() + 0.5;
        double py = portalPos.m_123342_() + 1.45;
        double pz = portalPos.m_123343_() + 0.5;

        // Fill ellipse half-width 0.85*scale and half-height 1.05*scale, sampled every 0.18.
        // Points outside the ellipse are skipped.
        for (double ry = -1.05 * scale; ry <= 1.05 * scale; ry += 0.18) {
            for (double rr = -0.85 * scale; rr <= 0.85 * scale; rr += 0.18) {
                double ellipse = (rr * rr) / (0.85 * scale * (0.85 * scale)) + (ry * ry) / (1.05 * scale * (1.05 * scale));
                if (ellipse > 1.0) continue;
                double x = px;
                double y = py + ry;
                double z = pz;
                // The portal stands across the facing direction. North/south spreads it along x,
                // east/west along z.
                if (facing == net.minecraft.core.Direction.NORTH || facing == net.minecraft.core.Direction.SOUTH) {
                    x = px + rr;
                } else {
                    z = pz + rr;
                }
                runConsoleCommand(server, level, "particle minecraft:dust 0.0 0.015 0.0 1.9 " + x + " " + y + " " + z + " 0.03 0.03 0.03 0 4 force");
            }
        }

        // The rim sits outside the fill, with radii 1.05 and 1.25 times scale. 45 points at 8
        // degrees, with a portal particle on every other one.
        for (int a = 0; a < 360; a += 8) {
            double rad = Math.toRadians(a);
            double side = Math.cos(rad) * 1.05 * scale;
            double up = Math.sin(rad) * 1.25 * scale;
            double x = px;
            double y = py + up;
            double z = pz;
            if (facing == net.minecraft.core.Direction.NORTH || facing == net.minecraft.core.Direction.SOUTH) {
                x = px + side;
            } else {
                z = pz + side;
            }
            runConsoleCommand(server, level, "particle minecraft:dust 0.0 0.85 0.18 1.75 " + x + " " + y + " " + z + " 0.025 0.025 0.025 0 10 force");
            if (a % 16 == 0) {
                runConsoleCommand(server, level, "particle minecraft:portal " + x + " " + y + " " + z + " 0.04 0.04 0.04 0.07 2 force");
            }
        }

        // Runs only when level time is a multiple of 30, so the ambient sound is not restarted
        // every tick.
        if (level.m_46467_() % 30L == 0L) {
            runConsoleCommand(server, level, "playsound minecraft:block.portal.ambient master @a[distance=..25] " + px + " " + py + " " + pz + " 0.28 0.65");
        }
    }

    private static BlockPos findNearestDoomDeploymentStation(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return null;
        BlockPos center = player.m_20183_();
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Scans a 17x9x17 box (2601 positions) around the player. Returns null when none is found.
        // On equal distance the first one found wins.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-8, -4, -8), center.m_7918_(8, 4, 8))) {
            if (level.m_8055_(pos).m_60713_(ModBlocks.DOOM_DEPLOYMENT_STATION.get())) {
                double distance = pos.m_123331_(center);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = pos.m_7949_();
                }
            }
        }
        return nearest;
    }

    private static BlockPos findNearestDoomPortalGenerator(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return null;
        BlockPos center = player.m_20183_();
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Same 17x9x17 scan as for the deployment station. Returns null when no generator is in
        // range.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-8, -4, -8), center.m_7918_(8, 4, 8))) {
            if (level.m_8055_(pos).m_60713_(ModBlocks.DOOM_PORTAL_GENERATOR.get())) {
                double distance = pos.m_123331_(center);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = pos.m_7949_();
                }
            }
        }
        return nearest;
    }

    private static void handleSpaceGateways(MinecraftServer server) {
        if (server == null) return;
        int tick = server.m_129921_();
        // Entries are removed through the iterator because the map is changed while it is walked.
        Iterator<Map.Entry<BlockPos, SpaceGatewayState>> it = SPACE_GATEWAY_STATES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, SpaceGatewayState> entry = it.next();
            BlockPos pos = entry.getKey();
            SpaceGatewayState state = entry.getValue();
            ServerLevel level = null;
            // Entries hold only a position, so the level is the first loaded one that has a
            // gateway block there. If none does, the block is gone and the record is dropped.
            for (ServerLevel candidate : server.m_129785_()) {
                if (candidate.m_8055_(pos).m_60713_(ModBlocks.SPACE_GATEWAY.get())) {
                    level = candidate;
                    break;
                }
            }
            if (level == null) {
                it.remove();
                // Both the stored key and the m_7949_ form are removed, so whichever form was
                // inserted is cleared.
                GATEWAY_SPACE_STONE_POSITIONS.remove(pos);
                GATEWAY_SPACE_STONE_POSITIONS.remove(pos.m_7949_());
                continue;
            }
            boolean stillPowered = state.powered && state.insertedItemId != null && !state.insertedItemId.isBlank();
            // A gateway that lost power keeps rendering until its closing tick has passed, so the
            // shrink animation can finish.
            if (!stillPowered && state.closingUntilTick <= tick) {
                // No inserted item and no closing animation left: shut the gateway down but keep its record.
                state.powered = false;
                state.active = false;
                state.closingUntilTick = 0;
                GATEWAY_SPACE_STONE_POSITIONS.remove(pos);
                GATEWAY_SPACE_STONE_POSITIONS.remove(pos.m_7949_());
                markGalaxyDataDirty(server);
                continue;
            }

            // Active gateways and ones still closing are drawn. Inactive ones with no close
            // pending are skipped.
            boolean visible = state.active || state.closingUntilTick > tick;
            if (!visible) continue;

            double portalScale = getSpaceGatewayPortalScale(server, state);
            BlockState gatewayState = level.m_8055_(pos);
            // A block state without a facing property is treated as facing north.
            net.minecraft.core.Direction facing = gatewayState.m_61138_(HorizontalDirectionalBlock.f_54117_)
                    ? gatewayState.m_61143_(HorizontalDirectionalBlock.f_54117_)
                    : net.minecraft.core.Direction.NORTH;
            // The portal anchor is always five blocks in front of the console, matching the five
            // beam steps in the draw methods.
            BlockPos portalPos = pos.m_5484_(facing, 5);

            // The id is normalised first, so a bare name gets the minecraft namespace. A null
            // parse result falls back to the overworld.
            ResourceLocation location = ResourceLocation.m_135820_(normalizeDimension(state.dimension));
            if (location == null) location = new ResourceLocation("minecraft", "overworld");

            // The stored target is Eternity, so the gateway is deactivated right away with no
            // closing animation.
            if (isEternityDimension(location.toString())) {
                // A gateway never opens onto Eternity; the portal is shut instead.
                state.active = false;
                state.closingUntilTick = 0;
                markGalaxyDataDirty(server);
                continue;
            }
            ResourceKey<Level> targetKey = ResourceKey.m_135785_(Registries.f_256858_, location);
            ServerLevel targetLevel = server.m_129880_(targetKey);
            // An unloaded or unknown target still shows the local portal, but draws no remote
            // portal and teleports nobody.
            if (targetLevel == null) {
                drawGatewayBeamAndPortal(level, pos, portalPos, facing, portalScale);
                continue;
            }

            BlockPos targetPortalPos = new BlockPos(state.x, state.y, state.z);
            drawGatewayBeamAndPortal(level, pos, portalPos, facing, portalScale);
            drawStandaloneSpacePortal(targetLevel, targetPortalPos, portalScale);

            // Checks the raw scale, not the smoothed one. Players pass only from 44 ticks after
            // opening starts (43.2/60 = 0.72) until 72 ticks before a close ends.
            if (portalScale >= 0.72) {
                teleportPlayersBetweenGatewayPortals(server, level, portalPos, targetLevel, targetPortalPos, state.dimension);
                // Reverse direction: the destination name is the gateway's own level id, so
                // players can walk back through the remote portal.
                teleportPlayersBetweenGatewayPortals(server, targetLevel, targetPortalPos, level, portalPos, level.m_46472_().m_135782_().toString());
            }
        }
    }

    /**
     * Raw scale in [0.10, 1.0]. A running close takes priority and shrinks over its last 100
     * ticks, e.g. 40 ticks left gives 0.40. Otherwise opening grows over 60 ticks, e.g. 30 ticks
     * in gives 0.50. With neither set, the portal is full size.
     */
    private static double getSpaceGatewayPortalScale(MinecraftServer server, SpaceGatewayState state) {
        if (server == null || state == null) return 1.0;
        int now = server.m_129921_();
        if (state.closingUntilTick > 0 && state.closingUntilTick > now) {
            double left = Math.max(0, state.closingUntilTick - now);
            return Math.max(0.10, Math.min(1.0, left / 100.0));
        }
        if (state.openingStartedTick > 0) {
            double age = Math.max(0, now - state.openingStartedTick);
            return Math.max(0.10, Math.min(1.0, age / 60.0));
        }
        return 1.0;
    }

    /**
     * Clamps to [0.10, 1.0], then applies smoothstep t*t*(3-2t), so growth starts and ends slowly.
     * Examples: 0.5 gives 0.5, 0.1 gives 0.028 and 1.0 gives 1.0.
     */
    private static double smoothPortalScale(double rawScale) {
        double t = Math.max(0.10, Math.min(1.0, rawScale));
        return t * t * (3.0 - 2.0 * t);
    }

    private static void drawStandaloneSpacePortal(ServerLevel level, BlockPos portalPos, double scale) {
        MinecraftServer server = level.m_7654_();
        double px = portalPos.m_123341_() + 0.5;
        double py = portalPos.m_123342_() + 1.45;
        double pz = portalPos.m_123343_() + 0.5;
        scale = smoothPortalScale(scale);

        // Always drawn in the x/y plane, whatever the facing of the source gateway.
        for (double ry = -1.05 * scale; ry <= 1.05 * scale; ry += 0.18) {
            for (double rr = -0.85 * scale; rr <= 0.85 * scale; rr += 0.18) {
                double ellipse = (rr * rr) / (0.85 * scale * (0.85 * scale)) + (ry * ry) / (1.05 * scale * (1.05 * scale));
                if (ellipse > 1.0) continue;
                double x = px + rr;
                double y = py + ry;
                double z = pz;
                runConsoleCommand(server, level, "particle minecraft:dust 0.0 0.02 0.05 1.8 " + x + " " + y + " " + z + " 0.025 0.025 0.025 0 4 force");
            }
        }

        for (int a = 0; a < 360; a += 9) {
            double rad = Math.toRadians(a);
            double side = Math.cos(rad) * 1.05 * scale;
            double up = Math.sin(rad) * 1.25 * scale;
            double x = px + side;
            double y = py + up;
            double z = pz;
            runConsoleCommand(server, level, "particle minecraft:dust 0.0 0.55 1.0 1.6 " + x + " " + y + " " + z + " 0.025 0.025 0.025 0 9 force");
            if (a % 18 == 0) {
                runConsoleCommand(server, level, "particle minecraft:portal " + x + " " + y + " " + z + " 0.04 0.04 0.04 0.08 2 force");
            }
        }

    }

    private static void teleportPlayersBetweenGatewayPortals(MinecraftServer server, ServerLevel fromLevel, BlockPos fromPortalPos, ServerLevel toLevel, BlockPos toPortalPos, String destinationName) {
        teleportEntitiesThroughPortal(server, fromLevel, fromPortalPos, toLevel, toPortalPos, destinationName, true);
    }

    private static void drawGatewayBeamAndPortal(ServerLevel level, BlockPos consolePos, BlockPos portalPos, net.minecraft.core.Direction facing, double scale) {
        MinecraftServer server = level.m_7654_();
        scale = smoothPortalScale(scale);

        // Horizontal beam from the console to the portal anchor.
        for (int i = 1; i <= 5; i++) {
            BlockPos beamPos = consolePos.m_5484_(facing, i);
            double bx = beamPos.m_123341_() + 0.5;
            double by = beamPos.m_123342_() + 1.05;
            double bz = beamPos.m_123343_() + 0.5;
            runConsoleCommand(server, level, "particle minecraft:dust 0.0 0.55 1.0 1.0 " + bx + " " + by + " " + bz + " 0.035 0.035 0.035 0 2 force");
            runConsoleCommand(server, level, "particle minecraft:electric_spark " + bx + " " + by + " " + bz + " 0.03 0.03 0.03 0.02 1 force");
        }

        double px = portalPos.m_123341_() + 0.5;
        double py = portalPos.m_123342_() + 1.45;
        double pz = portalPos.m_123343_() + 0.5;

        // Dark elliptical fill, then a cyan rim.
        for (double ry = -1.05 * scale; ry <= 1.05 * scale; ry += 0.18) {
            for (double rr = -0.85 * scale; rr <= 0.85 * scale; rr += 0.18) {
                double ellipse = (rr * rr) / (0.85 * scale * (0.85 * scale)) + (ry * ry) / (1.05 * scale * (1.05 * scale));
                if (ellipse > 1.0) continue;
                double x = px;
                double y = py + ry;
                double z = pz;
                if (facing == net.minecraft.core.Direction.NORTH || facing == net.minecraft.core.Direction.SOUTH) {
                    x = px + rr;
                } else {
                    z = pz + rr;
                }
                runConsoleCommand(server, level, "particle minecraft:dust 0.0 0.02 0.05 1.8 " + x + " " + y + " " + z + " 0.025 0.025 0.025 0 4 force");
            }
        }

        // 40 rim points at 9 degrees, with a portal particle every 18 degrees.
        for (int a = 0; a < 360; a += 9) {
            double rad = Math.toRadians(a);
            double side = Math.cos(rad) * 1.05 * scale;
            double up = Math.sin(rad) * 1.25 * scale;
            double x = px;
            double y = py + up;
            double z = pz;
            if (facing == net.minecraft.core.Direction.NORTH || facing == net.minecraft.core.Direction.SOUTH) {
                x = px + side;
            } else {
                z = pz + side;
            }
            runConsoleCommand(server, level, "particle minecraft:dust 0.0 0.55 1.0 1.6 " + x + " " + y + " " + z + " 0.025 0.025 0.025 0 9 force");
            if (a % 18 == 0) {
                runConsoleCommand(server, level, "particle minecraft:portal " + x + " " + y + " " + z + " 0.04 0.04 0.04 0.08 2 force");
            }
        }

        if (level.m_46467_() % 30L == 0L) {
            runConsoleCommand(server, level, "playsound minecraft:block.portal.ambient master @a[distance=..25] " + px + " " + py + " " + pz + " 0.25 1.6");
        }
    }

    private static void teleportPlayersInGateway(MinecraftServer server, ServerLevel fromLevel, BlockPos portalPos, SpaceGatewayState state) {
        // Unlike the tick loop, the stored id is parsed without normalising.
        ResourceLocation location = ResourceLocation.m_135820_(state.dimension);
        if (location == null) location = new ResourceLocation("minecraft", "overworld");

        // Mirror dimensions are blocked here but not in the per-tick gateway loop.
        if (isEternityDimension(location.toString()) || isMirrorDimension(location.toString())) {
            // Eternity and mirror dimensions are never entered through a gateway.
            return;
        }

        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, location);
        ServerLevel dest = server.m_129880_(key);
        if (dest == null) return;

        BlockPos destPos = new BlockPos(state.x, state.y, state.z);
        teleportEntitiesThroughPortal(server, fromLevel, portalPos, dest, destPos, state.dimension, true);
    }

    private static BlockPos findNearestSpaceGateway(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return null;
        BlockPos center = player.m_20183_();
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        // Same 17x9x17 scan. Returns null when no gateway is in range.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-8, -4, -8), center.m_7918_(8, 4, 8))) {
            if (level.m_8055_(pos).m_60713_(ModBlocks.SPACE_GATEWAY.get())) {
                double distance = pos.m_123331_(center);
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = pos.m_7949_();
                }
            }
        }
        return nearest;
    }

    /**
     * Precondition: dimension is not null. An id with any colon is returned unchanged. Otherwise
     * it is given the minecraft namespace.
     */
    private static String normalizeDimension(String dimension) {
        if (dimension.contains(":")) return dimension;
        return "minecraft:" + dimension;
    }


    private static void handleLokiPlayerTick(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return;

        // Scepter handling runs every 10th tick. The steps below run every tick.
        if (player.f_19797_ % 10 == 0) {
            handleLokiScepterPower(player);
        }

        // Transformation runs before the effect grant, so isLokiPlayer sees this tick's state.
        handleLokiTransformation(player);

        if (isLokiPlayer(player)) {
            // Both effects are renewed each tick with ambient set and particles hidden. Their
            // durations never run out while the player counts as Loki.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 260, 0, true, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 0, true, false));
        }

        handleLokiCloak(player);
        handleLokiHornsHelmetLock(player);
        handleLokiIllusionPulse(player);
        handleLokiTricksterTeleport(player);
        handleLokiReturnPoint(player);
    }

}
