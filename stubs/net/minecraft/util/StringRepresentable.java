// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_();
}
