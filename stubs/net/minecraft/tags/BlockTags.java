// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /**
     * Members are fixed here; Minecraft fills tags from data packs instead.
     */
    public static final TagKey<Block> f_13070_ = create("wither_immune").add("barrier", "bedrock", "end_portal", "end_portal_frame",
            "end_gateway", "command_block", "repeating_command_block", "chain_command_block", "structure_block", "jigsaw",
            "moving_piston", "light", "reinforced_deepslate");
    public static final TagKey<Block> f_13076_ = create("fire").add("fire", "soul_fire");

    private BlockTags() {}

    private static TagKey<Block> create(String name) { return TagKey.m_203882_(Registries.BLOCK, new ResourceLocation("minecraft", name)); }
}
