/*
 * Defines a boss mob with a red notched boss bar and a damage handler. The handler ignores any
 * source whose id contains fire, lava, hotfloor or fall, and scales all other damage by 0.48
 * within 1 to 260. Each call of m_8024_ first updates the bar. It then either runs a 100-step rise
 * toward emergenceTargetY, started by startCrownEmergence, or pulls the mob back to its fortress
 * home and, while a live target exists, counts down six cooldowns that trigger fireball, quake,
 * inferno, meteor, beam and charge attacks. smashBlocks is shared by several attacks, melee hits
 * and collisions, and obeys a game rule. Home and emergence state persist through m_7380_ and
 * m_7378_, and m_7472_ adds a crown drop.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.item.ModItems;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Cooldowns count calls of m_8024_ made while a live target exists. Their starting values stagger
 * first use: fireballs fire on the 35th counted call, meteors on the 210th.
 */
public class SurturBossEntity extends PathfinderMob {
    /**
     * Viewers are added in m_6457_ and removed in m_6452_. Progress is set from the health ratio
     * on each m_8024_ call.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.m_237113_("Суртур"),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.NOTCHED_20
    );

    private int fireballCooldown = 35;
    private int quakeCooldown = 85;
    private int infernoCooldown = 155;
    private int meteorCooldown = 210;
    private int beamCooldown = 125;
    private int chargeCooldown = 95;
    /**
     * Centre used by keepInsideFortress and returnToThrone; while it is null both do nothing.
     */
    private BlockPos fortressHome;
    /**
     * Remaining steps of the rise; zero means the normal homing and attack logic runs.
     */
    private int emergenceTicks;
    private double emergenceTargetY;

    /**
     * Compared against a squared distance, so the actual limit is 625 in squared blocks.
     */
    private static final double FORTRESS_RADIUS = 25.0D;

    public SurturBossEntity(EntityType<? extends SurturBossEntity> type, Level level) {
        super(type, level);
        this.m_6593_(Component.m_237113_("Суртур"));
        this.m_20340_(true);
        this.m_21530_();
        this.f_21364_ = 3500;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 30000.0D)
                .m_22268_(Attributes.f_22284_, 140.0D)
                .m_22268_(Attributes.f_22285_, 95.0D)
                .m_22268_(Attributes.f_22281_, 175.0D)
                .m_22268_(Attributes.f_22279_, 0.34D)
                .m_22268_(Attributes.f_22277_, 112.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.1D, true));
        this.f_21345_.m_25352_(5, new RandomStrollGoal(this, 0.7D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 72.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public void setFortressHome(BlockPos pos) {
        // Stores the result of m_7949_ rather than the argument itself; null clears the home.
        this.fortressHome = pos == null ? null : pos.m_7949_();
    }

    /**
     * Starts the 100-step rise handled in m_8024_. The same two flags are set again on load if the
     * rise is unfinished, and cleared when it ends.
     */
    public void startCrownEmergence(double targetY) {
        this.emergenceTicks = 100;
        this.emergenceTargetY = targetY;
        this.m_20242_(true);
        this.m_20331_(true);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A null id becomes an empty string, which matches no check, so that damage is scaled
        // normally.
        String id = source.m_19385_() == null ? "" : source.m_19385_().toLowerCase(Locale.ROOT);

        // Immune to fire, lava, hot floor and fall damage; everything else is scaled down and capped
        if (id.contains("fire") || id.contains("lava") || id.contains("hotfloor") || id.contains("fall")) {
            return false;
        }

        // Examples: 100 becomes 48; 1 becomes 0.48 and is floored to 1; 1000 becomes 480 and is
        // capped to 260.
        return super.m_6469_(source, Math.max(1.0F, Math.min(260.0F, amount * 0.48F)));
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
        // Health over maximum health gives the bar a 0 to 1 value.
        this.bossBar.m_142711_(this.m_21223_() / this.m_21233_());
        this.m_20095_();
        this.f_19789_ = 0.0F;

        // On a non-server level or at peaceful difficulty only the lines above run, so no rise,
        // homing or attacks happen and the cooldowns stay frozen.
        if (!(this.m_9236_() instanceof ServerLevel server) || server.m_46791_() == Difficulty.PEACEFUL) {
            return;
        }

        // Rising out of the ground: frozen in place and lifted toward the target height
        if (this.emergenceTicks > 0) {
            // Path, target and velocity are cleared on every step so that goals cannot move the
            // mob during the rise.
            this.m_21573_().m_26573_();
            this.m_6710_(null);
            this.m_20256_(Vec3.f_82478_);

            // progress runs from 0 with 100 steps left to 0.99 with 1 left. Example: at 0.5 the
            // ease gives 0.875, so y is the target minus 6 plus 5.25, which is 0.75 below the
            // target.
            double progress = 1.0D - (double) this.emergenceTicks / 100.0D;
            double y = this.emergenceTargetY - 6.0D + 6.0D * easeOut(progress);
            this.m_6034_(this.m_20185_(), y, this.m_20189_());

            // Above 35 remaining steps one particle type is used and after that another; the
            // spread widens from 2.4 to about 4.4 as progress grows.
            server.m_8767_(
                    this.emergenceTicks > 35 ? ParticleTypes.f_123744_ : ParticleTypes.f_123756_,
                    this.m_20185_(), this.emergenceTargetY + 0.3D, this.m_20189_(),
                    22, 2.4D + progress * 2.0D, 0.7D, 2.4D + progress * 2.0D, 0.08D
            );

            // Fires at 100, 80, 60, 40 and 20 remaining steps, and the sound pitch rises with
            // progress.
            if (this.emergenceTicks % 20 == 0) {
                server.m_8767_(
                        ParticleTypes.f_123755_,
                        this.m_20185_(), this.m_20186_() + 3.0D, this.m_20189_(),
                        45, 2.0D, 3.0D, 2.0D, 0.04D
                );
                server.m_5594_(
                        null, this.m_20183_(),
                        SoundEvents.f_11913_,
                        SoundSource.HOSTILE,
                        2.8F,
                        (float) (0.35D + progress * 0.25D)
                );
            }

            // The count is decremented before the test, so the last step snaps exactly to
            // emergenceTargetY, clears the flags set by startCrownEmergence and plays the closing
            // effects.
            if (--this.emergenceTicks == 0) {
                this.m_6034_(this.m_20185_(), this.emergenceTargetY, this.m_20189_());
                this.m_20242_(false);
                this.m_20331_(false);
                server.m_8767_(
                        ParticleTypes.f_123812_,
                        this.m_20185_(), this.m_20186_() + 2.0D, this.m_20189_(),
                        4, 0.8D, 1.0D, 0.8D, 0.0D
                );
                server.m_5594_(
                        null, this.m_20183_(),
                        SoundEvents.f_12563_,
                        SoundSource.HOSTILE,
                        5.0F,
                        0.5F
                );
            }

            // Returns on every rise step, including the last one, so attacks begin only on the
            // next call.
            return;
        }

        // Homing runs before the target check. A teleport back also drops the target, so that call
        // then goes to returnToThrone.
        this.keepInsideFortress();

        // On every 10th count of f_19797_, while f_19862_ is set, breaks blocks 5 wide and 5 deep
        // from one below to three above the mob's position.
        if (this.f_19797_ % 10 == 0 && this.f_19862_) {
            smashBlocks(server, this.m_20183_(), 2, 3);
        }

        LivingEntity target = this.m_5448_();
        // Without a live target the cooldowns are not decremented, so they resume where they
        // stopped.
        if (target == null || !target.m_6084_()) {
            this.returnToThrone();
            return;
        }

        // Below half health every reset value is shorter; for example, fireballs repeat every 20
        // counted calls instead of 34.
        boolean enraged = this.m_21223_() < this.m_21233_() * 0.5F;
        // Each cooldown is decremented before its check and reset after its attack, so the
        // interval between attacks equals the reset value.
        if (--this.fireballCooldown <= 0) {
            this.fireballVolley(server, target);
            this.fireballCooldown = enraged ? 20 : 34;
        }
        if (--this.quakeCooldown <= 0) {
            this.flameQuake(server);
            this.quakeCooldown = enraged ? 58 : 88;
        }
        if (--this.infernoCooldown <= 0) {
            this.inferno(server);
            this.infernoCooldown = enraged ? 105 : 160;
        }
        if (--this.meteorCooldown <= 0) {
            this.meteorRain(server, target);
            this.meteorCooldown = enraged ? 135 : 215;
        }
        if (--this.beamCooldown <= 0) {
            this.moltenBeam(server, target);
            this.beamCooldown = enraged ? 80 : 130;
        }
        // The charge also needs a squared distance above 36, that is more than 6 blocks. Otherwise
        // chargeCooldown keeps falling below zero, and the charge fires as soon as the target is
        // far enough away.
        if (--this.chargeCooldown <= 0 && this.m_20280_(target) > 36.0D) {
            this.charge(target);
            this.chargeCooldown = enraged ? 55 : 95;
        }
    }

    /**
     * Cubic ease-out on the value clamped to 0..1: it moves fast at first and slows near 1.
     * Example: 0.2 gives 1 − 0.8³ = 0.488.
     */
    private static double easeOut(double value) {
        return 1.0D - Math.pow(1.0D - Math.max(0.0D, Math.min(1.0D, value)), 3.0D);
    }

    private void keepInsideFortress() {
        if (this.fortressHome == null) {
            return;
        }

        double distanceSq = this.m_20275_(
                this.fortressHome.m_123341_() + 0.5D,
                this.fortressHome.m_123342_(),
                this.fortressHome.m_123343_() + 0.5D
        );
        // Beyond 25 blocks from the block-centred home, the mob is placed back at that point and
        // loses both its path and its target.
        if (distanceSq > FORTRESS_RADIUS * FORTRESS_RADIUS) {
            this.m_6021_(
                    this.fortressHome.m_123341_() + 0.5D,
                    this.fortressHome.m_123342_(),
                    this.fortressHome.m_123343_() + 0.5D
            );
            this.m_21573_().m_26573_();
            this.m_6710_(null);
        }
    }

    private void returnToThrone() {
        // Requests a path home at speed 1.0 only on every 20th count, and only when the squared
        // distance is above 16 (over 4 blocks), so a new path is not requested on every call.
        if (this.fortressHome != null && this.f_19797_ % 20 == 0 && this.m_20238_(Vec3.m_82512_(this.fortressHome)) > 16.0D) {
            this.m_21573_().m_26519_(
                    this.fortressHome.m_123341_() + 0.5D,
                    this.fortressHome.m_123342_(),
                    this.fortressHome.m_123343_() + 0.5D,
                    1.0D
            );
        }
    }

    /**
     * Launches seven small fireballs from 6.2 above the mob's position toward the target, then
     * plays one sound.
     */
    private void fireballVolley(ServerLevel server, LivingEntity target) {
        Vec3 origin = this.m_20182_().m_82520_(0.0D, 6.2D, 0.0D);
        Vec3 aim = target.m_146892_().m_82546_(origin).m_82541_();

        for (int i = -3; i <= 3; i++) {
            // The offset spreads shots along +x and −z and raises the outer ones slightly, then
            // renormalises the direction. Example: i = 3 adds (0.225, 0.054, −0.225), and i = 0 is
            // the straight shot.
            Vec3 shot = aim.m_82520_(i * 0.075D, Math.abs(i) * 0.018D, -i * 0.075D).m_82541_();
            SmallFireball ball = new SmallFireball(server, this, shot.f_82479_, shot.f_82480_, shot.f_82481_);
            ball.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
            server.m_7967_(ball);
        }

        server.m_5594_(null, this.m_20183_(), SoundEvents.f_11705_, SoundSource.HOSTILE, 3.0F, 0.45F);
    }

    private void meteorRain(ServerLevel server, LivingEntity target) {
        // Nine large fireballs spawn around the target at random offsets scaled by 22 in x and z,
        // 18 blocks plus a random integer above its feet, all moving straight down.
        for (int i = 0; i < 9; i++) {
            double x = target.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 22.0D;
            double z = target.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 22.0D;
            LargeFireball meteor = new LargeFireball(server, this, 0.0D, -1.35D, 0.0D, 3);
            meteor.m_6034_(x, target.m_20186_() + 18.0D + this.f_19796_.m_188503_(9), z);
            server.m_7967_(meteor);
        }

        server.m_5594_(null, target.m_20183_(), SoundEvents.f_12563_, SoundSource.HOSTILE, 2.5F, 0.7F);
    }

    /**
     * Walks 48 points spaced 0.65 apart from the mob's eye position toward the target, about 31
     * blocks in total. Every point spawns particles and queries nearby entities; every third point
     * breaks a 3 by 3 by 3 area.
     */
    private void moltenBeam(ServerLevel server, LivingEntity target) {
        Vec3 start = this.m_146892_();
        Vec3 direction = target.m_146892_().m_82546_(start).m_82541_();

        for (int i = 1; i <= 48; i++) {
            Vec3 point = start.m_82549_(direction.m_82490_(i * 0.65D));
            server.m_8767_(ParticleTypes.f_123744_, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.08D, 0.08D, 0.08D, 0.0D);

            if (i % 3 == 0) {
                smashBlocks(server, BlockPos.m_274446_(point), 1, 1);
            }

            // The query runs again at each point, so an entity within 0.8 of several points is
            // passed to the damage call once for each of them.
            for (LivingEntity victim : server.m_6443_(
                    LivingEntity.class,
                    new AABB(point, point).m_82400_(0.8D),
                    e -> e != this
            )) {
                victim.m_6469_(server.m_269111_().m_269104_(this, this), 34.0F);
                victim.m_20254_(10);
            }
        }

        server.m_5594_(null, this.m_20183_(), SoundEvents.f_11739_, SoundSource.HOSTILE, 3.5F, 0.35F);
    }

    /**
     * Hits every other living entity in the bounding box grown by 15 horizontally and 6
     * vertically, then breaks blocks and spawns a wide particle ring.
     */
    private void flameQuake(ServerLevel server) {
        for (LivingEntity victim : server.m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82377_(15.0D, 6.0D, 15.0D),
                e -> e != this
        )) {
            // Distance is floored at 1, so damage is at most 84.8; it falls by 3.2 per block down
            // to a floor of 22. Example: 10 blocks gives 56, and from about 20.6 blocks on it
            // gives 22.
            double distance = Math.max(1.0F, this.m_20270_(victim));
            victim.m_6469_(server.m_269111_().m_269333_(this), (float) Math.max(22.0D, 88.0D - distance * 3.2D));
            // The away-from-boss unit vector scaled to 2.1 supplies the x and z arguments, and 1.0
            // is passed as y.
            Vec3 push = victim.m_20182_().m_82546_(this.m_20182_()).m_82541_().m_82490_(2.1D);
            victim.m_5997_(push.f_82479_, 1.0D, push.f_82481_);
            victim.m_20254_(10);
        }

        // Breaks blocks 15 by 15 from one below to two above the mob's position, 900 positions in
        // all, subject to the 90-removal limit in smashBlocks.
        smashBlocks(server, this.m_20183_(), 7, 2);

        server.m_8767_(
                ParticleTypes.f_123756_,
                this.m_20185_(), this.m_20186_() + 0.4D, this.m_20189_(),
                180, 9.0D, 0.7D, 9.0D, 0.1D
        );
        server.m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 4.0F, 0.4F);
    }

    private void inferno(ServerLevel server) {
        // Six rings with radii 3 to 18, each with 36 particle points spaced 10 degrees apart.
        for (int ring = 3; ring <= 18; ring += 3) {
            for (int degree = 0; degree < 360; degree += 10) {
                double angle = Math.toRadians(degree);
                double x = this.m_20185_() + Math.cos(angle) * ring;
                double z = this.m_20189_() + Math.sin(angle) * ring;
                server.m_8767_(
                        ParticleTypes.f_123745_,
                        x, this.m_20186_() + 0.3D, z,
                        3, 0.12D, 2.2D, 0.12D, 0.03D
                );

                // Only every 30 degrees, so at most 12 blocks per ring and 72 in total, placed at
                // the mob's own height and only where the current block passes m_60795_.
                if (degree % 30 == 0 && server.m_8055_(BlockPos.m_274561_(x, this.m_20186_(), z)).m_60795_()) {
                    server.m_7731_(BlockPos.m_274561_(x, this.m_20186_(), z), Blocks.f_50083_.m_49966_(), 3);
                }
            }
        }

        // After the rings, every other living entity in the box grown by 20 takes 58 damage from
        // the same source builder the beam uses.
        for (LivingEntity victim : server.m_6443_(
                LivingEntity.class,
                this.m_20191_().m_82400_(20.0D),
                e -> e != this
        )) {
            victim.m_6469_(server.m_269111_().m_269104_(this, this), 58.0F);
            victim.m_20254_(14);
        }
    }

    /**
     * The direction includes the height difference, so the horizontal speed is below 2.2 whenever
     * the target is above or below; the vertical value is always set to 0.32.
     */
    private void charge(LivingEntity target) {
        Vec3 direction = target.m_20182_().m_82546_(this.m_20182_()).m_82541_();
        this.m_20334_(direction.f_82479_ * 2.2D, 0.32D, direction.f_82481_ * 2.2D);
        this.f_19812_ = true;
    }

    private void smashBlocks(ServerLevel server, BlockPos center, int radius, int height) {
        // When the game rule f_46132_ is off, nothing is broken.
        if (!server.m_46469_().m_46207_(GameRules.f_46132_)) {
            return;
        }

        // The scan stops after 90 successful removals, which caps the work for large areas such as
        // the quake's 900 positions.
        int destroyed = 0;
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-radius, -1, -radius),
                center.m_7918_(radius, height, radius)
        )) {
            if (destroyed >= 90) {
                break;
            }

            BlockState state = server.m_8055_(pos);
            // Skips positions that pass m_60795_, blocks in the checked tag and seven specific
            // blocks.
            if (state.m_60795_()
                    || state.m_204336_(BlockTags.f_13070_)
                    || state.m_60713_(Blocks.f_50752_)
                    || state.m_60713_(Blocks.f_50375_)
                    || state.m_60713_(Blocks.f_50080_)
                    || state.m_60713_(Blocks.f_50723_)
                    || state.m_60713_(Blocks.f_50197_)
                    || state.m_60713_(Blocks.f_50452_)
                    || state.m_60713_(Blocks.f_50735_)) {
                continue;
            }

            float hardness = state.m_60800_(server, pos);
            // Only hardness from 0 to 50 qualifies, so negative values are skipped; the count
            // grows only when the removal call returns true.
            if (hardness >= 0.0F && hardness <= 50.0F && server.m_46953_(pos, false, this)) {
                destroyed++;
            }
        }
    }

    @Override
    public boolean m_7327_(Entity target) {
        // Extra effects run only when the inherited attack reports a hit, and only on a server
        // level.
        boolean hit = super.m_7327_(target);
        if (hit && this.m_9236_() instanceof ServerLevel server) {
            // Breaks blocks 5 by 5 from one below to two above the target's position, then calls
            // m_20254_ with 8 on a living target.
            smashBlocks(server, target.m_20183_(), 2, 2);
            if (target instanceof LivingEntity living) {
                living.m_20254_(8);
            }
        }
        return hit;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The home is written only when set, so loading uses FortressX to decide whether to
        // restore it; emergence fields are always written.
        if (this.fortressHome != null) {
            tag.m_128405_("FortressX", this.fortressHome.m_123341_());
            tag.m_128405_("FortressY", this.fortressHome.m_123342_());
            tag.m_128405_("FortressZ", this.fortressHome.m_123343_());
        }
        tag.m_128405_("EmergenceTicks", this.emergenceTicks);
        tag.m_128347_("EmergenceTargetY", this.emergenceTargetY);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("FortressX")) {
            this.fortressHome = new BlockPos(
                    tag.m_128451_("FortressX"),
                    tag.m_128451_("FortressY"),
                    tag.m_128451_("FortressZ")
            );
        }

        this.emergenceTicks = tag.m_128451_("EmergenceTicks");
        this.emergenceTargetY = tag.m_128459_("EmergenceTargetY");
        // Restores the flags from startCrownEmergence when the rise was unfinished, so it
        // continues with the steps that were left.
        if (this.emergenceTicks > 0) {
            this.m_20242_(true);
            this.m_20331_(true);
        }
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // One crown stack is added after the inherited drops, and m_32064_ is called on the
        // dropped entity only when one is returned.
        ItemEntity drop = this.m_19983_(new ItemStack(ModItems.SURTUR_CROWN.get()));
        if (drop != null) {
            drop.m_32064_();
        }
    }
}
