package com.quavilio.galactus;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {
    public static final String MOD_ID = "galaxy";

    /**
     * Two blocks above the Ego core position at y = 80.
     */
    private static final BlockPos BATTLEWORLD_SPAWN_POS = new BlockPos(0, 82, 0);
    private static final BlockPos BATTLEWORLD_EGO_CORE_POS = new BlockPos(0, 80, 0);
    /**
     * The anchor distance below stays 16 blocks inside this radius: 128 - 112 = 16.
     */
    private static final int BATTLEWORLD_ARENA_RADIUS = 128;
    private static final int BATTLEWORLD_ANCHOR_DISTANCE = 112;
    /**
     * Resolves to the damage type id "galaxy:death_note", built from MOD_ID.
     */
    private static final ResourceKey<DamageType> DEATH_NOTE_DAMAGE_TYPE = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(MOD_ID, "death_note"));

    /**
     * Set.of rejects duplicate entries with IllegalArgumentException at class initialization, so
     * each id may appear only once across edits.
     */
    private static final Set<String> INTERNAL_GALAXY_POWERS = Set.of(
            "galaxy:ant_man_small_flight",
            "galaxy:cyclops_uncontrolled",
            "galaxy:cyclops_visor",
            "galaxy:galactus", "galaxy:galacrus_true_form",
            "galaxy:hulk_form",
            "galaxy:loki_disguise",
            "galaxy:mystique_disguise",
            "galaxy:portal_ring",
            "galaxy:strange_mirror_dimension",
            "galaxy:vision_disguise",
            "galaxy:vision_stone_suppression",
            "galaxy:vision_trapped",
            "galaxy:strange_supreme", "galaxy:strange_supreme_time", "galaxy:strange_alchemist",
            "galaxy:thor_mjolnir", "galaxy:mjolnir_wielder", "galaxy:stormbreaker"
    );

    /**
     * Every *_POWER_TO_GIVE id belongs in exactly one of these two sets. For example,
     * "galaxy:ant_man" is public and "galaxy:ant_man_small_flight" is internal.
     */
    private static final Set<String> PUBLIC_GALAXY_POWERS = Set.of(
            "galaxy:ant_man",
            "galaxy:cyclops",
            "galaxy:deadpool",
            "galaxy:doom",
            "galaxy:fire_god",
            "galaxy:galactus_power",
            "galaxy:gambit",
            "galaxy:hulk",
            "galaxy:loki",
            "galaxy:mystique",
            "galaxy:quicksilver",
            "galaxy:strange",
            "galaxy:vibe_cw",
            "galaxy:vision",
            "galaxy:wanda",
            "galaxy:thor"
    );

    private static final Map<UUID, String> MYSTIQUE_SYNC_CACHE = new HashMap<>();

    // Locates the vanilla gamerule factory and register method by signature through reflection.
    private static GameRules.Key<GameRules.BooleanValue> registerBooleanGameRuleCompat(String name, GameRules.Category category, boolean defaultValue) {
        try {
            Object type = null;
            Class<?> typeClass = null;
            for (Method method : GameRules.BooleanValue.class.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                // The factory is matched by shape, not by name: static, one boolean parameter, and
                // a return type whose name ends in GameRules$Type. The first match wins.
                if (Modifier.isStatic(method.getModifiers()) && params.length == 1 && params[0] == boolean.class && method.getReturnType().getName().endsWith("GameRules$Type")) {
                    if (!method.canAccess(null)) method.setAccessible(true);
                    type = method.invoke(null, defaultValue);
                    typeClass = method.getReturnType();
                    break;
                }
            }
            // Fallback for factories that also take a change callback. It is tried only when no
            // one-argument factory was found.
            if (type == null) {
                for (Method method : GameRules.BooleanValue.class.getDeclaredMethods()) {
                    Class<?>[] params = method.getParameterTypes();
                    if (Modifier.isStatic(method.getModifiers()) && params.length == 2 && params[0] == boolean.class && BiConsumer.class.isAssignableFrom(params[1]) && method.getReturnType().getName().endsWith("GameRules$Type")) {
                        if (!method.canAccess(null)) method.setAccessible(true);
                        // The callback receives the server and the new value when the rule
                        // changes. This rule reacts to nothing.
                        BiConsumer<Object, Object> noop = (server, value) -> { };
                        type = method.invoke(null, defaultValue, noop);
                        typeClass = method.getReturnType();
                        break;
                    }
                }
            }
            if (type == null || typeClass == null) throw new IllegalStateException("Could not locate Minecraft boolean gamerule factory");

            for (Method method : GameRules.class.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                // The third parameter only has to accept the factory's return type, so a register
                // method declared with a supertype still matches.
                if (Modifier.isStatic(method.getModifiers()) && params.length == 3 && params[0] == String.class && params[1] == GameRules.Category.class && params[2].isAssignableFrom(typeClass) && method.getReturnType().getName().endsWith("GameRules$Key")) {
                    if (!method.canAccess(null)) method.setAccessible(true);
                    // The cast is unchecked. A wrong key type would only fail later, where the
                    // value is read as a BooleanValue.
                    return (GameRules.Key<GameRules.BooleanValue>) method.invoke(null, name, category, type);
                }
            }
            throw new IllegalStateException("Could not locate Minecraft gamerule register method");
        } catch (ReflectiveOperationException exception) {
            // These helpers run from static field initializers. Any failure here surfaces as
            // ExceptionInInitializerError and stops the whole class from loading.
            throw new IllegalStateException("Failed to register Galaxy gamerule " + name, exception);
        }
    }

    /**
     * Same signature search as the boolean version, using int parameters and integer error
     * messages.
     */
    private static GameRules.Key<GameRules.IntegerValue> registerIntegerGameRuleCompat(String name, GameRules.Category category, int defaultValue) {
        try {
            Object type = null;
            Class<?> typeClass = null;
            for (Method method : GameRules.IntegerValue.class.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (Modifier.isStatic(method.getModifiers()) && params.length == 1 && params[0] == int.class && method.getReturnType().getName().endsWith("GameRules$Type")) {
                    if (!method.canAccess(null)) method.setAccessible(true);
                    type = method.invoke(null, defaultValue);
                    typeClass = method.getReturnType();
                    break;
                }
            }
            if (type == null) {
                for (Method method : GameRules.IntegerValue.class.getDeclaredMethods()) {
                    Class<?>[] params = method.getParameterTypes();
                    if (Modifier.isStatic(method.getModifiers()) && params.length == 2 && params[0] == int.class && BiConsumer.class.isAssignableFrom(params[1]) && method.getReturnType().getName().endsWith("GameRules$Type")) {
                        if (!method.canAccess(null)) method.setAccessible(true);
                        BiConsumer<Object, Object> noop = (server, value) -> { };
                        type = method.invoke(null, defaultValue, noop);
                        typeClass = method.getReturnType();
                        break;
                    }
                }
            }
            if (type == null || typeClass == null) throw new IllegalStateException("Could not locate Minecraft integer gamerule factory");

            for (Method method : GameRules.class.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (Modifier.isStatic(method.getModifiers()) && params.length == 3 && params[0] == String.class && params[1] == GameRules.Category.class && params[2].isAssignableFrom(typeClass) && method.getReturnType().getName().endsWith("GameRules$Key")) {
                    if (!method.canAccess(null)) method.setAccessible(true);
                    return (GameRules.Key<GameRules.IntegerValue>) method.invoke(null, name, category, type);
                }
            }
            throw new IllegalStateException("Could not locate Minecraft gamerule register method");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to register Galaxy gamerule " + name, exception);
        }
    }

    /**
     * Rules are registered while this class initializes, in field order. A rule must be registered
     * before any game rules are read for it to be present.
     */
    public static final GameRules.Key<GameRules.BooleanValue> GALAXY_DOOMSDAY_PROTOCOL = registerBooleanGameRuleCompat(
            "galaxyDoomsdayProtocol",
            GameRules.Category.MISC,
            false
    );
    public static final GameRules.Key<GameRules.BooleanValue> GALAXY_ALCHEMY_MANA = registerBooleanGameRuleCompat(
            "galaxyAlchemyMana",
            GameRules.Category.PLAYER,
            true
    );
    /**
     * Default 120 seconds, which is 2400 ticks at the normal 20 ticks per second.
     */
    public static final GameRules.Key<GameRules.IntegerValue> GALAXY_INJECTION_COOLDOWN_SECONDS = registerIntegerGameRuleCompat(
            "galaxyInjectionCooldownSeconds",
            GameRules.Category.PLAYER,
            120
    );
    private static final String HULK_INHIBITOR_DISABLED_UNTIL_KEY = "GalaxyHulkInhibitorDisabledUntil";
    /**
     * 6000 ticks is 5 minutes at 20 ticks per second.
     */
    private static final int HULK_INHIBITOR_DISABLE_TICKS = 6000;

    private record TemporaryDimensionPortal(ResourceKey<Level> from, BlockPos pos, ResourceKey<Level> to, BlockPos destination, int end) {}

    private record RitualWormhole(ResourceKey<Level> from, BlockPos pos, int end) {}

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

    // ===== EGO PLANET / BATTLEWORLD TICK-BUILDER DATA =====
    // Progress of the Ego Planet build, which forces chunks and edits terrain in small batches per tick.
    private static final class EgoPlanetBuildJob {
        /**
         * Values for the phase field. A job starts in PHASE_FORCE_CHUNKS.
         */
        static final int PHASE_FORCE_CHUNKS = 0;
        static final int PHASE_WAIT_FOR_CHUNKS = 1;
        static final int PHASE_TERRAIN = 2;
        static final int PHASE_CLEAR_CASTLE = 3;
        static final int PHASE_FINISH_CASTLE = 4;

        final ServerLevel level;
        /**
         * Phases advance in the order of the constants above, from forcing chunks to finishing the
         * castle.
         */
        int phase = PHASE_FORCE_CHUNKS;
        int forceChunkX = EGO_BUILD_MIN_CHUNK;
        int forceChunkZ = EGO_BUILD_MIN_CHUNK;
        /**
         * Starts at the first block of the minimum chunk: -6 * 16 = -96.
         */
        int terrainX = -96;
        int terrainZ = -96;
        int clearX = -42;
        /**
         * Clearing begins at the castle centre height, y = 82.
         */
        int clearY = EGO_CASTLE_CENTER.m_123342_();
        int clearZ = -42;

        EgoPlanetBuildJob(ServerLevel level) {
            this.level = level;
        }
    }

    private static final Map<String, GalaxyRadioState> GALAXY_RADIOS = new HashMap<>();
    private static final Map<String, List<BlockPos>> GALAXY_DJ_TABLE_LINKS = new HashMap<>();
    private static final Map<UUID, PersonalMusicState> PERSONAL_MUSIC_STATES = new HashMap<>();
    /**
     * Values for PersonalMusicState.queueMode.
     */
    private static final int PERSONAL_MUSIC_QUEUE_ALL = 0;
    private static final int PERSONAL_MUSIC_QUEUE_FAVORITES = 1;
    private static GalaxyRadioConfig GALAXY_RADIO_CONFIG = null;
    private static final ResourceKey<Level> ETERNITY_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(MOD_ID, "eternity"));
    private static final ResourceKey<Level> MIRROR_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(MOD_ID, "mirror_dimension"));
    private static final ResourceKey<Level> VOID_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(MOD_ID, "void"));
    private static final ResourceKey<Level> DARK_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(MOD_ID, "dark_dimension"));
    private static final Map<UUID, TemporaryDimensionPortal> PORTAL_GUN_PORTALS = new HashMap<>();
    private static final Map<BlockPos, RitualWormhole> DARK_RITUAL_WORMHOLES = new HashMap<>();
    private static boolean DARK_ARENA_PREPARED = false;
    private static UUID ACTIVE_DORMAMMU = null;
    private static final ResourceKey<Level> EGO_PLANET_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(MOD_ID, "ego_planet"));
    private static final ResourceKey<Level> BATTLEWORLD_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(MOD_ID, "battleworld"));

    private static final BlockPos MIRROR_DIMENSION_POS = new BlockPos(0, 80, 0);
    private static final BlockPos ETERNITY_POS = new BlockPos(0, 3, 0);
    /**
     * The rift sits 12000 blocks out on both the x and z axes, far from the origin spawn area.
     */
    private static final BlockPos ETERNITY_RIFT_POS = new BlockPos(12000, 80, -12000);
    private static final BlockPos EGO_CASTLE_CENTER = new BlockPos(0, 82, 0);
    private static final BlockPos EGO_CASTLE_MARKER = new BlockPos(0, 81, 0);
    /**
     * Chunk bounds for the Ego Planet build. Chunk -6 begins at block -96, which matches the
     * terrain cursor start in EgoPlanetBuildJob.
     */
    private static final int EGO_BUILD_MIN_CHUNK = -6;
    private static final int EGO_BUILD_MAX_CHUNK = 6;
    /**
     * Per-tick batch sizes spread the build across many ticks. Raising them makes the build finish
     * sooner but gives each tick more work.
     */
    private static final int EGO_CHUNKS_TO_FORCE_PER_TICK = 1;
    private static final int EGO_TERRAIN_COLUMNS_PER_TICK = 2;
    private static final int EGO_CLEAR_BLOCKS_PER_TICK = 128;
    /**
     * 18 is the Minecraft setBlock flag sum 2 | 16: changes are sent to clients and neighbour
     * shape updates are skipped, which keeps bulk terrain edits cheap.
     */
    private static final int EGO_BULK_UPDATE_FLAGS = 18;
    private static EgoPlanetBuildJob EGO_PLANET_BUILD_JOB = null;

    private static final String ETERNITY_FOUND_TAG = "galaxy_found_eternity";
    private static final String ETERNITY_WISH_USED_TAG = "galaxy_eternity_wish_used";

    private static boolean ETERNITY_GLOBAL_WISH_USED = false;
    private static String ETERNITY_GLOBAL_WISH_PLAYER = "";

    /**
     * The vector is RGB in 0..1. The last argument is the particle scale, larger for the blue dust
     * than for the silver.
     */
    private static final DustParticleOptions QUICKSILVER_TRAIL_BLUE_DUST = new DustParticleOptions(new Vector3f(0.05F, 0.75F, 1.0F), 1.15F);
    private static final DustParticleOptions QUICKSILVER_TRAIL_SILVER_DUST = new DustParticleOptions(new Vector3f(0.55F, 0.95F, 1.0F), 0.85F);
    /**
     * Tags use an underscore after MOD_ID, while power ids use a colon. For example, MOD_ID +
     * "_wanda_chaos_shot" = "galaxy_wanda_chaos_shot".
     */
    private static final String WANDA_CHAOS_SHOT_TAG = MOD_ID + "_wanda_chaos_shot";
    private static final String WANDA_CHAOS_BLAST_TAG = MOD_ID + "_wanda_chaos_blast";
    private static final String WANDA_CHAOS_BOUND_TAG = MOD_ID + "_wanda_chaos_bound";
    private static final String QUICKSILVER_SPEED_PUNCH_TAG = MOD_ID + "_quicksilver_speed_punch";
    private static final String QUICKSILVER_DASH_TAG = MOD_ID + "_quicksilver_dash";
    private static final String QUICKSILVER_VORTEX_TAG = MOD_ID + "_quicksilver_vortex";
    private static final String QUICKSILVER_POWERED_TAG = MOD_ID + "_quicksilver_powered";
    private static final String QUICKSILVER_POWER_LOADED_TAG = MOD_ID + "_quicksilver_power_loaded";

    private static final String VIBE_CW_POWER_LOADED_TAG = MOD_ID + "_vibe_cw_power_loaded";
    private static final String VIBE_CW_BLAST_TAG = MOD_ID + "_vibe_cw_blast";
    private static final String VIBE_CW_BREACH_TAG = MOD_ID + "_vibe_cw_breach";
    private static final String VIBE_CW_PHASE_TAG = MOD_ID + "_vibe_cw_phase";
    private static final String VIBE_CW_SHOCKWAVE_TAG = MOD_ID + "_vibe_cw_shockwave";
    private static final String VIBE_CW_SONIC_WAVES_TAG = MOD_ID + "_vibe_cw_sonic_waves";

    private static final String ANT_MAN_POWER_TO_GIVE = MOD_ID + ":ant_man";
    private static final String ANT_MAN_SMALL_FLIGHT_POWER_TO_GIVE = MOD_ID + ":ant_man_small_flight";
    private static final String DEADPOOL_POWER_TO_GIVE = MOD_ID + ":deadpool";
    private static final String GAMBIT_POWER_TO_GIVE = MOD_ID + ":gambit";
    private static final String CYCLOPS_POWER_TO_GIVE = MOD_ID + ":cyclops";
    private static final String CYCLOPS_VISOR_POWER_TO_GIVE = MOD_ID + ":cyclops_visor";
    private static final String CYCLOPS_UNCONTROLLED_POWER_TO_GIVE = MOD_ID + ":cyclops_uncontrolled";
    private static final String CYCLOPS_POWER_LOADED_TAG = MOD_ID + "_cyclops_power_loaded";
    private static final String CYCLOPS_VISOR_ON_TAG = MOD_ID + "_cyclops_visor_on";
    private static final String CYCLOPS_VISOR_POWER_APPLIED_TAG = MOD_ID + "_cyclops_visor_power_applied";
    private static final String CYCLOPS_UNCONTROLLED_POWER_APPLIED_TAG = MOD_ID + "_cyclops_uncontrolled_power_applied";
    private static final String CYCLOPS_POWER_REMOVED_TAG = MOD_ID + "_cyclops_power_removed";
    private static final String CYCLOPS_INJECTION_GRACE_KEY = "GalaxyCyclopsInjectionGrace";
    private static final String CYCLOPS_HAS_POWER_KEY = "GalaxyCyclopsHasPower";
    private static final String CYCLOPS_MODE_KEY = "GalaxyCyclopsMode";
    private static final String CYCLOPS_BEAM_TAG = MOD_ID + "_cyclops_beam";
    private static final String CYCLOPS_WIDE_BEAM_TAG = MOD_ID + "_cyclops_wide_beam";
    private static final String CYCLOPS_FOCUSED_BEAM_TAG = MOD_ID + "_cyclops_focused_beam";
    private static final Map<UUID, Boolean> CYCLOPS_RED_SCREEN_SYNC = new HashMap<>();
    private static final Map<UUID, Boolean> EXPLORER_COMPASS_COMMAND_STATE = new HashMap<>();
    private static final String GAMBIT_POWER_LOADED_TAG = MOD_ID + "_gambit_power_loaded";
    private static final String GAMBIT_DRAW_CARD_TAG = MOD_ID + "_gambit_draw_card";
    private static final String GAMBIT_CHARGE_CARD_TAG = MOD_ID + "_gambit_charge_card";
    private static final String GAMBIT_KINETIC_BLAST_TAG = MOD_ID + "_gambit_kinetic_blast";
    private static final String GAMBIT_NEXT_CARD_CHARGED_TAG = MOD_ID + "_gambit_next_card_charged";
    private static final String GAMBIT_NEXT_CARD_KINETIC_TAG = MOD_ID + "_gambit_next_card_kinetic";
    private static final String DEADPOOL_POWER_LOADED_TAG = MOD_ID + "_deadpool_power_loaded";
    private static final String DEADPOOL_DRAW_KATANA_TAG = MOD_ID + "_deadpool_draw_katana";
    private static final String DEADPOOL_DRAW_PISTOLS_TAG = MOD_ID + "_deadpool_draw_pistols";
    private static final String DEADPOOL_DRAW_GRENADE_TAG = MOD_ID + "_deadpool_draw_grenade";
    private static final String DEADPOOL_DRAW_RIFLE_TAG = MOD_ID + "_deadpool_draw_rifle";
    private static final String DEADPOOL_DRAW_SHOTGUN_TAG = MOD_ID + "_deadpool_draw_shotgun";

    private static final String ANT_MAN_POWER_LOADED_TAG = MOD_ID + "_ant_man_power_loaded";
    private static final String ANT_MAN_SIZE_MODE_TAG = MOD_ID + "_ant_man_size_mode";
    private static final String ANT_MAN_SUIT_POWER_GIVEN_TAG = MOD_ID + "_ant_man_suit_power_given";
    private static final String ANT_MAN_SUIT_ACTIVE_TAG = MOD_ID + "_ant_man_suit_active";
    private static final String ANT_MAN_WEAR_SUIT_TAG = MOD_ID + "_ant_man_wear_suit";
    private static final String ANT_MAN_REMOVE_SUIT_TAG = MOD_ID + "_ant_man_remove_suit";
    private static final String ANT_MAN_SMALL_FLIGHT_ACTIVE_TAG = MOD_ID + "_ant_man_small_flight_active";

    private static final String HULK_POWER_TO_GIVE = MOD_ID + ":hulk";
    private static final String HULK_FORM_POWER_TO_GIVE = MOD_ID + ":hulk_form";
    private static final String HULK_FORM_POWER_LOADED_TAG = MOD_ID + "_hulk_form_power_loaded";
    private static final String HULK_POWER_LOADED_TAG = MOD_ID + "_hulk_power_loaded";
    private static final String HULK_TRANSFORMED_TAG = MOD_ID + "_hulk_transformed";
    private static final String HULK_ACTIVE_UNTIL_KEY = "GalaxyHulkActiveUntil";
    private static final String HULK_NEXT_TRANSFORM_TICK_KEY = "GalaxyHulkNextTransformTick";
    private static final String HULK_LAST_ACTIONBAR_TICK_KEY = "GalaxyHulkLastActionbarTick";
    private static final String HULK_LAST_DAMAGE_TICK_KEY = "GalaxyHulkLastDamageTick";
    private static final String HULK_SCALE_APPLIED_KEY = "GalaxyHulkScaleApplied";
    private static final String HULK_RAGE_KEY = "GalaxyHulkRage";
    private static final String HULK_SPEED_ENABLED_KEY = "GalaxyHulkSpeedEnabled";
    private static final String HULK_JUMP_ENABLED_KEY = "GalaxyHulkJumpEnabled";
    private static final String HULK_SMASH_COOLDOWN_KEY = "GalaxyHulkSmashCooldown";
    private static final String HULK_LEAP_COOLDOWN_KEY = "GalaxyHulkLeapCooldown";
    private static final String HULK_ROAR_COOLDOWN_KEY = "GalaxyHulkRoarCooldown";
    private static final String HULK_LEAP_LANDING_KEY = "GalaxyHulkLeapLanding";
    private static final String HULK_RAMPAGE_UNTIL_KEY = "GalaxyHulkRampageUntil";
    private static final String HULK_RAMPAGE_ARMED_KEY = "GalaxyHulkRampageArmed";
    private static final String HULK_REFUSES_REVERSION_UNTIL_KEY = "GalaxyHulkRefusesReversionUntil";
    private static final String HULK_LAST_SMALL_CRATER_TICK_KEY = "GalaxyHulkLastSmallCraterTick";
    private static final String HULK_SMASH_TAG = MOD_ID + "_hulk_smash";
    private static final String HULK_LEAP_TAG = MOD_ID + "_hulk_leap";
    private static final String HULK_CLAP_TAG = MOD_ID + "_hulk_clap";
    private static final String HULK_MOBILITY_TAG = MOD_ID + "_hulk_mobility";
    private static final String HULK_ROAR_TAG = MOD_ID + "_hulk_roar";

    private record HulkGrabState(int targetId, long releaseTick, boolean rampage, int slamChainRemaining) {}

    private record HulkRampageRegrabState(int targetId, long regrabTick, int slamChainRemaining) {}

    private record HulkPunchImpactState(UUID hulkId, long launchedTick, float landingDamage, double craterRadius) {}

    private static final Map<UUID, HulkGrabState> HULK_GRABS = new HashMap<>();
}
