/*
 * Draws belt, music player and ring models on a player whose Curios slots hold the matching items,
 * each placed relative to a part of the player model. The callback asks isEquipped once per item,
 * and for each hit wraps its transforms between m_85836_ and m_85849_ so one item's offsets never
 * carry into the next. isEquipped reaches Curios only through reflection, so without Curios the
 * layer draws nothing here. Most items go through the item renderer as a fresh stack; the music
 * player uses one shared model renderer.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class CuriosEquipmentLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * One instance serves every player and every frame; only renderWearable is called on it.
     */
    private static final PortableMusicPlayerModelRenderer MUSIC_PLAYER_RENDERER = new PortableMusicPlayerModelRenderer();

    public CuriosEquipmentLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // When m_20145_ is true the layer returns before any slot is looked up.
        if (player.m_20145_()) {
            return;
        }

        boolean antManToken = isEquipped(player, ModItems.ANT_MAN_POWER_TOKEN.get(), "superpowers");
        // The belt shows for the suit in a body slot, or for the token in a superpowers slot
        // unless the suit state is active and not playing. Example: token equipped, isSuitActive
        // true, isPlaying false gives token && (false || false), and with no suit equipped the
        // result is false, so no belt.
        boolean showAntManBelt = isEquipped(player, ModItems.ANT_MAN_SUIT.get(), "body")
                || (antManToken
                && (!AntManTransformationClientState.isSuitActive(player.m_20148_())
                || AntManTransformationClientState.isPlaying(player.m_20148_())));
        if (showAntManBelt) {
            pose.m_85836_();
            m_117386_().f_102810_.m_104299_(pose);
            pose.m_85837_(0.229D, 0.54D, 0.14D);
            pose.m_85841_(0.65F, 0.65F, 0.65F);
            // A new ANT_MAN_SUIT stack is drawn rather than any equipped one, because
            // renderWornModel writes into the stack it is given.
            renderWornModel(player, new ItemStack(ModItems.ANT_MAN_SUIT.get()), pose, buffer, light);
            pose.m_85849_();
        }

        if (isEquipped(player, ModItems.MUSIC_PLAYER.get(), "belt")) {
            pose.m_85836_();
            m_117386_().f_102810_.m_104299_(pose);
            pose.m_85837_(0.205D, 0.715D, -0.175D);
            pose.m_252781_(Axis.f_252403_.m_252977_(180.0F));
            pose.m_252781_(Axis.f_252436_.m_252977_(3.0F));
            pose.m_85841_(0.43F, 0.43F, 0.43F);
            // This item skips the item renderer and draws straight from the shared model renderer.
            MUSIC_PLAYER_RENDERER.renderWearable(pose, buffer, light, OverlayTexture.f_118083_);
            pose.m_85849_();
        }

        // Rings accept any of three slot names, and both rings use f_102811_ with identical
        // offsets and scale, so with both equipped they are drawn at the same spot.
        if (isEquipped(player, ModItems.SLING_RING.get(), "hands", "hand", "ring")) {
            pose.m_85836_();
            m_117386_().f_102811_.m_104299_(pose);
            pose.m_85837_(0.075D, 0.55D, 0.005D);
            pose.m_85841_(0.18F, 0.18F, 0.18F);
            renderWornModel(player, new ItemStack(ModItems.SLING_RING.get()), pose, buffer, light);
            pose.m_85849_();
        }

        if (isEquipped(player, ModItems.PORTAL_RING.get(), "hands", "hand", "ring")) {
            pose.m_85836_();
            m_117386_().f_102811_.m_104299_(pose);
            pose.m_85837_(0.075D, 0.55D, 0.005D);
            pose.m_85841_(0.18F, 0.18F, 0.18F);
            renderWornModel(player, new ItemStack(ModItems.PORTAL_RING.get()), pose, buffer, light);
            pose.m_85849_();
        }
    }

    /**
     * Writes CustomModelData 15001 into the stack and draws it with ItemDisplayContext.NONE.
     * Callers pass a freshly built stack, so the write never reaches an item the player holds.
     */
    private static void renderWornModel(AbstractClientPlayer player, ItemStack stack, PoseStack pose,
                                        MultiBufferSource buffer, int light) {
        stack.m_41784_().m_128405_("CustomModelData", 15001);
        Minecraft.m_91087_().m_91291_().m_269491_(player, stack, ItemDisplayContext.NONE,
                false, pose, buffer, player.m_9236_(), light, OverlayTexture.f_118083_, player.m_19879_());
    }

    /**
     * Returns true as soon as a slot whose id matches one of acceptedSlots holds a stack of the
     * wanted item. It returns false when Curios is not loaded, the Optional is empty, the result
     * is not a Map, or any reflective step throws. Method lookups are repeated on every call, per
     * slot entry and per stack index.
     */
    public static boolean isEquipped(AbstractClientPlayer player, Item wanted, String... acceptedSlots) {
        try {
            // Looking the class up by name keeps Curios optional; a missing class ends in the
            // catch below.
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object lazy = api.getMethod("getCuriosInventory", LivingEntity.class)
                    .invoke(null, player);
            Object resolved = lazy.getClass().getMethod("resolve").invoke(lazy);
            if (!(resolved instanceof Optional<?> optional) || optional.isEmpty()) {
                return false;
            }

            Object curios = optional.get().getClass().getMethod("getCurios").invoke(optional.get());
            if (!(curios instanceof Map<?, ?> map)) {
                return false;
            }

            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String slot = String.valueOf(entry.getKey());
                boolean accepted = false;
                for (String wantedSlot : acceptedSlots) {
                    // A slot id matches exactly or by its part after a colon. With "ring", both
                    // "ring" and "curios:ring" match, but "earring" does not.
                    if (slot.equals(wantedSlot) || slot.endsWith(":" + wantedSlot)) {
                        accepted = true;
                        break;
                    }
                }
                if (!accepted) {
                    continue;
                }

                Object stacks = entry.getValue().getClass().getMethod("getStacks").invoke(entry.getValue());
                // Indexes 0 to count - 1 are checked; values that are not ItemStack are skipped.
                int count = (int) stacks.getClass().getMethod("getSlots").invoke(stacks);
                for (int i = 0; i < count; i++) {
                    Object value = stacks.getClass().getMethod("getStackInSlot", int.class).invoke(stacks, i);
                    if (value instanceof ItemStack item && item.m_150930_(wanted)) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
            // Catching Throwable also covers linkage errors and a failed cast of the slot count,
            // all reported as not equipped.
            return false;
        }

        return false;
    }
}
