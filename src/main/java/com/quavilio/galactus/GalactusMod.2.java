package com.quavilio.galactus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
   /**
    * These maps and sets are static plain HashMaps and HashSets with no locking. Their contents
    * are shared by every player and live only as long as the loaded class. Every access must
    * happen on one thread.
    */
   private static final Map<UUID, HulkRampageRegrabState> HULK_RAMPAGE_REGRABS = new HashMap<>();

   private static final Map<UUID, HulkPunchImpactState> HULK_PUNCH_IMPACTS = new HashMap<>();

   /**
    * The seven HULK_*_UUID values must stay distinct from each other and unchanged. An attribute
    * modifier is matched by its UUID, so editing one would leave modifiers applied under the old
    * value unrecognised.
    */
   private static final UUID HULK_MAX_HEALTH_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde001");

   private static final UUID HULK_ARMOR_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde002");

   private static final UUID HULK_TOUGHNESS_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde003");

   private static final UUID HULK_ATTACK_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde004");

   private static final UUID HULK_KNOCKBACK_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde005");

   private static final UUID HULK_SPEED_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde006");

   private static final UUID HULK_ATTACK_SPEED_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde007");

   /**
    * This is a probability in the range 0 to 1, so 0.25 means one chance in four.
    */
   private static final double EMPTY_INJECTION_POWER_LOSS_CHANCE = 0.25;

   private static final BlockPos NECROSWORD_POS = new BlockPos(-33333, 96, 33333);

   private static final String NECROSWORD_WORLD_CREATED_TAG = "GalaxyNecroswordStructureCreated";

   private static final String NECROSWORD_CLAIMED_TAG = "GalaxyNecroswordClaimed";

   private static final String NECROSWORD_KILLS_KEY = "GalaxyPassiveKills";

   private static final String NECROSWORD_HORRIFIC_ADVANCEMENT = "galaxy:necrosword/horrific";

   private static final String NECROSWORD_GODSLAYER_ADVANCEMENT = "galaxy:necrosword/godslayer";

   private static final String QUICKSILVER_SUPER_SPEED_TAG = "galaxy_quicksilver_super_speed";

   private static final String STRANGE_POWER_TO_GIVE = "galaxy:strange";

   private static final String STRANGE_POWER_LOADED_TAG = "galaxy_strange_power_loaded";

   private static final String STRANGE_OPEN_PORTAL_TAG = "galaxy_strange_open_portal";

   private static final String STRANGE_CLOSE_PORTAL_TAG = "galaxy_strange_close_portal";

   private static final String STRANGE_PORTAL_MODE_PULSE_TAG = "galaxy_strange_portal_mode_pulse";

   private static final String STRANGE_BOLTS_TAG = "galaxy_strange_bolts";

   private static final String STRANGE_RING_BURST_TAG = "galaxy_strange_ring_burst";

   private static final String STRANGE_MIRROR_TRAP_TAG = "galaxy_strange_mirror_trap";

   private static final String STRANGE_SERAPHIM_PULSE_TAG = "galaxy_strange_seraphim_pulse";

   private static final String STRANGE_DIMENSIONAL_SLASH_TAG = "galaxy_strange_dimensional_slash";

   private static final String STRANGE_ASTRAL_BANISHMENT_TAG = "galaxy_strange_astral_banishment";

   private static final String STRANGE_ELDRITCH_BLADES_TAG = "galaxy_strange_eldritch_blades";

   private static final String STRANGE_MIRROR_PRISON_TAG = "galaxy_strange_mirror_prison";

   private static final String STRANGE_RUNE_FIELD_TAG = "galaxy_strange_rune_field";

   private static final String STRANGE_CRIMSON_CHAINS_TAG = "galaxy_strange_crimson_chains";

   private static final String STRANGE_RELIC_BURST_TAG = "galaxy_strange_relic_burst";

   private static final String STRANGE_BALTHAK_LIGHTNING_TAG = "galaxy_strange_balthak_lightning";

   private static final String STRANGE_PORTAL_TRAP_TAG = "galaxy_strange_portal_trap";

   private static final String STRANGE_SANCTUM_NOVA_TAG = "galaxy_strange_sanctum_nova";

   private static final String STRANGE_ASTRAL_STRIKE_PULSE_TAG = "galaxy_strange_astral_strike_pulse";

   private static final String STRANGE_MIRROR_DIMENSION_TAG = "galaxy_strange_mirror_dimension";

   private static final String STRANGE_MIRROR_MODE_PULSE_TAG = "galaxy_strange_mirror_mode_pulse";

   private static final String STRANGE_MIRROR_SHIFT_TAG = "galaxy_strange_mirror_shift";

   private static final String STRANGE_MIRROR_WALL_TAG = "galaxy_strange_mirror_wall";

   private static final String STRANGE_MIRROR_PLATFORM_TAG = "galaxy_strange_mirror_platform";

   private static final String STRANGE_MIRROR_SPIKES_TAG = "galaxy_strange_mirror_spikes";

   private static final String STRANGE_MIRROR_BRIDGE_TAG = "galaxy_strange_mirror_bridge";

   private static final String STRANGE_MIRROR_STAIRS_TAG = "galaxy_strange_mirror_stairs";

   private static final String STRANGE_SUPREME_TAG_PREFIX = "galaxy_strange_supreme_";

   private static final String STRANGE_SUPREME_POWER = "galaxy:strange_supreme";

   private static final String STRANGE_SUPREME_TIME_POWER = "galaxy:strange_supreme_time";

   private static final String STRANGE_ALCHEMIST_POWER = "galaxy:strange_alchemist";

   /**
    * The values of these NBT keys and tag strings are what gets stored on entities. Renaming one
    * orphans any data already saved under the old text.
    */
   private static final String STRANGE_SUPREME_TIME_LOADED_KEY = "GalaxyStrangeSupremeTimePowerLoaded";

   /**
    * The V2 key and the legacy key below are separate entries. Data written under either is only
    * found by the string it was written with.
    */
   private static final String STRANGE_SUPREME_INVISIBLE_UNTIL_KEY = "GalaxyStrangeSupremeInvisibleUntilV2";

   private static final String STRANGE_SUPREME_LEGACY_INVISIBLE_UNTIL_KEY = "GalaxyStrangeSupremeInvisibleUntil";

   private static final String STRANGE_SUPREME_TELEKINESIS_TARGET_KEY = "GalaxyStrangeSupremeTelekinesisTarget";

   private static final String STRANGE_SUPREME_TELEKINESIS_UNTIL_KEY = "GalaxyStrangeSupremeTelekinesisUntil";

   private static final String STRANGE_SUPREME_TELEKINESIS_ACTIVE_KEY = "GalaxyStrangeSupremeTelekinesisActive";

   private static final String STRANGE_SUPREME_SLOW_UNTIL_KEY = "GalaxyStrangeSupremeSlowUntil";

   private static final String STRANGE_SUPREME_SLOW_ACTIVE_KEY = "GalaxyStrangeSupremeSlowActive";

   private static final String STRANGE_SUPREME_LOOP_UNTIL_KEY = "GalaxyStrangeSupremeLoopUntil";

   private static final String STRANGE_SUPREME_LOOP_ACTIVE_KEY = "GalaxyStrangeSupremeLoopActive";

   private static final String STRANGE_SUPREME_LOOP_CYCLE_START_KEY = "GalaxyStrangeSupremeLoopCycleStart";

   /**
    * This is the only public tag constant, so code outside this class may refer to it.
    */
   public static final String STRANGE_TEMPORAL_CAST_TAG = "galaxy_strange_temporal_cast_active";

   private static final String STRANGE_ALCHEMIST_TAG_PREFIX = "galaxy_strange_alchemist_";

   private static final String STRANGE_MIRROR_WORLD_POWER = "galaxy:strange_mirror_dimension";

   private static final String STRANGE_MIRROR_WORLD_POWER_TAG = "galaxy_strange_mirror_world_power_loaded";

   private static final String SLING_RING_ITEM_ID = "galaxy:sling_ring";

   private static final String PORTAL_RING_ITEM_ID = "galaxy:portal_ring";

   /**
    * This holds the same text as PORTAL_RING_ITEM_ID, but it is used as the power id to grant.
    */
   private static final String SLING_RING_POWER_TO_GIVE = "galaxy:portal_ring";

   private static final String SLING_RING_POWER_LOADED_TAG = "galaxy_portal_ring_power_loaded";

   private static final String SLING_RING_PORTAL_MODE_PULSE_TAG = "galaxy_portal_ring_portal_mode_pulse";

   /**
    * This is a mutable static, not a constant. Its value is held in memory only and starts as true
    * whenever the class loads.
    */
   private static boolean STRANGE_PORTALS_AUTO_CLOSE = true;

   private static final Map<UUID, StrangePortalTarget> STRANGE_PORTAL_TARGETS = new HashMap<>();

   private static final Map<String, DimensionalBeaconState> DIMENSIONAL_BEACONS = new HashMap<>();

   private static final Map<String, StrangePortalTarget> STRANGE_SAVED_POINTS = new HashMap<>();

   private static final Map<UUID, List<StrangePortalState>> STRANGE_ACTIVE_PORTALS = new HashMap<>();

   /**
    * The Integer values in these *_UNTIL maps are tick numbers at which the state ends, not
    * durations.
    */
   private static final Map<UUID, Integer> STRANGE_PORTAL_MODE_UNTIL = new HashMap<>();

   private static final Map<UUID, StrangeAstralState> STRANGE_ASTRAL_STATES = new HashMap<>();

   private static final Map<UUID, Integer> STRANGE_ASTRAL_STRIKE_UNTIL = new HashMap<>();

   /**
    * The value is in ticks. At the usual 20 ticks per second, 400 ticks is 20 seconds.
    */
   private static final int STRANGE_ASTRAL_HIT_TICKS = 400;

   private static final Map<UUID, Integer> SLING_RING_PORTAL_MODE_UNTIL = new HashMap<>();

   private static final Map<UUID, Integer> SLING_RING_PORTAL_COOLDOWN_UNTIL = new HashMap<>();

   private static final Map<UUID, Integer> STRANGE_MIRROR_MODE_UNTIL = new HashMap<>();

   private static final Map<UUID, Integer> STRANGE_PORTAL_WARNING_UNTIL = new HashMap<>();

   /**
    * The key is a BlockPos with no dimension attached. The same coordinates in two dimensions
    * share one entry.
    */
   private static final Map<BlockPos, Integer> STRANGE_TEMP_MIRROR_BLOCKS = new HashMap<>();

   /**
    * 120 ticks is 6 seconds at 20 ticks per second.
    */
   private static final int WANDA_CHAOS_BIND_TICKS = 120;

   private static final String WANDA_POWER_TO_GIVE = "galaxy:wanda";

   private static final String QUICKSILVER_POWER_TO_GIVE = "galaxy:quicksilver";

   private static final String QUICKSILVER_POWER_ALIAS_TO_GIVE = "galaxy:pietro_maximoff";

   private static final String DOOM_POWER_LOADED_TAG = "galaxy_doom_power_loaded";

   private static final String DOOM_ENERGY_BLAST_TAG = "galaxy_doom_energy_blast";

   private static final String DOOM_SHIELD_TAG = "galaxy_doom_shield";

   private static final String DOOM_CHAIN_LIGHTNING_TAG = "galaxy_doom_chain_lightning";

   private static final String DOOM_SUMMON_BOTS_TAG = "galaxy_doom_summon_bots";

   private static final String DOOM_TECH_CONTROL_TAG = "galaxy_doom_tech_control";

   private static final String DOOM_PORTAL_TAG = "galaxy_doom_portal";

   private static final String DOOM_JUDGEMENT_TAG = "galaxy_doom_judgement";

   private static final String DOOM_TELEKINESIS_TAG = "galaxy_doom_telekinesis";

   private static final String DOOM_DRONE_STRIKE_TAG = "galaxy_doom_drone_strike";

   private static final String DOOM_SEAL_TAG = "galaxy_doom_seal";

   private static final String DOOM_SURVEILLANCE_DRONE_TAG = "galaxy_doom_surveillance_drone";

   private static final String DOOM_SURVEILLANCE_TARGET_TAG_PREFIX = "galaxy_doom_watch_target_";

   private static final Map<UUID, DoomSurveillanceState> DOOM_SURVEILLANCE = new HashMap<>();

   private static final Map<UUID, Integer> DOOM_SURVEILLANCE_DRONE_COOLDOWNS = new HashMap<>();

   /**
    * 1800 ticks is 90 seconds at 20 ticks per second.
    */
   private static final int DOOM_SURVEILLANCE_DRONE_COOLDOWN_TICKS = 1800;

   private static final String FIRE_GOD_POWER_LOADED_TAG = "galaxy_fire_god_power_loaded";

   private static final String FIRE_GOD_BEAM_TAG = "galaxy_fire_god_beam";

   private static final String FIRE_GOD_BURST_TAG = "galaxy_fire_god_burst";

   private static final String FIRE_GOD_METEOR_TAG = "galaxy_fire_god_meteor_rain";

   private static final String FIRE_GOD_PRISON_TAG = "galaxy_fire_god_prison";

   private static final String FIRE_GOD_SUN_BLADE_TAG = "galaxy_fire_god_sun_blade";

   private static final String FIRE_GOD_DOMAIN_TAG = "galaxy_fire_god_domain";

   private static final String FIRE_GOD_SOLAR_SPEAR_TAG = "galaxy_fire_god_solar_spear";

   private static final String FIRE_GOD_LAVA_WAVE_TAG = "galaxy_fire_god_lava_wave";

   private static final String FIRE_GOD_ASH_CURSE_TAG = "galaxy_fire_god_ash_curse";

   private static final String FIRE_GOD_FIRE_MINIONS_TAG = "galaxy_fire_god_fire_minions";

   private static final String FIRE_GOD_PHOENIX_REBIRTH_TAG = "galaxy_fire_god_phoenix_rebirth";

   private static final String FIRE_GOD_SUPER_FORM_TAG = "galaxy_fire_god_super_form";

   private static final String FIRE_GOD_PORTAL_TAG = "galaxy_fire_god_portal";

   private static final String FIRE_GOD_PORTAL_MODE_PULSE_TAG = "galaxy_fire_god_portal_mode_pulse";

   private static final String FIRE_GOD_CAGE_TAG = "galaxy_fire_god_cage";

   private static final String FIRE_GOD_CAGE_REMOVE_TAG = "galaxy_fire_god_cage_remove";

   private static final String FIRE_GOD_SUPERNOVA_TAG = "galaxy_fire_god_supernova";

   private static final ResourceKey<Level> FIRE_GOD_ALTAR_DIMENSION = Level.f_46429_;

   private static final BlockPos FIRE_GOD_ALTAR_POS = new BlockPos(6666, 129, 6666);

   /**
    * FIRE_GOD_ALTAR_GENERATED and FIRE_GOD_BOSS_SUMMONED are in-memory flags. They start as false
    * on every class load, whatever the world already contains.
    */
   private static boolean FIRE_GOD_ALTAR_GENERATED = false;

   private static boolean FIRE_GOD_BOSS_SUMMONED = false;

   private static final String FIRE_GOD_BOSS_TAG = "galaxy_fire_god_boss";

   private static final String FIRE_GOD_BOSS_PHASE2_TAG = "galaxy_fire_god_boss_phase2";

   private static final String FIRE_GOD_POWER_TO_GIVE = "galaxy:fire_god";

   private static final String FIRE_GOD_HEART_ITEM_ID = "galaxy:fire_god_heart";

   private static final Map<UUID, Integer> FIRE_GOD_BOSS_LAST_HIT_TICK = new HashMap<>();

   private static final Map<UUID, UUID> FIRE_GOD_BOSS_LAST_ATTACKER = new HashMap<>();

   private static final Set<String> FIRE_GOD_ALTAR_INSERTED_CELLS = new HashSet<>();

   private static boolean DOOM_ALTAR_GENERATED = false;

   /**
    * This starts as null, so any reader must handle a null position.
    */
   private static BlockPos DOOM_ALTAR_POS = null;

   /**
    * This has the same id as SPACE_STONE_ITEM.
    */
   private static final String ACTIVATOR_ITEM = "infinity:space_stone";

   private static final Map<UUID, Integer> WANDA_CHAOS_BIND_END_TICK = new HashMap<>();

   private static final Set<UUID> WANDA_CHAOS_BIND_LOCKED = new HashSet<>();

   private static final String CENTER_BLOCK = "minecraft:diamond_block";

   private static final String SIDE_BLOCK = "palladium:titanium_block";

   private static final String CORNER_BLOCK = "palladium:vibranium_block";

   private static final String CORNER_TORCH = "minecraft:soul_torch";

   private static final String USED_CENTER_BLOCK = "minecraft:prismarine";

   private static final String USED_SIDE_BLOCK = "minecraft:coal_block";

   private static final String USED_CORNER_BLOCK = "minecraft:iron_block";

   private static final String USED_CORNER_TORCH = "minecraft:torch";

   private static final String POWER_TO_GIVE = "galaxy:galactus_power";

   private static final String VISION_POWER_TO_GIVE = "galaxy:vision";

   private static final String VISION_MIND_STONE_ITEM = "infinity:mind_stone";

   private static final String SCEPTER_ITEM = "infinity:scepter";

   private static final String LOKI_POWER_TO_GIVE = "galaxy:loki";

   private static final String LOKI_DISGUISE_POWER_TO_GIVE = "galaxy:loki_disguise";

   private static final String LOKI_LEGACY_POWER_TO_REMOVE = "galaxy:loki_shell";

   private static final String LOKI_POWER_LOADED_TAG = "galaxy_loki_power_loaded";

   private static final String LOKI_TRANSFORMATION_TOGGLE_TAG = "galaxy_loki_transformation_toggle";

   private static final String LOKI_TRANSFORMATION_ACTIVE_TICK_TAG = "galaxy_loki_transformation_active_tick";

   private static final String LOKI_TRANSFORMATION_WAS_ACTIVE_TAG = "galaxy_loki_transformation_was_active";

   private static final String LOKI_TRANSFORMATION_TOGGLE_PREV_TAG = "galaxy_loki_transformation_toggle_prev";

   private static final String LOKI_SHELL_ACTIVE_TAG = "galaxy_loki_shell_active";

   private static final String LOKI_CLOAK_ACTIVE_TICK_TAG = "galaxy_loki_cloak_active_tick";

   private static final String LOKI_CLOAK_TOGGLE_PRESSED_TAG = "galaxy_loki_cloak_toggle_pressed";

   private static final String LOKI_CLOAK_ENABLED_TAG = "galaxy_loki_cloak_enabled";

   private static final String LOKI_CLOAK_WAS_ACTIVE_TAG = "galaxy_loki_cloak_was_active";

   private static final String LOKI_CLOAK_CLIENT_ACTIVE_TAG = "galaxy_loki_cloak_client_active";

   private static final String LOKI_ILLUSION_PULSE_TAG = "galaxy_loki_illusion_pulse";

   private static final String LOKI_TRICKSTER_TELEPORT_TAG = "galaxy_loki_trickster_teleport";

   private static final String LOKI_RETURN_POINT_TAG = "galaxy_loki_return_point";

   private static final String LOKI_RETURN_POINT_NBT = "GalaxyLokiReturnPoint";

   private static final String POWER_STONE_ITEM = "infinity:power_stone";

   private static final String SOUL_STONE_ITEM = "infinity:soul_stone";

   private static final String SPACE_STONE_ITEM = "infinity:space_stone";

   private static final String TESSERACT_ITEM = "infinity:tesseract";

   private static final String REALITY_STONE_ITEM = "infinity:reality_stone";

   private static final String AETHER_ITEM = "infinity:aether";

   private static final String TIME_STONE_ITEM = "infinity:time_stone";

   private static final String EYE_OF_AGAMOTTO_ITEM = "infinity:eye_of_agamotto";

   private static final String INFINITY_GAUNTLET_ITEM = "infinity:infinity_gauntlet";

   private static final String INFINITY_ULTRON_CONTAINER_ITEM = "ultron:ultron_boots";

   /**
    * Map.of builds an immutable map. It rejects null and duplicate keys, and it gives no fixed
    * iteration order. A single item id listed under two keys is not rejected.
    */
   private static final Map<String, List<String>> UNIQUE_INFINITY_GROUPS = Map.of("Камень Разума", List.of("infinity:mind_stone", "infinity:scepter"), "Камень Силы", List.of("infinity:power_stone"), "Камень Души", List.of("infinity:soul_stone"), "Камень Пространства", List.of("infinity:space_stone", "infinity:tesseract"), "Камень Реальности", List.of("infinity:reality_stone", "infinity:aether"), "Камень Времени", List.of("infinity:time_stone", "infinity:eye_of_agamotto"));

   private static final String VISION_MIND_STONE_TAG = "galaxy_vision_mind_stone_active";

   private static final String VISION_TRAP_TAG = "galaxy_vision_trapped";

   private static final String VISION_STONE_SUPPRESSION_TAG = "galaxy_vision_stone_suppression";

   private static final String HIDDEN_NAMETAG_TEAM = "galaxy_hidden_names";
   private static final int PRISON_RADIUS = 5;

   /**
    * targetId is an int, while the matching id in HulkPunchImpactState is a UUID. regrabTick is a
    * long tick value, and slamChainRemaining counts down the slams that are left.
    */
   private record HulkRampageRegrabState(int targetId, long regrabTick, int slamChainRemaining) {
   }

   /**
    * landingDamage and craterRadius are stored when the launch happens, so later changes to the
    * source do not affect this impact.
    */
   private record HulkPunchImpactState(UUID hulkId, long launchedTick, float landingDamage, double craterRadius) {
   }

   /**
    * Every field except owner, immersiveSource and immersiveReverse has a default. A freshly
    * created state has usable dimension, position and direction values before anything is
    * assigned.
    */
   private static class StrangePortalState {
      UUID owner;

      String sourceDimension = "minecraft:overworld";

      BlockPos sourcePos = BlockPos.f_121853_;

      String targetDimension = "minecraft:overworld";

      BlockPos targetPos = BlockPos.f_121853_;

      Direction direction = Direction.NORTH;

      /**
       * expiresTick, createdTick and closingUntilTick are absolute tick numbers. All three start
       * at 0.
       */
      int expiresTick = 0;

      int createdTick = 0;

      int closingUntilTick = 0;

      /**
       * mirrorPortal, firePortal and slingRingPortal are independent booleans. Nothing in this
       * class stops more than one from being true at once.
       */
      boolean mirrorPortal = false;

      boolean firePortal = false;

      boolean slingRingPortal = false;

      /**
       * These two have no default and stay null until they are assigned.
       */
      UUID immersiveSource;

      UUID immersiveReverse;
   }

   private static class DoomSurveillanceState {
      final UUID target;

      final String targetName;

      int startedTick;

      int nextChatReminderTick;

      /**
       * A null targetName is replaced with "unknown", so targetName is never null after
       * construction.
       */
      DoomSurveillanceState(UUID target, String targetName, int startedTick) {
         this.target = target;
         this.targetName = targetName == null ? "unknown" : targetName;
         this.startedTick = startedTick;
         // The first reminder comes 1200 ticks after the start. For example, a state started at
         // tick 500 first reminds at tick 1700, which is 60 seconds later at 20 ticks per second.
         this.nextChatReminderTick = startedTick + 1200;
      }
   }

   /**
    * This holds two separate poses: the body position and rotation in x, y, z, yRot and xRot, and
    * a second set for the camera. The two are kept apart so each can be restored on its own.
    */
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

      /**
       * untilTick is an absolute tick number, like the other *Until values.
       */
      int untilTick;

      boolean selfToggle;
   }
}
