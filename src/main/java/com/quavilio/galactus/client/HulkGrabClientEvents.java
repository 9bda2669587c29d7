/*
 * Client side of the Hulk grab. Each tick, holding f_92095_ while rendered as Hulk and aiming at
 * another player sends one grab start for that player's id. Releasing the mapping or losing the
 * Hulk render sends a release with -1. Pressing H during a grab sends a punch. Use-item
 * interactions aimed at other players are cancelled while Hulk. grabActive is shared by these
 * handlers, so only one start and one release go out per hold.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.network.GalaxyNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HulkGrabClientEvents {
    private static boolean grabActive;

    private HulkGrabClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the check happens once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            // Clears the flag without sending, since there is no player or world to send for.
            grabActive = false;
            return;
        }
        boolean hulk = HulkSkinLayer.isHulkRendered(mc.f_91074_);
        boolean using = mc.f_91066_.f_92095_.m_90857_();
        if (!hulk || !using) {
            if (grabActive) {
                GalaxyNetwork.sendHulkGrab(-1, false);
                grabActive = false;
            }
            return;
        }
        // Sends only if no grab is active, so a hold that misses keeps retrying each tick until a
        // player is targeted.
        if (!grabActive && mc.f_91077_ instanceof EntityHitResult hit && hit.m_82443_() instanceof Player target && target != mc.f_91074_) {
            GalaxyNetwork.sendHulkGrab(target.m_19879_(), true);
            grabActive = true;
        }
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        if (event.getAction() != GLFW.GLFW_PRESS || event.getKey() != GLFW.GLFW_KEY_H) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Ignored when mc.f_91080_ is set, when no grab is active, or when the player is not
        // rendered as Hulk.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || !grabActive || !HulkSkinLayer.isHulkRendered(mc.f_91074_)) {
            return;
        }
        GalaxyNetwork.sendHulkGrabPunch();
        grabActive = true;
    }

    @SubscribeEvent
    public static void blockNormalInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !HulkSkinLayer.isHulkRendered(mc.f_91074_)) {
            return;
        }
        // Same target test as the grab start, so the normal use action is cancelled only where a
        // grab can begin.
        if (mc.f_91077_ instanceof EntityHitResult hit && hit.m_82443_() instanceof Player target && target != mc.f_91074_) {
            event.setCanceled(true);
        }
    }
}
