/*
 * Item renderer that reuses `SurturCrownItemRenderer`'s model drawing with its own model and
 * texture, changing only the pose per display context. `initialize` hands the client-extension
 * hook an object that builds the renderer on the first `getCustomRenderer` call and returns that
 * same instance afterwards.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class AsgardBeerItemRenderer extends SurturCrownItemRenderer {
    private static final ResourceLocation MODEL = new ResourceLocation("galaxy","models/entity/asgard_beer.bbmodel");
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/item/asgard_beer.png");

    public AsgardBeerItemRenderer() {
        super(MODEL, TEXTURE);
    }

    public static void initialize(Consumer<IClientItemExtensions> c){
        c.accept(new IClientItemExtensions() {
            // The cached renderer belongs to one extensions object, so each call to `initialize`
            // caches its own instance.
            private AsgardBeerItemRenderer r;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer(){
                if (r == null) r = new AsgardBeerItemRenderer();

                return r;
            }
        });
    }

    @Override
    public void m_108829_(
            ItemStack stack,
            ItemDisplayContext ctx,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay) {
        // This push pairs with the pop at the end, so the translations, rotations and scales below
        // don't carry over into whatever is rendered next.
        pose.m_85836_();
        // Moves the origin to the middle of the unit block space, raised by 0.18, before the
        // context-specific adjustments.
        pose.m_85837_(0.5D, 0.18D, 0.5D);

        switch (ctx) {
            case GUI -> {
                pose.m_252781_(Axis.f_252529_.m_252977_(18F));
                pose.m_252781_(Axis.f_252436_.m_252977_(-30F));
                pose.m_85841_(0.95F, 0.95F, 0.95F);
            }
            // The hand cases mirror each other: the x offset and the yaw rotation flip sign, while
            // the scale stays the same.
            case FIRST_PERSON_RIGHT_HAND -> {
                pose.m_85837_(0.18D, 0.05D, 0.0D);
                pose.m_252781_(Axis.f_252436_.m_252977_(20F));
                pose.m_85841_(0.78F, 0.78F, 0.78F);
            }
            case FIRST_PERSON_LEFT_HAND -> {
                pose.m_85837_(-0.18D, 0.05D, 0.0D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-20F));
                pose.m_85841_(0.78F, 0.78F, 0.78F);
            }
            case THIRD_PERSON_RIGHT_HAND -> {
                pose.m_85837_(0.08D, 0.06D, 0.0D);
                pose.m_85841_(0.72F, 0.72F, 0.72F);
            }
            case THIRD_PERSON_LEFT_HAND -> {
                pose.m_85837_(-0.08D, 0.06D, 0.0D);
                pose.m_85841_(0.72F, 0.72F, 0.72F);
            }
            // Every other context only scales to 0.75 around the shared origin.
            default -> pose.m_85841_(0.75F, 0.75F, 0.75F);
        }

        this.renderCurrentModel(pose, buffers, light, overlay);
        pose.m_85849_();
    }
}
