/*
 * Block that, when used by a server player who carries every listed item, takes those items
 * (unless m_7500_ is true) and tags the player. It then writes four persistent-data entries as
 * zero and runs superpower commands to grant galaxy:hulk. Use goes through m_6227_, which calls
 * requirements, countItem, consumeItem, grantHulkPower and pulse in that order. pulse gives
 * particle and sound feedback on every server-side outcome except a non-ServerPlayer user. The
 * player tag is the shared state: once it is present, later uses only repeat a message and a
 * failure pulse. Each command exception is swallowed, so one failing command does not stop the
 * next.
 */
package com.quavilio.galactus.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

public class GammaChamberBlock extends Block {
    /**
     * The presence of this entity tag marks the power as loaded and short-circuits m_6227_ before
     * any item is counted.
     */
    private static final String HULK_POWER_LOADED_TAG = "galaxy_hulk_power_loaded";
    private static final String HULK_POWER_ID = "galaxy:hulk";
    /**
     * The next four keys name entries in the player's persistent data. Within this class they are
     * only written, each as zero, when the power loads.
     */
    private static final String HULK_NEXT_TRANSFORM_TICK_KEY = "GalaxyHulkNextTransformTick";
    private static final String HULK_ACTIVE_UNTIL_KEY = "GalaxyHulkActiveUntil";
    private static final String HULK_LAST_DAMAGE_TICK_KEY = "GalaxyHulkLastDamageTick";
    private static final String HULK_RAGE_KEY = "GalaxyHulkRage";
    /**
     * Seven boxes: a full-width base, a body up to y 27 and a cap up to y 32. Four side pieces
     * stick out past the 0 to 16 range, to x -3 and 19 and to z -2 and 18. Both shape overrides
     * return this same union.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 3.0D, 16.0D),
            Block.m_49796_(2.0D, 3.0D, 2.0D, 14.0D, 27.0D, 14.0D),
            Block.m_49796_(4.0D, 27.0D, 4.0D, 12.0D, 32.0D, 12.0D),
            Block.m_49796_(-3.0D, 0.0D, 6.0D, 2.0D, 24.0D, 10.0D),
            Block.m_49796_(14.0D, 0.0D, 6.0D, 19.0D, 24.0D, 10.0D),
            Block.m_49796_(3.0D, 0.0D, -2.0D, 13.0D, 8.0D, 2.0D),
            Block.m_49796_(3.0D, 0.0D, 14.0D, 13.0D, 8.0D, 18.0D)
    );

    public GammaChamberBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player user,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        // The client side reports success at once. All checks, item changes and commands happen on
        // the server only.
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        if (!(user instanceof ServerPlayer player)) {
            return InteractionResult.PASS;
        }

        // This check runs before any counting, so a tagged player can't spend items a second time.
        if (player.m_19880_().contains(HULK_POWER_LOADED_TAG)) {
            player.m_213846_(Component.m_237113_("§2Гамма-сила уже нестабильна внутри тебя. Получи сильный урон, чтобы пробудить Халка."));
            pulse((ServerLevel) level, pos, false);
            return InteractionResult.SUCCESS;
        }

        List<Requirement> requirements = requirements();
        List<String> missing = new ArrayList<>();
        // Every requirement is counted before anything is taken, so a player who is short loses
        // nothing. For example, needing 32 of an item and holding 5 adds a line with 32x, the item
        // name and a held count of 5.
        for (Requirement req : requirements) {
            int has = countItem(player, req.item());
            if (has < req.count()) {
                missing.add("§7- §c" + req.count() + "x §f" + itemName(req.item()) + " §7(есть " + has + ")");
            }
        }

        if (!missing.isEmpty()) {
            player.m_213846_(Component.m_237113_("§cГамма-камера не заряжена. Нужны предметы:"));
            for (String line : missing) {
                player.m_213846_(Component.m_237113_(line));
            }
            pulse((ServerLevel) level, pos, false);
            return InteractionResult.SUCCESS;
        }

        // Items are taken only after every count has passed. The whole step is skipped when
        // m_7500_ is true, though the tag and commands still follow.
        if (!player.m_7500_()) {
            for (Requirement req : requirements) {
                consumeItem(player, req.item(), req.count());
            }
        }

        player.m_20049_(HULK_POWER_LOADED_TAG);
        // Each load writes all four entries as zero, so values from an earlier load do not carry
        // over.
        player.getPersistentData().m_128356_(HULK_NEXT_TRANSFORM_TICK_KEY, 0L);
        player.getPersistentData().m_128356_(HULK_ACTIVE_UNTIL_KEY, 0L);
        player.getPersistentData().m_128356_(HULK_LAST_DAMAGE_TICK_KEY, 0L);
        player.getPersistentData().m_128405_(HULK_RAGE_KEY, 0);
        grantHulkPower(player);

        pulse((ServerLevel) level, pos, true);
        player.m_213846_(Component.m_237113_("§2Гамма-камера пробудила нестабильную силу. Сильный урон превратит тебя в Халка."));
        return InteractionResult.SUCCESS;
    }

    /**
     * Nine requirements, built fresh on each call, with amounts 1, 2, 1, 4, 4, 8, 16, 16 and 32.
     */
    private static List<Requirement> requirements() {
        return List.of(
                new Requirement(Items.f_42686_, 1),
                new Requirement(Items.f_42747_, 2),
                new Requirement(Items.f_42065_, 1),
                new Requirement(Items.f_42729_, 4),
                new Requirement(Items.f_220224_, 4),
                new Requirement(Items.f_42110_, 8),
                new Requirement(Items.f_42525_, 16),
                new Requirement(Items.f_42542_, 16),
                new Requirement(Items.f_42518_, 32)
        );
    }

    private static String itemName(Item item) {
        // The name comes from a new single stack of the item, not from any stack the player holds.
        return new ItemStack(item).m_41786_().getString();
    }

    private static int countItem(ServerPlayer player, Item item) {
        int count = 0;
        // Scans every slot of the player's m_150109_ container and adds up the sizes of matching
        // non-empty stacks. An item found in no slot yields 0.
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_() && stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static void consumeItem(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        // Takes from slots in index order and stops once remaining reaches 0. If the slots hold
        // fewer than amount, it takes what is there and returns without error.
        for (int slot = 0; slot < player.m_150109_().m_6643_() && remaining > 0; slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (!stack.m_41619_() && stack.m_150930_(item)) {
                int take = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(take);
                remaining -= take;
            }
        }
        // This runs after the loop whether or not anything was taken.
        player.m_150109_().m_6596_();
    }

    // Tries both argument orders of the superpower command, as the player and from the console.
    private static void grantHulkPower(ServerPlayer player) {
        // The profile name is used by the two console variants, which name the player directly
        // instead of using @s.
        String name = player.m_36316_().getName();
        runCommand(player, "superpower add " + HULK_POWER_ID + " @s");
        runCommand(player, "superpower add @s " + HULK_POWER_ID);
        runConsole(player, "superpower add " + HULK_POWER_ID + " " + name);
        runConsole(player, "superpower add " + name + " " + HULK_POWER_ID);
    }

    private static void runCommand(ServerPlayer player, String command) {
        try {
            // The command runs from the player's own source after m_81325_(4). Any exception is
            // dropped, so the next variant in grantHulkPower still runs.
            player.f_8924_.m_129892_().m_230957_(
                    player.m_20203_().m_81325_(4).m_81324_(),
                    command
            );
        } catch (Exception ignored) {
        }
    }

    private static void runConsole(ServerPlayer player, String command) {
        try {
            // Same as runCommand, except the source comes from the server's m_129893_ instead of
            // from the player.
            player.f_8924_.m_129892_().m_230957_(
                    player.f_8924_.m_129893_().m_81325_(4).m_81324_(),
                    command
            );
        } catch (Exception ignored) {
        }
    }

    private static void pulse(ServerLevel level, BlockPos pos, boolean success) {
        // The point is the block's x and z center, lifted 1.2 on y. A block at (10, 64, -5) gives
        // (10.5, 65.2, -4.5).
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 1.2D;
        double z = pos.m_123343_() + 0.5D;
        // Success picks a brighter green, larger dust (2.2 against 1.2) and more particles (180
        // and 90 against 55 and 25).
        Vector3f color = success ? new Vector3f(0.10F, 1.0F, 0.18F) : new Vector3f(0.35F, 0.75F, 0.20F);
        level.m_8767_(
                new DustParticleOptions(color, success ? 2.2F : 1.2F),
                x,
                y,
                z,
                success ? 180 : 55,
                1.2D,
                1.0D,
                1.2D,
                0.05D
        );
        level.m_8767_(
                success ? ParticleTypes.f_175830_ : ParticleTypes.f_123762_,
                x,
                y + 0.4D,
                z,
                success ? 90 : 25,
                0.9D,
                0.8D,
                0.9D,
                0.07D
        );
        String sound = success ? "minecraft:block.beacon.activate" : "minecraft:block.note_block.bass";
        // Volume and pitch are passed as text because they are appended straight into the command
        // string.
        runConsoleRaw(level, sound, x, y, z, success ? "1.0" : "0.55", success ? "0.65" : "0.55");
    }

    private static void runConsoleRaw(ServerLevel level, String sound, double x, double y, double z, String volume, String pitch) {
        try {
            // The source is given this level and the Vec3 (x, y, z) before the command runs. For
            // the example block, a success builds the command: playsound
            // minecraft:block.beacon.activate master @a[distance=..48] 10.5 65.2 -4.5 1.0 0.65.
            level.m_7654_().m_129892_().m_230957_(
                    level.m_7654_().m_129893_().m_81327_(level).m_81348_(new Vec3(x, y, z)).m_81325_(4).m_81324_(),
                    "playsound " + sound + " master @a[distance=..48] " + x + " " + y + " " + z + " " + volume + " " + pitch
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * Pairs an item with the minimum total that countItem must find and that consumeItem then
     * takes.
     */
    private record Requirement(Item item, int count) {
    }
}
