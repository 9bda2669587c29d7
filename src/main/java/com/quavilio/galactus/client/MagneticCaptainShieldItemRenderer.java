/*
 * Supplies CaptainShieldItemRenderer with four model and texture pairs, from stage0 clean through
 * stage3 silver vibranium, and adjusts placement for the GUI and FIXED display contexts.
 * initialize registers an IClientItemExtensions whose getCustomRenderer creates the renderer on
 * first request and returns that same instance afterwards. All other contexts fall through to the
 * parent's applyDisplay.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class MagneticCaptainShieldItemRenderer extends CaptainShieldItemRenderer {
    /**
     * Both arrays list the stages in the same order, stage0 to stage3, under the models/entity/
     * and textures/item/ prefixes respectively.
     */
    private static final ResourceLocation[] MODELS = resources("models/entity/",
            "magnetic_captain_shield_stage0_clean.bbmodel",
            "magnetic_captain_shield_stage1_worn.bbmodel",
            "magnetic_captain_shield_stage2_heavily_worn.bbmodel",
            "magnetic_captain_shield_stage3_silver_vibranium.bbmodel");
    private static final ResourceLocation[] TEXTURES = resources("textures/item/",
            "magnetic_captain_shield_stage0_clean.png",
            "magnetic_captain_shield_stage1_worn.png",
            "magnetic_captain_shield_stage2_heavily_worn.png",
            "magnetic_captain_shield_stage3_silver_vibranium.png");

    public MagneticCaptainShieldItemRenderer() {
        super(MODELS, TEXTURES);
    }

    public static void initialize(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private MagneticCaptainShieldItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on the first call rather than at registration, then reused for every
                // later call on this extension.
                if (renderer == null) {
                    renderer = new MagneticCaptainShieldItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    protected void applyDisplay(PoseStack pose, ItemDisplayContext context) {
        // For GUI, the offset is made in two steps, 0.5 on each axis and then 0.01 more on y,
        // followed by m_252977_(2.0F) about f_252529_ and a scale of 0.62; returning here skips
        // the parent's handling entirely.
        if (context == ItemDisplayContext.GUI) {
            pose.m_85837_(0.5D, 0.5D, 0.5D);
            pose.m_85837_(0.0D, 0.01D, 0.0D);
            pose.m_252781_(Axis.f_252529_.m_252977_(2.0F));
            pose.m_85841_(0.62F, 0.62F, 0.62F);
            return;
        }
        if (context == ItemDisplayContext.FIXED) {
            // FIXED differs from GUI by a 180 turn about f_252436_, a 6 turn about f_252403_ and a
            // smaller scale of 0.58, and it also bypasses the parent.
            pose.m_85837_(0.5D, 0.5D, 0.5D);
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            pose.m_252781_(Axis.f_252403_.m_252977_(6.0F));
            pose.m_85841_(0.58F, 0.58F, 0.58F);
            return;
        }
        super.applyDisplay(pose, context);
    }
}
