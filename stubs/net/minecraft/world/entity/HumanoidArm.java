// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT, RIGHT
}
