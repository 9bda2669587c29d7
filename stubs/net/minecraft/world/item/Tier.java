// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.item;

public interface Tier {
    int m_6609_();
    float m_6631_();
}
