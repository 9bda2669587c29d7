/*
 * Gives a gateway block a two-block-wide outline and collision box that turn with its facing.
 */
package com.quavilio.galactus.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoomDeploymentStationBlock extends SpaceGatewayBlock {
    /**
     * Units are sixteenths of a block. X from -8 to 24 spans 32 units, two blocks centred on this
     * cell, and the box is 22 high and 14 deep.
     */
    private static final VoxelShape SHAPE_NORTH_SOUTH = m_49796_(-8.0D, 0.0D, 1.0D, 24.0D, 22.0D, 15.0D);
    private static final VoxelShape SHAPE_EAST_WEST = m_49796_(1.0D, 0.0D, -8.0D, 15.0D, 22.0D, 24.0D);

    public DoomDeploymentStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction direction = state.m_61143_(f_54117_);
        // East or west facing gets the rotated box; every other facing gets the north-south box.
        return direction == Direction.EAST || direction == Direction.WEST ? SHAPE_EAST_WEST : SHAPE_NORTH_SOUTH;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Reusing the outline keeps collision matched to it for each facing.
        return m_5940_(state, level, pos, context);
    }
}
