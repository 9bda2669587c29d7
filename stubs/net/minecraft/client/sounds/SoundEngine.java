// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new HashMap<>();
    /**
     * Stub-only record of every sound passed to m_120312_, even stopped tickables that get no
     * channel; the real engine keeps no such list.
     */
    private final List<SoundInstance> played = new ArrayList<>();

    public void m_120312_(SoundInstance sound) {
        played.add(sound);
        if (sound instanceof AbstractTickableSoundInstance tickable && tickable.m_7801_()) return;
        instanceToChannel.put(sound, new ChannelAccess.ChannelHandle(new Channel()));
    }

    public void m_120274_(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = instanceToChannel.remove(sound);
        if (handle != null) handle.m_120154_(Channel::m_83679_);
    }

    public boolean m_120305_(SoundInstance sound) {
        return instanceToChannel.containsKey(sound);
    }

    public void m_120302_(boolean paused) {
        for (SoundInstance sound : List.copyOf(instanceToChannel.keySet())) {
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                if (!paused) tickable.m_7788_();
                if (tickable.m_7801_()) m_120274_(sound);
            }
        }
    }

    List<SoundInstance> played() {
        return played;
    }
}
