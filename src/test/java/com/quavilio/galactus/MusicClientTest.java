/*
 * Client-side checks of the music player: holding it and using it opens MusicLibraryScreen, a
 * sneaking use starts a song named on the action bar, and tossing the player ends that song. The
 * second test wears the player in the belt curio, opens the library with G and plays on a sneaking
 * use. It then takes the player off the belt and tosses it.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;
import com.quavilio.galactus.client.MusicLibraryScreen;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;

class MusicClientTest extends RealmHost {
    @BeforeAll
    static void startServer() throws Exception {
        start(true);
        run("tick 1");
    }

    @Test
    void musicPlayerOpensTheLibraryAndPlaysForItsHolderUntilTossed() {
        Minecraft mc = Minecraft.m_91087_();
        SoundManager sounds = mc.m_91106_();
        run("hold galaxy:music_player", "use");
        assertInstanceOf(MusicLibraryScreen.class, mc.f_91080_);
        run("key ESCAPE", "sneak");
        List<String> out = run("use", "sneak off");
        assertTrue(shown(out, "[actionbar] §b♫ Pigstep"), text(out));
        // The song just started is the newest entry in playedSounds(); this same instance is
        // checked again after the toss.
        SoundInstance song = sounds.playedSounds().get(sounds.playedSounds().size() - 1);
        assertEquals("minecraft:music_disc.pigstep", song.m_7904_().toString());
        assertTrue(sounds.m_120403_(song));

        run("toss", "tick 1");
        assertFalse(sounds.m_120403_(song), "dropping the player stops the song");
    }

    @Test
    void beltPlayerOpensTheLibraryOnGAndPlaysOnASneakingUse() {
        Minecraft mc = Minecraft.m_91087_();
        run("hold galaxy:music_player", "curio belt", "key G");
        assertInstanceOf(MusicLibraryScreen.class, mc.f_91080_);
        List<String> out = run("key ESCAPE", "sneak", "use", "sneak off");
        assertTrue(shown(out, "[actionbar] §b♫ "), text(out));
        assertTrue(mc.m_91106_().m_120403_(mc.m_91106_().playedSounds().get(mc.m_91106_().playedSounds().size() - 1)));
        run("curio belt", "toss", "tick 1");
    }
}
