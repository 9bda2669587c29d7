/*
 * Draws DoctorDoomBossEntity with an AnimatedBossPlayerModel baked from the ModelLayers.f_171162_
 * layer, a 0.75 shadow radius and one fixed texture for every instance, scaled up uniformly before
 * rendering.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.AnimatedBossPlayerModel;
import com.quavilio.galactus.entity.DoctorDoomBossEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DoctorDoomBossRenderer extends MobRenderer<DoctorDoomBossEntity, PlayerModel<DoctorDoomBossEntity>> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/doctor_doom_boss.png");

	public DoctorDoomBossRenderer(EntityRendererProvider.Context context) {
		super(context, new AnimatedBossPlayerModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.75F);
	}

	@Override
	protected void m_7546_(DoctorDoomBossEntity entity, PoseStack poseStack, float partialTickTime) {
		// Uniform scale of 1.28 on all axes, applied to the pose before the model is drawn, so the
		// boss renders larger than the baked model.
		poseStack.m_85841_(1.28F, 1.28F, 1.28F);
	}

	@Override
	public ResourceLocation m_5478_(DoctorDoomBossEntity entity) {
		return TEXTURE;
	}
}
