/*
 * Builds a fixed structure in one custom dimension, animates it, and runs three timed player
 * processes there: waking the forge, locking the rings so a star beam melts crucible ingots into
 * the casting block, and lifting a player out to the overworld spawn. All state lives in static
 * fields and in maps keyed by player UUID. bindStateTo wipes that state whenever a different
 * server instance is seen, and ensure, tick, tryActivateForge and tryOperateForge call it before
 * they read state. The public handlers mainly record tick timestamps, jobs and item changes. tick,
 * given the server each tick, compares those timestamps with the dimension's game time to move the
 * rings, run the melt and pour, hand out finished weapons and advance Bifrost jobs, which run on
 * overworld time. Animated ring blocks are written through a position cache so that unchanged
 * positions are skipped.
 */
package com.quavilio.galactus.thor;

import com.quavilio.galactus.entity.BifrostEffectEntity;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.entity.StrangeMagicEffectEntity;
import com.quavilio.galactus.item.MjolnirCastingBlock;
import com.quavilio.galactus.item.ModBlocks;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.item.UruCrucibleBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Nidavellir realm: builds the star forge and runs the forging ritual and the Bifrost return. */
public final class NidavellirForge {
    /**
     * Holds only static members and is never instantiated.
     */
    private NidavellirForge() {}

    /**
     * Last block written at each animated ring position, so setRingBlockIfChanged can skip
     * positions whose block has not changed. It is cleared on a server change and by
     * restoreThickRings, whose direct writes bypass it.
     */
    private static final Map<BlockPos, Block> RING_BLOCK_CACHE = new HashMap<>();

    /**
     * Every public handler returns false for players whose level key differs from this one, and
     * ensure, tick and forceRebuild do nothing if the server has no level for it.
     */
    public static final ResourceKey<Level> DIMENSION = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("galaxy", "nidavellir"));

    /**
     * Center of the star sphere and of all four rings; the beam, the hazard distances, the ambient
     * particles and the aperture tunnel are all measured from here.
     */
    public static final BlockPos STAR_CENTER = new BlockPos(0, 92, 0);
    /**
     * Anvil spot: tryStartForge accepts clicks within 3 blocks of it, and finished weapons spawn
     * just above it.
     */
    public static final BlockPos FORGE_POS = new BlockPos(0, 92, 158);
    /**
     * Crucible position and the far end of the star beam; the melt reads and rewrites the ingot
     * count of the block placed here.
     */
    public static final BlockPos SMELTER_POS = new BlockPos(0, 95, 140);
    /**
     * Ritual spot: tryActivateForge reacts only to clicks on exactly this position.
     */
    public static final BlockPos GATE_LODESTONE_POS = new BlockPos(0, 92, 188);
    public static final BlockPos GATE_ROD_POS = GATE_LODESTONE_POS.m_7494_();
    /**
     * Lever position; tryOperateForge ignores clicks anywhere else.
     */
    public static final BlockPos RING_CONTROL_POS = new BlockPos(-8, 94, 145);
    /**
     * Casting block whose mold type, packed flag and stage decide whether a stellar pour can start
     * and continue.
     */
    public static final BlockPos CASTING_POS = new BlockPos(0, 92, 150);

    /**
     * ensure reads the block here to choose between skipping, upgrading or building.
     * buildReimagined writes it last, so an interrupted build is redone on the next ensure.
     */
    private static final BlockPos BUILD_MARKER = new BlockPos(0, 84, 158);
    /**
     * Ring radii in blocks from STAR_CENTER. The built thick rings span radius-4 to radius+4, and
     * the animated markers also redraw radius+1 for the inner horizontal, outer horizontal and YZ
     * rings.
     */
    private static final int H_RING_INNER = 38;
    private static final int H_RING_OUTER = 62;
    private static final int V_RING_RADIUS = 50;
    // Ring angles once fully aligned for forging.
    private static final double HORIZONTAL_FORGE_ANGLE = 90.0;
    private static final double YZ_FORGE_ANGLE = 0.0;
    private static final double XZ_FORGE_ANGLE = 0.0;
    private static final long FORGE_DURATION_TICKS = 160L; // 8 seconds.
    /**
     * Ticks over which the rings ease open after the earliest forge job starts; RING_CLOSE_TICKS
     * is the matching close after the last job finishes or a lock expires.
     */
    private static final long RING_OPEN_TICKS = 52L;
    private static final long RING_CLOSE_TICKS = 48L;
    /**
     * A Bifrost trip lasts 34 + 36 = 70 overworld ticks: the player rises BIFROST_HEIGHT blocks in
     * this realm, then descends the same height onto the overworld spawn.
     */
    private static final long BIFROST_LIFT_TICKS = 34L;
    private static final long BIFROST_DESCEND_TICKS = 36L;
    private static final double BIFROST_HEIGHT = 9.0;
    // 3 minutes.
    private static final long FORGE_ACTIVATION_TICKS = 3600L;
    /**
     * At most one ForgeJob per player UUID; a non-empty map counts as forging and drives ring
     * opening, sparks and hazards.
     */
    private static final Map<UUID, ForgeJob> JOBS = new HashMap<>();
    private static final Map<UUID, BifrostJob> BIFROST_JOBS = new HashMap<>();
    /**
     * Long.MIN_VALUE means no closing animation is running; otherwise it holds the tick the close
     * began.
     */
    private static long ringClosingStart = Long.MIN_VALUE;
    /**
     * Tick up to which tryStartForge accepts anvil clicks; it is set by activation and overwritten
     * by ring alignment.
     */
    private static long forgeAwakenedUntil = 0L;
    /**
     * While the dimension time is below this value the rings are held aligned and the beam can
     * run.
     */
    private static long ringsLockedUntil = 0L;
    /**
     * Long.MIN_VALUE means unset; otherwise alignment counts 60 ticks and the beam 160 ticks from
     * this tick.
     */
    private static long ringAlignmentStart = Long.MIN_VALUE;
    /**
     * Set by tryOperateForge when mold and crucible are ready; cleared when the pour begins or its
     * preconditions vanish.
     */
    private static boolean pendingStellarPour = false;
    /**
     * Lets tick run the ring restore and close exactly once after a lock expires.
     */
    private static boolean ringsWereLocked = false;
    /**
     * Until this tick, molten channel blocks are left in place after a pour begins.
     */
    private static long moltenAnimationUntil = 0L;
    /**
     * Long.MIN_VALUE until the first beam-ready tick of a pending pour, which starts the 1200-tick
     * melt.
     */
    private static long stellarMeltStart = Long.MIN_VALUE;
    /**
     * Tick before which the ring lever only reports a cooldown.
     */
    private static long nextRingStopAllowed = 0L;
    private static final long STELLAR_MELT_TICKS = 1200L; // 60 s of star-beam melting before the pour completes.
    private static final long STELLAR_BEAM_DELAY_TICKS = 160L; // delay from ring alignment to the star beam.

    /**
     * Server instance the static state belongs to; compared by reference in bindStateTo.
     */
    private static MinecraftServer stateServer;

    /**
     * Any server other than the stored one resets every job, the ring cache and every timestamp,
     * because ticks recorded against another server's time would be meaningless here.
     */
    private static void bindStateTo(MinecraftServer server) {
        if (stateServer == server) return;
        stateServer = server;
        JOBS.clear();
        BIFROST_JOBS.clear();
        RING_BLOCK_CACHE.clear();
        ringClosingStart = Long.MIN_VALUE;
        forgeAwakenedUntil = 0L;
        ringsLockedUntil = 0L;
        ringAlignmentStart = Long.MIN_VALUE;
        pendingStellarPour = false;
        ringsWereLocked = false;
        moltenAnimationUntil = 0L;
        stellarMeltStart = Long.MIN_VALUE;
        nextRingStopAllowed = 0L;
    }

    /**
     * Makes sure the realm exists: it holds the whole build area while reading the marker and then
     * builds, upgrades or leaves the structure as it is. It returns quietly when the server or the
     * dimension is missing.
     */
    public static void ensure(MinecraftServer server) {
        if (server == null) return;
        bindStateTo(server);
        ServerLevel level = server.m_129880_(DIMENSION);
        if (level == null) return;
        // Keep the whole build area loaded while checking or building it.
        int radius = 208;
        for (int cx = (STAR_CENTER.m_123341_() - radius) >> 4; cx <= (STAR_CENTER.m_123341_() + radius) >> 4; cx++)
            for (int cz = (STAR_CENTER.m_123343_() - radius) >> 4; cz <= (STAR_CENTER.m_123343_() + radius) >> 4; cz++) {
                level.m_8602_(cx, cz, true);
                level.m_6325_(cx, cz);
            }
        // The finally block releases the same chunk range with false whichever branch ran, even if
        // building throws.
        try {
            BlockState marker = level.m_8055_(BUILD_MARKER);
            // An already current marker needs nothing; either of two older marker blocks triggers
            // only the platform removal and a marker update; any other block triggers a full
            // build.
            if (marker.m_60713_(Blocks.f_50723_)) {
                // Already built; nothing to do.
            } else if (marker.m_60713_(Blocks.f_50273_) || marker.m_60713_(Blocks.f_50569_)) {
                removeOldControlPlatform(level); // older build: drop the old control platform and mark it current.
                level.m_7731_(BUILD_MARKER, Blocks.f_50723_.m_49966_(), 2);
            } else {
                // Reached for any other block at the marker, including a cleared one after
                // forceRebuild.
                buildReimagined(level);
            }
        } finally {
            for (int cx = (STAR_CENTER.m_123341_() - radius) >> 4; cx <= (STAR_CENTER.m_123341_() + radius) >> 4; cx++)
                for (int cz = (STAR_CENTER.m_123343_() - radius) >> 4; cz <= (STAR_CENTER.m_123343_() + radius) >> 4; cz++) level.m_8602_(cx, cz, false);
        }
    }

    /** Builds the realm: star, rings, forge hall, casting station and gate. */
    private static void buildReimagined(ServerLevel level) {
        // Clear the volume.
        for (int x = -76; x <= 76; x++) for (int z = -70; z <= 200; z++) for (int y = 43; y <= 140; y++) {
            // Below y 114 the whole box is cleared; from 114 to 140 only the cross-shaped slabs
            // with |x| ≤ 3 or |z| ≤ 3 are cleared. The air check avoids rewriting cells that are
            // already empty.
            if (y <= 113 || Math.abs(x) <= 3 || Math.abs(z) <= 3) {
                BlockPos clear = new BlockPos(x,y,z); if(!level.m_8055_(clear).m_60795_()) level.m_7731_(clear, Blocks.f_50016_.m_49966_(), 2); }
        }

        // The star is a sphere of radius 15.2 with three layers: a solid core below distance 6, a
        // two-block checkerboard by the parity of x+y+z up to 11.5, then a sparse shell.
        for (int x = -15; x <= 15; x++) for (int y = -15; y <= 15; y++) for (int z = -15; z <= 15; z++) {
            double d = Math.sqrt((double)(x*x+y*y+z*z));
            if (d > 15.2) continue;
            // In the shell, bit 2 of x*17+y*31+z*13 picks the block. For example (12,0,0) gives
            // 204, bit clear, so a block is placed; (15,0,0) gives 255, bit set, so the cell stays
            // empty.
            Block b = d < 6.0 ? Blocks.f_50701_ : d < 11.5 ? (((x+y+z) & 1)==0 ? Blocks.f_50141_ : Blocks.f_50450_) : (((x*17+y*31+z*13)&2)==0 ? Blocks.f_50386_ : Blocks.f_50016_);
            if(b!=Blocks.f_50016_) level.m_7731_(STAR_CENTER.m_7918_(x,y,z), b.m_49966_(), 2);
        }
        // Each thick ring is 81 stacked thin rings, giving a 9 × 9 cross-section around the given
        // radius.
        buildThickHorizontalRing(level, STAR_CENTER, H_RING_INNER, Blocks.f_50735_, Blocks.f_50706_);
        buildThickHorizontalRing(level, STAR_CENTER, H_RING_OUTER, Blocks.f_220863_, Blocks.f_50706_);
        buildThickVerticalRingYZ(level, STAR_CENTER, V_RING_RADIUS, Blocks.f_50735_, Blocks.f_152587_);
        buildThickVerticalRingXZ(level, STAR_CENTER, V_RING_RADIUS, Blocks.f_220863_, Blocks.f_152587_);
        // Fixed outer foundry ring.
        buildStationaryFoundryRing(level, STAR_CENTER, 180);

        // Side walls and rails leading towards the star.
        for(int side:new int[]{-1,1}) {
            // The side walls stand at x = ±50, y 84..100, z -4..4. Only the frame edges and the
            // diagonal cells where (y+z) & 7 is 0 are filled.
            for(int y=84;y<=100;y++) for(int z=-4;z<=4;z++) { int x=side*50; if(Math.abs(z)==4||y==84||y==100||((y+z)&7)==0) level.m_7731_(new BlockPos(x,y,z), Blocks.f_152510_.m_49966_(), 2); }
            // The rail runs at y 91 along z = 0 from |x| = 49 inward and stops once |x| drops
            // below 10. Every x divisible by 4 gets a second block one above.
            for(int x=side*49; Math.abs(x)>=10; x-=side) { level.m_7731_(new BlockPos(x,91,0), Blocks.f_50075_.m_49966_(), 2); if(Math.abs(x)%4==0) level.m_7731_(new BlockPos(x,92,0), Blocks.f_152587_.m_49966_(), 2); }
        }

        // Forge platform: outer annulus, inner floor and corner pillars.
        for (int x = -48; x <= 48; x++) for (int z = -48; z <= 48; z++) {
            // Only cells between 34 and 47.5 blocks from FORGE_POS form the annulus; beyond 43 a
            // rim block is used, and inside that the cells where (x+z) & 7 is 0 get a contrasting
            // block.
            double d = Math.sqrt((double)(x*x+z*z)); if(d<34 || d>47.5) continue;
            Block floor=d>43 ? Blocks.f_152578_ : (((x+z)&7)==0 ? Blocks.f_50735_ : Blocks.f_152559_);
            level.m_7731_(FORGE_POS.m_7918_(x,-2,z), Blocks.f_220863_.m_49966_(), 2);
            level.m_7731_(FORGE_POS.m_7918_(x,-1,z), floor.m_49966_(), 2);
        }
        // The 55 × 51 inner floor is written after the annulus, so where its corners (up to about
        // 36.8 from center) overlap the annulus they overwrite it.
        for(int x=-27;x<=27;x++) for(int z=-25;z<=25;z++) {
            level.m_7731_(FORGE_POS.m_7918_(x,-2,z), Blocks.f_220863_.m_49966_(), 2);
            level.m_7731_(FORGE_POS.m_7918_(x,-1,z), (((x+z)&5)==0?Blocks.f_152510_:Blocks.f_152559_).m_49966_(), 2);
        }
        // Four corner pillars at x ±25, z ±18 rise 21 blocks, with a different block at every
        // fifth layer.
        for(int x : new int[]{-25,25}) for(int z : new int[]{-18,18}) {
            for(int y=0;y<=20;y++) level.m_7731_(FORGE_POS.m_7918_(x,y-1,z), (y%5==0?Blocks.f_50706_:Blocks.f_50735_).m_49966_(), 2);
            // The top six layers lean inward one block per layer: for x = -25 the cap runs x
            // -25..-20, and for x = 25 it runs 25..20.
            for(int y=20;y<=25;y++) level.m_7731_(FORGE_POS.m_7918_(x+(x<0?y-20:20-y),y-1,z), Blocks.f_152510_.m_49966_(), 2);
        }
        // Forge hall shell with a front hatch and side/back windows.
        for(int x=-24;x<=24;x++) for(int y=90;y<=112;y++) for(int z=130;z<=176;z++) {
            // Only the six faces of the box x ±24, y 90..112, z 130..176 are written, leaving the
            // hall hollow.
            boolean shell=y==90||y==112||Math.abs(x)==24||z==130||z==176; if(!shell) continue;
            // The front face at z = 130 holds a 37 × 16 hatch. The side and back faces get windows
            // in y 94..108, except where (x+z) & 3 is 0, which leaves solid mullions.
            boolean hatch=z==130&&Math.abs(x)<=18&&y>=93&&y<=108; boolean windows=(Math.abs(x)==24||z==176)&&y>=94&&y<=108&&((x+z)&3)!=0;
            Block b=hatch?Blocks.f_50203_:windows?Blocks.f_50207_:((x+y+z)&3)==0?Blocks.f_152510_:Blocks.f_50735_; level.m_7731_(new BlockPos(x,y,z),b.m_49966_(),2); }
        for(int x=-4;x<=4;x++) for(int y=91;y<=99;y++) level.m_7731_(new BlockPos(x,y,176), Blocks.f_50016_.m_49966_(), 2); // doorway in the back wall
        // A one-block band at y 94 traces the inner perimeter |x| = 19, z = 133 and z = 171.
        for(int x=-19;x<=19;x++) for(int z=133;z<=171;z++) if(Math.abs(x)==19||z==133||z==171) level.m_7731_(new BlockPos(x,94,z), Blocks.f_50183_.m_49966_(), 2);
        // Smelter bed.
        for(int x=-4;x<=4;x++) for(int z=-4;z<=4;z++) level.m_7731_(SMELTER_POS.m_7918_(x,-2,z), Blocks.f_50721_.m_49966_(), 2);
        // Crucible above the smelter bed.
        level.m_7731_(SMELTER_POS, ModBlocks.URU_CRUCIBLE.get().m_49966_(), 2);
        // The block directly beneath the crucible matches the 9 × 9 bed two layers below it.
        level.m_7731_(SMELTER_POS.m_7495_(), Blocks.f_50721_.m_49966_(), 2);
        // Frame behind the crucible.
        for(int x=-9;x<=9;x++) for(int y=0;y<=10;y++) if(Math.abs(x)==9||y==10) level.m_7731_(SMELTER_POS.m_7918_(x,y,7), (y%3==0?Blocks.f_50075_:Blocks.f_152510_).m_49966_(), 2);

        // Open channel stepping down from the crucible towards the casting block.
        for(int z=141;z<=149;z++){int y=94-(z-141)/3;level.m_7731_(new BlockPos(0,y,z),Blocks.f_50016_.m_49966_(),2);level.m_7731_(new BlockPos(-1,y,z),Blocks.f_152578_.m_49966_(),2);level.m_7731_(new BlockPos(1,y,z),Blocks.f_152578_.m_49966_(),2);level.m_7731_(new BlockPos(0,y-1,z),Blocks.f_50734_.m_49966_(),2);}
        // Casting station.
        for(int x=-3;x<=3;x++)for(int z=-3;z<=3;z++)level.m_7731_(CASTING_POS.m_7918_(x,-1,z),Blocks.f_50735_.m_49966_(),2);
        level.m_7731_(CASTING_POS,ModBlocks.MJOLNIR_CASTING_BLOCK.get().m_49966_(),2);
        // The block under the casting block is set separately, after the pad is written.
        level.m_7731_(CASTING_POS.m_7495_(),Blocks.f_50721_.m_49966_(),2);
        // Raised ring control with a floor lever.
        for(int y=-3;y<=-1;y++)for(int x=-2;x<=2;x++)for(int z=-2;z<=2;z++)if(y==-1||Math.abs(x)==2||Math.abs(z)==2)level.m_7731_(RING_CONTROL_POS.m_7918_(x,y,z),(y==-1?Blocks.f_152510_:Blocks.f_50735_).m_49966_(),2);
        level.m_7731_(RING_CONTROL_POS.m_7495_(),Blocks.f_50729_.m_49966_(),2);
        level.m_7731_(RING_CONTROL_POS,Blocks.f_50164_.m_49966_().m_61124_(LeverBlock.f_53179_,AttachFace.FLOOR).m_61124_(LeverBlock.f_54117_,Direction.SOUTH),2);

        // Light strips and pillars along both sides of the hall.
        for(int side : new int[]{-1,1}) {
            int baseX = side*16;
            // On each side, an 8-wide floor strip at y 91 runs from |x| = 16 to 23 over z
            // 131..165, edged one block higher along the outer row and both ends.
            for(int z=131;z<=165;z++) for(int x=0;x<=7;x++) {
                int px=baseX+side*x;
                level.m_7731_(new BlockPos(px,91,z),Blocks.f_50735_.m_49966_(),2);
                if(x==7||z==131||z==165) level.m_7731_(new BlockPos(px,92,z),Blocks.f_50183_.m_49966_(),2);
            }
            // Stations repeat every 6 blocks (z 131, 137, 143, 149, 155, 161, six per side): three
            // blocks at offsets 0, 2 and 4 from the strip edge, and a 16-high column at offset 7.
            for(int z=131;z<=165;z+=6) {
                level.m_7731_(new BlockPos(baseX,92,z),Blocks.f_50620_.m_49966_(),2);
                level.m_7731_(new BlockPos(baseX+side*2,92,z),Blocks.f_50625_.m_49966_(),2);
                level.m_7731_(new BlockPos(baseX+side*4,92,z),Blocks.f_50322_.m_49966_(),2);
                for(int y=93;y<=108;y++) level.m_7731_(new BlockPos(baseX+side*7,y,z),Blocks.f_50184_.m_49966_(),2);
            }
        }
        // Remove the former control platform.
        removeOldControlPlatform(level);

        // Gate walkway and pedestal south of the hall.
        for(int z=177;z<=194;z++)for(int x=-5;x<=5;x++)level.m_7731_(new BlockPos(x,90,z),Blocks.f_50735_.m_49966_(),2);
        // The ritual pair sits at z 188, four blocks in front of the arch at z 192.
        level.m_7731_(GATE_LODESTONE_POS, Blocks.f_50729_.m_49966_(), 2);
        level.m_7731_(GATE_ROD_POS, Blocks.f_152587_.m_49966_(), 2);
        // Gate arch.
        for(int y=91;y<=101;y++)for(int x=-6;x<=6;x++){
            if(Math.abs(x)==6||y==101||(y==100&&Math.abs(x)>=4))
                level.m_7731_(new BlockPos(x,y,192),(y%2==0?Blocks.f_152578_:Blocks.f_50075_).m_49966_(),2);
        }
        // Mark the realm as built.
        level.m_7731_(BUILD_MARKER, Blocks.f_50723_.m_49966_(), 2);
    }
    /**
     * Clears the box x -5..5, z 27..37, y 90..95 cell by cell, whatever it holds.
     */
    private static void removeOldControlPlatform(ServerLevel level){
        for(int x=-5;x<=5;x++)for(int z=27;z<=37;z++)for(int y=90;y<=95;y++) level.m_7731_(new BlockPos(x,y,z),Blocks.f_50016_.m_49966_(),2);
    }

    /** Clears the build marker and immediately rebuilds the whole realm. */
    public static void forceRebuild(MinecraftServer server) {
        if (server == null) return;
        ServerLevel level = server.m_129880_(DIMENSION);
        if (level == null) return;
        // Overwriting the marker makes ensure fall through to a full build, because the new block
        // matches neither marker check.
        level.m_7731_(BUILD_MARKER, Blocks.f_50016_.m_49966_(), 2);
        ensure(server);
    }

    /**
     * Samples the ring once per degree. Each sample lays a 15-block radial line (radial -7..7)
     * five layers deep (y -4..0). The bottom layer and the two outermost rows on each side use the
     * frame block; the rest alternates in 6-degree bands that shift by layer through (deg/6 + y) &
     * 1.
     */
    private static void buildStationaryFoundryRing(ServerLevel level, BlockPos center, int radius) {
        for(int deg=0;deg<360;deg+=1){
            double a=Math.toRadians(deg);double cx=center.m_123341_()+Math.cos(a)*radius,cz=center.m_123343_()+Math.sin(a)*radius;
            for(int radial=-7;radial<=7;radial++) for(int y=-4;y<=0;y++){
                int x=(int)Math.round(cx+Math.cos(a)*radial),z=(int)Math.round(cz+Math.sin(a)*radial);
                Block material=y==-4||Math.abs(radial)>=6?Blocks.f_220863_:(((deg/6+y)&1)==0?Blocks.f_50735_:Blocks.f_152510_);
                level.m_7731_(new BlockPos(x,center.m_123342_()+y,z), material.m_49966_(), 2);
            }
        }
    }

    /** Earlier layout of the realm; no longer called. */
    private static void buildLegacy(ServerLevel level, BlockPos marker) {
        // Clear the hall volume and lay the floor.
        for (int x = -58; x <= 58; x++) for (int z = -50; z <= 104; z++)
            for (int y = 49; y <= 136; y++) level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 2);
        for (int x = -27; x <= 27; x++) for (int z = -18; z <= 98; z++) {
            if (z > 10 && Math.abs(x) > 4 && z < 42) continue;
            level.m_7731_(new BlockPos(x, 91, z), ((Math.abs(x) + Math.abs(z)) & 3) == 0 ? Blocks.f_50735_.m_49966_() : Blocks.f_152559_.m_49966_(), 2);
        }
        for (int z = 0; z <= FORGE_POS.m_123343_(); z++)
            for (int x = -4; x <= 4; x++) level.m_7731_(new BlockPos(x, 91, z), Blocks.f_50735_.m_49966_(), 2);

        // Star core.
        for (int x = -7; x <= 7; x++) for (int y = -7; y <= 7; y++) for (int z = -7; z <= 7; z++) {
            double d = Math.sqrt(x * x + y * y + z * z); if (d > 7.2) continue;
            BlockPos p = STAR_CENTER.m_7918_(x, y, z);
            if (d < 2.8) level.m_7731_(p, Blocks.f_50701_.m_49966_(), 2);
            else if (d < 4.8) level.m_7731_(p, ((x+y+z)&1)==0?Blocks.f_50141_.m_49966_():Blocks.f_50450_.m_49966_(), 2);
            else if (((x*31+y*17+z*13)&3)==0) level.m_7731_(p, Blocks.f_50386_.m_49966_(), 2);
        }
        buildHorizontalRing(level, STAR_CENTER, H_RING_INNER, Blocks.f_50735_, Blocks.f_50706_);
        buildHorizontalRing(level, STAR_CENTER, H_RING_INNER + 1, Blocks.f_152559_, Blocks.f_50706_);
        buildHorizontalRing(level, STAR_CENTER, H_RING_OUTER, Blocks.f_50730_, Blocks.f_50706_);
        buildHorizontalRing(level, STAR_CENTER, H_RING_OUTER + 1, Blocks.f_50734_, Blocks.f_50706_);
        buildVerticalRingYZ(level, STAR_CENTER, V_RING_RADIUS, Blocks.f_50735_, Blocks.f_152587_);
        buildVerticalRingXZ(level, STAR_CENTER, V_RING_RADIUS, Blocks.f_50735_, Blocks.f_152587_);
        buildVerticalRingYZ(level, STAR_CENTER, V_RING_RADIUS + 1, Blocks.f_50730_, Blocks.f_152587_);
        for (int z = STAR_CENTER.m_123343_() + 8; z < FORGE_POS.m_123343_(); z++) {
            level.m_7731_(new BlockPos(0, STAR_CENTER.m_123342_(), z), Blocks.f_50489_.m_49966_().m_60717_(Rotation.CLOCKWISE_90), 2);
            for (int x : new int[]{-2,2}) {
                level.m_7731_(new BlockPos(x, STAR_CENTER.m_123342_()-1, z), Blocks.f_50183_.m_49966_(), 2);
                if ((z & 1) == 0) level.m_7731_(new BlockPos(x, STAR_CENTER.m_123342_()+1, z), Blocks.f_152510_.m_49966_(), 2);
            }
            if (z % 3 == 0) {
                level.m_7731_(new BlockPos(-1, STAR_CENTER.m_123342_(), z), Blocks.f_152587_.m_49966_().m_60717_(Rotation.CLOCKWISE_90), 2);
                level.m_7731_(new BlockPos(1, STAR_CENTER.m_123342_(), z), Blocks.f_152587_.m_49966_().m_60717_(Rotation.COUNTERCLOCKWISE_90), 2);
            }
        }

        // Round forge platform.
        for (int x = -22; x <= 22; x++) for (int z = -20; z <= 20; z++) {
            double d = Math.sqrt(x * x + z * z);
            if (d > 21.5) continue;
            BlockPos p = FORGE_POS.m_7918_(x, -1, z);
            level.m_7731_(p, d > 18.5 ? Blocks.f_50721_.m_49966_() : Blocks.f_50735_.m_49966_(), 2);
            if (d <= 17.0) level.m_7731_(FORGE_POS.m_7918_(x, 0, z), Blocks.f_50016_.m_49966_(), 2);
        }
        level.m_7731_(marker, Blocks.f_50729_.m_49966_(), 2);

        // Smelter basin with side walls.
        for (int x = -5; x <= 5; x++) for (int z = -4; z <= 4; z++) {
            boolean rim = Math.abs(x) == 5 || Math.abs(z) == 4; BlockPos p = SMELTER_POS.m_7918_(x,0,z);
            level.m_7731_(p, (rim ? Blocks.f_50721_ : Blocks.f_50016_).m_49966_(), 2);
            level.m_7731_(p.m_7495_(), (rim?Blocks.f_50735_:Blocks.f_50450_).m_49966_(), 2);
        }
        for(int y=-2;y<=0;y++)for(int x:new int[]{-6,6})for(int z=-5;z<=5;z++)level.m_7731_(SMELTER_POS.m_7918_(x,y,z),Blocks.f_152510_.m_49966_(),2);
        for(int x=-3;x<=3;x++)level.m_7731_(SMELTER_POS.m_7918_(x,1,3),Blocks.f_50183_.m_49966_(),2);

        // Sloped channel.
        for (int z = 55; z <= 64; z++) {
            int y = 94 - ((z - 55) / 4);
            level.m_7731_(new BlockPos(0,y,z), Blocks.f_50450_.m_49966_(), 2);
            level.m_7731_(new BlockPos(-1,y,z), Blocks.f_152510_.m_49966_(), 2);
            level.m_7731_(new BlockPos(1,y,z), Blocks.f_152510_.m_49966_(), 2);
        }

        // Hammer mold around the anvil.
        fillHammerMold(level, FORGE_POS);
        level.m_7731_(FORGE_POS, Blocks.f_50322_.m_49966_(), 2);
        level.m_7731_(FORGE_POS.m_122012_(), Blocks.f_50327_.m_49966_(), 2);
        level.m_7731_(FORGE_POS.m_122012_().m_7495_(), Blocks.f_50721_.m_49966_(), 2);
        for (int x : new int[]{-10, 10}) for (int z : new int[]{-10, 10}) {
            level.m_7731_(FORGE_POS.m_7918_(x,0,z), Blocks.f_50256_.m_49966_(), 2);
            level.m_7731_(FORGE_POS.m_7918_(x,1,z), Blocks.f_50084_.m_49966_(), 2);
            level.m_7731_(FORGE_POS.m_7918_(x,2,z), Blocks.f_152587_.m_49966_(), 2);
        }

        // Wall behind the smelter.
        for(int x=-16;x<=16;x++){
            level.m_7731_(SMELTER_POS.m_7918_(x,-2,6), Blocks.f_152510_.m_49966_(), 2);
            if(Math.abs(x)%3==0) level.m_7731_(SMELTER_POS.m_7918_(x,-1,6), Blocks.f_50183_.m_49966_(), 2);
        }
        for(int y=-2;y<=9;y++){
            level.m_7731_(SMELTER_POS.m_7918_(-16,y,6), Blocks.f_50075_.m_49966_(), 2);
            level.m_7731_(SMELTER_POS.m_7918_(16,y,6), Blocks.f_50075_.m_49966_(), 2);
        }
        for(int x=-16;x<=16;x++) if(Math.abs(x)<=14||Math.abs(x)==16) level.m_7731_(SMELTER_POS.m_7918_(x,10,6), Blocks.f_152578_.m_49966_(), 2);

        // Path to the gate and side workstations.
        for(int z=FORGE_POS.m_123343_()+12;z<=GATE_LODESTONE_POS.m_123343_();z++) for(int x=-4;x<=4;x++) level.m_7731_(new BlockPos(x,91,z),Blocks.f_50735_.m_49966_(),2);
        for(int side:new int[]{-1,1}){int baseX=side*14;
            for(int z=14;z<=28;z++){level.m_7731_(new BlockPos(baseX,91,z),Blocks.f_50735_.m_49966_(),2); if((z&1)==0)level.m_7731_(new BlockPos(baseX,92,z),Blocks.f_50183_.m_49966_(),2);}
            level.m_7731_(new BlockPos(baseX,92,18),Blocks.f_50620_.m_49966_(),2); level.m_7731_(new BlockPos(baseX,92,21),Blocks.f_50625_.m_49966_(),2); level.m_7731_(new BlockPos(baseX,92,24),Blocks.f_50322_.m_49966_(),2); level.m_7731_(new BlockPos(baseX,93,18),Blocks.f_50084_.m_49966_(),2); level.m_7731_(new BlockPos(baseX,93,24),Blocks.f_50184_.m_49966_(),2); for(int y=93;y<=100;y++)level.m_7731_(new BlockPos(baseX,y,12),Blocks.f_50184_.m_49966_(),2); for(int z=15;z<=27;z+=4)level.m_7731_(new BlockPos(baseX+side,93,z),Blocks.f_50681_.m_49966_(),2);
        }
        level.m_7731_(new BlockPos(0,91,31),Blocks.f_50734_.m_49966_(),2); level.m_7731_(new BlockPos(0,92,31),Blocks.f_50016_.m_49966_(),2); level.m_7731_(new BlockPos(0,93,31),Blocks.f_152587_.m_49966_(),2); for(int x=-1;x<=1;x++)for(int z=30;z<=32;z++){ if(x==0&&z==31)continue; level.m_7731_(new BlockPos(x,91,z),Blocks.f_152510_.m_49966_(),2);}

        // Gate pedestal and pylons.
        level.m_7731_(GATE_LODESTONE_POS, Blocks.f_50729_.m_49966_(), 2);
        level.m_7731_(GATE_ROD_POS, Blocks.f_152587_.m_49966_(), 2);
        for(int y=82;y<=88;y++){int width=y==88?2:4; level.m_7731_(new BlockPos(-width,y+10,37),y%2==0?Blocks.f_152510_.m_49966_():Blocks.f_50075_.m_49966_(),2); level.m_7731_(new BlockPos(width,y+10,37),y%2==0?Blocks.f_152510_.m_49966_():Blocks.f_50075_.m_49966_(),2);}
        for(int x=-4;x<=4;x++) if(Math.abs(x)<=2||Math.abs(x)==4) level.m_7731_(new BlockPos(x,98,37),Blocks.f_152578_.m_49966_(),2);
    }
    /**
     * Places 90 samples, one every 4 degrees, so at radius 38 they sit about 2.65 blocks apart.
     * Alternate 12-degree arcs ((deg/12) & 1) sit one block higher, and deg % 18 == 0 with
     * 4-degree steps marks every 36 degrees, 10 accents in all.
     */
    private static void buildHorizontalRing(ServerLevel level, BlockPos center, int radius, Block main, Block accent) {
        for (int deg = 0; deg < 360; deg += 4) {
            double a = Math.toRadians(deg);
            int x = center.m_123341_() + (int)Math.round(Math.cos(a)*radius), z = center.m_123343_() + (int)Math.round(Math.sin(a)*radius), y = center.m_123342_() + (((deg/12)&1)==0 ? 0 : 1);
            level.m_7731_(new BlockPos(x,y,z), (deg%18==0?accent:main).m_49966_(), 2);
        }
    }
    /**
     * The accent block is passed on only where |radial|+|vertical| is even. For radial 1, vertical
     * 0 the main block is passed twice, so that thin ring gets no accents.
     */
    private static void buildThickHorizontalRing(ServerLevel level, BlockPos center, int radius, Block main, Block accent){
        // 9x9 cross-section made of stacked thin rings.
        for(int radial=-4;radial<=4;radial++)for(int vertical=-4;vertical<=4;vertical++) buildHorizontalRing(level, center.m_6630_(vertical), radius+radial, main, (Math.abs(radial)+Math.abs(vertical))%2==0?accent:main);
    }
    /**
     * Each layer is a YZ ring shifted along x by depth; the XZ variant below shifts along z
     * instead, with the same parity rule for accents.
     */
    private static void buildThickVerticalRingYZ(ServerLevel level, BlockPos center, int radius, Block main, Block accent){
        for(int radial=-4;radial<=4;radial++)for(int depth=-4;depth<=4;depth++) buildVerticalRingYZ(level, center.m_7918_(depth,0,0), radius+radial, main, (Math.abs(radial)+Math.abs(depth))%2==0?accent:main);
    }
    private static void buildThickVerticalRingXZ(ServerLevel level, BlockPos center, int radius, Block main, Block accent){
        for(int radial=-4;radial<=4;radial++)for(int depth=-4;depth<=4;depth++) buildVerticalRingXZ(level, center.m_7918_(0,0,depth), radius+radial, main, (Math.abs(radial)+Math.abs(depth))%2==0?accent:main);
    }
    private static void fillHammerMold(ServerLevel level, BlockPos center) {
        // Hammer-shaped inlay (head and handle) with a border, on a base layer.
        for(int x=-6;x<=6;x++)for(int z=-5;z<=5;z++)level.m_7731_(center.m_7918_(x,-1,z),Blocks.f_50721_.m_49966_(),2);
        for(int x=-4;x<=4;x++)for(int z=-3;z<=1;z++)level.m_7731_(center.m_7918_(x,0,z),Blocks.f_50138_.m_49966_(),2);
        for(int z=1;z<=5;z++)level.m_7731_(center.m_7918_(0,0,z),Blocks.f_50138_.m_49966_(),2);
        for(int x=-5;x<=5;x++){level.m_7731_(center.m_7918_(x,0,-4),Blocks.f_152510_.m_49966_(),2);level.m_7731_(center.m_7918_(x,0,5),Blocks.f_152510_.m_49966_(),2);}
        for(int z=-4;z<=5;z++){level.m_7731_(center.m_7918_(-6,0,z),Blocks.f_152510_.m_49966_(),2);level.m_7731_(center.m_7918_(6,0,z),Blocks.f_152510_.m_49966_(),2);}    }


    /**
     * Uses the same 4-degree sampling in the plane x = center x, with sin on y and cos on z; deg %
     * 20 == 0 marks every 20 degrees, 18 accents.
     */
    private static void buildVerticalRingYZ(ServerLevel level, BlockPos center, int radius, Block main, Block accent) {
        for (int deg = 0; deg < 360; deg += 4) {
            double a = Math.toRadians(deg);
            int y = center.m_123342_() + (int)Math.round(Math.sin(a)*radius), z = center.m_123343_() + (int)Math.round(Math.cos(a)*radius);
            level.m_7731_(new BlockPos(center.m_123341_(),y,z), (deg%20==0?accent:main).m_49966_(), 2);
        }
    }
    /**
     * Same sampling in the plane z = center z, with cos on x and sin on y.
     */
    private static void buildVerticalRingXZ(ServerLevel level, BlockPos center, int radius, Block main, Block accent) {
        for (int deg = 0; deg < 360; deg += 4) {
            double a = Math.toRadians(deg);
            int x = center.m_123341_() + (int)Math.round(Math.cos(a)*radius), y = center.m_123342_() + (int)Math.round(Math.sin(a)*radius);
            level.m_7731_(new BlockPos(x,y,center.m_123343_()), (deg%20==0?accent:main).m_49966_(), 2);
        }
    }

    /**
     * Returns false, leaving the click unhandled, unless the player is in this dimension, clicked
     * GATE_LODESTONE_POS while sneaking and holds one of the two accepted items.
     */
    public static boolean tryActivateForge(ServerPlayer player, BlockPos clicked, ItemStack held) {
        if (player == null || held == null || !player.m_9236_().m_46472_().equals(DIMENSION)) return false;
        bindStateTo(player.f_8924_);
        long now = player.m_284548_().m_46467_();
        boolean ritualSpot = clicked.equals(GATE_LODESTONE_POS);
        if (!ritualSpot) return false;
        if (!player.m_6144_()) return false; // sneak-click only
        if (!held.m_150930_(Items.f_42686_) && !held.m_150930_(ModItems.MJOLNIR.get())) return false;
        // The window is replaced, not extended: activating at tick 1000 allows anvil starts up to
        // and including tick 4600, even if an earlier window reached further.
        forgeAwakenedUntil = now + FORGE_ACTIVATION_TICKS;
        player.m_284548_().m_8767_(ParticleTypes.f_123809_, clicked.m_123341_()+.5, clicked.m_123342_()+1.0, clicked.m_123343_()+.5, 120, 1.1, 1.6, 1.1, .35);
        player.m_284548_().m_8767_(ParticleTypes.f_175830_, clicked.m_123341_()+.5, clicked.m_123342_()+1.2, clicked.m_123343_()+.5, 90, .9, 1.2, .9, .1);
        player.m_9236_().m_5594_(null, clicked, SoundEvents.f_11739_, SoundSource.BLOCKS, 1.7f, .6f);
        player.m_9236_().m_5594_(null, clicked, SoundEvents.f_12090_, SoundSource.BLOCKS, 1.4f, 1.1f);
        player.m_213846_(Component.m_237113_("§bСердце Нидавеллира пробуждается. Кузня активна 3 минуты. §7Следующий шаг: держи §fформу Мьёльнира§7 или §dслиток уру§7 и нажми ПКМ по наковальне."));
        return true;
    }
    /**
     * Lever handler with three outcomes: a cooldown notice, an already-aligned notice, or a new
     * two-minute lock that may also arm a stellar pour.
     */
    public static boolean tryOperateForge(ServerPlayer player, BlockPos clicked) {
        if (player == null || !player.m_9236_().m_46472_().equals(DIMENSION) || !clicked.equals(RING_CONTROL_POS)) return false;
        bindStateTo(player.f_8924_);
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // Seconds are rounded up: 21 ticks left gives (21+19)/20 = 2, and 20 ticks left gives 1.
        if(now < nextRingStopAllowed) {
            long seconds=(nextRingStopAllowed-now+19L)/20L;
            // While the ring drive cools down, flip the lever back off.
            BlockState control = level.m_8055_(RING_CONTROL_POS);
            // Only a lever still showing its on state is switched back, written with flag 3 rather
            // than the 2 used elsewhere.
            if(control.m_60713_(Blocks.f_50164_) && control.m_61143_(LeverBlock.f_54622_))
                 level.m_7731_(RING_CONTROL_POS, control.m_61124_(LeverBlock.f_54622_,false), 3);
            player.m_5661_(Component.m_237113_("§cПривод колец охлаждается: §f"+seconds+" сек."), true);
            return true;
        }
        if (now < ringsLockedUntil) {
            player.m_5661_(Component.m_237113_("§7Кольца уже выровнены; канал звезды открыт."), true);
            return true;
        }
        // Example at tick 10000: the rings count as aligned from 10060, the beam runs from 10160,
        // the lock and the forge window end at 12400, and the lever works again at 22000. The
        // forge window is set to the lock end even if it was later.
        ringAlignmentStart = now;
        ringsLockedUntil = now + 2400L; // 2 minutes
        ringsWereLocked = true;
        forgeAwakenedUntil = ringsLockedUntil;
        nextRingStopAllowed = now + 12000L; // 10-minute cooldown
        level.m_5594_(null, clicked, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.8f, .52f);
        level.m_8767_(ParticleTypes.f_175830_, clicked.m_123341_()+.5, clicked.m_123342_()+.8, clicked.m_123343_()+.5, 60, .6, .5, .6, .1);
        // The same four casting-block tests are repeated every tick during the melt, so a mold
        // changed later cancels the pour.
        boolean moldReady = level.m_8055_(CASTING_POS).m_60713_(ModBlocks.MJOLNIR_CASTING_BLOCK.get())
                && level.m_8055_(CASTING_POS).m_61143_(MjolnirCastingBlock.MOLD_TYPE) > 0
                && level.m_8055_(CASTING_POS).m_61143_(MjolnirCastingBlock.PACKED)
                && level.m_8055_(CASTING_POS).m_61143_(MjolnirCastingBlock.STAGE)==0;
        BlockState crucibleState=level.m_8055_(SMELTER_POS);
        // Mold type 2 needs 16 ingots in the crucible; any other positive type needs 8. When the
        // check fails the lock and cooldown still apply.
        if(moldReady&&crucibleState.m_60713_(ModBlocks.URU_CRUCIBLE.get())&&crucibleState.m_61143_(UruCrucibleBlock.INGOTS)>=(level.m_8055_(CASTING_POS).m_61143_(MjolnirCastingBlock.MOLD_TYPE)==2?16:8)) {
            pendingStellarPour = true; // the pour completes after 60 s of star-beam melting
            // Leaving the start unset lets tick start the 1200-tick melt on the first beam-ready
            // tick, 160 ticks after now, not at the click.
            stellarMeltStart = Long.MIN_VALUE;
            player.m_213846_(Component.m_237113_("§bКольца совместили апертуру. Луч звезды плавит уру и металл заполняет форму."));
        } else player.m_213846_(Component.m_237113_("§eКольца зафиксированы на 2 минуты. Для плавки нужны 8 слитков уру в котле и форма Мьёльнира в заливочном блоке."));
        return true;
    }
    /**
     * Anvil handler: after the position and block checks it returns true for every outcome,
     * including refusals, and either starts a ForgeJob or explains what is missing.
     */
    public static boolean tryStartForge(ServerPlayer player, BlockPos clicked) {
        if (player == null || !player.m_9236_().m_46472_().equals(DIMENSION)) return false;
        int dx = clicked.m_123341_() - FORGE_POS.m_123341_(), dy = clicked.m_123342_() - FORGE_POS.m_123342_(), dz = clicked.m_123343_() - FORGE_POS.m_123343_();
        // Squared distance from FORGE_POS must be at most 9: a click at dz = 3 gives 9 and passes,
        // and dz = 4 gives 16 and fails.
        if (dx*dx+dy*dy+dz*dz > 9 || !player.m_9236_().m_8055_(clicked).m_60713_(Blocks.f_50322_)) return false;
        long now = player.m_284548_().m_46467_();
        // The comparison is strict, so a click on the exact tick stored in forgeAwakenedUntil is
        // still accepted.
        if (now > forgeAwakenedUntil) {
            player.m_213846_(Component.m_237113_("§cСначала пробуди кузню: присядь и нажми ПКМ по ритуальному пьедесталу или вратам Нидавеллира с Звездой Незера или Мьёльниром."));
            return true;
        }
        // One job per player; a second click while the job runs only gets a message.
        if (JOBS.containsKey(player.m_20148_())) { player.m_213846_(Component.m_237113_("§6Кузня уже работает.")); return true; }
        ItemStack selector = player.m_21205_();
        // The main hand wins if it holds either mold; otherwise the off hand is read.
        if (!selector.m_150930_(ModItems.MJOLNIR_MOLD.get()) && !selector.m_150930_(ModItems.STORMBREAKER_MOLD.get())) selector = player.m_21206_();
        // This mold is handled by the casting block and the lever flow, so the anvil only
        // redirects the player.
        if (selector.m_150930_(ModItems.MJOLNIR_MOLD.get())) {
            player.m_213846_(Component.m_237113_("§7Форма Мьёльнира теперь используется только в заливочном блоке под котлом Уру."));
            return true;
        }
        if (selector.m_150930_(ModItems.STORMBREAKER_MOLD.get())) {
            ForgeWeapon weapon=ForgeWeapon.STORMBREAKER;
            if(weapon==ForgeWeapon.MJOLNIR && containsMjolnir(player)) { player.m_213846_(Component.m_237113_("§7У тебя уже есть Мьёльнир.")); return true; }
            // containsStormbreaker scans every slot index of the inventory container, so any copy
            // anywhere blocks a second forging.
            if(weapon==ForgeWeapon.STORMBREAKER && containsStormbreaker(player)) { player.m_213846_(Component.m_237113_("§7У тебя уже есть Гром-секира.")); return true; }
            // All counts are checked before anything is taken, so a failed check costs nothing.
            // countItem and consume walk the same lists, so a count that passes can be taken in
            // full.
            if(!player.m_150110_().f_35937_){
                if(weapon==ForgeWeapon.MJOLNIR){
                    if(countItem(player,ModItems.MJOLNIR_MOLD.get())<1||countItem(player,ModItems.URU_INGOT.get())<8||countItem(player,Items.f_42418_)<4||countItem(player,Items.f_42686_)<1){player.m_213846_(Component.m_237113_("§cМьёльнир: форма Мьёльнира, 8 слитков уру, 4 незеритовых слитка и 1 звезда Незера.")); return true;}
                } else {
                    // When the abilities flag read here is clear, the player needs the mold, 16
                    // uru ingots and three further items in the counted lists; otherwise nothing
                    // is required.
                    if(countItem(player,ModItems.STORMBREAKER_MOLD.get())<1||countItem(player,ModItems.URU_INGOT.get())<16||countItem(player,Items.f_42418_)<4||countItem(player,Items.f_42686_)<1||countItem(player,Items.f_41842_)<1){player.m_213846_(Component.m_237113_("§cГром-секира: форма Гром-секиры, 16 слитков уру, 4 незеритовых слитка, 1 звезда Незера и 1 бревно тёмного дуба для рукояти.")); return true;}
                }
            }
            // Items are taken only after every count passed, and under the same flag, so with the
            // flag set nothing is taken.
            if(!player.m_150110_().f_35937_){ if(weapon==ForgeWeapon.MJOLNIR){consume(player,ModItems.URU_INGOT.get(),8); consume(player,Items.f_42418_,4); consume(player,Items.f_42686_,1);} else {consume(player,ModItems.STORMBREAKER_MOLD.get(),1); consume(player,ModItems.URU_INGOT.get(),16); consume(player,Items.f_42418_,4); consume(player,Items.f_42686_,1); consume(player,Items.f_41842_,1);} }
            // The stage counter in the player's persistent data starts at 0 so tick sends each
            // stage message once for this job.
            long start = now; player.getPersistentData().m_128405_("GalaxyNidavellirForgeStage",0);
            // Stormbreaker takes 200 ticks instead of 160: starting at tick 5000, it finishes at
            // 5200.
            long finish = start + (weapon==ForgeWeapon.STORMBREAKER ? FORGE_DURATION_TICKS+40L : FORGE_DURATION_TICKS);
            // Clearing ringClosingStart cancels any close animation; with a job present the ring
            // opening is measured from the earliest job start.
            ringClosingStart = Long.MIN_VALUE; JOBS.put(player.m_20148_(), new ForgeJob(player.m_20148_(), start, finish, weapon));
            if(weapon==ForgeWeapon.MJOLNIR) player.m_213846_(Component.m_237113_("§eФорма Мьёльнира закреплена. Кольца Нидавеллира начинают выравниваться..."));
            else player.m_213846_(Component.m_237113_("§dУру для Гром-секиры загружен в кузню. Кольца Нидавеллира начинают выравниваться..."));
            player.m_284548_().m_5594_(null, FORGE_POS, SoundEvents.f_11736_, SoundSource.BLOCKS, 2.0f, .45f);
        } else
            player.m_213846_(Component.m_237113_("§7Для выбора ковки держи §fформу Мьёльнира §7или §dформу Гром-секиры §7и нажми ПКМ по наковальне."));
        return true;
    }
    /**
     * Returns false outside this dimension; a second request while a trip runs only gets a
     * message.
     */
    public static boolean startBifrostReturn(ServerPlayer player){
        if(player==null||player.f_8924_==null||!player.m_9236_().m_46472_().equals(DIMENSION)) return false;
        if(BIFROST_JOBS.containsKey(player.m_20148_())){player.m_213846_(Component.m_237113_("§bБиврёст уже активирован.")); return true;}
        long now=player.f_8924_.m_129783_().m_46467_();
        // Origin, yaw and pitch are captured once; tickBifrost pins the player to this x/z and
        // facing during the lift, and the start tick is in overworld time.
        BIFROST_JOBS.put(player.m_20148_(),new BifrostJob(player.m_20148_(),now,player.m_20185_(),player.m_20186_(),player.m_20189_(),player.m_146908_(),player.m_146909_()));
        // The first effect lives 42 ticks, which covers the 34-tick lift; a second one with 46 is
        // spawned on arrival.
        spawnModernBifrost(player,42);
        // tickBifrost removes this same string when the trip ends or the player leaves the
        // dimension during the lift.
        player.m_20049_("galaxy_bifrost_travel");
        // Motion and this field are zeroed here and again on every trip tick.
        player.m_20256_(Vec3.f_82478_); player.f_19789_=0;
        player.m_284548_().m_8767_(ParticleTypes.f_123747_,player.m_20185_(),player.m_20186_()+.2,player.m_20189_(),2,0,0,0,0);
        player.m_9236_().m_5594_(null,player.m_20183_(),SoundEvents.f_11736_,SoundSource.PLAYERS,2f,.62f);
        player.m_213846_(Component.m_237113_("§bБиврёст захватывает тебя..."));
        return true;
    }

    /**
     * Per-tick driver. In order it derives ring state, runs the beam and melt, restores rings
     * after a lock, advances Bifrost jobs, animates rings, applies hazards, draws particles and
     * finally advances forge jobs.
     */
    public static void tick(MinecraftServer server) {
        if (server == null) return;
        bindStateTo(server);
        ServerLevel level = server.m_129880_(DIMENSION);
        if (level == null) return;
        long now = level.m_46467_();
        boolean forging = !JOBS.isEmpty();
        // currentRingOpenProgress can clear ringClosingStart once a close finishes, so it is
        // called once per tick and its result is reused.
        float ringOpen=currentRingOpenProgress(now); boolean mechanicallyLocked=now<ringsLockedUntil;
        // Within a lock, the rings count as aligned 60 ticks after ringAlignmentStart and the beam
        // starts at 160 ticks, leaving a 100-tick window for the charging sounds.
        boolean ringsAligned = mechanicallyLocked && ringAlignmentStart != Long.MIN_VALUE && now - ringAlignmentStart >= 60L;
        boolean beamReady = ringsAligned && now - ringAlignmentStart >= 160L;
        // Every 24 ticks in that window, pitch rises with now % 72, from 0.42 up to 0.562.
        if(ringsAligned&&!beamReady&&(now%24==0)){level.m_5594_(null,STAR_CENTER,SoundEvents.f_12312_,SoundSource.BLOCKS,1.25f,.42f+(now%72)*.002f);level.m_5594_(null,RING_CONTROL_POS,SoundEvents.f_11745_,SoundSource.BLOCKS,.9f,.58f);}
        if(beamReady){
            // Re-carving once a second keeps the tunnel open even if blocks are placed in it while
            // the beam runs.
            if(now%20==0) carveRoundBeamAperture(level);
            renderBeam(level, Vec3.m_82512_(STAR_CENTER), Vec3.m_82512_(SMELTER_POS), 0f,true);
            if(pendingStellarPour){
                // First beam-ready tick of a pending pour: leftover molten blocks in the hall are
                // removed before the timer starts.
                if(stellarMeltStart == Long.MIN_VALUE){ clearMoltenUruSpill(level); stellarMeltStart=now; level.m_5594_(null,STAR_CENTER,SoundEvents.f_215771_,SoundSource.BLOCKS,2.2f,.55f); level.m_5594_(null,SMELTER_POS,SoundEvents.f_11736_,SoundSource.BLOCKS,1.8f,.72f);}
                long elapsed=now-stellarMeltStart; BlockState crucible=level.m_8055_(SMELTER_POS); BlockState casting=level.m_8055_(CASTING_POS);
                boolean castingReady=casting.m_60713_(ModBlocks.MJOLNIR_CASTING_BLOCK.get())&&casting.m_61143_(MjolnirCastingBlock.MOLD_TYPE)>0&&casting.m_61143_(MjolnirCastingBlock.PACKED)&&casting.m_61143_(MjolnirCastingBlock.STAGE)==0;
                if(crucible.m_60713_(ModBlocks.URU_CRUCIBLE.get())&&castingReady){
                    // Ingots drop linearly and never below 1 before the pour. With 8 required and
                    // elapsed 600, 600*8/1200 = 4, leaving 4; at 1200 the drop is capped at 7,
                    // leaving 1.
                    int required=casting.m_61143_(MjolnirCastingBlock.MOLD_TYPE)==2?16:8; int remaining=Math.max(1,required-(int)Math.min(required-1L,elapsed*required/STELLAR_MELT_TICKS));
                    // The mold preview starts filling once the metal reaches it.
                    long channelArrival=870L; long fillingTime=Math.max(1L,STELLAR_MELT_TICKS-channelArrival); int poured=elapsed<channelArrival?0:Math.min(7,(int)((elapsed-channelArrival)*8/fillingTime));
                    MjolnirCastingBlock.setPreviewFill(level,CASTING_POS,poured);
                    // The crucible is rewritten only when the count changes, not every tick.
                    if(crucible.m_61143_(UruCrucibleBlock.INGOTS)!=remaining) level.m_7731_(SMELTER_POS,crucible.m_61124_(UruCrucibleBlock.INGOTS,remaining),3);
                    if(now%20==0)level.m_5594_(null,SMELTER_POS,SoundEvents.f_12032_,SoundSource.BLOCKS,.75f,.65f+(8-remaining)*.035f);
                    // The channel animation starts after 150 ticks; renderNewCastingPour reaches
                    // all 10 blocks at 870, when mold filling starts.
                    if(elapsed>150L) renderNewCastingPour(level,now);
                    // beginPour is retried each tick past 1200 until it returns true; then the
                    // crucible is emptied, the pour flag cleared, and molten blocks are kept for
                    // 100 more ticks.
                    if(elapsed>=STELLAR_MELT_TICKS && MjolnirCastingBlock.beginPour(level,CASTING_POS)) {
                        BlockState finishedCrucible=level.m_8055_(SMELTER_POS); if(finishedCrucible.m_60713_(ModBlocks.URU_CRUCIBLE.get())) level.m_7731_(SMELTER_POS,finishedCrucible.m_61124_(UruCrucibleBlock.INGOTS,0),3);
                        pendingStellarPour=false; stellarMeltStart=Long.MIN_VALUE; moltenAnimationUntil=now+100L; level.m_5594_(null,CASTING_POS,SoundEvents.f_11780_,SoundSource.BLOCKS,1.7f,.72f); level.m_5594_(null,SMELTER_POS,SoundEvents.f_12090_,SoundSource.BLOCKS,2.5f,.55f);
                    }
                } else { pendingStellarPour=false; stellarMeltStart=Long.MIN_VALUE; MjolnirCastingBlock.setPreviewFill(level,CASTING_POS,0);}
            }
            // Outside a pending melt and the 100 ticks after a pour starts, molten channel blocks
            // are removed on every beam-ready tick.
            if(now>=moltenAnimationUntil && !pendingStellarPour) clearMoltenUruChannel(level);
        } else if(!mechanicallyLocked && ringsWereLocked){
            restoreThickRings(level); ringsWereLocked=false; ringAlignmentStart=Long.MIN_VALUE; pendingStellarPour=false; stellarMeltStart=Long.MIN_VALUE; ringsLockedUntil=0L; ringClosingStart=now; level.m_5594_(null,STAR_CENTER,SoundEvents.f_12311_,SoundSource.BLOCKS,1.4f,.55f);
        }
        tickBifrost(server,server.m_129783_().m_46467_()); // Bifrost jobs run on overworld time.
        // Rings are redrawn every 6 ticks, so the inner ring's 4.4 degrees per tick shows as
        // 26.4-degree jumps.
        if(now%6==0) updateAnimatedRings(level,now,ringOpen);
        // The sound plays every 12 ticks only while the rings are part-way open or closed; pitch
        // scales from 0.55 up to about 0.89.
        if(ringOpen>.02f&&ringOpen<.98f&&now%12==0)level.m_5594_(null,STAR_CENTER,forging?SoundEvents.f_12312_:SoundEvents.f_12311_,SoundSource.BLOCKS,.95f,.55f+ringOpen*.35f);
        tickEnvironmentalHazards(level,ringOpen,forging,now);
        // Ambient particles circling the star.
        if((now&3L)==0){
            // 28 particles circle the star at radius 18.6 in the horizontal plane, advancing 0.045
            // rad per tick, with every fifth one of another type.
            double phase=now*.045; for(int i=0;i<28;i++){double a=phase+i*.2243994752564138, x=STAR_CENTER.m_123341_()+.5+Math.cos(a)*18.6, z=STAR_CENTER.m_123343_()+.5+Math.sin(a)*18.6; level.m_8767_(i%5==0?ParticleTypes.f_175830_:ParticleTypes.f_123810_,x,STAR_CENTER.m_123342_()+.8,z,1,.02,.02,.02,.003);}
            // 18 particles circle in the YZ plane at radius 7.2, turning the opposite way 1.28
            // times as fast.
            for(int i=0;i<18;i++){double a=-phase*1.28+i*.3490658503988659, y=STAR_CENTER.m_123342_()+Math.sin(a)*7.2, z=STAR_CENTER.m_123343_()+Math.cos(a)*7.2; level.m_8767_(ParticleTypes.f_123744_,STAR_CENTER.m_123341_()+.5,y,z,1,.015,.015,.015,.002);}
            level.m_8767_(ParticleTypes.f_123744_,STAR_CENTER.m_123341_()+.5,STAR_CENTER.m_123342_()+.5,STAR_CENTER.m_123343_()+.5,6,3,3,3,.012);
            // Sparks travel along the beam line only while a job runs and the rings are below 0.9
            // open.
            if(forging&&ringOpen<.9f)renderAlignmentSparks(level,ringOpen);
        }
        if(now%100L==0)level.m_5594_(null,STAR_CENTER,SoundEvents.f_11737_,SoundSource.AMBIENT,1.4f,.42f);
        if (JOBS.isEmpty()) return;
        // Iterates over a copy so jobs can be removed while looping.
        for (ForgeJob job : new ArrayList<>(JOBS.values())) {
            ServerPlayer p = server.m_6846_().m_11259_(job.playerId());
            // A job whose player is not online is dropped without spawning a weapon.
            if (p == null) { JOBS.remove(job.playerId()); continue; }
            // Progress is clamped to 0..1. With start 5000, finish 5200 and now 5044, 44/200 =
            // 0.22, which reaches the stage-2 threshold.
            float progress = Math.max(0f, Math.min(1f, (float)(now-job.startTick()) / (float)Math.max(1L,job.finishTick()-job.startTick())));
            // The stage is read once per tick, so a late tick can pass several thresholds and send
            // several messages at once.
            int stage = p.getPersistentData().m_128451_("GalaxyNidavellirForgeStage");
            if (stage < 1 && progress >= .08f) { p.getPersistentData().m_128405_("GalaxyNidavellirForgeStage",1); p.m_213846_(Component.m_237113_(job.weapon()==ForgeWeapon.MJOLNIR?"§7Этап 1: форма Мьёльнира закреплена в кузне.":"§7Этап 1: заготовка Гром-секиры закреплена в кузне.")); level.m_5594_(null,FORGE_POS,SoundEvents.f_11669_,SoundSource.BLOCKS,1.2f,.8f);}
            if (stage < 2 && progress >= .22f) { p.getPersistentData().m_128405_("GalaxyNidavellirForgeStage",2); p.m_213846_(Component.m_237113_("§6Этап 2: расплавленный уру заполняет форму.")); level.m_5594_(null,FORGE_POS,SoundEvents.f_12032_,SoundSource.BLOCKS,1.1f,.8f);}
            if (stage < 3 && progress >= .42f) { p.getPersistentData().m_128405_("GalaxyNidavellirForgeStage",3); p.m_213846_(Component.m_237113_("§eЭтап 3: кольца Нидавеллира выравниваются.")); level.m_5594_(null,STAR_CENTER,SoundEvents.f_11736_,SoundSource.BLOCKS,1.3f,.55f);}
            // Stage 4 waits on the rings, not on time: with no lock, ringOpen reaches 0.9 about 42
            // ticks after the earliest job start (smoothStep(42/52) ≈ 0.90).
            if (stage < 4 && ringOpen >= .9f) { p.getPersistentData().m_128405_("GalaxyNidavellirForgeStage",4); p.m_213846_(Component.m_237113_(job.weapon()==ForgeWeapon.MJOLNIR?"§bЭтап 4: звёздный луч проходит через кольца и куёт Мьёльнир.":"§bЭтап 4: звёздный луч закаляет Гром-секиру.")); level.m_5594_(null,STAR_CENTER,SoundEvents.f_12090_,SoundSource.BLOCKS,1.5f,1.2f);}
            Vec3 from=Vec3.m_82512_(STAR_CENTER), to=Vec3.m_82512_(SMELTER_POS).m_82520_(0,.35,0);
            renderMoltenMetal(level,progress,ringOpen);
            if(beamReady){renderBeam(level,from,to,0f,true); level.m_8767_(ParticleTypes.f_123747_,STAR_CENTER.m_123341_()+.5,STAR_CENTER.m_123342_()+.5,STAR_CENTER.m_123343_()+.5,1,0,0,0,0); level.m_8767_(ParticleTypes.f_123756_,SMELTER_POS.m_123341_()+.5,SMELTER_POS.m_123342_()+.3,SMELTER_POS.m_123343_()+.5,14,1.5,.12,1,.02);}
            level.m_8767_(ParticleTypes.f_123744_,FORGE_POS.m_123341_()+.5,FORGE_POS.m_123342_()+1.55,FORGE_POS.m_123343_()-1.0,8,.18,.04,.18,.01);
            level.m_8767_(ParticleTypes.f_175830_,FORGE_POS.m_123341_()+.5,FORGE_POS.m_123342_()+1.2,FORGE_POS.m_123343_()-1.0,6,.1,.06,.1,.02);
            if (now % 20 == 0) level.m_5594_(null,FORGE_POS,SoundEvents.f_11671_,SoundSource.BLOCKS,1.1f,.7f+(now%40)*.005f);
            // Every 30 ticks a lightning bolt entity is placed 7 up and 10.5 south of the anvil,
            // with one flag set before it is added.
            if (now % 30 == 0) { LightningBolt b=(LightningBolt)EntityType.f_20465_.m_20615_(level); if(b!=null){b.m_6027_(FORGE_POS.m_123341_()+.5,FORGE_POS.m_123342_()+7.0,FORGE_POS.m_123343_()+10.5);b.m_20874_(true);level.m_7967_(b);}}
            // At or after finishTick the weapon spawns as an item entity 1.4 above the anvil with
            // upward velocity 0.35, plus three bolts set one block apart along x.
            if (now >= job.finishTick()) {
                ItemStack forgedWeapon = new ItemStack(job.weapon()==ForgeWeapon.MJOLNIR?ModItems.MJOLNIR.get():ModItems.STORMBREAKER.get());
                ItemEntity item = new ItemEntity(level,FORGE_POS.m_123341_()+.5,FORGE_POS.m_123342_()+1.4,FORGE_POS.m_123343_()+.5,forgedWeapon);
                item.m_20334_(0,.35,0); item.m_146915_(true); item.m_20242_(true); level.m_7967_(item);
                for (int i=0;i<3;i++){LightningBolt b=(LightningBolt)EntityType.f_20465_.m_20615_(level); if(b!=null){b.m_6027_(FORGE_POS.m_123341_()+.5+i-1.0,FORGE_POS.m_123342_()+1.0,FORGE_POS.m_123343_()+.5);b.m_20874_(true);level.m_7967_(b);}}
                level.m_8767_(ParticleTypes.f_123747_,FORGE_POS.m_123341_()+.5,FORGE_POS.m_123342_()+1.3,FORGE_POS.m_123343_()+.5,4,0,0,0,0);
                level.m_8767_(ParticleTypes.f_123810_,FORGE_POS.m_123341_()+.5,FORGE_POS.m_123342_()+1.8,FORGE_POS.m_123343_()+.5,60,.45,.9,.45,.07);
                level.m_5594_(null,FORGE_POS,SoundEvents.f_12513_,SoundSource.BLOCKS,2f,.55f); level.m_5594_(null,FORGE_POS,SoundEvents.f_11738_,SoundSource.BLOCKS,1.7f,.45f);
                p.m_213846_(Component.m_237113_(job.weapon()==ForgeWeapon.MJOLNIR?"§6Форма раскрывается, и Мьёльнир поднимается в воздух.":"§dГром-секира готова и поднимается над кузней."));
                // The advancement is granted only for the Mjolnir weapon.
                if(job.weapon()==ForgeWeapon.MJOLNIR) ThorSystem.grantAdvancement(p,"galaxy:thor/forged_mjolnir");
                p.getPersistentData().m_128405_("GalaxyNidavellirForgeStage",0); JOBS.remove(job.playerId());
                // Only the last finishing job starts the close, so with several jobs the rings
                // stay open until all are done.
                if(JOBS.isEmpty())ringClosingStart=now;
            }
        }
    }
    /**
     * Each ring has a free-running angle from world time: inner +4.4, outer -3.1, YZ +3.7 from 45
     * and XZ -4.0 from 315 degrees per tick. lerpAngle pulls each toward its forge angle by
     * openProgress.
     */
    private static void updateAnimatedRings(ServerLevel level,long now,float openProgress){
        // Free-running angles, eased towards the forge alignment as the rings open.
        double naturalInner=(now*4.4)%360, naturalOuter=360-(now*3.1)%360;
        double naturalYZ=45+(now*3.7)%360, naturalXZ=315-(now*4.0)%360;
        double innerAngle=lerpAngle(naturalInner,HORIZONTAL_FORGE_ANGLE,openProgress);
        double outerAngle=lerpAngle(naturalOuter,HORIZONTAL_FORGE_ANGLE,openProgress);
        double yzAngle=lerpAngle(naturalYZ,YZ_FORGE_ANGLE,openProgress);
        double xzAngle=lerpAngle(naturalXZ,XZ_FORGE_ANGLE,openProgress);
        renderHorizontalRingMarkers(level,STAR_CENTER,H_RING_INNER,innerAngle,openProgress);
        // The companion ring one block out trails by 22 degrees when closed, and the offset
        // shrinks to 0 when fully open, so both line up.
        renderHorizontalRingMarkers(level,STAR_CENTER,H_RING_INNER+1,innerAngle+22.0*(1.0-openProgress),openProgress);
        renderHorizontalRingMarkers(level,STAR_CENTER,H_RING_OUTER,outerAngle,openProgress);
        renderHorizontalRingMarkers(level,STAR_CENTER,H_RING_OUTER+1,outerAngle+18.0*(1.0-openProgress),openProgress);
        renderVerticalRingYZMarkers(level,STAR_CENTER,V_RING_RADIUS,yzAngle,openProgress);
        renderVerticalRingYZMarkers(level,STAR_CENTER,V_RING_RADIUS+1,yzAngle+16.0*(1.0-openProgress),openProgress);
        renderVerticalRingXZMarkers(level,STAR_CENTER,V_RING_RADIUS,xzAngle,openProgress);
        // Orange carriages orbit with the rings.
        renderMovingCarriageParticles(level,H_RING_INNER,innerAngle,false);
        renderMovingCarriageParticles(level,H_RING_OUTER,outerAngle,false);
        renderMovingCarriageParticles(level,V_RING_RADIUS,yzAngle,true);
    }
    /**
     * Horizontal carriages spread their dust bar along the radius; vertical ones in the YZ plane
     * spread it along the tangent (cos a, -sin a), so there the oy offset adds no new positions.
     */
    private static void renderMovingCarriageParticles(ServerLevel level,int radius,double angle,boolean vertical){double a=Math.toRadians(angle),x=STAR_CENTER.m_123341_()+.5,y=STAR_CENTER.m_123342_()+.5,z=STAR_CENTER.m_123343_()+.5;if(vertical){y+=Math.sin(a)*radius;z+=Math.cos(a)*radius;}else{x+=Math.cos(a)*radius;z+=Math.sin(a)*radius;}level.m_8767_(ParticleTypes.f_175830_,x,y,z,14,.55,.55,.55,.06);level.m_8767_(ParticleTypes.f_123810_,x,y,z,5,.3,.3,.3,.02);for(int oy=-1;oy<=1;oy++)for(int side=-2;side<=2;side++){double px=vertical?x+side*.55:x+Math.cos(a)*side*.55,py=vertical?y+Math.cos(a)*side*.55:y+oy*.5,pz=vertical?z-Math.sin(a)*side*.55:z+Math.sin(a)*side*.55;level.m_8767_(new DustParticleOptions(new Vector3f(1f,.58f,.04f),1.9f),px,py,pz,2,.04,.04,.04,0);}}
    /**
     * Radius 39 or less counts as inner, so both inner rings get the inner palette and the outer
     * pair gets the outer one.
     */
    private static void renderHorizontalRingMarkers(ServerLevel level, BlockPos c, int radius, double angle, float o){
        for(int deg=0;deg<360;deg+=4){Block m=chooseRingBlock(deg,angle,o,radius<=H_RING_INNER+1);placeHorizontalRingBlock(level,c,radius,deg,m);}    }
    private static void renderVerticalRingYZMarkers(ServerLevel level, BlockPos c, int radius, double angle, float o){
        for(int deg=0;deg<360;deg+=4){Block m=chooseVerticalRingBlock(deg,angle,o);placeVerticalYZRingBlock(level,c,radius,deg,m);}    }
    private static void renderVerticalRingXZMarkers(ServerLevel level, BlockPos c, int radius, double angle, float o){
        for(int deg=0;deg<360;deg+=4){Block m=chooseVerticalRingBlock(deg,angle,o);placeVerticalXZRingBlock(level,c,radius,deg,m);}    }
    /**
     * While opening (o > 0.02) a gap widens at the aligned angle. At o = 1, gap = 14 and near =
     * 24: cells within 14 degrees are cleared, 14 to 24 get the highlight block, within 9.1 of the
     * opposite side are cleared and within 18 get the accent. At o = 0.28 the gap is 0, so nothing
     * is cleared.
     */
    private static Block chooseRingBlock(int deg,double angle,float o,boolean inner){
        double d=angularDistance(deg,angle),opp=angularDistance(deg,angle+180);
        if(o>.02f){
            // While opening, a gap of air widens at the aligned angle and, smaller, opposite it.
            double gap=Math.max(0,(o-.28)/.72)*14.0, near=gap+7+o*3.0;
            if(gap>.1&&d<=gap) return Blocks.f_50016_;
            if(d<=near) return inner?Blocks.f_50489_:Blocks.f_50386_;
            if(gap>.1&&opp<=gap*.65) return Blocks.f_50016_;
            if(opp<=near*.75) return Blocks.f_50706_;
            return inner?Blocks.f_50735_:Blocks.f_50730_;
        }
        // At rest, within 8 degrees gets one block, and within 22 degrees or within 10 of
        // angle+117 gets the accent.
        if(d<=8)return Blocks.f_50386_; if(d<=22||angularDistance(deg,angle+117)<=10)return Blocks.f_50706_;
        return inner?Blocks.f_50735_:Blocks.f_50730_;
    }
    /**
     * Same gap arithmetic as chooseRingBlock with a single palette; at rest the second accent band
     * sits at angle+133.
     */
    private static Block chooseVerticalRingBlock(int deg,double angle,float o){
        double d=angularDistance(deg,angle),opp=angularDistance(deg,angle+180);
        if(o>.02f){
            double gap=Math.max(0,(o-.28)/.72)*14.0, near=gap+7+o*3.0;
            if(gap>.1&&d<=gap) return Blocks.f_50016_;
            if(d<=near) return Blocks.f_50489_;
            if(gap>.1&&opp<=gap*.65) return Blocks.f_50016_;
            if(opp<=near*.75) return Blocks.f_152587_;
            return Blocks.f_50735_;
        }
        if(d<=8)return Blocks.f_50386_; if(d<=22||angularDistance(deg,angle+133)<=10)return Blocks.f_50706_;
        return Blocks.f_50735_;
    }
    /**
     * Uses the same angle, rounding and 12-degree height step as buildHorizontalRing, so animated
     * blocks land on the built thin-ring positions.
     */
    private static void placeHorizontalRingBlock(ServerLevel level,BlockPos c,int radius,int deg,Block block){
        double a=Math.toRadians(deg);int x=c.m_123341_()+(int)Math.round(Math.cos(a)*radius),z=c.m_123343_()+(int)Math.round(Math.sin(a)*radius),y=c.m_123342_()+(((deg/12)&1)==0?0:1);setRingBlockIfChanged(level,new BlockPos(x,y,z),block);
    }
    private static void placeVerticalYZRingBlock(ServerLevel level,BlockPos c,int radius,int deg,Block block){
        double a=Math.toRadians(deg);int y=c.m_123342_()+(int)Math.round(Math.sin(a)*radius),z=c.m_123343_()+(int)Math.round(Math.cos(a)*radius);setRingBlockIfChanged(level,new BlockPos(c.m_123341_(),y,z),block);
    }
    private static void placeVerticalXZRingBlock(ServerLevel level,BlockPos c,int radius,int deg,Block block){
        double a=Math.toRadians(deg);int x=c.m_123341_()+(int)Math.round(Math.cos(a)*radius),y=c.m_123342_()+(int)Math.round(Math.sin(a)*radius);setRingBlockIfChanged(level,new BlockPos(x,y,c.m_123343_()),block);
    }
    /**
     * A cache hit skips all work. If the level check on pos fails, nothing is cached and the
     * position is retried on later updates; otherwise the block is written only if different and
     * then cached. angularDistance folds any difference into 0..180: 10 and 350 give |-340| = 340,
     * so 20.
     */
    private static void setRingBlockIfChanged(ServerLevel level,BlockPos pos,Block block){Block cached=RING_BLOCK_CACHE.get(pos);if(cached==block)return;if(!level.m_46805_(pos))return;if(!level.m_8055_(pos).m_60713_(block)) level.m_7731_(pos,block.m_49966_(),2);RING_BLOCK_CACHE.put(pos.m_7949_(),block);}private static double angularDistance(double a,double b){double d=Math.abs((a-b)%360);return d>180?360-d:d;}
    /**
     * Sources in priority order: a lock, either fully open or eased over 60 ticks from alignment;
     * running jobs, eased over 52 ticks from the earliest start; a close, 1 - smoothStep over 48
     * ticks, so 24 ticks in gives 0.5; else 0.
     */
    private static float currentRingOpenProgress(long now){
        if(now<ringsLockedUntil)return ringAlignmentStart==Long.MIN_VALUE?1f:smoothStep(clamp01((now-ringAlignmentStart)/60f));
        if(!JOBS.isEmpty()){long earliest=Long.MAX_VALUE;for(ForgeJob job:JOBS.values())earliest=Math.min(earliest,job.startTick());return smoothStep(clamp01((now-earliest)/(float)RING_OPEN_TICKS));}
        if(ringClosingStart!=Long.MIN_VALUE){float raw=clamp01((now-ringClosingStart)/(float)RING_CLOSE_TICKS);if(raw>=1f){ringClosingStart=Long.MIN_VALUE;return 0f;}return 1f-smoothStep(raw);}return 0f;
    }
    /**
     * For z 16..130 the center height moves from 92 to 95; at z 73, t = 0.5 gives 93.5, rounded to
     * 94. Each slice clears the 49 cells with x²+y² ≤ 16, including ring blocks and the hall's
     * front wall on that line.
     */
    private static void carveRoundBeamAperture(ServerLevel level){
        // Clears a round tunnel along the line from the star up to the crucible.
        for(int z=16;z<=130;z++){
            double t=(z-16)/114.0; int cy=(int)Math.round(STAR_CENTER.m_123342_()+(SMELTER_POS.m_123342_()-STAR_CENTER.m_123342_())*t);
            for(int x=-4;x<=4;x++)for(int y=-4;y<=4;y++)if(x*x+y*y<=16){BlockPos p=new BlockPos(STAR_CENTER.m_123341_()+x,cy+y,z);if(!level.m_8055_(p).m_60795_())level.m_7731_(p,Blocks.f_50016_.m_49966_(),2);}
        }
    }
    private static void restoreThickRings(ServerLevel level){
        // The cache is cleared first because the thick-ring builders write directly; stale entries
        // would otherwise make later marker updates skip positions that now differ.
        RING_BLOCK_CACHE.clear();
        buildThickHorizontalRing(level, STAR_CENTER, H_RING_INNER, Blocks.f_50735_, Blocks.f_50706_);
        buildThickHorizontalRing(level, STAR_CENTER, H_RING_OUTER, Blocks.f_220863_, Blocks.f_50706_);
        buildThickVerticalRingYZ(level, STAR_CENTER, V_RING_RADIUS, Blocks.f_50735_, Blocks.f_152587_);
        buildThickVerticalRingXZ(level, STAR_CENTER, V_RING_RADIUS, Blocks.f_220863_, Blocks.f_152587_);
    }
    /**
     * Channel blocks appear one per 72 ticks after 150 elapsed: at 870, (870-150)/72 = 10, all
     * shown. With no melt start set, the whole channel is shown.
     */
    private static void renderNewCastingPour(ServerLevel level,long now){
        long elapsed=stellarMeltStart==Long.MIN_VALUE?STELLAR_MELT_TICKS:Math.max(0,now-stellarMeltStart);
        long flowing=Math.max(0,elapsed-150L); int visible=Math.min(10,(int)(flowing/72));
        // Molten uru fills the channel block by block; connector blocks bridge the two steps.
        for(int i=0;i<10;i++){
            // Ten positions at z 141..150: y 95 for the first three, 94 for the next three, 93 for
            // the last four; at i 3 and 6 a connector goes one above.
            int z=141+i; int y=i<3?95:i<6?94:93; BlockPos pos=new BlockPos(SMELTER_POS.m_123341_(),y,z);
            if(i<visible){
                int fluidLevel=6; level.m_7731_(pos,ModBlocks.MOLTEN_URU.get().m_49966_().m_61124_(LiquidBlock.f_54688_,fluidLevel),2);
                if(i==3||i==6){ BlockPos connector=pos.m_7494_(); level.m_7731_(connector,ModBlocks.MOLTEN_URU.get().m_49966_().m_61124_(LiquidBlock.f_54688_,6),2); }
            } else if(level.m_8055_(pos).m_60713_(ModBlocks.MOLTEN_URU.get())) level.m_7731_(pos,Blocks.f_50016_.m_49966_(),3);
        }
        if(now%10==0) level.m_5594_(null,CASTING_POS,SoundEvents.f_12032_,SoundSource.BLOCKS,1f,.72f);
    }
    /**
     * Removes molten blocks in the 5 × 14 × 6 box around the channel; other blocks are left alone.
     */
    private static void clearMoltenUruChannel(ServerLevel level){for(int x=-2;x<=2;x++)for(int z=139;z<=152;z++)for(int y=91;y<=96;y++){BlockPos p=new BlockPos(SMELTER_POS.m_123341_()+x,y,z);if(level.m_8055_(p).m_60713_(ModBlocks.MOLTEN_URU.get()))level.m_7731_(p,Blocks.f_50016_.m_49966_(),3);}    }
    /**
     * Wider sweep (37 × 27 × 10) over most of the hall floor, run once as each melt starts.
     */
    private static void clearMoltenUruSpill(ServerLevel level){for(int x=-18;x<=18;x++)for(int z=132;z<=158;z++)for(int y=89;y<=98;y++){BlockPos p=new BlockPos(SMELTER_POS.m_123341_()+x,y,z); if(level.m_8055_(p).m_60713_(ModBlocks.MOLTEN_URU.get()))level.m_7731_(p,Blocks.f_50016_.m_49966_(),2);}    }
    /**
     * lerpAngle takes the shorter way around: from 350 to 90 the signed step is (280 % 360) - 180
     * = 100, so t = 1 gives 450, wrapped to 90. smoothStep clamps, then returns 3v² - 2v³.
     */
    private static double lerpAngle(double from,double to,float t){double d=(to-from+540)%360-180;return (from+d*t+360)%360;}private static float clamp01(float v){return Math.max(0,Math.min(1,v));}private static float smoothStep(float v){v=clamp01(v);return v*v*(3-2*v);}
    private static void renderAlignmentSparks(ServerLevel level,float progress){
        // The spark point moves from 8.5 to 28.5 blocks along the star-to-crucible direction as
        // progress goes 0 to 1.
        double distance=8.5+progress*20; Vec3 from=Vec3.m_82512_(STAR_CENTER),to=Vec3.m_82512_(SMELTER_POS).m_82520_(0,.35,0); Vec3 dir=to.m_82546_(from).m_82541_(); Vec3 p=from.m_82549_(dir.m_82490_(distance));
        level.m_8767_(ParticleTypes.f_175830_,p.f_82479_,p.f_82480_,p.f_82481_,7,.18,.18,.18,.035); level.m_8767_(ParticleTypes.f_123810_,p.f_82479_,p.f_82480_,p.f_82481_,3,.08,.08,.08,.012);
    }

    /**
     * Two phases per job. During the lift the player is pinned at the origin x/z, eased up 9
     * blocks; leaving the dimension in this phase aborts the trip. Then comes one hop to 9 above
     * the overworld spawn, an eased 36-tick descent and a final landing.
     */
    private static void tickBifrost(MinecraftServer server,long now){
        if(BIFROST_JOBS.isEmpty()) return;
        for(BifrostJob job:new ArrayList<>(BIFROST_JOBS.values())){
            ServerPlayer player=server.m_6846_().m_11259_(job.playerId());
            if(player==null){BIFROST_JOBS.remove(job.playerId());continue;}
            // Clamped so an overworld time below the start counts as 0 elapsed.
            long elapsed=Math.max(0,now-job.startTick());
            if(elapsed<BIFROST_LIFT_TICKS){
                if(!player.m_9236_().m_46472_().equals(DIMENSION)){BIFROST_JOBS.remove(job.playerId());player.m_20137_("galaxy_bifrost_travel");continue;}
                float lift=smoothStep(elapsed/(float)BIFROST_LIFT_TICKS); double y=job.originY+BIFROST_HEIGHT*lift;
                player.m_6021_(job.originX,y,job.originZ); player.m_146922_(job.yaw); player.m_146926_(job.pitch); player.m_20256_(Vec3.f_82478_); player.f_19789_=0; player.f_19864_=true;
                continue;
            }
            ServerLevel over=server.m_129783_(); BlockPos spawn=over.m_220360_();
            double landX=spawn.m_123341_()+.5, landY=spawn.m_123342_()+1.0, landZ=spawn.m_123343_()+.5;
            // Still being in this dimension after the lift triggers the one-time hop; later ticks
            // find the player in the overworld and go straight to the descent.
            if(player.m_9236_().m_46472_().equals(DIMENSION)){
                // Lift finished: move to the overworld above the spawn point.
                ServerLevel old=player.m_284548_(); old.m_5594_(null,player.m_20183_(),SoundEvents.f_12287_,SoundSource.PLAYERS,2f,.72f);
                player.m_8999_(over,landX,landY+BIFROST_HEIGHT,landZ,job.yaw,job.pitch);
                spawnModernBifrost(player,46);
                over.m_5594_(null,BlockPos.m_274561_(landX,landY,landZ),SoundEvents.f_12090_,SoundSource.PLAYERS,1.6f,1.35f);
            }
            // At elapsed 52, descendElapsed is 18 and smoothStep(0.5) = 0.5, so y = landY + 4.5.
            // Elapsed 70 still takes this branch at landY, and 71 lands and removes the job.
            long split=BIFROST_LIFT_TICKS; long descendElapsed=elapsed-split;
            if(descendElapsed<=BIFROST_DESCEND_TICKS){
                float descend=smoothStep(descendElapsed/(float)BIFROST_DESCEND_TICKS);
                double y=landY+BIFROST_HEIGHT*(1-descend); player.m_8999_(over,landX,y,landZ,job.yaw,job.pitch);
                player.m_20256_(Vec3.f_82478_); player.f_19789_=0; player.f_19864_=true;
                continue;
            }
            player.m_8999_(over,landX,landY,landZ,job.yaw,job.pitch); player.m_20256_(Vec3.f_82478_); player.f_19789_=0;
            player.m_20137_("galaxy_bifrost_travel");
            over.m_5594_(null,player.m_20183_(),SoundEvents.f_11738_,SoundSource.PLAYERS,1.6f,.8f);
            BIFROST_JOBS.remove(job.playerId());
        }
    }
    private static void spawnModernBifrost(ServerPlayer player,int life){
        // A null effect is simply not spawned; the trip continues without it.
        BifrostEffectEntity effect=BifrostEffectEntity.create(player.m_284548_(),player,life); if(effect!=null)player.m_284548_().m_7967_(effect);
    }

    private static void sendBifrostColumn(ServerLevel level,double x,double baseY,double z,double height,long now){
        double phase=now*.22;
        for(int i=0;i<24;i++){double y=baseY+(i/23.0)*height; double a=phase+i*.88; double radius=.7+.12*Math.sin(i*.9+phase); DustParticleOptions color=BIFROST_COLORS[i%BIFROST_COLORS.length]; level.m_8767_(color,x+Math.cos(a)*radius,y,z+Math.sin(a)*radius,1,.018,.018,.018,0); if((i&2)==0)level.m_8767_(ParticleTypes.f_123810_,x,y,z,1,.04,.02,.04,.005);}        for(int i=0;i<7;i++){double a=phase*1.35+i*.8975979010256552,rr=1.05;DustParticleOptions color=BIFROST_COLORS[(i+(int)(now/2))%BIFROST_COLORS.length];level.m_8767_(color,x+Math.cos(a)*rr,baseY+.12,z+Math.sin(a)*rr,1,.01,.01,.01,0);}
    }

    private static void sendBifrostBurst(ServerLevel level,Vec3 at,long now){
        level.m_8767_(ParticleTypes.f_123747_,at.f_82479_,at.f_82480_+.8,at.f_82481_,2,0,0,0,0);
        for(int i=0;i<42;i++){double a=i*.14959965017094254,r=.4+(i%6)*.16;DustParticleOptions color=BIFROST_COLORS[(i+(int)now)%BIFROST_COLORS.length];level.m_8767_(color,at.f_82479_+Math.cos(a)*r,at.f_82480_+.15+(i%5)*.18,at.f_82481_+Math.sin(a)*r,1,.04,.04,.04,.015);}        level.m_8767_(ParticleTypes.f_123810_,at.f_82479_,at.f_82480_+.8,at.f_82481_,35,.55,1.1,.55,.08);
    }

    private static void tickEnvironmentalHazards(ServerLevel level,float ringOpen,boolean forging,long now){
        // Runs every fourth tick; beamActive needs the rings 0.9 open and either a job or an
        // active lock.
        if(now%4!=0)return;
        boolean beamActive=ringOpen>=.9f&&(forging||now<ringsLockedUntil); Vec3 beamStart=Vec3.m_82512_(STAR_CENTER); Vec3 beamEnd=Vec3.m_82512_(SMELTER_POS);
        // The search box spans star to crucible, grown by 18 in every direction, so entities off
        // the beam line are skipped cheaply.
        AABB area=new AABB(STAR_CENTER,SMELTER_POS).m_82400_(18);
        for(Entity entity:level.m_6249_((Entity) null,area,e->e.m_6084_())){
            double dStar=entity.m_20182_().m_82554_(Vec3.m_82512_(STAR_CENTER));
            // Entities within 9 blocks of the star center get the lighter pair of effects (8 and
            // 10).
            if(dStar<9){ entity.m_20254_(8); entity.m_6469_(level.m_269111_().m_269047_(),10f); }
            // The distance is taken from the entity's mid-height to the star-crucible segment;
            // within 2.7 blocks the stronger pair (20 and 18) applies, with particles.
            if(beamActive&&distanceToSegment(entity.m_20182_().m_82520_(0,entity.m_20206_()*.5,0),beamStart,beamEnd)<2.7){ entity.m_20254_(20); entity.m_6469_(level.m_269111_().m_269387_(),18f); level.m_8767_(ParticleTypes.f_123744_,entity.m_20185_(),entity.m_20186_()+entity.m_20206_()*.5,entity.m_20189_(),28,.45,.7,.45,.12);}
        }
    }

    /**
     * Projects p onto the segment and clamps t to 0..1. For a=(0,0,0), b=(0,0,10), p=(3,0,12), t =
     * 1.2 is clamped to 1, giving distance √(9+4) ≈ 3.6.
     */
    private static double distanceToSegment(Vec3 p,Vec3 a,Vec3 b){Vec3 ab=b.m_82546_(a);double t=Math.max(0,Math.min(1,p.m_82546_(a).m_82526_(ab)/ab.m_82556_()));return p.m_82554_(a.m_82549_(ab.m_82490_(t)));}
    private static void renderMoltenMetal(ServerLevel level,float progress,float ringOpen){
        // Nothing below progress 0.14; heat then rises to 1 by 0.44, and the count goes from 4 to
        // 12.
        if(progress<.14f)return; double heat=Math.min(1,(progress-.14)/.30); int count=4+(int)(heat*8);
        level.m_8767_(ParticleTypes.f_123756_,SMELTER_POS.m_123341_()+.5,SMELTER_POS.m_123342_()+.2,SMELTER_POS.m_123343_()+.5,count,1.5,.04,1,.01+heat*.01);
        level.m_8767_(ParticleTypes.f_123744_,SMELTER_POS.m_123341_()+.5,SMELTER_POS.m_123342_()+.35,SMELTER_POS.m_123343_()+.5,count+2,1.2,.08,.8,.01);
        // Channel particles follow a smooth slope y = 94.7 - (z-141)/3 rather than the stepped
        // blocks; anvil particles appear once the rings are 0.9 open.
        for(int z=141;z<=149;z++){double y=94.7-((z-141)/3.0);level.m_8767_(ParticleTypes.f_123756_,.5,y,z+.5,2,.06,.03,.1,.004);}        if(ringOpen>=.9f)level.m_8767_(ParticleTypes.f_123756_,FORGE_POS.m_123341_()+.5,FORGE_POS.m_123342_()+1.25,FORGE_POS.m_123343_()+.5,12,.42,.1,.42,.02);
    }

    /**
     * Only with forging true and on every sixth tick is an effect entity spawned at the midpoint.
     * From the star to the crucible that is (0.5, 94, 70.5).
     */
    private static void renderBeam(ServerLevel level, Vec3 from, Vec3 to, float hollowFactor, boolean forging) {
        if(forging && level.m_46467_()%6==0) {
            StrangeMagicEffectEntity beam=ModEntities.STRANGE_MAGIC_EFFECT.get().m_20615_(level);
            if(beam==null)return;
            // Place the effect halfway between the two points.
            Vec3 midpoint=from.m_165921_(to,.5); beam.m_6034_(midpoint.f_82479_,midpoint.f_82480_,midpoint.f_82481_);
            beam.configure(18,32); level.m_7967_(beam); return;
        }
    }


    /**
     * Scans every slot index of the inventory container, unlike countItem, which reads two lists.
     */
    private static boolean containsMjolnir(ServerPlayer player) {
        for(int i=0;i<player.m_150109_().m_6643_();i++) if(player.m_150109_().m_8020_(i).m_150930_(ModItems.MJOLNIR.get())) return true;
        return false;
    }

    private static boolean containsStormbreaker(ServerPlayer player) {
        for(int i=0;i<player.m_150109_().m_6643_();i++) if(player.m_150109_().m_8020_(i).m_150930_(ModItems.STORMBREAKER.get())) return true;
        return false;
    }
    /**
     * Sums stack sizes of the matching item across the two inventory lists read here.
     */
    private static int countItem(ServerPlayer p,Item item){int have=0;for(List<ItemStack> list:List.of(p.m_150109_().f_35974_,p.m_150109_().f_35976_))for(ItemStack s:list)if(s.m_150930_(item))have+=s.m_41613_();return have;}
    /**
     * Takes from matching stacks in the same order countItem reads them until count is met; if
     * fewer exist, it takes what is there and stops.
     */
    private static void consume(ServerPlayer p,Item item,int count){int left=count;for(List<ItemStack> list:List.of(p.m_150109_().f_35974_,p.m_150109_().f_35976_))for(ItemStack s:list)if(left>0&&s.m_150930_(item)){int n=Math.min(left,s.m_41613_());s.m_41774_(n);left-=n;}}
    private enum ForgeWeapon { MJOLNIR, STORMBREAKER }
    /**
     * Start and finish are dimension ticks; finish is 160 or 200 ticks after start depending on
     * the weapon.
     */
    private record ForgeJob(UUID playerId, long startTick, long finishTick, ForgeWeapon weapon) {}
    /**
     * startTick is overworld time; the origin and facing are where the player stood when the trip
     * began.
     */
    private record BifrostJob(UUID playerId,long startTick,double originX,double originY,double originZ,float yaw,float pitch){}

    private static final DustParticleOptions[] BIFROST_COLORS = {
            new DustParticleOptions(new Vector3f(1.00f, .18f, .12f), 1.15f),
            new DustParticleOptions(new Vector3f(1.00f, .55f, .08f), 1.15f),
            new DustParticleOptions(new Vector3f(1.00f, .92f, .18f), 1.15f),
            new DustParticleOptions(new Vector3f(.20f, .95f, .32f), 1.15f),
            new DustParticleOptions(new Vector3f(.18f, .70f, 1.00f), 1.15f),
            new DustParticleOptions(new Vector3f(.42f, .28f, 1.00f), 1.15f),
            new DustParticleOptions(new Vector3f(.90f, .22f, 1.00f), 1.15f)};
}
