// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.projectile;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    private final Set<MobEffectInstance> effects = new HashSet<>();

    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    public Arrow(Level level, double x, double y, double z) {
        super(EntityType.f_20548_, x, y, z, level);
    }

    public Arrow(Level level, LivingEntity shooter) {
        super(EntityType.f_20548_, shooter, level);
    }


    @Override
    protected void m_7761_(LivingEntity target) {
        super.m_7761_(target);
        Entity owner = m_19749_();
        for (MobEffectInstance effect : effects) target.m_147207_(new MobEffectInstance(effect), owner);
    }

    /**
     * This stub always returns the empty stack, whereas the game's arrow returns a plain arrow
     * item, or a tipped arrow when it carries effects.
     */
    @Override
    protected ItemStack m_7941_() { return ItemStack.f_41583_; }
}
