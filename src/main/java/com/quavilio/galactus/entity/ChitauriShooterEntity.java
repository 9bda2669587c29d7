/*
 * Ranged ground mob that keeps its distance from a target and fires instant beams. It closes in
 * when farther than 15 blocks and backs off when nearer than 5.5. When the target is within 34
 * blocks and visible, it fires a particle-traced blast every 24 to 39 ticks. The target comes from
 * the goal selector or, when that has none, from a manual 42-block search. Targets that stop being
 * valid enemies are dropped, and a dying tag costs 6 health every 20 ticks.
 */
package com.quavilio.galactus.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ChitauriShooterEntity extends Monster {
    /**
     * Ticks until the next blast; it counts down only while a live target is held.
     */
    private int blasterCooldown = 28;

    public ChitauriShooterEntity(EntityType<? extends ChitauriShooterEntity> type, Level level) {
        super(type, level);
        this.m_6593_(Component.m_237113_("Читаури-стрелок"));
        this.m_20340_(false);
        this.f_21364_ = 10;
    }

    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.75D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 18.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, ChitauriTargets::isValidEnemy));
    }

    @Override public void m_8107_() {
        super.m_8107_();
        // Drops a target that no longer passes isValidEnemy, for example a player who entered
        // creative mode or picked up the scepter.
        if (!this.m_9236_().f_46443_ && this.m_5448_() != null && !ChitauriTargets.isValidEnemy(this.m_5448_())) this.m_6710_(null);
        if (!this.m_9236_().f_46443_ && this.m_19880_().contains("galaxy_chitauri_dying") && this.f_19797_ % 20 == 0) this.m_6469_(this.m_269291_().m_269425_(), 6.0F);
        // Everything after this line is server-only.
        if (this.m_9236_().f_46443_) return;

        LivingEntity target = this.m_5448_();
        if (target != null && target.m_6084_()) {
            double dist = this.m_20270_(target);
            // Between 5.5 and 15 blocks no new navigation order is issued, so the mob keeps its
            // current path.
            if (dist > 15.0D) this.m_21573_().m_5624_(target, 1.05D);
            else if (dist < 5.5D) this.m_21573_().m_26519_(this.m_20185_() - (target.m_20185_() - this.m_20185_()), this.m_20186_(), this.m_20189_() - (target.m_20189_() - this.m_20189_()), 0.9D);
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            if (blasterCooldown > 0) blasterCooldown--;
            // A shot needs the countdown at zero, the target under 34 blocks away and in line of
            // sight; a blocked shot keeps the countdown at zero until one fits.
            if (blasterCooldown <= 0 && dist < 34.0D && this.m_142582_(target)) {
                blasterCooldown = 24 + this.f_19796_.m_188503_(16);
                fireEnergyBlast(target);
            }
            // Returning here means the manual search below runs only when there is no live target.
            return;
        }

        LivingEntity nearest = this.m_9236_().m_45963_(LivingEntity.class, TargetingConditions.m_148352_().m_26883_(42.0D).m_26888_(ChitauriTargets::isValidEnemy), this, this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_20191_().m_82400_(42.0D));
        if (nearest != null) this.m_6710_(nearest);
    }

    /**
     * The blast lands immediately as damage; the particles only draw its path. The length is at
     * least 1, so a target at the same point still gets particles.
     */
    protected void fireEnergyBlast(LivingEntity target) {
        Vec3 start = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.62D, 0.0D);
        Vec3 end = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        Vec3 dir = end.m_82546_(start);
        double len = Math.max(1.0D, dir.m_82553_());
        Vec3 step = dir.m_82541_().m_82490_(0.75D);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            DustParticleOptions dust = new DustParticleOptions(new Vector3f(0.15F, 0.85F, 1.0F), 1.25F);
            for (double d = 0.0D; d < len; d += 0.75D) {
                // Scaling the 0.75-long step by d / 0.75 places particles every 0.75 blocks; a
                // length of 6 gives 8 points with 3 particles each.
                Vec3 p = start.m_82549_(step.m_82490_(d / 0.75D));
                serverLevel.m_8767_(dust, p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.04D, 0.04D, 0.04D, 0.0D);
            }
        }
        target.m_6469_(this.m_269291_().m_269299_(this, this), 8.0F);
        // Adds a push of 0.45 horizontally along the beam plus 0.12 upward on top of the damage.
        Vec3 knock = dir.m_82541_().m_82490_(0.45D);
        target.m_5997_(knock.f_82479_, 0.12D, knock.f_82481_);
    }

    @Override protected SoundEvent m_7515_() { return null; }
    @Override protected SoundEvent m_7975_(DamageSource damageSource) { return null; }
    @Override protected SoundEvent m_5592_() { return null; }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 40.0D).m_22268_(Attributes.f_22277_, 64.0D).m_22268_(Attributes.f_22279_, 0.28D).m_22268_(Attributes.f_22281_, 7.0D).m_22268_(Attributes.f_22278_, 0.45D).m_22268_(Attributes.f_22284_, 5.0D);
    }
}
