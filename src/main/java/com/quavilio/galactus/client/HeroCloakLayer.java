/*
 * Draws a cloak on players according to the first non-empty item found in a Curios slot named
 * superpowers. getSuperpowerToken finds that item reflectively, and getProfile maps it to a
 * CloakProfile holding a texture, two offsets and a motion scale, or to null for no cloak. The
 * render method then anchors a single StrangeCloakModel to the parent model's f_102810_, shifts it
 * by the profile offsets, animates it and draws it with the profile texture.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.StrangeCloakModel;
import com.quavilio.galactus.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.Optional;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class HeroCloakLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation STRANGE_TEXTURE = new ResourceLocation("galaxy", "textures/entity/doctor_strange_cloak.png");
    private static final ResourceLocation DOOM_TEXTURE = new ResourceLocation("galaxy", "textures/entity/doctor_doom_cloak.png");
    private static final ResourceLocation LOKI_TEXTURE = new ResourceLocation("galaxy", "textures/entity/loki_cloak.png");
    private static final ResourceLocation FIRE_GOD_TEXTURE = new ResourceLocation("galaxy", "textures/entity/fire_god_cloak.png");
    private static final ResourceLocation VISION_TEXTURE = new ResourceLocation("galaxy", "textures/entity/vision_cloak.png");
    private static final ResourceLocation THOR_TEXTURE = new ResourceLocation("galaxy", "textures/entity/thor_cloak.png");
    /**
     * One model instance, baked once from StrangeCloakModel.LAYER_LOCATION, is shared by every
     * profile; only the texture and numbers differ.
     */
    private final StrangeCloakModel model;

    public HeroCloakLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                          EntityModelSet modelSet) {
        super(parent);
        this.model = new StrangeCloakModel(modelSet.m_171103_(StrangeCloakModel.LAYER_LOCATION));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        CloakProfile profile = getProfile(player);
        // Returns before the push, so the pose stack stays balanced on this path.
        if (profile == null || player.m_20145_()) {
            return;
        }

        // Paired with the pop at the end so the transforms below do not leak into later layers.
        poseStack.m_85836_();
        // Runs before the offsets, so the profile offsets are applied in the frame f_102810_'s
        // m_104299_ sets up.
        this.m_117386_().f_102810_.m_104299_(poseStack);
        poseStack.m_85837_(0.0D, profile.offsetY, profile.offsetZ);
        // Adds 0.08 in y and 0.02 in z on top; e.g. STRANGE moves from -0.12, 0.14 to -0.04, 0.16.
        if (player.m_6047_()) {
            poseStack.m_85837_(0.0D, 0.08D, 0.02D);
        }

        // Note that partialTick is the second argument; the limb swing amount is scaled, so a 0.5
        // swing becomes 0.54 for FIRE_GOD and 0.475 for LOKI.
        this.model.setupAnim(player, partialTick, limbSwing, limbSwingAmount * profile.motionScale, ageInTicks);
        // Drawn with the profile texture's RenderType.m_110458_, the given light,
        // OverlayTexture.f_118083_ and all four colour factors at 1.0.
        this.model.m_7695_(poseStack,
                buffer.m_6299_(RenderType.m_110458_(profile.texture)),
                packedLight,
                OverlayTexture.f_118083_,
                1.0F,
                1.0F,
                1.0F,
                1.0F);
        poseStack.m_85849_();
    }

    /**
     * Checks in order: no token, then the wrapping case, then an identity match against each
     * registered token item; the first match decides and anything unmatched, including the doom
     * token, yields null.
     */
    private static CloakProfile getProfile(AbstractClientPlayer player) {
        if (player == null) {
            return null;
        }
        ItemStack token = getSuperpowerToken(player);
        if (token.m_41619_()) {
            return null;
        }
        // A second-form token wrapping an original token draws no cloak
        if (token.m_150930_(ModItems.SECOND_FORM_POWER_TOKEN.get())
                && token.m_41782_()
                && token.m_41783_().m_128425_("GalaxyOriginalPowerToken", 10)) {
            return null;
        }

        Item item = token.m_41720_();
        if (item == ModItems.STRANGE_POWER_TOKEN.get()) {
            return CloakProfile.STRANGE;
        }
        if (item == ModItems.DOOM_POWER_TOKEN.get()) {
            return null;
        }
        if (item == ModItems.LOKI_POWER_TOKEN.get()) {
            return CloakProfile.LOKI;
        }
        if (item == ModItems.FIRE_GOD_POWER_TOKEN.get()) {
            return CloakProfile.FIRE_GOD;
        }
        // A vision token whose player carries any of these three tags gets no cloak; otherwise
        // VISION.
        if (item == ModItems.VISION_POWER_TOKEN.get()) {
            if (player.m_19880_().contains("galaxy_vision_human")
                    || player.m_19880_().contains("galaxy_vision_disguise")
                    || player.m_19880_().contains("galaxy_vision_block_disguise")) {
                return null;
            }
            return CloakProfile.VISION;
        }
        if (item == ModItems.THOR_POWER_TOKEN.get()) {
            return CloakProfile.THOR;
        }
        return null;
    }

    /**
     * Per-look settings: texture, y and z offsets after the body transform, and a factor on the
     * limb swing amount.
     */
    private enum CloakProfile {
        STRANGE(STRANGE_TEXTURE, -0.12D, 0.14D, 1.0F),
        DOOM(DOOM_TEXTURE, -0.10D, 0.16D, 0.92F),
        LOKI(LOKI_TEXTURE, -0.10D, 0.15D, 0.95F),
        FIRE_GOD(FIRE_GOD_TEXTURE, -0.08D, 0.17D, 1.08F),
        VISION(VISION_TEXTURE, -0.10D, 0.15D, 0.98F),
        THOR(THOR_TEXTURE, -0.10D, 0.16D, 1.04F);

        final ResourceLocation texture;
        final double offsetY;
        final double offsetZ;
        final float motionScale;

        CloakProfile(ResourceLocation texture, double offsetY, double offsetZ, float motionScale) {
            this.texture = texture;
            this.offsetY = offsetY;
            this.offsetZ = offsetZ;
            this.motionScale = motionScale;
        }
    }

    // Curios is looked up reflectively so the mod runs without it installed
    private static ItemStack getSuperpowerToken(LivingEntity entity) {
        // Walks CuriosApi.getCuriosInventory, resolve, the Optional handler and getCurios, keeps
        // only slot ids equal to superpowers or ending in :superpowers, and returns the first
        // non-empty stack by index. Map order decides between several matching slots. Any
        // Throwable, such as a missing class or method or a failed cast, falls through to
        // ItemStack.f_41583_.
        try {
            Class<?> apiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object lazy = apiClass.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, entity);
            Object resolved = lazy.getClass().getMethod("resolve").invoke(lazy);
            if (!(resolved instanceof Optional<?> optional) || optional.isEmpty()) {
                return ItemStack.f_41583_;
            }
            Object handler = optional.get();
            Object curios = handler.getClass().getMethod("getCurios").invoke(handler);
            if (!(curios instanceof Map<?, ?> map)) {
                return ItemStack.f_41583_;
            }
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // String.valueOf turns a null key into the text null, so it simply fails both
                // tests.
                String slot = String.valueOf(entry.getKey());
                if (!slot.equals("superpowers") && !slot.endsWith(":superpowers")) {
                    continue;
                }
                Object stackHandler = entry.getValue().getClass().getMethod("getStacks").invoke(entry.getValue());
                int size = (int) stackHandler.getClass().getMethod("getSlots").invoke(stackHandler);
                for (int i = 0; i < size; i++) {
                    Object stack = stackHandler.getClass().getMethod("getStackInSlot", int.class).invoke(stackHandler, i);
                    if (stack instanceof ItemStack itemStack && !itemStack.m_41619_()) {
                        return itemStack;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return ItemStack.f_41583_;
    }
}
