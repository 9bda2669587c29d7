/*
 * Runs a ground mob that drops primed TNT and runs from it until its stock is spent, then counts
 * down and explodes. The server tick rolls the stock, drives the flee push, checks the countdown
 * and times each drop. placePrimedCharge spends one charge and aims the flee, which the next fifty
 * ticks of that tick apply. During the countdown the tick returns early, so no charges are placed.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.GalactusMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Читаури-подрывник: оставляет примированный TNT и отбегает от него.
 *
 * <p>Когда взрывчатка закончилась, включает подсветку и после короткой перегрузки
 * взрывается сам.</p>
 */
public class ChitauriDemolisherEntity extends Monster {
    /**
     * The check uses the value before the decrement, so the first drop comes 46 ticks in. The
     * counter keeps falling while fleeing, so a charge drops as soon as fleeing ends.
     */
    private int tntCooldown = 45;
    /**
     * A value of -1 means not yet rolled. The first server tick sets it to 3, 4 or 5.
     */
    private int tntStock = -1;
    private int fleeTicks = 0;
    /**
     * A value of -1 means no countdown. A start of 70 reaches 0 and explodes 70 ticks later.
     */
    private int selfDestructTicks = -1;
    /**
     * Horizontal unit vector set when a charge is placed. The zero start makes the push do nothing
     * before that.
     */
    private Vec3 fleeDirection = Vec3.f_82478_;

    public ChitauriDemolisherEntity(EntityType<? extends ChitauriDemolisherEntity> type, Level level) { super(type, level); this.m_6593_(Component.m_237113_("Читаури-подрывник")); this.m_20340_(false); this.f_21364_ = 25; }

    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(4, new RandomStrollGoal(this, 1.05));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 28.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, ChitauriTargets::isValidEnemy));
    }

    @Override public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) return;
        if (tntStock < 0) tntStock = 3 + this.f_19796_.m_188503_(3);
        // Tagged dying mobs take 6 damage once every 20 ticks.
        if (this.m_19880_().contains("galaxy_chitauri_dying") && this.f_19797_ % 20 == 0) this.m_6469_(this.m_269291_().m_269425_(), 6.0F);
        // Each flee tick keeps 55% of the old velocity and adds 0.28 of the direction on x and z
        // plus a small lift.
        if (fleeTicks > 0) { fleeTicks--; if (fleeDirection.m_82556_() > 0.01) { this.m_20256_(this.m_20184_().m_82490_(0.55).m_82520_(fleeDirection.f_82479_ * 0.28, 0.03, fleeDirection.f_82481_ * 0.28)); this.f_19864_ = true; } }
        if (selfDestructTicks >= 0) {
            selfDestructTicks--;
            // Particles show when the counter divides by 10, so every tenth tick.
            if (this.m_9236_() instanceof ServerLevel level && selfDestructTicks % 10 == 0) {
                level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.8F, 1.0F), 1.25F), this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 12, 0.35, 0.45, 0.35, 0.02);
                level.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 8, 0.25, 0.35, 0.25, 0.02);
            }
            if (selfDestructTicks <= 0) {
                // The blast is skipped near a protected gateway, but the mob is removed either
                // way.
                if (!GalactusMod.isSkyInvasionGatewayProtected(this.m_9236_(), this.m_20183_()))
                    this.m_9236_().m_254849_(this, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2.4F, Level.ExplosionInteraction.MOB);
                this.m_146870_();
            }
            return;
        }
        // An empty stock starts a 70 to 104 tick countdown and renames the mob. The return stops
        // that tick's drop.
        if (tntStock <= 0) { selfDestructTicks = 70 + this.f_19796_.m_188503_(35); this.m_6593_(Component.m_237113_("Читаури-подрывник §c[перегрузка]")); this.m_20340_(true); return; }
        // The cooldown is reset before placing, so a drop blocked by a protected spot still waits
        // a full 95 to 174 ticks.
        if (tntCooldown-- <= 0 && fleeTicks <= 0) { tntCooldown = 95 + this.f_19796_.m_188503_(80); placePrimedCharge(); }
    }

    private void placePrimedCharge() {
        BlockPos pos = this.m_20183_();
        // A protected cell or the cell below it cancels the drop without spending stock or
        // starting a flee.
        if (GalactusMod.isSkyInvasionGatewayProtected(this.m_9236_(), pos) || GalactusMod.isSkyInvasionGatewayProtected(this.m_9236_(), pos.m_7495_())) return;
        PrimedTnt tnt = new PrimedTnt(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(), this);
        // Fuse of 55 to 79 ticks, longer than the 50 flee ticks.
        tnt.m_32085_(55 + this.f_19796_.m_188503_(25));
        this.m_9236_().m_7967_(tnt);
        tntStock--;
        Vec3 away = this.m_20182_().m_82546_(tnt.m_20182_());
        // The charge spawns at the mob's coordinates. A gap with squared length under 0.01 (under
        // 0.1 blocks) falls back to the reverse of the facing yaw.
        if (away.m_82556_() < 0.01) away = Vec3.m_82498_(0.0F, this.m_146908_()).m_82490_(-1.0);
        fleeDirection = away.m_82541_(); fleeTicks = 50;
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 0.8, this.m_20189_(), 14, 0.45, 0.35, 0.45, 0.02);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.7F, 1.0F), 1.2F), this.m_20185_(), this.m_20186_() + 0.95, this.m_20189_(), 10, 0.3, 0.3, 0.3, 0.02);
        }
    }

    public static AttributeSupplier.Builder createAttributes() { return Monster.m_33035_().m_22268_(Attributes.f_22276_, 32.0).m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22279_, 0.34).m_22268_(Attributes.f_22277_, 52.0).m_22268_(Attributes.f_22284_, 6.0); }
}
