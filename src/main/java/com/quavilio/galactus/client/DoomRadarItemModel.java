/*
 * Points GeckoLib at the radar item's geometry, texture and animation files in the galaxy
 * namespace; each getter ignores the item instance and builds the same path on every call.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.DoomRadarItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DoomRadarItemModel extends GeoModel<DoomRadarItem> {

    @Override
    public ResourceLocation getModelResource(DoomRadarItem animatable) {
        return new ResourceLocation("galaxy", "geo/radar.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DoomRadarItem animatable) {
        // The item's texture is read from the textures/block folder.
        return new ResourceLocation("galaxy", "textures/block/radar_texture_green.png");
    }

    @Override
    public ResourceLocation getAnimationResource(DoomRadarItem animatable) {
        return new ResourceLocation("galaxy", "animations/radar.animation.json");
    }
}
