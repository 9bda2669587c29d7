/*
 * An allied combat mob steered mostly by string tags: an owner tag names the player it follows, an
 * order tag names a player to attack, and further tags mark other bots, drones and station units.
 * Each server-side m_8107_ call counts down a lifespan, pulls or teleports the bot toward its
 * owner, and takes its target from the order tag, from its current target or from a nearby search
 * run every 21 calls. Once it has a target it fires a hitscan laser on a randomized cooldown.
 * isValidTarget is the shared filter for the targeting goal, the nearby search and the ordered
 * target.
 */
package com.quavilio.galactus.entity;

import com.quavilio.galactus.GalactusMod;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class DoomBotEntity extends PathfinderMob {
    /**
     * Because the check reads the value before decrementing, the first shot comes on the 19th call
     * with a live target, and later reloads last 22 to 35 calls.
     */
    private int laserCooldown = 18;
    /**
     * This is 1700 calls; bots tagged as station units never count it down.
     */
    private int lifeTicks = 20 * 85;
    /**
     * The check reads the value before decrementing, so the first search happens on the 11th call
     * and later ones every 21 calls after the reset to 20.
     */
    private int retargetCooldown = 10;

    public DoomBotEntity(EntityType<? extends DoomBotEntity> type, Level level) {
        super(type, level);
        this.m_6593_(Component.m_237113_("Думбот"));
        this.m_20340_(false);
        this.f_21364_ = 0;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        this.f_21345_.m_25352_(4, new RandomStrollGoal(this, 0.95D));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 36.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        // The candidate filter here is isValidTarget, the same test applied to ordered and
        // searched targets.
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
            this::isValidTarget));
    }

    /**
     * Rejects null, self and entities failing m_6084_ or passing m_5833_, then other bots and
     * drones by tag, the Doctor Doom boss, players on the Latveria whitelist and players tagged
     * galaxy_doom_power_loaded; any other living entity passes.
     */
    private boolean isValidTarget(LivingEntity entity) {
        if (entity == null || !entity.m_6084_() || entity == this || entity.m_5833_()) {
            return false;
        }
        if (entity.m_19880_().contains("galaxy_doom_bot") || entity.m_19880_().contains("galaxy_doom_drone")) {
            return false;
        }
        if (entity instanceof DoctorDoomBossEntity) {
            return false;
        }
        if (entity instanceof Player player && GalactusMod.isLatveriaDefenseWhitelisted(player)) {
            return false;
        }
        if (entity instanceof Player player && player.m_19880_().contains("galaxy_doom_power_loaded")) {
            return false;
        }
        return true;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().f_46443_) {
            return;
        }

        // Station units never expire
        boolean stationUnit = this.m_19880_().contains("galaxy_doom_station_unit");
        // The value is read before decrementing, so a bot whose count has reached 0 vanishes on
        // that call and skips everything below.
        if (!stationUnit && this.lifeTicks-- <= 0) {
            this.vanish();
            return;
        }

        ServerPlayer owner = findOwner();
        ServerPlayer orderedTarget = this.findOrderedTarget();
        // Following happens only when there is no order target. Distances are squared: beyond 18
        // blocks the bot paths to the owner, and beyond 60 it also teleports to within 1.5 blocks
        // of the owner horizontally, at the owner's height.
        if (orderedTarget == null && owner != null && owner.m_6084_()) {
            double dist = this.m_20280_(owner);
            if (dist > 18.0D * 18.0D) {
                this.m_21573_().m_5624_(owner, 1.15D);
            }
            if (dist > 60.0D * 60.0D) {
                this.m_6021_(owner.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 3.0D,
                    owner.m_20186_(),
                    owner.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 3.0D);
            }
        }

        LivingEntity target = this.m_5448_();
        // An ordered target overrides whatever the goal picked, but only if it passes
        // isValidTarget; a whitelisted player named in an order is still ignored.
        if (orderedTarget != null && this.isValidTarget(orderedTarget)) {
            target = orderedTarget;
            this.m_6710_(orderedTarget);
        }
        if (this.retargetCooldown-- <= 0) {
            this.retargetCooldown = 20;
            // The nearby search needs a resolved owner and no order tag, and a current target that
            // is still valid is kept.
            if (orderedTarget == null && (target == null || !this.isValidTarget(target)) && owner != null) {
                target = this.findNearestEnemy(owner);
                if (target != null) {
                    this.m_6710_(target);
                }
            }
        }

        if (target != null && target.m_6084_()) {
            this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            // The bot moves closer only beyond 7 blocks, so inside that range it stands still and
            // keeps firing.
            if (this.m_20280_(target) > 7.0D * 7.0D) {
                this.m_21573_().m_5624_(target, 1.05D);
            }
            if (this.laserCooldown-- <= 0) {
                this.laserCooldown = 22 + this.f_19796_.m_188503_(14);
                this.shootLaser(target);
            }
        }
    }

    /**
     * Returns on the first owner tag that parses as a UUID, giving a player who is online and in
     * this bot's level, or null; a malformed UUID is swallowed by the catch and the loop moves to
     * the next tag.
     */
    private ServerPlayer findOwner() {
        for (String tag : this.m_19880_()) {
            if (tag.startsWith("galaxy_doom_bot_owner_")) {
                try {
                    UUID uuid = UUID.fromString(tag.substring("galaxy_doom_bot_owner_".length()));
                    if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
                        continue;
                    }
                    ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(uuid);
                    // An owner in a different level counts as no owner, so following and the
                    // nearby search are skipped.
                    return target != null && target.m_9236_() == this.m_9236_() ? target : null;
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * The same lookup as findOwner but for the order tag prefix, so only players present in this
     * level can become ordered targets.
     */
    private ServerPlayer findOrderedTarget() {
        for (String tag : this.m_19880_()) {
            if (tag.startsWith("galaxy_doom_order_target_")) {
                try {
                    UUID uuid = UUID.fromString(tag.substring("galaxy_doom_order_target_".length()));
                    if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
                        continue;
                    }
                    ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(uuid);
                    return target != null && target.m_9236_() == this.m_9236_() ? target : null;
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    private LivingEntity findNearestEnemy(ServerPlayer owner) {
        // Picks the valid entity with the smallest squared distance to the bot inside its bounding
        // box grown by 18 on every side.
        AABB area = this.m_20191_().m_82400_(18.0D);
        Optional<LivingEntity> found = this.m_9236_().m_6443_(LivingEntity.class, area, this::isValidTarget).stream()
            .min((a, b) -> Double.compare(a.m_20280_(this), b.m_20280_(this)));
        return found.orElse(null);
    }

    private void shootLaser(LivingEntity target) {
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Aims from 72% of the bot's height to 55% of the target's height.
        Vec3 start = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.72D, 0.0D);
        Vec3 intendedEnd = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        Vec3 dir = intendedEnd.m_82546_(start);
        // A squared length under 0.01, meaning the points are closer than 0.1 apart, gives no
        // usable direction to normalize, so no shot is fired.
        if (dir.m_82556_() < 0.01D) {
            return;
        }
        dir = dir.m_82541_();
        // The beam is capped at 28 blocks, so a target farther away is never reached and only the
        // impact puff at the beam's end appears.
        double maxDistance = Math.min(28.0D, start.m_82554_(intendedEnd));
        Vec3 end = start.m_82549_(dir.m_82490_(maxDistance));
        // Stop the beam at the first solid block in the way
        BlockHitResult blockHit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, this));
        // The strict distance comparison ignores a block hit reported exactly at the beam's end
        // point.
        boolean blocked = blockHit.m_6662_() == HitResult.Type.BLOCK
            && blockHit.m_82450_().m_82557_(start) < end.m_82557_(start);
        if (blocked) {
            end = blockHit.m_82450_();
        }

        double dist = start.m_82554_(end);
        // One dust particle every 0.45 blocks, so a 9-block beam draws about 20 particles.
        for (double d = 0.0D; d <= dist; d += 0.45D) {
            Vec3 p = start.m_82549_(dir.m_82490_(d));
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.9F, 0.25F), 1.05F),
                p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.025D, 0.025D, 0.025D, 0.0D);
        }
        // The hit test compares the squared distance from the beam's end to the target's position
        // with 3.6, about 1.9 blocks. A hit deals 28 damage and applies the effect for 50 ticks at
        // amplifier 1.
        if (!blocked && target.m_20238_(end) < 3.6D) {
            target.m_6469_(level.m_269111_().m_269425_(), 28.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 1, false, false));
        } else {
            level.m_8767_(ParticleTypes.f_123762_, end.f_82479_, end.f_82480_, end.f_82481_, 5, 0.18D, 0.18D, 0.18D, 0.02D);
        }
    }

    private void vanish() {
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.85F, 0.2F), 1.4F),
                this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 34, 0.65D, 0.8D, 0.65D, 0.03D);
        }
        this.m_146870_();
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Returns false for every distance it is given.
        return false;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Every instance starts from these seven base values.
        return PathfinderMob.m_21552_()
            .m_22268_(Attributes.f_22276_, 90.0D)
            .m_22268_(Attributes.f_22281_, 28.0D)
            .m_22268_(Attributes.f_22279_, 0.29D)
            .m_22268_(Attributes.f_22277_, 48.0D)
            .m_22268_(Attributes.f_22284_, 18.0D)
            .m_22268_(Attributes.f_22285_, 5.0D)
            .m_22268_(Attributes.f_22278_, 0.55D);
    }
}
