/*
 * Draws a replacement body model over a player whenever HulkSkinLayer.isHulkRendered is true and
 * entity.m_20145_() is false, picking one of two HulkBlockbenchModelRenderer instances through
 * SuperpowerTokenSkinResolver.usesRagnarokHulkVariant. The player's HulkAnimationClientState entry
 * changes the scale and the y and z values passed to m_85837_ during the TRANSFORM_IN and
 * TRANSFORM_OUT types. With no animation, or any other type, the defaults 0.58, 1.56 and -0.215
 * apply. The early return comes before m_85836_, so that call and the closing m_85849_ always run
 * as a pair.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

public final class HulkMutantGltfLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Each layer instance owns both renderers: renderer uses the no-argument constructor, and
     * ragnarokRenderer is given the hulk_ragnarok model and texture.
     */
    private final HulkBlockbenchModelRenderer renderer = new HulkBlockbenchModelRenderer();
    private final HulkBlockbenchModelRenderer ragnarokRenderer = new HulkBlockbenchModelRenderer(
            new ResourceLocation("galaxy", "models/entity/hulk_ragnarok.bbmodel"),
            new ResourceLocation("galaxy", "textures/entity/hulk_ragnarok.png")
    );

    public HulkMutantGltfLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!HulkSkinLayer.isHulkRendered(entity) || entity.m_20145_()) {
            return;
        }

        pose.m_85836_();
        HulkAnimationClientState.State animation = HulkAnimationClientState.get(entity.m_20148_());
        float bodyScale = 0.58F;
        float bodyLift = 1.56F;
        float bodyForward = -0.215F;
        if (animation != null && (animation.type() == HulkAnimationClientState.Type.TRANSFORM_IN
                || animation.type() == HulkAnimationClientState.Type.TRANSFORM_OUT)) {
            float progress = animation.progress();
            if (animation.type() == HulkAnimationClientState.Type.TRANSFORM_IN) {
                // Growth covers the first 55% of progress and then holds. At progress 0.275,
                // inflate is 0.5, and the smoothstep on the next line keeps it at 0.5, giving
                // bodyScale 0.50 and bodyLift 1.64. From 0.55 on, inflate is 1, which gives the
                // defaults 0.58 and 1.56.
                float inflate = progress < 0.55F ? progress / 0.55F : 1.0F;
                inflate = inflate * inflate * (3.0F - 2.0F * inflate);
                bodyScale = 0.42F + 0.16F * inflate;
                bodyLift = 1.72F - 0.16F * inflate;
                // A small sway applied only during TRANSFORM_IN, driven by entity.f_19797_ plus
                // partialTick, with amplitude 0.018 on x and 0.012 on z.
                pose.m_85837_(Math.sin((entity.f_19797_ + partialTick) * 1.8F) * 0.018D, 0.0D,
                        Math.cos((entity.f_19797_ + partialTick) * 1.4F) * 0.012D);
            } else {
                // TRANSFORM_OUT moves away from the defaults: at progress 1, settle is 1, giving
                // scale 0.44, lift 1.68 and forward -0.185, near the values TRANSFORM_IN starts
                // from.
                float settle = progress * progress * (3.0F - 2.0F * progress);
                bodyScale = 0.58F - 0.14F * settle;
                bodyLift = 1.56F + 0.12F * settle;
                bodyForward = -0.215F + 0.03F * settle;
            }
        }
        pose.m_85837_(0.0D, bodyLift, bodyForward);
        pose.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        pose.m_85841_(bodyScale, bodyScale, bodyScale);

        // The variant is checked on every call, so a change takes effect on the next draw without
        // rebuilding the layer.
        HulkBlockbenchModelRenderer activeRenderer = SuperpowerTokenSkinResolver.usesRagnarokHulkVariant(entity) ? ragnarokRenderer : renderer;
        activeRenderer.renderHulk(pose, buffers, light, m_117386_(), entity, partialTick);

        pose.m_85849_();
    }
}
