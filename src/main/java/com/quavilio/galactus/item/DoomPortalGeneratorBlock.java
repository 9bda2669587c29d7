/*
 * Gives a gateway block one fixed frame-shaped outline and collision box, built as a union of
 * boxes and the same for every block state.
 */
package com.quavilio.galactus.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoomPortalGeneratorBlock extends SpaceGatewayBlock {
    /**
     * Units are sixteenths of a block. There is a base plate 4 high spanning -8 to 24 in X and Z
     * (two blocks square, centred), four 6-by-6 corner posts reaching 32 (two blocks tall), four
     * beams joining the posts from 28 to 32, and a small 8-wide box on the negative-Z side of the
     * base.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            m_49796_(-8.0D, 0.0D, -8.0D, 24.0D, 4.0D, 24.0D),
            m_49796_(-8.0D, 4.0D, -8.0D, -2.0D, 32.0D, -2.0D),
            m_49796_(18.0D, 4.0D, -8.0D, 24.0D, 32.0D, -2.0D),
            m_49796_(-8.0D, 4.0D, 18.0D, -2.0D, 32.0D, 24.0D),
            m_49796_(18.0D, 4.0D, 18.0D, 24.0D, 32.0D, 24.0D),
            m_49796_(-2.0D, 28.0D, -8.0D, 18.0D, 32.0D, -2.0D),
            m_49796_(-2.0D, 28.0D, 18.0D, 18.0D, 32.0D, 24.0D),
            m_49796_(-8.0D, 28.0D, -2.0D, -2.0D, 32.0D, 18.0D),
            m_49796_(18.0D, 28.0D, -2.0D, 24.0D, 32.0D, 18.0D),
            m_49796_(4.0D, 4.0D, -6.0D, 12.0D, 13.0D, -1.0D)
    );

    public DoomPortalGeneratorBlock(BlockBehaviour.Properties properties) {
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
