/*
 * Renders the Gorr boss as a player-shaped model scaled up by 1.18, with one fixed texture and a
 * shadow radius of 0.65.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.AnimatedBossPlayerModel;
import com.quavilio.galactus.entity.GorrBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class GorrBossRenderer extends MobRenderer<GorrBossEntity, PlayerModel<GorrBossEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/gorr.png");

    public GorrBossRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new AnimatedBossPlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_)), 0.65F);
    }

    @Override
    protected void m_7546_(GorrBossEntity entity, PoseStack poseStack, float partialTickTime) {
        // Uniform scale on all three axes, so a part one unit tall is drawn 1.18 units tall.
        poseStack.m_85841_(1.18F, 1.18F, 1.18F);
    }

    @Override
    public ResourceLocation m_5478_(GorrBossEntity entity) {
        // The same texture is returned for every entity, whatever its state.
        return TEXTURE;
    }
}
