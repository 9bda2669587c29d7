/*
 * Points GeckoLib at the radar block's geometry, texture and animation files in the galaxy
 * namespace, and each getter ignores its argument, so every block entity shares the same three
 * resources.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.DoomRadarBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DoomRadarModel extends GeoModel<DoomRadarBlockEntity> {

    @Override
    public ResourceLocation getModelResource(DoomRadarBlockEntity animatable) {
        return new ResourceLocation("galaxy", "geo/radar.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DoomRadarBlockEntity animatable) {
        // The green texture is the only one ever returned, whatever block entity is passed in.
        return new ResourceLocation("galaxy", "textures/block/radar_texture_green.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DoomRadarBlockEntity animatable) {
        return new ResourceLocation("galaxy", "animations/radar.animation.json");
    }
}
