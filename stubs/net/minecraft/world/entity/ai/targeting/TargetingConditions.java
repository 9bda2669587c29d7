// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private final boolean isCombat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) { this.isCombat = isCombat; }

    public static TargetingConditions m_148352_() { return new TargetingConditions(true); }
    public TargetingConditions m_26883_(double range) { this.range = range; return this; }
    public TargetingConditions m_148355_() { this.checkLineOfSight = false; return this; }
    /**
     * Does nothing here; in Minecraft it turns off scaling the range by the target's visibility.
     */
    public TargetingConditions m_26893_() { return this; }
    public TargetingConditions m_26888_(Predicate<LivingEntity> selector) { this.selector = selector; return this; }

    public boolean m_26885_(LivingEntity attacker, LivingEntity target) {
        if (attacker == target) return false;
        if (!target.m_5789_()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (attacker == null) {
            return !isCombat || target.m_142066_();
        }
        if (isCombat && (!attacker.m_6779_(target) || !attacker.m_6549_(target.m_6095_()) || attacker.m_7307_(target))) return false;
        if (range > 0.0) {
            // Range is not scaled by visibility here, whereas Minecraft scales it unless that
            // scaling is turned off.
            double max = Math.max(range, 2.0);
            if (attacker.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_()) > max * max) return false;
        }
        if (checkLineOfSight && attacker instanceof Mob mob && !mob.m_142582_(target)) return false;
        return true;
    }
    public boolean test(LivingEntity attacker, LivingEntity target) { return m_26885_(attacker, target); }
}
