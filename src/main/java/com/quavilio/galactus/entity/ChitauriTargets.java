/*
 * Holds static checks deciding which living entities Chitauri mobs may attack. Null or dead
 * entities fail, as do five Chitauri mob classes and players in creative or spectator mode.
 * Players carrying an item registered as infinity:scepter in any of three inventory lists also
 * fail.
 */
package com.quavilio.galactus.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Shared combat-target rules for every Chitauri mob. */
public final class ChitauriTargets {
    private ChitauriTargets() {}

    public static boolean isValidEnemy(LivingEntity entity) {
        if (entity == null || !entity.m_6084_()) return false;
        if (entity instanceof ChitauriSoldierEntity || entity instanceof ChitauriShooterEntity
                || entity instanceof ChitauriFlyerEntity || entity instanceof ChitauriBruteEntity
                || entity instanceof ChitauriLeviathanEntity) return false;
        if (entity instanceof Player player) {
            if (player.m_7500_() || player.m_5833_()) return false;
            if (hasLokiScepter(player)) return false;
        }
        return true;
    }

    /**
     * Scans each of the player's three inventory lists and returns true on the first match; a null
     * player returns false.
     */
    public static boolean hasLokiScepter(Player player) {
        if (player == null) return false;
        for (ItemStack stack : player.m_150109_().f_35974_) if (isLokiScepter(stack)) return true;
        for (ItemStack stack : player.m_150109_().f_35976_) if (isLokiScepter(stack)) return true;
        for (ItemStack stack : player.m_150109_().f_35975_) if (isLokiScepter(stack)) return true;
        return false;
    }

    private static boolean isLokiScepter(ItemStack stack) {
        // Empty stacks are skipped, and the item is matched by its registry id string, so no class
        // from the item's own mod is referenced.
        return stack != null && !stack.m_41619_() && "infinity:scepter".equals(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
    }
}
