/*
 * Draws Dormammu minions with the stock ZombieModel baked from ModelLayers.f_171223_. Every minion
 * uses one texture and a 0.5 shadow radius, and m_7546_ enlarges each one uniformly by 1.35.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.entity.DormammuMinionEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DormammuMinionRenderer extends MobRenderer<DormammuMinionEntity, ZombieModel<DormammuMinionEntity>> {
   private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/dormammu_minion.png");

   public DormammuMinionRenderer(EntityRendererProvider.Context context) {
      super(context, new ZombieModel<>(context.m_174023_(ModelLayers.f_171223_)), 0.5F);
   }

   @Override
   protected void m_7546_(DormammuMinionEntity entity, PoseStack poseStack, float partialTickTime) {
      // The same factor on all three axes keeps the zombie proportions; the 0.5 shadow radius
      // passed above is set separately.
      poseStack.m_85841_(1.35F, 1.35F, 1.35F);
   }

   @Override
   public ResourceLocation m_5478_(DormammuMinionEntity entity) {
      // Every minion gets this texture.
      return TEXTURE;
   }
}
