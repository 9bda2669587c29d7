// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public class Criterion {
    private final ResourceLocation trigger;

    public Criterion(ResourceLocation trigger) { this.trigger = trigger; }

    public ResourceLocation getTrigger() { return trigger; }
}
