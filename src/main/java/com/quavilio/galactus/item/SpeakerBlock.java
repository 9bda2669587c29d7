/*
 * Defines a two-block-tall speaker that is placed as a lower half, creates its own upper half
 * right after placement, and keeps both halves bound together. Each half stores HALF and FACING,
 * and the stored state picks one of eight precomputed outline shapes. Placement is refused when
 * the block above cannot take the upper half. A neighbour update removes a half whose partner is
 * gone, and a player breaking either half also removes the other half.
 */
package com.quavilio.galactus.item;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SpeakerBlock extends Block {
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * Built from two boxes, the main body plus a thin panel that sits just off the north face; the
     * other facings are derived from this shape.
     */
    private static final VoxelShape LOWER_NORTH_SHAPE = Shapes.m_83110_(
            Block.m_49796_(1.0, 0.0, 1.0, 15.0, 15.5, 15.0),
            Block.m_49796_(3.0, 3.0, 0.5, 13.0, 13.0, 1.5)
    );
    /**
     * Three boxes: the body plus two thin panels stacked on the north face.
     */
    private static final VoxelShape UPPER_NORTH_SHAPE = Shapes.m_83124_(
            Block.m_49796_(1.0, 0.0, 1.0, 15.0, 16.0, 15.0),
            Block.m_49796_(3.0, 2.0, 0.5, 13.0, 12.0, 1.5),
            Block.m_49796_(5.0, 12.0, 0.5, 11.0, 15.0, 1.5)
    );

    /**
     * These six initializers call rotateShape on the north shapes, so they must stay below
     * LOWER_NORTH_SHAPE and UPPER_NORTH_SHAPE; moved above them, they would read null during
     * static initialization.
     */
    private static final VoxelShape LOWER_EAST_SHAPE = rotateShape(LOWER_NORTH_SHAPE, Direction.EAST);
    private static final VoxelShape LOWER_SOUTH_SHAPE = rotateShape(LOWER_NORTH_SHAPE, Direction.SOUTH);
    private static final VoxelShape LOWER_WEST_SHAPE = rotateShape(LOWER_NORTH_SHAPE, Direction.WEST);
    private static final VoxelShape UPPER_EAST_SHAPE = rotateShape(UPPER_NORTH_SHAPE, Direction.EAST);
    private static final VoxelShape UPPER_SOUTH_SHAPE = rotateShape(UPPER_NORTH_SHAPE, Direction.SOUTH);
    private static final VoxelShape UPPER_WEST_SHAPE = rotateShape(UPPER_NORTH_SHAPE, Direction.WEST);

    public SpeakerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // HALF and FACING can be set here only because m_7926_ registered them; the defaults are a
        // north-facing lower half.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(HALF, DoubleBlockHalf.LOWER)
                .m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Returning null refuses the placement in two cases: the clicked position is within one
        // block of the m_151558_ height limit, so the upper half would not fit, or the block above
        // fails m_60629_ for this context.
        BlockPos lower = context.m_8083_();
        Level level = context.m_43725_();
        if (lower.m_123342_() >= level.m_151558_() - 1) {
            return null;
        }
        BlockPos upper = lower.m_7494_();
        if (!level.m_8055_(upper).m_60629_(context)) {
            return null;
        }
        return this.m_49966_()
                .m_61124_(HALF, DoubleBlockHalf.LOWER)
                .m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public void m_6402_(Level level, BlockPos lower, BlockState state, LivingEntity placer, ItemStack stack) {
        // Runs after the lower half is placed; it writes the upper half with the lower half's
        // FACING, relying on the room check made during placement.
        BlockPos upper = lower.m_7494_();
        level.m_7731_(upper, this.m_49966_()
                .m_61124_(HALF, DoubleBlockHalf.UPPER)
                .m_61124_(FACING, state.m_61143_(FACING)), 3);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // When the lower half's upper neighbour, or the upper half's lower neighbour, is no longer
        // this block, the half replaces itself with the default state of Blocks.f_50016_. Any
        // other change is passed to the superclass.
        DoubleBlockHalf half = state.m_61143_(HALF);
        if ((half == DoubleBlockHalf.LOWER && direction == Direction.UP && !neighborState.m_60713_(this))
                || (half == DoubleBlockHalf.UPPER && direction == Direction.DOWN && !neighborState.m_60713_(this))) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // Runs only when f_46443_ is false. The other half is removed only if it is still this
        // block, so an unrelated block at that position is left untouched.
        if (!level.f_46443_) {
            DoubleBlockHalf half = state.m_61143_(HALF);
            BlockPos otherPos = half == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
            BlockState otherState = level.m_8055_(otherPos);
            if (otherState.m_60713_(this)) {
                level.m_7731_(otherPos, Blocks.f_50016_.m_49966_(), 35);
                // 2001: block break particles and sound
                level.m_5898_(player, 2001, otherPos, Block.m_49956_(otherState));
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[]{HALF, FACING});
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Only FACING changes; HALF is kept, so both halves rotate the same way.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Asks the mirror for a Rotation based on the current facing and applies it through
        // m_60717_.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor(state.m_61143_(HALF), state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Delegates to m_5940_, so both shape queries always return the same shape.
        return m_5940_(state, level, pos, context);
    }

    private static VoxelShape shapeFor(DoubleBlockHalf half, Direction direction) {
        boolean upper = half == DoubleBlockHalf.UPPER;
        // NORTH, and any direction other than EAST, SOUTH and WEST, falls back to the north
        // shapes.
        return switch (direction) {
            case EAST -> upper ? UPPER_EAST_SHAPE : LOWER_EAST_SHAPE;
            case SOUTH -> upper ? UPPER_SOUTH_SHAPE : LOWER_SOUTH_SHAPE;
            case WEST -> upper ? UPPER_WEST_SHAPE : LOWER_WEST_SHAPE;
            default -> upper ? UPPER_NORTH_SHAPE : LOWER_NORTH_SHAPE;
        };
    }

    // Rotates a north-facing shape around the vertical axis to the given direction
    private static VoxelShape rotateShape(VoxelShape shape, Direction direction) {
        // The lambda cannot reassign a local variable, so the merged result is kept in an
        // AtomicReference. It starts from the empty shape, and each box is merged in as it is
        // visited.
        AtomicReference<VoxelShape> result = new AtomicReference<>(Shapes.m_83040_());
        // Only x and z are remapped, in unit coordinates, as the 1.0 complements show; y passes
        // through unchanged. For example, a box with x 0.2–0.8 and z 0.0–0.1 becomes x 0.9–1.0, z
        // 0.2–0.8 for EAST, x 0.2–0.8, z 0.9–1.0 for SOUTH, and x 0.0–0.1, z 0.2–0.8 for WEST.
        shape.m_83286_((x1, y1, z1, x2, y2, z2) -> {
            double nx1 = x1;
            double nz1 = z1;
            double nx2 = x2;
            double nz2 = z2;
            switch (direction) {
                case EAST -> {
                    // Each case computes min and max from opposite source edges, such as 1.0 - z2
                    // for the new minimum, so the rotated box keeps min below max.
                    nx1 = 1.0 - z2;
                    nz1 = x1;
                    nx2 = 1.0 - z1;
                    nz2 = x2;
                }
                case SOUTH -> {
                    nx1 = 1.0 - x2;
                    nz1 = 1.0 - z2;
                    nx2 = 1.0 - x1;
                    nz2 = 1.0 - z1;
                }
                case WEST -> {
                    nx1 = z1;
                    nz1 = 1.0 - x2;
                    nx2 = z2;
                    nz2 = 1.0 - x1;
                }
                // NORTH keeps the box as it is, which makes the method a plain copy for that
                // direction.
                default -> {
                }
            }
            result.set(Shapes.m_83110_(result.get(), Shapes.m_83048_(nx1, y1, nz1, nx2, y2, nz2)));
        });
        return result.get();
    }
}
