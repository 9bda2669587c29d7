// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
