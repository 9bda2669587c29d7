/*
 * Mixin that overrides Player's getName result, only when player.m_9236_().m_5776_() is true. It
 * picks a display name from the first matching condition: an active MystiqueClientDisguiseState
 * entry for the player's m_20148_(), then a fixed series of strings checked in m_19880_(). When
 * nothing matches, the callback is left untouched and the normal name comes back.
 */
package com.quavilio.galactus.mixin;

import com.quavilio.galactus.client.MystiqueClientDisguiseState;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class ClientPlayerMapNameMixin {
    private static final String VISION_NAME_PREFIX = "galaxy_vision_name_";

    /**
     * Injected at the head and marked cancellable, so setReturnValue skips the original method;
     * returning without setting a value lets the original run normally.
     */
    @Inject(method = "getName", at = @At("HEAD"), cancellable = true)
    private void galaxy$useVisionDisguiseName(CallbackInfoReturnable<Component> cir) {
        Player player = (Player) (Object) this;

        if (!player.m_9236_().m_5776_()) {
            return;
        }

        // Branch order sets priority. A player carrying both galaxy_hulk_transformed and
        // galaxy_vision_powered shows Hulk, and an active disguise state outranks every string
        // check.
        if (MystiqueClientDisguiseState.isActive(player.m_20148_())) {
            String name = MystiqueClientDisguiseState.getName(player.m_20148_());
            cir.setReturnValue(Component.m_237113_(name).m_130940_(ChatFormatting.WHITE));
        } else if (player.m_19880_().contains("galaxy_mystique_powered")) {
            cir.setReturnValue(Component.m_237113_("Mystique").m_130940_(ChatFormatting.BLUE));
        } else if (player.m_19880_().contains("galaxy_hulk_transformed")) {
            cir.setReturnValue(Component.m_237113_("Hulk").m_130940_(ChatFormatting.DARK_GREEN));
        } else if (player.m_19880_().contains("galaxy_vision_disguise")) {
            cir.setReturnValue(Component.m_237113_(galaxy$getDisguiseName(player)).m_130940_(ChatFormatting.WHITE));
        } else if (player.m_19880_().contains("galaxy_vision_powered") && !player.m_19880_().contains("galaxy_vision_human")) {
            cir.setReturnValue(Component.m_237113_("Vision").m_130940_(ChatFormatting.GOLD));
        } else if ((player.m_19880_().contains("galaxy_loki_powered") && !player.m_19880_().contains("galaxy_loki_human_form"))
                || player.m_19880_().contains("galaxy_loki_shell_active")) {
            cir.setReturnValue(Component.m_237113_("Loki").m_130940_(ChatFormatting.DARK_GREEN));
        } else if (player.m_19880_().contains("galactus_true_form_active")) {
            cir.setReturnValue(Component.m_237113_("Galactus").m_130940_(ChatFormatting.DARK_PURPLE));
        } else if (player.m_19880_().contains("galaxy_doom_power_loaded")) {
            cir.setReturnValue(Component.m_237113_("Doctor Doom").m_130940_(ChatFormatting.DARK_GREEN));
        }
    }

    private static String galaxy$getDisguiseName(Player player) {
        return galaxy$getTaggedName(player, VISION_NAME_PREFIX, "Human");
    }

    /**
     * Returns the text after prefix from the first non-blank match, in the order m_19880_() yields
     * its entries. So galaxy_vision_name_Alex gives Alex, while galaxy_vision_name_ on its own is
     * skipped; with no other match, Human is returned.
     */
    private static String galaxy$getTaggedName(Player player, String prefix, String fallback) {
        for (String tag : player.m_19880_()) {
            if (tag.startsWith(prefix)) {
                String name = tag.substring(prefix.length());
                if (!name.isBlank()) {
                    return name;
                }
            }
        }
        return fallback;
    }
}
