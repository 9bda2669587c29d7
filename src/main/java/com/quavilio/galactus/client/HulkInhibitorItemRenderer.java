/*
 * Draws the Hulk inhibitor item through the inherited SurturCrownItemRenderer logic, using its own
 * model and texture. initialize registers an IClientItemExtensions that creates the renderer on
 * the first getCustomRenderer call and then reuses it. applyDisplay places the model for each
 * display context. renderWorn draws the current model with OverlayTexture.f_118083_ from the
 * caller's pose.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class HulkInhibitorItemRenderer extends SurturCrownItemRenderer {
    private static final ResourceLocation MODEL = new ResourceLocation("galaxy", "models/entity/hulk_inhibitor.bbmodel");
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/item/hulk_inhibitor_worn.png");

    public HulkInhibitorItemRenderer() {
        super(MODEL, TEXTURE);
    }

    public void renderWorn(PoseStack pose, MultiBufferSource buffers, int light) {
        this.renderCurrentModel(pose, buffers, light, OverlayTexture.f_118083_);
    }

    public static void initialize(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private HulkInhibitorItemRenderer renderer;

            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created lazily and then reused for every later call on this extension instance.
                if (renderer == null) {
                    renderer = new HulkInhibitorItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    protected void applyDisplay(PoseStack pose, ItemDisplayContext context) {
        // The translation comes first, so later rotations and scales happen about the point 0.5,
        // 0.46, 0.5.
        pose.m_85837_(0.5D, 0.46D, 0.5D);
        switch (context) {
            // GUI tilts 24° about Axis.f_252529_ and -30° about Axis.f_252436_ at 0.62 scale,
            // larger than all other contexts; GROUND is smallest at 0.38.
            case GUI -> {
                pose.m_252781_(Axis.f_252529_.m_252977_(24.0F));
                pose.m_252781_(Axis.f_252436_.m_252977_(-30.0F));
                pose.m_85841_(0.62F, 0.62F, 0.62F);
            }
            case GROUND -> pose.m_85841_(0.38F, 0.38F, 0.38F);
            case FIXED -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                pose.m_85841_(0.46F, 0.46F, 0.46F);
            }
            case FIRST_PERSON_RIGHT_HAND, THIRD_PERSON_RIGHT_HAND -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                pose.m_85841_(0.46F, 0.46F, 0.46F);
            }
            // Left hands turn -90° instead of 90°, mirroring the right-hand case at the same 0.46
            // scale.
            case FIRST_PERSON_LEFT_HAND, THIRD_PERSON_LEFT_HAND -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
                pose.m_85841_(0.46F, 0.46F, 0.46F);
            }
            default -> pose.m_85841_(0.46F, 0.46F, 0.46F);
        }
    }
}
