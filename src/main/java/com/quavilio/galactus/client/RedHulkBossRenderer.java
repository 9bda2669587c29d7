/*
 * Draws the Red Hulk boss through a shared model renderer. It turns the pose by the entity's yaw,
 * shrinks it slightly and passes the walk animation's position and speed at the partial tick into
 * the model. The base renderer then adds its own extras, and the texture location never changes.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.entity.RedHulkBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class RedHulkBossRenderer extends EntityRenderer<RedHulkBossEntity> {
   private final HulkBlockbenchModelRenderer model = new HulkBlockbenchModelRenderer();

   public RedHulkBossRenderer(EntityRendererProvider.Context context) {
      super(context);
      // Shadow radius in blocks.
      this.f_114477_ = 1.35F;
   }

   public void m_7392_(RedHulkBossEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
      // The push and pop around the model keep the offset, the yaw turn and the 0.92 scale out of
      // the pose that the super call receives.
      poseStack.m_85836_();
      poseStack.m_85837_(0.0D, 0.02D, -0.12D);
      poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));
      poseStack.m_85841_(0.92F, 0.92F, 0.92F);
      this.model.renderRedHulkBoss(poseStack, buffer, packedLight, entity, entity.f_267362_.m_267590_(partialTick), entity.f_267362_.m_267711_(partialTick), partialTick);
      poseStack.m_85849_();
      super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
   }

   public ResourceLocation m_5478_(RedHulkBossEntity entity) {
      return new ResourceLocation("galaxy", "textures/entity/red_hulk_mutant.png");
   }
}
