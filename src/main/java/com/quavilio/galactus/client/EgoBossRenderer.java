/*
 * Renders the Ego boss as a player-shaped figure, using an AnimatedBossPlayerModel built from
 * ModelLayers.f_171162_. It has a single texture and a 1.15 shadow radius, and m_7546_ applies a
 * uniform scale of 2.65.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.AnimatedBossPlayerModel;
import com.quavilio.galactus.entity.EgoBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class EgoBossRenderer extends MobRenderer<EgoBossEntity, PlayerModel<EgoBossEntity>> {
   private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/ego_boss.png");

   public EgoBossRenderer(EntityRendererProvider.Context context) {
      // The model is held under the PlayerModel type the renderer declares, so
      // AnimatedBossPlayerModel must be a PlayerModel subtype.
      super(context, new AnimatedBossPlayerModel<>(context.m_174023_(ModelLayers.f_171162_)), 1.15F);
   }

   @Override
   protected void m_7546_(EgoBossEntity entity, PoseStack poseStack, float partialTickTime) {
      // At 2.65 on every axis the boss draws at more than twice the size of the unscaled model.
      poseStack.m_85841_(2.65F, 2.65F, 2.65F);
   }

   @Override
   public ResourceLocation m_5478_(EgoBossEntity entity) {
      return TEXTURE;
   }
}
