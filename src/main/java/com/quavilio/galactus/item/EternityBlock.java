/*
 * Decorative block with two shapes: a detailed outline made as a union of 23 boxes and a coarser
 * union of four. Three of the four shape overrides return the detailed SHAPE, and only m_5939_
 * returns COLLISION. That query therefore sees the simpler volume while the other three see the
 * detailed one. Every override ignores state, level, position and context, so all placements share
 * the same two shapes.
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

public class EternityBlock extends Block {
    /**
     * The boxes reach y 32 and, at the side pieces, span x from 0 to 16. The bottom slab covers 1
     * to 15 on both x and z, from y 0 to 2. Editing this union changes what three of the overrides
     * return.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 2.0D, 15.0D),
            Block.m_49796_(2.0D, 2.0D, 2.0D, 14.0D, 4.0D, 14.0D),
            Block.m_49796_(2.0D, 4.0D, 10.0D, 14.0D, 18.0D, 13.0D),
            Block.m_49796_(3.0D, 4.0D, 4.0D, 13.0D, 11.0D, 11.0D),
            Block.m_49796_(2.0D, 4.0D, 3.0D, 6.0D, 10.0D, 8.0D),
            Block.m_49796_(10.0D, 4.0D, 3.0D, 14.0D, 10.0D, 8.0D),
            Block.m_49796_(4.0D, 11.0D, 4.0D, 12.0D, 22.0D, 10.0D),
            Block.m_49796_(3.0D, 20.0D, 4.0D, 13.0D, 23.0D, 10.0D),
            Block.m_49796_(5.0D, 22.0D, 4.5D, 11.0D, 27.5D, 10.5D),
            Block.m_49796_(5.5D, 27.5D, 5.0D, 10.5D, 32.0D, 10.0D),
            Block.m_49796_(0.0D, 11.0D, 4.0D, 3.0D, 19.0D, 8.0D),
            Block.m_49796_(0.0D, 7.0D, 5.0D, 4.0D, 11.0D, 8.0D),
            Block.m_49796_(13.0D, 11.0D, 4.0D, 16.0D, 19.0D, 8.0D),
            Block.m_49796_(12.0D, 7.0D, 5.0D, 16.0D, 11.0D, 8.0D),
            Block.m_49796_(3.0D, 21.0D, 10.5D, 13.0D, 22.5D, 13.0D),
            Block.m_49796_(1.0D, 22.0D, 7.0D, 3.0D, 27.0D, 9.0D),
            Block.m_49796_(0.0D, 27.0D, 7.0D, 2.0D, 32.0D, 9.0D),
            Block.m_49796_(13.0D, 22.0D, 7.0D, 15.0D, 27.0D, 9.0D),
            Block.m_49796_(14.0D, 27.0D, 7.0D, 16.0D, 32.0D, 9.0D),
            Block.m_49796_(0.0D, 18.0D, 8.0D, 3.0D, 20.0D, 10.0D),
            Block.m_49796_(2.0D, 20.0D, 8.0D, 5.0D, 22.0D, 10.0D),
            Block.m_49796_(13.0D, 18.0D, 8.0D, 16.0D, 20.0D, 10.0D),
            Block.m_49796_(11.0D, 20.0D, 8.0D, 14.0D, 22.0D, 10.0D)
    );
    /**
     * Four stacked boxes: two base slabs, a body from y 4 to 18 and a narrower top from y 18 to
     * 28. It stops 4 units below SHAPE's top at y 32 and leaves out all the side pieces.
     */
    private static final VoxelShape COLLISION = Shapes.m_83124_(
            Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 2.0D, 15.0D),
            Block.m_49796_(2.0D, 2.0D, 2.0D, 14.0D, 4.0D, 14.0D),
            Block.m_49796_(3.0D, 4.0D, 4.0D, 13.0D, 18.0D, 11.0D),
            Block.m_49796_(4.0D, 18.0D, 4.0D, 12.0D, 28.0D, 10.0D)
    );

    public EternityBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This is the only override that answers with COLLISION instead of SHAPE.
        return COLLISION;
    }

    @Override
    public VoxelShape m_6079_(BlockState state, BlockGetter level, BlockPos pos) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
