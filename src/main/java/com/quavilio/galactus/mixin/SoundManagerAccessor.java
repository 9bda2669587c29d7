/*
 * Exposes SoundManager's soundEngine field. Combined with SoundEngineAccessor, it leads from a
 * SoundManager to its instance-to-channel map.
 */
package com.quavilio.galactus.mixin;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SoundManager.class)
public interface SoundManagerAccessor {
    @Accessor("soundEngine")
    SoundEngine galaxy$getSoundEngine();
}
