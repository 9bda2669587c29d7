/*
 * Tracks on the client whether the local player has toggled hammer flight, which happens by
 * double-pressing jump while using the Mjolnir item, and reports the flight state to the server
 * each tick through GalaxyNetwork. The tick handler updates static flags, which
 * isLocalFlightActive and isLocalBoosting expose to other client code. The render-pre handler
 * records the player being drawn in renderingPlayer and raises that player's using arm into a
 * hammer pose, which is steeper while boosting. The render-post handler clears renderingPlayer
 * once that same player's render ends.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThorClientEvents
{
    /**
     * Last tick's jump key state, so a press is seen only on the tick the key goes down.
     */
    private static boolean jumpWasDown;
    private static boolean localFlightActive;
    private static boolean localBoosting;
    /**
     * True once an inactive (false, false) packet has gone out, or after a reset, so that packet
     * is sent once per transition rather than every tick.
     */
    private static boolean sentInactive = true;
    /**
     * Time in milliseconds of the previous jump press while using the hammer; 0 means no press is
     * pending.
     */
    private static long lastJumpPressAt;
    private static AbstractClientPlayer renderingPlayer;

    private ThorClientEvents()
    {
    }

    public static boolean isLocalFlightActive()
    {
        return localFlightActive;
    }

    public static boolean isLocalBoosting()
    {
        return localFlightActive && localBoosting;
    }

    public static AbstractClientPlayer getRenderingPlayer()
    {
        return renderingPlayer;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event)
    {
        // Handles only the END phase, so the logic runs once per tick.
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();

        // Outside a world there is no player or level, so all state resets and no packet is sent;
        // sentInactive is set true so nothing is queued for a later rejoin.
        if (mc.f_91074_ == null || mc.f_91073_ == null)
        {
            jumpWasDown = false;
            localFlightActive = false;
            localBoosting = false;
            sentInactive = true;
            lastJumpPressAt = 0L;
            return;
        }

        boolean usingHammer = mc.f_91074_.m_6117_() && mc.f_91074_.m_21211_().m_150930_(ModItems.MJOLNIR.get());

        boolean jumpDown = mc.f_91066_.f_92089_.m_90857_();
        // Edge detection: this is true only on the first tick the key is held.
        boolean jumpPressed = jumpDown && !jumpWasDown;

        // A double jump press while holding the hammer in use toggles flight.
        if (usingHammer && jumpPressed)
        {
            long now = Util.m_137550_();
            // Two presses within 350 ms toggle flight; presses at 1000 and 1300 ms toggle (300 ≤
            // 350), presses at 1000 and 1400 ms do not. Clearing sentInactive makes sure an off
            // packet follows if this press turned flight off.
            if (now - lastJumpPressAt <= 350L)
            {
                localFlightActive = !localFlightActive;
                sentInactive = false;
            }
            lastJumpPressAt = now;
        }

        if (usingHammer && localFlightActive)
        {
            localBoosting = mc.f_91066_.f_92091_.m_90857_();
            // While flying, a control packet goes out every tick, not only on change.
            GalaxyNetwork.sendThorHammerFlightControl(true, localBoosting);
            sentInactive = false;
        }
        else
        {
            localBoosting = false;

            // Letting go of the hammer ends flight and forgets any half-made double press; if the
            // hammer is still in use, the flight flag is kept as it is.
            if (!usingHammer)
            {
                localFlightActive = false;
                lastJumpPressAt = 0L;
            }

            if (!sentInactive)
            {
                GalaxyNetwork.sendThorHammerFlightControl(false, false);
                sentInactive = true;
            }
        }

        // Stored last so the next tick compares against this tick's key state.
        jumpWasDown = jumpDown;
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event)
    {
        if (!(event.getEntity() instanceof AbstractClientPlayer player))
        {
            renderingPlayer = null;
            return;
        }

        // Set before the hammer checks, so it names every client player being rendered, not only
        // hammer users.
        renderingPlayer = player;

        if (player == null || !player.m_6117_())
        {
            return;
        }

        ItemStack used = player.m_21211_();

        if (!used.m_150930_(ModItems.MJOLNIR.get()))
        {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = event.getRenderer().m_7200_();
        InteractionHand hand = player.m_7655_();
        // The hand's arm, given the player's main arm, is posed: f_102811_ on the right, f_102812_
        // on the left, with yaw and roll signs mirrored.
        boolean right = (hand == InteractionHand.MAIN_HAND) == (player.m_5737_() == HumanoidArm.RIGHT);
        Minecraft mc = Minecraft.m_91087_();
        // The local player is matched by UUID and uses the client-side boost flag; remote players
        // use their own m_20142_() flag instead.
        boolean local = mc.f_91074_ != null && player.m_20148_().equals(mc.f_91074_.m_20148_());
        boolean boost = local ? isLocalBoosting() : player.m_20142_();

        // Boosting lifts the arm to -96° pitch and tilts the body 8°; otherwise the arm is held at
        // -68° with wider yaw and roll.
        if (boost)
        {
            if (right)
            {
                model.f_102811_.f_104203_ = (float) Math.toRadians(-96.0);
                model.f_102811_.f_104204_ = (float) Math.toRadians(-4.0);
                model.f_102811_.f_104205_ = (float) Math.toRadians(-3.0);
            }
            else
            {
                model.f_102812_.f_104203_ = (float) Math.toRadians(-96.0);
                model.f_102812_.f_104204_ = (float) Math.toRadians(4.0);
                model.f_102812_.f_104205_ = (float) Math.toRadians(3.0);
            }

            model.f_102810_.f_104203_ = (float) Math.toRadians(8.0);
        }
        else if (right)
        {
            model.f_102811_.f_104203_ = (float) Math.toRadians(-68.0);
            model.f_102811_.f_104204_ = (float) Math.toRadians(-12.0);
            model.f_102811_.f_104205_ = (float) Math.toRadians(-20.0);
        }
        else
        {
            model.f_102812_.f_104203_ = (float) Math.toRadians(-68.0);
            model.f_102812_.f_104204_ = (float) Math.toRadians(12.0);
            model.f_102812_.f_104205_ = (float) Math.toRadians(20.0);
        }
    }

    @SubscribeEvent
    public static void afterRenderPlayer(RenderPlayerEvent.Post event)
    {
        // Cleared only when the finished render belongs to the same player (matched by UUID);
        // otherwise the recorded player is left in place.
        if (renderingPlayer != null && event.getEntity() != null && renderingPlayer.m_20148_().equals(event.getEntity().m_20148_()))
        {
            renderingPlayer = null;
        }
    }
}
