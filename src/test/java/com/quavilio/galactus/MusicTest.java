/*
 * Server-side checks of the radio, speaker, DJ table and music player, each driven by scripted
 * host commands and judged from the chat, action bar and command lines they print. The song list
 * lives in a config file that /radio reload reads back. Radios are tuned by use, sneak-use and
 * /radio subcommands, while the DJ table and the music player take
 * GalaxyNetwork.musicLibraryAction calls with a track index and an action code. The tests share
 * one world, so several switch off, break or move away from what they set up, and the config test
 * writes the file back in a finally block.
 */
package com.quavilio.galactus;

import static org.junit.jupiter.api.Assertions.*;

import com.quavilio.galactus.item.SpeakerBlock;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import org.junit.jupiter.api.*;

class MusicTest extends RealmHost {
    /**
     * The song library file that the config test reads, extends and then restores.
     */
    static final Path SONGS = Path.of("config", "galaxy_radio", "radio_songs.txt");
    /**
     * PLAYS matches any playsound line the host prints, so its absence means no song was started;
     * TABLE is the DJ table position, used as a use target.
     */
    static final String PLAYS = " run playsound ", TABLE = "16 64 -14";

    @BeforeAll
    static void startServer() throws Exception {
        start(false);
        run("tick 1");
    }

    /**
     * Tag data of the main-hand stack, where the music player and the DJ remote keep their state.
     */
    static CompoundTag held() {
        return host.player.m_21205_().m_41784_();
    }

    @Test
    void songListIsWrittenAndReloadedFromTheConfig() throws Exception {
        run("/radio list");
        String original = Files.readString(SONGS);
        assertTrue(original.contains("# library-version: 3") && original.contains("Pigstep | minecraft:music_disc.pigstep | 2980"));
        try {
            // Five lines are appended, yet the reload reports 62 tracks where the default list
            // ends at 61 with Wolf Like Me, so only Custom Song is taken: three of the others are
            // asserted absent, and Broken has a non-numeric length.
            Files.writeString(SONGS, original + "Custom Song | galaxy:music.custom | 600\nOld Cat | minecraft:music_disc.cat | 100\n"
                    + "Second Stay | galaxy:music.stay | 10\nBroken | galaxy:music.broken | soon\nLate | galaxy:music.late | 10\n");
            assertTrue(shown(run("/radio reload"), "§aGalaxy Radio config перезагружен. Треков: §e62"));
            List<String> out = run("/radio list");
            assertTrue(shown(out, "§762. §eCustom Song §8(galaxy:music.custom)"), text(out));
            assertFalse(shown(out, "Old Cat") || shown(out, "Second Stay") || shown(out, "Late"), text(out));
        } finally {
            // Writing the original back and reloading restores the 61-track list that the commands
            // test indexes into.
            Files.writeString(SONGS, original);
            run("/radio reload");
        }
    }

    @Test
    void radioSwitchesOnCyclesAndOff() {
        run("place galaxy:radio 10 64 10");
        // A plain use switches the radio on at the first track, Pigstep; a sneaking use moves it
        // on to the next one.
        assertTrue(shown(run("use 10 64 10"), "§aРадио включено: §ePigstep"));
        assertTrue(shown(run("sneak", "use 10 64 10", "sneak off"), "§bGalaxy Radio: §eA Sky Full of Stars"));
        assertTrue(shown(run("use 10 64 10"), "§7Радио выключено."));
        // Switching off clears the track, so the next use starts at Pigstep again; the last use
        // leaves this radio off.
        assertTrue(shown(run("use 10 64 10"), "§aРадио включено: §ePigstep"), "a radio switched off forgets its song");
        run("use 10 64 10");
    }

    @Test
    void radioPlaysToListenersInRangeOncePerSong() {
        run("place galaxy:radio 2 64 -6", "use 2 64 -6");
        List<String> out = run("tick 10");
        assertTrue(shown(out, "[host] execute in minecraft:overworld positioned 2 64 -6 run playsound minecraft:music_disc.pigstep record Dev ~ ~ ~ "), text(out));
        // Twenty more ticks print no playsound: a song is sent once and not resent while it lasts.
        assertFalse(shown(run("tick 20"), PLAYS), "the song is not restarted before it ends");
        // From 80 blocks away the sneaking use still retunes the radio, but no playsound follows
        // because the listener is out of range.
        run("goto 80.5 65 0.5", "sneak", "use 2 64 -6", "sneak off");
        assertFalse(shown(run("tick 10"), PLAYS), "too far away to hear it");
        out = run("break 2 64 -6", "tick 10");
        // Breaking the radio stops its sound within 32 blocks; in the commands test the stop uses
        // the radius set there, 10, instead.
        assertTrue(shown(out, "positioned 2 64 -6 run stopsound @a[distance=..32] record"), text(out));
        run("goto 0.5 65 0.5");
    }

    @Test
    void radioCommandsTuneTheNearestRadio() {
        // With no radio switched on, /radio set finds nothing to tune.
        assertTrue(shown(run("/radio set 2"), "§cРядом нет включённого радио."));
        run("place galaxy:radio -3 64 -3", "use -3 64 -3");
        List<String> out = run("/radio list");
        assertTrue(shown(out, "§bGalaxy Radio: §fдоступные треки:") && shown(out, "§761. §eWolf Like Me §8(galaxy:music.wolf_like_me)"), text(out));
        assertTrue(shown(run("/radio set 3"), "§aРадио переключено на: §eAfter Dark"));
        // /radio set counts from one and clamps: 3 gives After Dark, and 999 falls back to the
        // last track, 61, Wolf Like Me.
        assertTrue(shown(run("/radio set 999"), "§aРадио переключено на: §eWolf Like Me"));
        assertTrue(shown(run("/radio radius 10"), "§aРадиус радио: §e10"));
        // A radius of 500 is refused, while 10 is accepted.
        assertFalse(shown(run("/radio radius 500"), "§aРадиус радио"));
        assertTrue(shown(run("/radio set"), "Unknown or incomplete command"));
        out = run("/radio stop");
        // /radio stop switches off every radio and reports how many were on; its stop line carries
        // the radius of 10 set above, and afterwards no radio is left to take a radius.
        assertTrue(shown(out, "§aВсе радио выключены. Было активно: §e1") && shown(out, "positioned -3 64 -3 run stopsound @a[distance=..10] record"), text(out));
        assertTrue(shown(run("/radio radius 20"), "§cРядом нет включённого радио."));
    }

    @Test
    void speakerStandsTwoBlocksTall() {
        run("place galaxy:speaker -10 64 5");
        assertEquals(DoubleBlockHalf.LOWER, block(-10, 64, 5).m_61143_(SpeakerBlock.HALF));
        assertEquals(DoubleBlockHalf.UPPER, block(-10, 65, 5).m_61143_(SpeakerBlock.HALF));
        run("break -10 64 5");
        assertTrue(block(-10, 65, 5).m_60795_(), "the upper half goes with the lower");
    }

    @Test
    void djRemoteCollectsSpeakersAndBindsThemToTheTable() {
        run("place galaxy:speaker 14 64 -14", "place galaxy:dj_table " + TABLE, "hold galaxy:dj_remote");
        // Using the upper half and then the lower half of one speaker leaves a single selection,
        // stored at the lower half's y of 64.
        assertTrue(shown(run("use 14 65 -14"), "§aКолонка добавлена в пульт. Выбрано: §e1"));
        assertTrue(shown(run("use 14 64 -14"), "Выбрано: §e1"), "both halves are one speaker");
        assertEquals(64, held().m_128437_("GalaxySelectedSpeakers", 10).m_128728_(0).m_128451_("y"));
        // A sneaking use on the table binds the selected speakers and empties the remote, so a
        // second sneaking use finds nothing to bind.
        assertTrue(shown(run("sneak", "use " + TABLE), "§aСтол диджея связан с колонками: §e1"));
        assertFalse(held().m_128441_("GalaxySelectedSpeakers"), "the remote is emptied");
        assertTrue(shown(run("use " + TABLE, "sneak off"), "§cВ пульте нет выбранных колонок."));

        BlockPos table = new BlockPos(16, 64, -14);
        // Table actions work only within 8 blocks: from the origin the player is about 21 blocks
        // from 16 64 -14, and from 15.5 65 -11.5 under 3.
        GalaxyNetwork.musicLibraryAction(true, table, 2, 1);
        assertFalse(shown(run("tick 10"), PLAYS), "the table must be within 8 blocks");
        run("goto 15.5 65 -11.5");
        GalaxyNetwork.musicLibraryAction(true, table, 2, 1);
        List<String> out = run("tick 10");
        // Table index 2 plays After Dark, the track that /radio set 3 names, so library indexes
        // start at zero; the sound comes from the bound speaker, and action 0 stops it.
        assertTrue(shown(out, "positioned 14 64 -14 run playsound galaxy:music.after_dark record Dev"), text(out));
        GalaxyNetwork.musicLibraryAction(true, table, 2, 0);
        assertFalse(shown(run("tick 10"), PLAYS));
        run("goto 0.5 65 0.5");
    }

    @Test
    void musicPlayerPausesResumesAndStopsWhenPutAway() {
        // Each sneaking use with the player in hand steps through play, pause and resume, kept as
        // flags in the item tag; holding something else ends playback.
        run("hold galaxy:music_player", "sneak");
        assertTrue(shown(run("use"), "[actionbar] §b♫ Pigstep"));
        assertTrue(held().m_128471_("GalaxyMusicPlaying"));
        assertTrue(shown(run("use"), "[actionbar] §e⏸ Пауза: §fPigstep"));
        assertTrue(held().m_128471_("GalaxyMusicPaused"));
        assertTrue(shown(run("use", "sneak off"), "[actionbar] §b▶ Продолжено: §fPigstep"));
        assertTrue(shown(run("hold minecraft:air"), "[actionbar] §7Плеер больше не у тебя"));
    }

    @Test
    void libraryActionsKeepFavouritesAndQueueThem() {
        List<String> names = GalactusMod.getMusicTrackNames();
        int shortest = names.indexOf("Think About You"), animals = names.indexOf("Animals");
        // Action 3 toggles a favourite: track 7 sent twice is added and then removed, leaving the
        // other two in the order they were sent.
        for (int track : new int[]{animals, shortest, 7, 7}) GalaxyNetwork.musicLibraryAction(false, BlockPos.f_121853_, track, 3);
        assertArrayEquals(new int[]{animals, shortest}, data().m_128465_("GalaxyMusicFavorites"));

        run("hold galaxy:music_player");
        // Action 2 plays from the favourites queue, starting at the shortest track; after 1584
        // ticks the queue has moved past it and wrapped back to Animals, the first favourite.
        GalaxyNetwork.musicLibraryAction(false, BlockPos.f_121853_, shortest, 2);
        assertEquals(shortest, held().m_128451_("GalaxyMusicTrack"));
        List<String> out = run("tick 1584");
        assertTrue(shown(out, "[actionbar] §b♫ Animals"), "the favourites queue wraps round: " + text(out));

        // Action 0 stops the player, and a belt action does not restart it because the player is
        // held in hand, not worn on the belt.
        GalaxyNetwork.musicLibraryAction(false, BlockPos.f_121853_, 0, 0);
        assertFalse(held().m_128471_("GalaxyMusicPlaying"));
        GalaxyNetwork.sendBeltMusicPlayerAction(2);
        assertFalse(held().m_128471_("GalaxyMusicPlaying"), "a player in hand is not on the belt");
        run("hold minecraft:air");
    }
}
