/*
 * Enlarges players according to a stage tag: before rendering it pushes the pose and scales it,
 * and after rendering it pops it. Both handlers recompute the scale with the same 1.001 threshold,
 * so a pop follows only when the matching push was made for the same tags.
 */
package com.quavilio.galactus.client;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy",value = Dist.CLIENT)
public class BattleworldDoomRenderEvents
{
    private static final String STAGE_PREFIX = "galaxy_doom_battleworld_stage_";

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event)
    {
        float scale = getScale(event.getEntity());
        // Scale 1 means no push, which is why the post handler must skip its pop by the same test.
        if(scale <= 1.001F) return;

        event.getPoseStack().m_85836_();
        event.getPoseStack().m_85841_(scale, scale, scale);
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event)
    {
        float scale = getScale(event.getEntity());
        if(scale <= 1.001F) return;

        event.getPoseStack().m_85849_();
    }

    private static float getScale(Player player)
    {
        if(player == null) return 1F;

        // The highest stage wins when several tags are present, so a player tagged with stages 2
        // and 4 gets 1.28.
        if(player.m_19880_().contains(STAGE_PREFIX + 4)) return 1.28F;
        if(player.m_19880_().contains(STAGE_PREFIX + 3)) return 1.20F;
        if(player.m_19880_().contains(STAGE_PREFIX + 2)) return 1.12F;
        if(player.m_19880_().contains(STAGE_PREFIX + 1)) return 1.06F;

        return 1F;
    }
}
