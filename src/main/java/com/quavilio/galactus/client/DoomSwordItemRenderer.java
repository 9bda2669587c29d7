/*
 * Supplies the sword's item renderer by reusing the SurturCrownItemRenderer base with the sword's
 * bbmodel and texture. initialize registers an IClientItemExtensions whose renderer is built on
 * the first getCustomRenderer call and reused after that. applyDisplay shifts by 0.5 on every
 * axis, then applies an offset, rotations and a uniform scale chosen by display context. Contexts
 * without their own case are only scaled, to 0.68.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class DoomSwordItemRenderer extends SurturCrownItemRenderer {
  private static final ResourceLocation MODEL = new ResourceLocation("galaxy", "models/entity/doom_sword.bbmodel");
  private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/item/doom_sword.png");

  public DoomSwordItemRenderer() {
    super(MODEL, TEXTURE);
  }

  public static void initialize(Consumer<IClientItemExtensions> consumer) {
    consumer.accept(new IClientItemExtensions() {
      // Held per extensions instance and created on first request rather than at registration.
      private DoomSwordItemRenderer renderer;

      @Override
      public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        if (renderer == null) {
          renderer = new DoomSwordItemRenderer();
        }
        return renderer;
      }
    });
  }

  /**
   * Each case stacks on top of the shared half-unit shift and on whatever the caller already put
   * on the pose.
   */
  @Override
  protected void applyDisplay(PoseStack pose, ItemDisplayContext context) {
    pose.m_85837_(0.5D, 0.5D, 0.5D);
    switch (context) {
      case GUI -> {
        // Inventory icon: center the sword and give it a tilt.
        pose.m_85837_(0.0D, 0.06D, 0.0D);
        // The Y turn is applied before the Z tilt, so the -42° tilt acts in the frame already
        // turned by 90°.
        pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(-42.0F));
        pose.m_85841_(0.56F, 0.56F, 0.56F);
      }
      case GROUND -> {
        // The ground pose turns -90° on X and then 90° on Z, with a small offset mostly along -X.
        pose.m_85837_(-0.22D, 0.03D, 0.08D);
        pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
        pose.m_85841_(0.58F, 0.58F, 0.58F);
      }
      case FIXED -> {
        pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(-18.0F));
        pose.m_85841_(0.62F, 0.62F, 0.62F);
      }
      case FIRST_PERSON_RIGHT_HAND -> {
        // The left-hand case below mirrors this one: the X offset and the Y and Z angles change
        // sign, while the X angle and the 0.78 scale stay the same.
        pose.m_85837_(0.06D, 0.10D, -0.18D);
        pose.m_252781_(Axis.f_252529_.m_252977_(-5.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(6.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(-7.0F));
        pose.m_85841_(0.78F, 0.78F, 0.78F);
      }
      case FIRST_PERSON_LEFT_HAND -> {
        pose.m_85837_(-0.06D, 0.10D, -0.18D);
        pose.m_252781_(Axis.f_252529_.m_252977_(-5.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(-6.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(7.0F));
        pose.m_85841_(0.78F, 0.78F, 0.78F);
      }
      case THIRD_PERSON_RIGHT_HAND -> {
        // Mirrored by the left-hand case, which flips the X offset and the Z angle.
        pose.m_85837_(0.02D, 0.06D, 0.02D);
        pose.m_252781_(Axis.f_252403_.m_252977_(-4.0F));
        pose.m_85841_(0.72F, 0.72F, 0.72F);
      }
      case THIRD_PERSON_LEFT_HAND -> {
        pose.m_85837_(-0.02D, 0.06D, 0.02D);
        pose.m_252781_(Axis.f_252403_.m_252977_(4.0F));
        pose.m_85841_(0.72F, 0.72F, 0.72F);
      }
      default -> pose.m_85841_(0.68F, 0.68F, 0.68F);
    }
  }
}
