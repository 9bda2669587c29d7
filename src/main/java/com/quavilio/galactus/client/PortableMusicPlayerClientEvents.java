/*
 * Sends actions for a music player worn in the Curios "belt" slot. Pressing G sends action 1. A
 * use input while m_6144_ holds, with the crosshair hitting nothing and no music player in either
 * hand, sends action 0 and cancels the use. Both paths require a player, no f_91080_ and the item
 * equipped on the belt.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PortableMusicPlayerClientEvents {
    private PortableMusicPlayerClientEvents() {
    }

    // Pressing G toggles the music player worn on the belt
    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        // Action 1 is a GLFW press, so repeats and releases are ignored; 71 is the GLFW code for
        // G.
        if (event.getAction() != 1 || event.getKey() != 71) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }
        if (!CuriosEquipmentLayer.isEquipped(minecraft.f_91074_, ModItems.MUSIC_PLAYER.get(), "belt")) {
            return;
        }
        GalaxyNetwork.sendBeltMusicPlayerAction(1);
    }

    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null || !minecraft.f_91074_.m_6144_()) {
            return;
        }
        // Only a MISS result qualifies; aiming at a block or an entity leaves the normal use
        // alone.
        if (minecraft.f_91077_ == null || minecraft.f_91077_.m_6662_() != HitResult.Type.MISS) {
            return;
        }
        // A music player held in either hand is left to the held item's own use.
        if (minecraft.f_91074_.m_21205_().m_150930_(ModItems.MUSIC_PLAYER.get())
            || minecraft.f_91074_.m_21206_().m_150930_(ModItems.MUSIC_PLAYER.get())) {
            return;
        }
        if (!CuriosEquipmentLayer.isEquipped(minecraft.f_91074_, ModItems.MUSIC_PLAYER.get(), "belt")) {
            return;
        }
        GalaxyNetwork.sendBeltMusicPlayerAction(0);
        // Cancelling, with no swing, keeps the use from also happening on the client.
        event.setSwingHand(false);
        event.setCanceled(true);
    }
}
