// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
