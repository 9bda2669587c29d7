/*
 * Supplies the stormbreaker item renderer: it hands its model and texture under the galaxy
 * namespace to the inherited renderer and adds its own placement for each display context.
 * initialize gives Forge a client item extension whose renderer is built on the first request and
 * reused after that. applyDisplay overrides the parent's hook to set an offset, rotations and a
 * scale per context.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class StormbreakerItemRenderer extends SurturCrownItemRenderer {
    private static final ResourceLocation MODEL = new ResourceLocation("galaxy", "models/entity/stormbreaker.bbmodel");
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/item/stormbreaker.png");

    /**
     * Both resources go to the parent constructor, and TEXTURE is passed again on each
     * renderEntityModel call.
     */
    public StormbreakerItemRenderer() { super(MODEL, TEXTURE); }

    /**
     * Draws through the inherited renderCurrentModel and always passes this item's texture.
     */
    public void renderEntityModel(PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        renderCurrentModel(pose, buffers, light, overlay, TEXTURE);
    }

    public static void initialize(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Each accept call gets its own extension and so its own renderer, created on the
            // first getCustomRenderer call; later calls on that extension return the same
            // instance.
            private StormbreakerItemRenderer renderer;
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new StormbreakerItemRenderer();
                return renderer;
            }
        });
    }

    @Override protected void applyDisplay(PoseStack pose, ItemDisplayContext context) {
        // Every context starts from the centre of the unit cube (0.5 on each axis). The cases then
        // add an offset, rotations in degrees applied in the listed order, and a uniform scale.
        pose.m_85837_(0.5, 0.5, 0.5);
        switch (context) {
            case GUI -> {
                pose.m_85837_(0.0D, -0.02D, 0.0D);
                pose.m_252781_(Axis.f_252529_.m_252977_(-18.0F));
                pose.m_252781_(Axis.f_252436_.m_252977_(38.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(-28.0F));
                pose.m_85841_(0.74F, 0.74F, 0.74F);
            }
            case GROUND -> {
                pose.m_85837_(0.0D, -0.28D, 0.0D);
                pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                pose.m_85841_(0.58F, 0.58F, 0.58F);
            }
            case FIXED -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(-20.0F));
                pose.m_85841_(0.68F, 0.68F, 0.68F);
            }
            case FIRST_PERSON_RIGHT_HAND -> {
                pose.m_85837_(0.18D, -0.10D, -0.38D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-94.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(-50.0F));
                pose.m_252781_(Axis.f_252529_.m_252977_(-8.0F));
                pose.m_85841_(0.82F, 0.82F, 0.82F);
            }
            // Mirrors the right-hand case: the X offset and the Z rotation change sign, and the
            // other values match.
            case FIRST_PERSON_LEFT_HAND -> {
                pose.m_85837_(-0.18D, -0.10D, -0.38D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-94.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(50.0F));
                pose.m_252781_(Axis.f_252529_.m_252977_(-8.0F));
                pose.m_85841_(0.82F, 0.82F, 0.82F);
            }
            case THIRD_PERSON_RIGHT_HAND -> {
                pose.m_85837_(0.04D, -0.20D, -0.02D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(-6.0F));
                pose.m_252781_(Axis.f_252529_.m_252977_(10.0F));
                pose.m_85841_(0.72F, 0.72F, 0.72F);
            }
            // Mirrors the right-hand pose the same way, with the X offset and the Z rotation
            // flipped in sign.
            case THIRD_PERSON_LEFT_HAND -> {
                pose.m_85837_(-0.04D, -0.20D, -0.02D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(6.0F));
                pose.m_252781_(Axis.f_252529_.m_252977_(10.0F));
                pose.m_85841_(0.72F, 0.72F, 0.72F);
            }
            // Any context not listed keeps only the centring move and a 0.66 scale, with no
            // rotation.
            default -> pose.m_85841_(0.66F, 0.66F, 0.66F);
        }
    }
}
