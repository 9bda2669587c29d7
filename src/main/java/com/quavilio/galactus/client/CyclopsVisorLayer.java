/*
 * Draws a visor model on the player's head whenever the head equipment slot holds CYCLOPS_VISOR.
 * The model is built once in the constructor from the shared model set. Each frame the head part's
 * transform is applied, then frame and lens are drawn into one vertex consumer.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.CyclopsVisorModel;
import com.quavilio.galactus.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class CyclopsVisorLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation WHITE_TEXTURE = new ResourceLocation("galaxy", "textures/entity/white.png");
    private final CyclopsVisorModel model;

    public CyclopsVisorLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                             EntityModelSet modelSet) {
        super(parent);
        // Built once per layer instance from CyclopsVisorModel.LAYER_LOCATION, so the model parts
        // are not rebuilt each frame.
        this.model = new CyclopsVisorModel(modelSet.m_171103_(CyclopsVisorModel.LAYER_LOCATION));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick,
            float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        // The empty check comes first, so an empty head slot returns without comparing items.
        if (head.m_41619_() || !head.m_150930_(ModItems.CYCLOPS_VISOR.get())) {
            return;
        }

        poseStack.m_85836_();
        // Applying f_102808_'s transform makes the visor follow that model part as it moves.
        this.m_117386_().f_102808_.m_104299_(poseStack);
        // Frame and lens share this consumer and WHITE_TEXTURE, so they differ only in the four
        // trailing floats passed to each call.
        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110458_(WHITE_TEXTURE));

        model.renderFrame(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_,
                0.04F, 0.04F, 0.05F, 1.0F);
        model.renderLens(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_,
                1.0F, 0.030F, 0.020F, 1.0F);
        poseStack.m_85849_();
    }
}
