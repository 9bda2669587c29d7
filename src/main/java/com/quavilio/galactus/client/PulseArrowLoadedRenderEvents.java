/*
 * First-person counterpart of the arrow layer. For each RenderHandEvent whose stack holds a loaded
 * pulse arrow, it draws the arrow in that hand's first-person display context. The event is not
 * cancelled, so the normal hand and item still render.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT)
public final class PulseArrowLoadedRenderEvents {
    private PulseArrowLoadedRenderEvents() {
    }

    /**
     * Same rules as the layer's check, applied to one stack. For a bow, only the stack currently
     * in use counts, checked by identity.
     */
    public static boolean containsPulseArrow(LocalPlayer player, ItemStack stack) {
        if (stack.m_41720_() instanceof BowItem) {
            return player.m_6117_()
                && player.m_21211_() == stack
                && player.m_6298_(stack).m_150930_(ModItems.INHIBITOR_PULSE_ARROW.get());
        }
        // A crossbow that fails m_40932_ returns false without checking its contents.
        if (stack.m_41720_() instanceof CrossbowItem && CrossbowItem.m_40932_(stack)) {
            return CrossbowItem.m_40871_(stack, ModItems.INHIBITOR_PULSE_ARROW.get());
        }
        return false;
    }

    @SubscribeEvent
    public static void renderLoadedArrow(RenderHandEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || !containsPulseArrow(player, event.getItemStack())) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        // Here main is the event's hand alone, with no main-arm check. The x offset of ±0.2, the
        // ±88 degree turn and the ±42 degree roll mirror the two hands.
        boolean main = event.getHand() == InteractionHand.MAIN_HAND;
        poseStack.m_85837_(main ? -0.2D : 0.2D, -0.12D, -0.48D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(main ? -88.0F : 88.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(main ? -42.0F : 42.0F));
        poseStack.m_85841_(0.72F, 0.72F, 0.72F);
        // The display context follows the hand: the right-hand context for the main hand and the
        // left-hand context for the off hand.
        minecraft.m_91291_().m_269128_(
            new ItemStack(ModItems.INHIBITOR_PULSE_ARROW.get()),
            main ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND,
            event.getPackedLight(),
            OverlayTexture.f_118083_,
            poseStack,
            event.getMultiBufferSource(),
            player.m_9236_(),
            player.m_19879_()
        );
        // Popping restores the hand's pose stack before the rest of the hand renders.
        poseStack.m_85849_();
    }
}
