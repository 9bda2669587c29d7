/*
 * A directional block with six hand-built shapes, one for each direction handled in shape(), used
 * for both the outline and the collision query. FACING is taken from the placement context and
 * defaults to UP. Rotation and mirroring change it only when its axis passes m_122479_(), and
 * leave it unchanged otherwise. The six constants are reoriented copies of one design, so editing
 * one means editing the others to match.
 */
package com.quavilio.galactus.item;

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

public class PrisonSuppressorBlock extends Block {
	/**
	 * shape() handles UP, DOWN and the four horizontal directions, so this property is expected to
	 * offer all six values.
	 */
	public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

	/**
	 * Coordinates are pixels 0..16 via Block.m_49796_. The UP design has a 14x3x14 base plate on
	 * the floor and a 10x10x10 core. A 4x3x4 cap reaches the top, and two 16-long, 2-wide, 3-tall
	 * bars cross at y 2..5 through the centre.
	 */
	private static final VoxelShape UP_SHAPE = Shapes.m_83124_(
		Block.m_49796_(1.0D, 0.0D, 1.0D, 15.0D, 3.0D, 15.0D),
		Block.m_49796_(3.0D, 3.0D, 3.0D, 13.0D, 13.0D, 13.0D),
		Block.m_49796_(6.0D, 13.0D, 6.0D, 10.0D, 16.0D, 10.0D),
		Block.m_49796_(0.0D, 2.0D, 7.0D, 16.0D, 5.0D, 9.0D),
		Block.m_49796_(7.0D, 2.0D, 0.0D, 9.0D, 5.0D, 16.0D)
	);

	/**
	 * DOWN flips UP vertically, so each y range a..b becomes 16-b..16-a: the base moves from 0..3
	 * to 13..16, the cap to 0..3, and the bars from 2..5 to 11..14.
	 */
	private static final VoxelShape DOWN_SHAPE = Shapes.m_83124_(
		Block.m_49796_(1.0D, 13.0D, 1.0D, 15.0D, 16.0D, 15.0D),
		Block.m_49796_(3.0D, 3.0D, 3.0D, 13.0D, 13.0D, 13.0D),
		Block.m_49796_(6.0D, 0.0D, 6.0D, 10.0D, 3.0D, 10.0D),
		Block.m_49796_(0.0D, 11.0D, 7.0D, 16.0D, 14.0D, 9.0D),
		Block.m_49796_(7.0D, 11.0D, 0.0D, 9.0D, 14.0D, 16.0D)
	);

	/**
	 * NORTH lays the design on its side, with the base against z 13..16, the cap at z 0..3 and the
	 * bars at z 11..14. SOUTH, EAST and WEST each put the base on the face opposite their facing
	 * in the same way.
	 */
	private static final VoxelShape NORTH_SHAPE = Shapes.m_83124_(
		Block.m_49796_(1.0D, 1.0D, 13.0D, 15.0D, 15.0D, 16.0D),
		Block.m_49796_(3.0D, 3.0D, 3.0D, 13.0D, 13.0D, 13.0D),
		Block.m_49796_(6.0D, 6.0D, 0.0D, 10.0D, 10.0D, 3.0D),
		Block.m_49796_(0.0D, 7.0D, 11.0D, 16.0D, 9.0D, 14.0D),
		Block.m_49796_(7.0D, 0.0D, 11.0D, 9.0D, 16.0D, 14.0D)
	);

	private static final VoxelShape SOUTH_SHAPE = Shapes.m_83124_(
		Block.m_49796_(1.0D, 1.0D, 0.0D, 15.0D, 15.0D, 3.0D),
		Block.m_49796_(3.0D, 3.0D, 3.0D, 13.0D, 13.0D, 13.0D),
		Block.m_49796_(6.0D, 6.0D, 13.0D, 10.0D, 10.0D, 16.0D),
		Block.m_49796_(0.0D, 7.0D, 2.0D, 16.0D, 9.0D, 5.0D),
		Block.m_49796_(7.0D, 0.0D, 2.0D, 9.0D, 16.0D, 5.0D)
	);

	private static final VoxelShape EAST_SHAPE = Shapes.m_83124_(
		Block.m_49796_(0.0D, 1.0D, 1.0D, 3.0D, 15.0D, 15.0D),
		Block.m_49796_(3.0D, 3.0D, 3.0D, 13.0D, 13.0D, 13.0D),
		Block.m_49796_(13.0D, 6.0D, 6.0D, 16.0D, 10.0D, 10.0D),
		Block.m_49796_(2.0D, 7.0D, 0.0D, 5.0D, 9.0D, 16.0D),
		Block.m_49796_(2.0D, 0.0D, 7.0D, 5.0D, 16.0D, 9.0D)
	);

	private static final VoxelShape WEST_SHAPE = Shapes.m_83124_(
		Block.m_49796_(13.0D, 1.0D, 1.0D, 16.0D, 15.0D, 15.0D),
		Block.m_49796_(3.0D, 3.0D, 3.0D, 13.0D, 13.0D, 13.0D),
		Block.m_49796_(0.0D, 6.0D, 6.0D, 3.0D, 10.0D, 10.0D),
		Block.m_49796_(11.0D, 7.0D, 0.0D, 14.0D, 9.0D, 16.0D),
		Block.m_49796_(11.0D, 0.0D, 7.0D, 14.0D, 16.0D, 9.0D)
	);

	public PrisonSuppressorBlock(BlockBehaviour.Properties properties) {
		super(properties);
		// UP is only the default state; m_5573_ replaces it when the block is placed.
		m_49959_((BlockState) ((BlockState) f_49792_.m_61090_()).m_61124_(FACING, Direction.UP));
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext context) {
		// FACING is set directly from context.m_43719_() with no inversion, whereas RadioBlock
		// derives its value from context.m_8125_().
		return (BlockState) m_49966_().m_61124_(FACING, context.m_43719_());
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return shape((Direction) state.m_61143_(FACING));
	}

	/**
	 * Collision returns the same shape as the outline, so the two always match.
	 */
	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return shape((Direction) state.m_61143_(FACING));
	}

	/**
	 * UP falls to the default branch, and so does any value not listed.
	 */
	private static VoxelShape shape(Direction direction) {
		return switch (direction) {
			case DOWN -> DOWN_SHAPE;
			case NORTH -> NORTH_SHAPE;
			case SOUTH -> SOUTH_SHAPE;
			case EAST -> EAST_SHAPE;
			case WEST -> WEST_SHAPE;
			default -> UP_SHAPE;
		};
	}

	@Override
	public BlockState m_6843_(BlockState state, Rotation rotation) {
		Direction direction = (Direction) state.m_61143_(FACING);
		// The change is gated by direction.m_122434_().m_122479_(); when that returns false the
		// state comes back unchanged.
		return direction.m_122434_().m_122479_() ? (BlockState) state.m_61124_(FACING, rotation.m_55954_(direction)) : state;
	}

	@Override
	public BlockState m_6943_(BlockState state, Mirror mirror) {
		Direction direction = (Direction) state.m_61143_(FACING);
		// Mirroring uses the same gate and passes the result of mirror.m_54846_(direction) to
		// state.m_60717_.
		return direction.m_122434_().m_122479_() ? state.m_60717_(mirror.m_54846_(direction)) : state;
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		// FACING must be registered here, or the m_61124_ calls in the constructor and in m_5573_
		// would fail because the property would not exist on the state.
		builder.m_61104_(new Property[]{FACING});
	}
}
