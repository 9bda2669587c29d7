/*
 * Builds a round walled arena with corner towers and a throne at a fixed spot in one dimension,
 * and spawns a SurturBossEntity there once. ensure loads the chunks around it and reconciles
 * GalaxyBossStateData with a fortress that already stands. It calls build only when the marker
 * block is missing. build lays out the structure, then spawns the boss unless the history records
 * an earlier spawn. That shared "surtur_fortress" record is what keeps a rebuilt fortress from
 * bringing the boss back.
 */
package com.quavilio.galactus.world;

import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.entity.SurturBossEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class SurturFortress
{
    public static final BlockPos CENTER = new BlockPos(18_000, 72, -18_000);
    private static final int RADIUS = 21;

    private SurturFortress()
    {
    }

    public static void ensure(MinecraftServer server)
    {
        ServerLevel level = server.m_129880_(Level.f_46429_);
        if (level == null)
        {
            return;
        }

        // The shift rounds down, which matters for negative Z: -18021 >> 4 is -1127 and -17979 >>
        // 4 is -1124. X gives 1123 to 1126, so 16 chunks are covered.
        int minChunkX = (CENTER.m_123341_() - RADIUS) >> 4;
        int maxChunkX = (CENTER.m_123341_() + RADIUS) >> 4;
        int minChunkZ = (CENTER.m_123343_() - RADIUS) >> 4;
        int maxChunkZ = (CENTER.m_123343_() + RADIUS) >> 4;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++)
        {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++)
            {
                // Each chunk is flagged with true and loaded before any block is read or placed.
                // The finally block clears the same range with false even if the check or build
                // throws.
                level.m_8602_(chunkX, chunkZ, true);
                level.m_6325_(chunkX, chunkZ);
            }
        }

        try
        {
            BlockPos marker = CENTER.m_6625_(3);
            GalaxyBossStateData history = GalaxyBossStateData.get(server);
            // A fortress already built without a recorded spawn: record it from whether the boss is still around
            if (level.m_8055_(marker).m_60713_(Blocks.f_50729_) && !history.wasSpawned("surtur_fortress"))
            {
                // A living SurturBossEntity within 64 blocks of the centre counts as alive.
                // Otherwise the fortress is taken as cleared, and markDefeated also sets the
                // spawned flag.
                boolean alive = !level.m_6443_(SurturBossEntity.class,
                        new AABB(CENTER).m_82400_(64.0), LivingEntity::m_6084_).isEmpty();
                if (alive)
                {
                    history.markSpawned("surtur_fortress");
                }
                else
                {
                    history.markDefeated("surtur_fortress");
                }
            }

            // build is skipped whenever the marker stands, so damage elsewhere in the fortress is
            // never repaired.
            if (!level.m_8055_(marker).m_60713_(Blocks.f_50729_))
            {
                build(level, marker);
            }
        }
        finally
        {
            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++)
            {
                for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++)
                {
                    level.m_8602_(chunkX, chunkZ, false);
                }
            }
        }
    }

    private static void build(ServerLevel level, BlockPos marker)
    {
        BlockState air = Blocks.f_50016_.m_49966_();
        BlockState floor = Blocks.f_50735_.m_49966_();
        BlockState wall = Blocks.f_50452_.m_49966_();
        BlockState trim = Blocks.f_50737_.m_49966_();

        for (int x = -RADIUS; x <= RADIUS; x++)
        {
            for (int z = -RADIUS; z <= RADIUS; z++)
            {
                // A column is in the disc when its distance is at most 21.25, so (21, 1) at about
                // 21.02 is in. It gets wall up to y 6 when the distance is over 19.5, so (20, 0)
                // is wall and (19, 0) is floor only.
                double distance = Math.sqrt(x * x + z * z);
                if (distance <= RADIUS + 0.25)
                {
                    for (int y = 0; y <= 14; y++)
                    {
                        // Clearing y 0 to 14 first means the walls and later features overwrite
                        // air, not terrain.
                        level.m_7731_(CENTER.m_7918_(x, y, z), air, 2);
                    }
                    level.m_7731_(CENTER.m_7918_(x, -2, z), Blocks.f_50080_.m_49966_(), 2);
                    // Java's % can be negative, but x+z of 7 and -7 both give 0, so trim forms
                    // stripes on every seventh diagonal on both sides of the centre.
                    level.m_7731_(CENTER.m_7918_(x, -1, z), ((x + z) % 7 == 0) ? trim : floor, 2);
                    if (distance > RADIUS - 1.5)
                    {
                        for (int y = 0; y <= 6; y++)
                        {
                            level.m_7731_(CENTER.m_7918_(x, y, z), wall, 2);
                        }
                    }
                }
            }
        }

        // The towers sit at (±16, ±16), about 22.6 blocks out, so they straddle the round wall
        // rather than stand inside it.
        for (int sx : new int[] {-16, 16})
        {
            for (int sz : new int[] {-16, 16})
            {
                for (int x = -3; x <= 3; x++)
                {
                    for (int z = -3; z <= 3; z++)
                    {
                        for (int y = 0; y <= 10; y++)
                        {
                            // Only the 7 by 7 outline and the roof at y 10 are placed, leaving the
                            // inside hollow. Rows where y is a multiple of 3 use trim.
                            boolean shell = Math.abs(x) == 3 || Math.abs(z) == 3 || y == 10;
                            if (shell)
                            {
                                level.m_7731_(CENTER.m_7918_(sx + x, y, sz + z), (y % 3 == 0) ? trim : wall, 2);
                            }
                        }
                    }
                }
                level.m_7731_(CENTER.m_7918_(sx, 11, sz), Blocks.f_49991_.m_49966_(), 2);
                level.m_7731_(CENTER.m_7918_(sx, 12, sz), Blocks.f_50084_.m_49966_(), 2);
            }
        }

        // The throne platform is 11 by 7 and spans Z offsets 8 to 14 from the centre.
        BlockPos throne = CENTER.m_7918_(0, 0, 11);
        for (int x = -5; x <= 5; x++)
        {
            for (int z = -3; z <= 3; z++)
            {
                level.m_7731_(throne.m_7918_(x, 0, z), Blocks.f_50721_.m_49966_(), 2);
            }
        }
        for (int x = -3; x <= 3; x++)
        {
            for (int y = 1; y <= 8; y++)
            {
                // The back wall at Z offset 2 keeps full-height sides at x ±3 and fills the lowest
                // two rows. Its middle three columns run up to y 7, which leaves gaps at x ±2
                // above y 2.
                if (Math.abs(x) == 3 || y <= 2 || Math.abs(x) <= 1 && y <= 7)
                {
                    level.m_7731_(throne.m_7918_(x, y, 2), (y % 2 == 0) ? trim : Blocks.f_50706_.m_49966_(), 2);
                }
            }
        }
        level.m_7731_(throne.m_7918_(0, 1, 0), Blocks.f_50707_.m_49966_(), 2);
        level.m_7731_(throne.m_7918_(0, 2, 1), Blocks.f_50735_.m_49966_(), 2);
        // The marker goes in after the rest of the structure, and ensure treats its presence as
        // proof that the fortress exists.
        level.m_7731_(marker, Blocks.f_50729_.m_49966_(), 2);

        for (int d = -12; d <= 12; d++)
        {
            // Skipping |d| below 4 starts each path 4 blocks out from the centre and runs it to 12
            // in all four directions.
            if (Math.abs(d) >= 4)
            {
                level.m_7731_(CENTER.m_7918_(d, 0, 0), Blocks.f_50450_.m_49966_(), 2);
                level.m_7731_(CENTER.m_7918_(0, 0, d), Blocks.f_50450_.m_49966_(), 2);
            }
        }
        for (int x : new int[] {-9, 9})
        {
            for (int z : new int[] {-9, 9})
            {
                level.m_7731_(CENTER.m_7918_(x, 0, z), Blocks.f_50134_.m_49966_(), 2);
                level.m_7731_(CENTER.m_7918_(x, 1, z), Blocks.f_50084_.m_49966_(), 2);
            }
        }

        GalaxyBossStateData history = GalaxyBossStateData.get(level.m_7654_());
        // build runs whenever the marker is missing. This check keeps a rebuilt fortress from
        // spawning the boss again once a spawn or defeat is recorded.
        if (history.wasSpawned("surtur_fortress"))
        {
            return;
        }

        SurturBossEntity boss = ModEntities.SURTUR_BOSS.get().m_20615_(level);
        // If creating the entity yields null, nothing is spawned and nothing is recorded.
        if (boss != null)
        {
            BlockPos home = CENTER.m_7918_(0, 0, 7);
            // The boss stands centred on the block 7 toward the throne, at yaw 180, and that same
            // position is stored as its fortress home.
            boss.m_7678_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 180.0F, 0.0F);
            boss.setFortressHome(home);
            boss.m_20049_("galaxy_surtur_fortress_guardian");
            level.m_7967_(boss);
            // The spawn is recorded only after the entity has been added to the level.
            history.markSpawned("surtur_fortress");
        }
    }
}
