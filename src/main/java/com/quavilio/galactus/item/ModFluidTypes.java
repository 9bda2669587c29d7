/*
 * Registers one fluid type, molten_uru, under the galaxy namespace through a deferred register,
 * with fixed density, viscosity, temperature and light level. On the client it also supplies still
 * and flowing texture locations and a constant tint. ModFluids passes MOLTEN_URU into the
 * Properties of both its fluid variants, so this entry is the shared type behind them.
 */
package com.quavilio.galactus.item;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModFluidTypes {
	public static final DeferredRegister<FluidType> FLUID_TYPES =
		DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "galaxy");

	/**
	 * The supplier runs when the register fires, not at class load; the anonymous FluidType
	 * subclass exists only so initializeClient can be overridden.
	 */
	public static final RegistryObject<FluidType> MOLTEN_URU = FLUID_TYPES.register("molten_uru", () ->
		new FluidType(FluidType.Properties.create()
			.density(4200)
			.viscosity(5200)
			.temperature(2600)
			.lightLevel(15)) {
			@Override
			public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
				// The texture paths resolve under the galaxy namespace's block textures, and
				// getTintColor returns the same packed ARGB value for every position, with alpha
				// byte 0xff.
				consumer.accept(new IClientFluidTypeExtensions() {
					private static final ResourceLocation STILL =
						new ResourceLocation("galaxy", "block/molten_uru_still");
					private static final ResourceLocation FLOW =
						new ResourceLocation("galaxy", "block/molten_uru_flow");

					@Override
					public ResourceLocation getStillTexture() {
						return STILL;
					}

					@Override
					public ResourceLocation getFlowingTexture() {
						return FLOW;
					}

					@Override
					public int getTintColor() {
						return 0xffffa020;
					}
				});
			}
		});

	private ModFluidTypes() {
	}
}
