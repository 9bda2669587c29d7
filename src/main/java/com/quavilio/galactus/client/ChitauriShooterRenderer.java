/*
 * Draws ChitauriShooterEntity with a ChitauriModel baked from SHOOTER_LAYER and a 0.55 shadow
 * radius. Every shooter returns the same chitauri_shooter texture.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.ChitauriModel;
import com.quavilio.galactus.entity.ChitauriShooterEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class ChitauriShooterRenderer extends MobRenderer<ChitauriShooterEntity, ChitauriModel<ChitauriShooterEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/chitauri_shooter.png");
    public ChitauriShooterRenderer(EntityRendererProvider.Context context) {
        super(context, new ChitauriModel<ChitauriShooterEntity>(context.m_174023_(ChitauriModel.SHOOTER_LAYER)), 0.55F);
    }
    @Override public ResourceLocation m_5478_(ChitauriShooterEntity entity) { return TEXTURE; }
}
