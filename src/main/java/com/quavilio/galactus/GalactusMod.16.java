package com.quavilio.galactus;

import com.quavilio.galactus.item.InjectionItem;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.brewing.IBrewingRecipe;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    /**
     * Entries are removed when the owner's Mystique power is drawn out by an empty injection, so
     * the next sync starts fresh.
     */
    private static final Map<UUID, String> MYSTIQUE_SYNC_CACHE = new HashMap<>();
    /**
     * Keyed by player UUID, not by stack: one playback state per player no matter how many players
     * they carry. Entries leave when the player goes offline, stops carrying the player item, or
     * stops the music.
     */
    private static final Map<UUID, PersonalMusicState> PERSONAL_MUSIC_STATES = new HashMap<>();
    /**
     * Stays null until ensureGalaxyRadioConfig runs; every method here that reads it calls that
     * first.
     */
    private static GalaxyRadioConfig GALAXY_RADIO_CONFIG = null;

    public static void handleBeltMusicPlayerAction(ServerPlayer player, int action) {
        ItemStack stack = findPersonalMusicPlayerInCurios(player);
        // Nothing happens when the curios lookup returns an empty stack; neither opening the
        // library nor toggling runs.
        if (stack.m_41619_()) return;

        // Action 1 opens the music library; anything else toggles playback.
        if (action == 1) {
            int count = getPersonalMusicTrackCount();
            // The stored track index is wrapped into range, so a stale or negative value still
            // selects a real entry; with no tracks the selection is 0.
            int selectedTrack = count <= 0 ? 0 : Math.floorMod(stack.m_41784_().m_128451_("GalaxyMusicTrack"), count);
            openMusicLibrary(player, false, player.m_20183_(), selectedTrack);
            return;
        }

        togglePersonalMusic(player, stack);
    }

    public static void togglePersonalMusic(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || !stack.m_150930_(ModItems.MUSIC_PLAYER.get())) return;
        ensureGalaxyRadioConfig();
        if (GALAXY_RADIO_CONFIG.songs.isEmpty()) return;

        long now = player.f_8924_.m_129921_();
        PersonalMusicState state = PERSONAL_MUSIC_STATES.get(player.m_20148_());
        if (state == null) {
            // With no state yet, playback restarts from the track stored on the stack, wrapped
            // into the current song list.
            int track = Math.floorMod(stack.m_41784_().m_128451_("GalaxyMusicTrack"), GALAXY_RADIO_CONFIG.songs.size());
            // Any stored queue mode other than 1 is treated as 0 (sequential).
            int mode = stack.m_41784_().m_128451_("GalaxyMusicQueueMode") == 1 ? 1 : 0;
            startPersonalMusic(player, stack, track, mode);
            return;
        }

        // Control codes sent to the client: 0 pause, 1 resume, 2 stop, 3 play.
        GalaxyRadioSong song = GALAXY_RADIO_CONFIG.songs.get(Math.floorMod(state.songIndex, GALAXY_RADIO_CONFIG.songs.size()));
        if (state.paused) {
            state.paused = false;
            // Resume reschedules the next track from the time left when paused. For example,
            // pausing at tick 4200 with nextPlayTick 5000 stores 800; resuming at tick 9000 sets
            // nextPlayTick to 9800.
            state.nextPlayTick = now + Math.max(1L, state.remainingTicks);
            stack.m_41784_().m_128379_("GalaxyMusicPaused", false);
            stack.m_41784_().m_128379_("GalaxyMusicPlaying", true);
            GalaxyNetwork.sendPersonalMusicControl(player, song.sound, 1);
            player.m_5661_(Component.m_237113_("§b▶ Продолжено: §f" + song.name), true);
        } else {
            // Kept at least 1, so a pause landing on or after the deadline still resumes with a
            // pending switch instead of a negative wait.
            state.remainingTicks = Math.max(1L, state.nextPlayTick - now);
            state.paused = true;
            stack.m_41784_().m_128379_("GalaxyMusicPaused", true);
            GalaxyNetwork.sendPersonalMusicControl(player, song.sound, 0);
            player.m_5661_(Component.m_237113_("§e⏸ Пауза: §f" + song.name), true);
        }
    }

    private static void startPersonalMusic(ServerPlayer player, ItemStack stack, int track, int queueMode) {
        ensureGalaxyRadioConfig();
        if (player == null || player.f_8924_ == null || GALAXY_RADIO_CONFIG.songs.isEmpty()) return;
        // Wraps any index, including negative ones: -1 becomes the last song.
        track = Math.floorMod(track, GALAXY_RADIO_CONFIG.songs.size());

        PersonalMusicState oldState = PERSONAL_MUSIC_STATES.get(player.m_20148_());
        // The old song's sound gets stop code 2 before the new one gets play code 3, so the client
        // never has two tracks overlapping.
        if (oldState != null && !GALAXY_RADIO_CONFIG.songs.isEmpty()) {
            GalaxyRadioSong oldSong = GALAXY_RADIO_CONFIG.songs.get(Math.floorMod(oldState.songIndex, GALAXY_RADIO_CONFIG.songs.size()));
            GalaxyNetwork.sendPersonalMusicControl(player, oldSong.sound, 2);
        }

        stopPersonalMusicSound(player);
        GalaxyRadioSong song = GALAXY_RADIO_CONFIG.songs.get(track);
        GalaxyNetwork.sendPersonalMusicControl(player, song.sound, 3);
        long now = player.f_8924_.m_129921_();
        // The next switch is at least 20 ticks away, so a very short or zero length cannot switch
        // tracks every tick. For example, Pigstep at 2980 ticks started at tick 1000 switches at
        // 3980.
        PERSONAL_MUSIC_STATES.put(player.m_20148_(), new PersonalMusicState(track, queueMode, now + Math.max(20, song.lengthTicks), song.lengthTicks, false));
        // With an empty stack the music still starts, but nothing is written back to the item.
        if (stack != null && !stack.m_41619_()) {
            stack.m_41784_().m_128405_("GalaxyMusicTrack", track);
            stack.m_41784_().m_128405_("GalaxyMusicQueueMode", queueMode);
            stack.m_41784_().m_128379_("GalaxyMusicPlaying", true);
            stack.m_41784_().m_128379_("GalaxyMusicPaused", false);
        }
        player.m_5661_(Component.m_237113_("§b♫ " + song.name), true);
    }

    private static int nextPersonalMusicTrack(ServerPlayer player, PersonalMusicState state) {
        int count = getPersonalMusicTrackCount();
        if (count <= 0) return 0;
        // Queue mode 1 cycles through the player's favourite tracks.
        if (state.queueMode != 1) return Math.floorMod(state.songIndex + 1, count);

        // Favourites are filtered to valid indices, de-duplicated and sorted. For example,
        // favourites [7, 3, 7, 99] with more than 7 songs give [3, 7]. From 3 the next is 7, from
        // 7 it wraps to 3, and from any song not in the list it jumps to 3.
        int[] favs = player.getPersistentData().m_128465_("GalaxyMusicFavorites");
        List<Integer> valid = new ArrayList<>();
        for (int fav : favs) {
            if (fav >= 0 && fav < count && !valid.contains(fav)) valid.add(fav);
        }
        Collections.sort(valid);
        // No usable favourites falls back to plain sequential order.
        if (valid.isEmpty()) return Math.floorMod(state.songIndex + 1, count);
        int idx = valid.indexOf(state.songIndex);
        return valid.get(idx < 0 ? 0 : (idx + 1) % valid.size());
    }

    private static void handlePersonalMusic(MinecraftServer server) {
        if (server == null || PERSONAL_MUSIC_STATES.isEmpty()) return;
        ensureGalaxyRadioConfig();
        long now = server.m_129921_();
        // This loops over a copy because entries are removed and startPersonalMusic puts new
        // states during the loop. Changing the live map while iterating it would throw
        // ConcurrentModificationException.
        for (Map.Entry<UUID, PersonalMusicState> entry : new ArrayList<>(PERSONAL_MUSIC_STATES.entrySet())) {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            PersonalMusicState state = entry.getValue();
            // Players who went offline are dropped without sending anything, since no client is
            // left to tell.
            if (player == null) {
                PERSONAL_MUSIC_STATES.remove(entry.getKey());
                continue;
            }

            ItemStack stillCarrying = findPersonalMusicPlayer(player);
            // Giving up the player item ends playback on the next pass and tells the client to
            // stop the current song.
            if (stillCarrying.m_41619_()) {
                if (!GALAXY_RADIO_CONFIG.songs.isEmpty()) {
                    GalaxyRadioSong oldSong = GALAXY_RADIO_CONFIG.songs.get(Math.floorMod(state.songIndex, GALAXY_RADIO_CONFIG.songs.size()));
                    GalaxyNetwork.sendPersonalMusicControl(player, oldSong.sound, 2);
                }
                stopPersonalMusicSound(player);
                PERSONAL_MUSIC_STATES.remove(entry.getKey());
                player.m_5661_(Component.m_237113_("§7Плеер больше не у тебя — музыка выключена."), true);
                continue;
            }

            // Paused states never advance, however much time passes.
            if (!state.paused && now >= state.nextPlayTick) {
                int next = nextPersonalMusicTrack(player, state);
                // The next track keeps the current queue mode and is written to the stack the
                // player still carries.
                startPersonalMusic(player, stillCarrying, next, state.queueMode);
            }
        }
    }

    public static boolean playPersonalMusic(ServerPlayer player, int track) {
        if (player == null || player.f_8924_ == null) return false;
        ItemStack stack = findPersonalMusicPlayer(player);
        // Explicit playback always uses sequential queue mode 0, and the player item is not
        // required to be present.
        startPersonalMusic(player, stack, track, 0);
        return true;
    }

    private static void stopPersonalMusicSound(ServerPlayer player) {}

    public static void stopPersonalMusic(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return;
        // The stop code is sent only if a state exists. The map entry and the item flags are
        // cleared either way.
        PersonalMusicState state = PERSONAL_MUSIC_STATES.get(player.m_20148_());
        if (state != null) {
            ensureGalaxyRadioConfig();
            if (!GALAXY_RADIO_CONFIG.songs.isEmpty()) {
                GalaxyRadioSong song = GALAXY_RADIO_CONFIG.songs.get(Math.floorMod(state.songIndex, GALAXY_RADIO_CONFIG.songs.size()));
                GalaxyNetwork.sendPersonalMusicControl(player, song.sound, 2);
            }
        }
        stopPersonalMusicSound(player);
        PERSONAL_MUSIC_STATES.remove(player.m_20148_());

        ItemStack stack = findPersonalMusicPlayer(player);
        if (!stack.m_41619_()) {
            stack.m_41784_().m_128379_("GalaxyMusicPlaying", false);
            stack.m_41784_().m_128379_("GalaxyMusicPaused", false);
        }
    }

    private static ServerLevel getServerLevelByName(MinecraftServer server, String dimension) {
        // Null or blank names give null. A name that is not a valid resource location throws from
        // the ResourceLocation constructor instead.
        if (server == null || dimension == null || dimension.isBlank()) return null;
        ResourceLocation loc = new ResourceLocation(dimension);
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, loc));
    }

    private static void runServerCommand(MinecraftServer server, String command) {
        // Null or blank commands are ignored. Others run with the server's own command source.
        if (server == null || command == null || command.isBlank()) return;
        server.m_129892_().m_230957_(server.m_129893_(), command);
    }

    private static class GalaxyBrewingRecipe implements IBrewingRecipe {
        private final Item input;
        private final Item ingredient;
        private final Item output;

        GalaxyBrewingRecipe(Item input, Item ingredient, Item output) {
            this.input = input;
            this.ingredient = ingredient;
            this.output = output;
        }

        @Override
        public boolean isInput(ItemStack stack) {
            return stack != null && stack.m_150930_(input);
        }

        @Override
        public boolean isIngredient(ItemStack stack) {
            return stack != null && stack.m_150930_(ingredient);
        }

        @Override
        public ItemStack getOutput(ItemStack inputStack, ItemStack ingredientStack) {
            // A new stack is built on every match. Mismatched inputs yield the constant instead of
            // null.
            if (isInput(inputStack) && isIngredient(ingredientStack)) {
                return new ItemStack(output);
            }
            return ItemStack.f_41583_;
        }
    }

    private static class GalaxyRadioConfig {
        int defaultRadius = 32;
        float defaultVolume = 1.0F;
        List<GalaxyRadioSong> songs = new ArrayList<>();

        /**
         * The first entry uses a full sound id, while add() prefixes "galaxy:music." onto bare
         * ids. Lengths are in ticks and set when the next track starts.
         */
        static GalaxyRadioConfig defaults() {
            GalaxyRadioConfig d = new GalaxyRadioConfig();
            d.songs.add(new GalaxyRadioSong("Pigstep", "minecraft:music_disc.pigstep", 2980));
            add(d, "A Sky Full of Stars", "a_sky_full_of_stars", 4728);
            add(d, "After Dark", "after_dark", 5184);
            add(d, "Animals", "animals", 4634);
            add(d, "Another Love", "another_love", 5019);
            add(d, "Back in Black", "back_in_black", 5120);
            add(d, "Bad Romance", "bad_romance", 5891);
            add(d, "Beggin’", "beggin", 4316);
            add(d, "Believer", "believer", 4088);
            add(d, "Blue", "blue", 5651);
            add(d, "Bones", "bones", 3306);
            add(d, "Bye Bye Bye", "bye_bye_bye", 3989);
            add(d, "Centuries", "centuries", 4588);
            add(d, "Cheap Thrills", "cheap_thrills", 4220);
            add(d, "Come and Get Your Love", "come_and_get_your_love", 4266);
            add(d, "Could Have Been Me", "could_have_been_me", 2975);
            add(d, "Counting Stars", "counting_stars", 5145);
            add(d, "Cradles", "cradles", 4197);
            add(d, "Dancin’", "dancin", 3961);
            add(d, "Demons", "demons", 4104);
            add(d, "Diamonds", "diamonds", 4504);
            add(d, "Die With a Smile", "die_with_a_smile", 5033);
            add(d, "Enemy", "enemy", 3469);
            add(d, "Every Breath You Take", "every_breath_you_take", 5086);
            add(d, "Fairytale", "fairytale", 3747);
            add(d, "Freaks", "freaks", 2941);
            add(d, "Gangsta\u2019s Paradise", "gangstas_paradise", 4848);
            add(d, "Get Lucky", "get_lucky", 4920);
            add(d, "Ghostbusters", "ghostbusters", 4906);
            add(d, "Go All the Way", "go_all_the_way", 4056);
            add(d, "Highway to Hell", "highway_to_hell", 4160);
            add(d, "House of Memories", "house_of_memories", 4177);
            add(d, "I’m Good", "im_good", 3530);
            add(d, "I’m Still Standing", "im_still_standing", 3653);
            add(d, "Imagine Dragons — Demons", "imagine_dragons_demons", 3514);
            add(d, "Immortals", "immortals", 3789);
            add(d, "Impostor Syndrome", "impostor_syndrome", 5885);
            add(d, "Industry Baby", "industry_baby", 4241);
            add(d, "Insane", "insane", 3245);
            add(d, "Legends Never Die", "legends_never_die", 4700);
            add(d, "Miss You", "miss_you", 4150);
            add(d, "My Demons", "my_demons", 5762);
            add(d, "My Ordinary Life", "my_ordinary_life", 4905);
            add(d, "Natural", "natural", 3772);
            add(d, "No Lie", "no_lie", 4420);
            add(d, "Notion", "notion", 3902);
            add(d, "Shake It Off", "shake_it_off", 4384);
            add(d, "Shape of You", "shape_of_you", 4674);
            add(d, "Skyfall", "skyfall", 5730);
            add(d, "Stay", "stay", 2837);
            add(d, "Stereo Hearts", "stereo_hearts", 4219);
            add(d, "Sunflower", "sunflower", 3161);
            add(d, "Sweet Dreams", "sweet_dreams", 5852);
            add(d, "The Final Countdown", "the_final_countdown", 6190);
            add(d, "The Nights", "the_nights", 3534);
            add(d, "There\u2019s Nothing Holdin\u2019 Me Back", "theres_nothing_holdin_me_back", 3969);
            add(d, "Think About You", "think_about_you", 1584);
            add(d, "Thunderstruck", "thunderstruck", 5877);
            add(d, "Toxic", "toxic", 3361);
            add(d, "Wanna Be Your Slave", "wanna_be_your_slave", 3467);
            add(d, "Wolf Like Me", "wolf_like_me", 5549);
            return d;
        }

        private static void add(GalaxyRadioConfig d, String name, String id, int length) {
            d.songs.add(new GalaxyRadioSong(name, "galaxy:music." + id, length));
        }
    }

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

    private static class PersonalMusicState {
        int songIndex;
        int queueMode;
        long nextPlayTick;
        long remainingTicks;
        boolean paused;

        PersonalMusicState(int songIndex, int queueMode, long nextPlayTick, long remainingTicks, boolean paused) {
            this.songIndex = songIndex;
            this.queueMode = queueMode;
            this.nextPlayTick = nextPlayTick;
            this.remainingTicks = remainingTicks;
            this.paused = paused;
        }
    }

    private static class StrangeAstralState {
        String dimension;
        double x;
        double y;
        double z;
        float yRot;
        float xRot;
        double cameraX;
        double cameraY;
        double cameraZ;
        float cameraYRot;
        float cameraXRot;
        int untilTick;
        boolean selfToggle;
    }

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

    private static boolean hasRealVibePower(ServerPlayer player) {
        if (player == null) return false;
        // The tag alone is not enough; the player's saved data must also contain "vibe_cw"
        // somewhere, compared in lowercase.
        if (!player.m_19880_().contains("galaxy_vibe_cw_power_loaded")) return false;
        try {
            String text = player.m_20240_(new CompoundTag()).toString().toLowerCase(Locale.ROOT);
            return text.contains("galaxy:vibe_cw") || text.contains("vibe_cw");
        } catch (Exception ignored) {
            return player.m_19880_().contains("galaxy_vibe_cw_power_loaded");
        }
    }

    private static boolean emptyInjectionPowerLost(ServerPlayer player) {
        // A null player never loses the power. Otherwise the loss happens when the drawn value is
        // under 0.25.
        return player != null && player.m_217043_().m_188500_() < 0.25D;
    }

    private static void giveFilledInjectionOrDrop(ServerPlayer player, ItemStack filled) {
        if (player == null || filled == null || filled.m_41619_()) return;
        // When the inventory call returns false the stack goes down the drop path, so the filled
        // injection is not silently discarded.
        if (!player.m_150109_().m_36054_(filled)) {
            player.m_36176_(filled, false);
        }
    }

    /**
     * Highest priority so the event is cancelled with SUCCESS before other handlers react to the
     * right-click.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onMystiqueInjectionUse(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;
        // An injection that is not ready yet leaves the event untouched, so other handlers still
        // see it.
        if (stack.m_41720_() instanceof InjectionItem && !InjectionItem.isReady(stack)) return;

        String id = idOfItem(stack);
        if (id.equals("galaxy:mystique_injection")) {
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!player.m_7500_()) {
                // The stack shrinks only when m_7500_ is false.
                stack.m_41774_(1);
            }
            grantPalladiumPowerByEverySyntax(player, "galaxy:mystique");
            unlockAllAbilitiesByCommand(player, "galaxy:mystique");
            player.m_20049_("galaxy_mystique_powered");
            player.m_213846_(Component.m_237113_("§3Инъекция активировала силу Мистик."));
            return;
        }

        // An empty injection only acts on players holding the powered tag. Otherwise the event
        // passes through.
        if (id.equals("galaxy:empty_injection") && player.m_19880_().contains("galaxy_mystique_powered")) {
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            // The roll decides only whether a filled injection is handed back. The power and all
            // disguise state are removed in both cases.
            boolean lost = emptyInjectionPowerLost(player);
            if (!lost) {
                ItemStack filled = new ItemStack(ModItems.MYSTIQUE_INJECTION.get());
                filled.m_41714_(Component.m_237113_("§3Инъекция Мистик"));
                filled.m_41784_().m_128379_("GalaxyMystiquePowerStored", true);
                giveFilledInjectionOrDrop(player, filled);
            }

            removePowerByEverySyntax(player, "galaxy:mystique");
            removePowerByEverySyntax(player, "galaxy:mystique_disguise");
            player.m_20137_("galaxy_mystique_powered");
            player.m_20137_("galaxy_mystique_disguise");
            // Matching tags are collected into a list first, then removed. Removing them while
            // streaming the tag set would change it mid-iteration.
            List<String> disguiseTags = player.m_19880_().stream()
                    .filter(tag -> tag.startsWith("galaxy_mystique_name_") || tag.startsWith("galaxy_mystique_skin_"))
                    .toList();
            disguiseTags.forEach(player::m_20137_);
            player.m_20137_("galaxy_mystique_return_form");
            player.m_20137_("galaxy_open_mystique_disguise_menu");
            player.m_20137_("galaxy_mystique_block_disguise");
            player.getPersistentData().m_128473_("GalaxyMystiqueBlockDisguise");
            player.getPersistentData().m_128473_("GalaxyMystiquePendingBlockDisguise");
            player.getPersistentData().m_128473_("GalaxyMystiqueDisguiseMode");
            player.m_6593_(null);
            player.m_20340_(false);
            MYSTIQUE_SYNC_CACHE.remove(player.m_20148_());
            // Both broadcasts reset what other clients see: no block disguise, and the player's
            // own profile name with the "Default" skin.
            GalaxyNetwork.broadcastMystiqueBlockDisguise(player, "");
            GalaxyNetwork.broadcastMystiqueDisguise(player, false, player.m_36316_().getName(), "Default");
            player.m_213846_(Component.m_237113_(lost
                    ? "§cИнъекция сорвалась, и сила Мистик пропала."
                    : "§7Пустая инъекция вытянула силу Мистик."));
        }
    }
}
