/*
 * A bouncing grenade on a fuse: each m_8119_ call moves it by its velocity and then applies drag
 * and gravity, and a hit either reflects it off a block face or kicks it back off an entity. When
 * f_19797_ reaches 52 on the server, explodeNow sets the synced EXPLODED flag, stops motion,
 * spawns particles and an explosion of power 4. The grenade then stays in place until
 * explodedTicks exceeds 15 and the server removes it. EXPLODED and SETTLED live in synced entity
 * data so both sides read them, explodedTicks is counted separately on each side, and all three
 * are saved to and restored from the tag.
 */
package com.quavilio.galactus.entity;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

public final class DeadpoolGrenadeEntity extends Projectile {
    /**
     * Both flags start as false in m_8097_ and are changed through m_135381_.
     */
    private static final EntityDataAccessor<Boolean> EXPLODED =
        SynchedEntityData.m_135353_(DeadpoolGrenadeEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> SETTLED =
        SynchedEntityData.m_135353_(DeadpoolGrenadeEntity.class, EntityDataSerializers.f_135035_);
    private static final int FUSE_TICKS = 52;

    /**
     * Each side counts this from the synced EXPLODED flag, so client and server values can drift,
     * but only the server uses it for removal.
     */
    private int explodedTicks;

    public DeadpoolGrenadeEntity(EntityType<? extends DeadpoolGrenadeEntity> type, Level level) {
        super(type, level);
    }

    public DeadpoolGrenadeEntity(Level level, LivingEntity owner) {
        this(ModEntities.DEADPOOL_GRENADE.get(), level);
        this.m_5602_(owner);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(EXPLODED, false);
        this.f_19804_.m_135372_(SETTLED, false);
    }

    public boolean isExploded() {
        return this.f_19804_.m_135370_(EXPLODED);
    }

    public int getExplodedTicks() {
        return this.explodedTicks;
    }

    public boolean isSettled() {
        return this.f_19804_.m_135370_(SETTLED);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        return entity != this.m_19749_() && super.m_5603_(entity);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.isExploded()) {
            // Linger briefly after the blast before removal
            this.m_20256_(Vec3.f_82478_);
            // explodeNow resets this to 0, so the server removes the grenade on the 16th call
            // after the explosion, when the count reaches 16.
            this.explodedTicks++;
            if (!this.m_9236_().f_46443_ && this.explodedTicks > 15) {
                this.m_146870_();
            }
            return;
        }

        // With >=, the fuse fires on the call where f_19797_ first reaches 52, and that call skips
        // movement entirely.
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= FUSE_TICKS) {
            this.explodeNow();
            return;
        }

        Vec3 motion = this.m_20184_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
            if (hit instanceof BlockHitResult block) {
                this.bounce(block);
            } else if (hit instanceof EntityHitResult entityHit) {
                this.bounceFromEntity(entityHit);
            }
            // Re-reading the velocity makes the move below use the post-bounce value instead of
            // the pre-hit one.
            motion = this.m_20184_();
        }

        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
        // Air drag and gravity
        this.m_20334_(motion.f_82479_ * 0.925D, (motion.f_82480_ - 0.045D) * 0.975D, motion.f_82481_ * 0.925D);
    }

    /**
     * Reflects and damps only the velocity component along the hit face's axis, then scales all
     * three by 0.74. Example: motion (0.4, -0.5, 0) hitting an UP face gives y = 0.15, which is
     * zeroed because it is under 0.18, and x = 0.4 × 0.52 = 0.208, for a result of about (0.154,
     * 0, 0).
     */
    private void bounce(BlockHitResult hit) {
        Vec3 motion = this.m_20184_();
        Direction.Axis axis = hit.m_82434_().m_122434_();
        double x = motion.f_82479_;
        double y = motion.f_82480_;
        double z = motion.f_82481_;
        if (axis == Direction.Axis.X) {
            x = -x * 0.32D;
        }
        if (axis == Direction.Axis.Y) {
            y = -y * 0.30D;
            // Landing on a floor marks the grenade as settled
            if (hit.m_82434_() == Direction.UP) {
                this.f_19804_.m_135381_(SETTLED, true);
                x *= 0.52D;
                z *= 0.52D;
                // Small rebounds from a floor are dropped so the grenade stops hopping; only a
                // reflected vertical speed of 0.18 or more bounces again.
                if (Math.abs(y) < 0.18D) {
                    y = 0.0D;
                }
            }
        }
        if (axis == Direction.Axis.Z) {
            z = -z * 0.32D;
        }
        this.m_20334_(x * 0.74D, y * 0.74D, z * 0.74D);

        // Nudge out of the hit face to avoid sticking inside the block
        Vec3 loc = hit.m_82450_();
        Vec3 normal = Vec3.m_82528_(hit.m_82434_().m_122436_()).m_82490_(0.035D);
        // The position is set from the hit point, not from the old position, and the normal move
        // in m_8119_ then adds the new velocity from there.
        this.m_6034_(loc.f_82479_ + normal.f_82479_, loc.f_82480_ + normal.f_82480_, loc.f_82481_ + normal.f_82481_);
    }

    private void bounceFromEntity(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        // Damage is dealt only when f_46443_ is false and never to the owner, which m_5603_
        // already excludes from hits.
        if (!this.m_9236_().f_46443_ && target != this.m_19749_()) {
            target.m_6469_(this.m_269291_().m_269390_(this, this.m_19749_()), 4.0F);
        }
        Vec3 motion = this.m_20184_();
        // Horizontal motion reverses at 18% and vertical is forced upward: a vertical speed of
        // -0.3 becomes 0.3 × 0.22 + 0.08 = 0.146.
        this.m_20334_(-motion.f_82479_ * 0.18D, Math.abs(motion.f_82480_) * 0.22D + 0.08D, -motion.f_82481_ * 0.18D);
    }

    private void explodeNow() {
        // The isExploded guard makes repeat calls do nothing, so one grenade explodes at most
        // once.
        if (!(this.m_9236_() instanceof ServerLevel server) || this.isExploded()) {
            return;
        }
        this.f_19804_.m_135381_(EXPLODED, true);
        this.explodedTicks = 0;
        this.m_20256_(Vec3.f_82478_);
        // Particles and the blast are raised above the entity's position by 0.35 to 0.45 and by
        // 0.18 respectively.
        server.m_8767_(ParticleTypes.f_123812_, this.m_20185_(), this.m_20186_() + 0.35D, this.m_20189_(),
            2, 0.35D, 0.25D, 0.35D, 0.0D);
        server.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 0.45D, this.m_20189_(),
            22, 2.2D, 1.45D, 2.2D, 0.16D);
        server.m_8767_(ParticleTypes.f_123777_, this.m_20185_(), this.m_20186_() + 0.35D, this.m_20189_(),
            42, 1.65D, 1.0D, 1.65D, 0.045D);
        server.m_254849_(this, this.m_20185_(), this.m_20186_() + 0.18D, this.m_20189_(), 4.0F,
            Level.ExplosionInteraction.MOB);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // EXPLODED is only ever set to true here, never cleared, while Settled is written whether
        // the stored value is true or false.
        if (tag.m_128471_("Exploded")) {
            this.f_19804_.m_135381_(EXPLODED, true);
        }
        this.f_19804_.m_135381_(SETTLED, tag.m_128471_("Settled"));
        // Restoring the count lets a grenade loaded after exploding carry on with its remaining
        // wait rather than restarting it.
        this.explodedTicks = tag.m_128451_("ExplodedTicks");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Exploded", this.isExploded());
        tag.m_128379_("Settled", this.isSettled());
        tag.m_128405_("ExplodedTicks", this.explodedTicks);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
