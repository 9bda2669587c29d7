/*
 * Draws the Surtur boss with the Blockbench-based model and one fixed texture, scaled up
 * sevenfold.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.SurturBlockbenchModel;
import com.quavilio.galactus.entity.SurturBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class SurturBossRenderer extends MobRenderer<SurturBossEntity, SurturBlockbenchModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/surtur_blockbench.png");

    public SurturBossRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius, set wide to match the enlarged model.
        super(context, new SurturBlockbenchModel(), 5.5F);
    }

    @Override
    protected void m_7546_(SurturBossEntity entity, PoseStack pose, float partialTick) {
        // Uniform scaling is applied every frame before the model is drawn, so one model unit
        // becomes seven.
        pose.m_85841_(7.0F, 7.0F, 7.0F);
    }

    @Override
    public ResourceLocation m_5478_(SurturBossEntity entity) {
        return TEXTURE;
    }
}
