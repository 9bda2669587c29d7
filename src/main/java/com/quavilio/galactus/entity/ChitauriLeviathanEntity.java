/*
 * Drives a large flying Chitauri mob that stays around a portal center read from persistent data,
 * falling back to its own position. On the server, each update either circles a chosen enemy or
 * patrols random points around the portal, pulls itself back when it strays past 112 blocks, then
 * runs four independent countdowns: heavy ram, close ram, triple beam volley and troop drop. The
 * helpers share the cooldown and target fields and recompute the portal center on demand. Every
 * target search filters through ChitauriTargets.isValidEnemy, so changing that predicate changes
 * every attack.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.GalactusMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ChitauriLeviathanEntity extends FlyingMob {

    /**
     * Tick countdowns, each decremented once per server update and reset to a new, mostly random,
     * interval once its check sees zero or less; the starting values stagger the first ram, beam,
     * drop and heavy ram.
     */
    private int deployCooldown = 45;
    private int roamCooldown = 1;
    private int beamCooldown = 8;
    private int ramCooldown = 42;
    private int heavyRamCooldown = 180;
    /**
     * Remaining ticks of an active heavy ram; while above zero handleHeavyRam runs the ram path
     * and returns before touching its cooldown.
     */
    private int heavyRamTicks = 0;
    /**
     * Unit direction fixed when a heavy ram starts; the zero vector means no direction has been
     * set.
     */
    private Vec3 heavyRamDirection = Vec3.f_82478_;
    private int targetSwitchCooldown = 90;
    private int orbitTicks = 0;
    /**
     * The zero vector marks that no patrol point has been picked yet, which forces a pick in
     * updatePortalPatrol.
     */
    private Vec3 roamTarget = Vec3.f_82478_;
    /**
     * Enemy currently circled; null switches the update to portal patrol.
     */
    private LivingEntity orbitTarget;

    public ChitauriLeviathanEntity(EntityType<? extends ChitauriLeviathanEntity> type, Level level) {
        super(type, level);
        this.m_6593_(Component.m_237113_("Левиафан Читаури"));
        this.m_20340_(false);
        this.m_20242_(true);
        this.f_21364_ = 140;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 120.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, ChitauriLeviathanEntity::isValidEnemy));
    }

    private static boolean isValidEnemy(LivingEntity entity) {
        return ChitauriTargets.isValidEnemy(entity);
    }

    // Portal center stored in persistent data; falls back to the current position.
    private Vec3 portalCenter() {
        if (this.getPersistentData().m_128471_("galaxyHasPortalCenter")) {
            return new Vec3(this.getPersistentData().m_128459_("galaxyPortalX"), this.getPersistentData().m_128459_("galaxyPortalY"), this.getPersistentData().m_128459_("galaxyPortalZ"));
        }
        return this.m_20182_();
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Set again on every update after the superclass step, not just in the constructor.
        this.m_20242_(true);

        // Everything below runs only on the server side; the client only runs the superclass step.
        if (this.m_9236_().f_46443_) {
            return;
        }

        // Entities tagged as dying lose health every second.
        if (this.m_19880_().contains("galaxy_chitauri_dying") && this.f_19797_ % 20 == 0) {
            this.m_6469_(this.m_269291_().m_269425_(), 14.0F);
        }

        Vec3 portal = portalCenter();

        // A target that stops passing the enemy predicate is dropped at once, which also forces
        // the reselect below.
        if (this.orbitTarget != null && !ChitauriTargets.isValidEnemy(this.orbitTarget)) {
            this.orbitTarget = null;
        }

        // Reselects when the switch timer expires, there is no target, the target fails m_6084_,
        // it is over 125 blocks from the portal (compared as squared distances), or orbit time
        // runs out. Because of short-circuiting, orbitTicks only counts down on updates where
        // every earlier condition was false.
        if (this.targetSwitchCooldown-- <= 0 || this.orbitTarget == null || !this.orbitTarget.m_6084_() || this.orbitTarget.m_20238_(portal) > 125.0D * 125.0D || this.orbitTicks-- <= 0) {
            // New windows: next switch in 80 to 159 ticks, orbit for 120 to 279 ticks. The search
            // radius of 100 is smaller than the 125 drop limit, so a fresh target can move a
            // little before being dropped.
            this.targetSwitchCooldown = 80 + this.f_19796_.m_188503_(80);
            this.orbitTicks = 120 + this.f_19796_.m_188503_(160);
            this.orbitTarget = this.findOrbitTarget(portal, 100.0D);
        }

        if (this.orbitTarget != null && this.orbitTarget.m_6084_()) {
            this.updateOrbitTarget(portal, this.orbitTarget);
        } else {
            this.updatePortalPatrol(portal);
        }

        // Runs after steering, so the pull is added on top of this update's flyToward motion; an
        // active heavy ram then replaces the motion outright.
        this.keepNearPortal(portal);
        this.handleHeavyRam(portal);

        // The check fires at zero, leaving -1, and the reset is 32, so the close ram repeats every
        // 33 updates. The knockback gets the negated offset, which pushes each enemy away from the
        // leviathan.
        if (this.ramCooldown-- <= 0) {
            this.ramCooldown = 32;
            for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(5.5D), ChitauriLeviathanEntity::isValidEnemy)) {
                entity.m_6469_(this.m_269291_().m_269333_(this), 10.0F);
                double dx = entity.m_20185_() - this.m_20185_();
                double dz = entity.m_20189_() - this.m_20189_();
                entity.m_147240_(2.4D, -dx, -dz);
            }
        }

        // Reset to 10..19 plus the firing tick gives a volley every 11 to 20 updates.
        if (this.beamCooldown-- <= 0) {
            this.beamCooldown = 10 + this.f_19796_.m_188503_(10);
            this.fireTripleLeviathanBeams();
        }

        // Drops repeat every 53 to 92 updates by the same counting as the rams.
        if (this.deployCooldown-- <= 0) {
            this.deployCooldown = 52 + this.f_19796_.m_188503_(40);
            this.deployChitauriDrop();
        }
    }

    /**
     * Nearest valid enemy inside a box of half-width radius around center, not a sphere. Distance
     * is ranked from the leviathan's own position, not from center, and only candidates passing
     * m_142582_ count. Returns null when none qualify.
     */
    private LivingEntity findOrbitTarget(Vec3 center, double radius) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity candidate : this.m_9236_().m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), ChitauriLeviathanEntity::isValidEnemy)) {
            double dist = candidate.m_20182_().m_82557_(this.m_20182_());
            if (dist < bestDist && this.m_142582_(candidate)) {
                bestDist = dist;
                best = candidate;
            }
        }
        return best;
    }

    private void updateOrbitTarget(Vec3 portal, LivingEntity target) {
        // The angle advances 0.035 rad per update; the id-based phase and radius spread several
        // leviathans around one target. Id 6 gives radius 22 + (6 % 4) * 6 = 34.
        double angle = this.f_19797_ * 0.035D + this.m_19879_() * 0.77D;
        double radius = 22.0D + (this.m_19879_() % 4) * 6.0D;
        double groundY = this.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(target.m_20185_()), (int) Math.floor(target.m_20189_()));
        // At least 12 above the ground column under the target and about 10 above the target with
        // a bob of up to 2.5, then capped at 24 above the portal; the cap wins when the two
        // conflict.
        double desiredY = Math.max(groundY + 12.0D, target.m_20186_() + 10.0D + Math.sin(angle * 0.7D) * 2.5D);
        desiredY = Math.min(desiredY, portal.f_82480_ + 24.0D);
        Vec3 desired = new Vec3(target.m_20185_() + Math.cos(angle) * radius, desiredY, target.m_20189_() + Math.sin(angle) * radius);
        // Orbit points more than 100 from the portal are pulled onto a 92-block radius around it,
        // with the vertical offset raised to at least 12.
        if (desired.m_82557_(portal) > 100.0D * 100.0D) {
            Vec3 fromPortal = desired.m_82546_(portal).m_82541_().m_82490_(92.0D);
            desired = portal.m_82520_(fromPortal.f_82479_, Math.max(12.0D, fromPortal.f_82480_), fromPortal.f_82481_);
        }
        // Stronger push and damping than patrol, so orbiting reacts faster.
        flyToward(desired, 0.105D, 0.93D);
    }

    private void updatePortalPatrol(Vec3 portal) {
        // A new point is picked when the timer runs out, none is set, or the mob is within about
        // 9.5 blocks of it (squared distance 90).
        if (this.roamCooldown-- <= 0 || this.roamTarget.equals(Vec3.f_82478_) || this.m_20182_().m_82557_(this.roamTarget) < 90.0D) {
            this.roamCooldown = 90 + this.f_19796_.m_188503_(90);
            // A ring 55 to 100 blocks out and 12 to 24 up; the farthest point is about 102.8
            // blocks from the center, inside keepNearPortal's 112 limit, so patrol never triggers
            // the pull by itself.
            double radius = 55.0D + this.f_19796_.m_188500_() * 45.0D;
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            double height = 12.0D + this.f_19796_.m_188500_() * 12.0D;
            this.roamTarget = new Vec3(portal.f_82479_ + Math.cos(angle) * radius, portal.f_82480_ + height, portal.f_82481_ + Math.sin(angle) * radius);
        }
        flyToward(this.roamTarget, 0.075D, 0.955D);
    }

    private void keepNearPortal(Vec3 portal) {
        double dist = this.m_20182_().m_82554_(portal);
        if (dist > 112.0D) {
            // Aims at a spot 20 above the center and adds a 0.2-long push each update for as long
            // as the mob stays beyond 112 blocks.
            Vec3 pull = portal.m_82520_(0.0D, 20.0D, 0.0D).m_82546_(this.m_20182_()).m_82541_().m_82490_(0.2D);
            this.m_20256_(this.m_20184_().m_82549_(pull));
        }
    }

    /**
     * Keeps damp of the old motion and adds a push of length speed toward target, with its
     * vertical part cut to 55%. Within 2 blocks (squared distance 4) nothing changes, so the mob
     * coasts on its current motion. Yaw follows the resulting horizontal motion.
     */
    private void flyToward(Vec3 target, double speed, double damp) {
        Vec3 to = target.m_82546_(this.m_20182_());
        if (to.m_82556_() > 4.0D) {
            Vec3 push = to.m_82541_().m_82490_(speed);
            this.m_20256_(this.m_20184_().m_82490_(damp).m_82520_(push.f_82479_, push.f_82480_ * 0.55D, push.f_82481_));
            this.m_146922_((float) (Math.atan2(this.m_20184_().f_82481_, this.m_20184_().f_82479_) * 180.0D / Math.PI) - 90.0F);
        }
    }

    private void handleHeavyRam(Vec3 portal) {
        // During a ram, motion is set to 1.15 along the stored direction with a slight sink,
        // replacing any steering from this update. A near-zero direction falls back to current
        // motion, then to facing.
        if (this.heavyRamTicks > 0) {
            this.heavyRamTicks--;
            Vec3 dir = this.heavyRamDirection.m_82556_() > 0.01D ? this.heavyRamDirection.m_82541_() : this.m_20184_().m_82541_();
            if (dir.m_82556_() < 0.01D) {
                dir = Vec3.m_82498_(0.0F, this.m_146908_()).m_82541_();
            }
            this.m_20256_(dir.m_82490_(1.15D).m_82520_(0.0D, -0.015D, 0.0D));
            this.m_146922_((float) (Math.atan2(dir.f_82481_, dir.f_82479_) * 180.0D / Math.PI) - 90.0F);
            this.f_19864_ = true;

            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123796_, this.m_20185_() - dir.f_82479_ * 3.0D, this.m_20186_() + this.m_20206_() * 0.45D, this.m_20189_() - dir.f_82481_ * 3.0D, 16, 2.6D, 0.55D, 2.6D, 0.08D);
                serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.05F, 0.85F, 1.0F), 1.65F), this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.45D, this.m_20189_(), 18, 2.2D, 0.45D, 2.2D, 0.02D);
            }

            // Break blocks in front of the nose while ramming.
            Vec3 nose = this.m_20182_().m_82549_(dir.m_82490_(7.0D)).m_82520_(0.0D, this.m_20206_() * 0.48D, 0.0D);
            BlockPos base = BlockPos.m_274446_(nose);
            int broken = 0;
            // Scans a 7x5x7 box around a point 7 ahead of the body and stops at 32 breaks per
            // update. Protected gateway blocks are skipped, and only blocks with hardness from 0
            // to 25 pass the hardness check.
            for (BlockPos bp : BlockPos.m_121940_(base.m_7918_(-3, -2, -3), base.m_7918_(3, 2, 3))) {
                if (broken >= 32) {
                    break;
                }
                if (GalactusMod.isSkyInvasionGatewayProtected(this.m_9236_(), bp)) {
                    continue;
                }
                BlockState state = this.m_9236_().m_8055_(bp);
                float hardness = state.m_60800_(this.m_9236_(), bp);
                if (!state.m_60795_() && !state.m_155947_() && hardness >= 0.0F && hardness <= 25.0F) {
                    this.m_9236_().m_46953_(bp, true, this);
                    broken++;
                }
            }

            // Damage and knockback are applied on every ram update to each enemy within 8 of the
            // bounding box; knockback follows the ram direction.
            for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(8.0D), ChitauriLeviathanEntity::isValidEnemy)) {
                entity.m_6469_(this.m_269291_().m_269333_(this), 15.0F);
                entity.m_147240_(3.2D, -dir.f_82479_, -dir.f_82481_);
            }
            // Returning here keeps the cooldown frozen while a ram runs, so the next wait begins
            // only after this ram ends.
            return;
        }

        if (this.heavyRamCooldown-- > 0) {
            return;
        }

        // The cooldown is reset before the target check, so a cancelled ram below still waits a
        // full 220 to 379 updates.
        this.heavyRamCooldown = 220 + this.f_19796_.m_188503_(160);
        LivingEntity target = this.findOrbitTarget(portal, 90.0D);
        Vec3 targetPos;
        // Aims at the enemy's mid-height; with no enemy, at a random point on a 42-block ring
        // around the portal, from 5 below to 13 above it.
        if (target != null && target.m_6084_()) {
            targetPos = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D);
        } else {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            targetPos = portal.m_82520_(Math.cos(angle) * 42.0D, -5.0D + this.f_19796_.m_188500_() * 18.0D, Math.sin(angle) * 42.0D);
        }
        Vec3 dir = targetPos.m_82546_(this.m_20182_());
        // Aim points within 4 blocks cancel the ram for this cycle.
        if (dir.m_82556_() < 16.0D) {
            return;
        }
        this.heavyRamDirection = dir.m_82541_();
        // 34 updates at 1.15 per update covers about 39 blocks.
        this.heavyRamTicks = 34;

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_235902_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5D, this.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private void fireTripleLeviathanBeams() {
        // Beam layout is relative to motion, or to facing when nearly still; side is the
        // horizontal perpendicular, with a fixed x axis as fallback.
        Vec3 forward = this.m_20184_();
        if (forward.m_82556_() < 0.02D) {
            forward = Vec3.m_82498_(0.0F, this.m_146908_());
        }
        forward = forward.m_82541_();
        Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        if (side.m_82556_() < 0.01D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.m_82541_();

        // Three muzzles: 10 ahead and high, 2.2 to the side at mid height, and 9 behind on the
        // other side, low.
        Vec3[] starts = new Vec3[] {
                this.m_20182_().m_82549_(forward.m_82490_(10.0D)).m_82520_(0.0D, this.m_20206_() * 0.58D, 0.0D),
                this.m_20182_().m_82549_(side.m_82490_(2.2D)).m_82520_(0.0D, this.m_20206_() * 0.40D, 0.0D),
                this.m_20182_().m_82546_(forward.m_82490_(9.0D)).m_82546_(side.m_82490_(2.2D)).m_82520_(0.0D, this.m_20206_() * 0.28D, 0.0D)
        };

        for (int i = 0; i < starts.length; i++) {
            Vec3 start = starts[i];
            // Each muzzle ranks enemies from its own start, so two muzzles can pick the same
            // target.
            LivingEntity target = this.findBeamTarget(start, 110.0D);
            Vec3 end;
            if (target != null && target.m_6084_() && this.m_142582_(target)) {
                end = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
            } else {
                Vec3 portal = portalCenter();
                double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
                double distance = 55.0D + this.f_19796_.m_188500_() * 95.0D;
                double tx = portal.f_82479_ + Math.cos(angle) * distance;
                double tz = portal.f_82481_ + Math.sin(angle) * distance;
                double ty = Math.max(this.m_9236_().m_141937_() + 8.0D, portal.f_82480_ - 18.0D + this.f_19796_.m_188500_() * 18.0D);
                end = new Vec3(tx, ty, tz);
                end = end.m_82549_(side.m_82490_((i - 1) * (6.0D + this.f_19796_.m_188500_() * 6.0D)));
            }
            this.shootLeviathanLaser(start, end, target);
        }
    }

    private LivingEntity findBeamTarget(Vec3 from, double radius) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        Vec3 portal = portalCenter();
        // The search box is centered on the leviathan, while ranking uses distance from the
        // muzzle; enemies over 120 from the portal are skipped.
        for (LivingEntity candidate : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(radius), ChitauriLeviathanEntity::isValidEnemy)) {
            if (candidate.m_20182_().m_82557_(portal) > 120.0D * 120.0D) {
                continue;
            }
            double dist = candidate.m_20182_().m_82557_(from);
            if (dist < bestDist && this.m_142582_(candidate)) {
                bestDist = dist;
                best = candidate;
            }
        }
        return best;
    }

    private void shootLeviathanLaser(Vec3 start, Vec3 end, LivingEntity target) {
        Vec3 dir = end.m_82546_(start);
        // Samples a point every block along the beam; len is at least 1, so a zero-length beam
        // still draws once at start.
        double len = Math.max(1.0D, dir.m_82553_());
        Vec3 step = dir.m_82541_().m_82490_(1.0D);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            DustParticleOptions blue = new DustParticleOptions(new Vector3f(0.1F, 0.9F, 1.0F), 1.7F);
            DustParticleOptions white = new DustParticleOptions(new Vector3f(0.75F, 1.0F, 1.0F), 1.15F);
            int blockBreaks = 0;
            for (double d = 0.0D; d < len; d += 1.0D) {
                Vec3 p = start.m_82549_(step.m_82490_(d));
                serverLevel.m_8767_(blue, p.f_82479_, p.f_82480_, p.f_82481_, 9, 0.09D, 0.09D, 0.09D, 0.0D);
                if (((int) d) % 3 == 0) {
                    serverLevel.m_8767_(white, p.f_82479_, p.f_82480_, p.f_82481_, 4, 0.05D, 0.05D, 0.05D, 0.0D);
                }

                // Every second sample clears a 3x3x3 cube, up to 42 blocks per beam. The inner
                // break only leaves the cube, and the 42 check stops further cubes. Unlike the ram
                // there is no upper hardness limit, and m_46953_ gets false here instead of true.
                if (((int) d) % 2 == 0 && blockBreaks < 42) {
                    BlockPos bp = BlockPos.m_274446_(p);
                    for (BlockPos around : BlockPos.m_121940_(bp.m_7918_(-1, -1, -1), bp.m_7918_(1, 1, 1))) {
                        if (GalactusMod.isSkyInvasionGatewayProtected(this.m_9236_(), around)) {
                            continue;
                        }
                        BlockState state = this.m_9236_().m_8055_(around);
                        if (!state.m_60795_() && state.m_60800_(this.m_9236_(), around) >= 0.0F && !state.m_155947_()) {
                            this.m_9236_().m_46953_(around, false, this);
                            blockBreaks++;
                            if (blockBreaks >= 42) {
                                break;
                            }
                        }
                    }
                }
            }
            serverLevel.m_8767_(ParticleTypes.f_175830_, end.f_82479_, end.f_82480_, end.f_82481_, 18, 0.45D, 0.45D, 0.45D, 0.05D);
            serverLevel.m_8767_(ParticleTypes.f_123813_, end.f_82479_, end.f_82480_, end.f_82481_, 5, 0.35D, 0.35D, 0.35D, 0.02D);
            // An explosion of power 4 hits the beam end whether or not a target was found.
            serverLevel.m_255391_(this, end.f_82479_, end.f_82480_, end.f_82481_, 4.0F, false, Level.ExplosionInteraction.TNT);
        }

        // Damage and an added velocity of 1.2 along the beam, with 0.1 upward, apply only when a
        // target was chosen, separately from the explosion.
        if (target != null && target.m_6084_()) {
            target.m_6469_(this.m_269291_().m_269299_(this, this), 11.0F);
            Vec3 knock = end.m_82546_(start).m_82541_().m_82490_(1.2D);
            target.m_5997_(knock.f_82479_, 0.1D, knock.f_82481_);
        }
    }

    private void deployChitauriDrop() {
        if (this.m_9236_().f_46443_) {
            return;
        }

        Vec3 portal = portalCenter();
        // Counts every living entity tagged galaxy_sky_invasion in a box of half-width 120 around
        // the portal, so all sources of tagged mobs share the cap.
        int active = this.m_9236_().m_6443_(LivingEntity.class, new AABB(portal, portal).m_82400_(120.0D), e ->
                e.m_19880_().contains("galaxy_sky_invasion")
        ).size();

        // No drop above 88; the loop also stops once active + i reaches 92, so with 90 active at
        // most 2 of the 2 to 4 rolled spawn.
        if (active > 88) {
            return;
        }

        int count = 2 + this.f_19796_.m_188503_(3);
        for (int i = 0; i < count; i++) {
            if (active + i >= 92) {
                break;
            }

            double ox = (this.f_19796_.m_188500_() - 0.5D) * 11.0D;
            double oz = (this.f_19796_.m_188500_() - 0.5D) * 11.0D;
            double x = this.m_20185_() + ox;
            // Spawns within 5.5 horizontally and 5 to 10 below the leviathan, but no lower than 8
            // above m_141937_.
            double y = Math.max(this.m_9236_().m_141937_() + 8.0D, this.m_20186_() - 5.0D - this.f_19796_.m_188500_() * 5.0D);
            double z = this.m_20189_() + oz;

            // The kind rotates by whole seconds lived, slot index and id rather than at random: at
            // 100 ticks, i 1, id 2, (5 + 1 + 2) % 4 = 0 gives a soldier.
            int roll = (this.f_19797_ / 20 + i + this.m_19879_()) % 4;
            LivingEntity entity;
            if (roll == 0) {
                entity = ModEntities.CHITAURI_SOLDIER.get().m_20615_(this.m_9236_());
            } else if (roll == 1) {
                entity = ModEntities.CHITAURI_SHOOTER.get().m_20615_(this.m_9236_());
            } else if (roll == 2) {
                entity = ModEntities.CHITAURI_FLYER.get().m_20615_(this.m_9236_());
            } else {
                entity = ModEntities.CHITAURI_BRUTE.get().m_20615_(this.m_9236_());
            }

            if (entity != null) {
                entity.m_7678_(x, y, z, this.f_19796_.m_188501_() * 360.0F, 0.0F);
                entity.m_20049_("galaxy_chitauri");
                entity.m_20049_("galaxy_sky_invasion");
                entity.m_20049_("galaxy_chitauri_drop");
                // A small random drift and a downward start; fall protection is applied before the
                // entity is added to the level.
                entity.m_20334_((this.f_19796_.m_188500_() - 0.5D) * 0.2D, -0.12D, (this.f_19796_.m_188500_() - 0.5D) * 0.2D);
                if (entity instanceof Mob mob) {
                    mob.m_21530_();
                }
                GalactusMod.applyChitauriSpawnFallProtection(entity);
                this.m_9236_().m_7967_(entity);
            }
        }
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    protected SoundEvent m_7515_() { return null; }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) { return null; }

    @Override
    protected SoundEvent m_5592_() { return null; }

    public static AttributeSupplier.Builder createAttributes() {
        return FlyingMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 420.0D)
                .m_22268_(Attributes.f_22281_, 17.0D)
                .m_22268_(Attributes.f_22277_, 260.0D)
                .m_22268_(Attributes.f_22279_, 0.42D)
                .m_22268_(Attributes.f_22280_, 0.82D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22284_, 28.0D)
                .m_22268_(Attributes.f_22285_, 16.0D);
    }
}
