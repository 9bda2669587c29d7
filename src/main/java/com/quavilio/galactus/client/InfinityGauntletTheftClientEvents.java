/*
 * At the end of each client tick, sends GalaxyNetwork.sendInfinityGauntletTheftHold with the id of
 * another player under the crosshair hit result. This happens only while f_91080_ is null, both
 * the f_92090_ and f_92095_ mappings report m_90857_, and the m_21205_ stack is the infinity stone
 * extractor. Because the message is sent on every tick these conditions hold, the receiver gets a
 * steady stream of hold messages rather than one.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class InfinityGauntletTheftClientEvents {
    private InfinityGauntletTheftClientEvents() {}

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null || !mc.f_91066_.f_92090_.m_90857_()) {
            return;
        }
        if (!mc.f_91066_.f_92095_.m_90857_()
                || !mc.f_91074_.m_21205_().m_150930_(ModItems.INFINITY_STONE_EXTRACTOR.get())) {
            return;
        }
        // Pattern matching binds entityHit and target; the local player itself and anyone farther
        // than 3.0 by m_20270_ are skipped.
        if (!(mc.f_91077_ instanceof EntityHitResult entityHit) || !(entityHit.m_82443_() instanceof Player target)
                || target == mc.f_91074_ || mc.f_91074_.m_20270_(target) > 3.0F) {
            return;
        }

        GalaxyNetwork.sendInfinityGauntletTheftHold(target.m_19879_());
    }
}
