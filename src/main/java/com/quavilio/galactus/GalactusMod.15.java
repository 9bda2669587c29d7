package com.quavilio.galactus;
import com.quavilio.galactus.item.ModBlocks;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    /**
     * Keyed by galaxyRadioKey, so each block position in each dimension holds at most one state.
     * Entries are removed by toggling, DJ action 0, stopAllGalaxyRadios, or the tick pass.
     */
    private static final Map<String, GalaxyRadioState> GALAXY_RADIOS = new HashMap<>();

    /**
     * Stays null until ensureGalaxyRadioConfig first runs, then is loaded only once. Code that
     * reads it directly must call ensureGalaxyRadioConfig first.
     */
    private static GalaxyRadioConfig GALAXY_RADIO_CONFIG = null;

    private static class GalaxyRadioSong {
        /**
         * lengthTicks sets how long to wait before the song is replayed. handleGalaxyRadios waits
         * at least 20 ticks.
         */
        final String name; final String sound; final int lengthTicks;
        GalaxyRadioSong(String name, String sound, int lengthTicks) { this.name = name; this.sound = sound; this.lengthTicks = lengthTicks; }
    }

    private static class GalaxyRadioState {
        /**
         * A nextPlayTick of 0 makes the next handleGalaxyRadios pass play at once, because the
         * server tick is never below it.
         */
        final String dimension; final BlockPos pos; int songIndex; int radius; boolean enabled; long nextPlayTick = 0L;
        GalaxyRadioState(String dimension, BlockPos pos, int songIndex, int radius, boolean enabled) {
            this.dimension = dimension; this.pos = pos.m_7949_(); this.songIndex = songIndex; this.radius = radius; this.enabled = enabled;
        }
    }

    /**
     * All linked speakers move to one shared index. The first speaker that already has a state
     * decides it: with 5 songs and index 4 the next is 0. With no states at all, playback starts
     * at 0.
     */
    private static void cycleDJTable(ServerLevel level, BlockPos tablePos, ServerPlayer player) {
        ensureGalaxyRadioConfig();
        if (GALAXY_RADIO_CONFIG.songs.isEmpty()) { player.m_213846_(Component.m_237113_("§cВ конфиге радио нет треков.")); return; }

        List<BlockPos> speakers = getLinkedSpeakers(level, tablePos);
        if (speakers.isEmpty()) { player.m_213846_(Component.m_237113_("§cК этому столу диджея не привязаны колонки.")); return; }

        int nextIndex = 0;
        for (BlockPos speakerPos : speakers) {
            GalaxyRadioState state = GALAXY_RADIOS.get(galaxyRadioKey(level, speakerPos));
            if (state != null) { nextIndex = (state.songIndex + 1) % GALAXY_RADIO_CONFIG.songs.size(); break; }
        }

        for (BlockPos speakerPos : speakers) {
            String key = galaxyRadioKey(level, speakerPos);
            GalaxyRadioState state = GALAXY_RADIOS.get(key);
            if (state != null) {
                // The old track is stopped before the index changes, so two songs never overlap.
                stopGalaxyRadioSound(player.f_8924_, state);
                state.songIndex = nextIndex;
                state.nextPlayTick = 0L;
            } else {
                state = new GalaxyRadioState(level.m_46472_().m_135782_().toString(), speakerPos, nextIndex, defaultGalaxyAudioRadius(level, speakerPos), true);
                GALAXY_RADIOS.put(key, state);
            }
        }
        GalaxyRadioSong song = GALAXY_RADIO_CONFIG.songs.get(nextIndex);
        player.m_213846_(Component.m_237113_("§dСтол диджея переключил колонки на: §e" + song.name));
    }

    /**
     * Speakers get a fixed radius of 160 and volume 8. Radios use the config values.
     * baseGalaxyAudioVolume expects the config to be loaded already.
     */
    private static int defaultGalaxyAudioRadius(ServerLevel level, BlockPos pos) { return isGalaxySpeaker(level, pos) ? 160 : defaultGalaxyRadioRadius(); }
    private static float baseGalaxyAudioVolume(ServerLevel level, BlockPos pos) { return isGalaxySpeaker(level, pos) ? 8.0F : GALAXY_RADIO_CONFIG.defaultVolume; }

    // Samples points along the line from source to listener and counts solid blocks in between.
    private static int countSoundBlockingBlocks(ServerLevel level, Vec3 from, Vec3 to, BlockPos sourcePos, boolean speaker) {
        double distance = from.m_82554_(to);
        // Samples about every half block, clamped to 1..96. At 10 blocks that is 20 samples; at 60
        // blocks it is capped at 96. The loop skips t=0 and t=1, so neither endpoint is tested.
        int steps = Math.max(1, Math.min(96, (int)(distance * 2.0D)));
        int blocked = 0;
        BlockPos.MutableBlockPos check = new BlockPos.MutableBlockPos();
        BlockPos last = BlockPos.f_121853_;
        for (int i = 1; i < steps; i++) {
            double t = (double)i / (double)steps;
            check.m_122169_(from.f_82479_ + (to.f_82479_ - from.f_82479_) * t, from.f_82480_ + (to.f_82480_ - from.f_82480_) * t, from.f_82481_ + (to.f_82481_ - from.f_82481_) * t);
            BlockPos immutable = check.m_7949_();
            // Half-block steps often land in the same cell twice, so repeats are skipped. The
            // source cell and the one derived from it are never counted.
            if (immutable.equals(last) || immutable.equals(sourcePos) || immutable.equals(sourcePos.m_7494_())) continue;
            last = immutable;
            BlockState state = level.m_8055_(immutable);
            // Radio and speaker blocks never muffle sound.
            if (state.m_60795_() || state.m_60713_(ModBlocks.RADIO.get()) || state.m_60713_(ModBlocks.SPEAKER.get())) continue;
            if (state.m_60812_(level, immutable).m_83281_()) continue;
            blocked++;
            // Counting stops early because callers only compare small counts: radios past 8,
            // speakers past 16.
            if (!speaker && blocked >= 8) return blocked;
            if (speaker && blocked >= 16) return blocked;
        }
        return blocked;
    }

    private static void playGalaxyAudioForPlayers(MinecraftServer server, ServerLevel level, GalaxyRadioState state, GalaxyRadioSong song) {
        boolean speaker = isGalaxySpeaker(level, state.pos);
        int radius = Math.max(4, state.radius);
        float baseVolume = baseGalaxyAudioVolume(level, state.pos);
        // The sound origin is the block centre raised 0.75 for speakers and 0.25 for radios.
        Vec3 source = Vec3.m_82512_(state.pos).m_82520_(0.0D, speaker ? 0.75D : 0.25D, 0.0D);
        for (ServerPlayer player : level.m_6907_()) {
            double dist = player.m_20182_().m_82554_(source);
            if (dist > radius) continue;
            int blocked = countSoundBlockingBlocks(level, source, player.m_146892_(), state.pos, speaker);
            // Drops linearly from 1 at the source to 0.45 at the radius edge. The 0.15 floor is
            // never reached inside the radius. Example: radius 160, distance 80 gives 1 - 0.5*0.55
            // = 0.725.
            double distanceFactor = Math.max(0.15D, 1.0D - (dist / Math.max(1.0D, radius)) * 0.55D);
            // Each blocking block multiplies the volume: by 0.94 for speakers (5 blocks ≈ 0.73)
            // and by 0.16 for radios (2 blocks ≈ 0.026).
            double blockFactor = speaker ? Math.pow(0.94D, blocked) : Math.pow(0.16D, blocked);
            double volume = baseVolume * distanceFactor * blockFactor;
            // A radio behind one block is capped at 0.08. Behind 3 or more it is not played to
            // that player at all.
            if (!speaker && blocked >= 1) volume = Math.min(volume, 0.08D);
            if (!speaker && blocked >= 3) continue;
            // A speaker behind walls stays at least 1.2 loud.
            if (speaker && blocked > 0) volume = Math.max(1.2D, volume);
            // The final volume is clamped to 0.01..8 for speakers and 0.01..1 for radios.
            volume = Math.max(0.01D, Math.min(speaker ? 8.0D : 1.0D, volume));
            // Locale.ROOT forces a '.' decimal separator, which the command parser needs. One
            // playsound is sent per listener, positioned at the block in the state's own
            // dimension.
            runServerCommand(server, "execute in " + state.dimension + " positioned " + state.pos.m_123341_() + " " + state.pos.m_123342_() + " " + state.pos.m_123343_() + " run playsound " + song.sound + " record " + player.m_36316_().getName() + " ~ ~ ~ " + String.format(Locale.ROOT, "%.3f", volume) + " 1");
        }
    }

    private static int stopAllGalaxyRadios(CommandSourceStack source) {
        // The count is taken before clear so the message reports how many were running.
        int count = GALAXY_RADIOS.size();
        MinecraftServer server = source.m_81377_();
        // Stops run over a copy of the values, then the map is emptied.
        for (GalaxyRadioState state : new ArrayList<>(GALAXY_RADIOS.values())) stopGalaxyRadioSound(server, state);
        GALAXY_RADIOS.clear();
        source.m_288197_(() -> Component.m_237113_("§aВсе радио выключены. Было активно: §e" + count), true);
        return count;
    }

    private static int setNearestGalaxyRadioSong(ServerPlayer player, int index) {
        ensureGalaxyRadioConfig();
        GalaxyRadioState state = findNearestGalaxyRadioState(player);
        if (state == null) { player.m_213846_(Component.m_237113_("§cРядом нет включённого радио.")); return 0; }
        if (GALAXY_RADIO_CONFIG.songs.isEmpty()) { player.m_213846_(Component.m_237113_("§cВ конфиге радио нет треков.")); return 0; }
        stopGalaxyRadioSound(player.f_8924_, state);
        // Out-of-range indexes are clamped to the list, not wrapped: -3 becomes 0, and 99 with 5
        // songs becomes 4.
        state.songIndex = Math.max(0, Math.min(index, GALAXY_RADIO_CONFIG.songs.size() - 1));
        state.nextPlayTick = 0L;
        GalaxyRadioSong song = GALAXY_RADIO_CONFIG.songs.get(state.songIndex);
        player.m_213846_(Component.m_237113_("§aРадио переключено на: §e" + song.name));
        return 1;
    }

    private static int setNearestGalaxyRadioRadius(ServerPlayer player, int radius) {
        GalaxyRadioState state = findNearestGalaxyRadioState(player);
        if (state == null) { player.m_213846_(Component.m_237113_("§cРядом нет включённого радио.")); return 0; }
        // The radius is kept within 4..192.
        state.radius = Math.max(4, Math.min(radius, 192));
        player.m_213846_(Component.m_237113_("§aРадиус радио: §e" + state.radius));
        return 1;
    }

    private static void cycleGalaxyRadio(ServerLevel level, BlockPos pos, ServerPlayer player) {
        ensureGalaxyRadioConfig();
        pos = normalizeGalaxyRadioPos(level, pos);
        String key = galaxyRadioKey(level, pos);
        GalaxyRadioState state = GALAXY_RADIOS.get(key);
        // A new state starts at index 0 and is advanced below, so the first click plays index 1.
        // The state is stored even when there are no songs.
        if (state == null) { state = new GalaxyRadioState(level.m_46472_().m_135782_().toString(), pos, 0, defaultGalaxyAudioRadius(level, pos), true); GALAXY_RADIOS.put(key, state); }
        if (GALAXY_RADIO_CONFIG.songs.isEmpty()) return;
        stopGalaxyRadioSound(player.f_8924_, state);
        state.songIndex = (state.songIndex + 1) % GALAXY_RADIO_CONFIG.songs.size();
        state.nextPlayTick = 0L;
        GalaxyRadioSong song = GALAXY_RADIO_CONFIG.songs.get(state.songIndex);
        player.m_213846_(Component.m_237113_((isGalaxySpeaker(level, pos) ? "§dКолонки: §e" : "§bGalaxy Radio: §e") + song.name));
    }

    private static void toggleGalaxyRadio(ServerLevel level, BlockPos pos, ServerPlayer player) {
        ensureGalaxyRadioConfig();
        pos = normalizeGalaxyRadioPos(level, pos);
        String key = galaxyRadioKey(level, pos);
        GalaxyRadioState state = GALAXY_RADIOS.get(key);
        boolean speaker = isGalaxySpeaker(level, pos);
        // An enabled radio is switched off by removing its entry entirely. Otherwise a fresh
        // enabled state reuses the old index and radius.
        if (state != null && state.enabled) {
            stopGalaxyRadioSound(player.f_8924_, state);
            GALAXY_RADIOS.remove(key);
            player.m_213846_(Component.m_237113_(speaker ? "§7Колонки выключены." : "§7Радио выключено."));
            return;
        }
        int songIndex = state == null ? 0 : state.songIndex;
        int radius = state == null ? defaultGalaxyAudioRadius(level, pos) : state.radius;
        state = new GalaxyRadioState(level.m_46472_().m_135782_().toString(), pos, songIndex, radius, true);
        state.nextPlayTick = 0L;
        GALAXY_RADIOS.put(key, state);
        // The index is clamped only for the message. With no songs, the message has no title.
        GalaxyRadioSong song = GALAXY_RADIO_CONFIG.songs.isEmpty() ? null : GALAXY_RADIO_CONFIG.songs.get(Math.max(0, Math.min(songIndex, GALAXY_RADIO_CONFIG.songs.size() - 1)));
        player.m_213846_(Component.m_237113_((speaker ? "§aКолонки включены" : "§aРадио включено") + (song == null ? "." : ": §e" + song.name)));
    }

    private static void handleGalaxyRadios(MinecraftServer server) {
        ensureGalaxyRadioConfig();
        // With no songs, nothing plays and missing blocks are not cleaned up either.
        if (GALAXY_RADIOS.isEmpty() || GALAXY_RADIO_CONFIG.songs.isEmpty()) return;
        long tick = server.m_129921_();
        List<String> remove = new ArrayList<>();
        // Keys are collected in remove and deleted after the loop, because removing from a HashMap
        // while iterating it would throw.
        for (Map.Entry<String, GalaxyRadioState> entry : GALAXY_RADIOS.entrySet()) {
            GalaxyRadioState state = entry.getValue();
            if (!state.enabled) { remove.add(entry.getKey()); continue; }
            ServerLevel level = getServerLevelByName(server, state.dimension);
            // A state is dropped once its dimension cannot be found or its block is no longer a
            // radio block.
            if (level == null || !isGalaxyRadioBlock(level.m_8055_(state.pos))) { stopGalaxyRadioSound(server, state); remove.add(entry.getKey()); continue; }
            if (tick < state.nextPlayTick) continue;
            // A stored index beyond the current list plays the last song.
            int index = Math.max(0, Math.min(state.songIndex, GALAXY_RADIO_CONFIG.songs.size() - 1));
            GalaxyRadioSong song = GALAXY_RADIO_CONFIG.songs.get(index);
            playGalaxyAudioForPlayers(server, level, state, song);
            // The song replays after its length, never sooner than 20 ticks.
            state.nextPlayTick = tick + Math.max(20, song.lengthTicks);
        }
        for (String key : remove) GALAXY_RADIOS.remove(key);
    }

    private static GalaxyRadioState findNearestGalaxyRadioState(ServerPlayer player) {
        GalaxyRadioState best = null; double bestDist = Double.MAX_VALUE;
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        for (GalaxyRadioState state : GALAXY_RADIOS.values()) {
            if (!dim.equals(state.dimension)) continue;
            double dist = state.pos.m_123331_(player.m_20183_());
            // The squared distance is compared with 64², so only radios within 64 blocks in the
            // same dimension qualify. The closest one wins.
            if (dist < bestDist && dist <= 64.0D * 64.0D) { best = state; bestDist = dist; }
        }
        return best;
    }

    /**
     * Example key: "minecraft:overworld:10:64:-5".
     */
    private static String galaxyRadioKey(ServerLevel level, BlockPos pos) { return level.m_46472_().m_135782_().toString() + ":" + pos.m_123341_() + ":" + pos.m_123342_() + ":" + pos.m_123343_(); }
    private static int defaultGalaxyRadioRadius() { ensureGalaxyRadioConfig(); return Math.max(4, GALAXY_RADIO_CONFIG.defaultRadius); }

    private static void ensureGalaxyRadioConfig() {
        if (GALAXY_RADIO_CONFIG != null) return;
        GALAXY_RADIO_CONFIG = loadGalaxyRadioConfigFromFile();
    }

    public static int getPersonalMusicTrackCount() { ensureGalaxyRadioConfig(); return GALAXY_RADIO_CONFIG.songs.size(); }

    public static String getPersonalMusicTrackName(int index) {
        ensureGalaxyRadioConfig();
        if (GALAXY_RADIO_CONFIG.songs.isEmpty()) return "—";
        // floorMod wraps negatives: index -1 with 5 songs names song 4.
        return GALAXY_RADIO_CONFIG.songs.get(Math.floorMod(index, GALAXY_RADIO_CONFIG.songs.size())).name;
    }

    public static List<String> getMusicTrackNames() { ensureGalaxyRadioConfig(); return GALAXY_RADIO_CONFIG.songs.stream().map(song -> song.name).toList(); }

    public static void openMusicLibrary(ServerPlayer player, boolean dj, BlockPos pos, int selected) {
        List<Integer> favorites = Arrays.stream(player.getPersistentData().m_128465_("GalaxyMusicFavorites")).boxed().toList();
        GalaxyNetwork.openMusicLibrary(player, dj, pos, selected, getMusicTrackNames(), favorites);
    }

    public static void applyMusicLibraryAction(ServerPlayer player, boolean dj, BlockPos pos, int selected, int action) {
        if (player == null) return;
        int count = getPersonalMusicTrackCount();
        if (count == 0) return;
        selected = Math.floorMod(selected, count);
        // Action 3 toggles a favourite. Stored indexes outside the current list are dropped, and
        // the TreeSet keeps the array sorted and free of duplicates.
        if (action == 3) {
            Set<Integer> favorites = new TreeSet<>();
            for (int value : player.getPersistentData().m_128465_("GalaxyMusicFavorites")) if (value >= 0 && value < count) favorites.add(value);
            if (!favorites.add(selected)) favorites.remove(selected);
            player.getPersistentData().m_128385_("GalaxyMusicFavorites", favorites.stream().mapToInt(Integer::intValue).toArray());
            return;
        }
        if (!dj) {
            ItemStack stack = findPersonalMusicPlayer(player);
            if (stack.m_41619_()) return;
            // Actions 2 and 5 set queue mode 1. Actions 4 and 5 only store the selection, action 0
            // stops playback, and any other action starts it.
            int queueMode = action == 2 || action == 5 ? 1 : 0;
            stack.m_41784_().m_128405_("GalaxyMusicTrack", selected);
            stack.m_41784_().m_128405_("GalaxyMusicQueueMode", queueMode);
            if (action == 4 || action == 5) return;
            if (action == 0) {
                stack.m_41784_().m_128379_("GalaxyMusicPlaying", false);
                stack.m_41784_().m_128379_("GalaxyMusicPaused", false);
                stopPersonalMusic(player);
                return;
            }
            startPersonalMusic(player, stack, selected, queueMode);
            return;
        }
        ServerLevel level = player.m_284548_();
        // The DJ path needs a DJ table at pos and a player distance value of at most 64.0.
        if (pos == null || !level.m_8055_(pos).m_60713_(ModBlocks.DJ_TABLE.get()) || player.m_20238_(Vec3.m_82512_(pos)) > 64.0D) return;
        List<BlockPos> speakers = getLinkedSpeakers(level, pos);
        if (speakers.isEmpty()) return;
        for (BlockPos speaker : speakers) {
            String key = galaxyRadioKey(level, speaker);
            GalaxyRadioState state = GALAXY_RADIOS.get(key);
            if (state != null) stopGalaxyRadioSound(player.f_8924_, state);
            // Action 0 switches every linked speaker off. Any other action puts all of them on the
            // selected song, re-enabled and playing on the next tick pass.
            if (action == 0) { GALAXY_RADIOS.remove(key); continue; }
            if (state == null) state = new GalaxyRadioState(level.m_46472_().m_135782_().toString(), speaker, selected, defaultGalaxyAudioRadius(level, speaker), true);
            state.songIndex = selected; state.enabled = true; state.nextPlayTick = 0L;
            GALAXY_RADIOS.put(key, state);
        }
    }

    /**
     * The search order is main hand, off hand, inventory slots, then Curios belt slots. The first
     * match wins, and an empty stack means none was found.
     */
    private static ItemStack findPersonalMusicPlayer(ServerPlayer player) {
        if (player == null) return ItemStack.f_41583_;
        if (player.m_21205_().m_150930_(ModItems.MUSIC_PLAYER.get())) return player.m_21205_();
        if (player.m_21206_().m_150930_(ModItems.MUSIC_PLAYER.get())) return player.m_21206_();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.MUSIC_PLAYER.get())) return stack;
        }
        return findPersonalMusicPlayerInCurios(player);
    }

    private static ItemStack findPersonalMusicPlayerInCurios(ServerPlayer player) {
        if (player == null) return ItemStack.f_41583_;
        try {
            // Curios is reached through reflection, so this works whether or not it is installed.
            // Only slots named "belt" or ending in ":belt" are searched.
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object lazy = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, player);
            Object resolved = lazy.getClass().getMethod("resolve").invoke(lazy);
            if (!(resolved instanceof Optional<?> optional) || optional.isEmpty()) return ItemStack.f_41583_;
            Object curios = optional.get().getClass().getMethod("getCurios").invoke(optional.get());
            if (!(curios instanceof Map<?, ?> map)) return ItemStack.f_41583_;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String slot = String.valueOf(entry.getKey());
                if (!slot.equals("belt") && !slot.endsWith(":belt")) continue;
                Object stacks = entry.getValue().getClass().getMethod("getStacks").invoke(entry.getValue());
                int slots = (Integer) stacks.getClass().getMethod("getSlots").invoke(stacks);
                for (int i = 0; i < slots; i++) {
                    Object value = stacks.getClass().getMethod("getStackInSlot", int.class).invoke(stacks, i);
                    if (value instanceof ItemStack stack && stack.m_150930_(ModItems.MUSIC_PLAYER.get())) return stack;
                }
            }
        } catch (Throwable ignored) {
            // Curios missing or its API differs; fall through to empty.
        }
        return ItemStack.f_41583_;
    }

}
