/*
 * An entity that follows another entity at a fixed offset for a limited number of updates, keeping
 * the owner's UUID and a remaining-life counter in synced entity data. The create methods fill
 * both values and place it at the owner's m_20185_ and m_20189_, with m_20186_ lowered by 4. On
 * each m_8119_ call where f_46443_ is false, LIFE drops by one. The entity is removed once LIFE
 * reaches zero, when the owner UUID is not found in the ServerLevel, or when the owner sits in
 * another level. Otherwise it moves back to that same offset from the owner. m_7378_ and m_7380_
 * carry both values through the "Owner" and "Life" tag keys.
 */
package com.quavilio.galactus.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public final class BifrostEffectEntity extends Entity {
    /**
     * Starts empty in m_8097_, so an effect that never receives an owner is removed on its first
     * update where f_46443_ is false.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(BifrostEffectEntity.class, EntityDataSerializers.f_135041_);
    /**
     * m_8097_ defaults this to 80, and create overwrites it with the caller's value.
     */
    private static final EntityDataAccessor<Integer> LIFE =
            SynchedEntityData.m_135353_(BifrostEffectEntity.class, EntityDataSerializers.f_135028_);

    public BifrostEffectEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public static BifrostEffectEntity create(ServerLevel level, ServerPlayer player, int life) {
        return create(level, (Entity)player, life);
    }

    public static BifrostEffectEntity create(ServerLevel level, Entity owner, int life) {
        // m_20615_ can yield null, in which case nothing is set and create returns null, so
        // callers must check the result.
        BifrostEffectEntity effect = ModEntities.BIFROST_EFFECT.get().m_20615_(level);
        if (effect != null) {
            effect.f_19804_.m_135381_(OWNER, Optional.of(owner.m_20148_()));
            effect.f_19804_.m_135381_(LIFE, life);
            effect.m_6034_(owner.m_20185_(), owner.m_20186_() - 4D, owner.m_20189_());
        }
        return effect;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(LIFE, 80);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // The counter is read, decremented and written back on each call. For example, a life of 1
        // becomes 0 and the entity is removed at once, while the default of 80 lasts 80 calls.
        int life = this.f_19804_.m_135370_(LIFE) - 1;
        this.f_19804_.m_135381_(LIFE, life);
        // The pattern binds serverLevel for the owner lookup below, and a level that is not a
        // ServerLevel is treated like expired life.
        if (life <= 0 || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            this.m_146870_();
            return;
        }
        UUID id = this.f_19804_.m_135370_(OWNER).orElse(null);
        Entity owner = id == null ? null : serverLevel.m_8791_(id);
        // The levels are compared by reference, so an owner moved to a different level ends the
        // effect.
        if (owner == null || owner.m_9236_() != this.m_9236_()) {
            this.m_146870_();
            return;
        }
        this.m_6034_(owner.m_20185_(), owner.m_20186_() - 4D, owner.m_20189_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // OWNER is only overwritten when the key exists; otherwise the empty value from m_8097_
        // stays and the next update removes the entity.
        if (tag.m_128403_("Owner")) {
            this.f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
        }
        // With no "Life" key, the value written is what m_128451_ gives for an absent key, and
        // anything at or below 1 ends the effect on the next update.
        this.f_19804_.m_135381_(LIFE, tag.m_128451_("Life"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // The owner key is written only when present, matching the key check on load.
        this.f_19804_.m_135370_(OWNER).ifPresent(id -> tag.m_128362_("Owner", id));
        tag.m_128405_("Life", this.f_19804_.m_135370_(LIFE));
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
