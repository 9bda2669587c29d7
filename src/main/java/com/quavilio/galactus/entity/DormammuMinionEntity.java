/*
 * A zombie-based minion with a fixed lifespan that, while it has a living target, fires a
 * particle-traced bolt and leaps toward the target, each on its own randomized cooldown. m_8107_
 * runs the parent logic first, then the countdown and both abilities. shootRiftBolt performs the
 * ranged hit, and a successful melee hit on a living entity also calls m_20254_(3) on it.
 */
package com.quavilio.galactus.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DormammuMinionEntity extends Zombie {
    /**
     * Lifespan in ticks: 20 * 90 = 1800. It drops by one per tick in m_8107_, and m_146870_ is
     * called once it reaches zero.
     */
    private int lifetime = 20 * 90;
    /**
     * Starting delays before the first bolt and the first leap; later delays are rerolled in
     * m_8107_.
     */
    private int rangedCooldown = 25;
    private int leapCooldown = 70;

    public DormammuMinionEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 14;
    }

    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
            .m_22268_(Attributes.f_22276_, 120.0)
            .m_22268_(Attributes.f_22281_, 18.0)
            .m_22268_(Attributes.f_22279_, 0.34)
            .m_22268_(Attributes.f_22277_, 48.0)
            .m_22268_(Attributes.f_22284_, 14.0)
            .m_22268_(Attributes.f_22278_, 0.55);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        // When f_46443_ is true, the lifespan and both cooldowns stay unchanged, but the parent
        // logic above has already run.
        if (this.m_9236_().f_46443_) return;

        lifetime--;
        if (lifetime <= 0) {
            this.m_146870_();
            return;
        }

        LivingEntity target = this.m_5448_();

        if (target == null || !target.m_6084_()) {
            return;
        }

        // The thresholds below are written as squares (34² = 1156, 8² = 64, 12² = 144), so this
        // value is compared as a squared quantity.
        double distance = this.m_20280_(target);

        rangedCooldown--;
        // A bolt needs the cooldown spent and the target under the 34 threshold, and the target
        // either more than 1.5 above this entity's m_20186_ or beyond the 8 threshold. Until those
        // hold, the counter keeps falling below zero and the bolt fires on the first tick that
        // qualifies.
        if (rangedCooldown <= 0 && distance < 34.0 * 34.0 && (target.m_20186_() > this.m_20186_() + 1.5 || distance > 8.0 * 8.0)) {
            // The next delay is 32 plus a random offset from f_19796_.m_188503_(18).
            rangedCooldown = 32 + this.f_19796_.m_188503_(18);
            shootRiftBolt(target);
        }

        leapCooldown--;
        if (leapCooldown <= 0 && distance < 12.0 * 12.0) {
            leapCooldown = 75 + this.f_19796_.m_188503_(35);

            // Built from the two positions through m_82546_, m_82541_ and m_82490_(0.8). Only its
            // x and z are used below, with a fixed 0.55 vertical value.
            Vec3 direction = target.m_20182_()
                .m_82546_(this.m_20182_())
                .m_82541_()
                .m_82490_(0.8);

            this.m_20334_(direction.f_82479_, 0.55, direction.f_82481_);
            this.f_19864_ = true;
        }
    }

    /**
     * Places nine particle points from 0.75 of this entity's m_20206_ height to 0.55 of the
     * target's, at fractions 0, 1/8 … 8/8. It then passes 12.0 to m_269425_ damage and pushes the
     * target 0.35 along the line with 0.12 upward. Nothing happens unless the level is a
     * ServerLevel.
     */
    private void shootRiftBolt(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel server)) return;

        Vec3 start = this.m_20182_().m_82520_(0, this.m_20206_() * 0.75, 0);
        Vec3 end = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);
        Vec3 delta = end.m_82546_(start);

        for (int i = 0; i <= 8; i++) {
            Vec3 p = start.m_82549_(delta.m_82490_(i / 8.0));
            server.m_8767_(
                ParticleTypes.f_123789_,
                p.f_82479_,
                p.f_82480_,
                p.f_82481_,
                1,
                0.08,
                0.08,
                0.08,
                0.0
            );
        }

        target.m_6469_(server.m_269111_().m_269425_(), 12.0F);

        Vec3 push = delta.m_82541_().m_82490_(0.35);
        target.m_5997_(push.f_82479_, 0.12, push.f_82481_);
        target.f_19864_ = true;
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // m_20254_(3) is added only when the parent attack succeeds on a living entity, and the
        // parent's result is returned unchanged.
        boolean hit = super.m_7327_(entity);

        if (hit && entity instanceof LivingEntity living) {
            living.m_20254_(3);
        }

        return hit;
    }

    protected boolean m_5884_() {
        return false;
    }

    public boolean m_6935_(Player player) {
        return true;
    }
}
