/*
 * Look-ups on host.player and host.server for the realm tests: give and count work on the
 * inventory, level, here and block on worlds, dim and advancement on the player's progress.
 */
package com.quavilio.galactus;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Shared look-ups for the Asgard, Thor, Nidavellir and music tests. */
abstract class RealmHost extends GalaxyHost {
    static Item item(String id) {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
    }

    static void give(String id, int count) {
        host.player.m_150109_().m_36054_(new ItemStack(item(id), count));
    }

    static int count(String id) {
        int n = 0;
        // Adds up every matching stack, so stacks split across slots count together, e.g. 15 uru
        // plus 1 reads 16.
        for (ItemStack stack : host.player.m_150109_().f_35974_) if (stack.m_150930_(item(id))) n += stack.m_41613_();
        return n;
    }

    static CompoundTag data() {
        return host.player.getPersistentData();
    }

    static ServerLevel level(ResourceKey<Level> key) {
        return host.server.m_129880_(key);
    }

    static ServerLevel here() {
        return host.player.m_284548_();
    }

    static BlockState block(int x, int y, int z) {
        // Reads from the player's current level, so after a dimension change it reads the new
        // world.
        return here().m_8055_(new BlockPos(x, y, z));
    }

    static String dim() {
        // Gives the full dimension id, e.g. "galaxy:nidavellir" or "minecraft:overworld".
        return host.player.m_9236_().m_46472_().m_135782_().toString();
    }

    static boolean advancement(String id) {
        var adv = host.server.m_129889_().m_136041_(new ResourceLocation(id));
        // False both for an unknown id and for an advancement not yet done.
        return adv != null && host.player.m_8960_().m_135996_(adv).m_8193_();
    }

    static <T extends Entity> java.util.List<T> entities(ServerLevel level, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        for (Entity e : level.m_8583_()) if (type.isInstance(e)) found.add(type.cast(e));
        return found;
    }
}
