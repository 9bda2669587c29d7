/*
 * Draws ChitauriLeviathanEntity with its own model layer and a 4.20 shadow radius. The m_7546_
 * override applies 2.35 to all three axes of poseStack on each call. Every leviathan uses the
 * single chitauri_leviathan texture.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.ChitauriLeviathanModel;
import com.quavilio.galactus.entity.ChitauriLeviathanEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renderer for the scaled-up Chitauri Leviathan. */
public class ChitauriLeviathanRenderer extends MobRenderer<ChitauriLeviathanEntity, ChitauriLeviathanModel> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("galaxy", "textures/entity/chitauri_leviathan.png");

    public ChitauriLeviathanRenderer(EntityRendererProvider.Context context) {
        super(context, new ChitauriLeviathanModel(context.m_174023_(ChitauriLeviathanModel.LAYER)), 4.20F);
    }

    @Override
    protected void m_7546_(ChitauriLeviathanEntity entity, PoseStack poseStack, float partialTickTime) {
        // The same 2.35 value on every axis keeps the model's proportions.
        poseStack.m_85841_(2.35F, 2.35F, 2.35F);
    }

    @Override
    public ResourceLocation m_5478_(ChitauriLeviathanEntity entity) {
        return TEXTURE;
    }
}
