// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;

public class LightningBolt extends Entity {
    private int life;
    public long f_20860_;
    private int flashes;
    private boolean visualOnly;
    private ServerPlayer cause;
    private final Set<Entity> hitEntities = new HashSet<>();

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
        this.life = 2;
        this.f_20860_ = f_19796_.m_188505_();
        this.flashes = f_19796_.m_188503_(3) + 1;
    }

    @Override protected void m_8097_() {}

    public void m_20874_(boolean visualOnly) { this.visualOnly = visualOnly; }
    public void setVisualOnly(boolean visualOnly) { m_20874_(visualOnly); }
    public void m_20879_(ServerPlayer cause) { this.cause = cause; }
    public void setCause(ServerPlayer cause) { m_20879_(cause); }

    /**
     * Plays no thunder sound, lights no fire and never flashes the client sky, unlike the game's
     * lightning, which does all three during its tick.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        --life;
        if (life < 0) {
            if (flashes == 0) {
                m_146870_();
            } else if (life < -f_19796_.m_188503_(10)) {
                --flashes;
                life = 1;
                f_20860_ = f_19796_.m_188505_();
            }
        }
        if (life >= 0 && m_9236_() instanceof ServerLevel level && !visualOnly) {
            AABB area = new AABB(m_20185_() - 3.0, m_20186_() - 3.0, m_20189_() - 3.0, m_20185_() + 3.0, m_20186_() + 6.0 + 3.0, m_20189_() + 3.0);
            List<Entity> struck = level.m_6249_(this, area, Entity::m_6084_);
            for (Entity entity : struck) {
                if (!MinecraftForge.EVENT_BUS.post(new EntityStruckByLightningEvent(entity, this))) entity.m_8038_(level, this);
            }
            hitEntities.addAll(struck);
        }
    }

    @Override protected void m_7380_(CompoundTag tag) {}
    @Override protected void m_7378_(CompoundTag tag) {}
}
