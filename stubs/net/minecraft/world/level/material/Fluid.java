// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;

public abstract class Fluid {
    private FluidState defaultState;

    protected Fluid() {}

    public FluidState m_76145_() {
        if (defaultState == null) defaultState = new FluidState(this, this != Fluids.f_76191_, this == Fluids.f_76191_ ? 0 : 8);
        return defaultState;
    }
    public void m_6292_(Level level, BlockPos pos, FluidState state) {}

    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.m_7981_(this) + "}"; }
}
