/*
 * Exposes SoundEngine's instanceToChannel field, which maps each SoundInstance to its
 * ChannelAccess.ChannelHandle. Callers reach it by casting a SoundEngine to this interface.
 */
package com.quavilio.galactus.mixin;

import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SoundEngine.class)
public interface SoundEngineAccessor {
    @Accessor("instanceToChannel")
    Map<SoundInstance, ChannelAccess.ChannelHandle> galaxy$getInstanceToChannel();
}
