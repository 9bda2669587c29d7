package com.quavilio.galactus.item;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Its behaviour lives in GalactusMod's handlers, which test for this block.
 */
public class DimensionalBeaconBlock extends Block {
    public DimensionalBeaconBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
