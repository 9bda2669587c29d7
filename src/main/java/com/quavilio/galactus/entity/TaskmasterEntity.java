/*
 * Defines a hostile Monster whose combat logic runs in three overrides: the per-tick m_8107_, the
 * damage handler m_6469_ and the melee handler m_7327_. Integer cooldown fields are counted down
 * each tick. Each ability (dash, vanish, smoke, low-health escape, self-buffs) fires only when its
 * counter is zero and its distance or random-chance test passes, and then resets the counter with
 * a randomized delay. Teleports go through teleportAround or teleportAwayFrom, which try candidate
 * positions and accept one only if isSafeStandPos passes. smokeBurst supplies the particles for
 * most abilities.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class TaskmasterEntity extends Monster {
    /**
     * Tick counters: each one is decremented in m_8107_ until it reaches zero, and an ability may
     * fire only at zero. comboTicks is set on a hit and counted down, but no condition reads it.
     */
    private int dashCooldown = 0;
    private int analyzeCooldown = 0;
    private int vanishCooldown = 0;
    private int smokeBombCooldown = 0;
    private int escapeCooldown = 0;
    private int comboTicks = 0;

    public TaskmasterEntity(EntityType<? extends TaskmasterEntity> type, Level level) {
        super(type, level);
        this.m_6593_(Component.m_237113_("Таскмастер"));
        this.m_20340_(false);
        this.f_21364_ = 110;
    }

    /**
     * Goal priorities: FloatGoal at 1 and MeleeAttackGoal at 2 take precedence over wandering (6)
     * and looking (7, 8). On f_21346_, HurtByTargetGoal at 1 is ranked before
     * NearestAttackableTargetGoal for players at 2.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.62D, true));
        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 1.05D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 18.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Equips the blades after the base spawn logic has run, so the base call can no longer
     * overwrite the hand slots.
     */
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData, CompoundTag dataTag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, reason, spawnData, dataTag);
        this.equipBlades();
        return data;
    }

    /**
     * Fills only the hand slots whose stacks report m_41619_, so a held item is never replaced.
     * m_21409_ is then set to 0.0F for both hands on every call.
     */
    private void equipBlades() {
        if (this.m_6844_(EquipmentSlot.MAINHAND).m_41619_()) {
            this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.TASKMASTER_BLADE.get()));
        }
        if (this.m_6844_(EquipmentSlot.OFFHAND).m_41619_()) {
            this.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(ModItems.TASKMASTER_BLADE.get()));
        }
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        this.m_21409_(EquipmentSlot.OFFHAND, 0.0F);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();

        // The countdowns run before any early return, so cooldowns also expire while there is no
        // target.
        if (this.dashCooldown > 0) this.dashCooldown--;
        if (this.analyzeCooldown > 0) this.analyzeCooldown--;
        if (this.vanishCooldown > 0) this.vanishCooldown--;
        if (this.smokeBombCooldown > 0) this.smokeBombCooldown--;
        if (this.escapeCooldown > 0) this.escapeCooldown--;
        if (this.comboTicks > 0) this.comboTicks--;

        // Calling equipBlades every server tick refills a hand as soon as its slot reports
        // m_41619_.
        if (!this.m_9236_().f_46443_) {
            this.equipBlades();
        }

        // All abilities below need a target and run on the server side only.
        if (this.m_9236_().f_46443_ || this.m_5448_() == null) {
            return;
        }

        LivingEntity target = this.m_5448_();
        double distance = this.m_20270_(target);

        // Рывок к цели.
        if (this.dashCooldown <= 0 && distance > 4.0D && distance < 28.0D) {
            // The dash uses the horizontal parts of dir scaled by 1.25 with a fixed vertical 0.32.
            // Example: after a dash with m_188503_(28) returning 10, the next dash is at least 40
            // ticks away.
            Vec3 dir = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
            this.m_20334_(dir.f_82479_ * 1.25D, 0.32D, dir.f_82481_ * 1.25D);
            this.f_19812_ = true;
            this.smokeBurst(10, 0.35D);
            this.dashCooldown = 30 + this.f_19796_.m_188503_(28);
        }

        // Исчезновение: телепорт в случайную безопасную точку рядом с целью.
        if (this.vanishCooldown <= 0 && distance > 2.2D && distance < 18.0D && this.f_19796_.m_188501_() < 0.035F) {
            // At a 0.035 chance per tick, vanishing fires on average after about 29 eligible
            // ticks. The cooldown is reset even if no spot is found.
            this.vanishNearTarget(target, false);
            this.vanishCooldown = 75 + this.f_19796_.m_188503_(70);
        }

        // Дымовая завеса вблизи цели.
        if (this.smokeBombCooldown <= 0 && distance < 7.0D && this.f_19796_.m_188501_() < 0.025F) {
            // Self-applied effects with the last two flags false. The cooldown is 110 plus a
            // random extra.
            this.smokeBurst(45, 0.9D);
            this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 45, 0, false, false));
            this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 80, 3, false, false));
            this.smokeBombCooldown = 110 + this.f_19796_.m_188503_(90);
        }

        // Экстренный уход при низком HP.
        if (this.escapeCooldown <= 0 && this.m_21223_() < this.m_21233_() * 0.18F && this.f_19796_.m_188501_() < 0.006F) {
            this.smokeBurst(80, 1.25D);
            if (this.teleportAwayFrom(target)) {
                this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 160, 0, false, false));
                this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 160, 3, false, false));
                // Clears the target after a successful escape. The escape cooldown is 900 ticks,
                // 20 times 45.
                this.m_6710_(null);
                this.escapeCooldown = 20 * 45;
            }
        }

        // Аналитика цели: временные бусты самого босса.
        if (this.analyzeCooldown <= 0) {
            // Has no distance or chance test, so these buffs reapply whenever analyzeCooldown hits
            // zero while a target exists.
            this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 140, 2, false, false));
            this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 140, 1, false, false));
            this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 1, false, false));
            this.analyzeCooldown = 120 + this.f_19796_.m_188503_(90);
        }

        // Applies the effect on every tick where f_19797_ is a multiple of 70, with duration 70,
        // so it stays active back to back while health is under 35% of m_21233_.
        if (this.m_21223_() < this.m_21233_() * 0.35F && this.f_19797_ % 70 == 0) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 70, 0, false, false));
        }
    }

    /**
     * Scales damage before the base handler. Example for 20 incoming: a dodge leaves 3.6, a plain
     * hit 12.4, and a non-living source or client side 15.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Entity attacker = source.m_7639_();

        if (!this.m_9236_().f_46443_ && attacker instanceof LivingEntity living) {
            // Уклонение: под невидимостью шанс выше.
            float dodgeChance = this.m_21023_(MobEffects.f_19609_) ? 0.48F : 0.36F;
            // The dodge pushes the entity horizontally away from the attacker and applies a short
            // self-effect.
            if (this.f_19796_.m_188501_() < dodgeChance) {
                this.smokeBurst(18, 0.45D);
                Vec3 away = this.m_20182_().m_82546_(living.m_20182_()).m_82541_();
                // When both positions nearly coincide the away vector is degenerate, so a random
                // horizontal direction is used instead.
                if (away.m_82556_() < 0.01D) away = new Vec3(this.f_19796_.m_188500_() - 0.5D, 0.0D, this.f_19796_.m_188500_() - 0.5D).m_82541_();
                this.m_20334_(away.f_82479_ * 1.05D, 0.22D, away.f_82481_ * 1.05D);
                this.f_19812_ = true;
                this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 70, 3, false, false));
                amount *= 0.18F;

                // Иногда после уклонения телепортируется за спину атакующему.
                if (this.vanishCooldown <= 20 && this.f_19796_.m_188501_() < 0.45F) {
                    // The threshold is 20 and not 0, so a dodge may teleport even while the
                    // regular vanish still has up to 20 ticks left.
                    this.vanishNearTarget(living, true);
                    this.vanishCooldown = 65 + this.f_19796_.m_188503_(55);
                }
            } else {
                amount *= 0.62F;
            }
        } else {
            amount *= 0.75F;
        }

        // The attacker is only passed to m_6710_ when the base handler reports the damage as
        // applied.
        boolean result = super.m_6469_(source, amount);
        if (result && attacker instanceof LivingEntity living) {
            this.m_6710_(living);
        }
        return result;
    }

    /**
     * Extra effects apply only if the base attack returned true and the target is a LivingEntity.
     */
    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        if (hit && target instanceof LivingEntity living) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 90, 0));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 55, 1));

            // Ослепляющий удар, сопровождается дымом.
            if (this.f_19796_.m_188501_() < 0.28F) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 35, 0));
                this.smokeBurst(28, 0.65D);
            }

            this.comboTicks = 35;
            this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 65, 2, false, false));

            if (this.f_19796_.m_188501_() < 0.22F) {
                this.vanishNearTarget(living, true);
            }
            // Puts the item in the player's main hand on a 35-tick cooldown, only when that hand
            // is not empty.
            if (target instanceof Player player && !player.m_21205_().m_41619_() && this.f_19796_.m_188501_() < 0.22F) {
                player.m_36335_().m_41524_(player.m_21205_().m_41720_(), 35);
            }

            // dx and dz run from this entity to the target and are passed negated to m_147240_
            // with strength 0.85.
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            living.m_147240_(0.85D, -dx, -dz);
        }
        return hit;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // The blade chance is 0.32 plus 0.08 per looting level, capped at 0.55. Looting 2 gives
        // 0.48, and looting 3 would give 0.56 but is capped. Otherwise a combat chip drops, so
        // each call drops exactly one of the two.
        float bladeChance = Math.min(0.55F, 0.32F + looting * 0.08F);
        if (this.f_19796_.m_188501_() < bladeChance) {
            this.m_19983_(new ItemStack(ModItems.TASKMASTER_BLADE.get()));
        } else {
            this.m_19983_(new ItemStack(ModItems.TASKMASTER_COMBAT_CHIP.get()));
        }
    }

    /**
     * Smoke is emitted before every attempt. The effect, the sound and the second burst follow
     * only on success, at the new position.
     */
    private void vanishNearTarget(LivingEntity target, boolean behind) {
        this.smokeBurst(30, 0.65D);
        boolean teleported = this.teleportAround(target, behind ? 1.7D : 2.6D, behind);
        if (teleported) {
            this.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 35, 0, false, false));
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 0.45F, 1.75F);
            this.smokeBurst(30, 0.65D);
        }
    }

    /**
     * Tries up to 12 random spots. behind aims opposite target's m_20154_ direction with up to
     * ±0.45 rad jitter, and otherwise any angle is used. The distance is radius plus up to 2. It
     * returns false on non-server levels or when every attempt fails.
     */
    private boolean teleportAround(LivingEntity target, double radius, boolean behind) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return false;
        }

        for (int attempt = 0; attempt < 12; attempt++) {
            double angle;
            if (behind) {
                Vec3 look = target.m_20154_();
                angle = Math.atan2(look.f_82481_, look.f_82479_) + Math.PI + (this.f_19796_.m_188500_() - 0.5D) * 0.9D;
            } else {
                angle = this.f_19796_.m_188500_() * Math.PI * 2.0D;
            }

            double r = radius + this.f_19796_.m_188500_() * 2.0D;
            double x = target.m_20185_() + Math.cos(angle) * r;
            double z = target.m_20189_() + Math.sin(angle) * r;
            int baseY = target.m_20183_().m_123342_();

            // Scans six heights from two above to three below the target's block, top first, so
            // the highest safe one wins.
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos pos = BlockPos.m_274561_(x, baseY + dy, z);
                if (isSafeStandPos(pos)) {
                    this.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, this.m_146908_(), this.m_146909_());
                    this.m_20256_(Vec3.f_82478_);
                    this.f_19812_ = true;
                    return true;
                }
            }

            // Falls back to the heightmap surface of the same column when none of the six heights
            // passes.
            BlockPos surface = server.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274561_(x, target.m_20186_(), z));
            if (isSafeStandPos(surface)) {
                this.m_7678_(surface.m_123341_() + 0.5D, surface.m_123342_(), surface.m_123343_() + 0.5D, this.m_146908_(), this.m_146909_());
                this.m_20256_(Vec3.f_82478_);
                this.f_19812_ = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Aims 24 to 46 blocks along the away direction, shifted up to 6 blocks sideways. The sideways
     * term uses (z, -x), which is perpendicular to away, and each candidate must pass
     * isSafeStandPos at its surface.
     */
    private boolean teleportAwayFrom(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel server)) {
            return false;
        }

        Vec3 away = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
        if (away.m_82556_() < 0.01D) {
            away = new Vec3(this.f_19796_.m_188500_() - 0.5D, 0.0D, this.f_19796_.m_188500_() - 0.5D).m_82541_();
        }

        for (int attempt = 0; attempt < 10; attempt++) {
            double dist = 24.0D + this.f_19796_.m_188500_() * 22.0D;
            double side = (this.f_19796_.m_188500_() - 0.5D) * 12.0D;
            double x = this.m_20185_() + away.f_82479_ * dist + away.f_82481_ * side;
            double z = this.m_20189_() + away.f_82481_ * dist - away.f_82479_ * side;
            BlockPos surface = server.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, BlockPos.m_274561_(x, this.m_20186_(), z));

            if (isSafeStandPos(surface)) {
                this.m_7678_(surface.m_123341_() + 0.5D, surface.m_123342_(), surface.m_123343_() + 0.5D, this.m_146908_(), this.m_146909_());
                this.m_20256_(Vec3.f_82478_);
                this.f_19812_ = true;
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 0.5F, 1.25F);
                this.smokeBurst(60, 1.0D);
                return true;
            }
        }
        return false;
    }

    /**
     * A spot passes only if the block under pos passes m_60804_ and both pos and the block above
     * it pass m_46859_, which leaves two blocks of room.
     */
    private boolean isSafeStandPos(BlockPos pos) {
        return this.m_9236_().m_8055_(pos.m_7495_()).m_60804_(this.m_9236_(), pos.m_7495_()) && this.m_9236_().m_46859_(pos) && this.m_9236_().m_46859_(pos.m_7494_());
    }

    /**
     * Does nothing off a ServerLevel. The second particle type gets half the count with a minimum
     * of 6 (for example 10 gives 6 and 80 gives 40) and 0.8 of the spread.
     */
    private void smokeBurst(int count, double spread) {
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), count, spread, 0.65D, spread, 0.025D);
            server.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), Math.max(6, count / 2), spread * 0.8D, 0.45D, spread * 0.8D, 0.035D);
        }
    }

    /**
     * The three sound overrides each return null, so what plays depends on how the base class
     * handles null.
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

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 285.0D)
                .m_22268_(Attributes.f_22281_, 18.0D)
                .m_22268_(Attributes.f_22279_, 0.43D)
                .m_22268_(Attributes.f_22278_, 0.82D)
                .m_22268_(Attributes.f_22284_, 14.0D)
                .m_22268_(Attributes.f_22285_, 8.0D)
                .m_22268_(Attributes.f_22277_, 64.0D);
    }
}
