package com.quavilio.galactus;

import com.quavilio.galactus.item.ModBlocks;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    private static boolean ETERNITY_GLOBAL_WISH_USED = false;
    private static String ETERNITY_GLOBAL_WISH_PLAYER = "";
    private static boolean STRANGE_PORTALS_AUTO_CLOSE = true;
    private static final Map<String, DimensionalBeaconState> DIMENSIONAL_BEACONS = new HashMap<>();
    private static final Map<String, StrangePortalTarget> STRANGE_SAVED_POINTS = new HashMap<>();

    private static final Map<String, UUID> INFINITY_GROUP_OWNER = new HashMap<>();
    private static final Set<BlockPos> STONE_STORAGE_POSITIONS = new HashSet<>();
    private static final Map<String, CompoundTag> STONE_STORAGE_CONTENTS = new HashMap<>();
    private static final Set<String> STORED_INFINITY_GROUPS = new HashSet<>();
    private static final Set<BlockPos> GATEWAY_SPACE_STONE_POSITIONS = new HashSet<>();
    private static final Map<BlockPos, SpaceGatewayState> SPACE_GATEWAY_STATES = new HashMap<>();
    private static final Set<DoomTechSite> DOOM_RADAR_SITES = new HashSet<>();
    private static final Set<DoomTechSite> DOOM_DEPLOYMENT_STATION_SITES = new HashSet<>();
    private static final Set<String> LATVERIA_DEFENSE_WHITELIST = new HashSet<>();
    private static boolean LATVERIA_DEFENSE_ENABLED = false;
    private static final Map<BlockPos, SkyInvasionState> SKY_INVASION_STATES = new HashMap<>();
    private static final Map<BlockPos, ScarletAltarState> SCARLET_ALTAR_STATES = new HashMap<>();
    private static boolean DOOMSDAY_BATTLEWORLD_ACTIVE = false;
    private static boolean DOOMSDAY_BATTLEWORLD_PREPARED = false;
    private static boolean DOOMSDAY_EGO_SALVATION_READY = false;
    private static boolean DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN = false;
    private static UUID DOOMSDAY_CREATOR_UUID = null;
    private static String DOOMSDAY_CREATOR_NAME = "";
    private static final Set<BlockPos> DOOMSDAY_REALITY_ANCHORS = new HashSet<>();
    private static GalaxySavedData GALAXY_SAVED_DATA = null;
    private static boolean GALAXY_DATA_LOADED = false;

    private static class ScarletAltarState {
        boolean scepterInserted = false;
        String insertedItemId = "infinity:scepter";

        /**
         * A null or blank item id is saved as "infinity:scepter". load applies the same fallback,
         * so the id is never blank.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("scepterInserted", scepterInserted);
            tag.m_128359_("insertedItemId", insertedItemId == null || insertedItemId.isBlank() ? "infinity:scepter" : insertedItemId);
            return tag;
        }

        static ScarletAltarState load(CompoundTag tag) {
            ScarletAltarState state = new ScarletAltarState();
            // A null tag yields the default state: no scepter inserted.
            if (tag == null) return state;
            state.scepterInserted = tag.m_128471_("scepterInserted");
            state.insertedItemId = tag.m_128441_("insertedItemId") ? tag.m_128461_("insertedItemId") : "infinity:scepter";
            if (state.insertedItemId == null || state.insertedItemId.isBlank()) state.insertedItemId = "infinity:scepter";
            return state;
        }
    }

    private static void handleStoneStorageIndicators(MinecraftServer server) {
        // Runs only on every fourth server tick, which limits the particle commands sent.
        if (server == null || (server.m_129921_() % 4) != 0) return;
        for (ServerLevel level : server.m_129785_()) {
            // Iterates over a copy because positions are removed inside the loop.
            for (BlockPos pos : new HashSet<>(STONE_STORAGE_POSITIONS)) {
                // Positions whose block is no longer the storage block are dropped.
                if (!level.m_8055_(pos).m_60713_(ModBlocks.INFINITY_STONE_STORAGE.get())) {
                    STONE_STORAGE_POSITIONS.remove(pos);
                    continue;
                }
                CompoundTag tag = getStorageTag(level, pos);
                drawStoneIndicator(level, pos, tag, "Камень Разума", 0.28, 0.35, "1.0 0.9 0.0");
                drawStoneIndicator(level, pos, tag, "Камень Силы", 0.50, 0.35, "0.55 0.0 1.0");
                drawStoneIndicator(level, pos, tag, "Камень Души", 0.72, 0.35, "1.0 0.45 0.0");
                drawStoneIndicator(level, pos, tag, "Камень Пространства", 0.28, 0.70, "0.0 0.35 1.0");
                drawStoneIndicator(level, pos, tag, "Камень Реальности", 0.50, 0.70, "1.0 0.0 0.05");
                drawStoneIndicator(level, pos, tag, "Камень Времени", 0.72, 0.70, "0.0 1.0 0.15");
            }
        }
    }

    /**
     * The offsets place six indicators in a 3×2 grid just above the block. For the block at
     * 10,64,-3, the first group shows at 10.28, 65.10, -2.65. Nothing is drawn for groups the
     * storage does not hold.
     */
    private static void drawStoneIndicator(ServerLevel level, BlockPos pos, CompoundTag tag, String group, double xOffset, double zOffset, String rgb) {
        if (!tag.m_128441_(group)) return;
        double x = pos.m_123341_() + xOffset;
        double y = pos.m_123342_() + 1.10;
        double z = pos.m_123343_() + zOffset;
        // Dust of the given colour at size 2.2 with 16 particles, plus 4 glow particles slightly
        // higher. "force" shows them at any view distance.
        runConsoleCommand(level.m_7654_(), level, "particle minecraft:dust " + rgb + " 2.2 " + x + " " + y + " " + z + " 0.05 0.05 0.05 0 16 force");
        runConsoleCommand(level.m_7654_(), level, "particle minecraft:glow " + x + " " + (y + 0.04) + " " + z + " 0.03 0.03 0.03 0 4 force");
    }

    /**
     * Returns the first group in map iteration order whose items match, or null when none match.
     */
    private static String getInfinityGroupNameForStack(ItemStack stack) {
        for (Map.Entry<String, List<String>> entry : UNIQUE_INFINITY_GROUPS.entrySet()) {
            if (isItemInGroup(stack, entry.getValue())) return entry.getKey();
        }
        return null;
    }

    /**
     * Only the first call with a server applies stored data. Later calls return at once because
     * GALAXY_DATA_LOADED is set.
     */
    private static void loadGalaxySavedData(MinecraftServer server) {
        if (server == null || GALAXY_DATA_LOADED) return;
        // The name must match markGalaxyDataDirty so both get the same stored instance.
        GALAXY_SAVED_DATA = server.m_129783_().m_8895_().m_164861_(GalaxySavedData::load, GalaxySavedData::new, "galaxy_mod_data");
        applyGalaxySavedData(GALAXY_SAVED_DATA.data);
        GALAXY_DATA_LOADED = true;
    }

    private static void markGalaxyDataDirty(MinecraftServer server) {
        if (server == null) return;
        if (GALAXY_SAVED_DATA == null) {
            // Fetches the saved data lazily under the same name when loading has not happened yet.
            // This fetch does not apply the data.
            GALAXY_SAVED_DATA = server.m_129783_().m_8895_().m_164861_(GalaxySavedData::load, GalaxySavedData::new, "galaxy_mod_data");
        }
        // Marking dirty makes the game call m_7176_ on the next save, which snapshots the current
        // state.
        GALAXY_SAVED_DATA.m_77762_();
    }

    private static void applyGalaxySavedData(CompoundTag data) {
        // Empty or missing data returns before anything is cleared, so a first load keeps the
        // in-memory defaults. Otherwise every collection below is cleared and refilled, so a
        // reapply replaces state instead of merging.
        if (data == null || data.m_128456_()) return;

        ETERNITY_GLOBAL_WISH_USED = data.m_128471_("eternityGlobalWishUsed");
        ETERNITY_GLOBAL_WISH_PLAYER = data.m_128461_("eternityGlobalWishPlayer");
        // This flag defaults to true, and a missing boolean key reads as false, so it is read only
        // when the key exists.
        if (data.m_128441_("strangePortalsAutoClose")) STRANGE_PORTALS_AUTO_CLOSE = data.m_128471_("strangePortalsAutoClose");
        DOOMSDAY_BATTLEWORLD_ACTIVE = data.m_128471_("doomBattleworldActive");
        DOOMSDAY_BATTLEWORLD_PREPARED = data.m_128471_("doomBattleworldPrepared");
        DOOMSDAY_EGO_SALVATION_READY = data.m_128471_("doomBattleworldEgoSalvationReady");
        DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN = data.m_128471_("doomBattleworldExitPortalOpen");
        DOOMSDAY_CREATOR_NAME = data.m_128461_("doomBattleworldCreatorName");
        DOOMSDAY_CREATOR_UUID = null;
        if (data.m_128403_("doomBattleworldCreatorUuid")) {
            DOOMSDAY_CREATOR_UUID = data.m_128342_("doomBattleworldCreatorUuid");
        }
        DOOMSDAY_REALITY_ANCHORS.clear();
        // List type 10 reads only compound entries. Anchors missing a coordinate read that
        // coordinate as 0.
        ListTag battleAnchors = data.m_128437_("doomRealityAnchors", 10);
        for (int i = 0; i < battleAnchors.size(); i++) {
            CompoundTag anchorTag = battleAnchors.m_128728_(i);
            DOOMSDAY_REALITY_ANCHORS.add(new BlockPos(
                    anchorTag.m_128451_("x"),
                    anchorTag.m_128451_("y"),
                    anchorTag.m_128451_("z")));
        }
        LATVERIA_DEFENSE_ENABLED = data.m_128471_("latveriaDefenseEnabled");
        LATVERIA_DEFENSE_WHITELIST.clear();
        ListTag defenseWhitelist = data.m_128437_("latveriaDefenseWhitelist", 8);
        for (int i = 0; i < defenseWhitelist.size(); i++) {
            // Whitelist names are stored lower-cased with Locale.ROOT.
            LATVERIA_DEFENSE_WHITELIST.add(defenseWhitelist.m_128778_(i).toLowerCase(Locale.ROOT));
        }
        DOOM_RADAR_SITES.clear();
        loadDoomTechSites(data.m_128437_("doomRadarSites", 10), DOOM_RADAR_SITES);
        DOOM_DEPLOYMENT_STATION_SITES.clear();
        loadDoomTechSites(data.m_128437_("doomDeploymentStationSites", 10), DOOM_DEPLOYMENT_STATION_SITES);

        STONE_STORAGE_CONTENTS.clear();
        STONE_STORAGE_POSITIONS.clear();
        STORED_INFINITY_GROUPS.clear();
        GATEWAY_SPACE_STONE_POSITIONS.clear();
        SPACE_GATEWAY_STATES.clear();
        SKY_INVASION_STATES.clear();
        SCARLET_ALTAR_STATES.clear();
        DIMENSIONAL_BEACONS.clear();
        STRANGE_SAVED_POINTS.clear();

        CompoundTag storages = data.m_128469_("stoneStorageContents");
        for (String key : storages.m_128431_()) {
            CompoundTag storageTag = storages.m_128469_(key).m_6426_();
            // An empty storage tag is skipped here, and createGalaxySavedDataTag skips empty ones
            // too. Tags created empty by getStorageTag are therefore never persisted.
            if (storageTag.m_128456_()) continue;
            STONE_STORAGE_CONTENTS.put(key, storageTag);
            BlockPos pos = blockPosFromStorageKey(key);
            // Storage keys have the form "dimension|x,y,z", for example
            // "minecraft:overworld|10,64,-3" gives 10,64,-3. The dimension part is dropped for
            // STONE_STORAGE_POSITIONS.
            if (pos != null) STONE_STORAGE_POSITIONS.add(pos.m_7949_());
            for (String group : storageTag.m_128431_()) {
                STORED_INFINITY_GROUPS.add(group);
                // INFINITY_GROUP_OWNER is not cleared on load. Only groups found stored in a
                // storage, altar or gateway lose their owner entry; other owners stay as they
                // were.
                INFINITY_GROUP_OWNER.remove(group);
            }
        }

        CompoundTag scarletAltars = data.m_128469_("scarletAltarStates");
        for (String key : scarletAltars.m_128431_()) {
            BlockPos pos = blockPosFromSimpleKey(key);
            if (pos == null) continue;
            ScarletAltarState state = ScarletAltarState.load(scarletAltars.m_128469_(key));
            SCARLET_ALTAR_STATES.put(pos.m_7949_(), state);
            if (state.scepterInserted) INFINITY_GROUP_OWNER.remove("Камень Разума");
        }

        CompoundTag gateways = data.m_128469_("spaceGatewayStates");
        for (String key : gateways.m_128431_()) {
            BlockPos pos = blockPosFromSimpleKey(key);
            if (pos == null) continue;
            SpaceGatewayState state = SpaceGatewayState.load(gateways.m_128469_(key));
            // Gateways come back closed after loading; only the inserted Space Stone (powered state) is kept.
            state.active = false;
            state.closingUntilTick = 0;
            state.openingStartedTick = 0;
            // Powered survives only when an inserted item id is also present.
            if (!state.powered || state.insertedItemId == null || state.insertedItemId.isBlank()) state.powered = false;
            if (isEternityDimension(state.dimension) || isMirrorDimension(state.dimension) || isVoidDimension(state.dimension) || isBattleworldDimension(state.dimension)) {
                state.active = false;
                state.closingUntilTick = 0;
                state.openingStartedTick = 0;
            }
            SPACE_GATEWAY_STATES.put(pos.m_7949_(), state);
            // Only powered gateways are registered as holding the Space Stone and release its
            // owner entry.
            if (state.powered) {
                GATEWAY_SPACE_STONE_POSITIONS.add(pos.m_7949_());
                INFINITY_GROUP_OWNER.remove("Камень Пространства");
            }
        }

        CompoundTag invasions = data.m_128469_("skyInvasionStates");
        for (String key : invasions.m_128431_()) {
            BlockPos pos = blockPosFromSimpleKey(key);
            if (pos == null) continue;
            SkyInvasionState state = SkyInvasionState.load(invasions.m_128469_(key));
            // Invasions restart fully idle: no waves, no pending spawn, no dragon. Only the saved
            // power state carries over.
            state.active = false;
            state.closingUntilTick = 0;
            state.openingStartedTick = 0;
            state.nextSpawnTick = 0;
            state.wavesRemaining = 0;
            state.dragonSpawned = false;
            SKY_INVASION_STATES.put(pos.m_7949_(), state);
            if (state.powered) INFINITY_GROUP_OWNER.remove("Камень Пространства");
        }

        CompoundTag beacons = data.m_128469_("dimensionalBeacons");
        for (String name : beacons.m_128431_()) {
            DimensionalBeaconState state = DimensionalBeaconState.load(beacons.m_128469_(name));
            // Beacons without a dimension are dropped. Names are stored lower-cased with
            // Locale.ROOT, so the result does not depend on the server locale.
            if (state != null && state.dimension != null && !state.dimension.isBlank()) DIMENSIONAL_BEACONS.put(name.toLowerCase(Locale.ROOT), state);
        }

        CompoundTag strangePoints = data.m_128469_("strangeSavedPoints");
        for (String key : strangePoints.m_128431_()) {
            StrangePortalTarget target = StrangePortalTarget.load(strangePoints.m_128469_(key));
            if (target != null && target.dimension != null && !target.dimension.isBlank()) STRANGE_SAVED_POINTS.put(key.toLowerCase(Locale.ROOT), target);
        }
    }

    /**
     * Builds the full persisted snapshot from the static fields. Null strings are written as "" so
     * the tag never holds null.
     */
    private static CompoundTag createGalaxySavedDataTag() {
        CompoundTag data = new CompoundTag();
        data.m_128379_("eternityGlobalWishUsed", ETERNITY_GLOBAL_WISH_USED);
        data.m_128359_("eternityGlobalWishPlayer", ETERNITY_GLOBAL_WISH_PLAYER == null ? "" : ETERNITY_GLOBAL_WISH_PLAYER);
        data.m_128379_("strangePortalsAutoClose", STRANGE_PORTALS_AUTO_CLOSE);
        data.m_128379_("doomBattleworldActive", DOOMSDAY_BATTLEWORLD_ACTIVE);
        data.m_128379_("doomBattleworldPrepared", DOOMSDAY_BATTLEWORLD_PREPARED);
        data.m_128379_("doomBattleworldEgoSalvationReady", DOOMSDAY_EGO_SALVATION_READY);
        data.m_128379_("doomBattleworldExitPortalOpen", DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN);
        data.m_128359_("doomBattleworldCreatorName", DOOMSDAY_CREATOR_NAME == null ? "" : DOOMSDAY_CREATOR_NAME);
        // The UUID is written only when set. The loader resets it to null whenever the key is
        // absent.
        if (DOOMSDAY_CREATOR_UUID != null) {
            data.m_128362_("doomBattleworldCreatorUuid", DOOMSDAY_CREATOR_UUID);
        }

        ListTag battleAnchors = new ListTag();
        for (BlockPos pos : DOOMSDAY_REALITY_ANCHORS) {
            if (pos == null) continue;
            CompoundTag anchorTag = new CompoundTag();
            anchorTag.m_128405_("x", pos.m_123341_());
            anchorTag.m_128405_("y", pos.m_123342_());
            anchorTag.m_128405_("z", pos.m_123343_());
            battleAnchors.add(anchorTag);
        }
        data.m_128365_("doomRealityAnchors", battleAnchors);
        data.m_128379_("latveriaDefenseEnabled", LATVERIA_DEFENSE_ENABLED);
        ListTag defenseWhitelist = new ListTag();
        for (String name : LATVERIA_DEFENSE_WHITELIST) defenseWhitelist.add(StringTag.m_129297_(name));
        data.m_128365_("latveriaDefenseWhitelist", defenseWhitelist);
        data.m_128365_("doomRadarSites", saveDoomTechSites(DOOM_RADAR_SITES));
        data.m_128365_("doomDeploymentStationSites", saveDoomTechSites(DOOM_DEPLOYMENT_STATION_SITES));

        CompoundTag storages = new CompoundTag();
        for (Map.Entry<String, CompoundTag> entry : STONE_STORAGE_CONTENTS.entrySet()) {
            if (entry.getValue().m_128456_()) continue;
            storages.m_128365_(entry.getKey(), entry.getValue().m_6426_());
        }
        data.m_128365_("stoneStorageContents", storages);

        CompoundTag gateways = new CompoundTag();
        for (Map.Entry<BlockPos, SpaceGatewayState> entry : SPACE_GATEWAY_STATES.entrySet()) {
            BlockPos pos = entry.getKey();
            SpaceGatewayState state = entry.getValue();
            if (pos == null || state == null) continue;
            gateways.m_128365_(simpleBlockPosKey(pos), state.save());
        }
        data.m_128365_("spaceGatewayStates", gateways);

        CompoundTag invasions = new CompoundTag();
        for (Map.Entry<BlockPos, SkyInvasionState> entry : SKY_INVASION_STATES.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) continue;
            invasions.m_128365_(simpleBlockPosKey(entry.getKey()), entry.getValue().save());
        }
        data.m_128365_("skyInvasionStates", invasions);

        CompoundTag scarletAltars = new CompoundTag();
        for (Map.Entry<BlockPos, ScarletAltarState> entry : SCARLET_ALTAR_STATES.entrySet()) {
            BlockPos pos = entry.getKey();
            ScarletAltarState state = entry.getValue();
            // Only altars holding a scepter are written, so an empty altar has no entry after
            // reload.
            if (pos == null || state == null || !state.scepterInserted) continue;
            scarletAltars.m_128365_(simpleBlockPosKey(pos), state.save());
        }
        data.m_128365_("scarletAltarStates", scarletAltars);

        CompoundTag beacons = new CompoundTag();
        for (Map.Entry<String, DimensionalBeaconState> entry : DIMENSIONAL_BEACONS.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) continue;
            beacons.m_128365_(entry.getKey(), entry.getValue().save());
        }
        data.m_128365_("dimensionalBeacons", beacons);

        CompoundTag strangePoints = new CompoundTag();
        for (Map.Entry<String, StrangePortalTarget> entry : STRANGE_SAVED_POINTS.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) continue;
            strangePoints.m_128365_(entry.getKey(), entry.getValue().save());
        }
        data.m_128365_("strangeSavedPoints", strangePoints);
        return data;
    }

    private static String simpleBlockPosKey(BlockPos pos) {
        return pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    private static BlockPos blockPosFromStorageKey(String key) {
        int split = key.indexOf('|');
        // Returns null when there is no '|' or nothing follows it, e.g. "minecraft:overworld|".
        if (split < 0 || split + 1 >= key.length()) return null;
        return blockPosFromSimpleKey(key.substring(split + 1));
    }

    /**
     * Any malformed key gives null instead of throwing. Examples: "1,2" has two parts, and "a,2,3"
     * fails to parse.
     */
    private static BlockPos blockPosFromSimpleKey(String key) {
        try {
            String[] parts = key.split(",");
            if (parts.length != 3) return null;
            return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (Exception ignored) {
            return null;
        }
    }

    private static class GalaxySavedData extends SavedData {
        private CompoundTag data = new CompoundTag();

        static GalaxySavedData load(CompoundTag tag) {
            GalaxySavedData savedData = new GalaxySavedData();
            savedData.data = tag.m_6426_();
            return savedData;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            CompoundTag current = createGalaxySavedDataTag();
            for (String key : current.m_128431_()) {
                tag.m_128365_(key, current.m_128423_(key));
            }
            data = current.m_6426_();
            return tag;
        }
    }

    /**
     * Creates and caches an empty tag on first access. Empty tags are never saved.
     */
    private static CompoundTag getStorageTag(ServerLevel level, BlockPos pos) {
        String key = storageKey(level, pos);
        return STONE_STORAGE_CONTENTS.computeIfAbsent(key, ignored -> new CompoundTag());
    }

    private static String storageKey(ServerLevel level, BlockPos pos) {
        return level.m_46472_().m_135782_().toString() + "|" + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    private static boolean storageHasGroup(ServerLevel level, BlockPos pos, String group) {
        CompoundTag tag = getStorageTag(level, pos);
        return tag.m_128441_(group);
    }

    /**
     * Replaces any item already stored for this group, then marks the group stored, clears its
     * owner and marks the data dirty for saving.
     */
    private static void addStoneToStorage(ServerLevel level, BlockPos pos, String group, ItemStack stack) {
        CompoundTag tag = getStorageTag(level, pos);
        CompoundTag itemTag = new CompoundTag();
        stack.m_41739_(itemTag);
        tag.m_128365_(group, itemTag);
        STONE_STORAGE_POSITIONS.add(pos.m_7949_());
        STORED_INFINITY_GROUPS.add(group);
        INFINITY_GROUP_OWNER.remove(group);
        markGalaxyDataDirty(level.m_7654_());
    }
}
