/*
 * Overrides the skin texture that AbstractClientPlayer.getSkinTextureLocation returns, checking
 * sources in a fixed order. First the Mystique disguise state keyed by m_20148_, then a Vision
 * disguise tag or synced marker, then the human-form tags that keep the vanilla skin, and last an
 * equipped superpower token. The first source that applies decides; if none does, the vanilla
 * result stands.
 */
package com.quavilio.galactus.mixin;

import com.quavilio.galactus.client.MystiqueClientDisguiseState;
import com.quavilio.galactus.client.SuperpowerClientSkinState;
import com.quavilio.galactus.client.SuperpowerTokenSkinResolver;
import com.quavilio.galactus.client.VisionDisguiseSkinLayer;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractClientPlayer.class)
public abstract class MystiqueSkinTextureMixin {
    // Swaps the skin texture for Mystique and Vision disguises, otherwise for an equipped superpower token.
    @Inject(method = "getSkinTextureLocation", at = @At("HEAD"), cancellable = true)
    private void galaxy$replaceMystiqueDisguiseSkin(CallbackInfoReturnable<ResourceLocation> cir) {
        AbstractClientPlayer player = (AbstractClientPlayer)(Object)this;
        // The Mystique check comes first, so it wins over Vision tags and tokens.
        if (MystiqueClientDisguiseState.isActive(player.m_20148_())) {
            cir.setReturnValue(VisionDisguiseSkinLayer.getMystiqueDisguiseTexture(player));
            return;
        }

        String syncedSuit = SuperpowerClientSkinState.get(player.m_20148_());
        // The Vision disguise is active if either the local tag or the synced suit string marks
        // it, so it works whichever of the two has arrived.
        if (player.m_19880_().contains("galaxy_vision_disguise") || "__vision_disguise__".equals(syncedSuit)) {
            cir.setReturnValue(VisionDisguiseSkinLayer.getVisionDisguiseTexture(player));
            return;
        }
        // Returning without setting a value leaves the vanilla skin, and this also suppresses any
        // token skin.
        if (player.m_19880_().contains("galaxy_vision_human") || player.m_19880_().contains("galaxy_loki_human_form")) {
            return;
        }

        ResourceLocation tokenSkin = SuperpowerTokenSkinResolver.getEquippedTexture(player);
        // A null texture means no token applies, so the vanilla skin is kept.
        if (tokenSkin != null) {
            cir.setReturnValue(tokenSkin);
        }
    }
}
