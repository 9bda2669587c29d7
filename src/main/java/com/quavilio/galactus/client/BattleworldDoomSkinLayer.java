/*
 * Draws a second skin texture over players carrying the emperor tag. It reuses the parent's player
 * model with the current pose, so the texture follows the player's animation.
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

public class BattleworldDoomSkinLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Looked up in the same `m_19880_` tag set that `BattleworldDoomRenderEvents` reads for its
     * stage tags.
     */
    private static final String EMPEROR_TAG = "galaxy_doom_battleworld_emperor";
private static final ResourceLocation DOOM_BOSS_TEXTURE =
        new ResourceLocation("galaxy", "textures/entity/doctor_doom_boss.png");

    public BattleworldDoomSkinLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(
            PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks, float netHeadYaw, float headPitch
    ) {
        // Players without the tag get no overlay, leaving their normal skin untouched.
        if(!player.m_19880_().contains(EMPEROR_TAG)) return;
        // White tint with alpha 1 leaves the texture's own colours unchanged. The render type
        // comes from `RenderType.m_110458_` with the boss texture.
        this.m_117386_().m_7695_(
                poseStack, buffer.m_6299_(RenderType.m_110458_(DOOM_BOSS_TEXTURE)),
                packedLight, OverlayTexture.f_118083_,
                1F, 1F, 1F, 1F
        );
    }
}
