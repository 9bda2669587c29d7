/*
 * Draws LokiHornsModel on the player's head when the head slot holds the Loki horns helmet and no
 * cloak condition hides the player. The model is placed through the parent model's f_102808_ part
 * via m_104299_, then offset by -0.7 on y and drawn with loki_horns.png. isLokiCloaked treats the
 * player as hidden if m_20145_ is true, m_20177_ is true against the local player, the f_19609_
 * effect is present, or the player carries one of five cloak tags.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.LokiHornsModel;
import com.quavilio.galactus.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class LokiHornsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final String LOKI_SHELL_TAG = "galaxy_loki_shell_active";
    private static final String LOKI_CLOAK_CLIENT_TAG = "galaxy_loki_cloak_client_active";
    private static final String LOKI_CLOAK_ENABLED_TAG = "galaxy_loki_cloak_enabled";
    private static final String LOKI_CLOAK_PRESSED_TAG = "galaxy_loki_cloak_toggle_pressed";
    private static final String LOKI_HUMAN_TAG = "galaxy_loki_human_form";
    private static final String LOKI_POWER_LOADED_TAG = "galaxy_loki_power_loaded";
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/entity/loki_horns.png");
    /**
     * Built once in the constructor from the part that modelSet returns for
     * LokiHornsModel.LAYER_LOCATION, then reused for every draw.
     */
    private final LokiHornsModel model;

    public LokiHornsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, EntityModelSet modelSet) {
        super(parent);
        this.model = new LokiHornsModel(modelSet.m_171103_(LokiHornsModel.LAYER_LOCATION));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack headStack = player.m_6844_(EquipmentSlot.HEAD);
        // Any one of the three conditions is enough to skip drawing; the cloak check runs only
        // once the helmet has matched.
        if (headStack.m_41619_() || !headStack.m_150930_(ModItems.LOKI_HORNS_HELMET.get()) || isLokiCloaked(player)) {
            return;
        }
        poseStack.m_85836_();
        // Applies the f_102808_ part's pose via m_104299_ so the horns take that part's placement;
        // the -0.7 y shift is then applied on top of it.
        this.m_117386_().f_102808_.m_104299_(poseStack);
        poseStack.m_85837_(0.0D, -0.7D, 0.0D);
        this.model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110458_(TEXTURE)), packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }

    private static boolean isLokiShellActive(AbstractClientPlayer player) {
        boolean hasLokiName = player.m_7770_() != null && "Loki".equalsIgnoreCase(player.m_7770_().getString());
        return hasLokiName && player.m_19880_().contains("galaxy_loki_power_loaded") && !player.m_19880_().contains("galaxy_loki_human_form");
    }

    private static boolean isLokiCloaked(AbstractClientPlayer player) {
        AbstractClientPlayer local = Minecraft.m_91087_().f_91074_;
        // The tags are read from this client's copy of the player's m_19880_ set. The presence of
        // any one of the five cloak tag names hides the horns, whatever the other conditions say.
        return player.m_20145_()
                || player.m_20177_(local)
                || player.m_21023_(MobEffects.f_19609_)
                || player.m_19880_().contains("galaxy_loki_cloak_client_active")
                || player.m_19880_().contains("galaxy_loki_cloak_enabled")
                || player.m_19880_().contains("galaxy_loki_cloak_toggle_pressed")
                || player.m_19880_().contains("galaxy_loki_cloak_was_active")
                || player.m_19880_().contains("galaxy_loki_cloak_active_tick");
    }
}
