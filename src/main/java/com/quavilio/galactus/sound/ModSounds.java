/*
 * Declares the mod's sound events through a Forge DeferredRegister in the "galaxy" namespace. Each
 * static RegistryObject field is a handle that resolves only after SOUND_EVENTS has performed its
 * registration.
 */
package com.quavilio.galactus.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    /**
     * The namespace here must match the one in every ResourceLocation below, or an entry's
     * registered name and the event's own location would differ.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "galaxy");

    /**
     * Each entry repeats its path, once in register and once in the ResourceLocation that
     * SoundEvent.m_262824_ builds the event from. A sounds.json entry under the same name supplies
     * the audio.
     */
    public static final RegistryObject<SoundEvent> DOOM_DRONE_LOOP =
            SOUND_EVENTS.register("doom_drone_loop",
                    () -> SoundEvent.m_262824_(new ResourceLocation("galaxy", "doom_drone_loop")));
    public static final RegistryObject<SoundEvent> DOOM_DRONE_LOOP_A =
            SOUND_EVENTS.register("doom_drone_loop_a",
                    () -> SoundEvent.m_262824_(new ResourceLocation("galaxy", "doom_drone_loop_a")));
    public static final RegistryObject<SoundEvent> DOOM_DRONE_LOOP_B =
            SOUND_EVENTS.register("doom_drone_loop_b",
                    () -> SoundEvent.m_262824_(new ResourceLocation("galaxy", "doom_drone_loop_b")));
    public static final RegistryObject<SoundEvent> DOOM_DRONE_LOOP_C =
            SOUND_EVENTS.register("doom_drone_loop_c",
                    () -> SoundEvent.m_262824_(new ResourceLocation("galaxy", "doom_drone_loop_c")));
    public static final RegistryObject<SoundEvent> DEADPOOL_PISTOL_SHOT =
            SOUND_EVENTS.register("deadpool_pistol_shot",
                    () -> SoundEvent.m_262824_(new ResourceLocation("galaxy", "deadpool_pistol_shot")));
    public static final RegistryObject<SoundEvent> DEADPOOL_RIFLE_SHOT =
            SOUND_EVENTS.register("deadpool_rifle_shot",
                    () -> SoundEvent.m_262824_(new ResourceLocation("galaxy", "deadpool_rifle_shot")));
}
