package com.quavilio.galactus;

import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    /**
     * Active rituals keyed by the string from key(level, center); an entry is removed once its
     * structure stops matching isRitual.
     */
    private static final Map<String, ActiveRitual> ACTIVE_RITUALS = new HashMap<>();

    private static final List<ScheduledTask> TASKS = new ArrayList<>();

    /**
     * Both vision maps are keyed by player UUID and cleared together when the player loses the
     * galaxy_vision_powered tag.
     */
    private static final Map<UUID, Boolean> VISION_HUMAN_STATE = new HashMap<>();
    /**
     * Holds one of "disguise", "human" or "vision", the last state seen, used to detect a change
     * of form.
     */
    private static final Map<UUID, String> VISION_STATE = new HashMap<>();

    // Curios is accessed through reflection; any failure is silently ignored.
    private static void lockMindStoneInCuriosHeadSlot(ServerPlayer player) {
        // Reflection means the method does nothing when the Curios class is absent, because
        // Class.forName throws and the catch swallows it.
        try {
            Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");

            Object lazyOptional = curiosApiClass
                    .getMethod("getCuriosInventory", LivingEntity.class)
                    .invoke(null, player);

            Object handlerOptional = lazyOptional.getClass()
                    .getMethod("resolve")
                    .invoke(lazyOptional);

            if (!(handlerOptional instanceof Optional<?> optional)) {
                return;
            }

            if (optional.isEmpty()) {
                return;
            }

            Object curiosHandler = optional.get();

            Object curiosMap = curiosHandler.getClass()
                    .getMethod("getCurios")
                    .invoke(curiosHandler);

            if (!(curiosMap instanceof Map<?, ?> map)) {
                return;
            }

            // Scans every slot type returned by getCurios, not just "head".
            for (Object handlerObj : map.values()) {
                Object stacks = handlerObj.getClass()
                        .getMethod("getStacks")
                        .invoke(handlerObj);

                int slots = (Integer) stacks.getClass()
                        .getMethod("getSlots")
                        .invoke(stacks);

                for (int i = 0; i < slots; i++) {
                    Object stackObj = stacks.getClass()
                            .getMethod("getStackInSlot", int.class)
                            .invoke(stacks, i);

                    if (!(stackObj instanceof ItemStack stack)) {
                        continue;
                    }

                    if (stack.m_41619_()) {
                        continue;
                    }

                    if (!idOfItem(stack).equals("infinity:mind_stone")) {
                        continue;
                    }

                    // The stack is changed in place and then written back with setStackInSlot.
                    lockMindStoneStack(stack);

                    stacks.getClass()
                            .getMethod("setStackInSlot", int.class, ItemStack.class)
                            .invoke(stacks, i, stack);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Idempotent: the enchantment is added at level 1 only when its level is zero or less, so
     * repeated calls never raise it.
     */
    private static void lockMindStoneStack(ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }

        if (!idOfItem(stack).equals("infinity:mind_stone")) {
            return;
        }

        if (stack.getEnchantmentLevel(Enchantments.f_44975_) <= 0) {
            stack.m_41663_(Enchantments.f_44975_, 1);
        }
    }

    private static boolean restoreMindStoneToCuriosHeadSlot(ServerPlayer player) {
        // The stone is removed from the inventory before any Curios call, so every failure path
        // below must hand it back through giveOrDrop or it would be lost.
        ItemStack mindStone = takeMindStoneFromInventory(player);

        if (mindStone.m_41619_()) {
            return false;
        }

        if (!mindStone.m_41793_()) {
            mindStone.m_41663_(Enchantments.f_44975_, 1);
        }

        try {
            Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");

            Object lazyOptional = curiosApiClass
                    .getMethod("getCuriosInventory", LivingEntity.class)
                    .invoke(null, player);

            Object handlerOptional = lazyOptional.getClass()
                    .getMethod("resolve")
                    .invoke(lazyOptional);

            if (!(handlerOptional instanceof Optional<?> optional) || optional.isEmpty()) {
                giveOrDrop(player, mindStone);
                return false;
            }

            Object curiosHandler = optional.get();

            Object stacksOptional = curiosHandler.getClass()
                    .getMethod("getStacksHandler", String.class)
                    .invoke(curiosHandler, "head");

            if (stacksOptional instanceof Optional<?> stacksOpt && !stacksOpt.isEmpty()) {
                Object stacksHandler = stacksOpt.get();

                Object stacks = stacksHandler.getClass()
                        .getMethod("getStacks")
                        .invoke(stacksHandler);

                int slots = (Integer) stacks.getClass()
                        .getMethod("getSlots")
                        .invoke(stacks);

                for (int i = 0; i < slots; i++) {
                    Object stackObj = stacks.getClass()
                            .getMethod("getStackInSlot", int.class)
                            .invoke(stacks, i);

                    // Only a slot for which m_41619_ is true takes the stone; an occupied head
                    // slot is never overwritten.
                    if (stackObj instanceof ItemStack stack && stack.m_41619_()) {
                        stacks.getClass()
                                .getMethod("setStackInSlot", int.class, ItemStack.class)
                                .invoke(stacks, i, mindStone);
                        return true;
                    }
                }

                giveOrDrop(player, mindStone);
                return false;
            }

            giveOrDrop(player, mindStone);
            return false;
        } catch (Throwable ignored) {
            giveOrDrop(player, mindStone);
            return false;
        }
    }

    /**
     * Takes only the first matching slot. The copy is taken before the slot is cleared, so the
     * caller owns a stack separate from the inventory. Returns ItemStack.f_41583_ when no stone is
     * found.
     */
    private static ItemStack takeMindStoneFromInventory(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);

            if (stack.m_41619_()) {
                continue;
            }

            if (!idOfItem(stack).equals("infinity:mind_stone")) {
                continue;
            }

            ItemStack copy = stack.m_41777_();

            player.m_150109_().m_6836_(i, ItemStack.f_41583_);

            return copy;
        }

        return ItemStack.f_41583_;
    }

    /**
     * Checks only the "head" slot type; any reflection failure is reported as false.
     */
    private static boolean hasMindStoneInCuriosHeadSlot(ServerPlayer player) {
        try {
            Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");

            Object lazyOptional = curiosApiClass
                    .getMethod("getCuriosInventory", LivingEntity.class)
                    .invoke(null, player);

            Object handlerOptional = lazyOptional.getClass()
                    .getMethod("resolve")
                    .invoke(lazyOptional);

            if (!(handlerOptional instanceof Optional<?> optional) || optional.isEmpty()) {
                return false;
            }

            Object curiosHandler = optional.get();

            Object stacksOptional = curiosHandler.getClass()
                    .getMethod("getStacksHandler", String.class)
                    .invoke(curiosHandler, "head");

            if (!(stacksOptional instanceof Optional<?> stacksOpt) || stacksOpt.isEmpty()) {
                return false;
            }

            Object stacksHandler = stacksOpt.get();

            Object stacks = stacksHandler.getClass()
                    .getMethod("getStacks")
                    .invoke(stacksHandler);

            int slots = (Integer) stacks.getClass()
                    .getMethod("getSlots")
                    .invoke(stacks);

            for (int i = 0; i < slots; i++) {
                Object stackObj = stacks.getClass()
                        .getMethod("getStackInSlot", int.class)
                        .invoke(stacks, i);

                if (!(stackObj instanceof ItemStack stack)) {
                    continue;
                }

                if (idOfItem(stack).equals("infinity:mind_stone")) {
                    return true;
                }
            }

            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Without galaxy_vision_powered, all per-player vision state and tags are reset and nothing
     * else runs.
     */
    private static void handleVisionTransformation(ServerPlayer player) {
        boolean hasVision = player.m_19880_().contains("galaxy_vision_powered");

        if (!hasVision) {
            VISION_HUMAN_STATE.remove(player.m_20148_());
            VISION_STATE.remove(player.m_20148_());
            player.m_20137_("galaxy_vision_human");
            player.m_20137_("galaxy_vision_disguise");
            player.m_20137_("galaxy_vision_forced");
            return;
        }

        boolean human = player.m_19880_().contains("galaxy_vision_human");
        boolean disguise = player.m_19880_().contains("galaxy_vision_disguise");

        // Disguise wins over human form when both tags are present.
        if (disguise && human) {
            player.m_20137_("galaxy_vision_human");
            human = false;
        }

        // Applies only outside the plain vision form. With a maximum of 20 health, anything below
        // 10 forces the player back.
        boolean lowHp = (human || disguise) && player.m_21223_() < player.m_21233_() / 2.0F;

        if (lowHp) {
            player.m_20049_("galaxy_vision_forced");
            player.m_20137_("galaxy_vision_human");
            player.m_20137_("galaxy_vision_disguise");
            human = false;
            disguise = false;
            playVisionTransformationAnimation(player);

            MinecraftServer server = player.f_8924_;

            // The power is removed now and re-added by a task queued with a count of 2. The task
            // sets galaxy_vision_powered and galaxy_vision_forced again and clears human and
            // disguise.
            runAsPlayer(server, player,
                    "superpower remove galaxy:vision @s");

            TASKS.add(new ScheduledTask(2, () -> {
                runAsPlayer(server, player,
                        "superpower add galaxy:vision @s");

                player.m_20049_("galaxy_vision_powered");
                player.m_20137_("galaxy_vision_human");
                player.m_20137_("galaxy_vision_disguise");
                player.m_20049_("galaxy_vision_forced");
            }));

            player.m_213846_(Component.m_237113_(
                    "§eHP меньше половины. Маскировка и обычный облик недоступны."
            ));
        }

        String state = disguise ? "disguise" : human ? "human" : "vision";
        // The state is stored before the comparison, so the next call compares against this one.
        String previous = VISION_STATE.put(player.m_20148_(), state);

        // No animation on the first call for a player, when there is no previous state.
        if (previous != null && !previous.equals(state)) {
            playVisionTransformationAnimation(player);
        }

        syncVisionConfiguredDisguise(player, disguise);

        VISION_HUMAN_STATE.put(player.m_20148_(), human);
    }

    /**
     * Clears the block disguise when disguise is off or the mode is not "block" (case is ignored).
     * It broadcasts the empty id only when a tag or stored id was actually present, so repeated
     * calls send nothing.
     */
    private static void syncVisionConfiguredDisguise(ServerPlayer player, boolean disguiseActive) {
        if (player == null) {
            return;
        }

        if (!disguiseActive) {
            if (player.m_19880_().contains("galaxy_vision_block_disguise")
                    || !player.getPersistentData().m_128461_("GalaxyVisionBlockDisguise").isBlank()) {
                player.m_20137_("galaxy_vision_block_disguise");
                player.getPersistentData().m_128473_("GalaxyVisionBlockDisguise");
                GalaxyNetwork.broadcastVisionBlockDisguise(player, "");
            }

            return;
        }

        String mode = player.getPersistentData().m_128461_("GalaxyVisionDisguiseMode");

        if (!"block".equalsIgnoreCase(mode)) {
            if (player.m_19880_().contains("galaxy_vision_block_disguise")
                    || !player.getPersistentData().m_128461_("GalaxyVisionBlockDisguise").isBlank()) {
                player.m_20137_("galaxy_vision_block_disguise");
                player.getPersistentData().m_128473_("GalaxyVisionBlockDisguise");
                GalaxyNetwork.broadcastVisionBlockDisguise(player, "");
            }

            return;
        }

        String requestedBlock = player.getPersistentData().m_128461_("GalaxyVisionPendingBlockDisguise");

        // A blank, unparsable or unregistered pending id, or Blocks.f_50016_, leaves any current
        // block disguise as it is.
        if (requestedBlock.isBlank()) {
            return;
        }

        ResourceLocation id = ResourceLocation.m_135820_(requestedBlock);

        if (id == null || !BuiltInRegistries.f_256975_.m_7804_(id)) {
            return;
        }

        Block block = BuiltInRegistries.f_256975_.m_7745_(id);

        if (block == null || block == Blocks.f_50016_) {
            return;
        }

        String activeBlock = player.getPersistentData().m_128461_("GalaxyVisionBlockDisguise");

        // Broadcasts only when the requested block differs from the stored one or the tag is
        // missing, so an unchanged disguise is not re-sent.
        if (!requestedBlock.equals(activeBlock)
                || !player.m_19880_().contains("galaxy_vision_block_disguise")) {
            player.getPersistentData().m_128359_("GalaxyVisionBlockDisguise", requestedBlock);
            player.m_20049_("galaxy_vision_block_disguise");
            GalaxyNetwork.broadcastVisionBlockDisguise(player, requestedBlock);
        }
    }

    private static void playVisionTransformationAnimation(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;

        runAsPlayer(server, player,
                "particle minecraft:flash ~ ~1 ~ 0 0 0 0 1 force");

        runAsPlayer(server, player,
                "particle minecraft:dust 1.0 0.85 0.0 2.6 ~ ~1 ~ 1.8 2.4 1.8 0 520 force");

        runAsPlayer(server, player,
                "particle minecraft:dust 0.0 1.0 0.25 1.8 ~ ~1 ~ 1.6 2.2 1.6 0 320 force");

        runAsPlayer(server, player,
                "particle minecraft:end_rod ~ ~1 ~ 1.6 2.3 1.6 0.10 220 force");

        runAsPlayer(server, player,
                "particle minecraft:totem_of_undying ~ ~1 ~ 1.4 2.0 1.4 0.16 180 force");

        runAsPlayer(server, player,
                "playsound minecraft:block.beacon.activate master @a[distance=..25] ~ ~ ~ 1.0 1.5");

        runAsPlayer(server, player,
                "playsound minecraft:block.amethyst_block.chime master @a[distance=..25] ~ ~ ~ 1.0 1.2");
    }

    private static void handleGalactusNightVision(ServerPlayer player) {
        if (player.m_19880_().contains("galactus_ritual_powered")
                || player.m_19880_().contains("galactus_true_form_active")) {
            // The 260-tick effect stays on only while one of the two tags is present and this
            // method keeps being called.
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19611_,
                    260,
                    0,
                    false,
                    false,
                    true
            ));
        }
    }

    /**
     * While galactus_true_form_active is set, head, legs and feet are emptied into the inventory
     * and the chest slot is forced to the Galactus chestplate. Without the tag, the chestplate is
     * removed from the chest slot and every inventory slot, so it exists only during the form.
     */
    private static void handleGalactusSuitLock(ServerPlayer player) {
        boolean isGalactus = player.m_19880_().contains("galactus_true_form_active");

        if (isGalactus) {
            moveArmorSlotToInventory(player, EquipmentSlot.HEAD);
            moveArmorSlotToInventory(player, EquipmentSlot.LEGS);
            moveArmorSlotToInventory(player, EquipmentSlot.FEET);

            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);

            if (!isGalactusChestplate(chest)) {
                // The old chest item is moved out before the inventory is searched, so the search
                // cannot pick it up.
                if (!chest.m_41619_()) {
                    giveOrDrop(player, chest.m_41777_());
                    player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
                }

                ItemStack suit = takeGalactusChestplateFromInventory(player);

                // A new chestplate is created only when none is found in the inventory.
                if (suit.m_41619_()) {
                    suit = new ItemStack(ModItems.GALACTUS_CHESTPLATE.get());
                }

                player.m_8061_(EquipmentSlot.CHEST, suit);
            }
        } else {
            ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);

            if (isGalactusChestplate(chest)) {
                player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
            }

            removeGalactusChestplatesFromInventory(player);
        }
    }

    /**
     * The copy goes to the inventory before the slot is cleared. If the inventory is full,
     * giveOrDrop drops it instead of losing it.
     */
    private static void moveArmorSlotToInventory(ServerPlayer player, EquipmentSlot slot) {
        ItemStack stack = player.m_6844_(slot);

        if (stack.m_41619_()) {
            return;
        }

        giveOrDrop(player, stack.m_41777_());
        player.m_8061_(slot, ItemStack.f_41583_);
    }

    private static boolean isGalactusChestplate(ItemStack stack) {
        return !stack.m_41619_() && stack.m_150930_(ModItems.GALACTUS_CHESTPLATE.get());
    }

    private static ItemStack takeGalactusChestplateFromInventory(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);

            if (!isGalactusChestplate(stack)) {
                continue;
            }

            ItemStack copy = stack.m_41777_();
            player.m_150109_().m_6836_(i, ItemStack.f_41583_);

            return copy;
        }

        return ItemStack.f_41583_;
    }

    private static void removeGalactusChestplatesFromInventory(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);

            if (!isGalactusChestplate(stack)) {
                continue;
            }

            player.m_150109_().m_6836_(i, ItemStack.f_41583_);
        }
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }

        boolean added = player.m_150109_().m_36054_(stack);

        // The second m_41619_ check follows the add attempt, so a stack that the call has used up
        // is not dropped.
        if (!added && !stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
    }

    // Night spans ticks 13000 to 23000 of the day cycle.
    private static boolean isNight(ServerLevel level) {
        // Both bounds are inclusive. A value of 37000 gives 13000, which counts as night, and
        // 23001 does not.
        long time = level.m_46468_() % 24000L;
        return time >= 13000L && time <= 23000L;
    }

    /**
     * Layout: a diamond block at c, titanium at each of the four single offsets, and at the four
     * pairings of m_122029_/m_122024_ with m_122012_/m_122019_ a vibranium block topped per
     * checkCorner.
     */
    private static boolean isRitual(ServerLevel level, BlockPos c) {
        return idOfBlock(level, c).equals("minecraft:diamond_block") &&
                idOfBlock(level, c.m_122029_()).equals("palladium:titanium_block") &&
                idOfBlock(level, c.m_122024_()).equals("palladium:titanium_block") &&
                idOfBlock(level, c.m_122012_()).equals("palladium:titanium_block") &&
                idOfBlock(level, c.m_122019_()).equals("palladium:titanium_block") &&
                checkCorner(level, c.m_122029_().m_122012_()) &&
                checkCorner(level, c.m_122029_().m_122019_()) &&
                checkCorner(level, c.m_122024_().m_122012_()) &&
                checkCorner(level, c.m_122024_().m_122019_());
    }

    private static boolean checkCorner(ServerLevel level, BlockPos p) {
        return idOfBlock(level, p).equals("palladium:vibranium_block") &&
                idOfBlock(level, p.m_7494_()).equals("minecraft:soul_torch");
    }

    /**
     * Returns false silently if the ritual is already gone. On structure damage, the entry is
     * removed before the message and effects, so they play only once.
     */
    private static boolean checkStillValid(MinecraftServer server, ServerPlayer player, ServerLevel level, BlockPos center) {
        String ritualKey = key(level, center);

        if (!ACTIVE_RITUALS.containsKey(ritualKey)) {
            return false;
        }

        if (!isRitual(level, center)) {
            ACTIVE_RITUALS.remove(ritualKey);

            player.m_213846_(Component.m_237113_(
                    "§cРитуал Галактуса остановлен: структура была повреждена."
            ));

            command(
                    server,
                    level,
                    center,
                    "playsound minecraft:block.beacon.deactivate master @a["
                            + "distance=..40] "
                            + center.m_123341_() + " "
                            + center.m_123342_() + " "
                            + center.m_123343_() + " 0.8 0.6"
            );

            // The smoke is centred on the top face of the centre block. A centre at 10 64 -3 gives
            // 10.5 65.0 -2.5.
            command(
                    server,
                    level,
                    center,
                    "particle minecraft:smoke "
                            + (center.m_123341_() + 0.5) + " "
                            + (center.m_123342_() + 1.0) + " "
                            + (center.m_123343_() + 0.5)
                            + " 1.0 0.5 1.0 0.05 60 force"
            );

            return false;
        }

        return true;
    }

    /**
     * Returns the same 13 positions that isRitual checks: the centre, four sides, four corners and
     * the four blocks at m_7494_ of the corners. Each position is keyed together with the
     * dimension id.
     */
    private static Set<String> protectedBlocks(ServerLevel level, BlockPos c) {
        String dim = level.m_46472_().m_135782_().toString();
        Set<String> set = new HashSet<>();

        List<BlockPos> positions = List.of(
                c,
                c.m_122029_(),
                c.m_122024_(),
                c.m_122012_(),
                c.m_122019_(),

                c.m_122029_().m_122012_(),
                c.m_122029_().m_122019_(),
                c.m_122024_().m_122012_(),
                c.m_122024_().m_122019_(),

                c.m_122029_().m_122012_().m_7494_(),
                c.m_122029_().m_122019_().m_7494_(),
                c.m_122024_().m_122012_().m_7494_(),
                c.m_122024_().m_122019_().m_7494_()
        );

        for (BlockPos p : positions) {
            set.add(posKey(dim, p));
        }

        return set;
    }

    /**
     * Covers the same 13 positions as protectedBlocks. The torches are set last, so each already
     * has the iron block beneath it.
     */
    private static void replaceRitualBlocks(MinecraftServer server, ServerLevel level, BlockPos c) {
        setBlock(server, level, c, "minecraft:prismarine");

        setBlock(server, level, c.m_122029_().m_122012_(), "minecraft:iron_block");
        setBlock(server, level, c.m_122029_().m_122019_(), "minecraft:iron_block");
        setBlock(server, level, c.m_122024_().m_122012_(), "minecraft:iron_block");
        setBlock(server, level, c.m_122024_().m_122019_(), "minecraft:iron_block");

        setBlock(server, level, c.m_122029_(), "minecraft:coal_block");
        setBlock(server, level, c.m_122024_(), "minecraft:coal_block");
        setBlock(server, level, c.m_122012_(), "minecraft:coal_block");
        setBlock(server, level, c.m_122019_(), "minecraft:coal_block");

        setBlock(server, level, c.m_122029_().m_122012_().m_7494_(), "minecraft:torch");
        setBlock(server, level, c.m_122029_().m_122019_().m_7494_(), "minecraft:torch");
        setBlock(server, level, c.m_122024_().m_122012_().m_7494_(), "minecraft:torch");
        setBlock(server, level, c.m_122024_().m_122019_().m_7494_(), "minecraft:torch");
    }

    private static void setBlock(MinecraftServer server, ServerLevel level, BlockPos pos, String id) {
        command(
                server,
                level,
                pos,
                "setblock " +
                        pos.m_123341_() + " " +
                        pos.m_123342_() + " " +
                        pos.m_123343_() + " " +
                        id
        );
    }

    /**
     * ticks holds the delay given at construction and is left mutable, while action is final.
     */
    private static class ScheduledTask {
        int ticks;
        final Runnable action;

        ScheduledTask(int ticks, Runnable action) {
            this.ticks = ticks;
            this.action = action;
        }
    }
}
