// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client.sounds;

import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();

    public void m_120367_(SoundInstance sound) {
        soundEngine.m_120312_(sound);
    }

    public void m_120399_(SoundInstance sound) {
        soundEngine.m_120274_(sound);
    }

    public boolean m_120403_(SoundInstance sound) {
        return soundEngine.m_120305_(sound);
    }

    public void m_120389_() {
        soundEngine.m_120302_(false);
    }

    /**
     * Stub-only accessor returning the engine's live list, not a copy.
     */
    public List<SoundInstance> playedSounds() {
        return soundEngine.played();
    }
}
