/*
 * Decides whether a player is shown in Hulk form and, in the plain case, redraws the parent player
 * model with hulk.png. isHulkRendered combines the skinograph preview id, equipped tokens, the
 * client skin id, an entity tag and the transform animation, and HulkMutantGltfLayer relies on the
 * same check. When the preview id names one of the three hulk models, m_6494_ draws nothing here.
 * getHulkVisualStage maps the level of the f_19621_ effect to a stage from 0 to 7, or returns -1
 * when neither that level nor the tag applies.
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public class HulkSkinLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final String HULK_TAG = "galaxy_hulk_transformed";
    private static final ResourceLocation HULK_TEXTURE =
            new ResourceLocation("galaxy", "textures/entity/hulk.png");

    public HulkSkinLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                      AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                      float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!isHulkRendered(player)) {
            return;
        }

        String previewTextureId = SkinographPreviewState.get(player.m_20148_());
        if ("hulk".equals(previewTextureId) || "red_hulk".equals(previewTextureId) || "hulk_ragnarok".equals(previewTextureId)) {
            return;
        }

        // m_8009_(true) brackets only this one draw; the flag is set back to false afterwards,
        // whatever its earlier value was.
        m_117386_().m_8009_(true);
        m_117386_().m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(HULK_TEXTURE)),
                packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        m_117386_().m_8009_(false);
    }

    static boolean isHulkRendered(Player player) {
        // Order matters: a hulk preview id returns true before any token check, so previews need
        // no token, while without a token none of the later checks can make the result true.
        String previewTextureId = SkinographPreviewState.get(player.m_20148_());
        if ("hulk".equals(previewTextureId) || "red_hulk".equals(previewTextureId) || "hulk_ragnarok".equals(previewTextureId)) {
            return true;
        }
        if (!SuperpowerTokenSkinResolver.hasEquippedHulkToken(player)) {
            return false;
        }

        HulkAnimationClientState.State animation = HulkAnimationClientState.get(player.m_20148_());
        // Checked ahead of the "__player__" skin id, so during TRANSFORM_OUT the form stays
        // visible even when that id is set.
        if (animation != null && animation.type() == HulkAnimationClientState.Type.TRANSFORM_OUT) {
            return true;
        }

        String clientSkinId = SuperpowerClientSkinState.get(player.m_20148_());
        // This id outranks the second-form token, the "hulk" skin id, the tag and TRANSFORM_IN.
        if ("__player__".equals(clientSkinId)) {
            return false;
        }
        if (SuperpowerTokenSkinResolver.hasEquippedHulkSecondFormToken(player)
                || "hulk".equals(clientSkinId)) {
            return true;
        }
        if (player.m_19880_().contains(HULK_TAG)) {
            return true;
        }
        return animation != null
                && animation.type() == HulkAnimationClientState.Type.TRANSFORM_IN;
    }

    static int getHulkVisualStage(Player player) {
        MobEffectInstance strength = player.m_21124_(MobEffects.f_19621_);
        // m_19564_ values 13 to 20 map to stages 0 to 7, and anything higher is capped at 7: for
        // example, 15 gives 2 and 25 gives 7. Below 13, the tag alone yields stage 0.
        if (strength != null && strength.m_19564_() >= 13) {
            return Math.max(0, Math.min(7, strength.m_19564_() - 13));
        }
        return player.m_19880_().contains(HULK_TAG) ? 0 : -1;
    }
}
