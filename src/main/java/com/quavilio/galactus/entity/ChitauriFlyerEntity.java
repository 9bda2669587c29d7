/*
 * Runs a flying mob that circles a chosen enemy and fires a sampled beam that can damage it, push
 * it and break a few blocks along the line. Each server tick drops targets that fail
 * ChitauriTargets.isValidEnemy, then looks for the nearest valid one within 62 blocks. With no
 * target it drifts and fires a random downward beam from time to time. Both kinds of shot share
 * one cooldown and end in shootEnergyLine.
 */
package com.quavilio.galactus.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Летающий читаури: кружит вокруг цели и стреляет энергетическим лучом, который может ломать блоки.
 *
 * <p>Без цели дрейфует и время от времени стреляет в случайном направлении вниз.</p>
 */
public class ChitauriFlyerEntity extends FlyingMob {
    private int blasterCooldown = 20;
    /**
     * Phase set per instance, so mobs with the same id spacing still spread around the circle.
     */
    private final double orbitOffset = Math.random() * Math.PI * 2.0;

    public ChitauriFlyerEntity(EntityType<? extends ChitauriFlyerEntity> type, Level level) { super(type, level); this.m_6593_(Component.m_237113_("Читаури-летун")); this.m_20340_(false); this.m_20242_(true); this.f_21364_ = 12; }

    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 24.0F));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, ChitauriTargets::isValidEnemy));
    }

    @Override public void m_8107_() {
        super.m_8107_();
        // No-gravity is set again every tick, so nothing else can leave it turned off.
        this.m_20242_(true);
        if (this.m_9236_().f_46443_) return;
        if (this.m_19880_().contains("galaxy_chitauri_dying") && this.f_19797_ % 20 == 0)
            this.m_6469_(this.m_269291_().m_269425_(), 6.0F);

        LivingEntity target = this.m_5448_();
        if (target != null && !ChitauriTargets.isValidEnemy(target)) {
            this.m_6710_(null); target = null;
        }
        if (target == null || !target.m_6084_()) {
            target = this.m_9236_().m_45963_(LivingEntity.class, TargetingConditions.m_148352_().m_26883_(62.0).m_26888_(ChitauriTargets::isValidEnemy), this,
                this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_20191_().m_82400_(62.0));
            if (target == null) {
                // Idle drift keeps 92% of the velocity and adds jitter. The vertical term spans
                // -0.009 to 0.011.
                this.m_20256_(this.m_20184_().m_82490_(0.92).m_82520_((this.f_19796_.m_188500_() - 0.5) * 0.035, (this.f_19796_.m_188500_() - 0.45) * 0.02, (this.f_19796_.m_188500_() - 0.5) * 0.035));
                if (blasterCooldown > 0) blasterCooldown--;
                // Idle beams fire every 28 to 53 ticks.
                if (blasterCooldown <= 0) { blasterCooldown = 28 + this.f_19796_.m_188503_(26); fireRandomDestructiveBlast(); }
                return;
            }
            this.m_6710_(target);
        }

        // Орбита вокруг цели: угол, радиус и высота зависят от времени и id сущности.
        double angle = this.f_19797_ * 0.075 + orbitOffset + this.m_19879_() * 0.45;
        double radius = 9.0 + (this.m_19879_() % 5) * 2.4;
        double height = 6.0 + (this.m_19879_() % 4) * 1.8;
        Vec3 desired = new Vec3(target.m_20185_() + Math.cos(angle) * radius,
            target.m_20186_() + target.m_20206_() + height + Math.sin(angle * 0.7) * 2.0,
            target.m_20189_() + Math.sin(angle) * radius);
        Vec3 to = desired.m_82546_(this.m_20182_());
        // Thrust applies only beyond 1 block from the orbit point. The vertical part is scaled by
        // 0.62.
        if (to.m_82556_() > 1.0) {
            Vec3 motion = to.m_82541_().m_82490_(0.135);
            this.m_20256_(this.m_20184_().m_82490_(0.9).m_82520_(motion.f_82479_, motion.f_82480_ * 0.62, motion.f_82481_));
        }
        this.m_21563_().m_24960_(target, 35.0F, 35.0F);

        if (blasterCooldown > 0) blasterCooldown--;
        // Firing needs the target within 42 blocks (squared 1764) and in line of sight. The
        // cooldown is then reset to 16 to 29 ticks.
        if (blasterCooldown <= 0 && this.m_20280_(target) < 42.0 * 42.0 && this.m_142582_(target)) {
            blasterCooldown = 16 + this.f_19796_.m_188503_(14);
            fireEnergyBlast(target);
        }
    }

    private void fireRandomDestructiveBlast() {
        Vec3 start = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.45, 0.0);
        // The vertical part is always between -0.25 and -1.1, so the beam always points downward.
        // The fallback only guards the normalisation.
        Vec3 randomDir = new Vec3((this.f_19796_.m_188500_() - 0.5) * 2.0, -0.25 - this.f_19796_.m_188500_() * 0.85, (this.f_19796_.m_188500_() - 0.5) * 2.0);
        if (randomDir.m_82556_() < 0.01) randomDir = new Vec3(0.0, -1.0, 0.0);
        // Reach is 34 to 62 blocks. With no target, the beam only breaks up to 3 blocks.
        Vec3 end = start.m_82549_(randomDir.m_82541_().m_82490_(34.0 + this.f_19796_.m_188500_() * 28.0));
        shootEnergyLine(start, end, null, 3, 5.0F);
    }

    private void fireEnergyBlast(LivingEntity target) {
        Vec3 start = this.m_20182_().m_82520_(0.0, this.m_20206_() * 0.45, 0.0);
        Vec3 end = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        // The shot aims from 45% of this mob's height to 55% of the target's, breaks at most 1
        // block and deals 7 damage.
        shootEnergyLine(start, end, target, 1, 7.0F);
    }

    /**
     * Samples lie 0.85 apart, and p is start plus the unit direction times d. The length floor of
     * 1 always gives at least the samples at 0 and 0.85.
     */
    private void shootEnergyLine(Vec3 start, Vec3 end, LivingEntity target, int maxBlocksToBreak, float damage) {
        Vec3 dir = end.m_82546_(start);
        double len = Math.max(1.0, dir.m_82553_());
        Vec3 step = dir.m_82541_().m_82490_(0.85);
        int broken = 0;
        if (this.m_9236_() instanceof ServerLevel level) {
            DustParticleOptions beam = new DustParticleOptions(new Vector3f(0.25F, 0.95F, 1.0F), 1.15F);
            for (double d = 0.0; d < len; d += 0.85) {
                Vec3 p = start.m_82549_(step.m_82490_(d / 0.85));
                level.m_8767_(beam, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.035, 0.035, 0.035, 0.0);
                // Blocks are tried only where the whole part of d divides by 4. At d of 0 and 0.85
                // both samples qualify; at 4.25 one does and at 5.1 none do.
                if ((int) d % 4 == 0 && broken < maxBlocksToBreak) {
                    BlockPos bp = BlockPos.m_274446_(p);
                    BlockState state = this.m_9236_().m_8055_(bp);
                    // Only non-air blocks without a block entity and with hardness from 0 to 10
                    // are broken, without drops. Negative hardness is excluded.
                    if (!state.m_60795_() && !state.m_155947_() && state.m_60800_(this.m_9236_(), bp) >= 0.0F && state.m_60800_(this.m_9236_(), bp) <= 10.0F) {
                        this.m_9236_().m_46953_(bp, false, this); broken++;
                    }
                }
            }
        }
        // Damage and a horizontal push of 0.32 plus 0.06 up land whenever the target is alive,
        // whatever blocks lay along the line.
        if (target != null && target.m_6084_()) {
            target.m_6469_(this.m_269291_().m_269299_(this, this), damage);
            Vec3 knock = dir.m_82541_().m_82490_(0.32);
            target.m_5997_(knock.f_82479_, 0.06, knock.f_82481_);
        }
    }

    @Override public boolean m_5825_() { return true; }
    /**
     * These three sound getters return null, so the mob makes no sound for those events.
     */
    @Override protected SoundEvent m_7515_() { return null; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Override protected SoundEvent m_5592_() { return null; }

    public static AttributeSupplier.Builder createAttributes() {
        return FlyingMob.m_21552_().m_22268_(Attributes.f_22276_, 36.0).m_22268_(Attributes.f_22281_, 4.0)
            .m_22268_(Attributes.f_22277_, 64.0).m_22268_(Attributes.f_22279_, 0.50).m_22268_(Attributes.f_22280_, 0.92)
            .m_22268_(Attributes.f_22278_, 0.42).m_22268_(Attributes.f_22284_, 4.0);
    }
}
