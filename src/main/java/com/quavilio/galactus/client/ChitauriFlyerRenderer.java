/*
 * Draws ChitauriFlyerEntity with a ChitauriModel baked from FLYER_LAYER and a 0.35 shadow radius.
 * Every flyer gets the same chitauri_flyer texture.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.ChitauriModel;
import com.quavilio.galactus.entity.ChitauriFlyerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Client renderer for the Chitauri flyer. */
public class ChitauriFlyerRenderer extends MobRenderer<ChitauriFlyerEntity, ChitauriModel<ChitauriFlyerEntity>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("galaxy", "textures/entity/chitauri_flyer.png");

    public ChitauriFlyerRenderer(EntityRendererProvider.Context context) {
        super(context, new ChitauriModel<ChitauriFlyerEntity>(context.m_174023_(ChitauriModel.FLYER_LAYER)), 0.35F);
    }

    @Override
    public ResourceLocation m_5478_(ChitauriFlyerEntity entity) {
        // The same texture for every flyer, whatever its state.
        return TEXTURE;
    }
}
