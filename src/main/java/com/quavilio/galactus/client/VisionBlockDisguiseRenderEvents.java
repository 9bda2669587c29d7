/*
 * Before each player render, looks up that player's block disguise. If the id resolves to a block
 * other than Blocks.f_50016_, it cancels the normal player render and draws that block's default
 * state in the player's place.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VisionBlockDisguiseRenderEvents
{
    private VisionBlockDisguiseRenderEvents()
    {
    }

    @SubscribeEvent
    public static void onPlayerRender(RenderPlayerEvent.Pre event)
    {
        ResourceLocation id = VisionBlockDisguiseClientState.get(event.getEntity().m_20148_());
        if (id == null)
        {
            return;
        }

        Block block = BuiltInRegistries.f_256975_.m_7745_(id);
        // Ids that are not registered, or that resolve to Blocks.f_50016_, leave the normal player
        // model.
        if (block == null || block == Blocks.f_50016_)
        {
            return;
        }

        // Replace the player model with the disguise block, centred on the player.
        event.setCanceled(true);
        PoseStack pose = event.getPoseStack();
        // The push and pop scope the offset to this draw, so it does not leak into later
        // rendering.
        pose.m_85836_();
        // Block models span 0 to 1 from their corner, so shifting by -0.5 on X and Z centres the
        // block on the player's position.
        pose.m_85837_(-0.5D, 0.0D, -0.5D);
        Minecraft.m_91087_().m_91289_().m_110912_(
                block.m_49966_(),
                pose,
                event.getMultiBufferSource(),
                event.getPackedLight(),
                OverlayTexture.f_118083_
        );
        pose.m_85849_();
    }
}
