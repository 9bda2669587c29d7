/*
 * Draws ChitauriRamLeviathanEntity with its own model layer while sharing the leviathan texture.
 * The m_7546_ override passes 2.45, 2.15 and 2.45, so the middle axis is smaller than the other
 * two. The shadow radius is 4.40.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.ChitauriRamLeviathanModel;
import com.quavilio.galactus.entity.ChitauriRamLeviathanEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class ChitauriRamLeviathanRenderer extends MobRenderer<ChitauriRamLeviathanEntity, ChitauriRamLeviathanModel> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/chitauri_leviathan.png");
    public ChitauriRamLeviathanRenderer(EntityRendererProvider.Context context) { super(context, new ChitauriRamLeviathanModel(context.m_174023_(ChitauriRamLeviathanModel.LAYER)), 4.40F); }
    @Override
    protected void m_7546_(ChitauriRamLeviathanEntity entity, PoseStack poseStack, float partialTickTime) { poseStack.m_85841_(2.45F, 2.15F, 2.45F); }
    @Override public ResourceLocation m_5478_(ChitauriRamLeviathanEntity entity) { return TEXTURE; }
}
