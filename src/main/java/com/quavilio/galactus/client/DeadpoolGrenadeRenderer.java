/*
 * Renders the thrown grenade entity in two phases, chosen by the entity's exploded flag. Before it
 * explodes, the grenade is aimed along its velocity while airborne, spun, and drawn with a pulsing
 * fuse-smoke layer. After it explodes, only the explosion cubes are drawn, scaled over a 14-tick
 * curve. One nested mesh holds all three cube sets and picks among them by name prefix.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.entity.DeadpoolGrenadeEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class DeadpoolGrenadeRenderer extends EntityRenderer<DeadpoolGrenadeEntity> {
  private static final ResourceLocation GRENADE = new ResourceLocation("galaxy", "textures/item/deadpool_grenade.png");
  private static final ResourceLocation FX = new ResourceLocation("galaxy", "textures/item/deadpool_grenade_explosion_fx.png");
  private final ExplosionMesh mesh = new ExplosionMesh();

  public DeadpoolGrenadeRenderer(EntityRendererProvider.Context context) {
    super(context);
    // Sets the shadow radius for this entity.
    this.f_114477_ = 0.16F;
  }

  @Override
  public void m_7392_(DeadpoolGrenadeEntity entity, float yaw, float partialTick, PoseStack pose,
                      MultiBufferSource buffers, int light) {
    pose.m_85836_();
    pose.m_85837_(0.0, 0.08, 0.0);
    if (!entity.isExploded()) {
      if (!entity.isSettled()) {
        Vec3 motion = entity.m_20184_();
        // A near-zero velocity has no usable direction, so orientation is skipped under a squared
        // speed of 1e-5.
        if (motion.m_82556_() > 1.0E-5) {
          double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
          float yRot = (float) Math.toDegrees(Math.atan2(motion.f_82481_, motion.f_82479_));
          float pitch = (float) Math.toDegrees(Math.atan2(motion.f_82480_, horizontal));
          pose.m_252781_(Axis.f_252436_.m_252977_(-yRot));
          pose.m_252781_(Axis.f_252403_.m_252977_(pitch));
        }
        // Tumbles 18° per tick about X, one full turn every 20 ticks, interpolated with the
        // partial tick. A settled grenade skips both aiming and tumbling.
        pose.m_252781_(Axis.f_252529_.m_252977_((entity.f_19797_ + partialTick) * 18.0F));
      }
      pose.m_85841_(0.62F, 0.62F, 0.62F);
      mesh.renderGrenade(pose, buffers, light);

      // The sine keeps the fuse smoke pulsing between 0.37 and 0.73 of the already-scaled grenade
      // size.
      float fuse = 0.55F + 0.18F * Mth.m_14031_((entity.f_19797_ + partialTick) * 0.85F);
      pose.m_85836_();
      pose.m_85841_(fuse, fuse, fuse);
      mesh.renderSmoke(pose, buffers);
      pose.m_85849_();
    } else {
      // Maps 14 ticks to progress 0–1. The scale grows quickly to 4.4 by 24%, swells to 5.8 by
      // 62%, then collapses to 0.1. At 7 ticks, p = 0.5, giving 4.4 + 1.4 × 0.684 ≈ 5.36.
      float p = Mth.m_14036_((entity.getExplodedTicks() + partialTick) / 14.0F, 0.0F, 1.0F);
      float scale = p < 0.24F
          ? Mth.m_14179_(p / 0.24F, 0.08F, 4.4F)
          : p < 0.62F
          ? Mth.m_14179_((p - 0.24F) / 0.38F, 4.4F, 5.8F)
          : Mth.m_14179_((p - 0.62F) / 0.38F, 5.8F, 0.1F);
      pose.m_85841_(scale, scale, scale);
      mesh.renderExplosion(pose, buffers);
    }
    pose.m_85849_();
    // Called after the pose is restored, so the base renderer does not inherit the scales and
    // rotations applied here.
    super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
  }

  @Override
  public ResourceLocation m_5478_(DeadpoolGrenadeEntity entity) {
    return GRENADE;
  }

  private static final class ExplosionMesh extends SurturCrownItemRenderer {
    private ExplosionMesh() {
      super(new ResourceLocation("galaxy", "models/entity/deadpool_grenade_explode.bbmodel"), GRENADE);
    }

    private void renderGrenade(PoseStack pose, MultiBufferSource buffers, int light) {
      renderByPrefix(pose, buffers, light, false, false);
    }

    private void renderSmoke(PoseStack pose, MultiBufferSource buffers) {
      renderByPrefix(pose, buffers, 0xF000F0, true, false);
    }

    private void renderExplosion(PoseStack pose, MultiBufferSource buffers) {
      renderByPrefix(pose, buffers, 0xF000F0, true, true);
    }

    /**
     * explosion takes priority over fx. Explosion selects the explosion_ and blast_smoke_ cubes,
     * fx alone selects fuse_smoke_, and neither selects the remaining grenade cubes. Both fx modes
     * use the FX texture in translucent mode.
     */
    private void renderByPrefix(PoseStack pose, MultiBufferSource buffers, int light, boolean fx, boolean explosion) {
      ResourceLocation tex = fx ? FX : GRENADE;
      VertexConsumer out = buffers.m_6299_(fx ? RenderType.m_110473_(tex) : RenderType.m_110458_(tex));
      PoseStack.Pose current = pose.m_85850_();
      for (Cube cube : mesh.cubes()) {
        String n = cube.name();
        boolean isExplosion = n.startsWith("explosion_") || n.startsWith("blast_smoke_");
        boolean isSmoke = n.startsWith("fuse_smoke_");
        boolean accept = explosion ? isExplosion : fx ? isSmoke : !isExplosion && !isSmoke;
        if (accept) renderCube(cube, current.m_252922_(), current.m_252943_(), out, light, OverlayTexture.f_118083_);
      }
    }
  }
}
