package com.quavilio.galactus;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {

    private static final Map<UUID, Integer> VISION_LAST_DAMAGE_TICK = new HashMap<>();
    private static final Map<java.util.UUID, Integer> VISION_SHIELD_END_TICK = new HashMap<>();
    private static final Map<java.util.UUID, Integer> VISION_SHIELD_COOLDOWN_UNTIL = new HashMap<>();
    private static final Map<java.util.UUID, Integer> VISION_SHIELD_USAGE_TICKS = new HashMap<>();
    private static final Map<String, java.util.UUID> INFINITY_GROUP_OWNER = new HashMap<>();
    private static final Map<java.util.UUID, BlockPos> PLAYER_LAST_BLOCK_POS = new HashMap<>();
    private static final Map<java.util.UUID, Integer> PLAYER_STILL_TICKS = new HashMap<>();

    /**
     * Curios is reached through reflection so this class does not depend on it at compile time.
     * Any failure, such as Curios being absent, ends in the catch and returns f_41583_. Only the
     * "head" slot type is searched, and only the first mind stone found is taken out.
     */
    private static ItemStack removeMindStoneFromCuriosHeadSlot(ServerPlayer player) {
        try {
            Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object lazyOptional = curiosApiClass.getMethod("getCuriosInventory", LivingEntity.class)
                    .invoke(null, player);
            Object handlerOptional = lazyOptional.getClass().getMethod("resolve").invoke(lazyOptional);
            if (!(handlerOptional instanceof java.util.Optional<?> optional) || optional.isEmpty()) {
                return ItemStack.f_41583_;
            }
            Object curiosHandler = optional.get();
            Object stacksOptional = curiosHandler.getClass().getMethod("getStacksHandler", String.class)
                    .invoke(curiosHandler, "head");
            if (!(stacksOptional instanceof java.util.Optional<?> stacksOpt) || stacksOpt.isEmpty()) {
                return ItemStack.f_41583_;
            }
            Object stacksHandler = stacksOpt.get();
            Object stacks = stacksHandler.getClass().getMethod("getStacks").invoke(stacksHandler);
            int slots = (int) stacks.getClass().getMethod("getSlots").invoke(stacks);
            for (int i = 0; i < slots; i++) {
                Object stackObj = stacks.getClass().getMethod("getStackInSlot", int.class).invoke(stacks, i);
                if (stackObj instanceof ItemStack stack && idOfItem(stack).equals("infinity:mind_stone")) {
                    // The stack is kept before its slot is overwritten, so the caller gets the
                    // item that was removed.
                    ItemStack copy = stack.m_41777_();
                    stacks.getClass().getMethod("setStackInSlot", int.class, ItemStack.class)
                            .invoke(stacks, i, ItemStack.f_41583_);
                    return copy;
                }
            }
        } catch (Throwable ignored) {
        }
        return ItemStack.f_41583_;
    }

    private static void handleVisionRegeneration(ServerPlayer player) {
        boolean isVision = player.m_19880_().contains("galaxy_vision_powered")
                || player.m_19880_().contains("galaxy_vision_disguise")
                || player.m_19880_().contains("galaxy_vision_mind_stone_active");
        if (!isVision) {
            // Leaving every Vision state drops the record, so re-entering starts from no entry.
            VISION_LAST_DAMAGE_TICK.remove(player.m_20148_());
            return;
        }

        // With no recorded tick the default is the current tick, so the gap is 0 and nothing heals
        // until an entry exists. Healing starts 600 ticks after the recorded tick.
        int lastDamageTick = VISION_LAST_DAMAGE_TICK.getOrDefault(player.m_20148_(), player.f_19797_);
        if (player.f_19797_ - lastDamageTick < 600) {
            return;
        }

        if (player.m_21223_() < player.m_21233_()) {
            player.m_5634_(0.35F);
            // Healing runs every tick, but particles appear only once per 20 ticks.
            if (player.f_19797_ % 20 == 0) {
                runAsPlayer(player.f_8924_, player,
                        "particle minecraft:dust 1.0 0.85 0.0 1.4 ~ ~1 ~ 0.45 0.8 0.45 0 18 force");
            }
        }
    }

    private static void handleVisionNightVision(ServerPlayer player) {
        if (!isVisionPlayer(player)) {
            return;
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 260, 0, false, false, true));
    }

    /**
     * The hold-pulse tag is consumed each tick. While shielding, each pulse stores its tick in
     * VISION_SHIELD_END_TICK, which then holds the last pulse time rather than an end time.
     */
    private static void handleVisionShieldDuration(ServerPlayer player) {
        if (player == null) {
            return;
        }
        java.util.UUID playerId = player.m_20148_();
        int now = player.f_19797_;
        boolean pulse = player.m_19880_().remove("galaxy_vision_shield_hold_pulse");
        boolean shielding = player.m_19880_().contains("galaxy_vision_shielding");
        if (pulse) {
            if (shielding) {
                VISION_SHIELD_END_TICK.put(playerId, now);
            } else {
                // With no entry the cooldown is 0, so the first activation is never blocked.
                int cooldownUntil = VISION_SHIELD_COOLDOWN_UNTIL.getOrDefault(playerId, 0);
                if (now >= cooldownUntil) {
                    player.m_20049_("galaxy_vision_shielding");
                    VISION_SHIELD_END_TICK.put(playerId, now);
                    shielding = true;
                } else if (now % 20 == 0) {
                    // Remaining seconds round up, with a floor of 1. For example, 45 ticks left
                    // gives (45 + 19) / 20 = 3.
                    int seconds = Math.max(1, (cooldownUntil - now + 19) / 20);
                    player.m_5661_(Component.m_237113_("§eВибраниумная защита: перезарядка " + seconds + " сек."), true);
                }
            }
        }

        if (!shielding) {
            VISION_SHIELD_END_TICK.remove(playerId);
            return;
        }

        // Usage grows by one on every shielding tick and is cleared only on overheat. A 300-tick
        // budget therefore spans separate activations.
        int used = VISION_SHIELD_USAGE_TICKS.getOrDefault(playerId, 0) + 1;
        VISION_SHIELD_USAGE_TICKS.put(playerId, used);
        if (used >= 300) {
            player.m_20137_("galaxy_vision_shielding");
            VISION_SHIELD_END_TICK.remove(playerId);
            VISION_SHIELD_USAGE_TICKS.remove(playerId);
            // Overheating costs 60 * 20 = 1200 ticks of cooldown and resets usage to zero.
            VISION_SHIELD_COOLDOWN_UNTIL.put(playerId, now + 60 * 20);
            player.m_5661_(Component.m_237113_("§cВибраниумная защита перегрелась — перезарядка 60 сек."), true);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.8F, 0.75F);
            return;
        }

        // With no pulse recorded, the default makes the gap 20, which is more than 8, so the
        // shield drops at once.
        int lastPulse = VISION_SHIELD_END_TICK.getOrDefault(playerId, now - 20);
        // More than 8 ticks without a pulse ends the shield with a 160-tick cooldown. Usage is
        // kept, and the message shows it as a share of 300; 150 used shows 50%.
        if (now - lastPulse > 8) {
            player.m_20137_("galaxy_vision_shielding");
            VISION_SHIELD_END_TICK.remove(playerId);
            VISION_SHIELD_COOLDOWN_UNTIL.put(playerId, now + 8 * 20);
            player.m_5661_(Component.m_237113_("§7Вибраниумная защита восстанавливается 8 сек. §8(накопленная нагрузка: "
                    + Math.min(100, used * 100 / 300) + "%)"), true);
            return;
        }

        // Particles appear on every fourth tick.
        if ((now & 3) == 0) {
            player.m_284548_().m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.82F, 0.08F), 1.15F),
                    player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                    9, 0.42D, 0.78D, 0.42D, 0.01D);
        }
    }

    private static void handleUniqueInfinityStones(MinecraftServer server) {
        if (server == null) {
            return;
        }

        // Ownership checks run once every 40 server ticks.
        if (server.m_129921_() % 40 != 0) {
            return;
        }

        for (Map.Entry<String, List<String>> entry : UNIQUE_INFINITY_GROUPS.entrySet()) {
            enforceUniqueInfinityGroup(server, entry.getKey(), entry.getValue());
        }
    }

    /**
     * The order of checks matters. A stored group clears ownership first. An online owner who
     * still holds an item keeps it. An owner who has lost the item is dropped and a new scan
     * follows. An offline owner keeps the claim, so nobody else can take it.
     */
    private static void enforceUniqueInfinityGroup(MinecraftServer server, String groupName, List<String> itemIds) {
        if (isInfinityGroupStored(server, groupName)) {
            INFINITY_GROUP_OWNER.remove(groupName);
            removeInfinityGroupFromAllExcept(server, groupName, itemIds, null);
            return;
        }

        UUID owner = INFINITY_GROUP_OWNER.get(groupName);
        ServerPlayer ownerPlayer = owner == null ? null : server.m_6846_().m_11259_(owner);

        if (ownerPlayer != null && playerHasInfinityGroupItem(ownerPlayer, itemIds)) {
            normalizeInfinityGroupForOwner(ownerPlayer, groupName, itemIds);
            removeInfinityGroupFromAllExcept(server, groupName, itemIds, owner);
            return;
        }

        if (ownerPlayer != null && !playerHasInfinityGroupItem(ownerPlayer, itemIds)) {
            INFINITY_GROUP_OWNER.remove(groupName);
            owner = null;
        }

        if (owner != null && ownerPlayer == null) {
            removeInfinityGroupFromAllExcept(server, groupName, itemIds, owner);
            return;
        }

        ServerPlayer firstHolder = null;
        // The first holder in player-list order becomes the owner, so ties depend on that order.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (playerHasInfinityGroupItem(player, itemIds)) {
                firstHolder = player;
                break;
            }
        }

        if (firstHolder == null) {
            INFINITY_GROUP_OWNER.remove(groupName);
            return;
        }

        INFINITY_GROUP_OWNER.put(groupName, firstHolder.m_20148_());
        normalizeInfinityGroupForOwner(firstHolder, groupName, itemIds);
        removeInfinityGroupFromAllExcept(server, groupName, itemIds, firstHolder.m_20148_());
    }

    private static boolean isInfinityGroupDisplayedInItemFrame(MinecraftServer server, List<String> itemIds) {
        // ItemFrame scanning is disabled.
        return false;
    }

    private static boolean playerHasInfinityGroupItemInInventory(ServerPlayer player, List<String> itemIds) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stackContainsInfinityGroup(stack, itemIds)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the head-only removal, every curio slot type is searched. A reflection failure counts
     * as not holding.
     */
    private static boolean playerHasInfinityGroupItemInCurios(ServerPlayer player, List<String> itemIds) {
        try {
            Class<?> curiosApiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object lazyOptional = curiosApiClass.getMethod("getCuriosInventory", LivingEntity.class)
                    .invoke(null, player);
            Object handlerOptional = lazyOptional.getClass().getMethod("resolve").invoke(lazyOptional);
            if (!(handlerOptional instanceof java.util.Optional<?> optional) || optional.isEmpty()) {
                return false;
            }
            Object curiosHandler = optional.get();
            Object curiosMap = curiosHandler.getClass().getMethod("getCurios").invoke(curiosHandler);
            if (!(curiosMap instanceof Map<?, ?> map)) {
                return false;
            }
            for (Object handlerObj : map.values()) {
                Object stacks = handlerObj.getClass().getMethod("getStacks").invoke(handlerObj);
                int slots = (int) stacks.getClass().getMethod("getSlots").invoke(stacks);
                for (int i = 0; i < slots; i++) {
                    Object stackObj = stacks.getClass().getMethod("getStackInSlot", int.class).invoke(stacks, i);
                    if (stackObj instanceof ItemStack stack && !stack.m_41619_() && stackContainsInfinityGroup(stack, itemIds)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static boolean stackIsInfinityContainer(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Locale.ROOT keeps the lowercase form independent of the server locale.
        String id = idOfItem(stack).toLowerCase(Locale.ROOT);

        // Контейнером считаются только Infinity/Ultron/container-предметы.
        boolean explicitInfinityContainer =
                id.equals("ultron:ultron_boots")
                || id.equals("infinity:infinity_gauntlet")
                || id.equals("galaxy:infinity_stone_storage")
                || id.contains("infinity_gauntlet")
                || id.contains("gauntlet")
                || id.contains("ultron")
                || id.contains("infinity_container")
                || id.contains("stone_container")
                || id.contains("stone_storage")
                || id.contains("infinity_storage")
                || id.contains("infinitrix");

        if (!explicitInfinityContainer) {
            return false;
        }

        // Не считаем Omnitrix/Watch контейнером, если в id нет явного Infinity/Gauntlet/Container/Storage признака.
        if ((id.contains("omnitrix") || id.contains("omni") || id.contains("trix") || id.contains("watch"))
                && !(id.contains("infinity") || id.contains("gauntlet") || id.contains("container")
                || id.contains("storage") || id.contains("infinitrix"))) {
            return false;
        }

        return true;
    }

    /**
     * The suppressor check runs first, so powers removed by a nearby Vision are not granted back
     * on the same call.
     */
    private static void handleInfinityStonePowerRecovery(ServerPlayer player) {
        if (isNearVisionStoneSuppressor(player)) {
            // Рядом с подавляющим Вижном повторную выдачу superpower не даём.
            return;
        }

        // Если у игрока есть предмет группы, возвращаем соответствующие Infinity-способности.
        restoreInfinityStonePowerIfHeld(player, List.of("infinity:time_stone", "infinity:eye_of_agamotto"),
                List.of("infinity:time_stone", "infinity:eye_of_agamotto"));
        restoreInfinityStonePowerIfHeld(player, List.of("infinity:soul_stone"),
                List.of("infinity:soul_stone"));
        restoreInfinityStonePowerIfHeld(player, List.of("infinity:space_stone", "infinity:tesseract"),
                List.of("infinity:space_stone", "infinity:tesseract"));
        restoreInfinityStonePowerIfHeld(player, List.of("infinity:reality_stone", "infinity:aether"),
                List.of("infinity:reality_stone", "infinity:aether"));
        // Holding the mind stone or the scepter grants only the scepter power.
        restoreInfinityStonePowerIfHeld(player, List.of("infinity:mind_stone", "infinity:scepter"),
                List.of("infinity:scepter"));
    }

    private static void restoreInfinityStonePowerIfHeld(ServerPlayer player, List<String> itemIds, List<String> powerIds) {
        if (!playerHasInfinityGroupItem(player, itemIds)) {
            return;
        }

        // Не удаляем и не перевыдаем Камень: только выдаём его Infinity-способности.
        String selector = player.m_36316_().getName();
        // Commands run on every call while an item is held. Nothing records that a power was
        // already given.
        for (String powerId : powerIds) {
            runAsPlayer(player.f_8924_, player, "superpower add " + powerId + " " + selector);
        }
    }

    private static void removeLegacyHiddenNametagTeam(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // A null result means the team is absent, and nothing is removed.
        PlayerTeam legacyTeam = server.m_129896_().m_83489_("galaxy_hidden_names");
        if (legacyTeam != null) {
            server.m_129896_().m_83475_(legacyTeam);
        }
    }

    private static void runConsoleCommand(MinecraftServer server, String command) {
        server.m_129892_().m_230957_(server.m_129893_().m_81324_(), command);
    }

    /**
     * This counts consecutive calls in the same block position. The first call, or any move,
     * stores the new position and resets the count to 0.
     */
    private static void updatePlayerStillTime(ServerPlayer player) {
        BlockPos now = player.m_20183_();
        BlockPos old = PLAYER_LAST_BLOCK_POS.get(player.m_20148_());
        if (old != null && old.equals(now)) {
            PLAYER_STILL_TICKS.put(player.m_20148_(), PLAYER_STILL_TICKS.getOrDefault(player.m_20148_(), 0) + 1);
        } else {
            PLAYER_LAST_BLOCK_POS.put(player.m_20148_(), now);
            PLAYER_STILL_TICKS.put(player.m_20148_(), 0);
        }
    }

    private static String getVisionVisibleName(ServerPlayer player) {
        // The first tag with a non-blank suffix wins. Its order follows the tag set's iteration
        // order, and "galaxy_vision_name_" alone is skipped.
        for (String tag : player.m_19880_()) {
            if (tag.startsWith("galaxy_vision_name_")) {
                String name = tag.substring("galaxy_vision_name_".length());
                if (!name.isBlank()) {
                    return name;
                }
            }
        }

        // The disguise tag alone does not yield "Vision"; it falls through to the profile name.
        if (player.m_19880_().contains("galaxy_vision_powered")
                || player.m_19880_().contains("galaxy_vision_mind_stone_active")
                || player.m_19880_().contains("galaxy_vision_stone_suppression")) {
            return "Vision";
        }

        return player.m_36316_().getName();
    }

    /**
     * This set is wider than the one used for regeneration. It also includes the human, forced and
     * suppression tags.
     */
    private static boolean isVisionPlayer(ServerPlayer player) {
        return player.m_19880_().contains("galaxy_vision_mind_stone_active")
                || player.m_19880_().contains("galaxy_vision_powered")
                || player.m_19880_().contains("galaxy_vision_human")
                || player.m_19880_().contains("galaxy_vision_disguise")
                || player.m_19880_().contains("galaxy_vision_forced")
                || player.m_19880_().contains("galaxy_vision_stone_suppression");
    }

    private static void handleVisionStoneSuppression(ServerPlayer vision) {
        if (!vision.m_19880_().contains("galaxy_vision_stone_suppression")) {
            return;
        }

        // Particles run every 10 ticks and suppression every 20. Targets within 9.0 of Vision lose
        // their powers, and Vision itself is skipped.
        if (vision.f_19797_ % 10 == 0) {
            runAsPlayer(vision.f_8924_, vision, "particle minecraft:dust 1.0 0.85 0.0 1.4 ~ ~1 ~ 7 2 7 0 80 force");
        }

        if (vision.f_19797_ % 20 == 0) {
            for (ServerPlayer target : vision.f_8924_.m_6846_().m_11314_()) {
                if (target.m_20148_().equals(vision.m_20148_())) {
                    continue;
                }
                if (target.m_20270_(vision) <= 9.0D) {
                    suppressInfinityStonePowers(target);
                    runAsPlayer(target.f_8924_, target,
                            "title " + target.m_36316_().getName() + " actionbar {\"text\":\"Вижн подавляет Камни Бесконечности\",\"color\":\"yellow\"}");
                }
            }
        }
    }

    /**
     * All eight power ids are removed, including the scepter. That means it also covers the
     * mind-stone group, which isSuppressedInfinityStoneStack leaves out.
     */
    private static void suppressInfinityStonePowers(ServerPlayer target) {
        String selector = target.m_36316_().getName();
        runAsPlayer(target.f_8924_, target, "superpower remove infinity:time_stone " + selector);
        runAsPlayer(target.f_8924_, target, "superpower remove infinity:soul_stone " + selector);
        runAsPlayer(target.f_8924_, target, "superpower remove infinity:space_stone " + selector);
        runAsPlayer(target.f_8924_, target, "superpower remove infinity:reality_stone " + selector);
        runAsPlayer(target.f_8924_, target, "superpower remove infinity:eye_of_agamotto " + selector);
        runAsPlayer(target.f_8924_, target, "superpower remove infinity:tesseract " + selector);
        runAsPlayer(target.f_8924_, target, "superpower remove infinity:aether " + selector);
        runAsPlayer(target.f_8924_, target, "superpower remove infinity:scepter " + selector);
    }

    /**
     * The loop does not skip the player, so a player carrying the suppression tag counts as near a
     * suppressor.
     */
    private static boolean isNearVisionStoneSuppressor(ServerPlayer player) {
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            if (other.m_19880_().contains("galaxy_vision_stone_suppression") && other.m_20270_(player) <= 9.0D) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSuppressedInfinityStoneStack(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // The mind stone and scepter group is not part of this check.
        return stackContainsInfinityGroup(stack, List.of("infinity:time_stone", "infinity:eye_of_agamotto"))
                || stackContainsInfinityGroup(stack, List.of("infinity:soul_stone"))
                || stackContainsInfinityGroup(stack, List.of("infinity:space_stone", "infinity:tesseract"))
                || stackContainsInfinityGroup(stack, List.of("infinity:reality_stone", "infinity:aether"));
    }

    private static void removeInfinityGroupFromAllExcept(MinecraftServer server, String groupName, List<String> itemIds, UUID keptOwner) {
        if (UNIQUE_INFINITY_GROUPS != null) {
            // Удаление Infinity-предметов у остальных игроков отключено.
            return;
        }

        if (server == null) {
            return;
        }

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // A null keptOwner strips the group from every online player.
            if (keptOwner != null && player.m_20148_().equals(keptOwner)) {
                continue;
            }

            boolean removed = false;
            // Each call is on the left of ||, so both inventory and curios are always cleared,
            // even when the first one removes something.
            removed = removeInfinityGroupFromPlayerInventory(player, itemIds) || removed;
            removed = removeInfinityGroupFromPlayerCurios(player, itemIds) || removed;

            if (removed) {
                notifyDuplicateInfinityRemoved(player, groupName);
            }
        }
    }

    private static boolean removeInfinityGroupFromPlayerInventory(ServerPlayer player, List<String> itemIds) {
        boolean removed = false;
        // Every matching slot is cleared, not only the first.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_() || !stackContainsInfinityGroup(stack, itemIds)) {
                continue;
            }
            player.m_150109_().m_6836_(i, ItemStack.f_41583_);
            removed = true;
        }
        return removed;
    }

}
