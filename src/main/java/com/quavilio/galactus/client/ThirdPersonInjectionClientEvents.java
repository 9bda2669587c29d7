package com.quavilio.galactus.client;

import com.quavilio.galactus.item.InjectionItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Called from the client-only pose mixin, so these pose overrides never run on a dedicated server.
 */
public final class ThirdPersonInjectionClientEvents
{
    private ThirdPersonInjectionClientEvents()
    {
    }

    /**
     * Called by the pose mixin at the end of the model's setupAnim, so these angles are not
     * overwritten by it.
     */
    public static void onRenderPlayer(Player player, HumanoidModel<?> model, float partialTick)
    {
        if (player == null || !player.m_6117_())
        {
            return;
        }

        ItemStack stack = player.m_21211_();

        if (!(stack.m_41720_() instanceof InjectionItem))
        {
            return;
        }

        // Example: m_41779_ of 40, m_21212_ of 30 and partial tick 0.5 give 40 - 30 + 0.5 = 10.5,
        // so progress is about 0.26.
        float elapsed = stack.m_41779_() - player.m_21212_() + partialTick;
        float progress = Mth.m_14036_(elapsed / stack.m_41779_(), 0.0F, 1.0F);
        // Ease in, hold at full insertion, then ease back out over the use duration.
        float insertion = progress < 0.42F
                ? smooth(progress / 0.42F)
                : progress < 0.58F
                ? 1.0F
                : 1.0F - smooth((progress - 0.58F) / 0.42F);

        // Pitch runs from -82 degrees at zero insertion to -74 at full insertion.
        float armPitch = (float) Math.toRadians(-82.0F + insertion * 8.0F);
        float armYaw = (float) Math.toRadians(16.0F);
        float armRoll = (float) Math.toRadians(-48.0F);

        model.f_102812_.f_104203_ = armPitch;
        model.f_102812_.f_104204_ = armYaw;
        model.f_102812_.f_104205_ = armRoll;

        model.f_102811_.f_104203_ = (float) Math.toRadians(-52.0F - insertion * 22.0F);
        model.f_102811_.f_104204_ = (float) Math.toRadians(-18.0F + insertion * 10.0F);
        model.f_102811_.f_104205_ = (float) Math.toRadians(36.0F - insertion * 6.0F);

        model.f_102810_.f_104204_ = (float) Math.toRadians(-7.0) * insertion;
        // Scales the existing head yaw to 55 percent rather than replacing it.
        model.f_102808_.f_104204_ *= 0.55F;
    }

    /**
     * Smoothstep, 3t² - 2t³, on clamped input. For example, 0.25 maps to 0.156 and 0.5 maps to
     * 0.5.
     */
    private static float smooth(float value)
    {
        float t = Mth.m_14036_(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}
