/*
 * Cancels AgeableListModel.renderToBuffer at its start whenever
 * HulkModelReplacementEvents.isReplacingPlayerModel() is true. Because the mixin targets that base
 * class, the flag alone decides for every model of that type whether its own geometry is drawn.
 */
package com.quavilio.galactus.mixin;

import com.quavilio.galactus.client.HulkModelReplacementEvents;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.AgeableListModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AgeableListModel.class)
public abstract class HulkPlayerModelMixin {
    @Inject(method = "renderToBuffer", at = @At("HEAD"), cancellable = true)
    private void galaxy$hideVanillaBodyForHulk(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha, CallbackInfo callbackInfo) {
        // Cancelling at HEAD skips the whole vanilla draw for this call. Nothing is drawn in its
        // place here.
        if (HulkModelReplacementEvents.isReplacingPlayerModel()) {
            callbackInfo.cancel();
        }
    }
}
