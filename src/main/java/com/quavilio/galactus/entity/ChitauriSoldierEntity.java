/*
 * Melee ground mob that uses vanilla goals to chase and strike valid enemies, plus extra knockback
 * on each landed hit. Its tick clears targets that fail ChitauriTargets.isValidEnemy. Tagged dying
 * soldiers take 6 damage every 20 ticks, the same rule as the shooter.
 */
package com.quavilio.galactus.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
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

public class ChitauriSoldierEntity extends Monster {
    public ChitauriSoldierEntity(EntityType<? extends ChitauriSoldierEntity> type, Level level) {
        super(type, level);
        this.m_6593_(Component.m_237113_("Читаури-солдат"));
        this.m_20340_(false);
        this.f_21364_ = 8;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Server side only: clears a target that has stopped being valid, so the melee goal loses
        // it.
        if (!this.m_9236_().f_46443_ && this.m_5448_() != null && !ChitauriTargets.isValidEnemy(this.m_5448_())) this.m_6710_(null);
        // Dying soldiers take 6 damage each time the tick count reaches a multiple of 20.
        if (!this.m_9236_().f_46443_ && this.m_19880_().contains("galaxy_chitauri_dying") && this.f_19797_ % 20 == 0) this.m_6469_(this.m_269291_().m_269425_(), 6.0F);
    }

    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        // The false argument makes the melee goal stop pursuing a target it can no longer see.
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.22D, false));
        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.85D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        // Target choice is limited to living entities that pass the shared isValidEnemy rule.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, ChitauriTargets::isValidEnemy));
    }

    @Override protected SoundEvent m_7515_() { return null; }
    @Override protected SoundEvent m_7975_(DamageSource damageSource) { return null; }
    @Override protected SoundEvent m_5592_() { return null; }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 48.0D).m_22268_(Attributes.f_22281_, 11.0D).m_22268_(Attributes.f_22279_, 0.35D).m_22268_(Attributes.f_22278_, 0.55D).m_22268_(Attributes.f_22284_, 8.0D).m_22268_(Attributes.f_22277_, 56.0D);
    }

    /**
     * Only after a successful base attack, it adds knockback of 0.9 away from the soldier: a
     * target 2 blocks east is pushed further east. This is on top of any knockback the base attack
     * already applied.
     */
    @Override public boolean m_7327_(Entity target) { boolean hit = super.m_7327_(target); if (hit && target instanceof LivingEntity living) { double dx = target.m_20185_() - this.m_20185_(); double dz = target.m_20189_() - this.m_20189_(); living.m_147240_(0.9D, -dx, -dz); } return hit; }
}
