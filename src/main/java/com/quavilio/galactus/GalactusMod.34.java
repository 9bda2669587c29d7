package com.quavilio.galactus;
import com.quavilio.galactus.item.ModBlocks;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    /**
     * Holder of each stone group, keyed by the stone name as written here, such as "Камень
     * Разума", and mapped to the player UUID. The map is static, so it is shared by every player
     * on the server.
     */
    private static final Map<String, UUID> INFINITY_GROUP_OWNER = new HashMap<>();

    /**
     * Curios is reached only through reflection, so any failure, including the library being
     * absent, ends as false rather than an exception. Every matching Curios slot is cleared, not
     * just the first; true means at least one slot was emptied.
     */
    private static boolean removeInfinityGroupFromPlayerCurios(ServerPlayer player, List<String> itemIds) {
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object optional = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, player);
            Object handlerOptional = optional.getClass().getMethod("resolve").invoke(optional);
            if (!(handlerOptional instanceof Optional<?> opt) || opt.isEmpty()) return false;

            Object handler = opt.get();
            Object curiosMap = handler.getClass().getMethod("getCurios").invoke(handler);
            if (!(curiosMap instanceof Map<?, ?> map)) return false;

            boolean removed = false;
            for (Object iface : map.values()) {
                Object stacks = iface.getClass().getMethod("getStacks").invoke(iface);
                int size = (Integer) stacks.getClass().getMethod("getSlots").invoke(stacks);

                for (int i = 0; i < size; i++) {
                    Object nativeObj = stacks.getClass().getMethod("getStackInSlot", int.class).invoke(stacks, i);
                    if (!(nativeObj instanceof ItemStack stack) || stack.m_41619_()) continue;

                    if (stackContainsInfinityGroup(stack, itemIds)) {
                        stacks.getClass().getMethod("setStackInSlot", int.class, ItemStack.class).invoke(stacks, i, ItemStack.f_41583_);
                        removed = true;
                    }
                }
            }
            return removed;
        } catch (Throwable ignored) {
            return false;
        }
    }

/**
 * Only one copy of a group may stay with its owner. The first matching inventory slot is kept but
 * cut down to one item, and every later match is emptied. Each cut or removal sends its own
 * message, so several duplicates mean several messages.
 */
private static void normalizeInfinityGroupForOwner(ServerPlayer owner, String stoneName, List<String> itemIds) {
        if (owner == null) return;

            boolean kept = false;
            for (int i = 0; i < owner.m_150109_().m_6643_(); i++) {
                ItemStack slotStack = owner.m_150109_().m_8020_(i);
                if (slotStack.m_41619_() || !stackContainsInfinityGroup(slotStack, itemIds)) continue;

                if (!kept) {
                    kept = true;
                    if (slotStack.m_41613_() > 1) {
                        slotStack.m_41764_(1);
                        owner.m_213846_(Component.m_237113_("§c" + stoneName + " может быть только один."));
                    }
                } else {
                    owner.m_150109_().m_6836_(i, ItemStack.f_41583_);
                    owner.m_213846_(Component.m_237113_("§c" + stoneName + " может быть только один."));
                }
            }

            // The inventory result is passed on: if a copy was already kept there, every Curios
            // match counts as extra and is emptied.
            normalizeInfinityGroupCuriosForOwner(owner, stoneName, itemIds, kept);
        }

    /**
     * Mirrors the inventory pass for Curios slots. A stack cut down to one is written back with
     * setStackInSlot. Reflection errors are swallowed, and slots already handled stay as they are.
     */
    private static void normalizeInfinityGroupCuriosForOwner(ServerPlayer owner, String stoneName, List<String> itemIds, boolean kept) {
            try {
                Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
                Object optional = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, owner);
                Object handlerOptional = optional.getClass().getMethod("resolve").invoke(optional);
                if (!(handlerOptional instanceof Optional<?> opt) || opt.isEmpty()) return;
                Object handler = opt.get();
                Object curiosMap = handler.getClass().getMethod("getCurios").invoke(handler);
                if (!(curiosMap instanceof Map<?, ?> map)) return;

                for (Object iface : map.values()) {
                    Object stacks = iface.getClass().getMethod("getStacks").invoke(iface);
                    int size = (Integer) stacks.getClass().getMethod("getSlots").invoke(stacks);
                    for (int i = 0; i < size; i++) {
                        Object o = stacks.getClass().getMethod("getStackInSlot", int.class).invoke(stacks, i);
                        if (!(o instanceof ItemStack slotStack) || slotStack.m_41619_() || !stackContainsInfinityGroup(slotStack, itemIds)) continue;
                        if (!kept) {
                            kept = true;
                            if (slotStack.m_41613_() > 1) {
                                slotStack.m_41764_(1);
                                stacks.getClass().getMethod("setStackInSlot", int.class, ItemStack.class).invoke(stacks, i, slotStack);
                                            owner.m_213846_(Component.m_237113_("§c" + stoneName + " может быть только один."));
                            }
                        } else {
                            stacks.getClass().getMethod("setStackInSlot", int.class, ItemStack.class).invoke(stacks, i, ItemStack.f_41583_);
                            owner.m_213846_(Component.m_237113_("§c" + stoneName + " может быть только один."));
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
        }

    private static boolean playerHasInfinityGroupItem(ServerPlayer player, List<String> itemIds) {
        if (player == null) return false;
        if (playerHasInfinityGroupItemInInventory(player, itemIds)) return true;
        return playerHasInfinityGroupItemInCurios(player, itemIds);
    }

    /**
     * This only notifies the player and plays effects; the stone is removed elsewhere.
     */
    private static void notifyDuplicateInfinityRemoved(ServerPlayer player, String stoneName) {
        player.m_213846_(Component.m_237113_("§c" + stoneName + " уже занят. Лишний камень удалён."));
        runAsPlayer(player.f_8924_, player, "particle minecraft:smoke ~ ~1 ~ 0.5 0.7 0.5 0.03 35 force");
        runAsPlayer(player.f_8924_, player, "playsound minecraft:block.beacon.deactivate master @s ~ ~ ~ 0.7 1.4");
    }

    /**
     * A stack belongs to the group either by exact item id or, for container items only, by the
     * text of its tag data. Containers whose GalaxyExtractedStones tag marks every id in the group
     * as extracted do not count.
     */
    private static boolean stackContainsInfinityGroup(ItemStack stack, List<String> itemIds) {
        if (stack.m_41619_()) return false;
        if (isItemInGroup(stack, itemIds)) return true;

        if (!stackIsInfinityContainer(stack)) return false;

        String nbtText = "";
        try {
            if (stack.m_41782_() && stack.m_41783_() != null) {
                CompoundTag root = stack.m_41783_();

                if (root.m_128441_("GalaxyExtractedStones")) {
                    CompoundTag saved = root.m_128469_("GalaxyExtractedStones");
                    boolean allExtracted = true;
                    for (String groupItemId : itemIds) {
                        // Ids become tag keys by swapping ':' for '_', e.g. "infinity:mind_stone"
                        // becomes "infinity_mind_stone".
                        String key = groupItemId.replace(":", "_");
                        if (!saved.m_128471_(key)) {
                            allExtracted = false;
                            break;
                        }
                    }
                    if (allExtracted) return false;
                }

                nbtText = root.toString().toLowerCase(Locale.ROOT);
            }
        } catch (Throwable ignored) {
            nbtText = "";
        }

        // No tag data, or an error while reading it, means no match.
        if (nbtText.isEmpty()) return false;

        for (String groupItemId : itemIds) {
            if (nbtContainsInfinityAlias(nbtText, groupItemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Text match for one id. For "infinity:mind_stone", the full id, "mind_stone" and "mindstone"
     * are tried first. The alias lists below are substrings too, so an alias inside a longer word
     * also matches.
     */
    private static boolean nbtContainsInfinityAlias(String nbtText, String itemId) {
        String item = itemId.toLowerCase(Locale.ROOT);
        String path = item.contains(":") ? item.substring(item.indexOf(':') + 1) : item;
        String compactPath = path.replace("_", "").replace("-", "");

        if (nbtText.contains(item) || nbtText.contains(path) || nbtText.contains(compactPath)) {
            return true;
        }

        // Only the first branch whose keyword is in the path is tested, so a path holding both
        // "mind" and "power" gets only the mind aliases.
        if (path.contains("mind") || path.contains("scepter")) {
            return nbtText.contains("mind_stone") || nbtText.contains("mindstone")
                || nbtText.contains("scepter") || nbtText.contains("loki_scepter")
                || nbtText.contains("yellow_stone") || nbtText.contains("stone_yellow")
                || nbtText.contains("gem_yellow") || nbtText.contains("yellowgem");
        }
        if (path.contains("space") || path.contains("tesseract")) {
            return nbtText.contains("space_stone") || nbtText.contains("spacestone")
                || nbtText.contains("tesseract") || nbtText.contains("blue_stone")
                || nbtText.contains("stone_blue") || nbtText.contains("gem_blue")
                || nbtText.contains("bluegem");
        }
        if (path.contains("reality") || path.contains("aether")) {
            return nbtText.contains("reality_stone") || nbtText.contains("realitystone")
                || nbtText.contains("aether") || nbtText.contains("ether")
                || nbtText.contains("red_stone") || nbtText.contains("stone_red")
                || nbtText.contains("gem_red") || nbtText.contains("redgem");
        }
        if (path.contains("time") || path.contains("agamotto")) {
            return nbtText.contains("time_stone") || nbtText.contains("timestone")
                || nbtText.contains("agamotto") || nbtText.contains("green_stone")
                || nbtText.contains("stone_green") || nbtText.contains("gem_green")
                || nbtText.contains("greengem");
        }
        if (path.contains("power")) {
            return nbtText.contains("power_stone") || nbtText.contains("powerstone")
                || nbtText.contains("purple_stone") || nbtText.contains("stone_purple")
                || nbtText.contains("gem_purple") || nbtText.contains("purplegem");
        }
        if (path.contains("soul")) {
            return nbtText.contains("soul_stone") || nbtText.contains("soulstone")
                || nbtText.contains("orange_stone") || nbtText.contains("stone_orange")
                || nbtText.contains("gem_orange") || nbtText.contains("orangegem");
        }
        return false;
    }

    private static boolean isItemInGroup(ItemStack stack, List<String> itemIds) {
        if (stack.m_41619_()) return false;
        String id = idOfItem(stack);
        return itemIds.contains(id);
    }


    /**
     * While no Vision tag is present, any trap state is dropped and nothing else happens.
     */
    private static void handleVisionTrapPlate(ServerPlayer player) {
        boolean powered = player.m_19880_().contains("galaxy_vision_powered")
                || player.m_19880_().contains("galaxy_vision_disguise")
                || player.m_19880_().contains("galaxy_vision_mind_stone_active");
        boolean human = player.m_19880_().contains("galaxy_vision_human");
        if (!powered) {
            if (player.m_19880_().contains("galaxy_vision_trapped")) {
                player.m_20137_("galaxy_vision_trapped");
                runAsPlayer(player.f_8924_, player, "superpower remove galaxy:vision_trapped @s");
            }
            return;
        }

        // A trapped Vision loses the human form.
        if (player.m_19880_().contains("galaxy_vision_trapped") && human) {
            player.m_20137_("galaxy_vision_human");
        }

        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // A trap ends as soon as no plate is within range. The trapped power is then swapped back
        // for the normal vision power.
        BlockPos plate = findNearestVisionTrap(level, player.m_20183_(), 6.0D);
        if (plate == null) {
            if (player.m_19880_().contains("galaxy_vision_trapped")) {
                player.m_20137_("galaxy_vision_trapped");
                runAsPlayer(player.f_8924_, player, "superpower remove galaxy:vision_trapped @s");
                runAsPlayer(player.f_8924_, player, "superpower add galaxy:vision @s");
            }
            return;
        }

        // The target is the middle of the plate's block in x and z, slightly above its base.
        Vec3 center = new Vec3(plate.m_123341_() + 0.5D, plate.m_123342_() + 0.126D, plate.m_123343_() + 0.5D);
        Vec3 pos = player.m_20182_();
        double dx = center.f_82479_ - pos.f_82479_;
        double dz = center.f_82481_ - pos.f_82481_;
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // Pull the player smoothly toward the plate center.
        if (horizontalDistance > 0.08D) {
            // Speed grows with distance and is capped. At 2 blocks it is 0.055 + 2 * 0.075 =
            // 0.205; at 4 blocks it reaches the 0.28 cap. Vertical speed is clamped to zero or
            // below, so the pull never lifts the player.
            double speed = Math.min(0.28D, 0.055D + horizontalDistance * 0.075D);
            // The floor of 0.0001 avoids dividing by zero.
            double inv = 1.0D / Math.max(0.0001D, horizontalDistance);
            player.m_20334_(dx * inv * speed, Math.min(0.0D, player.m_20184_().f_82480_), dz * inv * speed);
        } else {
            player.m_20334_(0.0D, Math.min(0.0D, player.m_20184_().f_82480_), 0.0D);
        }
        player.f_19789_ = 0.0F;
        player.f_19864_ = true;

        // On entering the trap, the normal and disguise powers are removed before the trapped
        // power is added.
        if (!player.m_19880_().contains("galaxy_vision_trapped")) {
            player.m_20049_("galaxy_vision_trapped");
            runAsPlayer(player.f_8924_, player, "superpower remove galaxy:vision @s");
            runAsPlayer(player.f_8924_, player, "superpower remove galaxy:vision_disguise @s");
            runAsPlayer(player.f_8924_, player, "superpower add galaxy:vision_trapped @s");
        } else {
            player.m_20049_("galaxy_vision_trapped");
        }

        // Both effects last only 12 ticks at amplifier 255 and end unless they are applied again.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 255, false, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 12, 255, false, false, true));

        // Particles and sound play only when f_19797_ is a multiple of 10.
        if (player.f_19797_ % 10 == 0) {
            runAsPlayer(player.f_8924_, player, "particle minecraft:dust 1.0 0.85 0.0 1.8 ~ ~1 ~ 0.8 1.2 0.8 0 60 force");
            runAsPlayer(player.f_8924_, player, "particle minecraft:electric_spark ~ ~1 ~ 0.55 0.8 0.55 0.05 35 force");
            runAsPlayer(player.f_8924_, player, "playsound minecraft:block.beacon.ambient master @a[distance=..18] ~ ~ ~ 0.18 1.8");
        }
    }

    /**
     * Scans a box, not a sphere: radius 6 gives 13 × 5 × 13 = 845 positions, only two blocks up
     * and down. On equal distance the first plate found wins. The m_7949_ result is stored rather
     * than the loop variable.
     */
    private static BlockPos findNearestVisionTrap(ServerLevel level, BlockPos center, double radius) {
        int r = (int) Math.ceil(radius);
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-r, -2, -r), center.m_7918_(r, 2, r))) {
            if (!level.m_8055_(pos).m_60713_((Block) ModBlocks.VISION_TRAP_PLATE.get())) continue;
            double dist = pos.m_123331_(center);
            if (dist < bestDist) {
                bestDist = dist;
                best = pos.m_7949_();
            }
        }
        return best;
    }

    private static void handleVisionMindStoneSlot(ServerPlayer player) {
        // Vision handling is skipped while the player is held in an active prison.
        if (isPlayerInActivePrison(player)) return;

        boolean hasMind = hasMindStoneInCuriosHeadSlot(player);
        boolean visionByMind = player.m_19880_().contains("galaxy_vision_mind_stone_active");

        // Only one Vision per world: if another player already holds the power, activation stops
        // here with a message.
        if (hasMind && !visionByMind) {
            ServerPlayer other = findOtherVision(player.f_8924_, player);
            if (other != null) {
                player.m_213846_(Component.m_237113_("§cВ мире уже есть Вижн: §e" + other.m_36316_().getName()));
                runAsPlayer(player.f_8924_, player, "title @s actionbar {\"text\":\"В мире может быть только один Вижн\",\"color\":\"red\"}");
                return;
            }

            runAsPlayer(player.f_8924_, player, "superpower add galaxy:vision @s");
            INFINITY_GROUP_OWNER.put("Камень Разума", player.m_20148_());
            player.m_20049_("galaxy_vision_mind_stone_active");
            player.m_20049_("galaxy_vision_powered");
            lockMindStoneInCuriosHeadSlot(player);
            player.m_20137_("galaxy_vision_human");
            player.m_20137_("galaxy_vision_forced");
            runAsPlayer(player.f_8924_, player, "title @s title {\"text\":\"VISION\",\"color\":\"gold\",\"bold\":true}");
            runAsPlayer(player.f_8924_, player, "title @s subtitle {\"text\":\"Камень Разума пробудил синтезоида\",\"color\":\"yellow\"}");
            runAsPlayer(player.f_8924_, player, "particle minecraft:flash ~ ~1 ~ 0 0 0 0 1 force");
            runAsPlayer(player.f_8924_, player, "particle minecraft:dust 1.0 0.85 0.0 2.2 ~ ~1 ~ 1.5 2.0 1.5 0 220 force");
            runAsPlayer(player.f_8924_, player, "particle minecraft:end_rod ~ ~1 ~ 1.2 1.8 1.2 0.08 120 force");
            runAsPlayer(player.f_8924_, player, "playsound minecraft:block.beacon.activate master @a[distance=..25] ~ ~ ~ 1 1.4");
        }

        boolean hasVisionPower = visionByMind || player.m_19880_().contains("galaxy_vision_powered") || player.m_19880_().contains("galaxy_vision_disguise") || player.m_19880_().contains("galaxy_vision_human") || player.m_19880_().contains("galaxy_vision_forced");
        // Any leftover Vision tag without the Mind Stone worn first tries to put the stone back.
        // The power is removed only when that fails.
        if (!hasMind && hasVisionPower) {
            // The Mind Stone cannot be taken off while Vision is active: put it back into the head slot.
            if (restoreMindStoneToCuriosHeadSlot(player)) {
                player.m_213846_(Component.m_237113_("§eКамень Разума нельзя снять: он вернулся в слот головы."));
                runAsPlayer(player.f_8924_, player, "playsound minecraft:item.armor.equip_gold master @s ~ ~ ~ 0.7 1.2");
                return;
            }

            deactivateVision(player);
            runAsPlayer(player.f_8924_, player, "title @s subtitle {\"text\":\"Камень Разума снят — сила Вижна исчезла\",\"color\":\"gray\"}");
            runAsPlayer(player.f_8924_, player, "particle minecraft:smoke ~ ~1 ~ 0.8 1.2 0.8 0.04 80 force");
            runAsPlayer(player.f_8924_, player, "playsound minecraft:block.beacon.deactivate master @a[distance=..25] ~ ~ ~ 1 1.0");
        }
    }

    /**
     * Only the exact id "infinity:mind_stone" is locked. Each locked stack is written back into
     * its own slot.
     */
    private static void lockMindStoneInInventory(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_()) continue;
            if (idOfItem(stack).equals("infinity:mind_stone")) {
                lockMindStoneStack(stack);
                player.m_150109_().m_6836_(i, stack);
            }
        }
    }

    /**
     * Every call resets the state: the trapped power and all other Vision tags are cleared, and
     * the stone owner is set to this player. The flag `first` controls only the title, particles
     * and sound.
     */
    private static void activateVisionFromMindStone(ServerPlayer player, boolean first) {
        runAsPlayer(player.f_8924_, player, "superpower add galaxy:vision @s");
        runAsPlayer(player.f_8924_, player, "superpower remove galaxy:vision_trapped @s");
        INFINITY_GROUP_OWNER.put("Камень Разума", player.m_20148_());
        player.m_20049_("galaxy_vision_mind_stone_active");
        player.m_20049_("galaxy_vision_powered");
        player.m_20137_("galaxy_vision_trapped");
        player.m_20137_("galaxy_vision_human");
        player.m_20137_("galaxy_vision_disguise");
        player.m_20137_("galaxy_vision_forced");
        lockMindStoneInCuriosHeadSlot(player);
        if (first) {
            runAsPlayer(player.f_8924_, player, "title @s subtitle {\"text\":\"Камень Разума пробудил силу Вижна\",\"color\":\"yellow\"}");
            runAsPlayer(player.f_8924_, player, "particle minecraft:dust 1.0 0.85 0.0 1.7 ~ ~1 ~ 0.8 1.2 0.8 0 120 force");
            runAsPlayer(player.f_8924_, player, "playsound minecraft:block.beacon.activate master @a[distance=..25] ~ ~ ~ 1 1.2");
        }
    }

}
