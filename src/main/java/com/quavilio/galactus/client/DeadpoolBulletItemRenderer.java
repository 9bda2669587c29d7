/*
 * Supplies the bullet item's renderer. It reuses SurturCrownItemRenderer's model loading with the
 * bullet model and texture and overrides only the per-context transform. Forge gets it through the
 * IClientItemExtensions passed to initialize, which builds the renderer on first request and
 * returns that same instance afterwards.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class DeadpoolBulletItemRenderer extends SurturCrownItemRenderer {
    private static final ResourceLocation MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_bullet.bbmodel");
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/item/deadpool_bullet.png");

    public DeadpoolBulletItemRenderer() {
        super(MODEL, TEXTURE);
    }

    public static void initialize(Consumer<IClientItemExtensions> consumer) {
        // Construction waits until getCustomRenderer is first called, so nothing is built at
        // registration.
        consumer.accept(new IClientItemExtensions() {
            private DeadpoolBulletItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new DeadpoolBulletItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    protected void applyDisplay(PoseStack pose, ItemDisplayContext context) {
        // Every context starts from this offset and the cases add to it. Example: GUI's second
        // m_85837_ adds (-0.05, -0.12, 0), giving (0.45, 0.38, 0.5) before its rotations.
        pose.m_85837_(0.5D, 0.5D, 0.5D);
        switch (context) {
            case GUI -> {
                pose.m_85837_(-0.05D, -0.12D, 0.0D);
                pose.m_252781_(Axis.f_252436_.m_252977_(32.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(-28.0F));
                pose.m_85841_(0.68F, 0.68F, 0.68F);
            }
            case GROUND -> {
                pose.m_85837_(0.0D, -0.18D, 0.0D);
                pose.m_85841_(0.46F, 0.46F, 0.46F);
            }
            case FIXED -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                pose.m_85841_(0.58F, 0.58F, 0.58F);
            }
            // Right-hand contexts turn +90 degrees and left-hand ones -90 about the same axis,
            // mirroring the model at the same 0.40 scale.
            case FIRST_PERSON_RIGHT_HAND, THIRD_PERSON_RIGHT_HAND -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                pose.m_85841_(0.40F, 0.40F, 0.40F);
            }
            case FIRST_PERSON_LEFT_HAND, THIRD_PERSON_LEFT_HAND -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
                pose.m_85841_(0.40F, 0.40F, 0.40F);
            }
            // Any other context, such as HEAD or NONE, gets only the 0.50 scale.
            default -> pose.m_85841_(0.50F, 0.50F, 0.50F);
        }
    }
}
