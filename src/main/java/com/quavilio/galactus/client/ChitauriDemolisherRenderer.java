/*
 * Pairs ChitauriDemolisherEntity with a ChitauriModel and its own chitauri_demolisher texture. The
 * shadow radius is 0.60, smaller than the brute's 0.75.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.ChitauriModel;
import com.quavilio.galactus.entity.ChitauriDemolisherEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renderer for the Chitauri Demolisher, reusing the brute model layer. */
public class ChitauriDemolisherRenderer extends MobRenderer<ChitauriDemolisherEntity, ChitauriModel<ChitauriDemolisherEntity>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("galaxy", "textures/entity/chitauri_demolisher.png");

    public ChitauriDemolisherRenderer(EntityRendererProvider.Context context) {
        super(context, new ChitauriModel<>(context.m_174023_(ChitauriModel.BRUTE_LAYER)), 0.60F);
    }

    @Override
    public ResourceLocation m_5478_(ChitauriDemolisherEntity entity) {
        // Returned for every demolisher; the entity is not consulted.
        return TEXTURE;
    }
}
