/*
 * Renders the Dormammu boss with a DormammuHeadModel baked from its LAYER and one fixed face
 * texture. The 1.8 passed to MobRenderer is the shadow radius, and m_7546_ applies a uniform scale
 * of 2.8 before drawing.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.DormammuHeadModel;
import com.quavilio.galactus.entity.DormammuBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DormammuBossRenderer extends MobRenderer<DormammuBossEntity, DormammuHeadModel> {
   private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/dormammu_face.png");

   public DormammuBossRenderer(EntityRendererProvider.Context context) {
      super(context, new DormammuHeadModel(context.m_174023_(DormammuHeadModel.LAYER)), 1.8F);
   }

   @Override
   protected void m_7546_(DormammuBossEntity entity, PoseStack poseStack, float partialTickTime) {
      // The scale acts on the pose stack passed in and does not change the 1.8 value given to the
      // constructor.
      poseStack.m_85841_(2.8F, 2.8F, 2.8F);
   }

   @Override
   public ResourceLocation m_5478_(DormammuBossEntity entity) {
      // Every boss gets this texture, whatever its state.
      return TEXTURE;
   }
}
