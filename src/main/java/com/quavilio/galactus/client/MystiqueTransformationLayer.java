/*
 * While a player's transformation animation is playing, draws the player model twice more with
 * translucent tinted passes that swell and brighten with a sine pulse of the animation's progress.
 * It reads the animation from MystiqueTransformationClientState.get, which also removes finished
 * entries, and draws nothing for players where m_20145_ returns true.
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
import net.minecraft.util.Mth;

public final class MystiqueTransformationLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public MystiqueTransformationLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent
    ) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack pose,
            MultiBufferSource buffer,
            int light,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        var state = MystiqueTransformationClientState.get(player.m_20148_());

        if (state == null || player.m_20145_()) {
            return;
        }

        float p = state.progress();
        // pulse is 0 at the start and end and 1 halfway. At p = 0.5 the first pass has alpha 0.76,
        // scale 1.055 and tint (0.36, 0.90, 1.0); at p = 0 it has alpha 0.30 at scale 1.
        float pulse = Mth.m_14031_(p * (float) Math.PI);

        float alpha = 0.30F + 0.46F * pulse;
        float scale = 1.000F + 0.055F * pulse;

        pose.m_85836_();
        pose.m_85841_(scale, scale, scale);
        m_117386_().m_7695_(
                pose,
                buffer.m_6299_(RenderType.m_110473_(player.m_108560_())),
                light,
                OverlayTexture.f_118083_,
                0.18F + 0.18F * pulse,
                0.52F + 0.38F * pulse,
                1.0F,
                alpha
        );

        // This scale multiplies the one already applied, so the second pass sits about 2% outside
        // the first, with a fixed tint and 42% of its alpha.
        pose.m_85841_(1.020F, 1.020F, 1.020F);
        m_117386_().m_7695_(
                pose,
                buffer.m_6299_(RenderType.m_110473_(player.m_108560_())),
                light,
                OverlayTexture.f_118083_,
                0.30F,
                0.90F,
                1.0F,
                alpha * 0.42F
        );
        // A single pop undoes both scales, because they were applied inside the same push.
        pose.m_85849_();
    }
}
