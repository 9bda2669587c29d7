package com.quavilio.galactus;
import com.quavilio.galactus.item.ModBlocks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    private static final java.util.Map<java.util.UUID, Integer> WANDA_CHAOS_BIND_END_TICK = new java.util.HashMap<>();
    private static final java.util.Set<java.util.UUID> WANDA_CHAOS_BIND_LOCKED = new java.util.HashSet<>();
    private static final Map<BlockPos, PrisonSuppressorState> PRISON_SUPPRESSOR_STATES = new HashMap<>();
    private static final Set<BlockPos> STONE_STORAGE_POSITIONS = new HashSet<>();
    private static final Map<String, CompoundTag> STONE_STORAGE_CONTENTS = new HashMap<>();
    private static final Set<String> STORED_INFINITY_GROUPS = new HashSet<>();


    private static final Set<BlockPos> GATEWAY_SPACE_STONE_POSITIONS = new HashSet<>();

    private static final Set<UUID> PLAYERS_SUPPRESSED_BY_PRISON = new HashSet<>();

    private static final Map<BlockPos, SpaceGatewayState> SPACE_GATEWAY_STATES = new HashMap<>();
    private static final Map<BlockPos, SkyInvasionState> SKY_INVASION_STATES = new HashMap<>();
    private static final Map<BlockPos, ScarletAltarState> SCARLET_ALTAR_STATES = new HashMap<>();

    /**
     * A new suppressor starts enabled. A null or blank dimension falls back to the overworld id.
     */
    private static class PrisonSuppressorState {
        UUID owner;
        boolean enabled = true;
        String dimension;

        PrisonSuppressorState(UUID owner, String dimension) {
            this.owner = owner;
            this.dimension = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        }
    }

    private static class ScarletAltarState {
        boolean scepterInserted = false;
        String insertedItemId = "infinity:scepter";

        /**
         * A blank or null item id is written as "infinity:scepter", so saved data never holds an
         * empty id.
         */
        net.minecraft.nbt.CompoundTag save() {
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            tag.m_128379_("scepterInserted", scepterInserted);
            tag.m_128359_("insertedItemId", insertedItemId == null || insertedItemId.isBlank() ? "infinity:scepter" : insertedItemId);
            return tag;
        }

        /**
         * A null tag gives a default state with no scepter inserted. A blank stored id is replaced
         * by the default on load too.
         */
        static ScarletAltarState load(net.minecraft.nbt.CompoundTag tag) {
            ScarletAltarState state = new ScarletAltarState();
            if (tag != null) {
                state.scepterInserted = tag.m_128471_("scepterInserted");
                state.insertedItemId = tag.m_128441_("insertedItemId") ? tag.m_128461_("insertedItemId") : "infinity:scepter";
                if (state.insertedItemId == null || state.insertedItemId.isBlank()) {
                    state.insertedItemId = "infinity:scepter";
                }
            }
            return state;
        }
    }


    private static ItemStack extractStoneFromStorage(ServerLevel level, BlockPos pos) {
        CompoundTag tag = getStorageTag(level, pos);

        // Takes only the first stored group, in UNIQUE_INFINITY_GROUPS iteration order, so one
        // call yields at most one stone.
        for (String group : UNIQUE_INFINITY_GROUPS.keySet()) {
            if (!tag.m_128441_(group)) {
                continue;
            }

            ItemStack stack = ItemStack.m_41712_(tag.m_128469_(group));
            tag.m_128473_(group);
            STORED_INFINITY_GROUPS.remove(group);

            // Once the last stone leaves, the position and its saved contents are forgotten, so
            // the storage no longer counts as holding anything.
            if (tag.m_128456_()) {
                STONE_STORAGE_POSITIONS.remove(pos);
                STONE_STORAGE_POSITIONS.remove(pos.m_7949_());
                STONE_STORAGE_CONTENTS.remove(storageKey(level, pos));
            }

            markGalaxyDataDirty(level.m_7654_());
            return stack;
        }

        // With no known group stored, the result is the empty stack.
        return ItemStack.f_41583_;
    }

    private static void dropAllStonesFromStorage(ServerLevel level, BlockPos pos) {
        CompoundTag tag = getStorageTag(level, pos);

        // Iterates over a copy of the keys, because removing tags from the collection being
        // iterated would break the loop.
        for (String group : new ArrayList<>(tag.m_128431_())) {
            ItemStack stack = ItemStack.m_41712_(tag.m_128469_(group));
            if (!stack.m_41619_()) {
                Block.m_49840_(level, pos, stack);
            }
            tag.m_128473_(group);
            STORED_INFINITY_GROUPS.remove(group);
        }

        STONE_STORAGE_POSITIONS.remove(pos);
        STONE_STORAGE_POSITIONS.remove(pos.m_7949_());
        STONE_STORAGE_CONTENTS.remove(storageKey(level, pos));
        markGalaxyDataDirty(level.m_7654_());
    }

    private static void showStoneStorageStatus(ServerPlayer player, ServerLevel level, BlockPos pos) {
        CompoundTag tag = getStorageTag(level, pos);
        int count = 0;
        // Only groups listed in UNIQUE_INFINITY_GROUPS are counted, and the total is shown out of
        // a fixed 6.
        for (String group : UNIQUE_INFINITY_GROUPS.keySet()) {
            if (tag.m_128441_(group)) {
                count++;
            }
        }
        player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§6Хранилище Камней: §e" + count + "/6§6. Shift+ПКМ — достать один камень."));
    }

    private static boolean isScepterInAnyScarletAltar(MinecraftServer server) {
        if (server == null) {
            return false;
        }

        // Iterates over a snapshot of the altar map.
        for (Map.Entry<BlockPos, ScarletAltarState> entry : new HashMap<>(SCARLET_ALTAR_STATES).entrySet()) {
            BlockPos pos = entry.getKey();
            ScarletAltarState state = entry.getValue();
            if (pos == null || state == null || !state.scepterInserted) {
                continue;
            }

            // Altar state keys carry no dimension, so an altar block at that position in any level
            // counts.
            for (ServerLevel level : server.m_129785_()) {
                if (level.m_8055_(pos).m_60713_(ModBlocks.SCARLET_ALTAR.get())) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean hasWandaRitualItems(ServerPlayer player) {
        // Counts are summed across all matching stacks, so the 64 may be split over several slots.
        return countItem(player, Items.f_42686_) >= 1
                && countItem(player, Items.f_42747_) >= 1
                && countItem(player, Items.f_150998_) >= 4
                && countItem(player, Items.f_42451_) >= 64
                && countItem(player, Items.f_42545_) >= 4;
    }

    private static void consumeWandaRitualItems(ServerPlayer player) {
        // Creative players keep their items.
        if (player.m_7500_()) {
            return;
        }

        removeItems(player, Items.f_42686_, 1);
        removeItems(player, Items.f_42747_, 1);
        removeItems(player, Items.f_150998_, 4);
        removeItems(player, Items.f_42451_, 64);
        removeItems(player, Items.f_42545_, 4);
    }

    private static int countItem(ServerPlayer player, Item item) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /**
     * Takes from stacks in inventory order until the amount is met. If fewer are present, whatever
     * exists is removed and no error is raised.
     */
    private static void removeItems(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (remaining <= 0) {
                return;
            }
            if (!stack.m_41619_() && stack.m_150930_(item)) {
                int taken = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(taken);
                remaining -= taken;
            }
        }
    }

    private static boolean hasPalladiumPower(ServerPlayer player, String powerName) {
        if (player == null || powerName == null || powerName.isBlank()) return false;

        if ("galaxy:wanda".equals(powerName)) {
            return player.m_19880_().contains("galaxy_wanda_powered");
        }

        if ("galaxy:quicksilver".equals(powerName)) {
            return player.m_19880_().contains("galaxy_quicksilver_power_loaded");
        }

        // Any exception from the tag scan counts as not having the power.
        try {
            // Other powers match a tag equal to the id with ':' turned into '_', or to the
            // lowercased id. For example, "galaxy:thor" matches the tag "galaxy_thor" or
            // "galaxy:thor".
            String safePowerId = powerName.replace(':', '_');
            String lowerPowerId = powerName.toLowerCase(Locale.ROOT);

            for (String tag : player.m_19880_()) {
                String lower = tag.toLowerCase(Locale.ROOT);
                if (lower.equals(safePowerId) || lower.equals(lowerPowerId)) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    private static boolean isSpaceStoneInAnyGateway(MinecraftServer server) {
        if (server == null) {
            return false;
        }

        // Gateway positions carry no dimension either, so any level with a gateway block there
        // counts.
        for (ServerLevel level : server.m_129785_()) {
            for (BlockPos pos : new HashSet<>(GATEWAY_SPACE_STONE_POSITIONS)) {
                if (level.m_8055_(pos).m_60713_(ModBlocks.SPACE_GATEWAY.get())) {
                    return true;
                }
            }
        }

        // A powered gateway or sky-invasion state counts even when no gateway block is confirmed
        // at its position.
        for (SpaceGatewayState state : SPACE_GATEWAY_STATES.values()) {
            if (state != null && state.powered) {
                return true;
            }
        }
        for (SkyInvasionState state : SKY_INVASION_STATES.values()) {
            if (state != null && state.powered) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInfinityGroupStored(MinecraftServer server, String groupName) {
        if (groupName == null) {
            return false;
        }

        // The Space and Mind groups also count as stored while in a gateway or a scarlet altar,
        // before the storage checks run.
        if ("Камень Пространства".equals(groupName) && isSpaceStoneInAnyGateway(server)) {
            return true;
        }

        if ("Камень Разума".equals(groupName) && isScepterInAnyScarletAltar(server)) {
            return true;
        }

        if (STORED_INFINITY_GROUPS.contains(groupName)) {
            return true;
        }

        // STORED_INFINITY_GROUPS acts as a cache: once a group is found here or by the block scan
        // below, later checks return true from 266 until extraction or dropping removes it.
        for (CompoundTag tag : STONE_STORAGE_CONTENTS.values()) {
            if (tag.m_128441_(groupName)) {
                STORED_INFINITY_GROUPS.add(groupName);
                return true;
            }
        }

        if (server != null) {
            for (ServerLevel level : server.m_129785_()) {
                for (BlockPos pos : new HashSet<>(STONE_STORAGE_POSITIONS)) {
                    if (level.m_8055_(pos).m_60713_(ModBlocks.INFINITY_STONE_STORAGE.get())
                            && storageHasGroup(level, pos, groupName)) {
                        STORED_INFINITY_GROUPS.add(groupName);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Each call rebuilds the set of players inside any enabled suppressor's cube and applies
     * suppression to them.
     */
    private static void handlePrisonSuppressors(MinecraftServer server) {
        if (server == null) return;
        Set<UUID> currentlySuppressed = new HashSet<>();
        Iterator<Map.Entry<BlockPos, PrisonSuppressorState>> iterator = PRISON_SUPPRESSOR_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, PrisonSuppressorState> entry = iterator.next();
            BlockPos pos = entry.getKey();
            PrisonSuppressorState state = entry.getValue();

            ResourceLocation sourceId = ResourceLocation.m_135820_(state.dimension);
            ServerLevel level = sourceId == null ? null : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, sourceId));
            // An unparsable dimension id, an absent level or an unloaded chunk skips the entry but
            // keeps it; only a confirmed missing block at 304 removes it.
            if (level == null || !level.m_46805_(pos)) continue;
            if (!level.m_8055_(pos).m_60713_(ModBlocks.PRISON_SUPPRESSOR.get())) {
                iterator.remove();
                continue;
            }
            if (!state.enabled) continue;

            // Particles fire once every 10 game ticks of that level.
            if (level.m_46467_() % 10L == 0L) {
                runConsoleCommand(server, level, "particle minecraft:dust 0.65 0.0 1.0 1.3 " + (pos.m_123341_() + 0.5) + " " + (pos.m_123342_() + 1.2) + " " + (pos.m_123343_() + 0.5) + " 5 5 5 0 45 force");
                runConsoleCommand(server, level, "particle minecraft:electric_spark " + (pos.m_123341_() + 0.5) + " " + (pos.m_123342_() + 1.2) + " " + (pos.m_123343_() + 0.5) + " 4 4 4 0.03 12 force");
            }

            for (ServerPlayer player : level.m_6907_()) {
                if (!isInsideCube(player.m_20183_(), pos, 5)) continue;
                currentlySuppressed.add(player.m_20148_());
                PLAYERS_SUPPRESSED_BY_PRISON.add(player.m_20148_());

                // Suppression runs at once for a player without the suppressed tag, then again
                // every 100 ticks of the player's own tick count while they stay inside.
                if (!player.m_19880_().contains("galaxy_prison_suppressed") || player.f_19797_ % 100 == 0) {
                    suppressAllPalladiumPowersInPrison(player);
                }

                // The action-bar notice repeats every 20 ticks of the player's own tick count.
                if (player.f_19797_ % 20 == 0) {
                    runAsPlayer(player.f_8924_, player, "title " + player.m_36316_().getName() + " actionbar {\"text\":\"Все способности подавлены тюрьмой\",\"color\":\"dark_purple\"}");
                }
            }
        }
        // Players no longer inside any enabled suppressor's cube this pass drop out of the
        // suppressed set, so the set always mirrors the latest scan.
        PLAYERS_SUPPRESSED_BY_PRISON.retainAll(currentlySuppressed);
        if (PRISON_SUPPRESSOR_STATES.isEmpty()) {
            PLAYERS_SUPPRESSED_BY_PRISON.clear();
        }
    }
    /**
     * Only players outside every active prison who still carry the suppressed tag are restored.
     * The tag is removed first, so each player is restored once.
     */
    private static void handlePrisonRecovery(MinecraftServer server) {
        if (server == null) {
            return;
        }

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (isPlayerInActivePrison(player)) {
                continue;
            }

            if (!player.m_19880_().contains("galaxy_prison_suppressed")) {
                continue;
            }

            player.m_20137_("galaxy_prison_suppressed");
            runConsoleCommand(server, "effect clear " + player.m_36316_().getName() + " minecraft:weakness");
            runConsoleCommand(server, "effect clear " + player.m_36316_().getName() + " minecraft:mining_fatigue");

            // A mind stone in the head slot has its vision re-activated after the effects are
            // cleared.
            if (hasMindStoneInCuriosHeadSlot(player)) {
                activateVisionFromMindStone(player, false);
            }
        }
    }

    private static void grantQuicksilverPower(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        // Old quicksilver tags are cleared before granting. The pending tag is cleared here and
        // only re-added at 371, after the grant and unlock have run.
        player.m_20137_("galaxy_quicksilver_powered");
        player.m_20137_("galaxy_quicksilver_ritual_done");
        player.m_20137_("galaxy_quicksilver_awakened_pending");
        player.m_20137_("galaxy_pietro_maximoff_powered");

        runAsPlayer(player.f_8924_, player, "superpower add galaxy:quicksilver @s");
        grantPalladiumPowerByEverySyntax(player, "galaxy:quicksilver");
        unlockAllAbilitiesByCommand(player, "galaxy:quicksilver");
        player.m_20049_("galaxy_quicksilver_awakened_pending");
    }

    /**
     * The same add is sent in both argument orders and in several selector forms, as the player
     * and from the console, so whichever form the command accepts takes effect.
     */
    private static void grantPalladiumPowerByEverySyntax(ServerPlayer player, String powerId) {
        if (player == null || player.f_8924_ == null || powerId == null || powerId.isBlank()) {
            return;
        }

        String name = player.m_36316_().getName();
        runAsPlayer(player.f_8924_, player, "superpower add " + powerId + " @s");
        runAsPlayer(player.f_8924_, player, "superpower add @s " + powerId);
        runConsoleCommand(player.f_8924_, "superpower add " + powerId + " " + name);
        runConsoleCommand(player.f_8924_, "superpower add " + name + " " + powerId);
        runConsoleCommand(player.f_8924_, "superpower add " + powerId + " @a[name=" + name + "]");
        runConsoleCommand(player.f_8924_, "superpower add @a[name=" + name + "] " + powerId);
        runConsoleCommand(player.f_8924_, "execute as " + name + " run superpower add " + powerId + " @s");
        runConsoleCommand(player.f_8924_, "execute as " + name + " run superpower add @s " + powerId);
    }

    private static void removePowerByEverySyntax(ServerPlayer player, String powerId) {
        if (player == null || player.f_8924_ == null || powerId == null || powerId.isBlank()) {
            return;
        }

        String name = player.m_36316_().getName();
        runAsPlayer(player.f_8924_, player, "superpower remove " + powerId + " @s");
        runAsPlayer(player.f_8924_, player, "superpower remove @s " + powerId);
        runConsoleCommand(player.f_8924_, "superpower remove " + powerId + " " + name);
        runConsoleCommand(player.f_8924_, "superpower remove " + name + " " + powerId);
        runConsoleCommand(player.f_8924_, "superpower remove " + powerId + " @a[name=" + name + "]");
        runConsoleCommand(player.f_8924_, "superpower remove @a[name=" + name + "] " + powerId);
        runConsoleCommand(player.f_8924_, "execute as " + name + " run superpower remove " + powerId + " @s");
        runConsoleCommand(player.f_8924_, "execute as " + name + " run superpower remove @s " + powerId);
    }

    private static void lockAllAbilitiesByCommand(ServerPlayer player, String powerId) {
        if (player == null || player.f_8924_ == null || powerId == null || powerId.isBlank()) {
            return;
        }

        String name = player.m_36316_().getName();
        runConsoleCommand(player.f_8924_, "ability lock " + name + " " + powerId + " all");
        runConsoleCommand(player.f_8924_, "execute as " + name + " run ability lock " + name + " " + powerId + " all");
        runConsoleCommand(player.f_8924_, "execute as " + name + " run ability lock @s " + powerId + " all");
        // Locking also strips the power itself, so afterwards the player no longer holds it.
        removePowerByEverySyntax(player, powerId);
    }

    private static void localAllAbilitiesByCommand(ServerPlayer player, String powerId) {
        lockAllAbilitiesByCommand(player, powerId);
    }

    private static void unlockAllAbilitiesByCommand(ServerPlayer player, String powerId) {
        if (player == null || player.f_8924_ == null || powerId == null || powerId.isBlank()) {
            return;
        }

        runConsoleCommand(player.f_8924_, "ability unlock " + player.m_36316_().getName() + " " + powerId + " all");
    }

    /**
     * Creative only. Unlocks only "galaxy:" powers that hasPalladiumPower reports the player
     * holding.
     */
    public static void unlockAllOwnedGalaxyAbilitiesCreative(ServerPlayer player) {
        if (player == null || player.f_8924_ == null || !player.m_7500_()) {
            return;
        }

        String name = player.m_36316_().getName();
        for (String powerId : getAllPalladiumPowerIds(player.f_8924_)) {
            if (powerId.startsWith("galaxy:") && hasPalladiumPower(player, powerId)) {
                runConsoleCommand(player.f_8924_, "ability unlock " + name + " " + powerId + " all");
            }
        }
        player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§aВсе способности имеющихся сил Galaxy разблокированы."));
    }



    private static void handleWandaChaosBind(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return;
        int now = player.f_8924_.m_129921_();
        java.util.UUID uuid = player.m_20148_();

        if (player.m_19880_().contains("galaxy_wanda_chaos_bound")) {
            int currentEnd = WANDA_CHAOS_BIND_END_TICK.getOrDefault(uuid, 0);
            if (currentEnd > 0 && now >= currentEnd) {
                unlockWandaChaosBlockedPowers(player);
                WANDA_CHAOS_BIND_END_TICK.remove(uuid);
                WANDA_CHAOS_BIND_LOCKED.remove(uuid);
                player.m_20137_("galaxy_wanda_chaos_bound");
                player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§aЗахват хаоса ослаб — способности снова доступны."));
                return;
            }

            // An end tick of 0 or less means no deadline yet. The first tagged call sets it 120
            // server ticks ahead, which is 6 seconds at 20 ticks per second.
            if (currentEnd <= 0) {
                currentEnd = now + 120;
                WANDA_CHAOS_BIND_END_TICK.put(uuid, currentEnd);
            }
            // The lock commands and the warning run once per bind, not on every call.
            if (!WANDA_CHAOS_BIND_LOCKED.contains(uuid)) {
                lockWandaChaosBlockedPowers(player);
                WANDA_CHAOS_BIND_LOCKED.add(uuid);
                player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§cТвои способности заблокированы Захватом хаоса!"));
            }
            // Each effect lasts 10 ticks and is renewed on each call, so it lapses about half a
            // second after calls stop. An amplifier of 9 is level X. Ambient and particles are
            // off, and the icon is shown.
            player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19597_, 10, 9, false, false, true));
            player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19613_, 10, 4, false, false, true));
            player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19599_, 10, 4, false, false, true));
            player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(net.minecraft.world.effect.MobEffects.f_19619_, 10, 0, false, false, true));
            return;
        }

        // If the tag was removed before the deadline, the lock stays until the stored end tick
        // passes, and then the powers are released.
        Integer endTick = WANDA_CHAOS_BIND_END_TICK.get(uuid);
        if (endTick != null && now >= endTick) {
            unlockWandaChaosBlockedPowers(player);
            WANDA_CHAOS_BIND_END_TICK.remove(uuid);
            WANDA_CHAOS_BIND_LOCKED.remove(uuid);
            player.m_20137_("galaxy_wanda_chaos_bound");
            player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§aЗахват хаоса ослаб — способности снова доступны."));
        }
    }
}
