/*
 * Draws InhibitorPulseArrowEntity with the base arrow rendering and changes only the texture:
 * m_5478_ returns the same inhibitor_pulse_arrow.png location for every entity.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.entity.InhibitorPulseArrowEntity;

import net.minecraft.client.renderer.entity.ArrowRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class InhibitorPulseArrowRenderer extends ArrowRenderer<InhibitorPulseArrowEntity> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("galaxy", "textures/entity/projectiles/inhibitor_pulse_arrow.png");

    public InhibitorPulseArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(InhibitorPulseArrowEntity entity) {
        return TEXTURE;
    }
}
