/*
 * Marks, per thread, when a player rendered as Hulk is being drawn. Before each player render it
 * sets the flag and calls m_8009_(false) on the renderer's model. After every player render it
 * calls m_8009_(true) and clears the flag. Other code reads the flag through
 * isReplacingPlayerModel.
 */
package com.quavilio.galactus.client;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HulkModelReplacementEvents {
    private static final ThreadLocal<Boolean> REPLACING = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private HulkModelReplacementEvents() {
    }

    @SubscribeEvent
    public static void beforePlayer(RenderPlayerEvent.Pre event) {
        if (event.getEntity() instanceof AbstractClientPlayer player && HulkSkinLayer.isHulkRendered(player)) {
            REPLACING.set(Boolean.TRUE);
            event.getRenderer().m_7200_().m_8009_(false);
        } else {
            REPLACING.set(Boolean.FALSE);
        }
    }

    @SubscribeEvent
    public static void afterPlayer(RenderPlayerEvent.Post event) {
        // Runs for every player, not only Hulk ones, so the model ends each render with
        // m_8009_(true).
        event.getRenderer().m_7200_().m_8009_(true);
        REPLACING.set(Boolean.FALSE);
    }

    public static boolean isReplacingPlayerModel() {
        return REPLACING.get();
    }
}
