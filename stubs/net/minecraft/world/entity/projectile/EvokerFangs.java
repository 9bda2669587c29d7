// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EvokerFangs extends Entity {
    private int warmupDelayTicks;
    private boolean sentSpikeEvent;
    private int lifeTicks = 22;
    private LivingEntity owner;
    private UUID ownerUUID;

    public EvokerFangs(EntityType<? extends EvokerFangs> type, Level level) {
        super(type, level);
    }

    public EvokerFangs(Level level, double x, double y, double z, float yRot, int warmupDelay, LivingEntity owner) {
        this(EntityType.f_20569_, level);
        this.warmupDelayTicks = warmupDelay;
        this.m_19722_(owner);
        this.m_146922_(yRot * (180F / (float) Math.PI));
        this.m_6034_(x, y, z);
    }

    @Override protected void m_8097_() {}

    public void m_19722_(LivingEntity owner) {
        this.owner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    public LivingEntity m_19749_() {
        if (owner == null && ownerUUID != null && m_9236_() instanceof ServerLevel level && level.m_8791_(ownerUUID) instanceof LivingEntity living) owner = living;
        return owner;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients do nothing here, while vanilla counts down the attack and spawns particles on
        // the client side.
        if (m_9236_().f_46443_) return;
        if (--warmupDelayTicks < 0) {
            if (warmupDelayTicks == -8) {
                for (LivingEntity target : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82377_(0.2, 0.0, 0.2))) dealDamageTo(target);
            }
            // Only sets the flag; vanilla also broadcasts entity event 4 here, which starts the
            // fang animation and sound on clients.
            if (!sentSpikeEvent) sentSpikeEvent = true;
            if (--lifeTicks < 0) m_146870_();
        }
    }

    private void dealDamageTo(LivingEntity target) {
        LivingEntity caster = m_19749_();
        if (!target.m_6084_() || target.m_20147_() || target == caster) return;
        if (caster == null) target.m_6469_(m_269291_().m_269425_(), 6.0F);
        else if (!caster.m_7307_(target)) target.m_6469_(m_269291_().m_269104_(this, caster), 6.0F);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        warmupDelayTicks = tag.m_128451_("Warmup");
        if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Warmup", warmupDelayTicks);
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }
}
