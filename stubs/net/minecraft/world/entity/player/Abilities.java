// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;

public class Abilities {
    public boolean f_35934_;
    public boolean f_35935_;
    public boolean f_35936_;
    public boolean f_35937_;
    public boolean f_35938_ = true;
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
    private final boolean[] synced = {false, false, false, false, true};
    private float flyingSpeed = 0.05F;
    private float walkingSpeed = 0.1F;

    /**
     * Minecraft keeps one field per ability, but this stub keeps SRG and readable aliases and
     * reconciles them only when sync runs. Whichever alias differs from the last synced value
     * wins, and the SRG one wins if both changed.
     */
    void sync() {
        f_35934_ = invulnerable = pick(0, f_35934_, invulnerable);
        f_35935_ = flying = pick(1, f_35935_, flying);
        f_35936_ = mayfly = pick(2, f_35936_, mayfly);
        f_35937_ = instabuild = pick(3, f_35937_, instabuild);
        f_35938_ = mayBuild = pick(4, f_35938_, mayBuild);
    }

    private boolean pick(int i, boolean srg, boolean readable) {
        boolean value = srg != synced[i] ? srg : readable;
        synced[i] = value;
        return value;
    }

    public void m_35943_(float speed) { this.flyingSpeed = speed; }
    public void setFlyingSpeed(float speed) { m_35943_(speed); }

    public void m_35945_(CompoundTag tag) {
        sync();
        CompoundTag abilities = new CompoundTag();
        abilities.m_128379_("invulnerable", f_35934_);
        abilities.m_128379_("flying", f_35935_);
        abilities.m_128379_("mayfly", f_35936_);
        abilities.m_128379_("instabuild", f_35937_);
        abilities.m_128379_("mayBuild", f_35938_);
        abilities.m_128350_("flySpeed", flyingSpeed);
        abilities.m_128350_("walkSpeed", walkingSpeed);
        tag.m_128365_("abilities", abilities);
    }

    public void m_35950_(CompoundTag tag) {
        if (!tag.m_128425_("abilities", 10)) return;
        CompoundTag abilities = tag.m_128469_("abilities");
        f_35934_ = invulnerable = synced[0] = abilities.m_128471_("invulnerable");
        f_35935_ = flying = synced[1] = abilities.m_128471_("flying");
        f_35936_ = mayfly = synced[2] = abilities.m_128471_("mayfly");
        f_35937_ = instabuild = synced[3] = abilities.m_128471_("instabuild");
        if (abilities.m_128425_("mayBuild", 1)) f_35938_ = mayBuild = synced[4] = abilities.m_128471_("mayBuild");
        if (abilities.m_128425_("flySpeed", 99)) {
            flyingSpeed = abilities.m_128457_("flySpeed");
            walkingSpeed = abilities.m_128457_("walkSpeed");
        }
    }
}
