/*
 * Forge client-bus handlers that connect input and rendering to the astral freecam and to Strange
 * server requests. Hotkeys send a toggle or request menus, the end of each client tick drives the
 * freecam, and movement input is frozen through it. HUD overlays and hand rendering are cancelled
 * while astral mode is active. Interaction clicks are either blocked during astral mode or
 * forwarded to the server as portal clicks.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.network.GalaxyNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class StrangeClientEvents {

    /**
     * A portal click is only sent when a player, a level and f_91072_ are present, no screen is
     * open and the main hand is empty.
     */
    private static boolean canSendPortalClick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return false;
        if (mc.f_91080_ != null) return false;
        if (!mc.f_91074_.m_21120_(InteractionHand.MAIN_HAND).m_41619_()) return false;
        return mc.f_91072_ != null;
    }

    /**
     * Portal mode is read only from tags on the local player entity, so it reflects what the
     * client currently holds for that player.
     */
    private static boolean localPortalModeLooksActive() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;
        return mc.f_91074_.m_19880_().contains("galaxy_strange_portal_mode_pulse")
            || mc.f_91074_.m_19880_().contains("galaxy_strange_mirror_mode_pulse");
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        // Skip while a screen is open so the hotkeys do not fire while chatting or using menus.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || event.getAction() != GLFW.GLFW_PRESS) return;
        if (event.getKey() == GLFW.GLFW_KEY_F4) {
            GalaxyNetwork.sendStrangeAstralToggle();
        } else if (event.getKey() == GLFW.GLFW_KEY_F6) {
            GalaxyNetwork.requestStrangeLoadoutMenu();
        } else if (event.getKey() == GLFW.GLFW_KEY_H && !HulkSkinLayer.isHulkRendered(mc.f_91074_)) {
            GalaxyNetwork.requestAlchemyCatalog();
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Filtering to the END phase makes the freecam run once per tick rather than twice.
        if (event.phase == TickEvent.Phase.END) {
            StrangeAstralFreecamClient.clientTick();
        }
    }
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        StrangeAstralFreecamClient.freezeMovementInput(event.getInput());
    }


    @SubscribeEvent
    public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (StrangeAstralFreecamClient.isActive()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (StrangeAstralFreecamClient.isActive()) {
            event.setCanceled(true);
        }
    }
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        // During astral mode every use and attack is cancelled before any portal logic runs, so
        // clicks cannot act through the frozen body.
        if (StrangeAstralFreecamClient.isActive()) { event.setCanceled(true); return; }
        if (!canSendPortalClick()) return;
        // Forward empty-hand clicks to the server; while a portal mode pulse tag is present,
        // suppress the normal vanilla click.
        if (event.isUseItem()) {
            GalaxyNetwork.sendStrangePortalClick(true);
            // The click is sent whenever the preconditions hold; only the cancelling of the
            // vanilla action depends on the tag check.
            if (localPortalModeLooksActive()) event.setCanceled(true);
        } else if (event.isAttack()) {
            GalaxyNetwork.sendStrangePortalClick(false);
            if (localPortalModeLooksActive()) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onMouseButtonFallback(InputEvent.MouseButton.Pre event) {
        if (StrangeAstralFreecamClient.isActive()) { event.setCanceled(true); return; }
        if (!canSendPortalClick()) return;
        // Raw mouse-button fallback for the same portal clicks.
        if (event.getAction() != GLFW.GLFW_PRESS) return;
        // Unlike the interaction handler, this path sends nothing unless a pulse tag is already
        // present.
        if (!localPortalModeLooksActive()) return;
        if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            GalaxyNetwork.sendStrangePortalClick(true);
            if (localPortalModeLooksActive()) event.setCanceled(true);
        } else if (event.getButton() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            GalaxyNetwork.sendStrangePortalClick(false);
            if (localPortalModeLooksActive()) event.setCanceled(true);
        }
    }

}
