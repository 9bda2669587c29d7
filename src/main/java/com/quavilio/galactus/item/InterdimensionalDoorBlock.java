/*
 * Implements a two-block-tall door that, once paired with a second door, moves a server player who
 * walks into it or uses it to the partner door, possibly in another dimension. Placing a door
 * records it for that player in PENDING_DOORS, and the next door the same player places links the
 * two through LinkData, a saved table shared by all dimensions. tryTeleport looks up the partner,
 * drops links whose target is gone, picks an exit cell with findSafeExitPos and isSafeExit, then
 * moves the player. A per-player tick cooldown in persistent data plus the ACTIVE_TELEPORTS set
 * stop one entry from firing repeatedly. Removing a door deletes both directions of its link and
 * any pending entry pointing at it.
 */
package com.quavilio.galactus.item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class InterdimensionalDoorBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * First door placed by each player, keyed by player UUID, waiting for a second one; held only
     * in memory and not written with LinkData.
     */
    private static final Map<UUID, DoorTarget> PENDING_DOORS = new HashMap<>();
    /**
     * Players currently inside tryTeleport; a nested call for the same player during the transfer
     * returns at once instead of starting a second move.
     */
    private static final Set<UUID> ACTIVE_TELEPORTS = new HashSet<>();
    /**
     * Key in the player's persistent data holding the earliest tick at which the door may fire
     * again for that player.
     */
    private static final String COOLDOWN_TAG = "GalaxyInterdimensionalDoorCooldown";

    // Не спамить телепортом. 80 тиков = 4 секунды.
    private static final long TELEPORT_COOLDOWN_TICKS = 80L;
    /**
     * Name under which LinkData is kept in the saved data storage used by getLinkData.
     */
    private static final String DATA_NAME = "galaxy_interdimensional_doors";

    // Форма двери: 2 блока в высоту, 4 пикселя в толщину.
    private static final VoxelShape NORTH_SOUTH_SHAPE = Block.m_49796_(-1.0D, 0.0D, 6.0D, 17.0D, 32.0D, 10.0D);
    /**
     * Same box as NORTH_SOUTH_SHAPE with the x and z ranges swapped: 4 pixels thick along x (6 to
     * 10) and 18 wide along z (-1 to 17), 32 pixels high.
     */
    private static final VoxelShape EAST_WEST_SHAPE = Block.m_49796_(6.0D, 0.0D, -1.0D, 10.0D, 32.0D, 17.0D);

    public InterdimensionalDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction facing = state.m_61143_(FACING);
        // Doors facing north or south are thin along z; east and west ones use the box thin along
        // x.
        return (facing == Direction.NORTH || facing == Direction.SOUTH) ? NORTH_SOUTH_SHAPE : EAST_WEST_SHAPE;
    }

    // Коллизии нет: сквозь дверь можно пройти.
    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Linking runs only on the server and only when a server player placed the block; other
        // placers leave the door unlinked and unrecorded.
        if (level.f_46443_ || !(level instanceof ServerLevel serverLevel) || !(placer instanceof ServerPlayer player)) {
            return;
        }

        // Dimension id plus block coordinates of the door just placed, in the same form used for
        // link keys.
        DoorTarget current = new DoorTarget(serverLevel.m_46472_().m_135782_().toString(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        DoorTarget pending = PENDING_DOORS.get(player.m_20148_());
        // The new door becomes the pending one when the player has none, when the pending entry is
        // this same block, or when the pending door no longer exists; only otherwise are the two
        // linked.
        if (pending == null || pending.sameBlock(current) || !isDoorStillThere(player.f_8924_, pending)) {
            PENDING_DOORS.put(player.m_20148_(), current);
            player.m_213846_(Component.m_237113_("§bПервая межпространственная дверь поставлена. Поставь вторую — они свяжутся."));
            return;
        }

        // Both directions are written at once, so each door maps to the other; the pending entry
        // is cleared so the next placement starts a new pair.
        LinkData data = getLinkData(player.f_8924_);
        data.linkDoors(pending, current);
        PENDING_DOORS.remove(player.m_20148_());
        player.m_213846_(Component.m_237113_("§bМежпространственные двери связаны."));
        serverLevel.m_5594_(null, pos, SoundEvents.f_11860_, SoundSource.BLOCKS, 0.55F, 1.45F);
    }

    // Игрок, вошедший в блок двери, телепортируется.
    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        super.m_7892_(state, level, pos, entity);
        if (level.f_46443_ || !(entity instanceof ServerPlayer player)) {
            return;
        }
        tryTeleport(player, level, pos);
    }

    // ПКМ по двери сразу телепортирует, если дверь связана.
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        tryTeleport(serverPlayer, level, pos);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Runs only when the block itself changes, not on a state change of the same door, so
        // rotating or updating a door keeps its link.
        if (!oldState.m_60713_(newState.m_60734_())) {
            DoorTarget removed = new DoorTarget(level.m_46472_().m_135782_().toString(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            // Saved links are touched only on the server, which owns LinkData; the pending purge
            // below runs on both sides.
            if (!level.f_46443_ && level.m_7654_() != null) {
                getLinkData(level.m_7654_()).removeDoor(removed);
            }
            // Any player whose pending first door is this block loses that entry, so their next
            // placement starts a fresh pair instead of linking to a missing door.
            PENDING_DOORS.entrySet().removeIf(entry -> entry.getValue() != null && entry.getValue().sameBlock(removed));
        }
        super.m_6810_(oldState, level, pos, newState, moving);
    }

    private static void tryTeleport(ServerPlayer player, Level level, BlockPos pos) {
        if (player == null || player.f_8924_ == null || level == null) return;

        UUID uuid = player.m_20148_();
        // Guard against re-entry while this player's transfer is still running.
        if (ACTIVE_TELEPORTS.contains(uuid)) return;

        // The tick comes from the same level that holds LinkData, so the stored cooldown is
        // compared on one clock whichever dimension the player is in.
        long now = player.f_8924_.m_129783_().m_46467_();
        CompoundTag tag = player.getPersistentData();
        // Example: a teleport at tick 1000 stores 1080, so calls at ticks 1000 to 1079 return here
        // and tick 1080 goes through.
        if (now < tag.m_128454_(COOLDOWN_TAG)) return;

        try {
            LinkData data = getLinkData(player.f_8924_);
            DoorTarget linked = data.getLinked(level.m_46472_().m_135782_().toString(), pos);
            // An unlinked door sets a shorter 20-tick cooldown so the message is not repeated
            // every tick while the player stands in it.
            if (linked == null) {
                player.m_5661_(Component.m_237113_("§7Эта дверь ещё не связана со второй."), true);
                tag.m_128356_(COOLDOWN_TAG, now + 20L);
                return;
            }

            ResourceLocation dimensionId = ResourceLocation.m_135820_(linked.dimension);
            // An unreadable dimension id makes the link unusable, so this door's entry and its
            // partner's are both dropped.
            if (dimensionId == null) {
                data.removeDoor(new DoorTarget(level.m_46472_().m_135782_().toString(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
                player.m_5661_(Component.m_237113_("§cСвязь двери сломана: измерение записано неверно."), true);
                return;
            }

            ServerLevel targetLevel = player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId));
            // A missing target level only reports the problem; the link is kept and nothing is set
            // on the cooldown.
            if (targetLevel == null) {
                player.m_5661_(Component.m_237113_("§cИзмерение второй двери не найдено."), true);
                return;
            }

            BlockPos targetPos = linked.pos();
            // The target position is touched before reading its block state, since the partner may
            // be in another dimension far from any player.
            targetLevel.m_46865_(targetPos);
            BlockState targetState = targetLevel.m_8055_(targetPos);
            // If the partner block is no longer a door, both link entries are removed and no move
            // happens.
            if (!(targetState.m_60734_() instanceof InterdimensionalDoorBlock)) {
                data.removeDoor(new DoorTarget(level.m_46472_().m_135782_().toString(), pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
                player.m_5661_(Component.m_237113_("§cВторая межпространственная дверь не найдена. Связь удалена."), true);
                return;
            }

            // SOUTH is the fallback exit direction when the target state carries no FACING
            // property.
            Direction exitDirection = Direction.SOUTH;
            if (targetState.m_61138_(FACING)) {
                exitDirection = targetState.m_61143_(FACING);
            }
            BlockPos exitPos = findSafeExitPos(targetLevel, targetPos, exitDirection);
            targetLevel.m_46865_(exitPos);

            // Cooldown and the re-entry mark are set before the move, so arriving inside the
            // partner door does not bounce the player straight back.
            tag.m_128356_(COOLDOWN_TAG, now + TELEPORT_COOLDOWN_TICKS);
            ACTIVE_TELEPORTS.add(uuid);

            // Lands at the centre of the exit cell, 0.05 above its floor, turned toward the exit
            // direction and keeping the current pitch.
            player.m_8999_(targetLevel, exitPos.m_123341_() + 0.5D, exitPos.m_123342_() + 0.05D, exitPos.m_123343_() + 0.5D, exitDirection.m_122435_(), player.m_146909_());
            player.f_19789_ = 0.0F;
            // Rewrites the cooldown from the tick read after the move rather than the earlier now.
            player.getPersistentData().m_128356_(COOLDOWN_TAG, player.f_8924_.m_129783_().m_46467_() + TELEPORT_COOLDOWN_TICKS);
            targetLevel.m_5594_(null, targetPos, SoundEvents.f_11852_, SoundSource.BLOCKS, 0.65F, 1.25F);
        } catch (Exception exception) {
            // При ошибке ставим кулдаун, чтобы не повторять телепорт каждый тик.
            player.getPersistentData().m_128356_(COOLDOWN_TAG, now + TELEPORT_COOLDOWN_TICKS);
            player.m_5661_(Component.m_237113_("§cДверь не смогла безопасно телепортировать игрока."), true);
            exception.printStackTrace();
        } finally {
            // Cleared on every path, including early returns and exceptions, so a failed attempt
            // never blocks later teleports for this player.
            ACTIVE_TELEPORTS.remove(uuid);
        }
    }

    private static BlockPos findSafeExitPos(ServerLevel level, BlockPos doorPos, Direction facing) {
        // Candidates in order: in front of the door, one above that, behind, both sides, the door
        // cell itself, and the cell above the door.
        BlockPos[] priority = new BlockPos[]{
                doorPos.m_121945_(facing),
                doorPos.m_121945_(facing).m_7494_(),
                doorPos.m_121945_(facing.m_122424_()),
                doorPos.m_121945_(facing.m_122427_()),
                doorPos.m_121945_(facing.m_122428_()),
                doorPos,
                doorPos.m_7494_()
        };
        for (BlockPos candidate : priority) {
            if (isSafeExit(level, candidate)) return candidate;
        }
        // Fallback ring search: radius 1, 2 and 3 around the door cover 8, 16 and 24 columns, each
        // tried at four heights, so at most 192 cells.
        for (int radius = 1; radius <= 3; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skips inner cells already covered by a smaller radius; only columns on the
                    // ring's edge are tried.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    // Heights run from one above the door's level down to two below, top first.
                    for (int dy = 1; dy >= -2; dy--) {
                        BlockPos candidate = doorPos.m_7918_(dx, dy, dz);
                        if (isSafeExit(level, candidate)) return candidate;
                    }
                }
            }
        }
        // When nothing passes isSafeExit, the cell in front of the door is used anyway.
        return doorPos.m_121945_(facing);
    }

    private static boolean isSafeExit(ServerLevel level, BlockPos pos) {
        // Rejects cells too close to the level's vertical limits: y must be more than one above
        // the lower value and more than two below the upper one.
        if (pos.m_123342_() <= level.m_141937_() + 1 || pos.m_123342_() >= level.m_151558_() - 2) return false;
        BlockState feet = level.m_8055_(pos);
        BlockState head = level.m_8055_(pos.m_7494_());
        BlockState below = level.m_8055_(pos.m_7495_());
        boolean feetFree = feet.m_60812_(level, pos).m_83281_();
        boolean headFree = head.m_60812_(level, pos.m_7494_()).m_83281_();
        // A cell counts as standing ground when the block below has a non-empty shape, or when a
        // door is below or in the feet cell, since doors have no collision yet still mark a valid
        // landing.
        boolean floorOk = !below.m_60812_(level, pos.m_7495_()).m_83281_() || below.m_60734_() instanceof InterdimensionalDoorBlock || feet.m_60734_() instanceof InterdimensionalDoorBlock;
        return feetFree && headFree && floorOk;
    }

    private static LinkData getLinkData(MinecraftServer server) {
        // Always read from the same level, so every dimension shares one link table;
        // LinkData::load reads a stored copy and LinkData::new starts an empty one.
        return server.m_129783_().m_8895_()
                .m_164861_(LinkData::load, LinkData::new, DATA_NAME);
    }

    private static boolean isDoorStillThere(MinecraftServer server, DoorTarget target) {
        if (server == null || target == null) return false;
        ResourceLocation dimensionId = ResourceLocation.m_135820_(target.dimension);
        if (dimensionId == null) return false;
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId));
        // False also when the dimension id can't be parsed or its level isn't loaded.
        return level != null && level.m_8055_(target.pos()).m_60734_() instanceof InterdimensionalDoorBlock;
    }

    private static String key(String dimension, BlockPos pos) {
        // Example: dimension "minecraft:overworld" at 10, 64, -5 gives
        // "minecraft:overworld@10,64,-5", which DoorTarget.fromKey splits back into the same
        // values.
        return dimension + "@" + pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
    }

    private static class DoorTarget {
        final String dimension;
        final int x;
        final int y;
        final int z;

        DoorTarget(String dimension, int x, int y, int z) {
            this.dimension = dimension;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        BlockPos pos() {
            return new BlockPos(this.x, this.y, this.z);
        }

        /**
         * Equal only when the dimension string and all three coordinates match; a null argument
         * gives false.
         */
        boolean sameBlock(DoorTarget other) {
            return other != null && this.dimension.equals(other.dimension) && this.x == other.x && this.y == other.y && this.z == other.z;
        }

        CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("dimension", this.dimension);
            tag.m_128405_("x", this.x);
            tag.m_128405_("y", this.y);
            tag.m_128405_("z", this.z);
            return tag;
        }

        static DoorTarget fromTag(CompoundTag tag) {
            // A tag without a dimension yields null, which LinkData.load treats as a broken entry
            // and skips.
            if (tag == null || !tag.m_128441_("dimension")) return null;
            return new DoorTarget(tag.m_128461_("dimension"), tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
        }

        static DoorTarget fromKey(String key) {
            try {
                // Splits at the first '@', so the dimension part must not contain one; any parse
                // failure returns null.
                int at = key.indexOf('@');
                if (at < 0) return null;
                String dimension = key.substring(0, at);
                String[] xyz = key.substring(at + 1).split(",");
                // Exactly three comma-separated numbers are required; a negative value like "-5"
                // still parses since only commas separate the parts.
                if (xyz.length != 3) return null;
                return new DoorTarget(dimension, Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    /**
     * Door links keyed by the key string of each door, mapping to its partner; linkDoors and
     * removeDoor keep the pairs symmetric.
     */
    private static class LinkData extends SavedData {
        private final Map<String, DoorTarget> links = new HashMap<>();

        static LinkData load(CompoundTag tag) {
            LinkData data = new LinkData();
            // Reads the list of compound entries (NBT type 10), each holding a from and a to door.
            ListTag list = tag.m_128437_("links", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                DoorTarget from = DoorTarget.fromTag(entry.m_128469_("from"));
                DoorTarget to = DoorTarget.fromTag(entry.m_128469_("to"));
                if (from != null && to != null) {
                    // Only the from to to direction is stored by each entry; the reverse comes
                    // from its own saved entry.
                    data.links.put(key(from.dimension, from.pos()), to);
                }
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            for (Map.Entry<String, DoorTarget> entry : links.entrySet()) {
                // The source door is rebuilt from the map key, so a key that fromKey cannot parse
                // is dropped from the saved list.
                DoorTarget from = DoorTarget.fromKey(entry.getKey());
                DoorTarget to = entry.getValue();
                if (from != null && to != null) {
                    CompoundTag saved = new CompoundTag();
                    saved.m_128365_("from", from.toTag());
                    saved.m_128365_("to", to.toTag());
                    list.add(saved);
                }
            }
            tag.m_128365_("links", list);
            return tag;
        }

        DoorTarget getLinked(String dimension, BlockPos pos) {
            return this.links.get(key(dimension, pos));
        }

        void linkDoors(DoorTarget a, DoorTarget b) {
            // Writing both keys lets either door find the other; a door already linked elsewhere
            // is simply overwritten here.
            this.links.put(key(a.dimension, a.pos()), b);
            this.links.put(key(b.dimension, b.pos()), a);
            this.m_77762_();
        }

        void removeDoor(DoorTarget removed) {
            // Removes the door's own entry and, when it had one, the partner's entry pointing
            // back; m_77762_ is called even when nothing was found.
            DoorTarget linked = this.links.remove(key(removed.dimension, removed.pos()));
            if (linked != null) {
                this.links.remove(key(linked.dimension, linked.pos()));
            }
            this.m_77762_();
        }
    }
}
