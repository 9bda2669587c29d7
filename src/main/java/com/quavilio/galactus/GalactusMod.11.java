package com.quavilio.galactus;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    private static final ResourceKey<Level> EGO_PLANET_DIMENSION =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("galaxy", "ego_planet"));

    private static final BlockPos EGO_CASTLE_CENTER = new BlockPos(0, 82, 0);
    private static final BlockPos EGO_CASTLE_MARKER = EGO_CASTLE_CENTER.m_7495_();

    /**
     * Only one build runs at a time. Setting this to null cancels or ends it.
     */
    private static EgoPlanetBuildJob EGO_PLANET_BUILD_JOB = null;

    private static final class EgoPlanetBuildJob {
        static final int PHASE_FORCE_CHUNKS = 0;
        static final int PHASE_WAIT_FOR_CHUNKS = 1;
        static final int PHASE_TERRAIN = 2;
        static final int PHASE_CLEAR_CASTLE = 3;
        static final int PHASE_FINISH_CASTLE = 4;

        final ServerLevel level;
        int phase = PHASE_FORCE_CHUNKS;
        /**
         * Chunks from -6 to 6 on each axis, 169 in all. They span blocks -96 to 111, covering the
         * terrain radius of 96.
         */
        int forceChunkX = -6;
        int forceChunkZ = -6;
        int terrainX = -96;
        int terrainZ = -96;
        int clearX = -42;
        int clearY = EGO_CASTLE_CENTER.m_123342_();
        int clearZ = -42;

        EgoPlanetBuildJob(ServerLevel level) {
            this.level = level;
        }
    }

    // Advances the Ego planet build one small step per tick: force chunks, wait for them, terrain, clear, finish.
    private static void tickEgoPlanetBuild(MinecraftServer server) {
        EgoPlanetBuildJob job = EGO_PLANET_BUILD_JOB;
        if (job == null || server == null) {
            return;
        }

        ServerLevel level = server.m_129880_(EGO_PLANET_DIMENSION);
        // If the dimension's level instance has changed, the job is dropped rather than writing
        // into a stale level.
        if (level == null || job.level != level) {
            EGO_PLANET_BUILD_JOB = null;
            return;
        }

        // Checked every tick before any phase work, so a castle already in place ends the job and
        // frees its chunks.
        if (isEgoCastleBuilt(level)) {
            releaseEgoBuildChunks(level);
            EGO_PLANET_BUILD_JOB = null;
            return;
        }

        if (job.phase == EgoPlanetBuildJob.PHASE_FORCE_CHUNKS) {
            int forcedThisTick = 0;
            // One chunk per tick, so this phase lasts 169 ticks.
            while (forcedThisTick < 1 && job.forceChunkX <= 6) {
                level.m_8602_(job.forceChunkX, job.forceChunkZ, true);
                forcedThisTick++;

                job.forceChunkZ++;
                if (job.forceChunkZ > 6) {
                    job.forceChunkZ = -6;
                    job.forceChunkX++;
                }
            }
            if (job.forceChunkX > 6) {
                job.phase = EgoPlanetBuildJob.PHASE_WAIT_FOR_CHUNKS;
            }
            return;
        }

        if (job.phase == EgoPlanetBuildJob.PHASE_WAIT_FOR_CHUNKS) {
            if (areAllEgoBuildChunksLoaded(level)) {
                job.phase = EgoPlanetBuildJob.PHASE_TERRAIN;
            }
            return;
        }

        if (job.phase == EgoPlanetBuildJob.PHASE_TERRAIN) {
            processEgoTerrainColumns(job);
            return;
        }

        if (job.phase == EgoPlanetBuildJob.PHASE_CLEAR_CASTLE) {
            processEgoCastleClear(job);
            return;
        }

        if (job.phase == EgoPlanetBuildJob.PHASE_FINISH_CASTLE) {
            finishEgoPlanetAndCastle(level);
            releaseEgoBuildChunks(level);
            EGO_PLANET_BUILD_JOB = null;
        }
    }

    /**
     * Visits every column of the 193 by 193 square from -96 to 96 and acts only on those within
     * radius 96. At most 2 in-circle columns are handled per call; skipped corner columns do not
     * count toward that limit.
     */
    private static void processEgoTerrainColumns(EgoPlanetBuildJob job) {
        ServerLevel level = job.level;
        int floorY = EGO_CASTLE_CENTER.m_123342_();
        int processedColumns = 0;

        while (processedColumns < 2 && job.terrainX <= 96) {
            int x = job.terrainX;
            int z = job.terrainZ;

            // The cursor moves on before the column is processed, so the `continue` below cannot
            // stall the walk on one column.
            job.terrainZ++;
            if (job.terrainZ > 96) {
                job.terrainZ = -96;
                job.terrainX++;
            }

            double dist = Math.sqrt((double) x * x + (double) z * z);
            if (dist > 96.0D) {
                continue;
            }

            // The surface is never taken below y 60.
            int surface = Math.max(
                    60,
                    level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) - 1);
            BlockPos top = new BlockPos(x, surface, z);

            // Inside radius 52 each column is levelled to a gently waving floor. At x=0, z=0 the
            // offset is round(0 + 1.2) = 1, so targetY = 81 + 1 = 82. The offset always rounds to
            // between -2 and 2, giving y 79 to 83.
            if (dist < 52.0D) {
                int targetY = floorY - 1
                        + (int) Math.round(Math.sin(x * 0.16D) * 1.2D + Math.cos(z * 0.13D) * 1.2D);
                int lowY = Math.min(surface, targetY);
                int highY = Math.max(surface, targetY);

                // This covers whichever way the surface lies from the target: blocks above the
                // target are overwritten and blocks below it are filled up to it.
                for (int y = lowY; y <= highY; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (y == targetY) {
                        setEgoBlock(level, pos, Blocks.f_50440_.m_49966_());
                    } else if (y > targetY) {
                        setEgoBlock(level, pos, Blocks.f_50016_.m_49966_());
                    } else {
                        setEgoBlock(level, pos, Blocks.f_50493_.m_49966_());
                    }
                }
                top = new BlockPos(x, targetY, z);
            } else if (level.m_8055_(top).m_60795_()) {
                setEgoBlock(level, top, Blocks.f_50440_.m_49966_());
            }

            // The mask keeps about 1 column in 16 in the 28 to 92 band. `& 15` gives 0 to 15 for
            // negative sums too, and abs(x+z)%6 picks one of the six blocks.
            if (dist > 28.0D && dist < 92.0D && ((x * 31 + z * 17) & 15) == 0) {
                BlockPos flower = top.m_7494_();
                if (level.m_8055_(flower).m_60795_()) {
                    int pick = Math.abs(x + z) % 6;
                    Block flowerBlock = pick == 0
                            ? Blocks.f_50114_
                            : pick == 1
                                    ? Blocks.f_50113_
                                    : pick == 2
                                            ? Blocks.f_50120_
                                            : pick == 3
                                                    ? Blocks.f_50112_
                                                    : pick == 4 ? Blocks.f_50111_ : Blocks.f_50115_;
                    setEgoBlock(level, flower, flowerBlock.m_49966_());
                }
            }

            // The mask keeps about 1 column in 64, giving sparser trees in the 50 to 88 band.
            if (dist > 50.0D && dist < 88.0D && ((x * 13 - z * 7) & 63) == 0) {
                growEgoTree(level, top.m_7494_());
            }

            processedColumns++;
        }

        if (job.terrainX > 96) {
            job.phase = EgoPlanetBuildJob.PHASE_CLEAR_CASTLE;
        }
    }

    /**
     * Writes 85 x 85 x 35 = 252875 positions (x and z from -42 to 42, y from 82 to 116), at 128
     * per call. That takes about 1976 ticks. z advances fastest, then y, then x.
     */
    private static void processEgoCastleClear(EgoPlanetBuildJob job) {
        ServerLevel level = job.level;
        int processed = 0;
        int maxY = EGO_CASTLE_CENTER.m_123342_() + 34;

        while (processed < 128 && job.clearX <= 42) {
            BlockPos pos = new BlockPos(job.clearX, job.clearY, job.clearZ);
            setEgoBlock(level, pos, Blocks.f_50016_.m_49966_());
            processed++;

            job.clearZ++;
            if (job.clearZ > 42) {
                job.clearZ = -42;
                job.clearY++;

                if (job.clearY > maxY) {
                    job.clearY = EGO_CASTLE_CENTER.m_123342_();
                    job.clearX++;
                }
            }
        }

        if (job.clearX > 42) {
            job.phase = EgoPlanetBuildJob.PHASE_FINISH_CASTLE;
        }
    }

    /**
     * Chunk index is the block coordinate shifted right by 4, which floors negatives, so x=-1
     * falls in chunk -1. The write is skipped and false returned when the chunk check fails.
     * Callers ignore the result.
     */
    private static boolean setEgoBlock(ServerLevel level, BlockPos pos, BlockState state) {
        int chunkX = pos.m_123341_() >> 4;
        int chunkZ = pos.m_123343_() >> 4;

        if (!isChunkLoadedWithoutGeneration(level, chunkX, chunkZ)) {
            return false;
        }

        return level.m_7731_(pos, state, 18);
    }

    /**
     * This range must match the force phase, -6 to 6 on both axes, or chunks stay held after the
     * build.
     */
    private static void releaseEgoBuildChunks(ServerLevel level) {
        for (int chunkX = -6; chunkX <= 6; chunkX++) {
            for (int chunkZ = -6; chunkZ <= 6; chunkZ++) {
                level.m_8602_(chunkX, chunkZ, false);
            }
        }
    }

    /**
     * These writes bypass setEgoBlock's chunk check. They rely on the chunks held since the force
     * phase; the widest reach, ±46, lies in chunks -3 to 2.
     */
    private static void finishEgoPlanetAndCastle(ServerLevel level) {
        int floorY = EGO_CASTLE_CENTER.m_123342_();

        fillBox(
                level,
                new BlockPos(-34, floorY - 1, -34),
                new BlockPos(34, floorY - 1, 34),
                Blocks.f_50472_.m_49966_());

        fillBox(
                level,
                new BlockPos(-30, floorY, -30),
                new BlockPos(30, floorY, 30),
                Blocks.f_152544_.m_49966_());

        // The border ring overwrites the outer edge of the floor just filled, so it must come
        // after it.
        for (int i = -30; i <= 30; i++) {
            level.m_7731_(new BlockPos(i, floorY, -30), Blocks.f_50492_.m_49966_(), 18);
            level.m_7731_(new BlockPos(i, floorY, 30), Blocks.f_50492_.m_49966_(), 18);
            level.m_7731_(new BlockPos(-30, floorY, i), Blocks.f_50492_.m_49966_(), 18);
            level.m_7731_(new BlockPos(30, floorY, i), Blocks.f_50492_.m_49966_(), 18);
        }

        int[][] pillars = {
                { -26, -26 }, { 0, -29 }, { 26, -26 },
                { -29, 0 }, { 29, 0 },
                { -26, 26 }, { 0, 29 }, { 26, 26 }
        };
        for (int[] p : pillars) {
            buildCrystalPillar(level, p[0], floorY, p[1], 22);
        }

        buildArch(level, -26, floorY + 10, -26, 0, -29);
        buildArch(level, 0, floorY + 10, -29, 26, -26);
        buildArch(level, -29, floorY + 10, 0, -26, -26);
        buildArch(level, 29, floorY + 10, 0, 26, -26);
        buildArch(level, -26, floorY + 10, 26, 0, 29);
        buildArch(level, 0, floorY + 10, 29, 26, 26);

        for (BlockPos pos : BlockPos.m_121940_(
                new BlockPos(-7, floorY, -7),
                new BlockPos(7, floorY, 7))) {
            int ax = Math.abs(pos.m_123341_());
            int az = Math.abs(pos.m_123343_());
            if (ax == 7 || az == 7) {
                level.m_7731_(pos.m_7949_(), Blocks.f_152490_.m_49966_(), 18);
            } else if (((ax + az) % 2) == 0) {
                level.m_7731_(pos.m_7949_(), Blocks.f_50492_.m_49966_(), 18);
            } else {
                level.m_7731_(pos.m_7949_(), Blocks.f_50472_.m_49966_(), 18);
            }
        }

        level.m_7731_(EGO_CASTLE_CENTER, Blocks.f_50268_.m_49966_(), 18);
        level.m_7731_(EGO_CASTLE_CENTER.m_7494_(), Blocks.f_50016_.m_49966_(), 18);
        level.m_7731_(EGO_CASTLE_CENTER.m_6630_(2), Blocks.f_50016_.m_49966_(), 18);

        for (int i = -46; i <= 46; i++) {
            level.m_7731_(new BlockPos(i, floorY, 0), Blocks.f_50472_.m_49966_(), 18);
            level.m_7731_(new BlockPos(0, floorY, i), Blocks.f_50472_.m_49966_(), 18);
            // `%` gives 0 for negative multiples as well, so posts go at -36, -24, -12, 0, 12, 24,
            // 36.
            if (i % 12 == 0) {
                level.m_7731_(new BlockPos(i, floorY + 1, 2), Blocks.f_50386_.m_49966_(), 18);
                level.m_7731_(new BlockPos(2, floorY + 1, i), Blocks.f_50386_.m_49966_(), 18);
            }
        }

        // The marker is written after every other castle block.
        level.m_7731_(EGO_CASTLE_MARKER, Blocks.f_50723_.m_49966_(), 18);

        level.m_8767_(ParticleTypes.f_123748_, 0.5, floorY + 2.0, 0.5, 300, 26.0, 4.0, 26.0, 0.08);
        level.m_8767_(ParticleTypes.f_123760_, 0.5, floorY + 3.0, 0.5, 220, 18.0, 5.0, 18.0, 0.22);
    }

    private static boolean areAreaChunksLoadedWithoutGeneration(ServerLevel level, int minX, int minZ, int maxX,
            int maxZ) {
        int minChunkX = minX >> 4;
        int minChunkZ = minZ >> 4;
        int maxChunkX = maxX >> 4;
        int maxChunkZ = maxZ >> 4;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                if (!isChunkLoadedWithoutGeneration(level, chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

}
