/*
 * Client-mode base for test classes: startClient() boots the host and ticks once, resetPlayer()
 * undoes what each test leaves on the player and client, and the static helpers read the client,
 * private mod state, player data, inventory counts and live entities.
 */
package com.quavilio.galactus;

import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;

/** Shared by the client-mode test classes: galaxy started with --client, plus small look-ups. */
abstract class ClientSide extends GalaxyHost {
    /** Starts in client mode; one tick first, as a real server has ticked before anyone acts. */
    static void startClient() throws Exception {
        start(true);
        run("tick 1");
    }

    @AfterEach
    void resetPlayer() {
        // Iterates over a copy, because removing tags one by one would otherwise change the set
        // being walked.
        for (String tag : List.copyOf(host.player.m_19880_())) host.player.m_20137_(tag);
        host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        host.player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        host.player.m_150109_().m_6211_();
        host.player.m_5810_();
        host.player.m_20260_(false);
        // Closes any open screen and releases the keys tests hold down, so a screen or held key
        // from one test cannot swallow or trigger input in the next.
        if (mc().f_91080_ != null) mc().f_91080_.m_7379_();
        for (int key : new int[] {32, 71, 72, 87, 340}) mc().releaseKey(key);
        mc().f_91066_.f_92095_.m_7249_(false);
        run("tick 1");
    }

    static Minecraft mc() { return Minecraft.m_91087_(); }

    static UUID me() { return host.player.m_20148_(); }

    /** State the mod keeps private (drawing does nothing here, so nothing on screen shows it). */
    @SuppressWarnings("unchecked")
    static <T> T hidden(Class<?> owner, String name) {
        try {
            var field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // A null receiver reads a static field. Reflection failures become AssertionError so
            // the test fails, and a wrong T only shows up as a ClassCastException at the caller.
            return (T) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ItemStack item(String id) {
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id)));
    }

    static net.minecraft.nbt.CompoundTag data() { return host.player.getPersistentData(); }

    static boolean has(String tag) { return host.player.m_19880_().contains(tag); }

    static void give(net.minecraft.world.item.Item item, int n) { host.player.m_150109_().m_36054_(new ItemStack(item, n)); }

    static String said(Runnable action) { return String.join("\n", capture(action)); }

    static int count(String id) {
        // Sums the counts of every stack in f_35974_ holding the item with this id: stacks of 3
        // and 1 give 4.
        return host.player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(item(id).m_41720_())).mapToInt(ItemStack::m_41613_).sum();
    }

    static long entities(String type) {
        var wanted = BuiltInRegistries.ENTITY_TYPE.m_7745_(new ResourceLocation(type));
        long n = 0;
        // Counts only living entities of that registry type in the player's own level.
        for (var entity : host.player.m_284548_().m_8583_()) if (entity.m_6095_() == wanted && entity.m_6084_()) n++;
        return n;
    }
}
