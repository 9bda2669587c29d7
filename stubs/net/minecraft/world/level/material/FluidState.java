// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level.material;

/**
 * FluidState equality here compares fluid, source flag and amount by value, because this stub
 * builds a new instance on each call; Minecraft reuses one instance per state and compares by
 * identity.
 */
public final class FluidState {
    private final Fluid type;
    private final boolean source;
    private final int amount;

    public FluidState(Fluid type, boolean source, int amount) { this.type = type; this.source = source; this.amount = amount; }

    public Fluid m_76152_() { return type; }
    public boolean m_76170_() { return source; }
    public boolean m_76178_() { return type == Fluids.f_76191_; }
    public boolean m_192917_(Fluid fluid) { return type == fluid; }

    @Override public boolean equals(Object o) {
        return o instanceof FluidState f && f.type == type && f.source == source && f.amount == amount;
    }
    @Override public int hashCode() { return (System.identityHashCode(type) * 31 + amount) * 2 + (source ? 1 : 0); }
    @Override public String toString() { return type + (source ? "[source]" : "[amount=" + amount + "]"); }
}
