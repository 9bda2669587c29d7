// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class DragonFireball extends AbstractHurtingProjectile {
    public DragonFireball(EntityType<? extends DragonFireball> type, Level level) {
        super(type, level);
    }

    public DragonFireball(Level level, LivingEntity shooter, double dx, double dy, double dz) {
        super(EntityType.f_20561_, shooter, dx, dy, dz, level);
    }

    @Override protected void m_8097_() {}

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (result.m_6662_() != HitResult.Type.ENTITY || !m_7307_(((net.minecraft.world.phys.EntityHitResult) result).m_82443_())) {
            // Only discards; vanilla also spawns a lingering dragon-breath area effect cloud on
            // this hit.
            if (!m_9236_().f_46443_) m_146870_();
        }
    }
}
