/*
 * Overwrites registerConfigScreen on a class named only by string, so registering just appends the
 * factory to configScreens. @Pseudo lets the mixin load when that class is absent, and remap =
 * false keeps the names literal.
 */
package com.quavilio.galactus.mixin;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

@Pseudo
@Mixin(targets = "dev.tr7zw.transition.manager.ConfigScreenManager", remap = false)
public abstract class TransitionConfigScreenCompatMixin {
    /**
     * With remap off, this field name must match the target's field exactly.
     */
    @Shadow
    private List<Function<Screen, Screen>> configScreens;

    @Overwrite
    public synchronized void registerConfigScreen(Function<Screen, Screen> configScreen) {
        // There is no duplicate or null check, so each call adds one entry, even for a factory
        // already registered.
        this.configScreens.add(configScreen);
    }
}
