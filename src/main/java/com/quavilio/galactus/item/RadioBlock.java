/*
 * A four-way directional block whose shapes come from a single north-facing design. That design is
 * rotated about the vertical axis once, at class initialisation, for EAST, SOUTH and WEST. On
 * placement FACING comes from context.m_8125_(), and rotation and mirroring always transform it.
 * The same shape for each direction serves both outline and collision.
 */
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

public class RadioBlock extends Block {
	public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

	/**
	 * In pixels the design has a 14x3x12 base, a 12x9x10 body and an 8x2x6 top. Two small pieces
	 * sit at x 11..15 near the top.
	 */
	private static final VoxelShape NORTH_SHAPE = Shapes.m_83124_(
		Block.m_49796_(1.0D, 0.0D, 2.0D, 15.0D, 3.0D, 14.0D),
		Block.m_49796_(2.0D, 3.0D, 3.0D, 14.0D, 12.0D, 13.0D),
		Block.m_49796_(4.0D, 12.0D, 5.0D, 12.0D, 14.0D, 11.0D),
		Block.m_49796_(11.0D, 14.0D, 8.0D, 13.0D, 16.0D, 10.0D),
		Block.m_49796_(13.0D, 15.0D, 9.0D, 15.0D, 16.0D, 10.0D)
	);
	/**
	 * These fields rely on NORTH_SHAPE being set first, since static initialisers run in textual
	 * order; moving them above it would pass null into rotateShape.
	 */
	private static final VoxelShape EAST_SHAPE = rotateShape(NORTH_SHAPE, Direction.EAST);
	private static final VoxelShape SOUTH_SHAPE = rotateShape(NORTH_SHAPE, Direction.SOUTH);
	private static final VoxelShape WEST_SHAPE = rotateShape(NORTH_SHAPE, Direction.WEST);

	public RadioBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_((BlockState) ((BlockState) f_49792_.m_61090_()).m_61124_(FACING, Direction.NORTH));
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// Unlike PrisonSuppressorBlock, the direction comes from context.m_8125_() and goes
		// through m_122424_() before it is stored.
		return (BlockState) m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(new Property[]{FACING});
	}

	@Override
	public BlockState m_6843_(BlockState state, Rotation rotation) {
		// Every FACING value is rotated here, with none of the axis gate that
		// PrisonSuppressorBlock applies.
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
		// Collision delegates to the outline method, so overriding m_5940_ changes both.
		return m_5940_(state, level, pos, context);
	}

	/**
	 * Any direction other than EAST, SOUTH or WEST, including NORTH, maps to NORTH_SHAPE.
	 */
	private static VoxelShape shapeFor(Direction direction) {
		return switch (direction) {
			case EAST -> EAST_SHAPE;
			case SOUTH -> SOUTH_SHAPE;
			case WEST -> WEST_SHAPE;
			default -> NORTH_SHAPE;
		};
	}

	// Rotates a north-facing shape around the vertical axis of the block.
	private static VoxelShape rotateShape(VoxelShape shape, Direction direction) {
		// The AtomicReference is only a mutable holder, because the lambda cannot reassign a
		// captured local variable. It starts from Shapes.m_83040_() and is updated once for each
		// box.
		AtomicReference<VoxelShape> result = new AtomicReference<>(Shapes.m_83040_());
		// Boxes arrive here in block units of 0..1, not pixels, which is why the transformed
		// coordinates are computed as 1.0D minus a value.
		shape.m_83286_((x1, y1, z1, x2, y2, z2) -> {
			double nx1 = x1;
			double nz1 = z1;
			double nx2 = x2;
			double nz2 = z2;
			switch (direction) {
				// EAST is a quarter turn, x' = 1 - z and z' = x, with min and max taken from
				// opposite ends so each box stays ordered. For example, the base at x 1/16..15/16
				// and z 2/16..14/16 becomes x 2/16..14/16 and z 1/16..15/16.
				case EAST -> {
					nx1 = 1.0D - z2;
					nz1 = x1;
					nx2 = 1.0D - z1;
					nz2 = x2;
				}
				// SOUTH mirrors both x and z; WEST is the opposite quarter turn, x' = z and z' = 1
				// - x.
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
			// Each transformed box keeps y1 and y2 unchanged and is combined into the running
			// result through Shapes.m_83110_.
			result.set(Shapes.m_83110_(result.get(), Shapes.m_83048_(nx1, y1, nz1, nx2, y2, nz2)));
		});
		return result.get();
	}
}
