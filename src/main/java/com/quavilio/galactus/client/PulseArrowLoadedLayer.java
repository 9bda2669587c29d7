/*
 * Third-person player render layer that draws an inhibitor pulse arrow on the player's arm while
 * one is loaded. That means a bow being drawn with it as the projectile, or a crossbow that passes
 * m_40932_ and holds it. findLoadedHand checks the hands in InteractionHand order, main hand
 * first, and returns the first match. m_6494_ attaches to one of two arm model parts, then
 * offsets, rotates and scales before rendering the arrow in the FIXED context.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class PulseArrowLoadedLayer
    extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public PulseArrowLoadedLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbAmount, float partialTick, float age, float netHeadYaw, float headPitch) {
        InteractionHand hand = findLoadedHand(player);
        if (hand == null) {
            return;
        }

        // Push and pop keep the arm and arrow transforms from leaking into later layers.
        poseStack.m_85836_();
        // main is true for the main hand with a RIGHT main arm and for the off hand with a LEFT
        // main arm, and false for the other two combinations.
        boolean main = (hand == InteractionHand.MAIN_HAND) == (player.m_5737_() == HumanoidArm.RIGHT);
        if (main) {
            // The hand is drawn on the arm part that holds it, given the player's main arm.
            this.m_117386_().f_102811_.m_104299_(poseStack);
        } else {
            this.m_117386_().f_102812_.m_104299_(poseStack);
        }

        // The x offset and the z rotation flip sign by arm, so the two sides mirror each other.
        poseStack.m_85837_(main ? -0.08D : 0.08D, 0.56D, -0.36D);
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(main ? 12.0F : -12.0F));
        // The arrow model is drawn at 72% of its size.
        poseStack.m_85841_(0.72F, 0.72F, 0.72F);
        Minecraft.m_91087_().m_91291_().m_269128_(
            new ItemStack(ModItems.INHIBITOR_PULSE_ARROW.get()),
            ItemDisplayContext.FIXED,
            packedLight,
            OverlayTexture.f_118083_,
            poseStack,
            buffer,
            player.m_9236_(),
            player.m_19879_()
        );
        poseStack.m_85849_();
    }

    /**
     * Returns null when neither hand holds a loaded pulse arrow, so nothing is drawn.
     */
    private static InteractionHand findLoadedHand(AbstractClientPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            // The bow case needs the player to be using an item whose stack is the very stack in
            // this hand, and m_6298_ must give the pulse arrow; a bow merely held does not count.
            if (stack.m_41720_() instanceof BowItem
                && player.m_6117_()
                && player.m_21211_() == stack
                && player.m_6298_(stack).m_150930_(ModItems.INHIBITOR_PULSE_ARROW.get())) {
                return hand;
            }
            if (stack.m_41720_() instanceof CrossbowItem
                && CrossbowItem.m_40932_(stack)
                && CrossbowItem.m_40871_(stack, ModItems.INHIBITOR_PULSE_ARROW.get())) {
                return hand;
            }
        }
        return null;
    }
}
