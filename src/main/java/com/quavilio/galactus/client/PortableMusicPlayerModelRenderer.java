/*
 * Draws the worn portable music player by reusing SurturCrownItemRenderer with its own model and
 * texture. renderWearable renders the current model with the worn texture passed in explicitly.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

public final class PortableMusicPlayerModelRenderer extends SurturCrownItemRenderer {
    private static final ResourceLocation MODEL =
        new ResourceLocation("galaxy", "models/entity/portable_music_player.bbmodel");
    private static final ResourceLocation TEXTURE =
        new ResourceLocation("galaxy", "textures/item/portable_music_player_worn.png");

    public PortableMusicPlayerModelRenderer() {
        super(MODEL, TEXTURE);
    }

    public void renderWearable(PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        renderCurrentModel(poseStack, buffer, packedLight, packedOverlay, TEXTURE);
    }
}
