/*
 * Draws the radar block entity with GeckoLib's block renderer, taking its geometry, texture and
 * animation from DoomRadarModel.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.DoomRadarBlockEntity;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class DoomRadarRenderer extends GeoBlockRenderer<DoomRadarBlockEntity> {

  public DoomRadarRenderer() {
    super(new DoomRadarModel());
  }
}
