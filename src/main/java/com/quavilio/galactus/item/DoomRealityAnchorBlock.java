/*
 * A plain block with one fixed three-part shape, used for both outline and collision.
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

public class DoomRealityAnchorBlock extends Block {
    /**
     * In sixteenths of a block: a 12-wide base 3 high, an 8-wide column up to 13, and a 14-wide
     * cap from 13 to the top of the cell.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            m_49796_(2.0D, 0.0D, 2.0D, 14.0D, 3.0D, 14.0D),
            m_49796_(4.0D, 3.0D, 4.0D, 12.0D, 13.0D, 12.0D),
            m_49796_(1.0D, 13.0D, 1.0D, 15.0D, 16.0D, 15.0D)
    );

    public DoomRealityAnchorBlock(BlockBehaviour.Properties properties) {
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
