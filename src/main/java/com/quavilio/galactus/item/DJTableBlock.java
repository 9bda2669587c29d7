package com.quavilio.galactus.item;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DJTableBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * x runs from -8 to 24 while z stays within 0 to 16, so along x the shape extends equally past
     * both sides of the standard span.
     */
    private static final VoxelShape NORTH_SHAPE = Shapes.m_83124_(Block.m_49796_(-8.0D, 0.0D, 1.0D, 24.0D, 3.0D, 15.0D), new VoxelShape[] {
            Block.m_49796_(-7.0D, 3.0D, 2.0D, 23.0D, 14.0D, 14.0D),
            Block.m_49796_(-8.0D, 14.0D, 0.0D, 24.0D, 18.0D, 16.0D),
            Block.m_49796_(-7.0D, 18.0D, 12.0D, 23.0D, 22.0D, 15.0D),
            Block.m_49796_(-6.0D, 18.0D, 2.0D, 22.0D, 20.0D, 4.0D),
            Block.m_49796_(-5.0D, 18.0D, 5.0D, 4.0D, 19.0D, 11.0D),
            Block.m_49796_(12.0D, 18.0D, 5.0D, 21.0D, 19.0D, 11.0D),
            Block.m_49796_(5.0D, 18.0D, 4.0D, 7.0D, 20.0D, 12.0D),
            Block.m_49796_(9.0D, 18.0D, 4.0D, 11.0D, 20.0D, 12.0D),
            Block.m_49796_(7.0D, 18.0D, 7.0D, 9.0D, 21.0D, 9.0D)
    });

    /**
     * NORTH_SHAPE must be declared above these three, because static fields initialise top to
     * bottom and rotateShape would otherwise receive null.
     */
    private static final VoxelShape EAST_SHAPE = rotateShape(NORTH_SHAPE, Direction.EAST);
    private static final VoxelShape SOUTH_SHAPE = rotateShape(NORTH_SHAPE, Direction.SOUTH);
    private static final VoxelShape WEST_SHAPE = rotateShape(NORTH_SHAPE, Direction.WEST);

    public DJTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(((BlockState) this.f_49792_.m_61090_()).m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return ((BlockState) this.m_49966_()).m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[] { FACING });
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return (BlockState) state.m_61124_(FACING, rotation.m_55954_((Direction) state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_((Direction) state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFor((Direction) state.m_61143_(FACING));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Delegating keeps both shape methods identical, so any change to shapeFor affects both.
        return m_5940_(state, level, pos, context);
    }

    private static VoxelShape shapeFor(Direction direction) {
        return switch (direction) {
            case EAST -> EAST_SHAPE;
            case SOUTH -> SOUTH_SHAPE;
            case WEST -> WEST_SHAPE;
            // NORTH, and any direction other than EAST, SOUTH or WEST, falls back to the unrotated
            // shape.
            default -> NORTH_SHAPE;
        };
    }

    // Rotates each box of the north-facing shape around the block centre.
    private static VoxelShape rotateShape(VoxelShape source, Direction direction) {
        // Starts from the empty shape and merges each rotated box into it. The AtomicReference is
        // needed because the lambda cannot reassign a local variable.
        AtomicReference<VoxelShape> result = new AtomicReference<>(Shapes.m_83040_());
        source.m_83286_((x1, y1, z1, x2, y2, z2) -> {
            double nx1 = x1;
            double nz1 = z1;
            double nx2 = x2;
            double nz2 = z2;
            // y is unchanged. EAST maps (x, z) to (1-z, x), SOUTH to (1-x, 1-z) and WEST to (z,
            // 1-x), swapping corners where a value is negated so each min stays below its max.
            // Example: under EAST, x -0.5..1.5 with z 0.0625..0.9375 becomes x 0.0625..0.9375 with
            // z -0.5..1.5, moving the two-block span from x to z.
            switch (direction) {
                case EAST -> {
                    nx1 = 1.0D - z2;
                    nz1 = x1;
                    nx2 = 1.0D - z1;
                    nz2 = x2;
                }
                case SOUTH -> {
                    nx1 = 1.0D - x2;
                    nz1 = 1.0D - z2;
                    nx2 = 1.0D - x1;
                    nz2 = 1.0D - z1;
                }
                case WEST -> {
                    nx1 = z1;
                    nz1 = 1.0D - x2;
                    nx2 = z2;
                    nz2 = 1.0D - x1;
                }
                default -> {
                }
            }
            // Each rotated box is merged with the result so far via Shapes.m_83110_, and the loop
            // repeats once for every box in the source shape.
            result.set(Shapes.m_83110_(result.get(), Shapes.m_83048_(nx1, y1, nz1, nx2, y2, nz2)));
        });
        return result.get();
    }
}
