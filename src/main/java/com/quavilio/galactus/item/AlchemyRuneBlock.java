package com.quavilio.galactus.item;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Its behaviour lives in GalactusMod's handlers, which test for this block.
 */
public class AlchemyRuneBlock extends Block {
    public AlchemyRuneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
