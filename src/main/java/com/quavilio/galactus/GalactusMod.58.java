package com.quavilio.galactus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    private static final ResourceKey<Level> MIRROR_DIMENSION =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("galaxy", "mirror_dimension"));

    /**
     * Maps a mirror-dimension position to the tick at which its temporary block is due for
     * removal. A later placement at the same position overwrites the tick, so the latest expiry
     * wins.
     */
    private static final Map<BlockPos, Integer> STRANGE_TEMP_MIRROR_BLOCKS = new HashMap<>();

    private static boolean isMirrorDimension(String dimension) {
        if (dimension == null) {
            return false;
        }
        // Only the normalized input is lower-cased. It must then equal the key's location string,
        // "galaxy:mirror_dimension".
        String normalized = normalizeDimension(dimension).toLowerCase(Locale.ROOT);
        return normalized.equals(MIRROR_DIMENSION.m_135782_().toString());
    }

    private static void handleMirrorDimensionNoMobs(MinecraftServer server) {
        // Runs only when the tick count is a multiple of 40, so the sweep happens once every 40
        // ticks.
        if (server == null || server.m_129921_() % 40 != 0) {
            return;
        }

        ServerLevel mirror = server.m_129880_(MIRROR_DIMENSION);
        if (mirror == null) {
            return;
        }

        // Only entities inside x and z from -512 to 512 and y from 0 to 384 are removed. Mobs
        // outside this box stay.
        AABB area = new AABB(-512, 0, -512, 512, 384, 512);
        // The results are copied into a new list before removal, so discarding entities does not
        // touch the collection being iterated. Players are excluded by the filter.
        for (Entity entity : new ArrayList<>(mirror.m_6249_((Entity) null, area, e -> e instanceof LivingEntity && !(e instanceof Player)))) {
            entity.m_146870_();
        }
    }

    /**
     * Returns true only when the player is in the mirror dimension. Otherwise a non-null player
     * gets a chat message, and a null player returns false silently.
     */
    private static boolean ensureStrangeIsInMirror(ServerPlayer player) {
        if (player != null && player.m_9236_().m_46472_().equals(MIRROR_DIMENSION)) {
            return true;
        }
        if (player != null) {
            player.m_213846_(Component.m_237113_("§7Эта способность работает только в Зеркальном измерении."));
        }
        return false;
    }

    private static void handleStrangeMirrorShift(ServerPlayer player) {
        if (!ensureStrangeIsInMirror(player)) {
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        BlockPos center = player.m_20183_();
        // Every block from one cast shares this removal tick, 40 ticks after the cast.
        int removeTick = player.f_8924_.m_129921_() + 40;

        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                for (int y = 0; y <= 4; y++) {
                    int ax = Math.abs(x);
                    int az = Math.abs(z);
                    // Only the shell of the 7x7x5 box is filled: the four side walls (|x| or |z|
                    // equal to 3) and the roof at y == 4, leaving the inside hollow. At most 24 *
                    // 4 + 49 = 145 blocks.
                    boolean shell = ax == 3 || az == 3 || y == 4;
                    if (!shell) {
                        continue;
                    }
                    BlockPos pos = center.m_7918_(x, y, z);
                    // This repeats the check inside placeTemporaryMirrorBlock, which would skip
                    // the position anyway.
                    if (level.m_8055_(pos).m_60795_() || level.m_8055_(pos).m_60819_().m_76170_()) {
                        placeTemporaryMirrorBlock(level, pos, Blocks.f_50203_.m_49966_(), removeTick);
                    }
                }
            }
        }

        runAsPlayer(player.f_8924_, player, "particle minecraft:dust 0.35 0.85 1.0 1.2 ~ ~1 ~ 2.5 1.5 2.5 0 130 force");
        runAsPlayer(player.f_8924_, player, "playsound minecraft:block.glass.place master @a[distance=..24] ~ ~ ~ 0.8 1.4");
    }

    private static void handleStrangeMirrorWall(ServerPlayer player) {
        if (!ensureStrangeIsInMirror(player)) {
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        Direction dir = player.m_6350_();
        // The wall is centred 5 blocks ahead and spans 5 wide by 4 high (dy 0..3).
        BlockPos center = player.m_20183_().m_5484_(dir, 5);

        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = 0; dy <= 3; dy++) {
                // The five-block offset goes on X when facing along Z, and on Z otherwise, so the
                // wall always stands across the facing direction.
                BlockPos pos = center.m_7918_(dir.m_122434_() == Direction.Axis.Z ? dx : 0, dy, dir.m_122434_() == Direction.Axis.X ? dx : 0);
                // Unlike the other shapes, the wall fills only air, not fluid.
                if (level.m_8055_(pos).m_60795_()) {
                    placeTemporaryMirrorBlock(level, pos, Blocks.f_50058_.m_49966_(), player.f_8924_.m_129921_() + 40);
                }
            }
        }
        runAsPlayer(player.f_8924_, player, "playsound minecraft:block.glass.place master @a[distance=..20] ~ ~ ~ 1 0.7");
    }

    private static void handleStrangeMirrorPlatform(ServerPlayer player) {
        if (!ensureStrangeIsInMirror(player)) {
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        // A 7x7 floor one block below the player's position, at most 49 blocks.
        BlockPos base = player.m_20183_().m_7495_();
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                BlockPos pos = base.m_7918_(x, 0, z);
                if (level.m_8055_(pos).m_60795_() || level.m_8055_(pos).m_60819_().m_76170_()) {
                    placeTemporaryMirrorBlock(level, pos, Blocks.f_152498_.m_49966_(), player.f_8924_.m_129921_() + 40);
                }
            }
        }
        runAsPlayer(player.f_8924_, player, "particle minecraft:dust 0.55 0.95 1.0 1.2 ~ ~0.2 ~ 3 0.2 3 0 160 force");
    }

    private static void handleStrangeMirrorSpikes(ServerPlayer player) {
        if (!ensureStrangeIsInMirror(player)) {
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        Direction dir = player.m_6350_();
        // The spikes start 3 blocks ahead and one below foot level, then run 7 columns forward.
        BlockPos start = player.m_20183_().m_5484_(dir, 3).m_7495_();

        for (int i = 0; i < 7; i++) {
            BlockPos center = start.m_5484_(dir, i);
            // Heights cycle 1, 2, 3, and y runs up to the height inclusive, so the spikes are 2,
            // 3, 4, 2, 3, 4, 2 blocks tall, at most 20 blocks.
            int height = 1 + (i % 3);
            for (int y = 0; y <= height; y++) {
                BlockPos pos = center.m_6630_(y);
                if (level.m_8055_(pos).m_60795_()) {
                    placeTemporaryMirrorBlock(level, pos, Blocks.f_152490_.m_49966_(), player.f_8924_.m_129921_() + 40);
                }
            }
            // The hit box is built per spike column, so an entity standing near several columns is
            // damaged once per column and gets the 0.55 upward push added each time. The caster
            // and dead entities are never hit.
            @SuppressWarnings("unchecked")
            List<LivingEntity> targets = (List<LivingEntity>) (List<?>) level.m_6443_(LivingEntity.class,
                    new AABB(center).m_82377_(1.2, 2.0, 1.2),
                    entity -> entity != player && entity.m_6084_());
            for (LivingEntity target : targets) {
                target.m_6469_(player.m_269291_().m_269425_(), 20.0F);
                target.m_20256_(target.m_20184_().m_82520_(0.0, 0.55, 0.0));
            }
        }
        runAsPlayer(player.f_8924_, player, "particle minecraft:dust 0.45 0.9 1.0 1.4 ~ ~1 ~ 3.0 0.8 3.0 0 150 force");
        runAsPlayer(player.f_8924_, player, "playsound minecraft:block.amethyst_block.break master @a[distance=..24] ~ ~ ~ 1 0.75");
    }

    private static void handleStrangeMirrorBridge(ServerPlayer player) {
        if (!ensureStrangeIsInMirror(player)) {
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        Direction dir = player.m_6350_();
        Direction side = dir.m_122427_();
        // The bridge is 10 rows by 3 wide, starting 2 blocks ahead at one below foot level, at
        // most 30 blocks.
        BlockPos start = player.m_20183_().m_5484_(dir, 2).m_7495_();
        int removeTick = player.f_8924_.m_129921_() + 40;

        for (int i = 0; i < 10; i++) {
            BlockPos row = start.m_5484_(dir, i);
            for (int s = -1; s <= 1; s++) {
                BlockPos pos = row.m_5484_(side, s);
                if (level.m_8055_(pos).m_60795_() || level.m_8055_(pos).m_60819_().m_76170_()) {
                    placeTemporaryMirrorBlock(level, pos, Blocks.f_50203_.m_49966_(), removeTick);
                }
            }
        }
        runAsPlayer(player.f_8924_, player, "particle minecraft:dust 0.45 0.9 1.0 1.2 ~ ~0.3 ~ 2.5 0.2 2.5 0 120 force");
        runAsPlayer(player.f_8924_, player, "playsound minecraft:block.amethyst_block.place master @a[distance=..24] ~ ~ ~ 0.8 1.2");
    }

    private static void handleStrangeMirrorStairs(ServerPlayer player) {
        if (!ensureStrangeIsInMirror(player)) {
            return;
        }
        ServerLevel level = (ServerLevel) player.m_9236_();
        Direction dir = player.m_6350_();
        Direction side = dir.m_122427_();
        BlockPos start = player.m_20183_().m_5484_(dir, 2).m_7495_();
        int removeTick = player.f_8924_.m_129921_() + 40;

        for (int i = 0; i < 8; i++) {
            // Rows rise by i / 2 with integer division, giving offsets 0, 0, 1, 1, 2, 2, 3, 3: a
            // climb of 3 blocks over 8 rows.
            BlockPos row = start.m_5484_(dir, i).m_6630_(i / 2);
            for (int s = -1; s <= 1; s++) {
                BlockPos pos = row.m_5484_(side, s);
                if (level.m_8055_(pos).m_60795_() || level.m_8055_(pos).m_60819_().m_76170_()) {
                    placeTemporaryMirrorBlock(level, pos, Blocks.f_50209_.m_49966_(), removeTick);
                }
            }
        }
        runAsPlayer(player.f_8924_, player, "particle minecraft:dust 0.3 0.95 1.0 1.4 ~ ~0.4 ~ 2.0 0.4 2.0 0 120 force");
        runAsPlayer(player.f_8924_, player, "playsound minecraft:block.glass.place master @a[distance=..24] ~ ~ ~ 0.8 1.35");
    }

    /**
     * Does nothing outside the mirror dimension or where the position holds neither air nor the
     * accepted fluid state. A position is registered for removal only after a block is actually
     * set.
     */
    private static void placeTemporaryMirrorBlock(ServerLevel level, BlockPos pos, BlockState state, int removeAtTick) {
        if (level == null || pos == null || state == null || !level.m_46472_().equals(MIRROR_DIMENSION)) {
            return;
        }
        if (!level.m_8055_(pos).m_60795_() && !level.m_8055_(pos).m_60819_().m_76170_()) {
            return;
        }
        level.m_46597_(pos, state);
        STRANGE_TEMP_MIRROR_BLOCKS.put(pos.m_7949_(), removeAtTick);
    }

    private static void handleTemporaryMirrorBlocks(MinecraftServer server) {
        if (server == null || STRANGE_TEMP_MIRROR_BLOCKS.isEmpty()) {
            return;
        }
        ServerLevel mirror = server.m_129880_(MIRROR_DIMENSION);
        if (mirror == null) {
            // With no mirror level loaded, every pending entry is discarded without touching any
            // block, so those blocks are never cleared by this map.
            STRANGE_TEMP_MIRROR_BLOCKS.clear();
            return;
        }
        int tick = server.m_129921_();
        for (Iterator<Map.Entry<BlockPos, Integer>> iterator = STRANGE_TEMP_MIRROR_BLOCKS.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<BlockPos, Integer> entry = iterator.next();
            // A null removal tick counts as expired. Otherwise the entry is kept until the current
            // tick reaches its stored tick.
            if (entry.getValue() != null && tick < entry.getValue()) {
                continue;
            }
            BlockPos pos = entry.getKey();
            BlockState current = mirror.m_8055_(pos);
            // The block is cleared only if it is still one of these block types, so anything
            // placed there since is left alone. The map entry is dropped either way.
            if (current.m_60713_(Blocks.f_50058_) || current.m_60713_(Blocks.f_152498_)
                    || current.m_60713_(Blocks.f_50203_) || current.m_60713_(Blocks.f_50209_)
                    || current.m_60713_(Blocks.f_50211_) || current.m_60713_(Blocks.f_152490_)) {
                mirror.m_46597_(pos, Blocks.f_50016_.m_49966_());
            }
            iterator.remove();
        }
    }

    private static void handleStrangeMirrorWorldPower(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        boolean shouldHave = isStrangePlayer(player)
                && player.m_9236_().m_46472_().equals(MIRROR_DIMENSION);
        boolean hasMarker = player.m_19880_().contains("galaxy_strange_mirror_world_power_loaded");

        // The marker tag keeps the add commands from running again on every call while the player
        // stays eligible. The remove commands, by contrast, run on every call while the player is
        // not eligible, with or without the marker.
        if (shouldHave && !hasMarker) {
            player.m_20049_("galaxy_strange_mirror_world_power_loaded");
            // Пробуем оба порядка аргументов команды.
            runAsPlayer(player.f_8924_, player, "superpower add galaxy:strange_mirror_dimension @s");
            runAsPlayer(player.f_8924_, player, "superpower add @s galaxy:strange_mirror_dimension");
        } else if (!shouldHave) {
            if (hasMarker) {
                player.m_20137_("galaxy_strange_mirror_world_power_loaded");
            }
            runAsPlayer(player.f_8924_, player, "superpower remove galaxy:strange_mirror_dimension @s");
            runAsPlayer(player.f_8924_, player, "superpower remove @s galaxy:strange_mirror_dimension");
        }
    }


    private static class DimensionalBeaconState {

        String dimension = "minecraft:overworld";
        int x = 0;
        int y = 80;
        int z = 0;

        DimensionalBeaconState() {
        }

        DimensionalBeaconState(String dimension, int x, int y, int z) {
            // A null or blank dimension becomes "minecraft:overworld".
            this.dimension = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("dimension", dimension == null ? "minecraft:overworld" : dimension);
            tag.m_128405_("x", x);
            tag.m_128405_("y", y);
            tag.m_128405_("z", z);
            return tag;
        }

        /**
         * A null tag gives null here, while ScarletAltarState and SkyInvasionState fall back to
         * defaults. Coordinates are read without a presence check, so a missing key does not keep
         * the default y of 80.
         */
        static DimensionalBeaconState load(CompoundTag tag) {
            if (tag == null) {
                return null;
            }
            DimensionalBeaconState state = new DimensionalBeaconState();
            state.dimension = tag.m_128461_("dimension");
            if (state.dimension == null || state.dimension.isBlank()) {
                state.dimension = "minecraft:overworld";
            }
            state.x = tag.m_128451_("x");
            state.y = tag.m_128451_("y");
            state.z = tag.m_128451_("z");
            return state;
        }
    }


    private static class StrangePortalTarget {

        String dimension;
        int x;
        int y;
        int z;

        StrangePortalTarget(String dimension, int x, int y, int z) {
            this.dimension = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("dimension", dimension == null ? "minecraft:overworld" : dimension);
            tag.m_128405_("x", x);
            tag.m_128405_("y", y);
            tag.m_128405_("z", z);
            return tag;
        }

        static StrangePortalTarget load(CompoundTag tag) {
            if (tag == null) {
                return null;
            }
            String dim = tag.m_128461_("dimension");
            if (dim == null || dim.isBlank()) {
                dim = "minecraft:overworld";
            }
            return new StrangePortalTarget(dim, tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
        }
    }


    private static class StrangePortalState {

        UUID owner;
        String sourceDimension = "minecraft:overworld";
        BlockPos sourcePos = BlockPos.f_121853_;
        String targetDimension = "minecraft:overworld";
        BlockPos targetPos = BlockPos.f_121853_;
        Direction direction = Direction.NORTH;
        int expiresTick = 0;
        int createdTick = 0;
        int closingUntilTick = 0;
        boolean mirrorPortal = false;
        boolean firePortal = false;
        boolean slingRingPortal = false;
        UUID immersiveSource;
        UUID immersiveReverse;
    }


    private static class ScarletAltarState {

        boolean scepterInserted = false;
        String insertedItemId = "infinity:scepter";

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("scepterInserted", scepterInserted);
            tag.m_128359_("insertedItemId", insertedItemId == null || insertedItemId.isBlank() ? "infinity:scepter" : insertedItemId);
            return tag;
        }

        static ScarletAltarState load(CompoundTag tag) {
            ScarletAltarState state = new ScarletAltarState();
            if (tag == null) {
                return state;
            }
            state.scepterInserted = tag.m_128471_("scepterInserted");
            // A missing or blank item id falls back to "infinity:scepter".
            state.insertedItemId = tag.m_128441_("insertedItemId") ? tag.m_128461_("insertedItemId") : "infinity:scepter";
            if (state.insertedItemId == null || state.insertedItemId.isBlank()) {
                state.insertedItemId = "infinity:scepter";
            }
            return state;
        }
    }


    private static class SkyInvasionState {

        boolean powered = false;
        boolean active = false;
        int nextSpawnTick = 0;
        int wavesRemaining = 0;
        int openingStartedTick = 0;
        int closingUntilTick = 0;
        boolean dragonSpawned = false;
        String insertedItemId = "infinity:space_stone";

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // The "powered" flag is saved only if there is a non-blank inserted item, and "active"
            // only if that also holds. A reload therefore never brings back an active invasion
            // without a source item. load itself does not enforce this.
            boolean hasSource = powered && insertedItemId != null && !insertedItemId.isBlank();
            tag.m_128379_("powered", hasSource);
            tag.m_128379_("active", hasSource && active);
            tag.m_128405_("nextSpawnTick", nextSpawnTick);
            tag.m_128405_("wavesRemaining", wavesRemaining);
            tag.m_128405_("openingStartedTick", openingStartedTick);
            tag.m_128405_("closingUntilTick", closingUntilTick);
            tag.m_128379_("dragonSpawned", dragonSpawned);
            tag.m_128359_("insertedItemId", insertedItemId == null ? "infinity:space_stone" : insertedItemId);
            return tag;
        }

        static SkyInvasionState load(CompoundTag tag) {
            SkyInvasionState state = new SkyInvasionState();
            if (tag == null) {
                return state;
            }
            state.powered = tag.m_128471_("powered");
            state.active = tag.m_128471_("active");
            state.nextSpawnTick = tag.m_128451_("nextSpawnTick");
            state.wavesRemaining = tag.m_128451_("wavesRemaining");
            if (tag.m_128441_("openingStartedTick")) {
                state.openingStartedTick = tag.m_128451_("openingStartedTick");
            }
            if (tag.m_128441_("closingUntilTick")) {
                state.closingUntilTick = tag.m_128451_("closingUntilTick");
            }
            state.dragonSpawned = tag.m_128471_("dragonSpawned");
            if (tag.m_128441_("insertedItemId")) {
                state.insertedItemId = tag.m_128461_("insertedItemId");
            }
            if (state.insertedItemId == null || state.insertedItemId.isBlank()) {
                state.insertedItemId = "infinity:space_stone";
            }
            return state;
        }
    }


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


    private static class DoomSurveillanceState {

        final UUID target;
        final String targetName;
        int startedTick;
        int nextChatReminderTick;

        DoomSurveillanceState(UUID target, String targetName, int startedTick) {
            this.target = target;
            this.targetName = targetName == null ? "unknown" : targetName;
            this.startedTick = startedTick;
            // The first chat reminder is due 1200 ticks after surveillance starts.
            this.nextChatReminderTick = startedTick + 1200;
        }
    }


    private static class SpaceGatewayState {

        boolean powered = false;
        boolean active = false;
        int closingUntilTick = 0;
        int openingStartedTick = 0;
        String dimension = "minecraft:overworld";
        int x = 0;
        int y = 80;
        int z = 0;
        String insertedItemId = "infinity:tesseract";

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("powered", powered);
            tag.m_128379_("active", active);
            tag.m_128405_("closingUntilTick", closingUntilTick);
            tag.m_128405_("openingStartedTick", openingStartedTick);
            tag.m_128359_("dimension", dimension == null ? "minecraft:overworld" : dimension);
            tag.m_128405_("x", x);
            tag.m_128405_("y", y);
            tag.m_128405_("z", z);
            tag.m_128359_("insertedItemId", insertedItemId == null ? "infinity:tesseract" : insertedItemId);
            return tag;
        }

        static SpaceGatewayState load(CompoundTag tag) {
            SpaceGatewayState state = new SpaceGatewayState();
            if (tag == null) {
                return state;
            }

            state.powered = tag.m_128471_("powered");
            state.active = tag.m_128471_("active");
            state.closingUntilTick = tag.m_128451_("closingUntilTick");
            if (tag.m_128441_("openingStartedTick")) {
                state.openingStartedTick = tag.m_128451_("openingStartedTick");
            }
            // Each field is read only when its key is present, so a missing key keeps the default
            // 0, 80, 0 in the overworld. closingUntilTick has no such check.
            if (tag.m_128441_("dimension")) {
                state.dimension = tag.m_128461_("dimension");
            }
            if (tag.m_128441_("x")) {
                state.x = tag.m_128451_("x");
            }
            if (tag.m_128441_("y")) {
                state.y = tag.m_128451_("y");
            }
            if (tag.m_128441_("z")) {
                state.z = tag.m_128451_("z");
            }
            if (tag.m_128441_("insertedItemId")) {
                state.insertedItemId = tag.m_128461_("insertedItemId");
            }
            if (state.insertedItemId == null || state.insertedItemId.isBlank()) {
                state.insertedItemId = "infinity:tesseract";
            }
            if (state.dimension == null || state.dimension.isBlank()) {
                state.dimension = "minecraft:overworld";
            }

            // Без питания или вставленного предмета шлюз не может оставаться активным.
            if (!state.powered || state.insertedItemId == null || state.insertedItemId.isBlank()) {
                state.powered = false;
                state.active = false;
                state.closingUntilTick = 0;
            }
            return state;
        }
    }

    /**
     * An unparsable id, or a lookup that yields the item compared against here, gives an empty
     * stack rather than null.
     */
    private static ItemStack createItemStackById(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        if (location == null) {
            return ItemStack.f_41583_;
        }
        Item item = (Item) BuiltInRegistries.f_257033_.m_7745_(location);
        if (item == Items.f_41852_) {
            return ItemStack.f_41583_;
        }
        return new ItemStack(item, 1);
    }

    private static String idOfItem(ItemStack stack) {
        // An empty stack always reports "minecraft:air", whatever item it holds.
        if (stack.m_41619_()) {
            return "minecraft:air";
        }
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
    }

    private static String idOfBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
    }
}
