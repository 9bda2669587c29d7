/*
 * A fast projectile that moves by its own velocity on each m_8119_ call, cutting that velocity to
 * 0.998 of itself each time. It is removed once f_19797_ passes 70 or on its first accepted hit.
 * ProjectileUtil finds hits through m_5603_, which skips the owner, and Forge's impact event can
 * cancel a hit so the bullet flies on. Entity hits deal damage scaled by damageMultiplier, which
 * is clamped by its setter and saved in the tag under GalaxyDamageMultiplier.
 */
package com.quavilio.galactus.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.network.NetworkHooks;

public final class DeadpoolBulletEntity extends Projectile {
    /**
     * The check is a strict greater-than, so the bullet is removed the first time f_19797_ reads
     * above 70, not at 70.
     */
    private static final int MAX_LIFETIME = 70;
    private float damageMultiplier = 1.0F;

    public DeadpoolBulletEntity(EntityType<? extends DeadpoolBulletEntity> type, Level level) {
        super(type, level);
    }

    public DeadpoolBulletEntity(Level level, LivingEntity owner) {
        this(ModEntities.DEADPOOL_BULLET.get(), level);
        this.m_5602_(owner);
        // Spawn slightly below the owner's eye height
        this.m_6034_(owner.m_20185_(), owner.m_20188_() - 0.12D, owner.m_20189_());
    }

    @Override
    protected void m_8097_() {
    }

    public void setDamageMultiplier(float value) {
        // The floor is 0.1, so zero or a negative value becomes 0.1, and there is no upper bound;
        // m_7378_ assigns the stored value directly rather than through this setter.
        this.damageMultiplier = Math.max(0.1F, value);
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // Excludes the entity that fired the bullet while keeping every other check of the base
        // class.
        return entity != this.m_19749_() && super.m_5603_(entity);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_19797_ > MAX_LIFETIME) {
            this.m_146870_();
            return;
        }

        // Motion is read before hit handling, so the move below uses the velocity this call
        // started with.
        Vec3 motion = this.m_20184_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        if (hit.m_6662_() != HitResult.Type.MISS && !ForgeEventFactory.onProjectileImpact(this, hit)) {
            this.m_6532_(hit);
            // The hit handlers call m_146870_, and this early return keeps a bullet that has just
            // hit from also moving on; a cancelled impact skips the whole block and the bullet
            // keeps flying.
            if (this.m_213877_()) {
                return;
            }
        }

        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
        // Decay compounds per call: a speed of 3.0 falls to about 2.61 after 70 calls (3.0 ×
        // 0.998^70 ≈ 3.0 × 0.869).
        this.m_20256_(motion.m_82490_(0.998D));
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (!this.m_9236_().f_46443_) {
            Entity target = result.m_82443_();
            Entity owner = this.m_19749_();
            // The base is 60 when the owner is a Player carrying the galaxy_deadpool_power_loaded
            // tag and 44 otherwise, so a multiplier of 1.5 gives 90 or 66.
            float damage = owner instanceof Player player && player.m_19880_().contains("galaxy_deadpool_power_loaded")
                ? 60.0F : 44.0F;
            target.m_6469_(this.m_269291_().m_269390_(this, owner), damage * this.damageMultiplier);
            if (target instanceof LivingEntity living) {
                // The horizontal push follows the bullet's normalized direction at strength 0.18,
                // while the vertical part is a fixed 0.03 whatever the bullet's pitch.
                Vec3 push = this.m_20184_().m_82541_().m_82490_(0.18D);
                living.m_5997_(push.f_82479_, 0.03D, push.f_82481_);
            }
            if (this.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123797_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 5, 0.07D, 0.07D, 0.07D, 0.03D);
            }
        }
        // Removal runs on both sides, while damage, knockback and particles happen only when
        // f_46443_ is false.
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel server) {
            // Particles sit at the exact hit point on the block face rather than at the bullet's
            // own position.
            server.m_8767_(ParticleTypes.f_123762_, result.m_82450_().f_82479_, result.m_82450_().f_82480_,
                result.m_82450_().f_82481_, 4, 0.035D, 0.035D, 0.035D, 0.01D);
        }
        this.m_146870_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without this key leaves the field at its current value, which is 1.0 unless it was
        // set earlier.
        if (tag.m_128441_("GalaxyDamageMultiplier")) {
            this.damageMultiplier = tag.m_128457_("GalaxyDamageMultiplier");
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("GalaxyDamageMultiplier", this.damageMultiplier);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
