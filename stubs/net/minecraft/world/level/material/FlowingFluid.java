// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    protected FlowingFluid() {}

    public FluidState m_76068_(boolean falling) { return new FluidState(this, true, 8); }
    public FluidState m_75953_(int amount, boolean falling) { return new FluidState(this, false, amount); }
}
