// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Minecraft's record, this one has no logical height or ambient light.
 */
public record DimensionType(boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, double f_63859_, int minY, int height, ResourceLocation f_63837_) {
    public static final ResourceLocation OVERWORLD_EFFECTS = new ResourceLocation("minecraft", "overworld");
    public static final ResourceLocation NETHER_EFFECTS = new ResourceLocation("minecraft", "the_nether");
    public static final ResourceLocation END_EFFECTS = new ResourceLocation("minecraft", "the_end");
}
