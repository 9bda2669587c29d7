// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class LargeFireball extends AbstractHurtingProjectile {
    private int explosionPower = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public LargeFireball(Level level, LivingEntity shooter, double dx, double dy, double dz, int explosionPower) {
        super(EntityType.f_20463_, shooter, dx, dy, dz, level);
        this.explosionPower = explosionPower;
    }

    @Override protected void m_8097_() {}

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!m_9236_().f_46443_) {
            // Reads the mobGriefing rule directly, whereas Forge asks its mob-griefing event,
            // which listeners can override.
            boolean grief = m_9236_().m_46469_().m_46207_(GameRules.f_46132_);
            m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), explosionPower, grief, Level.ExplosionInteraction.MOB);
            m_146870_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (!m_9236_().f_46443_) {
            Entity target = result.m_82443_();
            // Vanilla also applies the owner's enchantment damage effects after this hit; this
            // stub does not.
            target.m_6469_(m_269291_().fireball(this, m_19749_()), 6.0F);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128344_("ExplosionPower", (byte) explosionPower);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128425_("ExplosionPower", 99)) explosionPower = tag.m_128445_("ExplosionPower");
    }
}
