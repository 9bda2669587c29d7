/*
 * Draws a StrangeMagicEffectEntity as geometry built in code, chosen by the entity's style number.
 * m_7392_ derives a fade factor from the entity's age and lifetime, applies shared orientation for
 * some styles, picks one vertex buffer and hands off to a single per-style method. Most style
 * methods combine three primitives (ring, spoke and beam), and each of those breaks down into quad
 * and then side, which writes four vertices transformed by the current pose matrix. Style 19 alone
 * uses a textured path: moltenTube and fluidColumn emit quads through fluidQuad and fluidVertex,
 * which also write texture coordinates. The whole dispatch sits between one m_85836_ and m_85849_
 * pair, and methods that offset individual pieces nest their own matched pairs.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.entity.StrangeMagicEffectEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class StrangeMagicEffectRenderer extends EntityRenderer<StrangeMagicEffectEntity> {
  /**
   * Returned by m_5478_. The draw path in m_7392_ never binds it, since the buffer it picks for
   * every style but 19 is made without a texture argument.
   */
  private static final ResourceLocation STRANGE_MAGIC = new ResourceLocation("galaxy", "textures/misc/strange_magic.png");
  /**
   * Texture for the buffer chosen when style is 19, which is the only style that reaches
   * fluidVertex and its texture coordinates.
   */
  private static final ResourceLocation MOLTEN_URU = new ResourceLocation("galaxy", "textures/block/molten_uru.png");

  public StrangeMagicEffectRenderer(EntityRendererProvider.Context context) {
    super(context);
  }

  @Override
  public void m_7392_(StrangeMagicEffectEntity entity, float yaw, float partial, PoseStack pose,
      MultiBufferSource buffers, int light) {
    // Adds the partial tick so animation advances smoothly between whole ticks. All style methods
    // receive this value as age.
    float age = entity.f_19797_ + partial;
    // Ramps in over the first 5 ticks and out over the last 8 ticks, capped at 1. With lifetime
    // 40: age 2.5 gives min(1, 0.5, 4.69) = 0.5, and age 36 gives (40 - 36) / 8 = 0.5.
    float fade = Math.min(1.0F, Math.min(age / 5.0F, (entity.lifetime() - age) / 8.0F));
    // Returns before the m_85836_ call, so no unmatched pair is left behind. The super call is
    // also skipped for that frame.
    if (fade <= 0.0F) return;
    pose.m_85836_();
    // Styles 15, 16, 18, 19 and 20 keep a fixed heading. Every other style gets a spin whose value
    // grows by 5 per unit of age for style 7 and by 2 for the rest.
    if (entity.style() != 18 && entity.style() != 19 && entity.style() != 15
        && entity.style() != 16 && entity.style() != 20) {
      pose.m_252781_(Axis.f_252436_.m_252977_(age * (entity.style() == 7 ? 5.0F : 2.0F)));
    }
    // Style 20 alone orients itself from the yaw argument and the entity's m_146909_ value, so the
    // slash wave faces the way the entity does.
    if (entity.style() == 20) {
      pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
      pose.m_252781_(Axis.f_252529_.m_252977_(entity.m_146909_()));
    }
    // One buffer serves the whole style. side() writes only position and colour, while fluidVertex
    // also writes texture coordinates and more, so the textured choice must coincide with the one
    // style that calls fluidQuad.
    VertexConsumer out = buffers.m_6299_(entity.style() == 19
        ? RenderType.m_110473_(MOLTEN_URU)
        : RenderType.m_110502_());
    switch (entity.style()) {
      case 1 -> meteorTarget(pose, out, age, fade);
      case 2 -> tentacles(pose, out, age, fade);
      case 3 -> realitySlash(pose, out, age, fade);
      case 4 -> cannon(pose, out, age, fade);
      case 5 -> sevenSuns(pose, out, age, fade);
      case 6 -> gravityWell(pose, out, age, fade);
      case 7 -> bands(pose, out, age, fade);
      case 8 -> cage(pose, out, age, fade);
      case 9 -> balthakk(pose, out, age, fade);
      case 10 -> soulDrain(pose, out, age, fade);
      case 11 -> ward(pose, out, age, fade);
      case 12 -> annihilationRunes(pose, out, age, fade);
      case 13 -> collapse(pose, out, age, fade);
      case 14 -> beast(pose, out, age, fade);
      case 15 -> groundPin(pose, out, age, fade);
      case 16 -> supremeDome(pose, out, age, fade);
      case 17 -> stoneExtraction(pose, out, age, fade);
      case 18 -> stellarForgeBeam(pose, out, age, fade);
      case 19 -> moltenUruStream(pose, out, age, fade);
      case 20 -> doomSlashWave(pose, out, age, fade);
      // Catches style 0 and any value outside 1 to 20.
      default -> dragonMaw(pose, out, age, fade);
    }
    pose.m_85849_();
    super.m_7392_(entity, yaw, partial, pose, buffers, light);
  }

  /**
   * Flat ring of radius 1.5 with two rows of five prongs. A prong sits at x = ±(0.3 + 0.25i), so
   * the outermost is at ±1.3, and it reaches z = -1.7 - 0.12i, which is -2.18 for i = 4.
   */
  private static void dragonMaw(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
    ring(pose, vertices, 1.5F, 0.12F, 24, 255, 92, 8, alpha);
    for (int side = -1; side <= 1; side += 2)
      for (int i = 0; i < 5; i++) {
        float x = side * (0.3F + i * 0.25F);
        beam(pose, vertices, x, 0, -0.8F, x, 0, -1.7F - i * 0.12F,
            0.08F, 255, 190, 20, alpha);
      }
  }

  /**
   * A wide ring at 3.1 and a narrow ring at 1.1, crossed by four spokes a quarter turn apart that
   * run from radius 1.2 to 3.4.
   */
  private static void meteorTarget(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
    ring(pose, vertices, 3.1F, 0.13F, 32, 255, 55, 8, alpha);
    ring(pose, vertices, 1.1F, 0.2F, 16, 255, 155, 10, alpha);
    for (int i = 0; i < 4; i++) {
      spoke(pose, vertices, i * (float) Math.PI / 2.0F, 1.2F, 3.4F,
          0.1F, 255, 100, 8, alpha);
    }
  }

  /**
   * Seven tentacles on a circle whose radius cycles through 1.0, 1.55 and 2.1 as n % 3 goes 0, 1,
   * 2. Each has a lower beam to a knee at height 1.5 and an upper beam to a tip at 3.2.
   */
  private static void tentacles(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    for (int n = 0; n < 7; n++) {
      float ang = (float) (n * Math.PI * 2.0 / 7.0);
      float x = (float) Math.cos(ang) * (1.0F + n % 3 * 0.55F);
      float z = (float) Math.sin(ang) * (1.0F + n % 3 * 0.55F);
      // Sway swings within ±0.45. The n offset puts each tentacle at a different phase so they
      // don't move in unison.
      float sway = (float) Math.sin(age * 0.16 + n) * 0.45F;
      beam(pose, vertices, x, 0, z, x + sway, 1.5F, z - sway * 0.3F,
          0.22F, 48, 5, 92, alpha);
      // Starts exactly at the first beam's end point, so the two segments join at the knee.
      beam(pose, vertices, x + sway, 1.5F, z - sway * 0.3F,
          x - sway * 0.5F, 3.2F, z + sway, 0.16F, 132, 20, 205, alpha);
    }
  }

  /**
   * A bright diagonal from (-2.8, -1.7) to (2.8, 1.7), a wider glow at 0.55 alpha set 0.08 behind
   * it, and seven short ticks spaced 0.7 apart along x.
   */
  private static void realitySlash(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    pose.m_252781_(Axis.f_252403_.m_252977_(-28.0F));
    beam(pose, vertices, -2.8F, -1.7F, 0, 2.8F, 1.7F, 0, 0.16F, 245,
        245, 255, alpha);
    beam(pose, vertices, -2.6F, -1.8F, 0.08F, 2.6F, 1.8F, 0.08F, 0.35F,
        118, 20, 255, alpha * 0.55F);
    for (int i = -3; i <= 3; i++) {
      beam(pose, vertices, i * 0.7F, -0.35F, 0, i * 0.7F + 0.35F, 0.3F, 0,
          0.05F, 255, 88, 255, alpha);
    }
  }

  /**
   * Two concentric rings joined by six spokes 60 degrees apart, running from radius 0.55 to 1.45.
   */
  private static void cannon(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
    ring(pose, vertices, 1.15F, 0.16F, 20, 255, 150, 20, alpha);
    ring(pose, vertices, 0.55F, 0.1F, 14, 255, 240, 135, alpha);
    for (int i = 0; i < 6; i++) {
      spoke(pose, vertices, i * (float) Math.PI / 3.0F, 0.55F, 1.45F, 0.07F,
          255, 105, 8, alpha);
    }
  }

  private static void sevenSuns(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    // Seven rings on a circle of radius 2.4. Heights alternate between 1.4 for even i and 1.85 for
    // odd i, so i = 6 and i = 0 are neighbours at the same height.
    for (int i = 0; i < 7; i++) {
      double q = i * Math.PI * 2.0 / 7.0;
      float x = (float) Math.cos(q) * 2.4F;
      float z = (float) Math.sin(q) * 2.4F;
      // The matched pair keeps this sun's translation from adding to the next sun's.
      pose.m_85836_();
      pose.m_252880_(x, 1.4F + (i % 2) * 0.45F, z);
      pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
      ring(pose, vertices, 0.48F, 0.24F, 14, 255, 218, 50, alpha);
      pose.m_85849_();
    }
  }

  /**
   * Six nested rings. Radius steps by 0.48 from 0.45 to 2.85, width from 0.06 to 0.15, segments
   * from 20 to 30, and colour shifts toward brighter purple outward. Five dark spokes 72 degrees
   * apart are laid over them.
   */
  private static void gravityWell(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
    for (int i = 0; i < 6; i++) {
      float r = 0.45F + i * 0.48F;
      ring(pose, vertices, r, 0.06F + i * 0.018F, 20 + i * 2,
          42 + i * 13, 0, 92 + i * 22, alpha);
    }
    for (int i = 0; i < 5; i++) {
      spoke(pose, vertices, i * (float) Math.PI * 2.0F / 5.0F, 0.25F,
          3.2F, 0.09F, 18, 0, 45, alpha);
    }
  }

  private static void bands(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    // Five stacked rings at heights 0.35 to 2.03, tilted by (n - 2) * 11, which gives -22, -11, 0,
    // 11 and 22, so the middle band is level.
    for (int n = 0; n < 5; n++) {
      pose.m_85836_();
      pose.m_85837_(0, 0.35 + n * 0.42, 0);
      pose.m_252781_(Axis.f_252403_.m_252977_((n - 2) * 11));
      ring(pose, vertices, 1.15F, 0.15F, 24, 225, 10, 42, alpha);
      pose.m_85849_();
    }
  }

  /**
   * A bottom ring at height 0 and a top ring at 3.1, both of radius 1.8, joined by ten vertical
   * bars 36 degrees apart on the same circle.
   */
  private static void cage(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    ring(pose, vertices, 1.8F, 0.09F, 28, 20, 220, 255, alpha);
    pose.m_85836_();
    pose.m_85837_(0, 3.1, 0);
    ring(pose, vertices, 1.8F, 0.09F, 28, 70, 245, 255, alpha);
    pose.m_85849_();
    for (int i = 0; i < 10; i++) {
      float x = (float) Math.cos(i * Math.PI * 2.0 / 10.0) * 1.8F;
      float z = (float) Math.sin(i * Math.PI * 2.0 / 10.0) * 1.8F;
      beam(pose, vertices, x, 0, z, x, 3.1F, z, 0.075F, 25, 210, 255, alpha);
    }
  }

  private static void balthakk(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    // A wandering column of seven beams, each rising 0.52, to a top of 3.64. The end of segment i
    // uses the same formulas as the start of segment i + 1, so the chain stays connected as it
    // moves.
    for (int i = 0; i < 7; i++) {
      float y = i * 0.52F;
      float x = (float) Math.sin(i * 2.3F + age * 0.18F) * 0.55F;
      float z = (float) Math.cos(i * 1.7F + age * 0.16F) * 0.45F;
      float nx = (float) Math.sin((i + 1) * 2.3F + age * 0.18F) * 0.55F;
      float nz = (float) Math.cos((i + 1) * 1.7F + age * 0.16F) * 0.45F;
      beam(pose, vertices, x, y, z, nx, y + 0.52F, nz, 0.13F, 92, 205,
          255, alpha);
    }
    // Above the column at height 3.7, three rings are drawn on three mutually perpendicular
    // planes: the unrotated one, then one turned about each of the two other axes.
    pose.m_85836_();
    pose.m_252880_(0, 3.7F, 0);
    for (int axis = 0; axis < 3; axis++) {
      pose.m_85836_();
      if (axis == 1) pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
      if (axis == 2) pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
      ring(pose, vertices, 0.62F, 0.12F, 14, 205, 245, 255, alpha);
      pose.m_85849_();
    }
    pose.m_85849_();
  }

  private static void soulDrain(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    for (int i = 0; i < 6; i++) {
      // Each strand advances 0.07 per unit of age and starts a sixth of a turn from its neighbour.
      // It runs from radius 1.3 near the ground to a point at a quarter of that radius on the
      // opposite side at height 2.5.
      float ang = age * 0.07F + i * (float) Math.PI / 3.0F;
      float x = (float) Math.cos(ang) * 1.3F;
      float z = (float) Math.sin(ang) * 1.3F;
      beam(pose, vertices, x, 0.15F, z, -x * 0.25F, 2.5F, -z * 0.25F,
          0.1F, 20, 235, 255, alpha);
    }
  }

  /**
   * A thick ring at 3.1, a thin ring at 2.35, and twelve spokes 30 degrees apart from 2.1 to 3.35
   * that cross both rings.
   */
  private static void ward(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
    ring(pose, vertices, 3.1F, 0.16F, 36, 255, 175, 25, alpha);
    ring(pose, vertices, 2.35F, 0.06F, 28, 255, 235, 145, alpha);
    for (int i = 0; i < 12; i++) {
      spoke(pose, vertices, i * (float) Math.PI / 6.0F, 2.1F, 3.35F, 0.055F,
          255, 145, 10, alpha);
    }
  }

  private static void annihilationRunes(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
    ring(pose, vertices, 2.7F, 0.1F, 12, 255, 25, 20, alpha);
    // Only six segments, so this inner ring comes out as a hexagon rather than a circle.
    ring(pose, vertices, 1.45F, 0.15F, 6, 120, 0, 0, alpha);
    for (int i = 0; i < 6; i++) {
      spoke(pose, vertices, i * (float) Math.PI / 3.0F, 0.25F, 2.9F, 0.13F,
          255, 62, 10, alpha);
    }
  }

  private static void collapse(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    // The same pair of rings is drawn on three perpendicular planes. The inner ring grows by 0.018
    // per unit of age and the outer ring shrinks by the same amount, so their radii meet when 0.7
    // + 0.018a = 2.8 - 0.018a, which is near age 58.3.
    for (int axis = 0; axis < 3; axis++) {
      pose.m_85836_();
      if (axis == 1) pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
      if (axis == 2) pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
      ring(pose, vertices, 0.7F + age * 0.018F, 0.22F, 20, 112, 8, 220, alpha);
      ring(pose, vertices, 2.8F - age * 0.018F, 0.12F, 28, 18, 0, 35, alpha);
      pose.m_85849_();
    }
  }

  private static void beast(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    // Two wings mirrored by side = -1 and 1. Each wing rises from (0, 0.8) to a joint at (±1.3,
    // 2.6) and then drops to (±2.3, 1.5).
    for (int side = -1; side <= 1; side += 2) {
      beam(pose, vertices, 0, 0.8F, 0, side * 1.3F, 2.6F, -0.4F, 0.24F,
          170, 38, 255, alpha);
      beam(pose, vertices, side * 1.3F, 2.6F, -0.4F, side * 2.3F, 1.5F,
          0.2F, 0.18F, 225, 70, 255, alpha);
    }
    ring(pose, vertices, 0.75F, 0.18F, 16, 255, 86, 20, alpha);
    beam(pose, vertices, 0, 0.2F, 0, 0, 3.0F, 0, 0.25F, 118, 16, 210, alpha);
  }

  private static void groundPin(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    // Grows the radius linearly to 5.8 over 9 ticks. At age 4.5, open is 0.5 and r is 2.9, so the
    // four rings sit at 2.9, 2.28, 1.66 and 1.04, and the spokes end at 2.9.
    float open = Math.min(1.0F, age / 9.0F);
    float r = 5.8F * open;
    for (int i = 0; i < 4; i++) {
      ring(pose, vertices, r - i * 0.62F, 0.11F, 40, 116, 24, 238, alpha);
    }
    for (int i = 0; i < 12; i++) {
      spoke(pose, vertices, i * (float) Math.PI / 6.0F, 0.35F, r, 0.08F,
          226, 80, 255, alpha);
    }
  }

  private static void supremeDome(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    // Open ramps up over 14 ticks. Close stays 0 until age 220 and reaches 1 at 238, so at age 229
    // the radius is 18 * 1 * 0.5 = 9.
    float open = Math.min(1.0F, age / 14.0F);
    float close = Math.min(1.0F, Math.max(0.0F, (age - 220.0F) / 18.0F));
    float radius = 18.0F * open * (1.0F - close);
    pose.m_252880_(0.0F, 0.15F, 0.0F);
    // Latitudes are pi * lat / 20, so lat 1 to 9 span 9 to 81 degrees from the top. Each ring sits
    // at height cos(phi) * radius with horizontal radius sin(phi) * radius, which places it on the
    // sphere.
    for (int lat = 1; lat <= 9; lat++) {
      float phi = (float) (Math.PI * lat / 20.0);
      float rr = (float) Math.sin(phi) * radius;
      float y = (float) Math.cos(phi) * radius;
      pose.m_85836_();
      pose.m_252880_(0.0F, y, 0.0F);
      ring(pose, vertices, rr, 0.10F, 48, 35, 4, 68, alpha * 0.92F);
      pose.m_85849_();
    }
    // Fills the shell between the same latitudes with 9 bands of 24 sectors, each 15 degrees wide.
    // Each quad is built from the two latitudes and two longitudes at its corners.
    for (int lat = 0; lat < 9; lat++)
      for (int lon = 0; lon < 24; lon++) {
      float phi0 = (float) Math.PI * lat / 20.0F;
      float phi1 = (float) Math.PI * (lat + 1) / 20.0F;
      float a0 = (float) Math.PI * lon / 12.0F;
      float a1 = (float) Math.PI * (lon + 1) / 12.0F;
      float x0 = (float) Math.cos(a0) * radius * (float) Math.sin(phi0);
      float y0 = radius * (float) Math.cos(phi0);
      float z0 = (float) Math.sin(a0) * radius * (float) Math.sin(phi0);
      float x1 = (float) Math.cos(a1) * radius * (float) Math.sin(phi0);
      float y1 = y0;
      float z1 = (float) Math.sin(a1) * radius * (float) Math.sin(phi0);
      float x2 = (float) Math.cos(a1) * radius * (float) Math.sin(phi1);
      float y2 = radius * (float) Math.cos(phi1);
      float z2 = (float) Math.sin(a1) * radius * (float) Math.sin(phi1);
      float x3 = (float) Math.cos(a0) * radius * (float) Math.sin(phi1);
      float y3 = y2;
      float z3 = (float) Math.sin(a0) * radius * (float) Math.sin(phi1);
      quad(pose, vertices, x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3,
          22, 1, 42, alpha * 0.72F);
    }
    // Sixteen meridians 22.5 degrees apart, each drawn as ten beams. The last beam ends at phi =
    // pi / 2, so the meridians reach height 0, below the shell's lowest latitude of 81 degrees.
    for (int mer = 0; mer < 16; mer++) {
      float ang = mer * (float) Math.PI / 8.0F;
      for (int i = 0; i < 10; i++) {
        float phi0 = i * (float) Math.PI / 20.0F;
        float phi1 = (i + 1) * (float) Math.PI / 20.0F;
        beam(pose, vertices,
            (float) Math.cos(ang) * radius * (float) Math.sin(phi0),
            radius * (float) Math.cos(phi0),
            (float) Math.sin(ang) * radius * (float) Math.sin(phi0),
            (float) Math.cos(ang) * radius * (float) Math.sin(phi1),
            radius * (float) Math.cos(phi1),
            (float) Math.sin(ang) * radius * (float) Math.sin(phi1),
            0.10F, 91, 16, 155, alpha);
      }
    }
  }

  private static void stoneExtraction(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    // Three perpendicular rings that all grow by 0.012 per unit of age, from a radius of 0.55.
    for (int axis = 0; axis < 3; axis++) {
      pose.m_85836_();
      if (axis == 1) pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
      if (axis == 2) pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
      ring(pose, vertices, 0.55F + age * 0.012F, 0.12F, 18, 255, 165, 35, alpha);
      pose.m_85849_();
    }
  }

  private static void stellarForgeBeam(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    // Three coaxial beams along the same 140-long line, from widest and dimmest to narrowest and
    // whitest, layered into a core with a glow.
    beam(pose, vertices, 0.0F, -1.5F, -70.0F, 0.0F, 1.5F, 70.0F,
        1.2F, 255, 104, 8, alpha * 0.88F);
    beam(pose, vertices, 0.0F, -1.5F, -70.0F, 0.0F, 1.5F, 70.0F,
        0.62F, 255, 238, 132, alpha);
    beam(pose, vertices, 0.0F, -1.5F, -70.0F, 0.0F, 1.5F, 70.0F,
        0.24F, 255, 255, 245, alpha);
    // Eighteen rings at z = -68 to 68 in steps of 8. Pulse keeps each ring's radius between 0.74
    // and 1.10, and the i term makes the pulse travel along the beam.
    for (int i = 0; i < 18; i++) {
      float z = -68.0F + i * 8.0F;
      float pulse = 0.92F + (float) Math.sin(age * 0.25F + i) * 0.18F;
      pose.m_85836_();
      // follow the beam's slope from y=-1.5 at z=-70 to y=1.5 at z=70
      pose.m_252880_(0.0F, (z + 70.0F) * (3.0F / 140.0F) - 1.5F, z);
      pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
      ring(pose, vertices, pulse, 0.08F, 20, 255, 154, 22, alpha * 0.82F);
      pose.m_85849_();
    }
  }

  private static void doomSlashWave(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    // The radius opens from 1.15 to 2.4 over 3 ticks, and the thickness breathes between 0.055 and
    // 0.145.
    float open = Math.min(1.0F, age / 3.0F);
    float radius = 1.15F + open * 1.25F;
    float thickness = 0.10F + 0.045F * (float) Math.sin(age * 0.55F);
    float start = (float) Math.toRadians(-62.0);
    float end = (float) Math.toRadians(62.0);
    int segments = 18;
    // An arc from -62 to 62 degrees in 18 steps of about 6.9 degrees. Sine drives x and cosine
    // drives y, so the arc is centred on +y. Each step draws a glow beam and a brighter core set
    // in to 0.94 of the radius at z = -0.035.
    for (int i = 0; i < segments; i++) {
      float t0 = (float) i / segments;
      float t1 = (float) (i + 1) / segments;
      float q0 = start + (end - start) * t0;
      float q1 = start + (end - start) * t1;
      float x0 = (float) Math.sin(q0) * radius;
      float y0 = (float) Math.cos(q0) * radius;
      float x1 = (float) Math.sin(q1) * radius;
      float y1 = (float) Math.cos(q1) * radius;
      beam(pose, vertices, x0, y0, 0.0F, x1, y1, 0.0F, thickness, 42,
          210, 88, alpha * 0.74F);
      beam(pose, vertices, x0 * 0.94F, y0 * 0.94F, -0.035F, x1 * 0.94F,
          y1 * 0.94F, -0.035F, thickness * 0.42F, 176, 255, 192, alpha);
    }
    // Three fainter inner echoes, each 0.18 further in and 0.04 further along z, with alpha
    // factors 0.28, 0.22 and 0.16. Only even i from 2 to 14 is drawn, which gives seven dashes.
    for (int layer = 1; layer <= 3; layer++) {
      float r = radius - layer * 0.18F;
      float layerAlpha = alpha * (0.34F - layer * 0.06F);
      for (int i = 2; i < segments - 2; i += 2) {
        float q0 = start + (end - start) * ((float) i / segments);
        float q1 = start + (end - start) * ((float) (i + 1) / segments);
        beam(pose, vertices, (float) Math.sin(q0) * r,
            (float) Math.cos(q0) * r, layer * 0.04F,
            (float) Math.sin(q1) * r, (float) Math.cos(q1) * r,
            layer * 0.04F, 0.035F, 15, 105, 46, layerAlpha);
      }
    }
  }

  /**
   * The tube ends at t = 1 with z = 4.75 and y = 1.52 - 3 = -1.48. The column starts just above
   * that, at y = -1.43, so the two overlap where the stream turns downward.
   */
  private static void moltenUruStream(PoseStack pose, VertexConsumer vertices, float age, float alpha) {
    moltenTube(pose, vertices, age, alpha, 0.29F);
    fluidColumn(pose, vertices, age, alpha, 0.0F, -1.43F, 4.75F, 0.0F,
        -2.42F, 4.75F, 0.21F);
  }

  private static void moltenTube(PoseStack pose, VertexConsumer vertices, float age, float alpha, float radius) {
    int lengthSegments = 40;
    int sides = 12;
    // The tube runs along z from -4.75 to 4.75 in 40 segments. It drops 3 in height plus a sag of
    // sin(pi * t) * 0.24, which is deepest at t = 0.5 (y = -0.22), and wobbles in x by ±0.025.
    for (int i = 0; i < lengthSegments; i++) {
      float t0 = i / (float) lengthSegments;
      float t1 = (i + 1) / (float) lengthSegments;
      float z0 = -4.75F + t0 * 9.5F;
      float z1 = -4.75F + t1 * 9.5F;
      float y0 = 1.52F - t0 * 3.0F - (float) Math.sin(t0 * Math.PI) * 0.24F;
      float y1 = 1.52F - t1 * 3.0F - (float) Math.sin(t1 * Math.PI) * 0.24F;
      float x0 = (float) Math.sin(age * 0.075F + t0 * 18.0F) * 0.025F;
      float x1 = (float) Math.sin(age * 0.075F + t1 * 18.0F) * 0.025F;
      // The radius ripples between 0.88 and 1.0 of the given value. Adjacent segments share r1 and
      // r0 for the same index, so there are no gaps between them.
      float r0 = radius * (0.94F + (float) Math.sin(age * 0.11F + i * 0.53F) * 0.06F);
      float r1 = radius * (0.94F + (float) Math.sin(age * 0.11F + (i + 1) * 0.53F) * 0.06F);
      for (int side = 0; side < sides; side++) {
        float q0 = (float) (Math.PI * 2.0 * side / sides);
        float q1 = (float) (Math.PI * 2.0 * (side + 1) / sides);
        // The cross-section lies in the x-y plane, perpendicular to the tube's z axis.
        float cx0 = (float) Math.cos(q0), cx1 = (float) Math.cos(q1);
        float sy0 = (float) Math.sin(q0), sy1 = (float) Math.sin(q1);
        float u0 = side / (float) sides;
        float u1 = (side + 1) / (float) sides;
        // Only vv0 is wrapped into [0, 1). vv1 adds the unwrapped step of 3.5 / 40 = 0.0875, so a
        // quad never spans the wrap and can reach slightly past 1.
        float vv0 = (age * 0.028F + t0 * 3.5F) % 1.0F;
        float vv1 = vv0 + (t1 - t0) * 3.5F;
        fluidQuad(pose, vertices,
            x0 + cx0 * r0, y0 + sy0 * r0, z0, x1 + cx0 * r1,
            y1 + sy0 * r1, z1, x1 + cx1 * r1, y1 + sy1 * r1, z1,
            x0 + cx1 * r0, y0 + sy1 * r0, z0, u0, vv0, u0, vv1,
            u1, vv1, u1, vv0, alpha);
      }
    }
  }

  private static void fluidColumn(PoseStack pose, VertexConsumer vertices, float age, float alpha,
      float x0, float y0, float z0, float x1, float y1, float z1, float radius) {
    int sides = 12;
    // Twelve sides around a line from the first end point to the second. The cross-section lies in
    // x-z and is offset equally at both ends.
    for (int side = 0; side < sides; side++) {
      float q0 = (float) (Math.PI * 2.0 * side / sides);
      float q1 = (float) (Math.PI * 2.0 * (side + 1) / sides);
      float cx0 = (float) Math.cos(q0) * radius;
      float cz0 = (float) Math.sin(q0) * radius;
      float cx1 = (float) Math.cos(q1) * radius;
      float cz1 = (float) Math.sin(q1) * radius;
      float u0 = side / (float) sides;
      float u1 = (side + 1) / (float) sides;
      // The same value for every side. V runs from scroll to scroll + 1, so the texture repeats
      // exactly once along the column's length and slides by 0.035 per unit of age.
      float scroll = (age * 0.035F) % 1.0F;
      fluidQuad(pose, vertices,
          x0 + cx0, y0, z0 + cz0, x1 + cx0, y1, z1 + cz0,
          x1 + cx1, y1, z1 + cz1, x0 + cx1, y0, z0 + cz1,
          u0, scroll, u0, scroll + 1.0F, u1, scroll + 1.0F,
          u1, scroll, alpha);
    }
  }

  /**
   * Unlike quad, this emits a single winding, with per-corner texture coordinates.
   */
  private static void fluidQuad(PoseStack pose, VertexConsumer vertices,
      float x0, float y0, float z0, float x1, float y1, float z1,
      float x2, float y2, float z2, float x3, float y3, float z3,
      float u0, float v0, float u1, float v1, float u2, float v2, float u3, float v3, float alpha) {
    Matrix4f matrix = pose.m_85850_().m_252922_();
    // Clamped to [0, 1] and scaled to a maximum of 238, so even full fade leaves the molten
    // surfaces slightly translucent. An alpha of 0.5 gives 119.
    int al = (int) (Math.max(0.0F, Math.min(1.0F, alpha)) * 238.0F);
    fluidVertex(pose, vertices, matrix, x0, y0, z0, u0, v0, al);
    fluidVertex(pose, vertices, matrix, x1, y1, z1, u1, v1, al);
    fluidVertex(pose, vertices, matrix, x2, y2, z2, u2, v2, al);
    fluidVertex(pose, vertices, matrix, x3, y3, z3, u3, v3, al);
  }

  private static void fluidVertex(PoseStack pose, VertexConsumer vertices, Matrix4f matrix,
      float x, float y, float z, float u, float vv, int alpha) {
    // The colour is fixed, so fluid shading comes from the bound texture and alpha. Every vertex
    // gets the same upward normal.
    vertices.m_252986_(matrix, x, y, z).m_6122_(255, 176, 72, alpha).m_7421_(u, vv)
        .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
        .m_252939_(pose.m_85850_().m_252943_(), 0.0F, 1.0F, 0.0F).m_5752_();
  }

  /**
   * Builds a hollow band from radius r - w to r + w and height -w to w. Each segment adds top,
   * bottom, outer and inner faces, and quad doubles each of them, so 24 segments give 768
   * vertices.
   */
  private static void ring(PoseStack pose, VertexConsumer vertices, float r, float w, int seg,
      int red, int green, int blue, float alpha) {
    for (int i = 0; i < seg; i++) {
      // Angles are taken from the integer index, so the last segment ends at exactly 2 pi and
      // closes the ring.
      float a0 = (float) (Math.PI * 2.0 * i / seg);
      float a1 = (float) (Math.PI * 2.0 * (i + 1) / seg);
      float i0x = (float) Math.cos(a0) * (r - w);
      float i0z = (float) Math.sin(a0) * (r - w);
      float o0x = (float) Math.cos(a0) * (r + w);
      float o0z = (float) Math.sin(a0) * (r + w);
      float i1x = (float) Math.cos(a1) * (r - w);
      float i1z = (float) Math.sin(a1) * (r - w);
      float o1x = (float) Math.cos(a1) * (r + w);
      float o1z = (float) Math.sin(a1) * (r + w);
      quad(pose, vertices, i0x, w, i0z, o0x, w, o0z, o1x, w, o1z, i1x,
          w, i1z, red, green, blue, alpha);
      quad(pose, vertices, i1x, -w, i1z, o1x, -w, o1z, o0x, -w, o0z, i0x,
          -w, i0z, red, green, blue, alpha);
      quad(pose, vertices, o0x, -w, o0z, o1x, -w, o1z, o1x, w, o1z, o0x,
          w, o0z, red, green, blue, alpha);
      quad(pose, vertices, i1x, -w, i1z, i0x, -w, i0z, i0x, w, i0z, i1x,
          w, i1z, red, green, blue, alpha);
    }
  }

  /**
   * A box along direction ang from radius r0 to r1, with half-width w both sideways and
   * vertically. At ang = 0, px is 0 and pz is w, so the box spans x from r0 to r1 and z from -w to
   * w.
   */
  private static void spoke(PoseStack pose, VertexConsumer vertices, float ang, float r0, float r1,
      float w, int red, int green, int blue, float alpha) {
    float c = (float) Math.cos(ang), s = (float) Math.sin(ang);
    // The offset is (c, s) turned a quarter turn and scaled by w, which keeps the box's width
    // perpendicular to its length.
    float px = -s * w, pz = c * w;
    quad(pose, vertices, c * r0 + px, w, s * r0 + pz, c * r0 - px, w,
        s * r0 - pz, c * r1 - px, w, s * r1 - pz, c * r1 + px, w,
        s * r1 + pz, red, green, blue, alpha);
    quad(pose, vertices, c * r1 + px, -w, s * r1 + pz, c * r1 - px, -w,
        s * r1 - pz, c * r0 - px, -w, s * r0 - pz, c * r0 + px, -w,
        s * r0 + pz, red, green, blue, alpha);
    quad(pose, vertices, c * r0 + px, -w, s * r0 + pz, c * r0 + px, w,
        s * r0 + pz, c * r1 + px, w, s * r1 + pz, c * r1 + px, -w,
        s * r1 + pz, red, green, blue, alpha);
    quad(pose, vertices, c * r1 - px, -w, s * r1 - pz, c * r1 - px, w,
        s * r1 - pz, c * r0 - px, w, s * r0 - pz, c * r0 - px, -w,
        s * r0 - pz, red, green, blue, alpha);
  }

  /**
   * A star-shaped cross-section of four quads. The first two offset by w along fixed x and z, and
   * the last two offset diagonally in x-y by 0.72w. The offsets follow the model axes, not the
   * beam's own direction.
   */
  private static void beam(PoseStack pose, VertexConsumer vertices, float x0, float y0, float z0,
      float x1, float y1, float z1, float w, int red, int green, int blue, float alpha) {
    quad(pose, vertices, x0 - w, y0, z0, x0 + w, y0, z0, x1 + w, y1,
        z1, x1 - w, y1, z1, red, green, blue, alpha);
    quad(pose, vertices, x0, y0, z0 - w, x0, y0, z0 + w, x1, y1, z1 + w,
        x1, y1, z1 - w, red, green, blue, alpha);
    float d = w * 0.72F;
    quad(pose, vertices, x0 - d, y0 - d, z0, x0 + d, y0 + d, z0, x1 +
        d, y1 + d, z1, x1 - d, y1 - d, z1, red, green, blue, alpha);
    quad(pose, vertices, x0 - d, y0 + d, z0, x0 + d, y0 - d, z0, x1 +
        d, y1 - d, z1, x1 - d, y1 + d, z1, red, green, blue, alpha);
  }

  // emits both windings so the face is visible from either side
  private static void quad(PoseStack pose, VertexConsumer vertices, float x0, float y0, float z0,
      float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3,
      int red, int green, int blue, float alpha) {
    // The matrix is read once per quad, so the same pose applies to both windings and all eight
    // vertices.
    Matrix4f matrix = pose.m_85850_().m_252922_();
    // Clamped so that style alpha factors and fade never push the value outside 0 to 255. For
    // example, 0.55 gives 140.
    int al = (int) (Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
    side(vertices, matrix, x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, red, green, blue, al);
    side(vertices, matrix, x3, y3, z3, x2, y2, z2, x1, y1, z1, x0, y0, z0, red, green, blue, al);
  }

  /**
   * Writes the four corners in the order given. quad reverses that order for the second call to
   * flip the facing.
   */
  private static void side(VertexConsumer vertices, Matrix4f matrix, float x0, float y0, float z0,
      float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3,
      int red, int green, int blue, int alpha) {
    vertices.m_252986_(matrix, x0, y0, z0).m_6122_(red, green, blue, alpha).m_5752_();
    vertices.m_252986_(matrix, x1, y1, z1).m_6122_(red, green, blue, alpha).m_5752_();
    vertices.m_252986_(matrix, x2, y2, z2).m_6122_(red, green, blue, alpha).m_5752_();
    vertices.m_252986_(matrix, x3, y3, z3).m_6122_(red, green, blue, alpha).m_5752_();
  }

  @Override
  public ResourceLocation m_5478_(StrangeMagicEffectEntity entity) {
    return STRANGE_MAGIC;
  }
}
