// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /**
     * Every move request fails and navigation always reports done, unlike Minecraft, which plans
     * and follows paths.
     */
    public boolean m_26519_(double x, double y, double z, double speed) { return false; }
    public boolean m_5624_(Entity entity, double speed) { return false; }
    public boolean m_26571_() { return true; }
    public void m_26573_() {}
    public void m_7638_() {}
}
