/*
 * A boss monster with a ServerBossEvent bar, damage filtering, a one-time phase switch at half of
 * m_21233_(), and five ability timers that use energyBeam, planetaryPulse, livingRoots,
 * crystalPrison and meteorRain against its current target. m_8024_ drives each tick: it sets the
 * bar fraction, clears expired prison blocks, checks the phase switch, regenerates after 150 ticks
 * without accepted damage, reacquires a target, and then counts down each cooldown. crystalPrison
 * and cleanupTemporaryPrisonBlocks share temporaryPrisonBlocks, which maps placed positions to
 * expiry ticks. Saving stores those expiries relative to f_19797_, and removal forces every entry
 * to expire.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.GalactusMod;
import com.quavilio.galactus.item.ModItems;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class EgoBossEntity extends Monster {
    /**
     * Players are passed to it in m_6457_ and m_6452_, and its fraction is set every tick in
     * m_8024_.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
        Component.m_237113_("Эго — Живая Планета"),
        BossEvent.BossBarColor.PURPLE,
        BossEvent.BossBarOverlay.NOTCHED_12
    );

    /**
     * The f_19797_ value at the last hit that passed every filter in m_6469_. Regeneration waits
     * until more than 150 ticks after it.
     */
    private int lastHurtTick = 0;
    /**
     * Starting countdowns in ticks for each ability. After each use, m_8024_ resets the counter to
     * a value that depends on the phase.
     */
    private int beamCooldown = 25;
    private int pulseCooldown = 70;
    private int rootCooldown = 100;
    private int prisonCooldown = 150;
    private int meteorCooldown = 180;
    /**
     * Set once, when health first reaches half of m_21233_(). Nothing in this class sets it back
     * to false, and it is saved under PhaseTwo.
     */
    private boolean phaseTwo = false;

    /**
     * Maps each position placed by crystalPrison to the f_19797_ tick at which it expires. Placing
     * again at a tracked position overwrites its expiry.
     */
    private final Map<BlockPos, Integer> temporaryPrisonBlocks = new HashMap<>();

    public EgoBossEntity(EntityType<? extends EgoBossEntity> type, Level level) {
        super(type, level);
        this.m_6593_(Component.m_237113_("Эго"));
        this.m_20340_(true);
        this.f_21364_ = 2500;
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 5200.0)
            .m_22268_(Attributes.f_22281_, 72.0)
            .m_22268_(Attributes.f_22279_, 0.34)
            .m_22268_(Attributes.f_22277_, 96.0)
            .m_22268_(Attributes.f_22278_, 1.0)
            .m_22268_(Attributes.f_22284_, 115.0)
            .m_22268_(Attributes.f_22285_, 90.0);
    }

    /**
     * Lower priority numbers are registered first: floating, melee chase at speed 1.18, strolling,
     * looking at players within 64, and random looking. Targeting answers attackers first, then
     * the nearest Player.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.18, true));
        this.f_21345_.m_25352_(6, new RandomStrollGoal(this, 0.72));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 64.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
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
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PhaseTwo", this.phaseTwo);
        // Positions and remaining ticks go into parallel arrays at the same index. The remaining
        // ticks are relative to the current f_19797_, and loading adds the f_19797_ of that moment
        // back. For example, expiry 1100 saved at tick 1040 is stored as 60, and loading at tick 0
        // restores expiry 60.
        long[] prisonPositions = new long[this.temporaryPrisonBlocks.size()];
        int[] prisonTicks = new int[prisonPositions.length];
        int i = 0;
        for (Map.Entry<BlockPos, Integer> entry : this.temporaryPrisonBlocks.entrySet()) {
            prisonPositions[i] = entry.getKey().m_121878_();
            prisonTicks[i] = entry.getValue() - this.f_19797_;
            i++;
        }
        tag.m_128388_("PrisonBlocks", prisonPositions);
        tag.m_128385_("PrisonTicks", prisonTicks);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.phaseTwo = tag.m_128471_("PhaseTwo");
        long[] prisonPositions = tag.m_128467_("PrisonBlocks");
        int[] prisonTicks = tag.m_128465_("PrisonTicks");
        // Reads only up to the shorter array, so a mismatched pair of arrays drops the extra
        // entries instead of failing. Loaded entries are added to the map's current contents.
        for (int i = 0; i < prisonPositions.length && i < prisonTicks.length; i++) {
            this.temporaryPrisonBlocks.put(BlockPos.m_122022_(prisonPositions[i]), this.f_19797_ + prisonTicks[i]);
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        if (this.m_9236_() instanceof ServerLevel level) {
            // Sets every expiry to the current tick, so the cleanup that follows treats all
            // entries as due and clears the remaining prison blocks before the parent removal
            // runs.
            this.temporaryPrisonBlocks.replaceAll((pos, expiry) -> this.f_19797_);
            cleanupTemporaryPrisonBlocks(level);
        }
        super.m_142687_(reason);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The id is lowercased with Locale.ROOT and matched by substring. A null id becomes empty
        // and matches none of the filters.
        String id = source.m_19385_() == null ? "" : source.m_19385_().toLowerCase(Locale.ROOT);

        // Any id containing one of these six fragments is refused before retargeting or the
        // protection check.
        if (
            id.contains("fall")
                || id.contains("drown")
                || id.contains("inwall")
                || id.contains("cactus")
                || id.contains("freeze")
                || id.contains("starve")
        ) {
            return false;
        }

        Entity attacker = source.m_7639_();

        if (attacker instanceof LivingEntity living) {
            // Living attackers become the target even when the protection branch below then
            // absorbs the hit.
            this.m_6710_(living);
        }

        // While GalactusMod.isEgoProtectionActive is true for this level, all remaining damage is
        // refused and only particles appear. A ServerPlayer attacker gets the message only on
        // ticks where f_19797_ is a multiple of 20.
        if (this.m_9236_() instanceof ServerLevel serverLevel && GalactusMod.isEgoProtectionActive(serverLevel)) {
            serverLevel.m_8767_(
                ParticleTypes.f_175833_,
                this.m_20185_(),
                this.m_20186_() + 1.4,
                this.m_20189_(),
                80,
                1.2,
                1.0,
                1.2,
                0.08
            );

            serverLevel.m_8767_(
                new DustParticleOptions(new Vector3f(0.20F, 1.0F, 0.45F), 1.7F),
                this.m_20185_(),
                this.m_20186_() + 1.4,
                this.m_20189_(),
                55,
                1.1,
                1.0,
                1.1,
                0.03
            );

            if (attacker instanceof ServerPlayer player && this.f_19797_ % 20 == 0) {
                player.m_5661_(
                    Component.m_237113_("§aСначала сломай защитные споры Эго!"),
                    true
                );
            }

            return false;
        }

        // Only damage that passed every filter resets the regeneration timer.
        this.lastHurtTick = this.f_19797_;

        // Damage is scaled to 38% before phase two and 28% after, with a floor of 1. For example,
        // 100 becomes 38 or 28, and 2 becomes 0.76 and is raised to 1.
        amount *= this.phaseTwo ? 0.28F : 0.38F;

        return super.m_6469_(source, Math.max(1.0F, amount));
    }

    @Override
    public void m_8024_() {
        super.m_8024_();

        // Current health over maximum health, clamped at zero from below.
        this.bossBar.m_142711_(Math.max(0.0F, this.m_21223_() / this.m_21233_()));

        // Everything after this needs a ServerLevel; otherwise only the bar update runs.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        this.m_20095_();
        this.f_19789_ = 0.0F;

        // Expired prison blocks are cleared each tick, before any ability can place new ones.
        cleanupTemporaryPrisonBlocks(level);

        // Runs once, guarded by phaseTwo. It sets three attributes to fixed base values, passes
        // 900 to m_5634_, broadcasts a message, and makes a 5.5 explosion with
        // ExplosionInteraction.NONE at the boss.
        if (!this.phaseTwo && this.m_21223_() <= this.m_21233_() * 0.5F) {
            this.phaseTwo = true;
            this.m_6593_(Component.m_237113_("Эго — Ядро Планеты"));

            this.m_21051_(Attributes.f_22281_).m_22100_(110.0);
            this.m_21051_(Attributes.f_22279_).m_22100_(0.42);
            this.m_21051_(Attributes.f_22284_).m_22100_(150.0);

            this.m_5634_(900.0F);

            level.m_7654_().m_6846_().m_240416_(
                Component.m_237113_("§5Эго раскрывает ядро планеты!"),
                false
            );

            level.m_254849_(
                this,
                this.m_20185_(),
                this.m_20186_() + 1.0,
                this.m_20189_(),
                5.5F,
                Level.ExplosionInteraction.NONE
            );

            level.m_8767_(
                ParticleTypes.f_123760_,
                this.m_20185_(),
                this.m_20186_() + 1.2,
                this.m_20189_(),
                500,
                3.0,
                2.0,
                3.0,
                0.45
            );
        }

        // Needs more than 150 ticks since the last accepted hit, fires only on every 20th tick,
        // and only below maximum health. Each pulse passes 45, or 85 in phase two, to m_5634_.
        if (this.f_19797_ - this.lastHurtTick > 150 && this.f_19797_ % 20 == 0 && this.m_21223_() < this.m_21233_()) {
            this.m_5634_(this.phaseTwo ? 85.0F : 45.0F);

            level.m_8767_(
                ParticleTypes.f_123748_,
                this.m_20185_(),
                this.m_20186_() + 1.2,
                this.m_20189_(),
                this.phaseTwo ? 45 : 25,
                1.0,
                1.2,
                1.0,
                0.04
            );
        }

        LivingEntity target = this.m_5448_();

        // A new search is tried when the target is null, m_6084_ is false, m_5833_ is true, or
        // m_20280_ exceeds 120.0 * 120.0 = 14400.
        if (
            target == null
                || !target.m_6084_()
                || target.m_5833_()
                || this.m_20280_(target) > 120.0 * 120.0
        ) {
            // The search runs only every 20 ticks. Between searches, a far or m_5833_ target stays
            // in the local variable and the abilities below still use it. Only a null or
            // non-living target stops them.
            if (this.f_19797_ % 20 == 0) {
                target = findTarget(level);

                if (target != null) {
                    this.m_6710_(target);
                }
            }
        }

        // With no usable target, only the ambient dust is shown, and every cooldown is frozen
        // because the decrements below are skipped.
        if (target == null || !target.m_6084_()) {
            level.m_8767_(
                new DustParticleOptions(
                    new Vector3f(0.55F, 0.05F, 0.90F),
                    this.phaseTwo ? 2.0F : 1.4F
                ),
                this.m_20185_(),
                this.m_20186_() + 1.1,
                this.m_20189_(),
                this.phaseTwo ? 12 : 7,
                0.75,
                1.0,
                0.75,
                0.02
            );
            return;
        }

        this.m_21563_().m_24960_(target, 30.0F, 30.0F);

        double dist = this.m_20270_(target);

        // Pathing through m_21573_ is requested only beyond 10.0 by m_20270_; closer than that,
        // movement is left to the goals.
        if (dist > 10.0) {
            this.m_21573_().m_5624_(target, this.phaseTwo ? 1.15 : 0.92);
        }

        this.beamCooldown--;

        // The beam waits with its counter at or below zero until m_142582_ succeeds. The other
        // four abilities fire as soon as their counters reach zero.
        if (this.beamCooldown <= 0 && this.m_142582_(target)) {
            this.beamCooldown = this.phaseTwo ? 22 : 34;
            energyBeam(level, target);
        }

        this.pulseCooldown--;

        if (this.pulseCooldown <= 0) {
            this.pulseCooldown = this.phaseTwo ? 55 : 85;
            planetaryPulse(level);
        }

        this.rootCooldown--;

        if (this.rootCooldown <= 0) {
            this.rootCooldown = this.phaseTwo ? 70 : 110;
            livingRoots(level, target);
        }

        this.prisonCooldown--;

        if (this.prisonCooldown <= 0) {
            this.prisonCooldown = this.phaseTwo ? 120 : 170;
            crystalPrison(level, target);
        }

        this.meteorCooldown--;

        if (this.meteorCooldown <= 0) {
            this.meteorCooldown = this.phaseTwo ? 105 : 155;
            meteorRain(level, target);
        }

        // The same ambient dust as the idle branch, emitted on every tick that has a target.
        level.m_8767_(
            new DustParticleOptions(
                new Vector3f(0.55F, 0.05F, 0.90F),
                this.phaseTwo ? 2.0F : 1.4F
            ),
            this.m_20185_(),
            this.m_20186_() + 1.1,
            this.m_20189_(),
            this.phaseTwo ? 12 : 7,
            0.75,
            1.0,
            0.75,
            0.02
        );
    }

    /**
     * Returns the Player from m_6907_ with the smallest m_20280_, skipping any where m_7500_ or
     * m_5833_ is true or m_6084_ is false. The comparison is strict, so a tie keeps the earlier
     * player, and the result is null if no player qualifies.
     */
    private LivingEntity findTarget(ServerLevel level) {
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;

        for (Player player : level.m_6907_()) {
            if (player.m_7500_() || player.m_5833_() || !player.m_6084_()) {
                continue;
            }

            double dist = this.m_20280_(player);

            if (dist < bestDist) {
                bestDist = dist;
                best = player;
            }
        }

        return best;
    }

    private void energyBeam(ServerLevel level, LivingEntity target) {
        Vec3 start = this.m_20182_().m_82520_(0, this.m_20206_() * 0.66, 0);
        Vec3 end = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);

        Vec3 dir = end.m_82546_(start);
        double len = dir.m_82553_();

        // The particle line is drawn only when the endpoints are more than 0.01 apart, which
        // avoids normalizing a near-zero vector; damage and effects apply either way. Points are
        // spaced every 0.5, so a length of 3.2 gives seven samples, from 0 to 3.0.
        if (len > 0.01) {
            dir = dir.m_82541_();

            for (double d = 0; d <= len; d += 0.5) {
                Vec3 p = start.m_82549_(dir.m_82490_(d));

                level.m_8767_(
                    new DustParticleOptions(new Vector3f(0.8F, 0.0F, 1.0F), this.phaseTwo ? 2.2F : 1.5F),
                    p.f_82479_,
                    p.f_82480_,
                    p.f_82481_,
                    2,
                    0.04,
                    0.04,
                    0.04,
                    0
                );

                level.m_8767_(
                    ParticleTypes.f_123760_,
                    p.f_82479_,
                    p.f_82480_,
                    p.f_82481_,
                    1,
                    0.03,
                    0.03,
                    0.03,
                    0.03
                );
            }
        }

        // Deals 72, or 115 in phase two, then applies one effect lasting 25 or 45 ticks and
        // another lasting a fixed 120 ticks.
        target.m_6469_(level.m_269111_().m_269425_(), this.phaseTwo ? 115.0F : 72.0F);

        target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, this.phaseTwo ? 45 : 25, 1));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1));

        level.m_5594_(
            null,
            this.m_20183_(),
            SoundEvents.f_11739_,
            SoundSource.HOSTILE,
            1.4F,
            this.phaseTwo ? 0.55F : 0.8F
        );
    }

    private void planetaryPulse(ServerLevel level) {
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 1.25F, 0.55F);
        level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 4, 1.2, 0.8, 1.2, 0.0);

        // The area is the bounding box grown by 9, or 13 in phase two, so corners reach farther
        // than the range. It excludes itself and every EgoBossEntity.
        double range = this.phaseTwo ? 13.0 : 9.0;

        for (LivingEntity entity : level.m_6443_(
            LivingEntity.class,
            this.m_20191_().m_82400_(range),
            e -> e != this && e.m_6084_() && !(e instanceof EgoBossEntity)
        )) {
            Vec3 away = entity.m_20182_().m_82546_(this.m_20182_());

            // An entity almost at the boss's position gets the fixed direction (0, 0, 1), so
            // normalizing never works on a near-zero vector.
            if (away.m_82556_() < 0.01) {
                away = new Vec3(0, 0, 1);
            }

            away = away.m_82541_();

            entity.m_6469_(
                level.m_269111_().m_269425_(),
                this.phaseTwo ? 82.0F : 48.0F
            );

            // Horizontal push of 1.4, or 2.2 in phase two, times the unit direction, with a fixed
            // 0.75 upward; f_19864_ is set on each entity afterward.
            entity.m_5997_(
                away.f_82479_ * (this.phaseTwo ? 2.2 : 1.4),
                0.75,
                away.f_82481_ * (this.phaseTwo ? 2.2 : 1.4)
            );

            entity.f_19864_ = true;
        }
    }

    private void livingRoots(ServerLevel level, LivingEntity target) {
        level.m_8767_(
            ParticleTypes.f_175833_,
            target.m_20185_(),
            target.m_20186_() + 0.25,
            target.m_20189_(),
            90,
            1.0,
            0.35,
            1.0,
            0.04
        );

        level.m_8767_(
            ParticleTypes.f_123749_,
            target.m_20185_(),
            target.m_20186_() + 0.25,
            target.m_20189_(),
            80,
            1.2,
            0.30,
            1.2,
            0.06
        );

        // Both effects last 85 ticks, or 120 in phase two. The first has amplifier 3 or 5, the
        // second a fixed 2.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, this.phaseTwo ? 120 : 85, this.phaseTwo ? 5 : 3));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, this.phaseTwo ? 120 : 85, 2));

        target.m_6469_(level.m_269111_().m_269425_(), this.phaseTwo ? 55.0F : 32.0F);

        level.m_5594_(
            null,
            target.m_20183_(),
            SoundEvents.f_11993_,
            SoundSource.HOSTILE,
            1.0F,
            0.55F
        );
    }

    private void crystalPrison(ServerLevel level, LivingEntity target) {
        BlockPos base = target.m_20183_();

        // Walks the 3×3×3 box from offset (-1,0,-1) to (1,2,1) around the target's block, skipping
        // that block and the one above it, so at most 25 positions are filled. Only positions
        // whose state passes m_60795_ get a block. The m_7949_ result is both placed and used as
        // the map key, with expiry 100 ticks ahead.
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-1, 0, -1), base.m_7918_(1, 2, 1))) {
            if (pos.equals(base) || pos.equals(base.m_7494_())) {
                continue;
            }

            if (!level.m_8055_(pos).m_60795_()) {
                continue;
            }

            BlockPos placed = pos.m_7949_();
            level.m_7731_(placed, Blocks.f_152490_.m_49966_(), 3);
            this.temporaryPrisonBlocks.put(placed, this.f_19797_ + 100);
        }

        // Damage is 42, or 70 in phase two, whether or not any block was placed.
        target.m_6469_(level.m_269111_().m_269425_(), this.phaseTwo ? 70.0F : 42.0F);

        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 90, 0));

        level.m_5594_(
            null,
            base,
            SoundEvents.f_144048_,
            SoundSource.HOSTILE,
            1.2F,
            0.75F
        );
    }

    private void meteorRain(ServerLevel level, LivingEntity target) {
        // Makes 5, or 9 in phase two, strikes. Each is offset in x and z by up to ±4.5, for
        // example a draw of 0.9 gives (0.9 − 0.5) * 9 = 3.6. Particles appear 8 to 13 above the
        // target, while each explosion sits at the target's height plus 0.2.
        int waves = this.phaseTwo ? 9 : 5;

        for (int i = 0; i < waves; i++) {
            double ox = (this.f_19796_.m_188500_() - 0.5) * 9.0;
            double oz = (this.f_19796_.m_188500_() - 0.5) * 9.0;

            double x = target.m_20185_() + ox;
            double y = target.m_20186_() + 8.0 + this.f_19796_.m_188500_() * 5.0;
            double z = target.m_20189_() + oz;

            level.m_8767_(ParticleTypes.f_123787_, x, y, z, 30, 0.35, 0.35, 0.35, 0.04);

            level.m_254849_(
                this,
                x,
                target.m_20186_() + 0.2,
                z,
                this.phaseTwo ? 2.2F : 1.45F,
                Level.ExplosionInteraction.NONE
            );
        }

        level.m_5594_(
            null,
            target.m_20183_(),
            SoundEvents.f_12558_,
            SoundSource.HOSTILE,
            1.4F,
            0.55F
        );
    }

    /**
     * Drops every entry whose expiry tick has been reached. The block is replaced only if it still
     * matches f_152490_, so blocks changed since placement are left alone, but their entries are
     * removed anyway. Removal goes through the iterator because the map is changed while it is
     * being walked.
     */
    private void cleanupTemporaryPrisonBlocks(ServerLevel level) {
        if (this.temporaryPrisonBlocks.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<BlockPos, Integer>> iterator =
            this.temporaryPrisonBlocks.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<BlockPos, Integer> entry = iterator.next();

            if (this.f_19797_ < entry.getValue()) {
                continue;
            }

            BlockPos pos = entry.getKey();

            if (level.m_8055_(pos).m_60713_(Blocks.f_152490_)) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);

                level.m_8767_(
                    ParticleTypes.f_123810_,
                    pos.m_123341_() + 0.5,
                    pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5,
                    8,
                    0.2,
                    0.2,
                    0.2,
                    0.03
                );
            }

            iterator.remove();
        }
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // Adds one EGO_CORE stack through m_19983_ on top of the parent's drops.
        this.m_19983_(new ItemStack(ModItems.EGO_CORE.get(), 1));
    }

    @Override
    public boolean m_7327_(Entity target) {
        // After a successful parent attack on a living entity, two effects are applied, f_19802_
        // is zeroed, and then an extra m_269425_ hit of 22, or 40 in phase two, follows. Keep the
        // zeroing before that second hit.
        boolean hit = super.m_7327_(target);

        if (hit && target instanceof LivingEntity living) {
            living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 2));
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 65, 2));
            living.f_19802_ = 0;

            living.m_6469_(
                this.m_9236_().m_269111_().m_269425_(),
                this.phaseTwo ? 40.0F : 22.0F
            );
        }

        return hit;
    }
}
