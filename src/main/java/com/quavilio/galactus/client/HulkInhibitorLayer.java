/*
 * Adds a player render layer that draws the Hulk inhibitor on the body while it is worn as a
 * Curio. Each frame the layer checks the player and the equipment, works on the pose relative to
 * the parent model's f_102810_ part, and hands the drawing to one shared
 * HulkInhibitorItemRenderer.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

/**
 * Draws the Hulk inhibitor worn as a Curio on the body, through HulkInhibitorItemRenderer.
 */
public class HulkInhibitorLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * One renderer instance serves every player this layer draws.
     */
    private static final HulkInhibitorItemRenderer RENDERER = new HulkInhibitorItemRenderer();

    public HulkInhibitorLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Nothing is drawn when m_20145_ holds for the player, or when
        // CuriosEquipmentLayer.isEquipped reports false for the "necklace" and "body" slots.
        if (player.m_20145_() || !CuriosEquipmentLayer.isEquipped(player, ModItems.HULK_INHIBITOR.get(), "necklace", "body")) {
            return;
        }
        pose.m_85836_();
        // m_104299_ applies the parent model's f_102810_ part to the pose before drawing, so the
        // worn item is placed relative to that part.
        m_117386_().f_102810_.m_104299_(pose);
        RENDERER.renderWorn(pose, buffer, light);
        pose.m_85849_();
    }
}
