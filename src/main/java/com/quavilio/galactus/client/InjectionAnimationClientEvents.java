/*
 * Replaces first-person hand rendering while the local player is using an InjectionItem: both arms
 * and the syringe are drawn at fixed poses, and their offsets follow an insertion curve across the
 * use duration. When one or fewer use ticks remain, waitForUseRelease is set. From then on, the
 * client tick handler stops the use each tick and reports it through m_105277_, and the input
 * handler cancels use-item triggers. Both keep this up until the use key reads as up, so a
 * still-held key cannot start another use straight away.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.InjectionItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class InjectionAnimationClientEvents {
    /**
     * Shared by all three handlers: it is set only by the render handler and cleared only by the
     * tick handler once the f_92095_ mapping no longer reports m_90857_.
     */
    private static boolean waitForUseRelease;

    private InjectionAnimationClientEvents() {}

    @SubscribeEvent
    public static void renderInjection(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !mc.f_91074_.m_6117_()) {
            return;
        }

        AbstractClientPlayer player = mc.f_91074_;
        ItemStack syringe = player.m_21211_();
        if (!(syringe.m_41720_() instanceof InjectionItem)) {
            return;
        }

        // The event is cancelled for both hands before the hand check, so the default draw of the
        // other hand is suppressed too, while the arms and syringe are drawn once, for the hand in
        // use.
        event.setCanceled(true);
        if (event.getHand() != player.m_7655_()) {
            return;
        }

        // elapsed counts ticks since use began. With m_41779_ at 40, m_21212_ at 30 and
        // partialTick 0.5, elapsed is 10.5 and progress is 0.2625.
        float elapsed = (float)syringe.m_41779_() - (float)player.m_21212_() + event.getPartialTick();
        float progress = Math.min(1.0F, elapsed / (float)syringe.m_41779_());
        // Three phases: in from 0 to 0.42, held at 1 until 0.58, then out until 1. At progress
        // 0.21, insertion is smooth(0.5) = 0.5; at 0.79, it is 1 - smooth(0.5) = 0.5; at 1.0, it
        // is back to 0.
        float insertion = progress < 0.42F ? smooth(progress / 0.42F)
                : progress < 0.58F ? 1.0F
                : 1.0F - smooth((progress - 0.58F) / 0.42F);
        // Nonzero only in the hold phase, where it adds at most 0.012 either way to the syringe's
        // y offset.
        float pulse = progress > 0.42F && progress < 0.58F
                ? (float)Math.sin(progress * 45.0F) * 0.012F
                : 0.0F;
        // Triggers near the end of use, when one or fewer use ticks remain; from then on the tick
        // handler forces the use to stop.
        if (player.m_21212_() <= 1) {
            waitForUseRelease = true;
        }

        PoseStack pose = event.getPoseStack();
        PlayerRenderer renderer = (PlayerRenderer)mc.m_91290_().m_114382_(player);

        pose.m_85836_();
        pose.m_85837_(-0.22D, -0.55D, -0.68D);
        pose.m_85841_(0.98F, 0.98F, 0.98F);
        pose.m_252781_(Axis.f_252529_.m_252977_(-62.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(18.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(58.0F));
        renderer.m_117813_(pose, event.getMultiBufferSource(), event.getPackedLight(), player);
        pose.m_85849_();

        pose.m_85836_();
        // With insertion 0, this arm sits at x 0.50, y -0.62, z -0.70; at insertion 1 it moves to
        // 0.20, -0.49, -0.76.
        pose.m_85837_(0.50D - insertion * 0.30D, -0.62D + insertion * 0.13D, -0.70D - insertion * 0.06D);
        pose.m_85841_(0.98F, 0.98F, 0.98F);
        pose.m_252781_(Axis.f_252529_.m_252977_(-52.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(-24.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(-38.0F));
        renderer.m_117770_(pose, event.getMultiBufferSource(), event.getPackedLight(), player);
        pose.m_85849_();

        pose.m_85836_();
        // The syringe travels further on x than the arm, from 0.38 to -0.12, while y goes from
        // -0.42 to -0.32 plus pulse and z goes from -0.52 to -0.60.
        pose.m_85837_(0.38D - insertion * 0.50D, -0.42D + insertion * 0.10D + pulse, -0.52D - insertion * 0.08D);
        pose.m_252781_(Axis.f_252529_.m_252977_(76.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(-28.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(-70.0F));
        pose.m_85841_(0.46F, 0.46F, 0.46F);
        mc.m_91291_().m_269491_(player, syringe, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, false, pose,
                event.getMultiBufferSource(), player.m_9236_(), event.getPackedLight(),
                OverlayTexture.f_118083_, player.m_19879_());
        pose.m_85849_();
    }

    private static float smooth(float value) {
        // Clamps the input to 0..1 before applying t*t*(3-2t), so inputs past a phase end give
        // exactly 0 or 1; smooth(0.25) is 0.15625.
        float t = Math.max(0.0F, Math.min(1.0F, value));
        return t * t * (3.0F - 2.0F * t);
    }

    @SubscribeEvent
    public static void releaseAfterInjection(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // The flag is cleared before the player null check, so it can drop even when no player
        // exists.
        if (waitForUseRelease && !mc.f_91066_.f_92095_.m_90857_()) {
            waitForUseRelease = false;
        }
        if (!waitForUseRelease) {
            return;
        }
        if (mc.f_91074_ == null || !mc.f_91074_.m_6117_()
                || !(mc.f_91074_.m_21211_().m_41720_() instanceof InjectionItem)) {
            return;
        }

        // Stops the local use and reports it through f_91072_ when that is present. This repeats
        // each tick while the flag holds and an InjectionItem is still in use.
        mc.f_91074_.m_5810_();
        if (mc.f_91072_ != null) {
            mc.f_91072_.m_105277_(mc.f_91074_);
        }
    }

    @SubscribeEvent
    public static void blockHeldUse(InputEvent.InteractionKeyMappingTriggered event) {
        // Only use-item triggers are cancelled while the flag holds; other interaction keys pass
        // through.
        if (waitForUseRelease && event.isUseItem()) {
            event.setCanceled(true);
        }
    }
}
