/*
 * Draws the drone entity with a model baked from DoomDroneModel.LAYER, a 0.35 shadow radius, and
 * one texture shared by every drone.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.DoomDroneModel;
import com.quavilio.galactus.entity.DoomDroneEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DoomDroneRenderer extends MobRenderer<DoomDroneEntity, DoomDroneModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/doom_drone.png");

    public DoomDroneRenderer(EntityRendererProvider.Context context) {
        super(context, new DoomDroneModel(context.m_174023_(DoomDroneModel.LAYER)), 0.35F);
    }

    /**
     * Ignores the entity, so every drone looks the same.
     */
    @Override
    public ResourceLocation m_5478_(DoomDroneEntity entity) {
        return TEXTURE;
    }
}
