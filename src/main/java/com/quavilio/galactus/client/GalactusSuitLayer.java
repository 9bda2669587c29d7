/*
 * Draws an extra suit model over a player while the chest slot holds the Galactus chestplate. The
 * constructor bakes the suit geometry once, from the definition registered under
 * GalactusSuitModel.LAYER_LOCATION. Each render call then copies the player model's pose onto the
 * suit, reruns its animation with limb motion suppressed during flight, sets part visibility and
 * draws it with the suit texture.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.GalactusSuitModel;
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

public class GalactusSuitLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/models/armor/galactus_suit.png");
    /**
     * Baked once per layer instance and reused every frame, so any part field written during
     * rendering carries over to the next frame unless it is written again.
     */
    private final GalactusSuitModel<AbstractClientPlayer> model;

    public GalactusSuitLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, EntityModelSet modelSet) {
        super(parent);
        this.model = new GalactusSuitModel<>(modelSet.m_171103_(GalactusSuitModel.LAYER_LOCATION));
    }

    @Override
    public void m_6494_(PoseStack matrix, MultiBufferSource buffer, int light, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        // Any other item, or an empty slot, skips the whole layer, so no part of the suit is
        // drawn.
        if (!chest.m_150930_(ModItems.GALACTUS_CHESTPLATE.get())) return;

        // Copy the pose of the player model onto the suit model
        ((PlayerModel<AbstractClientPlayer>)this.m_117386_()).m_102872_(this.model);
        
        // Fix animation when flying by freezing limb movement
        boolean isFlying = player.m_150110_().f_35935_ || player.m_21255_();
        // While either flag holds, both swing inputs become 0 before the two model calls below;
        // for example, a limbSwingAmount of 0.8 is passed as 0.
        float fixedLimbSwing = isFlying ? 0.0f : limbSwing;
        float fixedLimbSwingAmount = isFlying ? 0.0f : limbSwingAmount;
        
        this.model.m_6839_(player, fixedLimbSwing, fixedLimbSwingAmount, partialTick);
        this.model.m_6973_(player, fixedLimbSwing, fixedLimbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        
        // When flying or gliding, keep arms and legs in neutral position
        if (isFlying) {
            // The three rotation fields of all four limb parts are forced to zero after the model
            // calls, which overrides whatever angles those calls set.
            model.f_102811_.f_104203_ = 0.0f;
            model.f_102811_.f_104204_ = 0.0f;
            model.f_102811_.f_104205_ = 0.0f;
            model.f_102812_.f_104203_ = 0.0f;
            model.f_102812_.f_104204_ = 0.0f;
            model.f_102812_.f_104205_ = 0.0f;
            model.f_102813_.f_104203_ = 0.0f;
            model.f_102813_.f_104204_ = 0.0f;
            model.f_102813_.f_104205_ = 0.0f;
            model.f_102814_.f_104203_ = 0.0f;
            model.f_102814_.f_104204_ = 0.0f;
            model.f_102814_.f_104205_ = 0.0f;
        }

        // Show all parts except the hat layer
        model.f_102808_.f_104207_ = true; 
        model.f_102809_.f_104207_ = false; // Hide hat layer
        model.f_102810_.f_104207_ = true; 
        model.f_102811_.f_104207_ = true; 
        model.f_102812_.f_104207_ = true; // Left Arm
        model.f_102813_.f_104207_ = true; // Right Leg
        model.f_102814_.f_104207_ = true; // Left Leg

        // Visibility is written on every call because the reused model keeps the last values. The
        // draw passes 1.0 for all four colour channels, so the texture is not tinted.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        this.model.m_7695_(matrix, vc, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
