/*
 * Runs a zombie-based boss whose server tick counts down five attack cooldowns, keeps any held
 * entity pinned, fires each action's impact once at a fixed tick offset, and then picks the next
 * action from distance, cooldowns and chance. The current action and the tick it started are
 * synced entity data, so the client can compute animation progress from the same values while the
 * server alone decides impacts. Damage taken raises a rage value from 0 to 100 that slowly decays
 * and enlarges radii, damage, leap power and cooldowns. A grab chains into a punch or a slam, both
 * of which release the victim. A kill by a server player sets a persistent unlock flag on that
 * player.
 */
package com.quavilio.galactus.entity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class RedHulkBossEntity extends Zombie {

    public static final String UNLOCK_KEY = "GalaxyRedHulkSkinUnlocked";

    @Override
    protected boolean m_7593_() {
        return false;
    }

    /**
     * Casts the level's game time to int so it can be stored in the integer data slot and
     * subtracted from it.
     */
    private int actionClock() {
        return (int) this.m_9236_().m_46467_();
    }

    public static final int ACTION_IDLE = 0;
    public static final int ACTION_SMASH = 1;
    public static final int ACTION_CLAP = 2;
    public static final int ACTION_ROAR = 3;
    public static final int ACTION_GRAB = 4;
    public static final int ACTION_GRAB_PUNCH = 5;
    public static final int ACTION_GRAB_SLAM = 6;
    public static final int ACTION_LEAP = 7;

    /**
     * Stores the level game time when the current action began. Both sides derive animation
     * progress and impact timing from it.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.m_135353_(RedHulkBossEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ACTION_START =
            SynchedEntityData.m_135353_(RedHulkBossEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the grabbed entity's numeric id, or -1 while nothing is held; finishActionIfNeeded and
     * maintainGrab treat any negative value as empty.
     */
    private static final EntityDataAccessor<Integer> DATA_GRABBED_ID =
            SynchedEntityData.m_135353_(RedHulkBossEntity.class, EntityDataSerializers.f_135028_);

    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.m_237113_("Красный Халк — Ярость"),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_20);

    /**
     * Ranges from 0 to 100; it rises only in m_6469_ on the server and drops by 0.02 per server
     * tick, so a full bar takes 5000 ticks to drain.
     */
    private float rage;
    /**
     * Each cooldown counts down one per server tick and blocks its action until it reaches zero;
     * the starting values stagger the first attacks.
     */
    private int smashCooldown = 75;
    private int clapCooldown = 135;
    private int roarCooldown = 210;
    private int grabCooldown = 90;
    private int leapCooldown = 55;
    private int grabTicks;
    /**
     * Guards processActionImpact so each action's hit runs only once; startAction and
     * finishActionIfNeeded reset it.
     */
    private boolean actionImpactDone;

    public RedHulkBossEntity(EntityType<? extends RedHulkBossEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        // Sets the inherited field f_21364_ to 700 for this boss.
        this.f_21364_ = 700;
    }

    /**
     * Builds on Zombie's builder and overrides eight attribute values.
     */
    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 1200.0D)
                .m_22268_(Attributes.f_22284_, 28.0D)
                .m_22268_(Attributes.f_22285_, 16.0D)
                .m_22268_(Attributes.f_22281_, 28.0D)
                .m_22268_(Attributes.f_22283_, 0.72D)
                .m_22268_(Attributes.f_22279_, 0.31D)
                .m_22268_(Attributes.f_22277_, 56.0D)
                .m_22268_(Attributes.f_22278_, 0.9D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults are idle, start tick 0 and -1 for no grabbed entity.
        this.f_19804_.m_135372_(DATA_ACTION, ACTION_IDLE);
        this.f_19804_.m_135372_(DATA_ACTION_START, 0);
        this.f_19804_.m_135372_(DATA_GRABBED_ID, -1);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers run first, so floating outranks melee, which outranks strolling; the
        // target selector prefers the last attacker over the nearest player.
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(3, new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 1.1D, false));
        this.f_21345_.m_25352_(7, new net.minecraft.world.entity.ai.goal.RandomStrollGoal(this, 0.85D));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, net.minecraft.world.entity.player.Player.class, true));
    }

    public int getRedHulkAction() {
        return this.f_19804_.m_135370_(DATA_ACTION);
    }

    public int getGrabbedEntityId() {
        return this.f_19804_.m_135370_(DATA_GRABBED_ID);
    }

    /**
     * Gives the client a 0 to 1 animation fraction, for example a smash (30 ticks) at elapsed 15
     * with partialTick 0.5 yields 15.5 / 30, about 0.52. Grab is held open-ended and always
     * reports 1, while idle and any other zero-length action report 0.
     */
    public float getRedHulkActionProgress(float partialTick) {
        int action = this.getRedHulkAction();
        int start = this.f_19804_.m_135370_(DATA_ACTION_START);
        // Clamped at zero so a start tick ahead of the local clock gives no negative progress.
        int elapsed = Math.max(0, this.actionClock() - start);
        int len = actionDuration(action);
        if (action == ACTION_GRAB) {
            return 1.0F;
        }
        if (len <= 0) {
            return 0.0F;
        }
        return Mth.m_14036_((elapsed + partialTick) / len, 0.0F, 1.0F);
    }

    /**
     * Lengths in ticks; grab and idle return 0 because finishActionIfNeeded never ends them by
     * time.
     */
    private static int actionDuration(int action) {
        return switch (action) {
            case ACTION_SMASH -> 30;
            case ACTION_CLAP -> 26;
            case ACTION_ROAR -> 34;
            case ACTION_GRAB_PUNCH -> 24;
            case ACTION_GRAB_SLAM -> 28;
            case ACTION_LEAP -> 22;
            default -> 0;
        };
    }

    private void startAction(int action) {
        // Stamps the start tick with the same clock used by progress and impact checks, so both
        // stay aligned.
        this.f_19804_.m_135381_(DATA_ACTION, action);
        this.f_19804_.m_135381_(DATA_ACTION_START, this.actionClock());
        this.actionImpactDone = false;
        // Grab and leap skip the m_26573_ call made on m_21573_ for every other action.
        if (action != ACTION_GRAB && action != ACTION_LEAP) {
            this.m_21573_().m_26573_();
        }
    }

    private void finishActionIfNeeded() {
        int action = this.getRedHulkAction();
        if (action == ACTION_IDLE || action == ACTION_GRAB) {
            return;
        }
        int start = this.f_19804_.m_135370_(DATA_ACTION_START);
        // For example, a smash started at tick 1000 ends once the clock reaches 1030; every impact
        // offset is below its duration, so the impact fires first.
        if (this.actionClock() - start >= actionDuration(action)) {
            // Return to holding if something is still grabbed, otherwise go idle
            this.f_19804_.m_135381_(DATA_ACTION, this.getGrabbedEntityId() >= 0 ? ACTION_GRAB : ACTION_IDLE);
            this.f_19804_.m_135381_(DATA_ACTION_START, this.actionClock());
            this.actionImpactDone = false;
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Sources carrying the f_268745_ tag are refused before any rage is added.
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            return false;
        }
        if (!this.m_9236_().f_46443_) {
            // Each hit adds 70% of the amount but at least 2, capped at 100, e.g. 10 damage adds 7
            // and 1 damage still adds 2.
            this.rage = Math.min(100.0F, this.rage + Math.max(2.0F, amount * 0.7F));
        }
        return super.m_6469_(source, amount);
    }

    @Override
    public boolean m_7327_(Entity entity) {
        // Ordinary melee only lands while idle, so it never overlaps a special move's animation.
        if (this.getRedHulkAction() != ACTION_IDLE) {
            return false;
        }
        boolean hit = super.m_7327_(entity);
        if (hit && entity instanceof LivingEntity living) {
            Vec3 push = living.m_20182_().m_82546_(this.m_20182_());
            // Skips the shove when both positions coincide, since normalizing a near-zero vector
            // has no direction.
            if (push.m_82556_() > 0.001D) {
                push = push.m_82541_();
                living.m_5997_(push.f_82479_ * 0.72D, 0.30D, push.f_82481_ * 0.72D);
            }
            // Passes 10 at rage 95 or more and 5 at rage 75 to 94.
            if (this.rage >= 75.0F) {
                living.m_20254_(this.rage >= 95.0F ? 10 : 5);
            }
        }
        return hit;
    }

    @Override
    public void m_8024_() {
        super.m_8024_();
        // Updated before the level check, so the bar's value is set on either side.
        this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        this.rage = Math.max(0.0F, this.rage - 0.02F);
        if (this.smashCooldown > 0) {
            this.smashCooldown--;
        }
        if (this.clapCooldown > 0) {
            this.clapCooldown--;
        }
        if (this.roarCooldown > 0) {
            this.roarCooldown--;
        }
        if (this.grabCooldown > 0) {
            this.grabCooldown--;
        }
        if (this.leapCooldown > 0) {
            this.leapCooldown--;
        }

        // Order matters: the victim is moved to the hold point before an impact uses it, and the
        // impact runs before finishActionIfNeeded can end the action.
        this.maintainGrab(serverLevel);
        this.processActionImpact(serverLevel);
        this.finishActionIfNeeded();

        LivingEntity target = this.m_5448_();
        if (target == null || !target.m_6084_()) {
            return;
        }

        int action = this.getRedHulkAction();
        if (action == ACTION_GRAB) {
            this.grabTicks++;
            // The threshold is recomputed every tick because m_188503_(28) is called again inside
            // the check, so the hold ends somewhere between 34 and 61 ticks; then 58% pick a slam,
            // the rest a punch.
            if (this.grabTicks >= 34 + this.f_19796_.m_188503_(28)) {
                this.startAction(this.f_19796_.m_188501_() < 0.58F ? ACTION_GRAB_SLAM : ACTION_GRAB_PUNCH);
            }
            return;
        }

        if (action != ACTION_IDLE && action != ACTION_LEAP) {
            return;
        }

        // Squared distance, so the thresholds below correspond to 9.5 to 30 blocks for a leap, 3.5
        // for a grab, about 8.5 for a smash, 24 for a clap and 18 for a roar.
        double distSqr = this.m_20280_(target);

        // Leap is checked first and only from the ground, so it closes mid-range gaps before any
        // close attack is considered.
        if (action == ACTION_IDLE && this.leapCooldown <= 0 && this.m_20096_()
                && distSqr > 90.0D && distSqr < 900.0D) {
            this.leapCooldown = 65 + this.f_19796_.m_188503_(35);
            this.startLeapAt(target, serverLevel);
            return;
        }

        // Only players can be grabbed, with a 42% chance on each eligible tick.
        if (action == ACTION_IDLE && this.grabCooldown <= 0
                && target instanceof net.minecraft.world.entity.player.Player
                && distSqr < 12.25D && this.f_19796_.m_188501_() < 0.42F) {
            this.beginGrab(target, serverLevel);
            return;
        }

        if (action != ACTION_IDLE) {
            return;
        }

        if (this.smashCooldown <= 0 && distSqr < 72.0D && this.f_19796_.m_188501_() < 0.55F) {
            // High rage shortens the smash cooldown from 105 to 70 ticks.
            this.smashCooldown = this.rage >= 75.0F ? 70 : 105;
            this.startAction(ACTION_SMASH);
            return;
        }

        if (this.clapCooldown <= 0 && distSqr < 576.0D && this.f_19796_.m_188501_() < 0.38F) {
            this.clapCooldown = 145 + this.f_19796_.m_188503_(45);
            this.startAction(ACTION_CLAP);
            return;
        }

        if (this.roarCooldown <= 0 && distSqr < 324.0D && this.f_19796_.m_188501_() < 0.32F) {
            this.roarCooldown = 210 + this.f_19796_.m_188503_(90);
            this.startAction(ACTION_ROAR);
        }
    }

    private void startLeapAt(LivingEntity target, ServerLevel level) {
        // Y is dropped so the launch direction is purely horizontal and the vertical speed is
        // always 0.92.
        Vec3 horizontal = new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
        // A target almost directly above or below gives no direction, so the leap is abandoned
        // without starting the action.
        if (horizontal.m_82556_() < 0.01D) {
            return;
        }
        horizontal = horizontal.m_82541_();
        // At rage 70 or more the horizontal launch speed rises from 1.18 to 1.42 per axis of the
        // unit direction.
        double power = this.rage >= 70.0F ? 1.42D : 1.18D;
        this.m_20334_(horizontal.f_82479_ * power, 0.92D, horizontal.f_82481_ * power);
        // Sets f_19812_ after replacing the velocity with m_20334_.
        this.f_19812_ = true;
        this.startAction(ACTION_LEAP);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12361_, SoundSource.HOSTILE, 1.3F, 0.55F);
        level.m_8767_(new DustParticleOptions(new org.joml.Vector3f(0.75F, 0.03F, 0.02F), 1.5F),
                this.m_20185_(), this.m_20186_() + 0.15D, this.m_20189_(), 55, 0.8D, 0.18D, 0.8D, 0.08D);
    }

    private void beginGrab(LivingEntity target, ServerLevel level) {
        // Storing the id in synced data lets the client find the held entity, and maintainGrab
        // reads it back each tick.
        this.f_19804_.m_135381_(DATA_GRABBED_ID, target.m_19879_());
        this.grabTicks = 0;
        // Grab cooldown is reset here to 80 to 124 ticks, and doGrabSlam later overrides it with a
        // shorter value.
        this.grabCooldown = 80 + this.f_19796_.m_188503_(45);
        this.startAction(ACTION_GRAB);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12357_, SoundSource.HOSTILE, 1.25F, 0.68F);
    }

    private LivingEntity grabbedEntity(ServerLevel level) {
        int id = this.f_19804_.m_135370_(DATA_GRABBED_ID);
        if (id < 0) {
            return null;
        }
        Entity entity = level.m_6815_(id);
        // Returns null for a negative id, a missing entity, a non-living entity, or one whose
        // m_6084_ is false.
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    private void maintainGrab(ServerLevel level) {
        LivingEntity grabbed = this.grabbedEntity(level);
        if (grabbed == null) {
            // The stored id points at something gone or not living, so the hold is dropped and a
            // pure grab action returns to idle.
            if (this.f_19804_.m_135370_(DATA_GRABBED_ID) >= 0) {
                this.releaseGrab();
            }
            return;
        }
        int action = this.getRedHulkAction();
        // Outside the three grab-related actions the id is left alone without moving the entity.
        if (action != ACTION_GRAB && action != ACTION_GRAB_PUNCH && action != ACTION_GRAB_SLAM) {
            return;
        }
        // Keep the grabbed entity in front of and to the right of the body, at shoulder height
        float yaw = this.f_20883_;
        double rad = Math.toRadians(yaw);
        Vec3 forward = new Vec3(-Math.sin(rad), 0.0D, Math.cos(rad));
        // Right is the forward vector rotated a quarter turn, e.g. yaw 0 gives forward (0, 0, 1),
        // right (1, 0, 0) and a hold offset of (0.88, 1.72, 0.72).
        Vec3 right = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
        Vec3 hold = this.m_20182_()
                .m_82549_(forward.m_82490_(0.72D))
                .m_82549_(right.m_82490_(0.88D))
                .m_82520_(0.0D, 1.72D, 0.0D);
        grabbed.m_6021_(hold.f_82479_, hold.f_82480_, hold.f_82481_);
        // Velocity is zeroed and f_19789_ cleared every tick so the held entity neither drifts nor
        // builds up a value in that field while carried.
        grabbed.m_20256_(Vec3.f_82478_);
        grabbed.f_19789_ = 0.0F;
        grabbed.f_19864_ = true;
    }

    private void releaseGrab() {
        this.f_19804_.m_135381_(DATA_GRABBED_ID, -1);
        this.grabTicks = 0;
        // Punch and slam keep their action after release so their animations finish; only a plain
        // grab is reset to idle here.
        if (this.getRedHulkAction() == ACTION_GRAB) {
            this.f_19804_.m_135381_(DATA_ACTION, ACTION_IDLE);
            this.f_19804_.m_135381_(DATA_ACTION_START, this.actionClock());
        }
    }

    private void processActionImpact(ServerLevel level) {
        if (this.actionImpactDone) {
            return;
        }
        int action = this.getRedHulkAction();
        // The impact offsets (13, 11, 10, 10, 12 ticks) trigger partway through each animation,
        // and the flag is set before the effect so it cannot repeat.
        int elapsed = this.actionClock() - this.f_19804_.m_135370_(DATA_ACTION_START);
        if (action == ACTION_SMASH && elapsed >= 13) {
            this.actionImpactDone = true;
            this.doGroundSmash(level);
        } else if (action == ACTION_CLAP && elapsed >= 11) {
            this.actionImpactDone = true;
            this.doThunderClap(level);
        } else if (action == ACTION_ROAR && elapsed >= 10) {
            this.actionImpactDone = true;
            this.doRoar(level);
        } else if (action == ACTION_GRAB_PUNCH && elapsed >= 10) {
            this.actionImpactDone = true;
            this.doGrabPunch(level);
        } else if (action == ACTION_GRAB_SLAM && elapsed >= 12) {
            this.actionImpactDone = true;
            this.doGrabSlam(level);
        }
    }

    private void doGroundSmash(ServerLevel level) {
        // Rage widens and strengthens the smash, e.g. rage 50 gives radius 7.4 and damage 23, rage
        // 100 gives 8.3 and 29.
        double radius = 6.5D + this.rage * 0.018D;
        float damage = 17.0F + this.rage * 0.12F;
        AABB box = this.m_20191_().m_82377_(radius, 3.0D, radius);
        for (LivingEntity victim : level.m_6443_(
                LivingEntity.class, box, e -> e != this && e.m_6084_())) {
            victim.m_6469_(level.m_269111_().m_269333_(this), damage);
            Vec3 away = victim.m_20182_().m_82546_(this.m_20182_());
            if (away.m_82556_() > 0.001D) {
                away = away.m_82541_();
                // Adds to existing velocity rather than replacing it, and f_19864_ is set after
                // each change.
                victim.m_20256_(victim.m_20184_().m_82520_(away.f_82479_ * 1.45D, 0.72D, away.f_82481_ * 1.45D));
                victim.f_19864_ = true;
            }
            if (this.rage >= 70.0F) {
                victim.m_20254_(4);
            }
        }
        // Uses the fixed radius 2, not the rage-scaled hit radius.
        breakImpactBlocks(level, this.m_20183_(), 2, 1);
        level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 0.2D, this.m_20189_(), 8, 1.2D, 0.15D, 1.2D, 0.02D);
        level.m_8767_(new DustParticleOptions(new org.joml.Vector3f(0.85F, 0.04F, 0.02F), 1.9F),
                this.m_20185_(), this.m_20186_() + 0.3D, this.m_20189_(), 130, radius * 0.45D, 0.25D, radius * 0.45D, 0.1D);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.65F, 0.55F);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_215773_, SoundSource.HOSTILE, 1.35F, 0.55F);
    }

    private void doThunderClap(ServerLevel level) {
        LivingEntity target = this.m_5448_();
        // Aims at the current target if there is one, otherwise along m_20154_; the vertical part
        // is removed next so the cone stays level.
        Vec3 forward = target != null ? target.m_20182_().m_82546_(this.m_20182_()) : this.m_20154_();
        forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        if (forward.m_82556_() < 0.001D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.m_82541_();
        Vec3 origin = this.m_20182_().m_82520_(0.0D, 1.65D, 0.0D);
        double range = 15.0D;
        // Hits everything inside a cone that widens along the forward direction
        for (LivingEntity victim : level.m_6443_(
                LivingEntity.class, this.m_20191_().m_82377_(range, 5.0D, range),
                e -> e != this && e.m_6084_())) {
            // Measures to the victim's vertical middle from a point 1.65 above the boss.
            Vec3 to = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.5D, 0.0D).m_82546_(origin);
            // f is the distance along the aim; victims behind the boss or beyond 15 are skipped.
            double f = to.m_82526_(forward);
            if (f < 0.0D || f > range) {
                continue;
            }
            double side = to.m_82546_(forward.m_82490_(f)).m_82553_();
            // The allowed sideways distance widens with f, e.g. 3.4 at the origin and 5.4 at f =
            // 10, which makes the hit zone a cone.
            if (side > 3.4D + f * 0.2D) {
                continue;
            }
            victim.m_6469_(level.m_269111_().m_269285_(this), 18.0F + this.rage * 0.08F);
            victim.m_20256_(victim.m_20184_().m_82549_(forward.m_82490_(2.0D)).m_82520_(0.0D, 0.35D, 0.0D));
            victim.f_19864_ = true;
        }
        level.m_8767_(ParticleTypes.f_235902_,
                origin.f_82479_ + forward.f_82479_ * 1.6D, origin.f_82480_, origin.f_82481_ + forward.f_82481_ * 1.6D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_215771_, SoundSource.HOSTILE, 1.35F, 0.72F);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 0.9F, 1.35F);
    }

    private void doRoar(ServerLevel level) {
        double radius = 12.0D;
        for (LivingEntity victim : level.m_6443_(
                LivingEntity.class, this.m_20191_().m_82400_(radius), e -> e != this && e.m_6084_())) {
            Vec3 away = victim.m_20182_().m_82546_(this.m_20182_());
            if (away.m_82556_() > 0.001D) {
                away = away.m_82541_();
                victim.m_20256_(victim.m_20184_().m_82549_(away.m_82490_(0.85D)).m_82520_(0.0D, 0.18D, 0.0D));
                victim.f_19864_ = true;
            }
        }
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12363_, SoundSource.HOSTILE, 1.85F, 0.55F);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_215769_, SoundSource.HOSTILE, 1.15F, 0.62F);
        level.m_8767_(new DustParticleOptions(new org.joml.Vector3f(0.95F, 0.05F, 0.02F), 1.6F),
                this.m_20185_(), this.m_20186_() + 1.7D, this.m_20189_(), 85, 1.4D, 0.8D, 1.4D, 0.09D);
    }

    private void doGrabPunch(ServerLevel level) {
        LivingEntity victim = this.grabbedEntity(level);
        if (victim == null) {
            this.releaseGrab();
            return;
        }
        float yaw = this.f_20883_;
        double rad = Math.toRadians(yaw);
        // Small upward tilt before normalizing, so the punched victim also rises.
        Vec3 forward = new Vec3(-Math.sin(rad), 0.08D, Math.cos(rad)).m_82541_();
        victim.m_6469_(level.m_269111_().m_269333_(this), 25.0F + this.rage * 0.1F);
        // The victim is placed 1.4 blocks in front before the launch, so it starts clear of the
        // boss.
        victim.m_6021_(this.m_20185_() + forward.f_82479_ * 1.4D, this.m_20186_() + 1.0D, this.m_20189_() + forward.f_82481_ * 1.4D);
        victim.m_20256_(forward.m_82490_(2.35D).m_82520_(0.0D, 0.48D, 0.0D));
        victim.f_19864_ = true;
        // Release comes after the launch; the action stays punch until its 24 ticks end, then goes
        // idle because the id is now -1.
        this.releaseGrab();
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12314_, SoundSource.HOSTILE, 1.5F, 0.55F);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_12357_, SoundSource.HOSTILE, 1.25F, 0.7F);
    }

    private void doGrabSlam(ServerLevel level) {
        LivingEntity victim = this.grabbedEntity(level);
        if (victim == null) {
            this.releaseGrab();
            return;
        }
        Vec3 forward = this.m_20154_();
        forward = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
        if (forward.m_82556_() < 0.001D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.m_82541_();
        // Impact point is 1.25 blocks ahead at the boss's own height; the victim lands at its
        // block centre, slightly raised.
        BlockPos impact = BlockPos.m_274561_(this.m_20185_() + forward.f_82479_ * 1.25D, this.m_20186_(), this.m_20189_() + forward.f_82481_ * 1.25D);
        victim.m_6021_(impact.m_123341_() + 0.5D, impact.m_123342_() + 0.2D, impact.m_123343_() + 0.5D);
        victim.m_6469_(level.m_269111_().m_269333_(this), 32.0F + this.rage * 0.12F);
        victim.m_20256_(forward.m_82490_(0.45D).m_82520_(0.0D, 0.32D, 0.0D));
        victim.f_19864_ = true;
        breakImpactBlocks(level, impact, 2, 1);
        level.m_8767_(ParticleTypes.f_123813_, impact.m_123341_() + 0.5D, impact.m_123342_() + 0.35D, impact.m_123343_() + 0.5D, 5, 0.7D, 0.12D, 0.7D, 0.02D);
        level.m_5594_(null, impact, SoundEvents.f_11913_, SoundSource.HOSTILE, 1.55F, 0.62F);
        this.releaseGrab();
        // Overrides the cooldown from beginGrab with a shorter 32 to 59 ticks, so a slam lets the
        // next grab come sooner.
        this.grabCooldown = 32 + this.f_19796_.m_188503_(28);
    }

    private void breakImpactBlocks(ServerLevel level, BlockPos center, int radius, int depth) {
        // Does nothing unless the f_46132_ game rule is on.
        if (!level.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46132_)) {
            return;
        }
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                // Keeps a filled circle; for radius 2 that is 13 columns, each checked at y 0 and
                // y -1, so at most 26 blocks.
                if (x * x + z * z > radius * radius) {
                    continue;
                }
                for (int y = 0; y >= -depth; y--) {
                    BlockPos pos = center.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // Skips positions where m_60795_ is true and the f_50752_ block.
                    if (state.m_60795_() || state.m_60713_(Blocks.f_50752_)) {
                        continue;
                    }
                    float hardness = state.m_60800_(level, pos);
                    // Negative hardness values and anything above 10 are left in place.
                    if (hardness >= 0.0F && hardness <= 10.0F) {
                        level.m_46953_(pos, false, this);
                    }
                }
            }
        }
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Passes each player handed to m_6457_ to the boss bar via m_6543_, paired with m_6539_ in
        // m_6452_.
        this.bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossBar.m_6539_(player);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Only a kill credited to a server player, and only on the server, sets the flag; the flag
        // goes into that player's persistent data before the parent death handling runs.
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof ServerPlayer player) {
            player.getPersistentData().m_128379_(UNLOCK_KEY, true);
            player.m_213846_(Component.m_237113_("Облик Красного Халка разблокирован в скинографе!")
                    .m_130940_(ChatFormatting.RED));
        }
        super.m_6667_(source);
    }
}
