/*
 * Drives a flying drone from strings in its m_19880_() set: prefixed entries name an owner, an
 * ordered target or a watched player by UUID, and plain entries mark station or surveillance
 * units. Each m_8107_ call counts down a lifetime and cycles a looping sound. It then runs either
 * the surveillance branch, which orbits and scans a watched player or else follows the owner, or
 * the combat branch, which picks a target, hovers over it and fires a block-checked particle beam
 * that deals damage and applies three effects. Every branch moves the drone through moveToward,
 * which blends the old velocity with a push toward a point. The cooldown fields are plain counters
 * decremented once per call, so their numbers count m_8107_ calls.
 */
package com.quavilio.galactus.entity;

import java.util.Optional;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DoomDroneEntity extends FlyingMob {

    /**
     * 20 * 45 = 900; because m_8107_ reads the value before decrementing it, a non-station drone
     * is removed on its 901st call.
     */
    private int lifeTicks    = 20 * 45;
    /**
     * Starts at 18, so with a valid target the first shot comes on the 19th call.
     */
    private int attackCooldown    = 18;
    /**
     * Starts low so the first nearest-enemy search happens on the 6th call, when the values 5 down
     * to 0 have been read; after that it resets to 15, giving one search every 16 calls.
     */
    private int retargetCooldown  = 5;

    public DoomDroneEntity(EntityType<? extends DoomDroneEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = false;
        this.m_20242_(true);
        this.f_21364_ = 0;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        this.m_20242_(true);
        // Nothing below runs when f_46443_ of m_9236_() is set, so the counters, removal and
        // attacks are untouched in that case.
        if (this.m_9236_().f_46443_) return;

        // Station units never expire on their own
        boolean stationUnit = this.m_19880_().contains("galaxy_doom_station_unit");
        // Short-circuit evaluation means a station unit's lifeTicks is never decremented.
        if (!stationUnit && lifeTicks-- <= 0) {
            vanish();
            return;
        }

        // The counter starts at 0, so the first call plays a sound; after the reset to 76 the next
        // one plays 77 calls later.
        if (droneSoundCooldown-- <= 0) {
            droneSoundCooldown = 76;
            var soundEvent = droneSoundVariant == 0
                ? com.quavilio.galactus.sound.ModSounds.DOOM_DRONE_LOOP_A.get()
                : droneSoundVariant == 1
                    ? com.quavilio.galactus.sound.ModSounds.DOOM_DRONE_LOOP_B.get()
                    : com.quavilio.galactus.sound.ModSounds.DOOM_DRONE_LOOP_C.get();
            // Cycles the variants A, B, C in order and wraps back to A after C.
            droneSoundVariant = (droneSoundVariant + 1) % 3;
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), soundEvent,
                net.minecraft.sounds.SoundSource.HOSTILE, 0.75F, 1.0F);
        }

        // Surveillance drones clear their target on every call and return before the combat code,
        // so they never attack and skip the stray-distance removal; they still expire through
        // lifeTicks unless they are also tagged as station units.
        if (this.m_19880_().contains("galaxy_doom_surveillance_drone")) {
            this.m_6710_(null);
            net.minecraft.server.level.ServerPlayer watchedTarget = findWatchedTarget();
            if (watchedTarget != null && watchedTarget.m_6084_() && watchedTarget.m_9236_() == this.m_9236_()) {
                hoverAsObserver(watchedTarget);
                scanTarget(watchedTarget);
            } else {
                net.minecraft.server.level.ServerPlayer owner = findOwner();
                if (owner != null && owner.m_6084_() && owner.m_9236_() == this.m_9236_()) {
                    // Without a watched player the drone trails a point 3.5 above the owner at
                    // speed 0.18; with neither player, velocity is scaled by 0.72 each call so the
                    // drone coasts to a stop.
                    Vec3 wanted = owner.m_20182_().m_82520_(0.0, 3.5, 0.0);
                    moveToward(wanted, 0.18);
                } else {
                    this.m_20256_(this.m_20184_().m_82490_(0.72));
                }
            }
            return;
        }

        net.minecraft.server.level.ServerPlayer owner = findOwner();
        net.minecraft.server.level.ServerPlayer orderedTarget = findOrderedTarget();
        LivingEntity target = this.m_5448_();

        // An ordered target that passes isValidTarget overrides whatever target was held, and it
        // is applied again on every call.
        if (orderedTarget != null && isValidTarget(orderedTarget)) {
            target = orderedTarget;
            this.m_6710_(orderedTarget);
        }
        if (retargetCooldown-- <= 0) {
            retargetCooldown = 15;
            // A search runs only when there is no ordered target and the current one is missing or
            // invalid; the presence of an owner only picks which call form is used, and both forms
            // search around the drone itself.
            if (orderedTarget == null && (target == null || !isValidTarget(target))) {
                target = owner != null
                    ? findNearestEnemy(owner)
                    : findNearestEnemy(null);
                if (target != null) this.m_6710_(target);
            }
        }

        // Drones that stray too far from their owner are removed
        if (!stationUnit && orderedTarget == null && owner != null && owner.m_6084_()
            && this.m_20280_(owner) > 70 * 70) {
            this.m_146870_();
            return;
        }

        // Checks the target again because the one held from m_5448_() may have become invalid
        // since it was set.
        if (target != null && target.m_6084_() && isValidTarget(target)) {
            hoverAbove(target);
            // Counts down only while a valid target is held; when it reaches 0 it restarts at 20
            // plus f_19796_.m_188503_(12).
            if (attackCooldown-- <= 0) {
                attackCooldown = 20 + this.f_19796_.m_188503_(12);
                attackTarget(target);
            }
        } else if (owner != null) {
            // With no usable target, the goal point is rebuilt on every call from fresh
            // f_19796_.m_188500_() values around a base 3.0 above the owner.
            Vec3 wanted = owner.m_20182_().m_82520_(
                (this.f_19796_.m_188500_() - 0.5) * 4.0,
                3.0 + this.f_19796_.m_188500_() * 1.5,
                (this.f_19796_.m_188500_() - 0.5) * 4.0
            );
            moveToward(wanted, 0.16);
        }
    }

    /**
     * Starts from the FlyingMob base builder and sets five attribute values on it.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return FlyingMob.m_21552_()
            .m_22268_(Attributes.f_22276_, 28.0D)
            .m_22268_(Attributes.f_22279_, 0.34D)
            .m_22268_(Attributes.f_22280_, 0.48D)
            .m_22268_(Attributes.f_22277_, 48.0D)
            .m_22268_(Attributes.f_22284_, 6.0D);
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * Shared by the ordered-target check, the nearest-enemy filter and the per-call re-check. It
     * rejects null, the drone itself, anything failing m_6084_ or passing m_5833_, units carrying
     * the doom bot or drone tags, the boss entity, whitelisted players and players tagged as power
     * loaded.
     */
    private boolean isValidTarget(LivingEntity entity) {
        if (entity == null || !entity.m_6084_() || entity == this || entity.m_5833_()) return false;
        if (entity.m_19880_().contains("galaxy_doom_bot")
            || entity.m_19880_().contains("galaxy_doom_drone")) return false;
        if (entity instanceof com.quavilio.galactus.entity.DoctorDoomBossEntity) return false;
        if (entity instanceof net.minecraft.world.entity.player.Player player
            && com.quavilio.galactus.GalactusMod.isLatveriaDefenseWhitelisted(player)) return false;
        if (entity instanceof net.minecraft.world.entity.player.Player player
            && player.m_19880_().contains("galaxy_doom_power_loaded")) return false;
        return true;
    }

    /**
     * Returns on the first prefixed entry whose remainder parses as a UUID, even when the player
     * lookup gives null, so later matching entries are not tried. A malformed UUID throws
     * IllegalArgumentException, which is swallowed, and the scan moves on. The caller checks
     * liveness and level.
     */
    private net.minecraft.server.level.ServerPlayer findWatchedTarget() {
        for (String tag : this.m_19880_()) {
            if (tag.startsWith("galaxy_doom_watch_target_")) {
                try {
                    java.util.UUID uuid = java.util.UUID.fromString(tag.substring("galaxy_doom_watch_target_".length()));
                    if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                        return sl.m_7654_().m_6846_().m_11259_(uuid);
                    }
                } catch (Exception ignored) {}
            }
        }
        return null;
    }

    private void hoverAsObserver(net.minecraft.server.level.ServerPlayer target) {
        // f_19797_ mod 120 maps onto a full circle: at 30 the angle is π/2, which gives an offset
        // of 0 on x and 4.5 on z, a quarter turn around the player.
        double orbit = (this.f_19797_ % 120) / 120.0 * Math.PI * 2.0;
        Vec3 wanted = target.m_20182_().m_82520_(
            Math.cos(orbit) * 4.5,
            target.m_20206_() + 3.2 + Math.sin(this.f_19797_ * 0.08) * 0.45,
            Math.sin(orbit) * 4.5
        );
        moveToward(wanted, 0.22);
        this.m_21563_().m_24960_(target, 35.0F, 35.0F);
    }

    private void scanTarget(net.minecraft.server.level.ServerPlayer target) {
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        // The beam is drawn only when f_19797_ is a multiple of 10, so the scan pulses instead of
        // streaming.
        if (this.f_19797_ % 10 != 0) return;

        Vec3 start = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.5, 0.0);
        Vec3 end = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.65, 0.0);
        Vec3 dir = end.m_82546_(start);
        double length = dir.m_82553_();
        // Guards the normalisation below against a near-zero vector.
        if (length < 0.05) return;
        dir = dir.m_82541_();

        // Samples every 0.65 up to at most 12: a target 20 away gets points at 0, 0.65 … 11.7,
        // which makes 19 particles.
        for (double d = 0.0; d <= Math.min(length, 12.0); d += 0.65) {
            Vec3 p = start.m_82549_(dir.m_82490_(d));
            sl.m_8767_(
                new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.0F, 0.95F, 0.25F), 0.8F),
                p.f_82479_, p.f_82480_, p.f_82481_,
                1, 0.015, 0.015, 0.015, 0.0
            );
        }
    }

    /**
     * Uses the same parsing as findWatchedTarget, but also returns null when the player is in a
     * different level from the drone.
     */
    private net.minecraft.server.level.ServerPlayer findOwner() {
        for (String tag : this.m_19880_()) {
            if (tag.startsWith("galaxy_doom_drone_owner_")) {
                try {
                    java.util.UUID uuid = java.util.UUID.fromString(tag.substring("galaxy_doom_drone_owner_".length()));
                    if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                        var player = sl.m_7654_().m_6846_().m_11259_(uuid);
                        return player != null && player.m_9236_() == this.m_9236_() ? player : null;
                    }
                } catch (Exception ignored) {}
            }
        }
        return null;
    }

    /**
     * Mirrors findOwner with its own prefix, and the first parsable entry decides the result.
     */
    private net.minecraft.server.level.ServerPlayer findOrderedTarget() {
        for (String tag : this.m_19880_()) {
            if (tag.startsWith("galaxy_doom_order_target_")) {
                try {
                    java.util.UUID uuid = java.util.UUID.fromString(tag.substring("galaxy_doom_order_target_".length()));
                    if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
                        var player = sl.m_7654_().m_6846_().m_11259_(uuid);
                        return player != null && player.m_9236_() == this.m_9236_() ? player : null;
                    }
                } catch (Exception ignored) {}
            }
        }
        return null;
    }

    private LivingEntity findNearestEnemy(net.minecraft.server.level.ServerPlayer owner) {
        // Searches a box grown by 26 on every side of m_20191_(), and an empty result yields null.
        AABB area = this.m_20191_().m_82400_(26.0);
        Optional<LivingEntity> found = this.m_9236_().m_6443_(LivingEntity.class, area, this::isValidTarget)
            .stream()
            .min((a, b) -> Double.compare(a.m_20280_(this), b.m_20280_(this)));
        return found.orElse(null);
    }

    private void hoverAbove(LivingEntity target) {
        Vec3 wanted = target.m_20182_().m_82520_(0.0, target.m_20206_() + 3.5, 0.0);
        // Uses an 80-count orbit of radius 2.2 around a point 3.5 above the target's m_20206_(),
        // so it turns faster than the 120-count observer orbit.
        double orbit = (this.f_19797_ % 80) / 80.0 * Math.PI * 2.0;
        wanted = wanted.m_82520_(Math.cos(orbit) * 2.2, 0.0, Math.sin(orbit) * 2.2);
        moveToward(wanted, 0.24);
        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    private void moveToward(Vec3 wanted, double speed) {
        Vec3 delta = wanted.m_82546_(this.m_20182_());
        // Within about 0.22 of the goal (squared length under 0.05) the drone only brakes by 0.65
        // and does not push.
        if (delta.m_82556_() < 0.05) {
            this.m_20256_(this.m_20184_().m_82490_(0.65));
            return;
        }
        Vec3 motion = delta.m_82541_().m_82490_(speed);
        // Near the goal the fixed-speed push is replaced by 12 percent of the remaining gap, so
        // the drone slows as it closes in: 2.0 away gives 0.24 and 1.0 away gives 0.12.
        if (delta.m_82553_() < 2.5) motion = delta.m_82490_(0.12);
        // Keeping 65 percent of the old velocity on each call damps turns while the push builds
        // up.
        this.m_20256_(this.m_20184_().m_82490_(0.65).m_82549_(motion));
        this.f_19864_ = true;
    }

    private void attackTarget(LivingEntity target) {
        if (!(this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return;
        Vec3 start = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.5, 0.0);
        Vec3 end = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        // No shot when a block stands between drone and target
        BlockHitResult blockHit = sl.m_45547_(new ClipContext(start, end,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Both sides are squared distances, so the hit cancels the shot only if it lies clearly
        // short of the end point; a block hit right at the end does not stop it.
        if (blockHit.m_6662_() == HitResult.Type.BLOCK
            && blockHit.m_82450_().m_82557_(start) < end.m_82557_(start) - 0.5) return;

        Vec3 dir = end.m_82546_(start);
        double length = dir.m_82553_();
        if (length < 0.01) return;
        dir = dir.m_82541_();

        // Draws a denser, larger beam than the scan: one particle every 0.45 at scale 1.05.
        for (double d = 0.0; d <= length; d += 0.45) {
            Vec3 p = start.m_82549_(dir.m_82490_(d));
            sl.m_8767_(
                new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.0F, 0.95F, 0.25F), 1.05F),
                p.f_82479_, p.f_82480_, p.f_82481_,
                1, 0.02, 0.02, 0.02, 0.0
            );
        }

        // The 14 damage is applied before the effects, on every shot that passes the block check.
        target.m_6469_(sl.m_269111_().m_269425_(), 14.0F);

        // Applies three effects with durations 80, 60 and 80 and amplifiers 1, 1 and 0, with both
        // boolean flags false.
        target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.f_19613_, 80, 1, false, false));
        target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.f_19597_, 60, 1, false, false));
        target.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
            net.minecraft.world.effect.MobEffects.f_19619_, 80, 0, false, false));
    }

    /**
     * Unlike the stray-distance removal, expiry leaves a burst of 24 particles before m_146870_ is
     * called.
     */
    private void vanish() {
        if (this.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.m_8767_(
                new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(0.0F, 0.85F, 0.2F), 1.2F),
                this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                24, 0.45, 0.45, 0.45, 0.03
            );
        }
        this.m_146870_();
    }

    /**
     * Although declared after the methods, these fields are initialised like every field before
     * the constructor body runs, so the first m_8107_ call sees 0.
     */
    private int droneSoundCooldown = 0;
    private int droneSoundVariant = 0;

}
