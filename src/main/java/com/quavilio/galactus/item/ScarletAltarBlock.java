/*
 * Builds a block whose shape is three centred boxes stacked into steps, and both shape overrides
 * return that one fixed shape whatever the state, level or position.
 */
package com.quavilio.galactus.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ScarletAltarBlock extends Block {
    /**
     * Base runs 1 to 15 across and 0 to 3 high, middle 3 to 13 from 3 to 10, top 5 to 11 from 10
     * to 14; each tier is 2 narrower on every side, all centred on 8.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
        Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 3.0D, 15.0D),
        Block.m_49796_(3.0D, 3.0D, 3.0D, 13.0D, 10.0D, 13.0D),
        Block.m_49796_(5.0D, 10.0D, 5.0D, 11.0D, 14.0D, 11.0D)
    );

    public ScarletAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
