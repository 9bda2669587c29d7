/*
 * Draws DoomBotEntity with a DoomBotModel baked from DoomBotModel.LAYER, a 0.85 shadow radius and
 * one texture shared by every instance.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.DoomBotModel;
import com.quavilio.galactus.entity.DoomBotEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DoomBotRenderer extends MobRenderer<DoomBotEntity, DoomBotModel> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/doom_bot.png");

	public DoomBotRenderer(EntityRendererProvider.Context context) {
		super(context, new DoomBotModel(context.m_174023_(DoomBotModel.LAYER)), 0.85F);
	}

	@Override
	protected void m_7546_(DoomBotEntity entity, PoseStack poseStack, float partialTickTime) {
		// Uniform scale of 1.22 on all three axes, applied to the pose before the model is drawn.
		poseStack.m_85841_(1.22F, 1.22F, 1.22F);
	}

	@Override
	public ResourceLocation m_5478_(DoomBotEntity entity) {
		return TEXTURE;
	}
}
