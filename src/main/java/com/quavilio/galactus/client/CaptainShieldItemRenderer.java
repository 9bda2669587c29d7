/*
 * Renders the shield item by delegating to one of four SurturCrownItemRenderer instances, one per
 * damage stage, each built from a matching model and texture pair. Rendering first applies a
 * placement for the display context, then calls renderCurrentModel on the stage chosen by
 * CaptainShieldItem.getDamageStage. initialize hands Forge an extensions object that creates the
 * renderer the first time it is asked for it. The protected constructor lets a subclass supply its
 * own four models and textures.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.CaptainShieldItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class CaptainShieldItemRenderer extends SurturCrownItemRenderer {
    /**
     * The array index equals the damage stage, 0 to 3, and ORDINARY_TEXTURES follows the same
     * order.
     */
    private static final ResourceLocation[] ORDINARY_MODELS = resources("models/entity/",
            "captain_shield_stage0_clean.bbmodel", "captain_shield_stage1_worn.bbmodel",
            "captain_shield_stage2_heavily_worn.bbmodel", "captain_shield_stage3_broken.bbmodel");
    private static final ResourceLocation[] ORDINARY_TEXTURES = resources("textures/item/",
            "captain_shield_stage0_clean.png", "captain_shield_stage1_worn.png",
            "captain_shield_stage2_heavily_worn.png", "captain_shield_stage3_broken.png");
    /**
     * stages[i] pairs models[i] with textures[i], so each stage draws its own model with its own
     * texture.
     */
    private final SurturCrownItemRenderer[] stages;

    public CaptainShieldItemRenderer() { this(ORDINARY_MODELS, ORDINARY_TEXTURES); }

    protected CaptainShieldItemRenderer(ResourceLocation[] models, ResourceLocation[] textures) {
        super(models[0], textures[0]);
        // Exactly four models and four textures are required, otherwise an
        // IllegalArgumentException is thrown.
        if (models.length != 4 || textures.length != 4) throw new IllegalArgumentException("Captain shield renderer needs exactly four damage stages");
        stages = new SurturCrownItemRenderer[4];
        for (int i = 0; i < 4; i++) stages[i] = new SurturCrownItemRenderer(models[i], textures[i]);
    }

    protected static ResourceLocation[] resources(String prefix, String... names) {
        ResourceLocation[] result = new ResourceLocation[names.length];
        // Each result is the prefix joined to a name in the galaxy namespace. Example:
        // "models/entity/" and "captain_shield_stage0_clean.bbmodel" give
        // galaxy:models/entity/captain_shield_stage0_clean.bbmodel.
        for (int i = 0; i < names.length; i++) result[i] = new ResourceLocation("galaxy", prefix + names[i]);
        return result;
    }

    public static void initialize(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private CaptainShieldItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on the first request and then reused by this extensions object.
                if (renderer == null) renderer = new CaptainShieldItemRenderer();
                return renderer;
            }
        });
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack pose, MultiBufferSource buffer, int light, int overlay) {
        pose.m_85836_();
        applyDisplay(pose, displayContext);
        // getDamageStage is used directly as the index, so it must return 0 to 3. Any other value
        // throws ArrayIndexOutOfBoundsException.
        stages[CaptainShieldItem.getDamageStage(stack)].renderCurrentModel(pose, buffer, light, overlay);
        pose.m_85849_();
    }

    @Override
    protected void applyDisplay(PoseStack pose, ItemDisplayContext displayContext) {
        // Every context starts from the same 0.5 offset on all three axes before its own
        // adjustments.
        pose.m_85837_(0.5D, 0.5D, 0.5D);
        switch (displayContext) {
            // GUI adds a 0.07 downward nudge and a 0.66 factor.
            case GUI -> { pose.m_85837_(0.0D, -0.07D, 0.0D); pose.m_252781_(Axis.f_252529_.m_252977_(0.0F)); pose.m_252781_(Axis.f_252436_.m_252977_(0.0F)); pose.m_252781_(Axis.f_252403_.m_252977_(0.0F)); pose.m_85841_(0.66F, 0.66F, 0.66F); }
            case GROUND -> { pose.m_252781_(Axis.f_252529_.m_252977_(90.0F)); pose.m_85841_(0.46F, 0.46F, 0.46F); }
            case FIXED -> { pose.m_252781_(Axis.f_252436_.m_252977_(180.0F)); pose.m_85841_(0.58F, 0.58F, 0.58F); }
            case FIRST_PERSON_RIGHT_HAND -> {
                // blocking holds only when f_91074_ is non-null, its m_6117_() is true and its
                // m_21211_() item is a CaptainShieldItem. In that case a larger 0.91 placement is
                // used, otherwise the 0.78 idle placement.
                boolean blocking = Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_().f_91074_.m_6117_() && Minecraft.m_91087_().f_91074_.m_21211_().m_41720_() instanceof CaptainShieldItem;
                if (blocking) { pose.m_85837_(0.02D, -0.16D, -0.08D); pose.m_252781_(Axis.f_252436_.m_252977_(180.0F)); pose.m_252781_(Axis.f_252403_.m_252977_(2.0F)); pose.m_85841_(0.91F, 0.91F, 0.91F); }
                else { pose.m_85837_(-0.20D, -0.45D, 0.04D); pose.m_252781_(Axis.f_252436_.m_252977_(180.0F)); pose.m_252781_(Axis.f_252403_.m_252977_(10.0F)); pose.m_85841_(0.78F, 0.78F, 0.78F); }
            }
            // The left hand mirrors the right: the x offsets and the final angle change sign, and
            // the other values stay the same.
            case FIRST_PERSON_LEFT_HAND -> {
                boolean blocking = Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_().f_91074_.m_6117_() && Minecraft.m_91087_().f_91074_.m_21211_().m_41720_() instanceof CaptainShieldItem;
                if (blocking) { pose.m_85837_(-0.02D, -0.16D, -0.08D); pose.m_252781_(Axis.f_252436_.m_252977_(180.0F)); pose.m_252781_(Axis.f_252403_.m_252977_(-2.0F)); pose.m_85841_(0.91F, 0.91F, 0.91F); }
                else { pose.m_85837_(0.20D, -0.45D, 0.04D); pose.m_252781_(Axis.f_252436_.m_252977_(180.0F)); pose.m_252781_(Axis.f_252403_.m_252977_(-10.0F)); pose.m_85841_(0.78F, 0.78F, 0.78F); }
            }
            // The third-person hands mirror each other in the same way, through the signs of x,
            // the ±90 angle and the ±8 angle.
            case THIRD_PERSON_RIGHT_HAND -> { pose.m_85837_(0.16D, 0.10D, -0.04D); pose.m_252781_(Axis.f_252529_.m_252977_(90.0F)); pose.m_252781_(Axis.f_252436_.m_252977_(90.0F)); pose.m_252781_(Axis.f_252403_.m_252977_(-8.0F)); pose.m_85841_(0.78F, 0.78F, 0.78F); }
            case THIRD_PERSON_LEFT_HAND -> { pose.m_85837_(-0.16D, 0.10D, -0.04D); pose.m_252781_(Axis.f_252529_.m_252977_(90.0F)); pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F)); pose.m_252781_(Axis.f_252403_.m_252977_(8.0F)); pose.m_85841_(0.78F, 0.78F, 0.78F); }
            // Any other context gets only a uniform 0.58 factor after the shared offset.
            default -> pose.m_85841_(0.58F, 0.58F, 0.58F);
        }
    }
}
