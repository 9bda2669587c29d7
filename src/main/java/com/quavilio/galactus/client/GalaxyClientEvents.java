/*
 * Client-side game-event handlers. They hide player name tags and join or leave chat lines, send
 * mouse-wheel steps for Ant-Man sizing, tint the screen red while a flag is set, and ask the
 * server for a double jump on a second jump press in mid-air. Static fields carry state between
 * frames and ticks, and two setters let outside code push in the red-screen flag and a player's
 * galaxy tags.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.network.GalaxyNetwork;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GalaxyClientEvents {

    private static boolean cyclopsRedScreen = false;
    /**
     * Jump state read and rewritten once per tick in onClientTick, and reset whenever there is no
     * player or level.
     */
    private static boolean jumpWasDown = false;
    private static boolean captainJumpArmed = false;
    private static boolean captainAirJumpUsed = false;
    private static boolean wasOnGround = true;

    public static void setCyclopsRedScreen(boolean value) {
        cyclopsRedScreen = value;
    }

    /**
     * Every tag starting with galaxy_, plus galactus_true_form_active, is removed before the new
     * list is added, so a tag missing from the list ends up cleared. An unknown UUID or a null
     * f_91073_ leaves the tags unchanged.
     */
    public static void setGalaxyTags(UUID id, List<String> tags) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91073_ == null ? null : mc.f_91073_.m_46003_(id);
        if (player == null) return;
        player.m_19880_().removeIf(tag -> tag.startsWith("galaxy_") || tag.equals("galactus_true_form_active"));
        player.m_19880_().addAll(tags);
    }

    /**
     * In size mode with the suit on, the mouse wheel steps Ant-Man's size on the server instead
     * of moving the hotbar.
     */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null || !player.m_19880_().contains("galaxy_ant_man_size_mode") || !player.m_19880_().contains("galaxy_ant_man_suit_active")) return;
        // Only the sign of the delta is sent: a delta of 2.5 sends 1, -0.5 sends -1, and 0 sends
        // 0.
        GalaxyNetwork.sendAntManSizeScroll((int) Math.signum(event.getScrollDelta()));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (event.getEntity() instanceof Player) {
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onClientChat(ClientChatReceivedEvent event) {
        String msg = event.getMessage().getString();
        String lower = msg.toLowerCase();
        // Matches on lower-cased text, so any received line containing one of these English or
        // Russian phrases is cancelled, including ordinary chat that quotes them.
        if (lower.contains("joined the game")
                || lower.contains("left the game")
                || lower.contains("присоединился")
                || lower.contains("присоединилась")
                || lower.contains("покинул")
                || lower.contains("покинула")
                || lower.contains("зашел")
                || lower.contains("зашла")
                || lower.contains("вышел")
                || lower.contains("вышла")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        // With no local player the flag is cleared, so the tint does not carry over to a later
        // session.
        if (mc.f_91074_ == null) {
            cyclopsRedScreen = false;
            return;
        }
        // When this flag is set nothing is drawn this frame, but cyclopsRedScreen keeps its value.
        if (mc.f_91066_.f_92062_) return;

        if (cyclopsRedScreen) {
            int width = mc.m_91268_().m_85445_();
            int height = mc.m_91268_().m_85446_();
            event.getGuiGraphics().m_280509_(0, 0, width, height, 0xAAFF0000);
        }
    }

    @SubscribeEvent
    public static void onClientTick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            jumpWasDown = false;
            captainJumpArmed = false;
            captainAirJumpUsed = false;
            wasOnGround = true;
            return;
        }

        boolean onGround = mc.f_91074_.m_20096_();
        boolean jumpDown = mc.f_91066_.f_92089_.m_90857_();
        // True only on the tick the key goes from up to down, so holding jump counts as one press.
        boolean jumpPressed = jumpDown && !jumpWasDown;

        if (onGround) {
            captainJumpArmed = false;
            captainAirJumpUsed = false;
        }

        if (jumpPressed) {
            // Requires the player to be airborne on this tick and the previous one; a press on the
            // tick of leaving the ground arms the air jump instead. Walking off a ledge and then
            // pressing jump never arms it. In a normal sequence, a ground press arms the jump, a
            // later mid-air press sends once, and further presses do nothing until landing.
            boolean leftGround = !onGround && !wasOnGround;
            if (leftGround) {
                if (captainJumpArmed && !captainAirJumpUsed) {
                    GalaxyNetwork.sendCaptainDoubleJump();
                    captainAirJumpUsed = true;
                }
            } else {
                captainJumpArmed = true;
                captainAirJumpUsed = false;
            }
        }

        jumpWasDown = jumpDown;
        wasOnGround = onGround;
    }
}
