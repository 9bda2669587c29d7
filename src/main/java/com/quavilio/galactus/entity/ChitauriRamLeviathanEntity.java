/*
 * Flying mob that, on each server tick, either hovers a few blocks above the ground under its
 * chosen enemy or patrols random points on a ring around a stored portal center, steering with
 * damped velocity. Two separate countdowns fire a ground ram and a short beam. The ram breaks
 * blocks in a box ahead of it and strikes enemies nearby. The beam hits only the ramTarget field,
 * which the tick loop refreshes and fireWeakRamLaser reads. Enemies are filtered through
 * ChitauriTargets.isValidEnemy, and a galaxy_chitauri_dying tag makes the mob lose health every 20
 * ticks.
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Flying Chitauri leviathan: patrols around the portal, rams through blocks and fires weak laser shots. */
public class ChitauriRamLeviathanEntity extends FlyingMob {
    /**
     * Countdowns in ticks, decremented once per server tick; these starting values only delay the
     * first ram, beam and target search.
     */
    private int ramCooldown = 35;
    private int weakBeamCooldown = 28;
    private int retargetCooldown = 45;
    /**
     * Null when no valid enemy is within 95 blocks, which switches movement to patrolling.
     */
    private LivingEntity ramTarget;
    /**
     * The zero vector means no patrol point has been picked yet; the patrol branch treats equality
     * with it as a request for a new point.
     */
    private Vec3 patrolTarget = Vec3.f_82478_;

    /**
     * Sets a fixed display name, two entity flags and an experience value; the flag set just below
     * is also reapplied every tick in the tick method.
     */
    public ChitauriRamLeviathanEntity(EntityType<? extends ChitauriRamLeviathanEntity> type, Level level) {
        super(type, level);
        this.m_6593_(Component.m_237113_("Левиафан-таран Читаури"));
        this.m_20340_(false);
        this.m_20242_(true);
        this.f_21364_ = 165;
    }

    /**
     * The target selector accepts any living entity that passes isValidEnemy, so other Chitauri
     * and protected players are never chosen.
     */
    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 80.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, ChitauriTargets::isValidEnemy));
    }

    /**
     * Without the galaxyHasPortalCenter flag it returns the mob's own position, so the patrol ring
     * is centered on wherever the mob currently is.
     */
    private Vec3 portalCenter() {
        if (getPersistentData().m_128471_("galaxyHasPortalCenter")) {
            return new Vec3(getPersistentData().m_128459_("galaxyPortalX"), getPersistentData().m_128459_("galaxyPortalY"), getPersistentData().m_128459_("galaxyPortalZ"));
        }
        return this.m_20182_();
    }

    @Override public void m_8107_() {
        super.m_8107_();
        // Reapplied every tick so the flag stays set even if other code clears it.
        this.m_20242_(true);
        // Client copies stop here; the targeting, movement and attacks below run only on the
        // server.
        if (this.m_9236_().f_46443_) return;

        // Tagged dying mobs take 16 damage once every 20 ticks until they die.
        if (this.m_19880_().contains("galaxy_chitauri_dying") && this.f_19797_ % 20 == 0) this.m_6469_(this.m_269291_().m_269425_(), 16.0F);
        Vec3 portal = portalCenter();
        // The post-decrement compares the old value, so a search happens once the countdown passes
        // zero or as soon as the current target dies or stops being valid; the next search waits
        // 35 to 79 ticks.
        if (retargetCooldown-- <= 0 || ramTarget == null || !ramTarget.m_6084_() || !ChitauriTargets.isValidEnemy(ramTarget)) {
            retargetCooldown = 35 + this.f_19796_.m_188503_(45);
            ramTarget = this.m_9236_().m_45963_(LivingEntity.class, TargetingConditions.m_148352_().m_26883_(95.0D).m_26888_(ChitauriTargets::isValidEnemy), this, this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_20191_().m_82400_(95.0D));
        }
        Vec3 desired;
        if (ramTarget != null && ramTarget.m_6084_()) {
            // Aims at the surface column under the target, 4.5 blocks above the heightmap, not at
            // the target's own height, so it stays low over the ground even when the target is
            // underground or airborne.
            int gx = (int)Math.floor(ramTarget.m_20185_()), gz = (int)Math.floor(ramTarget.m_20189_());
            int groundY = this.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, gx, gz);
            desired = new Vec3(ramTarget.m_20185_(), groundY + 4.5D, ramTarget.m_20189_());
        } else {
            // A new point is picked when none is set, when the mob is within about 8.9 blocks
            // (squared distance 80), or every 90 ticks. The radius is 24 to 72; for example, angle
            // 0 and radius 30 with portal x 100.2 gives px 130.
            if (patrolTarget.equals(Vec3.f_82478_) || this.m_20182_().m_82557_(patrolTarget) < 80.0D || this.f_19797_ % 90 == 0) {
                double angle = this.f_19796_.m_188500_() * Math.PI * 2.0D; double radius = 24.0D + this.f_19796_.m_188500_() * 48.0D;
                int px = (int)Math.floor(portal.f_82479_ + Math.cos(angle) * radius), pz = (int)Math.floor(portal.f_82481_ + Math.sin(angle) * radius);
                int py = this.m_9236_().m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
                // Centered on the block and placed 5 above the surface height at that column.
                patrolTarget = new Vec3(px + 0.5D, py + 5.0D, pz + 0.5D);
            }
            desired = patrolTarget;
        }
        flyLowToward(desired);

        // After the first countdown, rams repeat every 16 to 33 ticks and beams every 34 to 61
        // ticks, independent of whether a target exists.
        if (ramCooldown-- <= 0) { ramCooldown = 16 + this.f_19796_.m_188503_(18); doGroundRam(); }
        if (weakBeamCooldown-- <= 0) { weakBeamCooldown = 34 + this.f_19796_.m_188503_(28); fireWeakRamLaser(); }
    }

    /**
     * Each call keeps 82% of the old velocity and adds 0.34 of the unit direction horizontally and
     * 0.12 vertically. Repeated, horizontal speed approaches 0.34 / 0.18 ≈ 1.9 blocks per tick and
     * vertical speed ≈ 0.67. Within 1 block of the target no steering is applied.
     */
    private void flyLowToward(Vec3 target) {
        Vec3 to = target.m_82546_(this.m_20182_());
        if (to.m_82556_() > 1.0D) {
            Vec3 dir = to.m_82541_();
            this.m_20256_(this.m_20184_().m_82490_(0.82D).m_82520_(dir.f_82479_ * 0.34D, dir.f_82480_ * 0.12D, dir.f_82481_ * 0.34D));
            // Yaw is the heading of the new velocity, minus 90 degrees to match the game's yaw
            // convention.
            this.m_146922_((float)(Math.atan2(this.m_20184_().f_82481_, this.m_20184_().f_82479_) * 180.0D / Math.PI) - 90.0F);
            this.f_19864_ = true;
        }
    }

    private void doGroundRam() {
        // When the mob is almost still (squared speed under 0.03), it uses its horizontal facing
        // instead, so the ram still has a direction.
        Vec3 dir = this.m_20184_(); if (dir.m_82556_() < 0.03D) dir = Vec3.m_82498_(0.0F, this.m_146908_());
        dir = dir.m_82541_();
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // One burst trails 3 blocks behind the travel direction and another sits at the body.
            serverLevel.m_8767_(ParticleTypes.f_123796_, this.m_20185_() - dir.f_82479_ * 3.0D, this.m_20186_() + 1.8D, this.m_20189_() - dir.f_82481_ * 3.0D, 20, 2.5D, 0.45D, 2.5D, 0.08D);
            serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.05F, 0.8F, 1.0F), 1.4F), this.m_20185_(), this.m_20186_() + 1.6D, this.m_20189_(), 12, 2.0D, 0.35D, 2.0D, 0.02D);
        }
        // The ram point is 7 blocks ahead and 1.6 up. The 7×5×7 box around it has 245 positions,
        // but at most 42 blocks break per ram.
        Vec3 nose = this.m_20182_().m_82549_(dir.m_82490_(7.0D)).m_82520_(0.0D, 1.6D, 0.0D);
        BlockPos base = BlockPos.m_274446_(nose);
        int broken = 0;
        for (BlockPos bp : BlockPos.m_121940_(base.m_7918_(-3, -1, -3), base.m_7918_(3, 3, 3))) {
            if (broken >= 42) break;
            if (GalactusMod.isSkyInvasionGatewayProtected(this.m_9236_(), bp)) continue;
            BlockState state = this.m_9236_().m_8055_(bp);
            float hardness = state.m_60800_(this.m_9236_(), bp);
            // Breaks only non-air blocks without block entities and with hardness 0 to 35, with
            // drops. Negative hardness (unbreakable blocks) is skipped, as are protected gateway
            // positions.
            if (!state.m_60795_() && !state.m_155947_() && hardness >= 0.0F && hardness <= 35.0F) { this.m_9236_().m_46953_(bp, true, this); broken++; }
        }
        // Hits enemies within 8 blocks of its bounding box; entities tagged galaxy_chitauri are
        // excluded in addition to the isValidEnemy rule.
        for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(8.0D), e -> ChitauriTargets.isValidEnemy(e) && !e.m_19880_().contains("galaxy_chitauri"))) {
            entity.m_6469_(this.m_269291_().m_269333_(this), 18.0F);
            // Passing the negated direction pushes victims along the ram's travel direction, then
            // 0.55 upward velocity is added, followed by two timed effects.
            entity.m_147240_(3.6D, -dir.f_82479_, -dir.f_82481_);
            entity.m_20256_(entity.m_20184_().m_82520_(0.0D, 0.55D, 0.0D));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 55, 3));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 45, 1));
        }
    }

    private void fireWeakRamLaser() {
        // Bails out unless the current ramTarget is alive, valid and untagged, so beams do nothing
        // while patrolling.
        LivingEntity target = ramTarget; if (target == null || !target.m_6084_() || !ChitauriTargets.isValidEnemy(target) || target.m_19880_().contains("galaxy_chitauri")) return;
        Vec3 start = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.45D, 0.0D); Vec3 end = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.50D, 0.0D); Vec3 dir = end.m_82546_(start); if (dir.m_82556_() < 0.01D) return; dir = dir.m_82541_();
        // The particle line and impact burst stop after 42 blocks, but the 4 damage and knockback
        // below still apply to a target farther away.
        double maxDistance = Math.min(42.0D, start.m_82554_(end)); Vec3 hit = start.m_82549_(dir.m_82490_(maxDistance));
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // One dust particle every 1.1 blocks along the line.
            for (double d = 0.0D; d < maxDistance; d += 1.10D) { Vec3 p = start.m_82549_(dir.m_82490_(d)); serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.05F, 0.75F, 1.0F), 1.0F), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05D, 0.05D, 0.05D, 0.0D); }
            serverLevel.m_8767_(ParticleTypes.f_123762_, hit.f_82479_, hit.f_82480_, hit.f_82481_, 8, 0.35D, 0.25D, 0.35D, 0.02D);
        }
        target.m_6469_(this.m_269291_().m_269333_(this), 4.0F);
        target.m_147240_(0.8D, -dir.f_82479_, -dir.f_82481_);
    }

    @Override public boolean m_5825_() { return true; }
    /**
     * The three sound hooks return null, so the mob plays none of them.
     */
    @Override protected SoundEvent m_7515_() { return null; }
    @Override protected SoundEvent m_7975_(DamageSource damageSource) { return null; }
    @Override protected SoundEvent m_5592_() { return null; }

    /**
     * Attribute values applied on top of the flying-mob defaults.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return FlyingMob.m_21552_().m_22268_(Attributes.f_22276_, 500.0D).m_22268_(Attributes.f_22281_, 20.0D).m_22268_(Attributes.f_22277_, 190.0D).m_22268_(Attributes.f_22279_, 0.42D).m_22268_(Attributes.f_22280_, 0.95D).m_22268_(Attributes.f_22278_, 1.0D).m_22268_(Attributes.f_22284_, 34.0D).m_22268_(Attributes.f_22285_, 18.0D);
    }
}
