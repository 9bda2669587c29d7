/*
 * Drives a short sword-slash pose for a player whose DoomSwordItem stack carries a
 * GalaxyDoomSwordSlashAnimUntil value still ahead of the count read through m_9236_().m_46467_().
 * Both paths, onRenderPlayer for the body model and onRenderHand for the first-person view, do the
 * same steps. Each finds the stack that is animating and turns its remaining time into progress
 * over a 12-unit window. Each then eases that progress with smooth and interpolates from a wind-up
 * pose to a finishing sweep. Angles and sideways offsets are mirrored for the left arm.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.DoomSwordItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DoomSwordAnimationClientEvents {
  private DoomSwordAnimationClientEvents() {
  }

  /**
   * Checks the stack in main before the one in off and returns the first one that is animating.
   * Otherwise it returns the shared f_41583_ constant, and does the same for a null player;
   * callers test the result with m_41619_.
   */
  private static ItemStack animatedSword(Player player) {
    if (player == null) {
      return ItemStack.f_41583_;
    }
    ItemStack main = player.m_21205_();
    if (main.m_41720_() instanceof DoomSwordItem && isAnimating(player, main)) {
      return main;
    }
    ItemStack off = player.m_21206_();
    if (off.m_41720_() instanceof DoomSwordItem && isAnimating(player, off)) {
      return off;
    }
    return ItemStack.f_41583_;
  }

  private static boolean isAnimating(Player player, ItemStack stack) {
    // A stack without a tag, or one for which m_41619_ is true, never animates, which guards the
    // tag read on the next line.
    if (player == null || stack.m_41619_() || !stack.m_41782_()) {
      return false;
    }
    long until = stack.m_41783_().m_128454_("GalaxyDoomSwordSlashAnimUntil");
    // The slash is active only while the stored deadline is strictly greater than the current
    // count; once the two are equal it is over.
    return until > player.m_9236_().m_46467_();
  }

  /**
   * Reads the tag without a check, so callers must first confirm isAnimating. With 12 left and
   * partialTick 0, progress is 0; with 6 left it is 0.5; with 0 or less it clamps to 1.
   */
  private static float progress(Player player, ItemStack stack, float partialTick) {
    long until = stack.m_41783_().m_128454_("GalaxyDoomSwordSlashAnimUntil");
    // Subtracting partialTick lets progress advance smoothly between whole counts instead of in
    // steps.
    float remaining = (until - player.m_9236_().m_46467_()) - partialTick;
    return Mth.m_14036_(1.0F - (remaining / 12.0F), 0.0F, 1.0F);
  }

  /**
   * Called by the pose mixin at the end of the model's setupAnim, so these angles are not
   * overwritten by it.
   */
  public static void onRenderPlayer(Player player, HumanoidModel<?> model, float partialTick) {
    ItemStack sword = animatedSword(player);
    if (sword.m_41619_()) {
      return;
    }

    float p = progress(player, sword, partialTick);
    float eased = smooth(p);

    // The swinging arm is the right one when the sword is in main and m_5737_ is RIGHT, or when it
    // is in off and m_5737_ is not RIGHT. The == identity test works because animatedSword returns
    // the exact object it read.
    boolean right = player.m_21205_() == sword ? player.m_5737_() == HumanoidArm.RIGHT
        : player.m_5737_() != HumanoidArm.RIGHT;

    // Wind-up pose to prepare the cut, then a wide sweeping slash.
    float x = (float) Math.toRadians(Mth.m_14179_(eased, -155.0F, -32.0F));
    // Yaw and roll flip sign for the left arm; for example, the right arm's yaw runs from -68° at
    // eased 0 to 62° at eased 1.
    float y = (float) Math.toRadians(Mth.m_14179_(eased, right ? -68.0F : 68.0F, right ? 62.0F : -62.0F));
    float z = (float) Math.toRadians(Mth.m_14179_(eased, right ? 44.0F : -44.0F, right ? -42.0F : 42.0F));

    if (right) {
      // The swinging arm takes the interpolated angles while the other part holds a fixed brace
      // pose; the else branch swaps the two parts and flips that brace's Y and Z signs.
      model.f_102811_.f_104203_ = x;
      model.f_102811_.f_104204_ = y;
      model.f_102811_.f_104205_ = z;
      model.f_102812_.f_104203_ = (float) Math.toRadians(-38.0D);
      model.f_102812_.f_104204_ = (float) Math.toRadians(18.0D);
      model.f_102812_.f_104205_ = (float) Math.toRadians(-12.0D);
    } else {
      model.f_102812_.f_104203_ = x;
      model.f_102812_.f_104204_ = y;
      model.f_102812_.f_104205_ = z;
      model.f_102811_.f_104203_ = (float) Math.toRadians(-38.0D);
      model.f_102811_.f_104204_ = (float) Math.toRadians(-18.0D);
      model.f_102811_.f_104205_ = (float) Math.toRadians(12.0D);
    }
    // f_102810_ twists on Y along with the swing, from -24° to 30° for the right arm and the
    // mirror of that for the left.
    model.f_102810_.f_104204_ = (float) Math.toRadians(Mth.m_14179_(eased, right ? -24.0F : 24.0F, right ? 30.0F : -30.0F));
  }

  @SubscribeEvent
  public static void onRenderHand(RenderHandEvent event) {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ == null) {
      return;
    }
    ItemStack stack = event.getItemStack();
    if (!(stack.m_41720_() instanceof DoomSwordItem) || !isAnimating(mc.f_91074_, stack)) {
      return;
    }
    // The hand that owns the stack is found by identity against m_21205_, so a sword in the other
    // hand does not shift this hand's view.
    if (event.getHand() != (mc.f_91074_.m_21205_() == stack ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND)) {
      return;
    }

    float p = progress(mc.f_91074_, stack, event.getPartialTick());
    float eased = smooth(p);
    // This test differs in form from the one in onRenderPlayer: the off hand counts as right only
    // when m_5737_ is LEFT.
    boolean right = event.getHand() == InteractionHand.MAIN_HAND
        ? mc.f_91074_.m_5737_() == HumanoidArm.RIGHT
        : mc.f_91074_.m_5737_() == HumanoidArm.LEFT;
    PoseStack pose = event.getPoseStack();
    // The translation comes first, then the X, Y and Z rotations in that order; reordering them
    // changes the final orientation. The sideways offset runs from 0.18 to -0.2, times -1 on the
    // left side, while the depth stays at -0.12.
    pose.m_252880_((right ? 1.0F : -1.0F) * Mth.m_14179_(eased, 0.18F, -0.2F), Mth.m_14179_(eased, -0.1F, 0.02F), -0.12F);
    pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(eased, -34.0F, 26.0F)));
    pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(eased, right ? -52.0F : 52.0F, right ? 64.0F : -64.0F)));
    pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(eased, right ? 36.0F : -36.0F, right ? -52.0F : 52.0F)));
  }

  /**
   * Clamps the value, then applies 3t²−2t³. This maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero
   * slope at both ends; 0.25 gives 0.15625.
   */
  private static float smooth(float value) {
    float t = Mth.m_14036_(value, 0.0F, 1.0F);
    return t * t * (3.0F - 2.0F * t);
  }
}
