// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private int fuse = 80;
    private LivingEntity owner;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityType.f_20515_, level);
        this.m_6034_(x, y, z);
        double a = level.f_46441_.m_188500_() * (Math.PI * 2.0);
        this.m_20334_(-Math.sin(a) * 0.02, 0.2, -Math.cos(a) * 0.02);
        this.m_32085_(80);
        this.owner = owner;
    }

    @Override protected void m_8097_() {}

    public void m_32085_(int fuse) { this.fuse = fuse; }
    public int m_32100_() { return fuse; }
    public LivingEntity m_19749_() { return owner; }

    @Override
    public void m_8119_() {
        // Minecraft's tick also applies gravity, movement and friction before the fuse count; this
        // tick has no such step.
        super.m_8119_();
        int left = m_32100_() - 1;
        m_32085_(left);
        if (left <= 0) {
            m_146870_();
            if (!m_9236_().f_46443_) m_9236_().m_254849_(this, m_20185_(), m_20186_() + m_20206_() * 0.0625, m_20189_(), 4.0F, Level.ExplosionInteraction.TNT);
        }
    }

    @Override protected void m_7380_(CompoundTag tag) { tag.m_128376_("Fuse", (short) fuse); }
    @Override protected void m_7378_(CompoundTag tag) { m_32085_(tag.m_128451_("Fuse")); }
}
