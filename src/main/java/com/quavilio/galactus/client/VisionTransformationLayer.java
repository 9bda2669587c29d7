/*
 * Draws a translucent, tinted copy of the player model while a transformation from
 * VisionTransformationClientState is running, then a second, slightly larger and fainter copy as a
 * glow. Colour, opacity and size pulse with sin(progress·π). The tint switches to a cyan-green
 * scheme for block and vision modes, and players with the disguise tag use their disguise texture.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class VisionTransformationLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>>
{
    public VisionTransformationLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent)
    {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    )
    {
        var state = VisionTransformationClientState.get(player.m_20148_());

        // Nothing is drawn when no animation is running or when m_20145_() is true.
        if (state == null || player.m_20145_())
        {
            return;
        }

        float p = state.progress();
        // pulse is 0 at the start and end and 1 at p = 0.5; there alpha is 0.78 and scale 1.06.
        float pulse = Mth.m_14031_(p * (float) Math.PI);

        float alpha = 0.30F + pulse * 0.48F;
        float scale = 1.0F + pulse * 0.06F;

        float r = 0.75F + 0.25F * pulse;
        float g = 0.82F + 0.16F * pulse;
        // In the default tint, blue fades from 0.9 to 0.45 over the animation.
        float b = 0.45F + 0.45F * (1.0F - p);

        String mode = VisionTransformationClientState.getMode(player.m_20148_());

        // getMode returns the mode being entered, because sync stores the new mode before starting
        // the state.
        if ("block".equals(mode) || "vision".equals(mode))
        {
            r = 0.25F + 0.20F * pulse;
            g = 0.85F + 0.10F * pulse;
            b = 0.78F + 0.16F * pulse;
        }

        ResourceLocation texture = player.m_108560_();
        if (player.m_19880_().contains("galaxy_vision_disguise"))
        {
            texture = VisionDisguiseSkinLayer.getVisionDisguiseTexture(player);
        }

        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);

        this.m_117386_().m_7695_(
                poseStack,
                buffer.m_6299_(RenderType.m_110473_(texture)),
                packedLight,
                OverlayTexture.f_118083_,
                r,
                g,
                b,
                alpha
        );

        // Second, slightly larger and fainter pass for a glow outline.
        poseStack.m_85841_(1.02F, 1.02F, 1.02F);

        // The second pass inherits both scales (1.06 × 1.02 at the peak). Its colours are
        // brightened and capped at 1, at 45% of the first pass's alpha.
        this.m_117386_().m_7695_(
                poseStack,
                buffer.m_6299_(RenderType.m_110473_(texture)),
                packedLight,
                OverlayTexture.f_118083_,
                Math.min(1.0F, r + 0.10F),
                Math.min(1.0F, g + 0.10F),
                Math.min(1.0F, b + 0.12F),
                alpha * 0.45F
        );

        // A single pop undoes both scales.
        poseStack.m_85849_();
    }
}
