/*
 * A Monster with a fixed display name, no sounds and the attribute set from createAttributes. Both
 * its targeting goal and its area slam pass candidates through ChitauriTargets.isValidEnemy, and
 * m_8107_ clears a current target that no longer passes. Where f_46443_ is false, an entity
 * carrying the "galaxy_chitauri_dying" tag takes 6 damage every 20 ticks, and a slam gated by a
 * cooldown damages every valid enemy around it once the target is close.
 */
package com.quavilio.galactus.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ChitauriBruteEntity extends Monster {
    /**
     * Drops by one on each m_8107_ call where f_46443_ is false and is reset to 70 by a slam, so
     * the first slam comes no sooner than 60 calls after spawning.
     */
    private int slamCooldown = 60;

    public ChitauriBruteEntity(EntityType<? extends ChitauriBruteEntity> type, Level level) {
        super(type, level);
        this.m_6593_(Component.m_237113_("Читаури-брут"));
        this.m_20340_(false);
        this.f_21364_ = 18;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.08D, false));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.72D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 18.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        // The same predicate as the slam, so the brute only chases entities it is also allowed to
        // hit.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, ChitauriTargets::isValidEnemy));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!this.m_9236_().f_46443_ && this.m_5448_() != null && !ChitauriTargets.isValidEnemy(this.m_5448_())) {
            this.m_6710_(null);
        }
        // f_19797_ % 20 == 0 applies the 6 damage on one call in every 20 while the tag is
        // present.
        if (!this.m_9236_().f_46443_ && this.m_19880_().contains("galaxy_chitauri_dying") && this.f_19797_ % 20 == 0) {
            this.m_6469_(this.m_269291_().m_269425_(), 6.0F);
        }
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (this.slamCooldown > 0) {
            this.slamCooldown--;
        }
        LivingEntity target = this.m_5448_();
        // Compares squared distances, so 6.5 * 6.5 = 42.25 is checked against m_20280_ without a
        // square root.
        if (target != null && target.m_6084_() && this.slamCooldown <= 0 && this.m_20280_(target) < 6.5D * 6.5D) {
            this.slamCooldown = 70;
            // Every valid enemy inside the brute's box inflated by 4.5 takes 8 damage, not only
            // the current target.
            for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(4.5D), ChitauriTargets::isValidEnemy)) {
                entity.m_6469_(this.m_269291_().m_269333_(this), 8.0F);
                double dx = entity.m_20185_() - this.m_20185_();
                double dz = entity.m_20189_() - this.m_20189_();
                // Passes strength 1.2 and the negated offset from the brute to each entity.
                entity.m_147240_(1.2D, -dx, -dz);
            }
        }
    }

    /**
     * Each of the three sound overrides returns null.
     */
    @Override
    protected SoundEvent m_7515_() {
        return null;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    @Override
    protected SoundEvent m_5592_() {
        return null;
    }

    /**
     * Starts from Monster.m_33035_ and sets seven attribute values on top of it.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 85.0D)
                .m_22268_(Attributes.f_22281_, 14.0D)
                .m_22268_(Attributes.f_22279_, 0.29D)
                .m_22268_(Attributes.f_22278_, 0.95D)
                .m_22268_(Attributes.f_22284_, 18.0D)
                .m_22268_(Attributes.f_22285_, 6.0D)
                .m_22268_(Attributes.f_22277_, 58.0D);
    }
}
