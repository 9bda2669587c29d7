package com.quavilio.galactus.item;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Its behaviour lives in GalactusMod's handlers, which test for this block.
 */
public class VisionTrapPlateBlock extends Block {
    public VisionTrapPlateBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
