/*
 * Renders the Taskmaster entity with an animated player-shaped model and one fixed skin texture,
 * drawn slightly larger than a player and casting a player-sized shadow.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.AnimatedBossPlayerModel;
import com.quavilio.galactus.entity.TaskmasterEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class TaskmasterRenderer extends MobRenderer<TaskmasterEntity, PlayerModel<TaskmasterEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/taskmaster.png");

    public TaskmasterRenderer(EntityRendererProvider.Context context) {
        // The animated model wraps a player model layer baked from the context; 0.55 is the shadow
        // radius.
        super(context, new AnimatedBossPlayerModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.55F);
    }

    @Override
    protected void m_7546_(TaskmasterEntity entity, PoseStack poseStack, float partialTickTime) {
        // Scaling every axis by 1.05 makes the entity 5% larger than the standard player model.
        poseStack.m_85841_(1.05F, 1.05F, 1.05F);
    }

    @Override
    public ResourceLocation m_5478_(TaskmasterEntity entity) {
        return TEXTURE;
    }
}
