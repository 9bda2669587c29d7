/*
 * Draws the grenade item from a block-model style mesh and, while the player is pulling the pin,
 * swaps in a second mesh that is animated piece by piece. The render method places the model for
 * the display context, then reads the player's item-use time as a timeline clamped to 0–0.45
 * seconds. Outside a hand context, or when that stack is not being used, it draws the static
 * model. Otherwise the nested mesh draws the body, pin, spoon and smoke cube groups, each under
 * its own saved pose. Small pivot helpers turn pixel coordinates into block units.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class DeadpoolGrenadeItemRenderer extends SurturCrownItemRenderer {
  private static final ResourceLocation MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_grenade.bbmodel");
  private static final ResourceLocation PULL_MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_grenade_pull_pin.bbmodel");
  private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/item/deadpool_grenade.png");
  private static final ResourceLocation FX = new ResourceLocation("galaxy", "textures/item/deadpool_grenade_fx.png");

  private final PullMesh pullMesh = new PullMesh();

  public DeadpoolGrenadeItemRenderer() {
    super(MODEL, TEXTURE);
  }

  public static void initialize(Consumer<IClientItemExtensions> consumer) {
    consumer.accept(new IClientItemExtensions() {
      // Created on the first getCustomRenderer call and reused for every later call on this
      // extension.
      private DeadpoolGrenadeItemRenderer renderer;

      @Override
      public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        if (renderer == null) renderer = new DeadpoolGrenadeItemRenderer();
        return renderer;
      }
    });
  }

  @Override
  public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
    pose.m_85836_();
    applyDisplay(pose, context);

    boolean inHand = context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND || context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
        || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
    // -1 is the "no animation" marker, so any context other than the four hand views always takes
    // the static path.
    float t = inHand ? pullTime(stack) : -1.0F;
    if (t < 0.0F) {
      renderCurrentModel(pose, buffers, light, overlay);
      // The pose saved before applyDisplay must be restored on this early return as well as at the
      // end.
      pose.m_85849_();
      return;
    }

    pullMesh.renderGroup(pose, buffers, light, overlay, Group.BODY, TEXTURE, false);

    // Offsets are in model pixels and become block units when divided by 16. Each pin curve has
    // two segments (0–0.22 s and 0.22–0.35 s) and then holds. At t = 0.15 the fraction is 0.682,
    // so pinMove = -4.5 × 0.682 ≈ -3.07 pixels.
    float pinMove = t <= 0.22F ? lerp(0.0F, -4.5F, t / 0.22F) : t <= 0.35F ? lerp(-4.5F, -7.0F, (t - 0.22F) / 0.13F) : -7.0F;
    float pinY = t <= 0.22F ? lerp(0.0F, 1.2F, t / 0.22F) : t <= 0.35F ? lerp(1.2F, 2.8F, (t - 0.22F) / 0.13F) : 2.8F;
    float pinRot = t <= 0.22F ? lerp(0.0F, -95.0F, t / 0.22F) : t <= 0.35F ? lerp(-95.0F, -160.0F, (t - 0.22F) / 0.13F) : -160.0F;
    // The pin shrinks out between 0.34 and 0.38 s. At t = 0.36 the fraction is 0.5 and smooth(0.5)
    // = 0.5, so the scale is 0.5. From 0.38 s the scale is 0 and the pin is skipped entirely.
    float pinScale = t < 0.34F ? 1.0F : t < 0.38F ? 1.0F - smooth((t - 0.34F) / 0.04F) : 0.0F;

    if (pinScale > 0.01F) {
      pose.m_85836_();
      pose.m_252880_(pinMove / 16.0F, pinY / 16.0F, 0.0F);
      // Translation is applied before the pivot rotation, so the pivot (-3.2, 13.2) travels with
      // the pin.
      rotateAround(pose, -3.2F, 13.2F, 0.0F, pinRot);
      scaleAround(pose, -3.2F, 13.2F, 0.0F, pinScale);
      pullMesh.renderGroup(pose, buffers, light, overlay, Group.PIN, TEXTURE, false);
      pose.m_85849_();
    }

    // The last segment needs no upper bound because lerp clamps its fraction. At the 0.45 s cap,
    // (0.45-0.30)/0.15 = 1, so the spoon rests at x 4.0, y -3.0 and -120°.
    float spoonMoveX = t < 0.20F ? 0.0F : t < 0.30F ? lerp(0.0F, 1.8F, (t - 0.20F) / 0.10F) : lerp(1.8F, 4.0F, (t - 0.30F) / 0.15F);
    float spoonMoveY = t < 0.20F ? 0.0F : t < 0.30F ? lerp(0.0F, -1.1F, (t - 0.20F) / 0.10F) : lerp(-1.1F, -3.0F, (t - 0.30F) / 0.15F);
    float spoonRot = t < 0.20F ? 0.0F : t < 0.30F ? lerp(0.0F, -55.0F, (t - 0.20F) / 0.10F) : lerp(-55.0F, -120.0F, (t - 0.30F) / 0.15F);

    pose.m_85836_();
    pose.m_252880_(spoonMoveX / 16.0F, spoonMoveY / 16.0F, 0.0F);
    rotateAround(pose, 0.0F, 13.6F, 0.0F, spoonRot);
    pullMesh.renderGroup(pose, buffers, light, overlay, Group.SPOON, TEXTURE, false);
    pose.m_85849_();

    // Smoke eases in to 0.65 between 0.22 and 0.30 s, then grows linearly to 0.80. At t = 0.26 it
    // is 0.65 × smooth(0.5) ≈ 0.33.
    float smokeScale = t < 0.22F ? 0.0F : t < 0.30F ? 0.65F * smooth((t - 0.22F) / 0.08F) : lerp(0.65F, 0.80F, (t - 0.30F) / 0.15F);
    if (smokeScale > 0.01F) {
      pose.m_85836_();
      float smokeP = Mth.m_14036_((t - 0.22F) / 0.23F, 0.0F, 1.0F);
      pose.m_252880_(0.5F * smokeP / 16.0F, 1.0F * smokeP / 16.0F, 0.1F * smokeP / 16.0F);
      scaleAround(pose, 0.0F, 14.2F, 0.0F, smokeScale);
      // Smoke uses a fixed light and no overlay instead of the world values passed in, and is
      // drawn translucent with its own texture.
      pullMesh.renderGroup(pose, buffers, 0xF000F0, OverlayTexture.f_118083_, Group.SMOKE, FX, true);
      pose.m_85849_();
    }

    pose.m_85849_();
  }

  /**
   * Reads the use duration in ticks and divides by 20 to get seconds. The == check is reference
   * identity, so only the exact stack instance the local player is using animates. It returns -1
   * when there is no player, no use, another stack or another item.
   */
  private static float pullTime(ItemStack stack) {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91074_ != null && mc.f_91074_.m_6117_() && mc.f_91074_.m_21211_() == stack
        && mc.f_91074_.m_21211_().m_150930_(ModItems.DEADPOOL_GRENADE.get())) {
      float seconds = mc.f_91074_.m_21252_() / 20.0F;
      return Mth.m_14036_(seconds, 0.0F, 0.45F);
    }
    return -1.0F;
  }

  @Override
  protected void applyDisplay(PoseStack pose, ItemDisplayContext context) {
    // Moves the origin to the block centre so the context rotations and scales pivot there. The
    // left-hand cases mirror the right-hand ones by negating x and the angles.
    pose.m_85837_(0.5, 0.5, 0.5);
    switch (context) {
      case GUI -> {
        pose.m_85837_(0.0, -0.08, 0.0);
        pose.m_252781_(Axis.f_252529_.m_252977_(18.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(-28.0F));
        pose.m_85841_(0.82F, 0.82F, 0.82F);
      }
      case GROUND -> {
        pose.m_85837_(0.0, -0.1, 0.0);
        pose.m_85841_(0.48F, 0.48F, 0.48F);
      }
      case FIXED -> {
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        pose.m_85841_(0.66F, 0.66F, 0.66F);
      }
      case FIRST_PERSON_RIGHT_HAND -> {
        pose.m_85837_(0.22, -0.15, -0.20);
        pose.m_252781_(Axis.f_252436_.m_252977_(35.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(-14.0F));
        pose.m_85841_(0.72F, 0.72F, 0.72F);
      }
      case FIRST_PERSON_LEFT_HAND -> {
        pose.m_85837_(-0.22, -0.15, -0.20);
        pose.m_252781_(Axis.f_252436_.m_252977_(-35.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(14.0F));
        pose.m_85841_(0.72F, 0.72F, 0.72F);
      }
      case THIRD_PERSON_RIGHT_HAND -> {
        pose.m_85837_(0.05, 0.04, -0.02);
        pose.m_252781_(Axis.f_252529_.m_252977_(-18.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(18.0F));
        pose.m_85841_(0.52F, 0.52F, 0.52F);
      }
      case THIRD_PERSON_LEFT_HAND -> {
        pose.m_85837_(-0.05, 0.04, -0.02);
        pose.m_252781_(Axis.f_252529_.m_252977_(-18.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(-18.0F));
        pose.m_85841_(0.52F, 0.52F, 0.52F);
      }
      default -> pose.m_85841_(0.58F, 0.58F, 0.58F);
    }
  }

  private enum Group {
    BODY,
    PIN,
    SPOON,
    SMOKE
  }

  /**
   * Loads the pull-pin model and draws a subset of its cubes in a single pass under the caller's
   * current pose.
   */
  private static final class PullMesh extends SurturCrownItemRenderer {
    private PullMesh() {
      super(PULL_MODEL, TEXTURE);
    }

    private void renderGroup(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                             Group group, ResourceLocation texture, boolean translucent) {
      // Fetches one vertex buffer for the whole group, so every cube in that group shares the
      // texture and translucency mode.
      VertexConsumer out = buffers.m_6299_(translucent ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture));
      PoseStack.Pose current = pose.m_85850_();
      for (Cube cube : mesh.cubes()) {
        String n = cube.name();
        // The body is whatever matches none of the other prefixes, so every cube falls into
        // exactly one group. Cubes whose names start with ring_ travel with the pin.
        boolean accept = switch (group) {
          case PIN -> n.startsWith("pin_") || n.startsWith("ring_");
          case SPOON -> n.startsWith("spoon_");
          case SMOKE -> n.startsWith("fuse_smoke_");
          case BODY -> !n.startsWith("pin_") && !n.startsWith("ring_") && !n.startsWith("spoon_") && !n.startsWith("fuse_smoke_");
        };
        if (accept) renderCube(cube, current.m_252922_(), current.m_252943_(), out, light, overlay);
      }
    }
  }

  /**
   * Takes the pivot in model pixels, moves to it, rotates about the Z axis and moves back, so the
   * part turns in place rather than around the origin.
   */
  private static void rotateAround(PoseStack pose, float x, float y, float z, float degrees) {
    pose.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
    pose.m_252781_(Axis.f_252403_.m_252977_(degrees));
    pose.m_252880_(-x / 16.0F, -y / 16.0F, -z / 16.0F);
  }

  private static void scaleAround(PoseStack pose, float x, float y, float z, float scale) {
    pose.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
    pose.m_85841_(scale, scale, scale);
    pose.m_252880_(-x / 16.0F, -y / 16.0F, -z / 16.0F);
  }

  /**
   * Clamping the fraction makes out-of-range times hold the end value instead of overshooting.
   */
  private static float lerp(float a, float b, float t) {
    return a + (b - a) * Mth.m_14036_(t, 0.0F, 1.0F);
  }

  /**
   * Smoothstep, 3t² - 2t³: 0 maps to 0, 1 maps to 1, and the slope is zero at both ends.
   */
  private static float smooth(float t) {
    t = Mth.m_14036_(t, 0.0F, 1.0F);
    return t * t * (3.0F - 2.0F * t);
  }
}
