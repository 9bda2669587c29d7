package com.quavilio.galactus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    /**
     * Ticks are held as long here, while the portal, cage and vision maps use int ticks. Values
     * need converting when they are compared across the two.
     */
    private record InfinityGauntletTheft(UUID ownerId, long startTick, long lastHoldTick) {}
    /**
     * As a record, equals compares every component, including lastIntentionalTick. Two snapshots
     * with the same pose but different ticks are therefore not equal.
     */
    private record IntentionalActivity(
            float yaw,
            float pitch,
            boolean shift,
            boolean sprinting,
            int selectedSlot,
            long lastIntentionalTick
    ) {}
    private static class PrisonSuppressorState {
        UUID owner;
        /**
         * Every new suppressor starts enabled.
         */
        boolean enabled = true;
        String dimension;

        PrisonSuppressorState(UUID owner, String dimension) {
            this.owner = owner;
            // A null or blank dimension becomes "minecraft:overworld", so dimension is never null
            // or blank after construction.
            this.dimension = dimension != null && !dimension.isBlank() ? dimension : "minecraft:overworld";
        }
    }
    private static class ScarletAltarState {
        boolean scepterInserted = false;
        String insertedItemId = "infinity:scepter";

        /**
         * A null or blank id is written as the default, so save and load agree on one fallback.
         */
        net.minecraft.nbt.CompoundTag save() {
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            tag.m_128379_("scepterInserted", scepterInserted);
            tag.m_128359_("insertedItemId", insertedItemId != null && !insertedItemId.isBlank() ? insertedItemId : "infinity:scepter");
            return tag;
        }

        /**
         * A null tag gives the default state: no scepter inserted and the default item id.
         */
        static ScarletAltarState load(net.minecraft.nbt.CompoundTag tag) {
            ScarletAltarState state = new ScarletAltarState();
            if (tag != null) {
                state.scepterInserted = tag.m_128471_("scepterInserted");
                state.insertedItemId = tag.m_128441_("insertedItemId") ? tag.m_128461_("insertedItemId") : "infinity:scepter";
                // Covers a stored id that is present but blank, so the loaded state never holds an
                // empty id.
                if (state.insertedItemId == null || state.insertedItemId.isBlank()) state.insertedItemId = "infinity:scepter";
            }
            return state;
        }
    }
    /**
     * Defaults describe an inactive portal at 0, 80, 0 in the overworld with no owner, so owner
     * must be null-checked.
     */
    private static class DoomPortalState {
        boolean active = false;
        int closingUntilTick = 0;
        int openingStartedTick = 0;
        String dimension = "minecraft:overworld";
        int x = 0;
        int y = 80;
        int z = 0;
        UUID owner = null;
        String sourceDimension = "minecraft:overworld";
    }
    /**
     * The protected-block set is stored as passed, not copied, so later changes the caller makes
     * to that set show up here.
     */
    private static class ActiveRitual {
        final String dimension;
        final BlockPos center;
        final java.util.Set<String> protectedBlocks;
        final UUID player;
        ActiveRitual(String dimension, BlockPos center, java.util.Set<String> protectedBlocks, UUID player) {
            this.dimension = dimension;
            this.center = center;
            this.protectedBlocks = protectedBlocks;
            this.player = player;
        }
    }

    /**
     * All fields are final, so changing a pending portal means replacing the map entry with a new
     * object.
     */
    private static class FirePortalState {
        final ServerLevel level;
        final net.minecraft.world.phys.Vec3 pos;
        final float yaw;
        final int expiresTick;
        FirePortalState(ServerLevel level, net.minecraft.world.phys.Vec3 pos, float yaw, int expiresTick) {
            this.level = level;
            this.pos = pos;
            this.yaw = yaw;
            this.expiresTick = expiresTick;
        }
    }

    /**
     * Immutable once built; an expiry or endpoint change requires a new pair in the list.
     */
    private static class FirePortalPair {
        final ServerLevel sourceLevel;
        final net.minecraft.world.phys.Vec3 a;
        final ServerLevel targetLevel;
        final net.minecraft.world.phys.Vec3 b;
        final int expiresTick;
        final UUID owner;
        FirePortalPair(ServerLevel sourceLevel, net.minecraft.world.phys.Vec3 a, ServerLevel targetLevel, net.minecraft.world.phys.Vec3 b, int expiresTick, UUID owner) {
            this.sourceLevel = sourceLevel;
            this.a = a;
            this.targetLevel = targetLevel;
            this.b = b;
            this.expiresTick = expiresTick;
            this.owner = owner;
        }
    }

    /**
     * Owner and target are kept as UUIDs, so the entities have to be looked up again whenever they
     * are needed.
     */
    private static class FireCageState {
        final ServerLevel level;
        final net.minecraft.world.phys.Vec3 center;
        final UUID owner;
        final UUID target;
        final int expiresTick;
        FireCageState(ServerLevel level, net.minecraft.world.phys.Vec3 center, UUID owner, UUID target, int expiresTick) {
            this.level = level;
            this.center = center;
            this.owner = owner;
            this.target = target;
            this.expiresTick = expiresTick;
        }
    }

    /**
     * Only ticks can change after construction; the action is fixed.
     */
    private static class ScheduledTask {
        int ticks;
        final Runnable action;
        ScheduledTask(int ticks, Runnable action) {
            this.ticks = ticks;
            this.action = action;
        }
    }

    /**
     * ticksLeft is the only mutable field; both endpoints are fixed at construction.
     */
    private static class SpacePortalEndpoint {
        final ResourceKey<Level> fromDimension;
        final BlockPos fromPos;
        final ResourceKey<Level> toDimension;
        final BlockPos toPos;
        int ticksLeft;

        SpacePortalEndpoint(ResourceKey<Level> fromDimension, BlockPos fromPos,
                            ResourceKey<Level> toDimension, BlockPos toPos, int ticksLeft) {
            this.fromDimension = fromDimension;
            this.fromPos = fromPos;
            this.toDimension = toDimension;
            this.toPos = toPos;
            this.ticksLeft = ticksLeft;
        }
    }

    /**
     * The anchor is stored as dimension key, position and view rotation together, with the game
     * mode held next to them.
     */
    private record VisionObservationState(UUID target, ResourceKey<Level> anchorDimension, Vec3 anchor, float yRot, float xRot, GameType previousGameMode) {}
    /**
     * Being a record, equality and hashing use both the dimension and the position, so the same
     * coordinates in two dimensions are separate entries in the site sets.
     */
    private record DoomTechSite(String dimension, BlockPos pos) {}

    /**
     * Set.of rejects duplicates and nulls while the class initializes, so adding an id that is
     * already listed makes the whole class fail to load. The set is immutable, and lookups need
     * the exact "namespace:path" string.
     */
    private static final Set<String> PRISON_BLOCKED_ABILITY_TYPES = Set.of(
"ninjago:aoe_motion",
"ninjago:block_telekinesis",
"ninjago:create_amount",
"ninjago:create_block",
"ninjago:create_entity",
"ninjago:create_item",
"ninjago:creation_title",
"ninjago:destroy_block",
"ninjago:destroy_block_radius",
"ninjago:destroy_half_entity",
"ninjago:destroy_held_items",
"ninjago:duplicate_item",
"ninjago:dynamic_size",
"ninjago:energy_element_scroll_down",
"ninjago:energy_element_scroll_up",
"ninjago:energy_element_title",
"ninjago:energy_element_transfer",
"ninjago:entity_damage",
"ninjago:entity_motion",
"ninjago:entity_summon",
"ninjago:jitzu_attributes",
"ninjago:jitzu_begin",
"ninjago:jitzu_effect",
"ninjago:jitzu_element_particles",
"ninjago:jitzu_element_sounds",
"ninjago:jitzu_end",
"ninjago:jitzu_sounds",
"ninjago:jitzu_tick",
"ninjago:lightning_teleport",
"ninjago:motion",
"ninjago:projectile",
"ninjago:prop_motion",
"ninjago:property_change",
"ninjago:property_stat",
"ninjago:property_title",
"ninjago:saturation_stop",
"ninjago:scoreboard_title",
"ninjago:telekinesis",
"ninjago:teleport",
"powerborne:entity_kill",
"powerborne:god_mode",
"powerborne:respiration",
"powerborne:screen_shake",
"powerborne:set_property",
"powerborne:set_stand_property",
"powerborne:shadow_entity",
"powerborne:teleport",
	"geckolib:armor_animation",
	"geckolib:render_layer_animation",
	"satsu_iron_man_addon:ability_list",
	"satsu_iron_man_addon:add_power_per_tick",
	"satsu_iron_man_addon:curios_slot_durability",
	"satsu_iron_man_addon:curse_of_binding_modifier",
	"satsu_iron_man_addon:destroy_block",
	"satsu_iron_man_addon:effect_immunity",
	"satsu_iron_man_addon:entity_damage",
	"satsu_iron_man_addon:item_nbt_modifier",
	"satsu_iron_man_addon:item_nbt_property_sync",
	"satsu_iron_man_addon:item_nbt_to_property",
	"satsu_iron_man_addon:item_repairer",
	"satsu_iron_man_addon:mastery_gain_prop",
	"satsu_iron_man_addon:mastery_prop",
	"satsu_iron_man_addon:multi_attribute_modifier",
	"satsu_iron_man_addon:nbt_modifier",
	"satsu_iron_man_addon:palladium_property_modifier",
	"satsu_iron_man_addon:particle_dome",
	"satsu_iron_man_addon:prevent_drop",
	"satsu_iron_man_addon:projectile_with_offset",
	"satsu_iron_man_addon:prop_tell",
	"satsu_iron_man_addon:property_stat_modifier",
	"satsu_iron_man_addon:property_to_item_nbt",
	"satsu_iron_man_addon:scoreboard_ability",
	"satsu_iron_man_addon:set_property",
	"satsu_iron_man_addon:set_property_string",
	"satsu_iron_man_addon:superpower",
	"satsu_iron_man_addon:teleport",
	"satsu_iron_man_addon:user_identity",
	"phantom_pe:telekinesis",
	"afomni:aoe_damage",
	"afomni:chroma_leap",
	"afomni:vax_leap",
	"palladium:ability_wheel",
	"palladium:aim",
	"palladium:animation_timer",
	"palladium:attribute_modifier",
	"palladium:command",
	"palladium:damage_immunity",
	"palladium:disable_hotbar_scroll",
	"palladium:dual_wielding",
	"palladium:dummy",
	"palladium:energy_beam",
	"palladium:energy_blast",
	"palladium:entity_glow",
	"palladium:fire_aspect",
	"palladium:fluid_walking",
	"palladium:gui_overlay",
	"palladium:healing",
	"palladium:hide_body_part",
	"palladium:immortality",
	"palladium:intangibility",
	"palladium:invisibility",
	"palladium:lock_armor",
	"palladium:name_change",
	"palladium:particles",
	"palladium:play_sound",
	"palladium:player_skin_change",
	"palladium:projectile",
	"palladium:remove_body_part",
	"palladium:render_layer",
	"palladium:render_layer_by_accessory_slot",
	"palladium:repeating_animation_timer",
	"palladium:restrict_slots",
	"palladium:sculk_immunity",
	"palladium:shader_effect",
	"palladium:show_both_arms",
	"palladium:shrink_body_overlay",
	"palladium:size",
	"palladium:skin_change",
	"palladium:slowfall",
	"palladium:text_overlay",
	"palladium:tool_hands",
	"palladium:trail",
	"palladium:vibrate",
	"palladium:water_walk",
	"alienevo:apply_dna_from_prototype_core",
	"alienevo:astro_chargepunch",
	"alienevo:astro_laser_damage",
	"alienevo:astro_punch_air_damage",
	"alienevo:astro_punch_damage",
	"alienevo:astrojump",
	"alienevo:back_attack_reduction",
	"alienevo:block_particle_feet",
	"alienevo:block_placer",
	"alienevo:block_wave",
	"alienevo:bounce",
	"alienevo:charge_leap",
	"alienevo:chromastone_tick",
	"alienevo:couple",
	"alienevo:craft_blueprint",
	"alienevo:create_all_dna_prototype_core",
	"alienevo:crystal_pillar",
	"alienevo:custom_projectile",
	"alienevo:cycle_position",
	"alienevo:decouple",
	"alienevo:decrease_digit",
	"alienevo:display_code",
	"alienevo:elytra_flight",
	"alienevo:energy_beam",
	"alienevo:entity_damage",
	"alienevo:entity_vacuum",
	"alienevo:explosion",
	"alienevo:fire_beam",
	"alienevo:fire_immunity",
	"alienevo:fire_particle_bridge",
	"alienevo:flatten",
	"alienevo:freeze_immunity",
	"alienevo:glow_color_module",
	"alienevo:goo_fire",
	"alienevo:increase_digit",
	"alienevo:infinity",
	"alienevo:invulnerable",
	"alienevo:line_block_wave",
	"alienevo:line_bridge",
	"alienevo:motion",
	"alienevo:motion_dash",
	"alienevo:motion_roll",
	"alienevo:motion_to_entity",
	"alienevo:motion_water",
	"alienevo:omni_properties",
	"alienevo:omnitrix_cycle_next",
	"alienevo:omnitrix_cycle_next_animated",
	"alienevo:omnitrix_cycle_playlists",
	"alienevo:omnitrix_cycle_previous",
	"alienevo:omnitrix_cycle_sounds",
	"alienevo:omnitrix_detransform",
	"alienevo:omnitrix_timer",
	"alienevo:omnitrix_transform",
	"alienevo:omnitrix_transform_slot",
	"alienevo:ore_detector",
	"alienevo:particle_bridge",
	"alienevo:particle_ring",
	"alienevo:primary_color_module",
	"alienevo:pyro_surf",
	"alienevo:recharge",
	"alienevo:retrieve_armor",
	"alienevo:reveal_code",
	"alienevo:roll_damage",
	"alienevo:roll_leap",
	"alienevo:roll_sound",
	"alienevo:screenshake",
	"alienevo:screenshake_loop",
	"alienevo:secondary_color_module",
	"alienevo:simple_grapple",
	"alienevo:slower_hunger",
	"alienevo:sonic_clap",
	"alienevo:spike_dome",
	"alienevo:stat_ability",
	"alienevo:store_armor",
	"alienevo:wall_climb",
	"alienevo:wall_climb_small",
	"alienevo:wall_run",
	"alienevo:wall_run_java",
	"alienevo:y_motion",
	"corewithstuff:absorb",
	"corewithstuff:absorb_energy",
	"corewithstuff:adjust_prop_string",
	"corewithstuff:adjust_property_num",
	"corewithstuff:aoe_push",
	"corewithstuff:beams",
	"corewithstuff:charge_energy",
	"corewithstuff:detransform_nexus",
	"corewithstuff:dimension_warp",
	"corewithstuff:dynamic_attribute",
	"corewithstuff:effect_ray",
	"corewithstuff:entity_dash",
	"corewithstuff:evoker_fangs",
	"corewithstuff:grappling_hook",
	"corewithstuff:hunger",
	"corewithstuff:immortality",
	"corewithstuff:love_ray",
	"corewithstuff:mastery_system",
	"corewithstuff:mob_swap",
	"corewithstuff:open_cws_gui",
	"corewithstuff:open_nexus_gui",
	"corewithstuff:particles",
	"corewithstuff:player_ride",
	"corewithstuff:power_config",
	"corewithstuff:power_copy_gui",
	"corewithstuff:power_give_gui",
	"corewithstuff:power_manage_gui",
	"corewithstuff:power_scanner",
	"corewithstuff:power_steal_gui",
	"corewithstuff:projectile",
	"corewithstuff:prop_tell",
	"corewithstuff:remote_swap",
	"corewithstuff:rng_roll",
	"corewithstuff:score_to_energy",
	"corewithstuff:screenshake",
	"corewithstuff:size_change",
	"corewithstuff:store",
	"corewithstuff:surface_movement",
	"corewithstuff:telekinesis",
	"corewithstuff:telekinesis_pull",
	"corewithstuff:telekinesis_push",
	"corewithstuff:telekinesis_throw",
	"corewithstuff:text_overlay",
	"corewithstuff:toughlungs",
	"corewithstuff:trails",
	"corewithstuff:web_swing",
	"corewithstuff:wormhole_gui",
	"kubejs:telekinesis/boost_ability",
	"kubejs:telekinesis/boost_sharing",
	"kubejs:telekinesis/boost_sharing_raytrace",
	"kubejs:telekinesis/boost_toggle",
	"kubejs:telekinesis/psyco_ability",
	"kubejs:telekinesis/psyco_scroll_down",
	"kubejs:telekinesis/psyco_scroll_up",
	"kubejs:telekinesis/psyco_toggle",
	"kubejs:telekinesis/sharing_scroll_down",
	"kubejs:telekinesis/sharing_scroll_up",
	"kubejs:telekinesis/sharing_slot4",
	"kubejs:telekinesis/sharing_slot5",
	"kubejs:telekinesis/shield_ability",
	"simple:telekinesis",
	"simple:teleport",
	"gravecore:aoe_damage",
	"gravecore:aoe_knockback",
	"gravecore:bonemeal",
	"gravecore:dynamic_attribute_modifier",
	"gravecore:explode",
	"gravecore:forcefield",
	"gravecore:modify_fall_velocity",
	"gravecore:movement",
	"gravecore:no_burn",
	"gravecore:particle_aura",
	"gravecore:potion_punch",
	"gravecore:prevent_sprinting_trail",
	"gravecore:projectile",
	"gravecore:rotate",
	"gravecore:screenshake",
	"gravecore:screenshot",
	"gravecore:set_palladium_property_by_score",
	"gravecore:slash_spawn",
	"gravecore:step_down",
	"gravecore:swing_hand",
	"gravestone:aoe_damage",
	"gravestone:aoe_knockback",
	"gravestone:charged_knockback",
	"gravestone:drain_accessory_energy",
	"gravestone:drain_per_tick",
	"gravestone:dynamic_pehkui",
	"gravestone:explode",
	"gravestone:knockback",
	"gravestone:movement",
	"gravestone:no_fire",
	"gravestone:projectile",
	"gravestone:set_palladium_property_by_score",
	"gravestone:stat_ability",
	"gravestone:stone_index_detection",
	"gravestone:store_armour",
	"gravestone:telekinesis"

    );

    /**
     * Distances in blocks; the extract radius of 2.35 lies inside the 6.0 trap radius.
     */
    private static final double VISION_TRAP_RADIUS = 6.0D;
    private static final double VISION_TRAP_EXTRACT_RADIUS = 2.35D;

    /**
     * These tag strings must match exactly wherever the tags are added or checked.
     */
    private static final String RITUAL_POWERED_TAG = "galactus_ritual_powered";
    private static final String TRUE_FORM_TAG = "galactus_true_form_active";

    /**
     * These static collections are shared by every level and are not synchronized. They live as
     * long as the loaded class rather than a single world, so each entry has to be removed
     * explicitly.
     */
    private static final Map<String, ActiveRitual> ACTIVE_RITUALS = new HashMap<>();
    /**
     * Tasks keep their own countdown in ticks. Changing this list while it is being iterated would
     * throw ConcurrentModificationException.
     */
    private static final java.util.List<ScheduledTask> TASKS = new java.util.ArrayList<>();

    private static final Map<UUID, StrangePortalTarget> FIRE_GOD_PORTAL_TARGETS = new HashMap<>();
    private static final Map<UUID, Integer> FIRE_GOD_PORTAL_MODE_UNTIL = new HashMap<>();
    private static final Map<String, StrangePortalTarget> FIRE_GOD_SAVED_POINTS = new HashMap<>();
    private static final Map<UUID, FirePortalState> FIRE_GOD_PENDING_PORTAL = new HashMap<>();
    private static final java.util.List<FirePortalPair> FIRE_GOD_PORTALS = new java.util.ArrayList<>();
    private static final java.util.List<FireCageState> FIRE_GOD_CAGES = new java.util.ArrayList<>();
    private static final Map<UUID, Boolean> VISION_HUMAN_STATE = new HashMap<>();
    private static final Map<UUID, Integer> DEATH_NOTE_AWAITING_TARGET = new HashMap<>();
    private static final Map<UUID, String> VISION_STATE = new HashMap<>();
    private static final Map<UUID, Integer> VISION_LAST_DAMAGE_TICK = new HashMap<>();
    private static final Map<UUID, Integer> VISION_SHIELD_END_TICK = new HashMap<>();
    private static final Map<UUID, Integer> VISION_SHIELD_COOLDOWN_UNTIL = new HashMap<>();
    private static final Map<UUID, Integer> VISION_SHIELD_USAGE_TICKS = new HashMap<>();
    /**
     * 8 * 20 = 160 ticks, which is 8 seconds at 20 ticks per second.
     */
    private static final int VISION_SHIELD_COOLDOWN_TICKS = 8 * 20;
    /**
     * 15 * 20 = 300 ticks.
     */
    private static final int VISION_SHIELD_OVERHEAT_AFTER_TICKS = 15 * 20;
    /**
     * 60 * 20 = 1200 ticks.
     */
    private static final int VISION_SHIELD_OVERHEAT_COOLDOWN_TICKS = 60 * 20;

    private static final Map<UUID, UUID> VISION_PRIVATE_CHAT_TARGETS = new HashMap<>();
    private static final Map<UUID, VisionObservationState> VISION_OBSERVATIONS = new HashMap<>();
    private static final Map<UUID, InfinityGauntletTheft> INFINITY_GAUNTLET_THEFTS = new HashMap<>();
    /**
     * 7 * 20 = 140 ticks, kept as int while the other theft timings below are long.
     */
    private static final int INFINITY_GAUNTLET_THEFT_TICKS = 7 * 20;
    private static final double INFINITY_GAUNTLET_THEFT_RANGE = 2.75D;
    /**
     * 180 * 20L = 3600 ticks; the L makes the product a long.
     */
    private static final long INFINITY_THEFT_AFK_TICKS = 180 * 20L;
    /**
     * 30 * 20L = 600 ticks.
     */
    private static final long INFINITY_THEFT_COMBAT_WINDOW = 30 * 20L;
    /**
     * 60 * 20L = 1200 ticks.
     */
    private static final long INFINITY_THEFT_THIEF_COOLDOWN = 60 * 20L;
    /**
     * Zero ticks.
     */
    private static final long INFINITY_THEFT_OWNER_IMMUNITY = 0L;
    /**
     * One snapshot per player UUID; an entry stays until it is removed.
     */
    private static final Map<UUID, IntentionalActivity> INFINITY_ACTIVITY = new HashMap<>();
    private static final Map<UUID, Long> INFINITY_LAST_COMBAT = new HashMap<>();
    private static final Map<UUID, Long> INFINITY_LAST_DAMAGE = new HashMap<>();
    private static final Map<UUID, Long> INFINITY_THEFT_COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Long> INFINITY_THEFT_IMMUNITY = new HashMap<>();
    /**
     * Keyed by a group string, not a UUID, so a string that varies only in formatting counts as a
     * different group.
     */
    private static final Map<String, UUID> INFINITY_GROUP_OWNER = new HashMap<>();
    private static final Map<UUID, Integer> GATEWAY_TELEPORT_COOLDOWN = new HashMap<>();
    private static final Map<UUID, BlockPos> PLAYER_LAST_BLOCK_POS = new HashMap<>();
    private static final Map<UUID, Integer> PLAYER_STILL_TICKS = new HashMap<>();
    /**
     * Keyed by position alone, so the same coordinates in two dimensions share one entry; the
     * dimension is held only inside the value.
     */
    private static final Map<BlockPos, PrisonSuppressorState> PRISON_SUPPRESSOR_STATES = new HashMap<>();
    private static final Set<BlockPos> STONE_STORAGE_POSITIONS = new HashSet<>();
    /**
     * Keyed by string, unlike the position set above; entries in the two have to be kept in step
     * separately.
     */
    private static final Map<String, net.minecraft.nbt.CompoundTag> STONE_STORAGE_CONTENTS = new HashMap<>();
    private static final Set<String> STORED_INFINITY_GROUPS = new HashSet<>();

    private static final Set<BlockPos> GATEWAY_SPACE_STONE_POSITIONS = new HashSet<>();
    private static final java.util.List<SpacePortalEndpoint> ACTIVE_SPACE_PORTALS = new java.util.ArrayList<>();
    private static final Set<UUID> PLAYERS_SUPPRESSED_BY_PRISON = new HashSet<>();
    private static final Set<String> CACHED_PALLADIUM_POWER_IDS = new HashSet<>();
    /**
     * Starts at -1, before any tick has been recorded.
     */
    private static int LAST_POWER_CACHE_TICK = -1;
    private static final Map<BlockPos, SpaceGatewayState> SPACE_GATEWAY_STATES = new HashMap<>();
    /**
     * 100 ticks, which is 5 seconds at 20 ticks per second.
     */
    private static final int SPACE_GATEWAY_CLOSE_TICKS = 100;
    private static final Map<BlockPos, Integer> DOOM_DEPLOYMENT_STATION_COOLDOWNS = new HashMap<>();
    private static final Set<DoomTechSite> DOOM_RADAR_SITES = new HashSet<>();
    private static final Set<DoomTechSite> DOOM_DEPLOYMENT_STATION_SITES = new HashSet<>();
    /**
     * Holds strings; a name and a UUID string for the same player are distinct entries.
     */
    private static final Set<String> LATVERIA_DEFENSE_WHITELIST = new HashSet<>();
    private static final Set<UUID> PLAYERS_INSIDE_LATVERIA_DEFENSE = new HashSet<>();
    private static final Map<UUID, Integer> LATVERIA_DEFENSE_ATTACK_COOLDOWNS = new HashMap<>();
    /**
     * Static flag, shared by all levels, starting false at every class load.
     */
    private static boolean LATVERIA_DEFENSE_ENABLED = false;
    /**
     * Half the side length in blocks, so the full span is 100 blocks across.
     */
    private static final int LATVERIA_DEFENSE_HALF_SIZE = 50;
    /**
     * 90 * 20 = 1800 ticks.
     */
    private static final int LATVERIA_DEFENSE_ATTACK_COOLDOWN_TICKS = 90 * 20;

    private static final Map<BlockPos, DoomPortalState> DOOM_PORTAL_STATES = new HashMap<>();
    /**
     * 100 ticks, the same length as the gateway and sky invasion close timings.
     */
    private static final int DOOM_PORTAL_CLOSE_TICKS = 100;

    private static final Map<BlockPos, SkyInvasionState> SKY_INVASION_STATES = new HashMap<>();
    /**
     * 100 ticks.
     */
    private static final int SKY_INVASION_CLOSE_TICKS = 100;

    private static final Map<BlockPos, ScarletAltarState> SCARLET_ALTAR_STATES = new HashMap<>();

    /**
     * These flags start false on every class load and are shared by every level.
     */
    private static boolean DOOMSDAY_BATTLEWORLD_ACTIVE = false;
    private static boolean DOOMSDAY_BATTLEWORLD_PREPARED = false;
    private static boolean DOOMSDAY_EGO_SALVATION_READY = false;
    private static boolean DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN = false;
    private static final Map<UUID, Integer> DOOMSDAY_EXIT_PORTAL_COOLDOWN = new HashMap<>();
    /**
     * Null and empty until a creator is recorded, so callers must handle both.
     */
    private static UUID DOOMSDAY_CREATOR_UUID = null;
    private static String DOOMSDAY_CREATOR_NAME = "";
    private static final Set<BlockPos> DOOMSDAY_REALITY_ANCHORS = new HashSet<>();
    /**
     * Zero until a wave tick is scheduled.
     */
    private static int DOOMSDAY_NEXT_WAVE_TICK = 0;
    /**
     * The tag string must match exactly wherever it is added or checked.
     */
    private static final String DOOMSDAY_EMPEROR_FORM_TAG = "galaxy_doom_battleworld_emperor";

}
