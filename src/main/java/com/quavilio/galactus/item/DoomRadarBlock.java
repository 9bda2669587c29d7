/*
 * A radar block that pairs a fixed three-box shape with a block entity, which carries the
 * animation.
 */
package com.quavilio.galactus.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoomRadarBlock extends SpaceGatewayBlock implements EntityBlock {
    /**
     * Base plate 14 by 4, a 4-by-4 mast to height 16, and a dish 14 wide and 6 deep from 11 to 24.
     * The shape rises half a block above the block's own cell.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 4.0D, 15.0D),
            m_49796_(6.0D, 4.0D, 6.0D, 10.0D, 16.0D, 10.0D),
            m_49796_(1.0D, 11.0D, 5.0D, 15.0D, 24.0D, 11.0D)
    );

    public DoomRadarBlock(BlockBehaviour.Properties properties) {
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

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed radar gets its own block entity, which holds its animation state.
        return new DoomRadarBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // With this render shape no static block model is drawn, and the block entity's renderer
        // draws the block.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }
}
