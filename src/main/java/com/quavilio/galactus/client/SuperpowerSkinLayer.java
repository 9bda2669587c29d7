/*
 * Render layer that redraws the player model with a mod texture when a skin core item sits in a
 * Curios slot named superpowers. The texture name comes from SuperpowerClientSkinState, and a null
 * or "__player__" entry means no overlay. The layer also skips players for whom m_20145_ is true,
 * players carrying the "galaxy_vision_disguise" tag, and players with an active Mystique disguise.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.Optional;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class SuperpowerSkinLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public SuperpowerSkinLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        // Each failed check returns before any buffer is requested, so nothing is drawn.
        if (!hasSkinCoreEquipped(player) || player.m_20145_()) return;
        // Skipping disguised players keeps the skin from drawing over the disguise.
        if (player.m_19880_().contains("galaxy_vision_disguise")
                || MystiqueClientDisguiseState.isActive(player.m_20148_())) return;
        ResourceLocation texture = resolveTexture(player);
        if (texture == null) return;
        // The whole model is rendered again with the skin texture at white tint and full alpha.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(texture));
        PlayerModel<AbstractClientPlayer> model = this.m_117386_();
        model.m_7695_(poseStack, consumer, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static ResourceLocation resolveTexture(AbstractClientPlayer player) {
        String skin = SuperpowerClientSkinState.get(player.m_20148_());
        // "__player__" is the sentinel for keeping the player's own look, not a file name.
        if (skin == null || "__player__".equals(skin)) return null;
        // A skin value of "cosmic_armor" resolves to galaxy:textures/entity/cosmic_armor.png.
        return new ResourceLocation("galaxy", "textures/entity/" + skin + ".png");
    }

    // Curios is looked up reflectively so the mod still loads without it
    private static boolean hasSkinCoreEquipped(LivingEntity player) {
        // Any failure along the reflective chain, such as a missing class, a missing method or a
        // failed cast, ends in the catch and reports not equipped.
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object lazy = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, player);
            Object optional = lazy.getClass().getMethod("resolve").invoke(lazy);
            // An empty Optional means the player has no Curios inventory.
            if (!(optional instanceof Optional<?> resolved) || resolved.isEmpty()) return false;
            Object curios = resolved.get().getClass().getMethod("getCurios").invoke(resolved.get());
            if (!(curios instanceof Map<?, ?> slots)) return false;
            for (Map.Entry<?, ?> entry : slots.entrySet()) {
                String slotId = String.valueOf(entry.getKey());
                // Accepts the bare id "superpowers" or any namespaced id ending in ":superpowers".
                if (!(slotId.equals("superpowers") || slotId.endsWith(":superpowers"))) continue;
                Object handler = entry.getValue();
                Object stacks = handler.getClass().getMethod("getStacks").invoke(handler);
                int size = (int) stacks.getClass().getMethod("getSlots").invoke(stacks);
                // Scans every stack in the slot handler and returns true at the first skin core.
                for (int i = 0; i < size; i++) {
                    Object stack = stacks.getClass().getMethod("getStackInSlot", int.class).invoke(stacks, i);
                    if (stack instanceof ItemStack item && item.m_150930_(ModItems.SUPERPOWER_SKIN_CORE.get())) return true;
                }
            }
        } catch (Throwable ignored) {
            return false;
        }
        // Reached when no superpowers slot holds the skin core.
        return false;
    }
}
