/*
 * Draws ChitauriSoldierEntity with a ChitauriModel baked from SOLDIER_LAYER and a 0.55 shadow
 * radius. Every soldier returns the same chitauri_soldier texture.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.ChitauriModel;
import com.quavilio.galactus.entity.ChitauriSoldierEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class ChitauriSoldierRenderer extends MobRenderer<ChitauriSoldierEntity, ChitauriModel<ChitauriSoldierEntity>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/chitauri_soldier.png");
    public ChitauriSoldierRenderer(EntityRendererProvider.Context context) {
        super(context, new ChitauriModel<ChitauriSoldierEntity>(context.m_174023_(ChitauriModel.SOLDIER_LAYER)), 0.55F);
    }
    @Override public ResourceLocation m_5478_(ChitauriSoldierEntity entity) { return TEXTURE; }
}
