/*
 * Draws a thrown shield entity by rendering the item stack it carries, with a spin and a tilt
 * applied first. The yaw is interpolated between f_19859_ and m_146908_() using partialTick, and a
 * spin that grows with f_19797_ is added to it. The texture chosen depends on the stack's damage
 * stage and on whether the entity is magnetic.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.entity.CaptainShieldEntity;
import com.quavilio.galactus.item.CaptainShieldItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

public class CaptainShieldEntityRenderer extends EntityRenderer<CaptainShieldEntity> {
    /**
     * Obtained from the context once, then reused for every frame and every entity.
     */
    private final ItemRenderer itemRenderer;
    public CaptainShieldEntityRenderer(EntityRendererProvider.Context context) { super(context); itemRenderer = context.m_174025_(); f_114477_ = 0.35F; }
    @Override
    public void m_7392_(CaptainShieldEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        pose.m_85836_();
        float flightYaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
        // The spin adds 20 degrees per unit of f_19797_ + partialTick on top of the negated flight
        // yaw. Example: f_19797_ = 9 and partialTick = 0.5 add 190 degrees.
        pose.m_252781_(Axis.f_252436_.m_252977_(-flightYaw + (entity.f_19797_ + partialTick) * 20.0F));
        pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        pose.m_85841_(1.02F, 1.02F, 1.02F);
        // The stack itself is rendered, so its appearance follows the item's damage stage.
        itemRenderer.m_269128_(entity.shieldStack(), ItemDisplayContext.NONE, light, OverlayTexture.f_118083_, pose, buffer, entity.m_9236_(), entity.m_19879_());
        pose.m_85849_(); super.m_7392_(entity, yaw, partialTick, pose, buffer, light);
    }
    @Override
    public ResourceLocation m_5478_(CaptainShieldEntity entity) {
        // Stages 1, 2 and 3 pick the worn variants, and any other value, including 0, falls to the
        // clean texture. Stage 3 differs by family: silver vibranium for magnetic shields, broken
        // for ordinary ones.
        int stage = CaptainShieldItem.getDamageStage(entity.shieldStack());
        String path = entity.isMagnetic()
                ? switch (stage) { case 1 -> "textures/item/magnetic_captain_shield_stage1_worn.png"; case 2 -> "textures/item/magnetic_captain_shield_stage2_heavily_worn.png"; case 3 -> "textures/item/magnetic_captain_shield_stage3_silver_vibranium.png"; default -> "textures/item/magnetic_captain_shield_stage0_clean.png"; }
                : switch (stage) { case 1 -> "textures/item/captain_shield_stage1_worn.png"; case 2 -> "textures/item/captain_shield_stage2_heavily_worn.png"; case 3 -> "textures/item/captain_shield_stage3_broken.png"; default -> "textures/item/captain_shield_stage0_clean.png"; };
        return new ResourceLocation("galaxy", path);
    }
}
