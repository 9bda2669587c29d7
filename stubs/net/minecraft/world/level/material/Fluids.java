// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Fluids {
    public static final Fluid f_76191_ = register("empty", new Fluid() {});
    /**
     * Anonymous subclasses with no behaviour, unlike the game's water and lava classes.
     */
    public static final FlowingFluid f_76192_ = register("flowing_water", new FlowingFluid() {});
    public static final FlowingFluid f_76193_ = register("water", new FlowingFluid() {});
    public static final FlowingFluid f_76194_ = register("flowing_lava", new FlowingFluid() {});
    public static final FlowingFluid f_76195_ = register("lava", new FlowingFluid() {});

    private Fluids() {}

    private static <T extends Fluid> T register(String id, T fluid) { return Registry.register(BuiltInRegistries.FLUID, "minecraft:" + id, fluid); }
}
