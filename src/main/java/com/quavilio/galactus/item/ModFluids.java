/*
 * Registers the source and flowing variants of molten uru. Both are built from properties(), which
 * links each to the MOLTEN_URU fluid type, to each other and to the MOLTEN_URU block in ModBlocks.
 * Both subclasses override m_6292_ with an empty body, so the inherited behaviour of that hook
 * never runs for this fluid.
 */
package com.quavilio.galactus.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModFluids {
	public static final DeferredRegister<Fluid> FLUIDS =
		DeferredRegister.create(ForgeRegistries.FLUIDS, "galaxy");

	public static final RegistryObject<FlowingFluid> MOLTEN_URU_SOURCE =
		FLUIDS.register("molten_uru", () -> new ControlledSource(properties()));
	public static final RegistryObject<FlowingFluid> MOLTEN_URU_FLOWING =
		FLUIDS.register("flowing_molten_uru", () -> new ControlledFlowing(properties()));

	/**
	 * Builds a fresh Properties on each call, once per variant. It passes the RegistryObjects
	 * themselves rather than their values, so the circular source, flowing and block references
	 * resolve only after registration. With levels running to 8, a drop of 8 per block leaves
	 * nothing to spread past the first neighbour, and tickRate 200 spaces updates far apart.
	 */
	private static ForgeFlowingFluid.Properties properties() {
		return new ForgeFlowingFluid.Properties(ModFluidTypes.MOLTEN_URU, MOLTEN_URU_SOURCE, MOLTEN_URU_FLOWING)
			.block(() -> (LiquidBlock) ModBlocks.MOLTEN_URU.get())
			.slopeFindDistance(1)
			.levelDecreasePerBlock(8)
			.tickRate(200)
			.explosionResistance(100.0F);
	}

	private static final class ControlledSource extends ForgeFlowingFluid.Source {
		private ControlledSource(ForgeFlowingFluid.Properties properties) {
			super(properties);
		}

		/**
		 * The empty body suppresses the inherited m_6292_ for source blocks; ControlledFlowing
		 * does the same for the flowing variant.
		 */
		@Override
		public void m_6292_(Level level, BlockPos pos, FluidState state) {
		}
	}

	private static final class ControlledFlowing extends ForgeFlowingFluid.Flowing {
		private ControlledFlowing(ForgeFlowingFluid.Properties properties) {
			super(properties);
		}

		@Override
		public void m_6292_(Level level, BlockPos pos, FluidState state) {
		}
	}

	private ModFluids() {
	}
}
