/*
 * Defines a guardian mob that fights with melee swings and a rotating set of special attacks, and
 * walks back to a stored post when it has no target. Each server tick, the tick method counts down
 * the synced animation timer and either paths home or counts down the special-attack cooldown.
 * When the cooldown runs out, performSpecialAttack chooses a branch from attackSequence and stores
 * an animation kind and length in synced data through startAttackAnimation, so clients can read
 * them back with the two getters. The post survives saving and loading, and death drops a sword
 * and marks shared state as defeated.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.asgard.HeimdallStateData;
import com.quavilio.galactus.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class HeimdallEntity extends PathfinderMob {
  /**
   * Synced tick countdown of the current attack animation; 0 means no animation is playing.
   */
  private static final EntityDataAccessor<Integer> ATTACK_ANIMATION =
      SynchedEntityData.m_135353_(HeimdallEntity.class, EntityDataSerializers.f_135028_);
  /**
   * Synced animation kind: 1 is the melee swing and 2 to 8 are the special-attack branches.
   */
  private static final EntityDataAccessor<Integer> ATTACK_KIND =
      SynchedEntityData.m_135353_(HeimdallEntity.class, EntityDataSerializers.f_135028_);
  /**
   * Stays null until setPost or a load supplies it, and while null the mob never walks home.
   */
  private BlockPos post;
  /**
   * The first special attack needs 45 ticks with a live target; after that, each reset uses a
   * randomised value.
   */
  private int specialCooldown = 45;
  /**
   * Only ever increases, and its remainder modulo 7 picks the next special-attack branch.
   */
  private int attackSequence;

  public HeimdallEntity(EntityType<? extends HeimdallEntity> type, Level level) {
    super(type, level); m_21530_(); }

  public static AttributeSupplier.Builder createAttributes() {
    return Mob.m_21552_().m_22268_(Attributes.f_22276_, 260.0).m_22268_(Attributes.f_22284_, 18.0)
        .m_22268_(Attributes.f_22285_, 8.0).m_22268_(Attributes.f_22281_, 24.0).m_22268_(Attributes.f_22279_, 0.31)
        .m_22268_(Attributes.f_22277_, 48.0).m_22268_(Attributes.f_22278_, 0.65); }

  /**
   * Movement goals at lower numbers take precedence, so floating (0) and melee (2) come before
   * strolling and looking around. For targeting, retaliating against an attacker (1) comes before
   * seeking the nearest Monster (2).
   */
  @Override protected void m_8099_() {
    f_21345_.m_25352_(0, new FloatGoal(this));
    f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15, true));
    f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.75, 0.0001F));
    f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
    f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
  }

  /**
   * Both values start at 0 so that a newly spawned mob plays no attack animation.
   */
  @Override protected void m_8097_() { super.m_8097_();
    f_19804_.m_135372_(ATTACK_ANIMATION, 0);
    f_19804_.m_135372_(ATTACK_KIND, 0);
  }

  public int getAttackAnimationTicks() { return f_19804_.m_135370_(ATTACK_ANIMATION); }
  public int getAttackKind() { return f_19804_.m_135370_(ATTACK_KIND); }

  /**
   * The kind is written before the tick count, so a client that sees a nonzero countdown also has
   * the matching kind.
   */
  private void startAttackAnimation(int kind, int ticks) {
    f_19804_.m_135381_(ATTACK_KIND, kind);
    f_19804_.m_135381_(ATTACK_ANIMATION, ticks);
    m_21011_(InteractionHand.MAIN_HAND, true);
  }

  public void setPost(BlockPos value) { this.post = value.m_7949_(); }

  /**
   * Runs only on the server, after the inherited tick logic, so that synced values are changed in
   * one place.
   */
  @Override public void m_8107_() { super.m_8107_(); if (m_9236_().f_46443_) return;
    int animation = getAttackAnimationTicks();
    // The countdown stops at 0 and never goes negative.
    if (animation > 0) f_19804_.m_135381_(ATTACK_ANIMATION, animation - 1);
    LivingEntity target = m_5448_();
    if (target == null) {
      // Walk back to the guard post when idle and more than 12 blocks away
      if (post != null && m_20275_(post.m_123341_() + 0.5, post.m_123342_(), post.m_123343_() + 0.5) > 144)
        m_21573_().m_26519_(post.m_123341_() + 0.5, post.m_123342_(), post.m_123343_() + 0.5, 1.05);
    } else if (target.m_6084_() && --specialCooldown <= 0) {
      performSpecialAttack(target); specialCooldown = 55 + m_217043_().m_188503_(36); }
  }

  /**
   * Every melee hit starts animation kind 1 for 14 ticks and plays a sound before the inherited
   * hit logic applies.
   */
  @Override public boolean m_7327_(Entity target) {
    startAttackAnimation(1, 14);
    m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.2F, 0.72F);
    return super.m_7327_(target);
  }

  private void performSpecialAttack(LivingEntity target) {
    if (!(m_9236_() instanceof ServerLevel server)) return;
    double distance = m_20270_(target);
    // Special attacks cycle through seven kinds in order
    int attack = attackSequence++ % 7;
    // Attack 0 only runs as the shockwave when the target is within 5.5 blocks. Otherwise it falls
    // through the other checks to the final else branch.
    if (distance <= 5.5 && attack == 0) {
      startAttackAnimation(2, 20);
      server.m_5594_(null, m_20183_(), SoundEvents.f_12521_, SoundSource.HOSTILE, 1.5F, 1.15F);
      server.m_8767_(ParticleTypes.f_123766_, m_20185_(), m_20186_() + 1.15, m_20189_(), 12, 2.2, 0.45, 2.2, 0);
      // The filter passes living entities other than this mob for which m_7307_ is false.
      for (LivingEntity victim : server.m_6443_(LivingEntity.class, m_20191_().m_82400_(4.5),
          e -> e != this && e.m_6084_() && !m_7307_(e))) {
        victim.m_6469_(m_269291_().m_269333_(this), 18);
        // Each victim is pushed away from the mob horizontally at a strength of 1.35, plus a fixed
        // upward push of 0.55.
        Vec3 push = victim.m_20182_().m_82546_(m_20182_()).m_82541_().m_82490_(1.35);
        victim.m_5997_(push.f_82479_, 0.55, push.f_82481_);
      }
    } else if (attack == 1) {
      startAttackAnimation(3, 22);
      // The beam starts 0.8 blocks ahead of the eyes and aims at the target's eyes.
      Vec3 from = m_146892_().m_82549_(m_20154_().m_82490_(0.8));
      Vec3 direction = target.m_146892_().m_82546_(from).m_82541_();
      // 24 particle steps of 0.75 blocks each cover 18 blocks, which matches the length of the
      // damage beam.
      for (int i = 1; i <= 24; i++) {
        Vec3 point = from.m_82549_(direction.m_82490_(i * 0.75));
        server.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.12, 0.12, 0.12, 0.01);
      }
      // The inflated box is only a coarse filter. distanceToLine then keeps victims within 1.65
      // blocks of the beam segment.
      AABB path = new AABB(from, from.m_82549_(direction.m_82490_(18.0))).m_82400_(1.25);
      for (LivingEntity victim : server.m_6443_(LivingEntity.class, path,
          e -> e != this && e.m_6084_() && !m_7307_(e))) {
        if (distanceToLine(victim.m_146892_(), from, direction) <= 1.65) victim.m_6469_(m_269291_().m_269333_(this), 22);
      }
      server.m_5594_(null, m_20183_(), SoundEvents.f_11739_, SoundSource.HOSTILE, 1.5F, 0.55F);
    } else if (attack == 2) {
      startAttackAnimation(4, 24);
      // The mob teleports 2.2 blocks behind the direction the target is facing and 1.25 blocks
      // above it, then drives itself and the target downward.
      Vec3 back = target.m_20154_().m_82541_().m_82490_(-2.2);
      m_6021_(target.m_20185_() + back.f_82479_, target.m_20186_() + 1.25, target.m_20189_() + back.f_82481_);
      m_20334_(0, -0.55, 0);
      target.m_6469_(m_269291_().m_269333_(this), 26);
      target.m_5997_(0, -0.8, 0);
      server.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 1.0, m_20189_(), 35, 1.2, 1.5, 1.2, 0.12);
      server.m_5594_(null, m_20183_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 1.35F, 1.25F);
    } else if (attack == 3) {
      startAttackAnimation(5, 30);
      server.m_5594_(null, m_20183_(), SoundEvents.f_12317_, SoundSource.HOSTILE, 1.45F, 0.62F);
      for (LivingEntity victim : server.m_6443_(LivingEntity.class, m_20191_().m_82400_(3.25),
          e -> e != this && e.m_6084_() && !m_7307_(e))) {
        victim.m_6469_(m_269291_().m_269333_(this), 30);
        victim.m_147240_(0.55, m_20185_() - victim.m_20185_(), m_20189_() - victim.m_20189_());
      }
    } else if (attack == 4) {
      startAttackAnimation(6, 22);
      // The dash follows the direction to the target at 1.65 times its length. Its vertical part
      // is at least 0.15, so the mob always rises a little.
      Vec3 direction = target.m_20182_().m_82546_(m_20182_()).m_82541_();
      m_20334_(direction.f_82479_ * 1.65, Math.max(0.15, direction.f_82480_ * 0.45), direction.f_82481_ * 1.65);
      target.m_6469_(m_269291_().m_269333_(this), 25);
      server.m_5594_(null, m_20183_(), SoundEvents.f_12520_, SoundSource.HOSTILE, 1.4F, 0.72F);
    } else if (attack == 5) {
      startAttackAnimation(7, 28);
      server.m_5594_(null, target.m_20183_(), SoundEvents.f_12090_, SoundSource.HOSTILE, 1.25F, 1.35F);
      // The 4-by-4-block column runs the full height between the level's two height bounds around
      // the target, so height does not protect a victim.
      AABB column = new AABB(target.m_20185_() - 2, server.m_141937_(), target.m_20189_() - 2,
          target.m_20185_() + 2, server.m_151558_(), target.m_20189_() + 2);
      server.m_8767_(ParticleTypes.f_123810_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 55, 1.45, 4.0, 1.45, 0.04);
      for (LivingEntity victim : server.m_6443_(LivingEntity.class, column,
          e -> e != this && e.m_6084_() && !m_7307_(e))) {
        victim.m_6469_(m_269291_().m_269548_(), 28);
        victim.m_20254_(4);
      }
    } else {
      // Handles attack 6, and also attack 0 whenever the target was farther than 5.5 blocks.
      startAttackAnimation(8, 26);
      m_5634_(10);
      server.m_5594_(null, m_20183_(), SoundEvents.f_11736_, SoundSource.HOSTILE, 1.5F, 0.62F);
      server.m_8767_(ParticleTypes.f_175827_, m_20185_(), m_20186_() + 1.0, m_20189_(), 48, 3.2, 0.35, 3.2, 0.02);
      for (LivingEntity victim : server.m_6443_(LivingEntity.class, m_20191_().m_82400_(5.5),
          e -> e != this && e.m_6084_() && !m_7307_(e))) {
        victim.m_6469_(m_269291_().m_269333_(this), 16);
        Vec3 push = victim.m_20182_().m_82546_(m_20182_()).m_82541_().m_82490_(0.85);
        victim.m_5997_(push.f_82479_, 0.25, push.f_82481_);
      }
    }
  }

  // Distance from a point to the beam segment of length 18 starting at origin
  private static double distanceToLine(Vec3 point, Vec3 origin, Vec3 direction) {
    double along = Math.max(0, Math.min(18.0, point.m_82546_(origin).m_82526_(direction)));
    return point.m_82554_(origin.m_82549_(direction.m_82490_(along)));
  }

  /**
   * The post is written only when it is set, so a mob without a post saves no coordinates.
   */
  @Override public void m_7380_(CompoundTag tag) { super.m_7380_(tag);
    if (post != null) { tag.m_128405_("PostX", post.m_123341_()); tag.m_128405_("PostY", post.m_123342_()); tag.m_128405_("PostZ", post.m_123343_()); }
  }

  /**
   * Only the presence of PostX is checked; PostY and PostZ are assumed to exist along with it.
   */
  @Override public void m_7378_(CompoundTag tag) { super.m_7378_(tag);
    if (tag.m_128441_("PostX")) post = new BlockPos(tag.m_128451_("PostX"), tag.m_128451_("PostY"), tag.m_128451_("PostZ"));
  }

  /**
   * The drop and the defeated flag happen only on the server, before the inherited death handling.
   */
  @Override public void m_6667_(DamageSource source) {
    if (!m_9236_().f_46443_) {
      m_19998_(ModItems.HEIMDALL_SWORD.get());
      if (m_9236_() instanceof ServerLevel serverLevel) HeimdallStateData.get(serverLevel).markDefeated();
    }
    super.m_6667_(source);
  }
}
