package com.quavilio.galactus;
import com.quavilio.galactus.entity.DoctorDoomBossEntity;
import com.quavilio.galactus.entity.FireGodBossEntity;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.world.GalaxyBossStateData;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {
    private static final BlockPos EGO_CASTLE_CENTER = new BlockPos(0, 82, 0);
    private static final ResourceKey<Level> FIRE_GOD_ALTAR_DIMENSION = Level.f_46429_;
    private static final BlockPos FIRE_GOD_ALTAR_POS = new BlockPos(6666, 129, 6666);
    private static boolean FIRE_GOD_ALTAR_GENERATED = false;
    private static boolean FIRE_GOD_BOSS_SUMMONED = false;
    /**
     * This map is keyed by the boss entity UUID. It is seeded with the server tick at spawn, or at
     * the first boss tick that sees the entity.
     */
    private static final Map<UUID, Integer> FIRE_GOD_BOSS_LAST_HIT_TICK = new HashMap<>();
    // Keys of altar cells that already received their stone (see fireGodAltarCellKey)
    private static final Set<String> FIRE_GOD_ALTAR_INSERTED_CELLS = new HashSet<>();

    private static BlockPos DOOM_ALTAR_POS = null;

    private static void buildDoomAltar(ServerLevel level, BlockPos center) {
        // First the whole 27x27 area, 15 layers high from dy=-1, is reset, so rebuilding over an
        // old altar leaves no leftovers.
        for (int dx = -13; dx <= 13; dx++) {
            for (int dz = -13; dz <= 13; dz++) {
                for (int dy = -1; dy <= 13; dy++) {
                    level.m_7731_(center.m_7918_(dx, dy, dz), Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }

        for (int dx = -10; dx <= 10; dx++)
            for (int dz = -10; dz <= 10; dz++) {
                BlockPos floor = center.m_7918_(dx, -1, dz);
                boolean edge = Math.abs(dx) == 10 || Math.abs(dz) == 10;
                level.m_7731_(floor, edge ? Blocks.f_50735_.m_49966_() : Blocks.f_152555_.m_49966_(), 3);
            }

        for (int dx = -10; dx <= 10; dx++)
            for (int dz = -10; dz <= 10; dz++) {
                boolean wall = Math.abs(dx) == 10 || Math.abs(dz) == 10;
                // The gate is a five-wide gap in the dz=-10 wall. Those columns get no wall
                // blocks, and the posts and lintel are added below.
                boolean gate = dz == -10 && Math.abs(dx) <= 2;
                if (!wall || gate) continue;
                for (int y = 0; y <= 6; y++)
                    level.m_7731_(center.m_7918_(dx, y, dz), Blocks.f_50735_.m_49966_(), 3);
                level.m_7731_(center.m_7918_(dx, 7, dz), Blocks.f_50733_.m_49966_(), 3);
            }

        for (int dx = -2; dx <= 2; dx++) {
            level.m_7731_(center.m_7918_(dx, 0, -10), Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(center.m_7918_(dx, 1, -10), Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(center.m_7918_(dx, 2, -10), Blocks.f_50016_.m_49966_(), 3);
        }
        // The posts at dx=±3, y=3 and the lintel at y=4 frame an opening four blocks high (y 0 to
        // 3).
        level.m_7731_(center.m_7918_(-3, 3, -10), Blocks.f_50735_.m_49966_(), 3);
        level.m_7731_(center.m_7918_(3, 3, -10), Blocks.f_50735_.m_49966_(), 3);
        for (int dx = -2; dx <= 2; dx++)
            level.m_7731_(center.m_7918_(dx, 4, -10), Blocks.f_50735_.m_49966_(), 3);

        BlockPos[] towers = {
                center.m_7918_(-10,0,-10), center.m_7918_(10,0,-10),
                center.m_7918_(-10,0,10),  center.m_7918_(10,0,10)
        };
        for (BlockPos base : towers) {
            // Each corner tower is a 3x3 shell with a hollow centre column, 11 layers high, capped
            // at y=11.
            for (int y = 0; y <= 10; y++) for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                boolean edge = Math.abs(dx) == 1 || Math.abs(dz) == 1;
                if (edge) level.m_7731_(base.m_7918_(dx, y, dz), Blocks.f_152589_.m_49966_(), 3);
            }
            level.m_7731_(base.m_7918_(0, 11, 0), Blocks.f_50682_.m_49966_(), 3);
        }

        for (int dx = -5; dx <= 5; dx++)
            for (int dz = -5; dz <= 5; dz++)
                if (Math.abs(dx) == 5 || Math.abs(dz) == 5)
                    level.m_7731_(center.m_7918_(dx, 0, dz), Blocks.f_50737_.m_49966_(), 3);
        level.m_7731_(center, Blocks.f_50723_.m_49966_(), 3);
        level.m_7731_(center.m_7494_(), Blocks.f_50724_.m_49966_(), 3);
        level.m_7731_(center.m_6630_(2), Blocks.f_50268_.m_49966_(), 3);
        level.m_7731_(center.m_122013_(3), Blocks.f_220857_.m_49966_(), 3);
        level.m_7731_(center.m_122020_(3), Blocks.f_220858_.m_49966_(), 3);
        level.m_7731_(center.m_122030_(3), Blocks.f_50729_.m_49966_(), 3);
        level.m_7731_(center.m_122025_(3), Blocks.f_50729_.m_49966_(), 3);

        // The step of 3 places five markers per side, at -6, -3, 0, 3 and 6 along each edge 7
        // blocks out.
        for (int i = -6; i <= 6; i += 3) {
            level.m_7731_(center.m_7918_(i, 0, -7), Blocks.f_50682_.m_49966_(), 3);
            level.m_7731_(center.m_7918_(i, 0, 7),  Blocks.f_50682_.m_49966_(), 3);
            level.m_7731_(center.m_7918_(-7, 0, i), Blocks.f_50682_.m_49966_(), 3);
            level.m_7731_(center.m_7918_(7, 0, i),  Blocks.f_50682_.m_49966_(), 3);
        }

        level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.85F, 0.2F), 2.0F),
                center.m_123341_() + 0.5, center.m_123342_() + 2.0, center.m_123343_() + 0.5,
                180, 8.0, 3.0, 8.0, 0.08D);
    }

    private static boolean isDoomAltarCore(BlockPos pos) {
        // This is false while DOOM_ALTAR_POS is null. The core sits at the same two-step offset
        // the builder uses for its third centre block.
        return DOOM_ALTAR_POS != null && pos.equals(DOOM_ALTAR_POS.m_6630_(2));
    }

    private static void summonDoctorDoomFromAltar(ServerLevel level, BlockPos corePos, Player breaker) {
        GalaxyBossStateData history = GalaxyBossStateData.get(level.m_7654_());
        // The persisted history allows Doctor Doom only once per world. It is marked only after
        // the entity is added, so a null creation lets a later break retry.
        if (history.wasSpawned("doctor_doom")) return;
        DoctorDoomBossEntity boss = ModEntities.DOCTOR_DOOM_BOSS.get().m_20615_(level);
        if (boss == null) return;
        // If the altar position is unknown, the boss spawns at the broken core instead.
        BlockPos spawn = DOOM_ALTAR_POS == null ? corePos : DOOM_ALTAR_POS.m_7494_();
        boss.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_() + 1.0, spawn.m_123343_() + 0.5,
                breaker.m_146908_() + 180.0F, 0.0F);
        boss.m_21530_();
        boss.m_20049_("galaxy_resident_doctor_doom");
        level.m_7967_(boss);
        history.markSpawned("doctor_doom");
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_(
                "§8[§2Дум§8] §cАлтарь разрушен. Доктор Дум пришёл за силой."), false);
        level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 1.0F, 0.25F), 2.5F),
                spawn.m_123341_() + 0.5, spawn.m_123342_() + 1.5, spawn.m_123343_() + 0.5,
                220, 3.8, 2.2, 3.8, 0.10D);
    }

    private static void handleFireGodAltarAndBoss(MinecraftServer server) {
        if (server == null) return;
        ServerLevel nether = server.m_129880_(FIRE_GOD_ALTAR_DIMENSION);
        if (nether == null) return;
        // The altar is generated once, on the first check after server tick 80. The flag is
        // static, so it lasts only for the running process and is not stored with the world.
        if (!FIRE_GOD_ALTAR_GENERATED && server.m_129921_() > 80) {
            generateFireGodAltar(nether);
            FIRE_GOD_ALTAR_GENERATED = true;
        }
        // Activation is checked every 20 server ticks and the boss every 10, so both cost nothing
        // on the other ticks.
        if (server.m_129921_() % 20 == 0) {
            checkFireGodAltarActivation(nether);
        }
        if (server.m_129921_() % 10 == 0) {
            tickFireGodBoss(server);
        }
    }

    private static void generateFireGodAltar(ServerLevel level) {
        BlockPos c = FIRE_GOD_ALTAR_POS;
        level.m_46865_(c);

        // The outer disc at y-1 takes cells up to distance 9, and the inner layer at y-2 up to 6.
        // For example, dx=6, dz=6 gives about 8.49, so that cell is in the outer disc only.
        for (int dx = -9; dx <= 9; dx++) {
            for (int dz = -9; dz <= 9; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                BlockPos p = c.m_7918_(dx, -1, dz);
                if (dist <= 9.0) {
                    level.m_7731_(p, Blocks.f_50734_.m_49966_(), 3);
                }
                if (dist <= 6.0) {
                    level.m_7731_(c.m_7918_(dx, -2, dz), Blocks.f_50137_.m_49966_(), 3);
                }
            }
        }

        level.m_7731_(c, Blocks.f_50723_.m_49966_(), 3);
        level.m_7731_(c.m_7494_(), Blocks.f_50083_.m_49966_(), 3);

        FireGodAltarCell[] cells = fireGodAltarCells(c);
        for (FireGodAltarCell cell : cells) {
            BlockPos p = cell.pos;
            // The stone block under each cell replaces the disc block placed there earlier, so
            // this loop must run after the disc loop.
            level.m_7731_(p.m_7495_(), cell.block.m_49966_(), 3);
            level.m_7731_(p, Blocks.f_50489_.m_49966_(), 3);
            level.m_7731_(p.m_7494_(), Blocks.f_50016_.m_49966_(), 3);

            for (Direction d : Direction.Plane.HORIZONTAL) {
                level.m_7731_(p.m_121945_(d).m_7495_(), Blocks.f_50706_.m_49966_(), 3);
            }
        }
    }

    private static boolean isFireGodAltarProtectedBlock(LevelAccessor level, BlockPos pos) {
        if (level == null || pos == null) return false;
        // Protection applies only in dimensions whose key text contains "nether".
        if (!level.m_6042_().f_63837_().toString().contains("nether")) return false;

        BlockPos c = FIRE_GOD_ALTAR_POS;
        int dx = pos.m_123341_() - c.m_123341_();
        int dy = pos.m_123342_() - c.m_123342_();
        int dz = pos.m_123343_() - c.m_123343_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);

        // The band covers the two floor layers and a few blocks above. A radius of 10.5 reaches
        // past the outer disc of radius 9.
        if (dy >= -3 && dy <= 4 && horizontal <= 10.5) return true;

        for (FireGodAltarCell cell : fireGodAltarCells(c)) {
            if (pos.m_123331_(cell.pos) <= 6.0) return true;
            if (pos.m_123331_(cell.pos.m_7495_()) <= 6.0) return true;
            if (pos.m_123331_(cell.pos.m_7494_()) <= 6.0) return true;
        }
        return false;
    }

    private static String fireGodAltarCellKey(FireGodAltarCell cell) {
        // For example, the first cell is offset (0, 0, -6) from (6666, 129, 6666), which gives the
        // key "infinity:space_stone@6666,129,6660".
        return cell.itemId + "@" + cell.pos.m_123341_() + "," + cell.pos.m_123342_() + "," + cell.pos.m_123343_();
    }

    private static void checkFireGodAltarActivation(ServerLevel level) {
        if (FIRE_GOD_BOSS_SUMMONED) return;
        BlockPos c = FIRE_GOD_ALTAR_POS;
        if (!level.m_46805_(c)) return;

        FireGodAltarCell[] cells = fireGodAltarCells(c);
        for (FireGodAltarCell cell : cells) {
            // The key holds both the item id and the cell position, so a stone counts only at its
            // own cell.
            if (!FIRE_GOD_ALTAR_INSERTED_CELLS.contains(fireGodAltarCellKey(cell))) {
                drawFireGodAltarIdle(level);
                return;
            }
        }

        // Once all six keys are present, the set is cleared and every cell is reset. A later
        // summoning needs all six stones again.
        FIRE_GOD_ALTAR_INSERTED_CELLS.clear();
        for (FireGodAltarCell cell : cells) {
            level.m_7731_(cell.pos, Blocks.f_50489_.m_49966_(), 3);
            level.m_7731_(cell.pos.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        }
        // The boss appears two blocks above the altar centre, not on a cell.
        spawnFireGodBoss(level, c.m_6630_(2));
    }

    private static FireGodAltarCell[] fireGodAltarCells(BlockPos center) {
        return new FireGodAltarCell[] {
                new FireGodAltarCell(center.m_7918_(0, 0, -6), Blocks.f_50501_, "infinity:space_stone"),
                new FireGodAltarCell(center.m_7918_(5, 0, -3), Blocks.f_50504_, "infinity:reality_stone"),
                new FireGodAltarCell(center.m_7918_(5, 0, 3), Blocks.f_50500_, "infinity:power_stone"),
                new FireGodAltarCell(center.m_7918_(0, 0, 6), Blocks.f_50495_, "infinity:time_stone"),
                new FireGodAltarCell(center.m_7918_(-5, 0, 3), Blocks.f_50543_, "infinity:soul_stone"),
                new FireGodAltarCell(center.m_7918_(-5, 0, -3), Blocks.f_50494_, "infinity:mind_stone")
        };
    }

    private static void drawFireGodAltarIdle(ServerLevel level) {
        // Idle particles are drawn only when the level time is a multiple of 40.
        if (level.m_46467_() % 40L != 0L) return;
        BlockPos c = FIRE_GOD_ALTAR_POS;
        level.m_8767_(ParticleTypes.f_123744_, c.m_123341_() + 0.5, c.m_123342_() + 1.3, c.m_123343_() + 0.5,
                12, 0.5, 0.5, 0.5, 0.02D);
        for (FireGodAltarCell cell : fireGodAltarCells(c)) {
            level.m_8767_(ParticleTypes.f_123809_, cell.pos.m_123341_() + 0.5, cell.pos.m_123342_() + 1.2, cell.pos.m_123343_() + 0.5,
                    3, 0.25, 0.25, 0.25, 0.0D);
        }
    }

    private static void spawnFireGodBoss(ServerLevel level, BlockPos pos) {
        if (FIRE_GOD_BOSS_SUMMONED) return;
        FireGodBossEntity boss = ModEntities.FIRE_GOD_BOSS.get().m_20615_(level);
        if (boss == null) return;
        boss.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        boss.m_20049_("galaxy_fire_god_boss");
        boss.m_6593_(Component.m_237113_("§6Бог Огня"));
        boss.m_20340_(true);
        boss.m_21530_();
        level.m_7967_(boss);
        // The flag is set only after the entity was added. If creation returns null, nothing is
        // marked and a later activation can retry.
        FIRE_GOD_BOSS_SUMMONED = true;
        FIRE_GOD_BOSS_LAST_HIT_TICK.put(boss.m_20148_(), level.m_7654_().m_129921_());
        level.m_254849_(boss, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 3.0F, Level.ExplosionInteraction.NONE);
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_("§cБог Огня пробудился на крыше ада!"), false);
    }

    private static void tickFireGodBoss(MinecraftServer server) {
        boolean found = false;
        for (ServerLevel level : server.m_129785_()) {
            // The box reaches 450 blocks around the altar position and is searched in every level,
            // not only the altar's dimension.
            for (LivingEntity boss : level.m_6443_(LivingEntity.class,
                    new AABB(FIRE_GOD_ALTAR_POS).m_82400_(450.0D),
                    e -> e.m_19880_().contains("galaxy_fire_god_boss"))) {
                if (!boss.m_6084_()) continue;
                found = true;
                boss.m_20095_();
                boss.f_19789_ = 0.0F;
                // putIfAbsent keeps an existing hit tick and only seeds bosses that have no entry
                // yet, such as ones loaded without going through spawnFireGodBoss.
                FIRE_GOD_BOSS_LAST_HIT_TICK.putIfAbsent(boss.m_20148_(), server.m_129921_());
            }
        }
        // If no living tagged boss is found in any level, the flag is cleared and the altar can
        // summon again.
        if (!found) FIRE_GOD_BOSS_SUMMONED = false;
    }

    private static void fireGodBossAttack(ServerLevel level, LivingEntity boss, boolean phase2) {
        LivingEntity target = null;
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_7500_() || player.m_5833_()) continue;
            double d = player.m_20280_(boss);
            // Only the nearest eligible player within the limit is hit. The limit is 2304 (48
            // squared) in phase 2 and 1296 (36 squared) otherwise.
            if (d < best && d <= (phase2 ? 2304.0 : 1296.0)) {
                best = d;
                target = player;
            }
        }
        if (target == null) return;

        Vec3 start = boss.m_20182_().m_82520_(0.0, boss.m_20206_() * 0.55, 0.0);
        Vec3 end = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        Vec3 dir = end.m_82546_(start);
        double len = dir.m_82553_();
        // A near-zero length is skipped so a zero vector is never normalized. The damage below
        // still applies.
        if (len > 0.01) {
            dir = dir.m_82541_();
            // Points are spaced 0.6 apart. For a length of 6.0 that is about 11 points, and the
            // last may be lost to floating-point accumulation.
            for (double d = 0.0; d <= len; d += 0.6) {
                Vec3 p = start.m_82549_(dir.m_82490_(d));
                level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, phase2 ? 0.05F : 0.35F, 0.0F), phase2 ? 2.0F : 1.4F),
                        p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.04, 0.04, 0.04, 0.0D);
                level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.03, 0.03, 0.03, 0.01D);
            }
        }
        // Phase 2 deals 48 damage instead of 30 and sets 14 instead of 8. It also adds a 1.8
        // explosion at the target that uses ExplosionInteraction.NONE.
        target.m_6469_(level.m_269111_().m_269425_(), phase2 ? 48.0F : 30.0F);
        target.m_20254_(phase2 ? 14 : 8);
        if (phase2) {
            level.m_254849_(boss, target.m_20185_(), target.m_20186_(), target.m_20189_(), 1.8F, Level.ExplosionInteraction.NONE);
        }
    }

    private static class ScheduledTask {
        /**
         * ticks is mutable so the task can count down in place.
         */
        int ticks;
        final Runnable action;

        ScheduledTask(int ticks, Runnable action) {
            this.ticks = ticks;
            this.action = action;
        }
    }

    private record VisionObservationState(UUID target, net.minecraft.resources.ResourceKey<Level> anchorDimension,
                                          Vec3 anchor, float yRot, float xRot, GameType previousGameMode) {}

    private record DoomTechSite(String dimension, BlockPos pos) {}

    private static final class EgoPlanetBuildJob {
        /**
         * The phases run in increasing order, and each one uses its own cursor fields below.
         */
        static final int PHASE_FORCE_CHUNKS = 0;
        static final int PHASE_WAIT_FOR_CHUNKS = 1;
        static final int PHASE_TERRAIN = 2;
        static final int PHASE_CLEAR_CASTLE = 3;
        static final int PHASE_FINISH_CASTLE = 4;

        final ServerLevel level;
        int phase = PHASE_FORCE_CHUNKS;
        /**
         * The chunk cursor starts at -6, and chunk -6 begins at block -96. This matches the
         * starting terrain cursor.
         */
        int forceChunkX = -6;
        int forceChunkZ = -6;
        int terrainX = -96;
        int terrainZ = -96;
        int clearX = -42;
        /**
         * Clearing starts at the castle centre height, 42 blocks out on both horizontal axes.
         */
        int clearY = EGO_CASTLE_CENTER.m_123342_();
        int clearZ = -42;

        EgoPlanetBuildJob(ServerLevel level) {
            this.level = level;
        }
    }

    private static class FireGodAltarCell {
        final BlockPos pos;
        final Block block;
        final String itemId;

        FireGodAltarCell(BlockPos pos, Block block, String itemId) {
            this.pos = pos;
            this.block = block;
            this.itemId = itemId;
        }
    }

    private static class FirePortalState {
        final ServerLevel level;
        final Vec3 pos;
        final float yaw;
        final int expiresTick;

        FirePortalState(ServerLevel level, Vec3 pos, float yaw, int expiresTick) {
            this.level = level;
            this.pos = pos;
            this.yaw = yaw;
            this.expiresTick = expiresTick;
        }
    }

    private static class FirePortalPair {
        final ServerLevel sourceLevel;
        final Vec3 a;
        final ServerLevel targetLevel;
        final Vec3 b;
        final int expiresTick;
        final UUID owner;

        FirePortalPair(ServerLevel sourceLevel, Vec3 a, ServerLevel targetLevel, Vec3 b, int expiresTick, UUID owner) {
            this.sourceLevel = sourceLevel;
            this.a = a;
            this.targetLevel = targetLevel;
            this.b = b;
            this.expiresTick = expiresTick;
            this.owner = owner;
        }
    }

    private static class FireCageState {
        final ServerLevel level;
        final Vec3 center;
        final UUID owner;
        final UUID target;
        final int expiresTick;

        FireCageState(ServerLevel level, Vec3 center, UUID owner, UUID target, int expiresTick) {
            this.level = level;
            this.center = center;
            this.owner = owner;
            this.target = target;
            this.expiresTick = expiresTick;
        }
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

}
