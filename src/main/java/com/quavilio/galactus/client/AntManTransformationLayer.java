/*
 * Overlays one of 16 texture frames on the player model while `AntManTransformationClientState`
 * reports an animation running. The frame is chosen from the animation's progress, and the
 * overlay's alpha pulses. Equipping plays frames 0 to 15, and unequipping plays them back from 15
 * to 0.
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

public final class AntManTransformationLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final int FRAMES = 16;
    private static final ResourceLocation[] TEXTURES = new ResourceLocation[FRAMES];

    static {
        for (int i = 0; i < FRAMES; i++)
            TEXTURES[i] = new ResourceLocation("galaxy", "textures/entity/ant_man_transform/" + i + ".png");
    }

    public AntManTransformationLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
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
    ) {
        // `get` also discards a finished animation, so the overlay vanishes on the first frame
        // after progress reaches 1.
        var state = AntManTransformationClientState.get(player.m_20148_());
        // Nothing is drawn when no animation is running or when `m_20145_` is true.
        if (state == null || player.m_20145_()) return;
        float p = state.progress();
        float visual = state.equipping() ? p : 1F - p;
        // Rounds to the nearest frame: a visual value of 0.5 gives floor(7.5 + 0.5) = 8. The clamp
        // keeps the index within 0..15.
        int frame = Mth.m_14045_((int) Math.floor(visual * (FRAMES - 1) + 0.5F), 0, FRAMES - 1);
        // Alpha swings between 0.8 and 1.0, following the sine of tick count plus partial tick.
        float pulse = 0.90F + 0.10F * Mth.m_14031_((player.f_19797_ + partialTick) * 0.9F);
        m_117386_().m_7695_(
                poseStack,
                buffer.m_6299_(RenderType.m_110473_(TEXTURES[frame])),
                packedLight,
                OverlayTexture.f_118083_,
                1F,
                1F,
                1F,
                pulse
        );
    }
}
