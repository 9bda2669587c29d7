/*
 * Plays and controls record-category sounds on the client from an integer action. Action 3 starts
 * a sound that follows the local player, replacing any earlier one. Action 2 stops that followed
 * sound, and other actions are applied to its audio channel. When there is no followed sound, or
 * it has no channel, the action goes to every RECORDS sound whose id matches. Channels are found
 * in SoundEngine's instance-to-channel map, reached through mixin accessors. activeSound and
 * activeSoundId hold the single followed sound between calls.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.mixin.SoundEngineAccessor;
import com.quavilio.galactus.mixin.SoundManagerAccessor;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class PersonalMusicClient {
    /**
     * The one sound started by action 3; null when nothing is being followed.
     */
    private static FollowingMusicSound activeSound;
    private static String activeSoundId = "";

    private PersonalMusicClient() {
    }

    // Actions: 0, 1 and others are applied to the channel, 2 stops, 3 starts following playback
    public static void control(String soundId, int action) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a sound manager there is nothing to play or look up.
        if (minecraft == null || minecraft.m_91106_() == null) {
            return;
        }

        if (action == 3) {
            startFollowing(minecraft, soundId);
            return;
        }

        if (activeSound != null) {
            if (action == 2) {
                // Removes the sound through the sound manager and also flags the instance itself
                // through requestStop.
                minecraft.m_91106_().m_120399_(activeSound);
                activeSound.requestStop();
                activeSound = null;
                activeSoundId = "";
                return;
            }
            // When the followed sound has a live channel, only that channel is affected and
            // soundId is ignored.
            if (operateExact(minecraft, activeSound, action)) {
                return;
            }
        }

        // Example: action 2 with nothing followed reaches this call and then the final else branch
        // of operate for each matching record sound.
        operateById(minecraft, soundId, action);
    }

    private static void startFollowing(Minecraft minecraft, String soundId) {
        // The sound needs a player to follow, and a blank id names no sound.
        if (minecraft.f_91074_ == null || soundId == null || soundId.isBlank()) {
            return;
        }
        // The earlier sound is stopped first, so at most one followed sound plays.
        if (activeSound != null) {
            minecraft.m_91106_().m_120399_(activeSound);
            activeSound.requestStop();
        }
        ResourceLocation location;
        try {
            location = new ResourceLocation(soundId);
        } catch (Exception ignored) {
            activeSound = null;
            activeSoundId = "";
            return;
        }
        activeSoundId = soundId;
        activeSound = new FollowingMusicSound(minecraft.f_91074_, SoundEvent.m_262824_(location));
        minecraft.m_91106_().m_120367_(activeSound);
    }

    /**
     * Returns true only when wanted has a channel handle. Any failure, including the accessor
     * casts, returns false, so control falls back to operateById.
     */
    private static boolean operateExact(Minecraft minecraft, SoundInstance wanted, int action) {
        try {
            SoundEngine engine = ((SoundManagerAccessor) minecraft.m_91106_()).galaxy$getSoundEngine();
            if (engine == null) {
                return false;
            }
            Map<SoundInstance, ChannelAccess.ChannelHandle> map =
                    ((SoundEngineAccessor) engine).galaxy$getInstanceToChannel();
            if (map == null) {
                return false;
            }
            ChannelAccess.ChannelHandle handle = map.get(wanted);
            if (handle == null) {
                return false;
            }
            operate(handle, action);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void operateById(Minecraft minecraft, String soundId, int action) {
        try {
            SoundEngine engine = ((SoundManagerAccessor) minecraft.m_91106_()).galaxy$getSoundEngine();
            if (engine == null) {
                return;
            }
            Map<SoundInstance, ChannelAccess.ChannelHandle> map =
                    ((SoundEngineAccessor) engine).galaxy$getInstanceToChannel();
            if (map == null || map.isEmpty()) {
                return;
            }
            // Works on a snapshot of the entries, so changes to the engine's map during the loop
            // cannot break the iteration.
            for (Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> entry : new ArrayList<>(map.entrySet())) {
                SoundInstance sound = entry.getKey();
                // Only RECORDS sounds qualify. A null or blank id matches all of them; otherwise
                // the id must equal m_7904_'s string. Example: "galaxy:track" matches only
                // instances whose location prints exactly that.
                if (sound != null
                    && sound.m_8070_() == SoundSource.RECORDS
                    && (soundId == null || soundId.isBlank() || soundId.equals(sound.m_7904_().toString()))) {
                    operate(entry.getValue(), action);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static void operate(ChannelAccess.ChannelHandle handle, int action) {
        if (handle == null) {
            return;
        }
        // Work is handed to the handle as a callback, and a null channel is skipped inside it.
        handle.m_120154_(channel -> {
            if (channel == null) {
                return;
            }
            if (action == 0) {
                channel.m_83677_();
            } else if (action == 1) {
                channel.m_83678_();
            } else {
                channel.m_83679_();
            }
        });
    }

    /**
     * Tickable RECORDS sound that moves with the player each tick and stops itself once the player
     * fails the checks in m_7788_.
     */
    private static final class FollowingMusicSound extends AbstractTickableSoundInstance {
        private final LocalPlayer player;

        private FollowingMusicSound(LocalPlayer player, SoundEvent sound) {
            super(sound, SoundSource.RECORDS, SoundInstance.m_235150_());
            this.player = player;
            this.f_119573_ = 1.0F;
            this.f_119574_ = 1.0F;
            this.f_119578_ = false;
            this.f_119579_ = 0;
            updatePosition();
        }

        @Override
        public void m_7788_() {
            if (player == null || player.m_213877_() || !player.m_6084_()) {
                m_119609_();
                return;
            }
            updatePosition();
        }

        @Override
        public boolean m_7784_() {
            return true;
        }

        private void updatePosition() {
            this.f_119575_ = player.m_20185_();
            // The source sits one block above the player's y position.
            this.f_119576_ = player.m_20186_() + 1.0D;
            this.f_119577_ = player.m_20189_();
        }

        private void requestStop() {
            m_119609_();
        }
    }
}
