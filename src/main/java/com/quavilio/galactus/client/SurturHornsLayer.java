/*
 * Adds a separately modelled pair of horns to the Surtur boss, drawn with its own texture and tied
 * to a part of the parent model so that the horns move with it.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.SurturHornsModel;
import com.quavilio.galactus.client.model.SurturModel;
import com.quavilio.galactus.entity.SurturBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class SurturHornsLayer extends RenderLayer<SurturBossEntity, SurturModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/surtur_horns.png");
    private final SurturHornsModel horns;

    public SurturHornsLayer(
            RenderLayerParent<SurturBossEntity, SurturModel> parent,
            EntityModelSet modelSet) {
        super(parent);
        // The horns model is baked from its own registered layer instead of being part of the
        // parent model.
        this.horns = new SurturHornsModel(modelSet.m_171103_(SurturHornsModel.LAYER));
    }

    @Override
    public void m_6494_(
            PoseStack pose,
            MultiBufferSource buffer,
            int packedLight,
            SurturBossEntity entity,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch) {
        // The parent part's transform is applied only between this push and pop, so it never
        // reaches other layers.
        pose.m_85836_();
        // The parent model's f_102808_ part applies its current position and rotation to the pose,
        // so the horns follow that part's animation.
        this.m_117386_().f_102808_.m_104299_(pose);
        // Colour multipliers are all 1, so the horns texture is drawn untinted and fully opaque
        // with no hurt overlay.
        this.horns.m_7695_(
                pose,
                buffer.m_6299_(RenderType.m_110458_(TEXTURE)),
                packedLight,
                OverlayTexture.f_118083_,
                1.0F,
                1.0F,
                1.0F,
                1.0F);
        pose.m_85849_();
    }
}
