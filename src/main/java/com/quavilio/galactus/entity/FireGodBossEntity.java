/*
 * Defines a boss mob whose per-tick server logic runs a boss bar, a one-way second phase at half
 * health, regeneration after a quiet spell, target reacquisition and five attacks, each on its own
 * countdown. The tick syncs the phase flag with the phaseTwo field, and every attack helper reads
 * that field to pick stronger numbers. Incoming damage passes a filter that drops some sources by
 * id substring and scales the rest. All attacks choose victims with the same isValidEnemy
 * predicate the target goal uses.
 */
package com.quavilio.galactus.entity;

import java.util.Locale;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class FireGodBossEntity extends PathfinderMob {
    /**
     * Synced phase flag, registered as false in the data setup override; the tick both reads it
     * and sets it.
     */
    private static final EntityDataAccessor<Boolean> DATA_PHASE_TWO = SynchedEntityData.m_135353_(FireGodBossEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Players are added and removed through the two ServerPlayer overrides, and progress is
     * refreshed each tick.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(Component.m_237113_("Бог Огня"), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Tick of the last hit that passed the damage filter. Starting at 0 means a fresh boss may
     * regenerate once its tick counter passes 120.
     */
    private int lastHurtTick = 0;
    /**
     * Each cooldown is post-decremented once per tick while a live target exists, so a start of 25
     * lets the first beam be tried on the 26th such tick; the starting values stagger the first
     * use of each attack.
     */
    private int beamCooldown = 25;
    private int blastCooldown = 90;
    private int meteorCooldown = 130;
    private int prisonCooldown = 180;
    private int supernovaCooldown = 260;
    /**
     * Refreshed from the synced flag at the start of each server tick; the attack helpers read
     * this field, not the synced data.
     */
    private boolean phaseTwo = false;

    public FireGodBossEntity(EntityType<? extends FireGodBossEntity> type, Level level) {
        super(type, level);
        this.m_6593_(Component.m_237113_("Бог Огня"));
        this.m_20340_(true);
        this.f_21364_ = 900;
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 2600.0D)
                .m_22268_(Attributes.f_22284_, 85.0D)
                .m_22268_(Attributes.f_22285_, 55.0D)
                .m_22268_(Attributes.f_22281_, 90.0D)
                .m_22268_(Attributes.f_22279_, 0.39D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_PHASE_TWO, false);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(4, new RandomStrollGoal(this, 0.9D));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 48.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::isValidEnemy));
    }

    /**
     * Shared by the target goal, the reacquisition scan and every attack query. It rejects null,
     * self, any other instance of this class, entities carrying the boss tag string, and entities
     * failing either of the two state checks.
     */
    private boolean isValidEnemy(LivingEntity entity) {
        if (entity == null || !entity.m_6084_() || entity == this || entity.m_5833_()) return false;
        if (entity instanceof FireGodBossEntity) return false;
        if (entity.m_19880_().contains("galaxy_fire_god_boss")) return false;
        return true;
    }

    public boolean isPhaseTwo() {
        return this.f_19804_.m_135370_(DATA_PHASE_TWO);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A null id becomes an empty string, so no immunity check matches and the damage goes on
        // to scaling. Matching is by substring, so any id merely containing one of these words is
        // also dropped.
        String id = source.m_19385_() == null ? "" : source.m_19385_().toLowerCase(Locale.ROOT);
        // Immune to fire, lava, falling, suffocation, hot floors, freezing and drowning
        if (id.contains("fire") || id.contains("lava") || id.contains("fall") || id.contains("inwall") || id.contains("hotfloor") || id.contains("freeze") || id.contains("drown")) {
            return false;
        }
        // Only hits that pass the filter reset the regeneration timer.
        this.lastHurtTick = this.f_19797_;
        // For example, 100 damage becomes 48 in phase one and 34 in phase two, while 1.5 becomes
        // max(1, 0.72) = 1, so an accepted hit is never passed on as less than 1.
        amount = Math.max(1.0F, amount * (this.phaseTwo ? 0.34F : 0.48F));
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        this.bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossBar.m_6539_(player);
    }

    @Override
    public void m_8024_() {
        super.m_8024_();
        // Progress is current over max health, so when phase two raises the max attribute the bar
        // drops. This line runs before the server check.
        this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        // Everything below needs the server level.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        // Either the synced flag or the tag added at the transition turns phase two on; the flag
        // is then set so both agree.
        this.phaseTwo = this.f_19804_.m_135370_(DATA_PHASE_TWO) || this.m_19880_().contains("galaxy_fire_god_boss_phase2");
        if (this.phaseTwo && !this.f_19804_.m_135370_(DATA_PHASE_TWO)) {
            this.f_19804_.m_135381_(DATA_PHASE_TWO, true);
        }

        this.m_20095_();
        this.f_19789_ = 0.0F;

        // Enter the super form once health drops to half
        if (!this.phaseTwo && this.m_21223_() <= this.m_21233_() * 0.5F) {
            this.phaseTwo = true;
            this.f_19804_.m_135381_(DATA_PHASE_TWO, true);
            this.m_20049_("galaxy_fire_god_boss_phase2");
            this.m_6593_(Component.m_237113_("Бог Огня — Супер-форма"));
            this.m_21051_(Attributes.f_22276_).m_22100_(4200.0D);
            this.m_21051_(Attributes.f_22284_).m_22100_(125.0D);
            this.m_21051_(Attributes.f_22285_).m_22100_(85.0D);
            this.m_21051_(Attributes.f_22281_).m_22100_(145.0D);
            this.m_21153_(Math.max(this.m_21223_(), 2500.0F));
            level.m_254849_(this, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 4.0F, Level.ExplosionInteraction.NONE);
            level.m_7654_().m_6846_().m_240416_(Component.m_237113_("§4Бог Огня перешёл в супер-форму!"), false);
        }

        // Regenerate after 120 ticks without taking damage
        if (this.f_19797_ - this.lastHurtTick > 120 && this.f_19797_ % 20 == 0 && this.m_21223_() < this.m_21233_()) {
            this.m_5634_(this.phaseTwo ? 46.0F : 26.0F);
            level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 1.5D, this.m_20189_(), this.phaseTwo ? 28 : 18, 0.8D, 0.9D, 0.8D, 0.04D);
        }

        LivingEntity target = this.m_5448_();
        // 3600 is a squared distance, 60 blocks. The rescan runs only on ticks divisible by 20;
        // otherwise, or if it finds nothing, the old target stays in use this tick as long as it
        // is alive.
        if (target == null || !isValidEnemy(target) || this.m_20280_(target) > 3600.0D) {
            if (this.f_19797_ % 20 == 0) {
                target = findNearestEnemy();
                if (target != null) {
                    this.m_6710_(target);
                }
            }
        }

        if (target != null && target.m_6084_()) {
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            // 64 is squared, so the boss only paths toward targets more than 8 blocks away.
            if (this.m_20280_(target) > 64.0D) {
                this.m_21573_().m_5624_(target, this.phaseTwo ? 1.15D : 0.95D);
            }

            // The decrement runs before the sight check, so the counter keeps falling while sight
            // is blocked, and the beam fires on the first tick sight returns.
            if (this.beamCooldown-- <= 0 && this.m_142582_(target)) {
                this.beamCooldown = this.phaseTwo ? 18 : 28;
                fireBeam(level, target);
            }

            if (this.blastCooldown-- <= 0) {
                this.blastCooldown = this.phaseTwo ? 45 : 75;
                fireBlast(level);
            }

            if (this.meteorCooldown-- <= 0) {
                this.meteorCooldown = this.phaseTwo ? 65 : 110;
                meteorStorm(level, target);
            }

            if (this.prisonCooldown-- <= 0) {
                this.prisonCooldown = this.phaseTwo ? 100 : 150;
                firePrison(level, target);
            }

            // This countdown only runs in phase two, so the first supernova comes 261 ticks after
            // the transition.
            if (this.phaseTwo && this.supernovaCooldown-- <= 0) {
                this.supernovaCooldown = 220;
                supernova(level);
            }
        }

        level.m_8767_(this.phaseTwo ? ParticleTypes.f_123756_ : ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_() + 1.25D, this.m_20189_(), this.phaseTwo ? 10 : 5, 0.65D, 0.75D, 0.65D, 0.02D);
    }

    /**
     * Scans a box grown by 54 blocks and keeps the smallest squared distance. On ties the first
     * found wins, and an empty scan returns null.
     */
    private LivingEntity findNearestEnemy() {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(54.0D), this::isValidEnemy)) {
            double d = this.m_20280_(entity);
            if (d < bestDist) {
                bestDist = d;
                best = entity;
            }
        }
        return best;
    }

    private void fireBeam(ServerLevel level, LivingEntity target) {
        // The beam runs from 62% of the boss's height to 55% of the target's.
        Vec3 start = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.62D, 0.0D);
        Vec3 end = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        Vec3 dir = end.m_82546_(start);
        double len = dir.m_82553_();
        // Particles are skipped when the two points nearly coincide, but the damage below is still
        // applied. A 5.5 block gap gives about 11 points, spaced 0.55 apart.
        if (len > 0.01D) {
            dir = dir.m_82541_();
            for (double d = 0.0D; d <= len; d += 0.55D) {
                Vec3 p = start.m_82549_(dir.m_82490_(d));
                level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, this.phaseTwo ? 0.02F : 0.35F, 0.0F), this.phaseTwo ? 2.1F : 1.5F), p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.04D, 0.04D, 0.04D, 0.0D);
                level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.01D);
            }
        }
        target.m_6469_(level.m_269111_().m_269425_(), this.phaseTwo ? 95.0F : 58.0F);
        target.m_20254_(this.phaseTwo ? 16 : 9);
    }

    private void fireBlast(ServerLevel level) {
        for (LivingEntity target : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(9.0D), this::isValidEnemy)) {
            Vec3 away = target.m_20182_().m_82546_(this.m_20182_());
            // If the target sits at the boss's position, a fixed +z push is used instead of
            // normalising a near-zero vector.
            if (away.m_82556_() < 0.01D) away = new Vec3(0.0D, 0.0D, 1.0D);
            away = away.m_82541_();
            target.m_6469_(level.m_269111_().m_269425_(), this.phaseTwo ? 80.0F : 45.0F);
            target.m_20254_(this.phaseTwo ? 14 : 8);
            // Only the horizontal parts of the direction are used; the upward push is fixed at
            // 0.45.
            target.m_5997_(away.f_82479_ * (this.phaseTwo ? 1.4D : 0.9D), 0.45D, away.f_82481_ * (this.phaseTwo ? 1.4D : 0.9D));
            target.f_19864_ = true;
        }
        level.m_254849_(this, this.m_20185_(), this.m_20186_() + 0.6D, this.m_20189_(), this.phaseTwo ? 2.2F : 1.4F, Level.ExplosionInteraction.NONE);
    }

    private void meteorStorm(ServerLevel level, LivingEntity target) {
        Vec3 center = target.m_20182_();
        // Makes 5 strikes, or 9 in phase two, each offset randomly within ±6 blocks on x and z
        // around the target's position from when the storm began.
        for (int i = 0; i < (this.phaseTwo ? 9 : 5); i++) {
            double ox = (this.f_19796_.m_188500_() - 0.5D) * 12.0D;
            double oz = (this.f_19796_.m_188500_() - 0.5D) * 12.0D;
            Vec3 hit = center.m_82520_(ox, 0.0D, oz);
            level.m_8767_(ParticleTypes.f_123756_, hit.f_82479_, hit.f_82480_ + 7.0D, hit.f_82481_, 8, 0.5D, 0.5D, 0.5D, 0.02D);
            // Each strike hits within a box 5.2 blocks wide and 8 tall centred on its point, so
            // nearby strikes can hit the same entity twice.
            for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(hit, hit).m_82377_(2.6D, 4.0D, 2.6D), this::isValidEnemy)) {
                e.m_6469_(level.m_269111_().m_269425_(), this.phaseTwo ? 70.0F : 42.0F);
                e.m_20254_(this.phaseTwo ? 16 : 10);
            }
            level.m_254849_(this, hit.f_82479_, hit.f_82480_ + 0.5D, hit.f_82481_, this.phaseTwo ? 1.8F : 1.2F, Level.ExplosionInteraction.NONE);
        }
    }

    private void firePrison(ServerLevel level, LivingEntity target) {
        Vec3 c = target.m_20182_();
        // Draws 30 columns at 12 degree steps on a 3.8 block ring. Each column has points at
        // heights 0 to 4.2 in 0.6 steps, since 4.8 exceeds 4.5.
        for (int angle = 0; angle < 360; angle += 12) {
            double rad = Math.toRadians(angle);
            double x = c.f_82479_ + Math.cos(rad) * 3.8D;
            double z = c.f_82481_ + Math.sin(rad) * 3.8D;
            for (double y = 0.0D; y <= 4.5D; y += 0.6D) {
                level.m_8767_(ParticleTypes.f_123744_, x, c.f_82480_ + y, z, 2, 0.04D, 0.05D, 0.04D, 0.01D);
            }
        }
        // The box's 4.2 half-width is wider than the ring, so entities on the ring are hit, and so
        // are entities inside it or in the box's corners.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(c, c).m_82377_(4.2D, 5.0D, 4.2D), this::isValidEnemy)) {
            e.m_6469_(level.m_269111_().m_269425_(), this.phaseTwo ? 72.0F : 45.0F);
            e.m_20254_(this.phaseTwo ? 18 : 12);
            // Lasts 80 ticks at amplifier 3, or 120 ticks at 5 in phase two.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, this.phaseTwo ? 120 : 80, this.phaseTwo ? 5 : 3, false, false));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, this.phaseTwo ? 120 : 80, 2, false, false));
        }
    }

    /**
     * Damage is a fixed 125 with no phase check, since the tick only calls this in phase two.
     * Victims are pushed outward from the boss at twice the blast's phase-one strength.
     */
    private void supernova(ServerLevel level) {
        Vec3 c = this.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123744_, c.f_82479_, c.f_82480_, c.f_82481_, 180, 7.0D, 4.0D, 7.0D, 0.08D);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(16.0D), this::isValidEnemy)) {
            e.m_6469_(level.m_269111_().m_269425_(), 125.0F);
            e.m_20254_(24);
            Vec3 away = e.m_20182_().m_82546_(this.m_20182_());
            if (away.m_82556_() < 0.01D) away = new Vec3(0.0D, 0.0D, 1.0D);
            away = away.m_82541_();
            e.m_5997_(away.f_82479_ * 2.0D, 0.65D, away.f_82481_ * 2.0D);
            e.f_19864_ = true;
        }
        level.m_254849_(this, c.f_82479_, c.f_82480_, c.f_82481_, 4.0F, Level.ExplosionInteraction.NONE);
    }
}
