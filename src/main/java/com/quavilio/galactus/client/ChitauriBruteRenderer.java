/*
 * Binds ChitauriBruteEntity to a ChitauriModel baked from BRUTE_LAYER, with a 0.75 shadow radius
 * passed to MobRenderer. Every brute uses the single chitauri_brute texture.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.ChitauriModel;
import com.quavilio.galactus.entity.ChitauriBruteEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renderer for the Chitauri Brute. */
public class ChitauriBruteRenderer extends MobRenderer<ChitauriBruteEntity, ChitauriModel<ChitauriBruteEntity>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("galaxy", "textures/entity/chitauri_brute.png");

    public ChitauriBruteRenderer(EntityRendererProvider.Context context) {
        super(context, new ChitauriModel<>(context.m_174023_(ChitauriModel.BRUTE_LAYER)), 0.75F);
    }

    @Override
    public ResourceLocation m_5478_(ChitauriBruteEntity entity) {
        // The entity is ignored, so every brute shares the same texture whatever its state.
        return TEXTURE;
    }
}
