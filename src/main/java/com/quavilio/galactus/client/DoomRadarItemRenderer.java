/*
 * Renders the radar item through GeckoLib with the radar item model, drawn at 55% of its normal
 * size.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.DoomRadarItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class DoomRadarItemRenderer extends GeoItemRenderer<DoomRadarItem> {
  public DoomRadarItemRenderer() {
    super(new DoomRadarItemModel());
    withScale(0.55F);
  }
}
