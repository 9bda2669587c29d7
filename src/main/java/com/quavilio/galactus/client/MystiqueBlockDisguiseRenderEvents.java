/*
 * Before a player is rendered, swaps the player model for the default state of the block recorded
 * in MystiqueBlockDisguiseClientState. The swap waits until that player's transformation animation
 * has finished, so the normal model is drawn while it plays. It is also skipped when the registry
 * lookup gives null or the Blocks constant compared at the null check; otherwise the normal player
 * render is cancelled and only the block is drawn.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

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

@Mod.EventBusSubscriber(
        modid = "galaxy",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class MystiqueBlockDisguiseRenderEvents {

    private MystiqueBlockDisguiseRenderEvents() {
    }

    @SubscribeEvent
    public static void onPlayerRender(RenderPlayerEvent.Pre event) {
        UUID id = event.getEntity().m_20148_();

        ResourceLocation blockId = MystiqueBlockDisguiseClientState.get(id);

        if (blockId == null) {
            return;
        }

        if (MystiqueTransformationClientState.isPlaying(id)) {
            return;
        }

        Block block = BuiltInRegistries.f_256975_.m_7745_(blockId);

        if (block == null || block == Blocks.f_50016_) {
            return;
        }

        // Cancelling stops the normal player model, so only the block appears.
        event.setCanceled(true);

        PoseStack pose = event.getPoseStack();
        // The push and pop pair keeps the offset below from leaking into later rendering on this
        // pose stack.
        pose.m_85836_();
        // Moves the block back by half a unit on x and z so the block, drawn from its corner, is
        // centred on the player's position.
        pose.m_85837_(-0.5D, 0.0D, -0.5D);

        Minecraft.m_91087_()
                .m_91289_()
                .m_110912_(
                        block.m_49966_(),
                        pose,
                        event.getMultiBufferSource(),
                        event.getPackedLight(),
                        OverlayTexture.f_118083_
                );

        pose.m_85849_();
    }
}
