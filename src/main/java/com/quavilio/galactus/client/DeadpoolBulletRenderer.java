/*
 * Draws a flying bullet entity by turning a bbmodel mesh along the entity's current velocity and
 * scaling it down. The mesh is a private SurturCrownItemRenderer subclass used only for its model
 * drawing, with the same texture that m_5478_ returns.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.entity.DeadpoolBulletEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class DeadpoolBulletRenderer extends EntityRenderer<DeadpoolBulletEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/item/deadpool_bullet.png");
    /**
     * One mesh per renderer instance, created with the renderer.
     */
    private final DeadpoolBulletMesh mesh = new DeadpoolBulletMesh();

    public DeadpoolBulletRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(DeadpoolBulletEntity entity, float entityYaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        pose.m_85836_();
        Vec3 velocity = entity.m_20184_();
        // Near-zero velocity skips orientation, leaving the mesh unrotated.
        if (velocity.m_82556_() > 1.0E-5D) {
            double horizontal = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
            // Example: f_82479_ = 1, f_82480_ = 1, f_82481_ = 0 gives horizontal 1, yaw 0 and
            // pitch 45 degrees.
            float yaw = (float) Math.toDegrees(Math.atan2(velocity.f_82481_, velocity.f_82479_));
            float pitch = (float) Math.toDegrees(Math.atan2(velocity.f_82480_, horizontal));
            // Yaw goes in negated and before pitch, so pitch tilts the mesh after it has been
            // turned.
            pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            pose.m_252781_(Axis.f_252403_.m_252977_(pitch));
        }
        pose.m_85841_(0.32F, 0.32F, 0.32F);
        mesh.render(pose, buffers, light);
        pose.m_85849_();
        // The base call runs after m_85849_, so it sees the pose without this method's rotations
        // and scale.
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(DeadpoolBulletEntity entity) {
        return TEXTURE;
    }

    private static final class DeadpoolBulletMesh extends SurturCrownItemRenderer {
        private DeadpoolBulletMesh() {
            super(new ResourceLocation("galaxy", "models/entity/deadpool_bullet.bbmodel"), TEXTURE);
        }

        private void render(PoseStack pose, MultiBufferSource buffers, int light) {
            renderCurrentModel(pose, buffers, light, OverlayTexture.f_118083_);
        }
    }
}
