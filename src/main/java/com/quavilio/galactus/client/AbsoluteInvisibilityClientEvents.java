/*
 * Hides chosen players on the client. `set` adds or removes a UUID in a shared set. Two
 * render-event handlers then cancel drawing of a listed player's body, and cancel drawing of the
 * first-person hands when the local player is listed.
 */
package com.quavilio.galactus.client;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AbsoluteInvisibilityClientEvents {
    /**
     * A plain HashSet with no locking. Adding an id twice or removing an absent id changes
     * nothing.
     */
    private static final Set<UUID> HIDDEN = new HashSet<>();

    private AbsoluteInvisibilityClientEvents() {}

    public static void set(UUID id, boolean active) {
        if (active) HIDDEN.add(id);
        else HIDDEN.remove(id);
    }

    @SubscribeEvent
    public static void hideThirdPerson(RenderPlayerEvent.Pre event) {
        if (HIDDEN.contains(event.getEntity().m_20148_())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void hideFirstPerson(RenderHandEvent event) {
        var mc = Minecraft.m_91087_();
        // The null check skips the lookup while `f_91074_` is unset, so the hands are only hidden
        // for a listed player.
        if (mc.f_91074_ != null && HIDDEN.contains(mc.f_91074_.m_20148_())) event.setCanceled(true);
    }
}
