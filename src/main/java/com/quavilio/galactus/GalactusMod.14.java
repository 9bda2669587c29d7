package com.quavilio.galactus;

import com.quavilio.galactus.item.ModBlocks;
import com.quavilio.galactus.item.SpeakerBlock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    // =========================
    // Galaxy Radio: config, music folder, commands
    // =========================

    private static final Map<String, GalaxyRadioState> GALAXY_RADIOS = new HashMap<>();
    private static final Map<String, List<BlockPos>> GALAXY_DJ_TABLE_LINKS = new HashMap<>();

    private static GalaxyRadioConfig GALAXY_RADIO_CONFIG = null;

    /**
     * One track. The length in ticks is taken from the config file and is always above zero for
     * file entries.
     */
    private static class GalaxyRadioSong {
        final String name;
        final String sound;
        final int lengthTicks;

        GalaxyRadioSong(String name, String sound, int lengthTicks) {
            this.name = name;
            this.sound = sound;
            this.lengthTicks = lengthTicks;
        }
    }

    /**
     * Per-block playback state, stored under the key from galaxyRadioKey.
     */
    private static class GalaxyRadioState {
        final String dimension;
        final BlockPos pos;
        int songIndex;
        int radius;
        boolean enabled;
        long nextPlayTick = 0L;

        GalaxyRadioState(String dimension, BlockPos pos, int songIndex, int radius, boolean enabled) {
            this.dimension = dimension;
            this.pos = pos.m_7949_();
            this.songIndex = songIndex;
            this.radius = radius;
            this.enabled = enabled;
        }
    }

    private static void ensureGalaxyRadioConfigFiles() {
        try {
            Files.createDirectories(galaxyRadioMusicFolder());

            Path config = galaxyRadioConfigPath();
            boolean needConfig = true;

            if (Files.exists(config)) {
                String content = Files.readString(config, StandardCharsets.UTF_8);

                // Rewrite the config when it was made by an older library version.
                needConfig = !content.contains("library-version: 3");
            }

            if (needConfig) {
                List<String> lines = new ArrayList<>();
                lines.add("# Galaxy Radio config");
                lines.add("# library-version: 3");
                lines.add("# Формат строки:");
                lines.add("# Название | sound_id | длительность_в_тиках");
                lines.add("#");
                lines.add("# ВАЖНО: Minecraft не умеет проигрывать обычные mp3/ogg прямо из папки без ресурс-пака.");
                lines.add("# В папку config/galaxy_radio/music можешь складывать свои файлы как подсказку/хранилище,");
                lines.add("# но в sound_id нужно указать зарегистрированный звук из ресурс-пака, например galaxy:music.my_song");
                lines.add("#");
                for (GalaxyRadioSong song : GalaxyRadioConfig.defaults().songs) {
                    lines.add(song.name + " | " + song.sound + " | " + song.lengthTicks);
                }
                Files.write(config, lines, StandardCharsets.UTF_8);
            }

            Path readme = galaxyRadioMusicFolder().resolve("README.txt");
            if (!Files.exists(readme)) {
                List<String> lines = new ArrayList<>();
                lines.add("Сюда можно складывать свои музыкальные файлы для радио.");
                lines.add("Но чтобы Minecraft их проиграл, звук должен быть зарегистрирован в ресурс-паке sounds.json.");
                lines.add("После этого добавь sound_id в ../radio_songs.txt и пропиши /radio reload.");
                Files.write(readme, lines, StandardCharsets.UTF_8);
            }
        } catch (Exception ignored) {
        }
    }

    private static GalaxyRadioConfig loadGalaxyRadioConfigFromFile() {
        ensureGalaxyRadioConfigFiles();
        // The list starts from the bundled defaults and file entries are appended after them, so
        // bundled songs always keep the lowest indexes.
        GalaxyRadioConfig config = GalaxyRadioConfig.defaults();
        Set<String> includedSounds = new HashSet<>();
        for (GalaxyRadioSong bundled : config.songs) {
            includedSounds.add(bundled.sound);
        }

        try {
            for (String raw : Files.readAllLines(galaxyRadioConfigPath(), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }

                // The separator cannot appear inside a name. A line with more than three parts is
                // still read, and the extra parts are ignored.
                String[] parts = line.split("\\|");
                if (parts.length < 3) {
                    continue;
                }

                String name = parts[0].trim();
                String sound = parts[1].trim();
                // A non-numeric length throws, and the outer catch then stops reading. Lines above
                // the bad one are kept, but every line after it is skipped.
                int ticks = Integer.parseInt(parts[2].trim());

                // These two tracks are dropped even when the file lists them explicitly.
                boolean removedVanillaTrack =
                    sound.equals("minecraft:music_disc.cat")
                    || sound.equals("minecraft:music_disc.wait");

                // The set check comes last so that a line rejected for another reason does not
                // reserve its sound id. The first entry with a given sound wins, and bundled
                // defaults always beat file entries.
                if (!name.isEmpty()
                    && !sound.isEmpty()
                    && ticks > 0
                    && !removedVanillaTrack
                    && includedSounds.add(sound)) {
                    config.songs.add(new GalaxyRadioSong(name, sound, ticks));
                }
            }
        } catch (Exception ignored) {
        }

        if (config.songs.isEmpty()) {
            config = GalaxyRadioConfig.defaults();
        }

        return config;
    }

    private static int listGalaxyRadioSongs(CommandSourceStack source) {
        ensureGalaxyRadioConfig();
        source.m_288197_(() -> Component.m_237113_("§bGalaxy Radio: §fдоступные треки:"), false);
        for (int i = 0; i < GALAXY_RADIO_CONFIG.songs.size(); i++) {
            GalaxyRadioSong song = GALAXY_RADIO_CONFIG.songs.get(i);
            // Listing is 1-based; the copy is needed because the lambda cannot capture the loop
            // variable.
            int number = i + 1;
            source.m_288197_(() -> Component.m_237113_("§7" + number + ". §e" + song.name + " §8(" + song.sound + ")"), false);
        }
        return GALAXY_RADIO_CONFIG.songs.size();
    }

    private static int reloadGalaxyRadioConfig(CommandSourceStack source) {
        // Clearing the field forces ensureGalaxyRadioConfig to read the file again.
        GALAXY_RADIO_CONFIG = null;
        ensureGalaxyRadioConfig();
        source.m_288197_(() -> Component.m_237113_(
            "§aGalaxy Radio config перезагружен. Треков: §e"
                + GALAXY_RADIO_CONFIG.songs.size()
                + " §7Файл: config/galaxy_radio/radio_songs.txt"
        ), true);
        return GALAXY_RADIO_CONFIG.songs.size();
    }

    private static void stopGalaxyRadioSound(MinecraftServer server, GalaxyRadioState state) {
        if (server == null || state == null) {
            return;
        }

        // The stop radius is at least 4, e.g. a stored radius of 0 or -2 still stops sound within
        // 4 blocks.
        int radius = Math.max(4, state.radius);

        runServerCommand(server, "execute in "
            + state.dimension
            + " positioned "
            + state.pos.m_123341_() + " "
            + state.pos.m_123342_() + " "
            + state.pos.m_123343_()
            + " run stopsound @a[distance=.." + radius + "] record");
    }

    private static void stopGalaxyRadioSoundFor(ServerLevel level, BlockPos pos, int radius) {
        if (level == null) {
            return;
        }

        runServerCommand(level.m_7654_(), "execute in "
            + level.m_46472_().m_135782_()
            + " positioned "
            + pos.m_123341_() + " "
            + pos.m_123342_() + " "
            + pos.m_123343_()
            + " run stopsound @a[distance=.." + Math.max(4, radius) + "] record");
    }

    private static boolean isGalaxyRadioBlock(BlockState state) {
        return state.m_60713_(ModBlocks.RADIO.get()) || state.m_60713_(ModBlocks.SPEAKER.get());
    }

    private static boolean isGalaxySpeaker(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60713_(ModBlocks.SPEAKER.get());
    }

    private static BlockPos normalizeGalaxyRadioPos(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // The upper half of a speaker maps to the block below, so both halves give one position
        // and one radio key.
        if (state.m_60713_(ModBlocks.SPEAKER.get()) && state.m_61138_(SpeakerBlock.HALF) && state.m_61143_(SpeakerBlock.HALF) == DoubleBlockHalf.UPPER) {
            return pos.m_7495_();
        }
        return pos;
    }

    private static boolean isGalaxyDJTable(BlockState state) {
        return state.m_60713_(ModBlocks.DJ_TABLE.get());
    }

    private static class GalaxyDJLinksSavedData extends SavedData {
        private final Map<String, List<BlockPos>> links = new HashMap<>();

        static GalaxyDJLinksSavedData load(CompoundTag tag) {
            GalaxyDJLinksSavedData data = new GalaxyDJLinksSavedData();
            // Type 10 is the NBT compound tag, so entries of any other type are not returned.
            ListTag tables = tag.m_128437_("tables", 10);

            for (int i = 0; i < tables.size(); i++) {
                CompoundTag table = tables.m_128728_(i);
                String key = table.m_128461_("key");
                List<BlockPos> speakerList = new ArrayList<>();

                ListTag speakers = table.m_128437_("speakers", 10);
                for (int j = 0; j < speakers.size(); j++) {
                    CompoundTag p = speakers.m_128728_(j);
                    speakerList.add(new BlockPos(
                        p.m_128451_("x"),
                        p.m_128451_("y"),
                        p.m_128451_("z")
                    ));
                }

                // Tables with a blank key are dropped on load, along with their speaker list.
                if (!key.isBlank()) {
                    data.links.put(key, speakerList);
                }
            }

            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag tables = new ListTag();

            for (Map.Entry<String, List<BlockPos>> entry : links.entrySet()) {
                CompoundTag table = new CompoundTag();
                table.m_128359_("key", entry.getKey());

                ListTag speakers = new ListTag();
                for (BlockPos pos : entry.getValue()) {
                    CompoundTag p = new CompoundTag();
                    p.m_128405_("x", pos.m_123341_());
                    p.m_128405_("y", pos.m_123342_());
                    p.m_128405_("z", pos.m_123343_());
                    speakers.add(p);
                }

                table.m_128365_("speakers", speakers);
                tables.add(table);
            }

            tag.m_128365_("tables", tables);
            return tag;
        }
    }

    private static GalaxyDJLinksSavedData getGalaxyDJLinksData(ServerLevel level) {
        return level.m_8895_().m_164861_(
            GalaxyDJLinksSavedData::load,
            GalaxyDJLinksSavedData::new,
            "galaxy_dj_table_links"
        );
    }

    private static void saveGalaxyDJTableLinks(ServerLevel level, BlockPos tablePos, List<BlockPos> speakers) {
        GalaxyDJLinksSavedData data = getGalaxyDJLinksData(level);
        // The list is copied so that later changes to the caller's list do not reach the saved
        // data.
        data.links.put(galaxyRadioKey(level, tablePos), new ArrayList<>(speakers));
        data.m_77762_();
    }

    private static List<BlockPos> loadGalaxyDJTableLinks(ServerLevel level, BlockPos tablePos) {
        GalaxyDJLinksSavedData data = getGalaxyDJLinksData(level);
        List<BlockPos> saved = data.links.get(galaxyRadioKey(level, tablePos));
        // Callers always get a fresh list they may modify, or an empty one when the table has no
        // saved links.
        return saved == null ? Collections.emptyList() : new ArrayList<>(saved);
    }

    private static List<BlockPos> getRemoteSelectedSpeakers(ItemStack stack, String dimension) {
        List<BlockPos> result = new ArrayList<>();
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) {
            return result;
        }

        ListTag list = stack.m_41784_().m_128437_("GalaxySelectedSpeakers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            // Entries for other dimensions are skipped here but stay on the stack.
            if (!dimension.equals(tag.m_128461_("dim"))) {
                continue;
            }

            result.add(new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z")));
        }

        return result;
    }

    private static void addRemoteSelectedSpeaker(ItemStack stack, String dimension, BlockPos pos) {
        CompoundTag root = stack.m_41784_();
        ListTag list = root.m_128437_("GalaxySelectedSpeakers", 10);

        // Selecting the same position twice in one dimension adds nothing.
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            if (!dimension.equals(tag.m_128461_("dim"))) {
                continue;
            }

            if (tag.m_128451_("x") == pos.m_123341_()
                && tag.m_128451_("y") == pos.m_123342_()
                && tag.m_128451_("z") == pos.m_123343_()) {
                return;
            }
        }

        CompoundTag tag = new CompoundTag();
        tag.m_128359_("dim", dimension);
        tag.m_128405_("x", pos.m_123341_());
        tag.m_128405_("y", pos.m_123342_());
        tag.m_128405_("z", pos.m_123343_());
        list.add(tag);
        root.m_128365_("GalaxySelectedSpeakers", list);
    }

    private static void clearRemoteSelectedSpeakers(ItemStack stack) {
        if (stack == null || !stack.m_41782_()) {
            return;
        }

        // This removes selections for every dimension, not only the table's.
        stack.m_41784_().m_128473_("GalaxySelectedSpeakers");
    }

    private static int countRemoteSelectedSpeakers(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) {
            return 0;
        }

        // Counts entries from all dimensions, unlike getRemoteSelectedSpeakers.
        return stack.m_41784_().m_128437_("GalaxySelectedSpeakers", 10).size();
    }

    private static void bindDJTableToRemoteSpeakers(ServerLevel level, BlockPos tablePos, ServerPlayer player, ItemStack remote) {
        String dim = level.m_46472_().m_135782_().toString();
        List<BlockPos> selected = getRemoteSelectedSpeakers(remote, dim);
        List<BlockPos> valid = new ArrayList<>();

        for (BlockPos selectedPos : selected) {
            BlockPos speakerPos = normalizeGalaxyRadioPos(level, selectedPos);
            if (!level.m_8055_(speakerPos).m_60713_(ModBlocks.SPEAKER.get())) {
                continue;
            }

            // Positions are already normalized, so picking both halves of one speaker yields a
            // single link.
            if (!valid.contains(speakerPos)) {
                valid.add(speakerPos.m_7949_());
            }
        }

        // The remote's selection is kept when nothing valid was found; it is cleared only after a
        // successful bind.
        if (valid.isEmpty()) {
            player.m_213846_(Component.m_237113_("§cВ пульте нет выбранных колонок. ПКМ пультом по колонкам, потом Shift+ПКМ по столу диджея."));
            return;
        }

        // The cache and the saved data are updated together so that both give the same list after
        // a restart.
        GALAXY_DJ_TABLE_LINKS.put(galaxyRadioKey(level, tablePos), valid);
        saveGalaxyDJTableLinks(level, tablePos, valid);
        clearRemoteSelectedSpeakers(remote);

        player.m_213846_(Component.m_237113_("§aСтол диджея связан с колонками: §e" + valid.size()));
    }

    private static List<BlockPos> getLinkedSpeakers(ServerLevel level, BlockPos tablePos) {
        List<BlockPos> linked = GALAXY_DJ_TABLE_LINKS.get(galaxyRadioKey(level, tablePos));

        // A cache miss falls back to the per-level saved data, e.g. after a restart when the
        // static map is empty.
        if (linked == null) {
            linked = loadGalaxyDJTableLinks(level, tablePos);
        }

        if (linked == null || linked.isEmpty()) {
            return Collections.emptyList();
        }

        List<BlockPos> valid = new ArrayList<>();
        for (BlockPos p : linked) {
            BlockPos speakerPos = normalizeGalaxyRadioPos(level, p);
            if (level.m_8055_(speakerPos).m_60713_(ModBlocks.SPEAKER.get())) {
                valid.add(speakerPos.m_7949_());
            }
        }

        // The pruned list is written back to both the cache and saved data. A speaker that is gone
        // is dropped for good, even if a speaker is placed there again later.
        GALAXY_DJ_TABLE_LINKS.put(galaxyRadioKey(level, tablePos), valid);
        saveGalaxyDJTableLinks(level, tablePos, valid);
        return valid;
    }

    private static void toggleDJTable(ServerLevel level, BlockPos tablePos, ServerPlayer player) {
        List<BlockPos> speakers = getLinkedSpeakers(level, tablePos);
        if (speakers.isEmpty()) {
            player.m_213846_(Component.m_237113_("§cК этому столу диджея не привязаны колонки. ПКМ пультом по колонкам, потом Shift+ПКМ пультом по столу."));
            return;
        }

        boolean anyEnabled = false;
        for (BlockPos speakerPos : speakers) {
            GalaxyRadioState state = GALAXY_RADIOS.get(galaxyRadioKey(level, speakerPos));
            if (state != null && state.enabled) {
                anyEnabled = true;
                break;
            }
        }

        // A mixed state counts as on: one playing speaker is enough for the table to switch all of
        // them off.
        if (anyEnabled) {
            for (BlockPos speakerPos : speakers) {
                // States are removed, not just disabled, so the next toggle builds fresh ones
                // starting at song 0.
                GalaxyRadioState state = GALAXY_RADIOS.remove(galaxyRadioKey(level, speakerPos));
                if (state != null) {
                    stopGalaxyRadioSound(player.f_8924_, state);
                }
            }
            // The count is of linked speakers, including ones that had no running state.
            player.m_213846_(Component.m_237113_("§7Стол диджея выключил колонки: §e" + speakers.size()));
        } else {
            ensureGalaxyRadioConfig();
            for (BlockPos speakerPos : speakers) {
                String key = galaxyRadioKey(level, speakerPos);
                GalaxyRadioState state = new GalaxyRadioState(
                    level.m_46472_().m_135782_().toString(),
                    speakerPos,
                    0,
                    defaultGalaxyAudioRadius(level, speakerPos),
                    true
                );
                state.nextPlayTick = 0L;
                GALAXY_RADIOS.put(key, state);
            }
            player.m_213846_(Component.m_237113_("§aСтол диджея включил колонки: §e" + speakers.size()));
        }
    }

}
