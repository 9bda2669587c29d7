/*
 * Runs a four-stage boss fight whose stage is derived from the boss's health fraction. The m_8024_
 * override drives it: it syncs the boss bar, refreshes the target, counts down shield and attack
 * counters, recomputes the stage through updateDoomStage, then fires blasts, chain lightning,
 * summons and the judgement strike when their counters expire. The damage override drops
 * environmental sources, scales the rest and records lastHurtTick, which gates passive
 * regeneration. The attack and summon helpers read doomStage to scale radii, caps and cooldowns,
 * and share isValidEnemy and clearLineTo so minions are spared and walls stop hits.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.item.ModItems;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class DoctorDoomBossEntity extends PathfinderMob {

    /**
     * Progress is set from the health ratio on every m_8024_ call, the title is changed by
     * updateDoomStage, and players are added and removed by the two overrides below.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(
            Component.m_237113_("Доктор Дум"),
            BossEvent.BossBarColor.GREEN,
            BossEvent.BossBarOverlay.NOTCHED_12
    );

    /**
     * All four attack counters use a post-decrement check, so a reset to N fires again on the
     * (N+1)th qualifying update; a counter is decremented only when every condition before it in
     * its if passes.
     */
    private int energyCooldown = 30;
    private int lightningCooldown = 110;
    private int summonCooldown = 210;
    /**
     * Its condition checks hp after the decrement, so the counter keeps running down above 55%
     * health and the strike can fire as soon as health drops below that.
     */
    private int judgementCooldown = 360;
    /**
     * While positive, incoming damage is multiplied by 0.35 and an effect is reapplied; it loses
     * one per m_8024_ call.
     */
    private int shieldTicks = 0;
    /**
     * Copied from f_19797_ only for damage that passes the source filter; regeneration waits until
     * more than 120 counts have passed since.
     */
    private int lastHurtTick = 0;
    /**
     * Ranges 1 to 4 and is written only by updateDoomStage, which recomputes it from health, so
     * healing can lower it again.
     */
    private int doomStage = 1;
    private int blockBreakCooldown = 0;

    /**
     * Fight state starts at the field initialisers, so the first block break runs on the first
     * update while the first energy blast needs 31 qualifying updates.
     */
    public DoctorDoomBossEntity(EntityType<? extends DoctorDoomBossEntity> type, Level level) {
        super(type, level);
        this.m_6593_(Component.m_237113_("Доктор Дум"));
        this.m_20340_(true);
        this.f_21364_ = 600;
        this.m_21530_();
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win when goals compete, so floating outranks wandering and looking around.
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(4, new RandomStrollGoal(this, 0.88D));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 42.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        // The selector accepts any LivingEntity, so other mobs are valid targets too; isValidEnemy
        // is the only filter.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, this::isValidEnemy));
    }

    /**
     * Rejects anything tagged galaxy_doom_bot or galaxy_doom_drone; both summon helpers attach
     * those tags to every minion they spawn, so the boss and its minions never target each other.
     */
    private boolean isValidEnemy(LivingEntity entity) {
        if (entity == null || !entity.m_6084_() || entity == this || entity.m_5833_()) return false;
        if (entity.m_19880_().contains("galaxy_doom_bot")) return false;
        if (entity.m_19880_().contains("galaxy_doom_drone")) return false;
        if (entity instanceof DoctorDoomBossEntity) return false;
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Matching uses substrings of the lower-cased message id, so any id that contains one of
        // the listed fragments is refused.
        String msg = source.m_19385_() == null ? "" : source.m_19385_().toLowerCase(Locale.ROOT);

        // Защита босса от «окружения/дурацких» источников урона.
        if (msg.contains("drown")
                || msg.contains("oxygen")
                || msg.contains("space")
                || msg.contains("vacuum")
                || msg.contains("fall")
                || msg.contains("flyintowall")
                || msg.contains("inwall")
                || msg.contains("cactus")
                || msg.contains("sweetberry")
                || msg.contains("hotfloor")
                || msg.contains("freeze")
                || msg.contains("onfire")
                || msg.contains("lava")
                || msg.contains("cramming")
                || msg.contains("starve")) {
            // Refused damage returns before lastHurtTick is updated, so it never interrupts
            // regeneration.
            return false;
        }

        // Recorded before super runs, so a hit that super then rejects still pauses regeneration.
        this.lastHurtTick = this.f_19797_;

        // Активный щит сильно снижает урон.
        if (shieldTicks > 0) amount *= 0.35F;

        // Общее снижение входящего урона, но не меньше 1.
        amount = Math.max(1.0F, amount * 0.58F);

        // Example: 20 damage with the shield up becomes 20 × 0.35 = 7, then 7 × 0.58 = 4.06;
        // without the shield it is 11.6. Any hit scaled below 1 is raised to 1.
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Pairs with m_6452_ below, which removes the same player from the bar.
        bossBar.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        bossBar.m_6539_(player);
    }

    @Override
    public void m_8024_() {
        super.m_8024_();
        // Runs before the ServerLevel check, so the bar is updated whatever the level type.
        bossBar.m_142711_(this.m_21223_() / this.m_21233_());

        if (!(this.m_9236_() instanceof ServerLevel level)) return;

        // На четвёртой стадии Дум летает.
        if (doomStage >= 4) {
            this.m_20242_(true);
            this.f_19789_ = 0.0F;
        } else {
            // Cleared on every lower-stage update, so healing back above 30% ends flight.
            this.m_20242_(false);
        }

        // Дум периодически ломает блоки вокруг себя.
        if (blockBreakCooldown-- <= 0) {
            blockBreakCooldown = doomStage >= 4 ? 8 : 18;
            breakBlocksAround(level, doomStage >= 4 ? 3 : 2);
        }

        // Пассивный реген, если босса давно не били.
        if (this.f_19797_ - lastHurtTick > 120 && this.f_19797_ % 20 == 0 && this.m_21223_() < this.m_21233_()) {
            this.m_5634_(14.0F);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.85F, 0.25F), 1.15F), this.m_20185_(), this.m_20186_() + 1.5D, this.m_20189_(), 16, 0.65D, 0.65D, 0.65D, 0.02D);
        }

        if (this.f_19797_ % 60 == 0) {
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.8F, 0.25F), 1.5F), this.m_20185_(), this.m_20186_() + 1.8D, this.m_20189_(), 24, 0.85D, 1.0D, 0.85D, 0.02D);
        }

        LivingEntity target = this.m_5448_();
        // 1936 is 44 squared. The search runs only every 20 counts, and a null result leaves the
        // current target in place.
        if (target == null || !isValidEnemy(target) || this.m_20280_(target) > 1936.0D) {
            if (this.f_19797_ % 20 == 0) {
                target = findNearestEnemy();
                if (target != null) this.m_6710_(target);
            }
        }

        if (shieldTicks > 0) {
            shieldTicks--;
            // The effect lasts 12 counts and is reapplied every update, so it persists while the
            // shield is up and lapses shortly after.
            this.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12, 3, false, false));
            if (this.f_19797_ % 5 == 0) {
                level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.95F, 0.25F), 1.8F), this.m_20185_(), this.m_20186_() + 1.25D, this.m_20189_(), 35, 1.4D, 1.0D, 1.4D, 0.03D);
            }
        }

        // Recomputed after regeneration, so stage and shield decisions use current health.
        double hp = this.m_21223_() / this.m_21233_();
        updateDoomStage(hp, level);
        // Below 68% health the shield recasts for 80 updates on counts divisible by 180, provided
        // none is active, and pushes nearby enemies back.
        if (hp < 0.68D && shieldTicks <= 0 && this.f_19797_ % 180 == 0) {
            shieldTicks = 80;
            knockbackNearby();
        }

        // The null check matters because a failed search above can leave target null.
        if (target == null || !target.m_6084_()) return;

        this.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double distSqr = this.m_20280_(target);
        // На четвёртой стадии Дум кружит над целью.
        if (doomStage >= 4) {
            // One full circle every 140 counts, 9 blocks out from the target and 2.8 blocks above
            // its height. Example: a remainder of 35 gives an angle of π/2, an offset of (0,
            // height + 2.8, 9).
            double orbit = (this.f_19797_ % 140) / 140.0D * Math.PI * 2.0D;
            Vec3 wanted = target.m_20182_().m_82520_(Math.cos(orbit) * 9.0D, target.m_20206_() + 2.8D, Math.sin(orbit) * 9.0D);
            Vec3 delta = wanted.m_82546_(this.m_20182_());
            // Steering stops inside 1 block. Each update keeps 72% of the old motion and adds 0.28
            // toward the point, so the speed settles near 0.28 / (1 − 0.72) = 1.0 per update.
            if (delta.m_82556_() > 1.0D) {
                Vec3 motion = delta.m_82541_().m_82490_(0.28D);
                this.m_20256_(this.m_20184_().m_82490_(0.72D).m_82549_(motion));
                this.f_19864_ = true;
            }
        } else if (distSqr > 49.0D) {
            this.m_21573_().m_5624_(target, 0.95D);
        }

        boolean canSee = this.m_142582_(target);
        // 1024 is 32 squared; the cooldown shrinks from 40 to 28 to 22 as the stage rises.
        if (canSee && distSqr <= 1024.0D && energyCooldown-- <= 0) {
            energyCooldown = doomStage >= 4 ? 22 : (doomStage >= 3 ? 28 : 40);
            fireEnergyBlast(target);
        }

        // 576 is 24 squared. Lightning shares the sight check with the blast, so both can fire on
        // the same update.
        if (canSee && distSqr <= 576.0D && lightningCooldown-- <= 0) {
            lightningCooldown = doomStage >= 4 ? 80 : (doomStage >= 3 ? 105 : 135);
            chainLightning(target);
        }

        // Summons ignore sight and distance but still need a live target, since the method returns
        // earlier without one.
        if (summonCooldown-- <= 0) {
            summonCooldown = doomStage >= 4 ? 70 : (doomStage >= 3 ? 95 : 240);
            summonDoomBots();
            if (doomStage >= 3) summonDoomDrones();
        }

        // 324 is 18 squared.
        if (canSee && distSqr <= 324.0D && judgementCooldown-- <= 0 && hp < 0.55D) {
            judgementStrike();
            judgementCooldown = 360;
        }
    }

    /**
     * Thresholds are inclusive: exactly 0.55 gives stage 3, 0.31 gives stage 3, 0.30 gives stage
     * 4. The early return makes each branch run once per change, but regeneration can move the
     * stage back and the branch for the lower stage then runs again; returning to stage 1 changes
     * only the field and the particles, leaving the last bar title.
     */
    private void updateDoomStage(double hp, ServerLevel level) {
        int newStage;
        if (hp <= 0.30D) newStage = 4;
        else if (hp <= 0.55D) newStage = 3;
        else if (hp <= 0.78D) newStage = 2;
        else newStage = 1;
        if (newStage == doomStage) return;
        doomStage = newStage;
        if (doomStage == 2) {
            bossBar.m_6456_(Component.m_237113_("Доктор Дум — Щит Латверии"));
            shieldTicks = 120;
            level.m_7654_().m_6846_().m_240416_(Component.m_237113_("§8[§2Дум§8] §aДум активирует защиту Латверии."), false);
        } else if (doomStage == 3) {
            bossBar.m_6456_(Component.m_237113_("Доктор Дум — Думботы"));
            // Each summon call counts tagged minions and is capped per call, so the doubled calls
            // stay within the stage limits.
            summonDoomBots();
            summonDoomBots();
            summonDoomDrones();
            summonDoomDrones();
            level.m_7654_().m_6846_().m_240416_(Component.m_237113_("§8[§2Дум§8] §aДум вызывает армию Думботов и дронов."), false);
        } else if (doomStage == 4) {
            bossBar.m_6456_(Component.m_237113_("Доктор Дум — Приговор"));
            shieldTicks = 80;
            // A low value lets the judgement strike come soon after entering the final stage.
            judgementCooldown = 20;
            summonDoomBots();
            summonDoomDrones();
            summonDoomDrones();
            level.m_7654_().m_6846_().m_240416_(Component.m_237113_("§8[§2Дум§8] §cДум взлетает и готовит Приговор."), false);
        }
        level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 1.0F, 0.25F), 2.2F), this.m_20185_(), this.m_20186_() + 1.5D, this.m_20189_(), 130, 2.1D, 1.6D, 2.1D, 0.08D);
    }

    private boolean canDoomBreakBlock(BlockState state) {
        if (state.m_60795_()) return false;
        // Eight specific block types are protected. Hardness is read at the boss's own position
        // rather than at the block, and a negative value also blocks breaking.
        if (state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50257_) || state.m_60713_(Blocks.f_50258_) || state.m_60713_(Blocks.f_50272_) || state.m_60713_(Blocks.f_50448_) || state.m_60713_(Blocks.f_50447_) || state.m_60713_(Blocks.f_50375_) || state.m_60713_(Blocks.f_50677_)) return false;
        float hardness = state.m_60800_(this.m_9236_(), this.m_20183_());
        return hardness >= 0.0F;
    }

    /**
     * Scans from one layer below the boss to radius + 1 above, keeps positions within radius +
     * 0.6, and stops at 8 blocks (18 at stage 4). Example radius 2: (2,1,1) at 2.45 is kept,
     * (2,2,0) at 2.83 is skipped. Scan order is x, then y, then z, so the cap cuts off later
     * positions.
     */
    private void breakBlocksAround(ServerLevel level, int radius) {
        BlockPos center = this.m_20183_();
        int broken = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -1; dy <= radius + 1; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (broken >= (doomStage >= 4 ? 18 : 8)) return;
                    BlockPos p = center.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(p);
                    if (!canDoomBreakBlock(state)) continue;
                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (dist > radius + 0.6D) continue;
                    level.m_46953_(p, true, this);
                    broken++;
                }
            }
        }
    }

    private LivingEntity findNearestEnemy() {
        // Squared distances are compared, and only entities the boss can see qualify; returns null
        // when none do.
        AABB area = this.m_20191_().m_82400_(34.0D);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, area, this::isValidEnemy)) {
            double d = entity.m_20280_(this);
            if (d < bestDist && this.m_142582_(entity)) {
                bestDist = d;
                best = entity;
            }
        }
        return best;
    }

    /**
     * Casts against block colliders, ignoring fluids, and returns false off the server, so every
     * attack that relies on it does nothing there.
     */
    private boolean clearLineTo(Vec3 start, Vec3 end) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return false;
        BlockHitResult blockHit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Если между Думом и целью стена — разряда нет.
        return blockHit.m_6662_() != HitResult.Type.BLOCK || blockHit.m_82450_().m_82557_(start) >= end.m_82557_(start) - 0.75D;
    }

    /**
     * Full cube filtered to radius + 0.4, capped at 20 blocks. Example radius 1: the limit is 1.4,
     * so edges at √2 ≈ 1.41 fall out and only the centre and its six neighbours break.
     */
    private void breakBlocksAt(ServerLevel level, Vec3 pos, int radius) {
        BlockPos center = BlockPos.m_274446_(pos);
        int broken = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (broken >= 20) return;
                    BlockPos p = center.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(p);
                    if (!canDoomBreakBlock(state)) continue;
                    double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (dist > radius + 0.4D) continue;
                    level.m_46953_(p, true, this);
                    broken++;
                }
            }
        }
    }

    private void fireEnergyBlast(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // The beam starts slightly to one side at 64% of the boss's height and aims at 55% of the
        // target's height.
        Vec3 start = this.m_20182_().m_82520_(0.42D, this.m_20206_() * 0.64D, 0.0D);
        Vec3 intended = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        // Луч не проходит сквозь блоки.
        if (!clearLineTo(start, intended)) return;
        Vec3 dir = intended.m_82546_(start);
        // Guards the normalisation below against a near-zero vector.
        if (dir.m_82556_() < 0.01D) return;
        dir = dir.m_82541_();
        // The beam is capped at 30 blocks; a farther target leaves the end short of it and, unless
        // the target is within the damage check below, the blast only breaks blocks.
        Vec3 end = start.m_82549_(dir.m_82490_(Math.min(30.0D, start.m_82554_(intended))));

        double dist = start.m_82554_(end);
        for (double d = 0; d <= dist; d += 0.45D) {
            Vec3 p = start.m_82549_(dir.m_82490_(d));
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.95F, 0.25F), 1.35F), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.035D, 0.035D, 0.035D, 0.0D);
        }

        // Луч ломает блоки в точке попадания.
        breakBlocksAt(level, end, doomStage >= 4 ? 2 : 1);
        // Blocks at the end break before the damage check; the target must satisfy m_20238_(end) <
        // 5 to take 16 damage.
        if (target.m_20238_(end) < 5.0D) {
            target.m_6469_(level.m_269111_().m_269425_(), 16.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 1, false, false));
        }
    }

    private void chainLightning(LivingEntity first) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        Vec3 from = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.72D, 0.0D);
        // Tracks UUIDs already struck so the chain never returns to an earlier target.
        Set<UUID> hit = new HashSet<>();
        LivingEntity current = first;
        // At most four hops; the chain ends early when a line is blocked or no next target is
        // found.
        for (int i = 0; i < 4 && current != null; i++) {
            Vec3 to = current.m_20182_().m_82520_(0.0D, current.m_20206_() * 0.65D, 0.0D);
            if (!clearLineTo(from, to)) break;
            hit.add(current.m_20148_());

            Vec3 dir = to.m_82546_(from).m_82541_();
            double dist = from.m_82554_(to);
            for (double d = 0; d <= dist; d += 0.55D) {
                Vec3 p = from.m_82549_(dir.m_82490_(d));
                level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 1.0F, 0.30F), 1.4F), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.045D, 0.045D, 0.045D, 0.0D);
            }

            // Damage falls 1.5 per hop: 14, 12.5, 11, 9.5.
            current.m_6469_(level.m_269111_().m_269425_(), 14.0F - i * 1.5F);
            current.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 2, false, false));
            current.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, false));

            // Следующая цель — ближайший видимый враг рядом, ещё не задетый цепью.
            LivingEntity next = null;
            double best = Double.MAX_VALUE;
            // Candidates come from a 7-block inflation of the current target's box, and the line
            // is checked from the current strike point.
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, current.m_20191_().m_82400_(7.0D), e -> isValidEnemy(e) && !hit.contains(e.m_20148_()))) {
                double dd = entity.m_20280_(current);
                if (dd < best && clearLineTo(to, entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D))) {
                    best = dd;
                    next = entity;
                }
            }
            from = to;
            current = next;
        }
    }

    private void summonDoomBots() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        int limit = doomStage >= 4 ? 8 : (doomStage >= 3 ? 6 : 3);
        // Only bots carrying the boss-specific tag inside a 56-block inflation count toward the
        // limit.
        int existing = level.m_6443_(DoomBotEntity.class, this.m_20191_().m_82400_(56.0D), e -> e.m_19880_().contains("galaxy_doom_boss_bot")).size();
        int count = Math.max(0, limit - existing);
        // Example: stage 4 with 5 bots already present gives 8 − 5 = 3, under the cap of 4, so 3
        // spawn.
        count = Math.min(count, doomStage >= 4 ? 4 : 3);
        for (int i = 0; i < count; i++) {
            DoomBotEntity bot = ModEntities.DOOM_BOT.get().m_20615_(level);
            if (bot == null) continue;
            // Spaced evenly round a 3.5-block circle, with a fresh random offset added per bot.
            double angle = (Math.PI * 2.0D / Math.max(1, count)) * i + this.f_19796_.m_188500_();
            bot.m_7678_(this.m_20185_() + Math.cos(angle) * 3.5D, this.m_20186_(), this.m_20189_() + Math.sin(angle) * 3.5D, this.m_146908_(), 0.0F);
            // The first tag keeps the bot out of isValidEnemy; the second is what the count above
            // matches.
            bot.m_20049_("galaxy_doom_bot");
            bot.m_20049_("galaxy_doom_boss_bot");
            bot.m_6593_(Component.m_237113_("Думбот Дума"));
            bot.m_20340_(false);
            level.m_7967_(bot);
        }
    }

    private void summonDoomDrones() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Only stages 3 and 4 call this, so the limit is 6 or 10 and the per-call cap 4 or 5.
        int limit = doomStage >= 4 ? 10 : 6;
        int existing = level.m_6443_(DoomDroneEntity.class, this.m_20191_().m_82400_(64.0D), e -> e.m_19880_().contains("galaxy_doom_boss_drone")).size();
        int count = Math.max(0, limit - existing);
        count = Math.min(count, doomStage >= 4 ? 5 : 4);
        for (int i = 0; i < count; i++) {
            DoomDroneEntity drone = ModEntities.DOOM_DRONE.get().m_20615_(level);
            if (drone == null) continue;
            double angle = (Math.PI * 2.0D / Math.max(1, count)) * i + this.f_19796_.m_188500_();
            // Drones appear on a 4-block circle, 4 to 6 blocks above the boss.
            drone.m_7678_(this.m_20185_() + Math.cos(angle) * 4.0D, this.m_20186_() + 4.0D + this.f_19796_.m_188500_() * 2.0D, this.m_20189_() + Math.sin(angle) * 4.0D, this.m_146908_(), 0.0F);
            drone.m_20049_("galaxy_doom_drone");
            drone.m_20049_("galaxy_doom_boss_drone");
            drone.m_6593_(Component.m_237113_("Дрон Дума"));
            drone.m_20340_(false);
            level.m_7967_(drone);
        }
    }

    private void judgementStrike() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        Vec3 center = this.m_20182_();
        level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 1.0F, 0.25F), 2.0F), center.f_82479_, center.f_82480_ + 1.3D, center.f_82481_, 120, 6.0D, 2.5D, 6.0D, 0.06D);
        // The box reaches 9 blocks horizontally and 4 vertically, and each target needs a clear
        // line from 1.2 blocks above the boss's feet.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, this.m_20191_().m_82377_(9.0D, 4.0D, 9.0D), this::isValidEnemy)) {
            Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            if (!clearLineTo(center.m_82520_(0.0D, 1.2D, 0.0D), targetCenter)) continue;
            target.m_6469_(level.m_269111_().m_269425_(), 24.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 3, false, false));
            Vec3 away = target.m_20182_().m_82546_(this.m_20182_());
            // Targets standing at the boss's exact position get a fixed push along +z instead of
            // an undefined direction.
            if (away.m_82556_() < 0.01D) away = new Vec3(0.0D, 0.0D, 1.0D);
            away = away.m_82541_();
            target.m_5997_(away.f_82479_ * 0.75D, 0.35D, away.f_82481_ * 0.75D);
            target.f_19864_ = true;
        }
        // Blocks break after the damage loop, so line-of-sight checks still see existing walls;
        // the explosion passes ExplosionInteraction.NONE.
        breakBlocksAt(level, center, doomStage >= 4 ? 3 : 2);
        level.m_254849_(this, center.f_82479_, center.f_82480_ + 0.3D, center.f_82481_, 1.5F, Level.ExplosionInteraction.NONE);
    }

    private void knockbackNearby() {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Fired together with a shield recast: 7 damage and a push of 0.9 outward and 0.25 up
        // within 4.8 blocks.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, this.m_20191_().m_82400_(4.8D), this::isValidEnemy)) {
            Vec3 away = target.m_20182_().m_82546_(this.m_20182_());
            if (away.m_82556_() < 0.01D) away = new Vec3(0.0D, 0.0D, 1.0D);
            away = away.m_82541_();
            target.m_6469_(level.m_269111_().m_269425_(), 7.0F);
            target.m_5997_(away.f_82479_ * 0.9D, 0.25D, away.f_82481_ * 0.9D);
            target.f_19864_ = true;
        }
    }

    @Override public boolean m_6785_(double distanceToClosestPlayer) { return false; }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // The mask stack is enchanted at level 1 before it is dropped, after whatever super
        // already drops.
        ItemStack mask = new ItemStack(ModItems.DOOM_MASK.get());
        mask.m_41663_(Enchantments.f_44975_, 1);
        this.m_19983_(mask);
        this.m_20000_(Items.f_42110_, 1);
        this.m_20000_(Items.f_42418_, 3);
    }

    /**
     * Sets seven attribute base values on top of the PathfinderMob builder; the damage override
     * scales incoming hits further.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 1250.0D)
                .m_22268_(Attributes.f_22281_, 18.0D)
                .m_22268_(Attributes.f_22279_, 0.255D)
                .m_22268_(Attributes.f_22277_, 44.0D)
                .m_22268_(Attributes.f_22284_, 48.0D)
                .m_22268_(Attributes.f_22285_, 32.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }
}
