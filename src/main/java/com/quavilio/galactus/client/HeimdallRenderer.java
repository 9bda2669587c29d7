/*
 * Renders HeimdallEntity through HeimdallModel, with a 0.55 shadow size, an ItemInHandLayer and
 * one fixed texture.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.entity.HeimdallEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public final class HeimdallRenderer extends MobRenderer<HeimdallEntity, PlayerModel<HeimdallEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/heimdall.png");

    public HeimdallRenderer(EntityRendererProvider.Context context) {
        // The model is built from the part the context gives for ModelLayers.f_171162_, so the
        // attack poses act on that layer's geometry.
        super(context, new HeimdallModel(context.m_174023_(ModelLayers.f_171162_)), 0.55F);
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    @Override
    public ResourceLocation m_5478_(HeimdallEntity entity) {
        // Same texture for every entity whatever its state.
        return TEXTURE;
    }
}
