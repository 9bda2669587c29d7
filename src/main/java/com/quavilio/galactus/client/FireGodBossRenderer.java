/*
 * Renders the fire god boss with the same AnimatedBossPlayerModel setup, switching both size and
 * texture on entity.isPhaseTwo(). In phase two it draws at 1.95 with the SUPER texture; otherwise
 * it draws at 1.35 with BASE. Both methods read the flag on every call, so a phase change shows on
 * the next render.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.AnimatedBossPlayerModel;
import com.quavilio.galactus.entity.FireGodBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class FireGodBossRenderer extends MobRenderer<FireGodBossEntity, PlayerModel<FireGodBossEntity>> {
   private static final ResourceLocation BASE = new ResourceLocation("galaxy", "textures/entity/fire_god_base.png");
   private static final ResourceLocation SUPER = new ResourceLocation("galaxy", "textures/entity/fire_god_super.png");

   public FireGodBossRenderer(EntityRendererProvider.Context context) {
      super(context, new AnimatedBossPlayerModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.75F);
   }

   @Override
   protected void m_7546_(FireGodBossEntity entity, PoseStack poseStack, float partialTickTime) {
      // The phase-two scale of 1.95 against 1.35 makes the boss about 44% larger, while the 0.75
      // shadow radius from the constructor stays the same.
      if (entity.isPhaseTwo()) {
         poseStack.m_85841_(1.95F, 1.95F, 1.95F);
      } else {
         poseStack.m_85841_(1.35F, 1.35F, 1.35F);
      }
   }

   @Override
   public ResourceLocation m_5478_(FireGodBossEntity entity) {
      // Checked separately from the scale, so texture and size follow the same flag without
      // sharing state.
      return entity.isPhaseTwo() ? SUPER : BASE;
   }
}
