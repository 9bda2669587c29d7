/*
 * Adjusts the pose stack for a pistol held in first person, per hand being drawn, and leaves every
 * other item untouched.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.ModItems;
import com.mojang.math.Axis;

import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DeadpoolFirstPersonPoseEvents {
    private DeadpoolFirstPersonPoseEvents() {
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (!event.getItemStack().m_150930_(ModItems.DEADPOOL_PISTOL.get())) {
            return;
        }

        // Any hand other than MAIN_HAND takes -0.06 in place of 0.06, mirroring the sideways
        // shift; the other two offsets and the tilt are the same for both hands.
        boolean right = event.getHand() == InteractionHand.MAIN_HAND;
        // Shift the pistol sideways depending on the hand, pull it closer and tilt it slightly.
        event.getPoseStack().m_85837_(right ? 0.06D : -0.06D, 0.04D, -0.22D);
        event.getPoseStack().m_252781_(Axis.f_252529_.m_252977_(-10.0F));
        event.getPoseStack().m_252781_(Axis.f_252403_.m_252977_(0.0F));
    }
}
