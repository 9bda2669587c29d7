/*
 * Draws a cloak model on players whose entity tags mark the Strange power, the mirror-world power
 * or a sling ring, and skips invisible players. The cloak is attached to a part of the parent
 * player model, shifted slightly, adjusted for crouching, animated from the render arguments and
 * drawn with its own texture.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.StrangeCloakModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Outer cloak layer for players carrying a Strange power or sling ring tag.
 */
public class StrangeCloakLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * These are entity tags, read from the client copy of the player; any one of the three is
     * enough.
     */
    private static final String STRANGE_POWER_LOADED_TAG = "galaxy_strange_power_loaded";
    private static final String STRANGE_MIRROR_WORLD_POWER_TAG = "galaxy_strange_mirror_world_power_loaded";
    private static final String STRANGE_RING_TAG = "galaxy_strange_has_sling_ring";

    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/doctor_strange_cloak.png");

    private final StrangeCloakModel model;

    public StrangeCloakLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, EntityModelSet modelSet) {
        super(parent);
        this.model = new StrangeCloakModel(modelSet.m_171103_(StrangeCloakModel.LAYER_LOCATION));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!shouldRenderFor(player)) return;

        // The push and pop bracket every transform below, so the cloak offsets do not carry into
        // later layers.
        poseStack.m_85836_();
        // Applying the transform of part f_102810_ of the parent model makes the cloak follow that
        // part's rotation and position.
        m_117386_().f_102810_.m_104299_(poseStack);
        poseStack.m_85837_(0.0D, -0.12D, 0.14D);
        // Crouching adds to the base offset, giving -0.04 on Y and 0.16 on Z in total.
        if (player.m_6047_()) {
            poseStack.m_85837_(0.0D, 0.08D, 0.02D);
        }

        model.setupAnim(player, partialTick, limbSwing, limbSwingAmount, ageInTicks);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        // Colour multipliers of 1.0 leave the texture's colours and alpha unchanged.
        model.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }

    private static boolean shouldRenderFor(AbstractClientPlayer player) {
        // An invisible player never gets the cloak, even with a matching tag.
        if (player == null || player.m_20145_()) return false;
        if (player.m_19880_().contains(STRANGE_POWER_LOADED_TAG)) return true;
        if (player.m_19880_().contains(STRANGE_MIRROR_WORLD_POWER_TAG)) return true;
        return player.m_19880_().contains(STRANGE_RING_TAG);
    }
}
