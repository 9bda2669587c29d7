/*
 * Renders the hammer item through a custom renderer built on SurturCrownItemRenderer, giving the
 * superclass its model and plain texture. initialize hands over an IClientItemExtensions that
 * creates one renderer lazily and then reuses it. Each item draw positions the model for its
 * display context through applyDisplay. It then picks the plain or enchanted texture from
 * MjolnirItem.isEnchanted and adds a glow pass for enchanted stacks. The hand contexts also spin
 * the model by the wall clock while the holder is using the hammer and is not boosting.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.item.MjolnirItem;
import com.quavilio.galactus.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class MjolnirItemRenderer extends SurturCrownItemRenderer
{
    private static final ResourceLocation MODEL = new ResourceLocation("galaxy", "models/entity/mjolnir.bbmodel");
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/item/mjolnir.png");
    private static final ResourceLocation ENCHANTED_TEXTURE = new ResourceLocation("galaxy", "textures/item/mjolnir_enchanted.png");
    private static final ResourceLocation GLOW_TEXTURE = new ResourceLocation("galaxy", "textures/item/mjolnir_enchanted_glow.png");
    private static final int FULL_BRIGHT = 15_728_880;

    public MjolnirItemRenderer()
    {
        super(MODEL, TEXTURE);
    }

    public static void initialize(Consumer<IClientItemExtensions> consumer)
    {
        consumer.accept(new IClientItemExtensions()
        {
            // Null until the first getCustomRenderer call creates it; every later call returns
            // that same instance.
            private MjolnirItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer()
            {
                if(renderer == null)
                {
                    renderer = new MjolnirItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transform, PoseStack pose, MultiBufferSource buffers, int light, int overlay)
    {
        pose.m_85836_();
        // The display transforms stay between this method's m_85836_ and m_85849_, so they do not
        // carry over to whatever is drawn after the item.
        applyDisplay(pose, transform);
        boolean enchanted = MjolnirItem.isEnchanted(stack);
        renderCurrentModel(pose, buffers, light, overlay, enchanted ? ENCHANTED_TEXTURE : TEXTURE);
        if(enchanted)
        {
            renderGlowOverlay(pose, buffers, overlay);
        }
        pose.m_85849_();
    }

    @Override
    protected void applyDisplay(PoseStack pose, ItemDisplayContext transform)
    {
        // Half-unit shift on every axis before the per-context steps, so each case below rotates
        // and scales about that shifted origin.
        pose.m_85837_(0.5D, 0.5D, 0.5D);
        switch(transform)
        {
            case GUI ->
            {
                pose.m_85837_(0.0D, -0.06D, 0.0D);
                pose.m_252781_(Axis.f_252529_.m_252977_(-18.0F));
                pose.m_252781_(Axis.f_252436_.m_252977_(40.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(-18.0F));
                pose.m_85841_(0.72F, 0.72F, 0.72F);
            }
            case GROUND ->
            {
                pose.m_85837_(0.0D, -0.24D, 0.0D);
                pose.m_252781_(Axis.f_252403_.m_252977_(90.0F));
                pose.m_85841_(0.58F, 0.58F, 0.58F);
            }
            case FIXED ->
            {
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(-22.0F));
                pose.m_85841_(0.68F, 0.68F, 0.68F);
            }
            // Each left-hand case mirrors its right-hand one by negating the first translate
            // offset and the f_252436_ and f_252403_ angles; in third person the f_252529_
            // rotation keeps its +8 sign in both hands.
            case FIRST_PERSON_RIGHT_HAND ->
            {
                pose.m_85837_(0.20D, -0.035D, -0.34D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-92.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(-31.0F));
                pose.m_85841_(0.78F, 0.78F, 0.78F);
                applyHeldSpin(pose);
            }
            case FIRST_PERSON_LEFT_HAND ->
            {
                pose.m_85837_(-0.20D, -0.035D, -0.34D);
                pose.m_252781_(Axis.f_252436_.m_252977_(92.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(31.0F));
                pose.m_85841_(0.78F, 0.78F, 0.78F);
                applyHeldSpin(pose);
            }
            case THIRD_PERSON_RIGHT_HAND ->
            {
                pose.m_85837_(0.04D, -0.18D, -0.02D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(-8.0F));
                pose.m_252781_(Axis.f_252529_.m_252977_(8.0F));
                pose.m_85841_(0.64F, 0.64F, 0.64F);
                applyHeldSpin(pose);
            }
            case THIRD_PERSON_LEFT_HAND ->
            {
                pose.m_85837_(-0.04D, -0.18D, -0.02D);
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(8.0F));
                pose.m_252781_(Axis.f_252529_.m_252977_(8.0F));
                pose.m_85841_(0.64F, 0.64F, 0.64F);
                applyHeldSpin(pose);
            }
            // Every other context gets only the centring shift and a 0.62 scale, with no rotation
            // and no spin.
            default ->
            {
                pose.m_85841_(0.62F, 0.62F, 0.62F);
            }
        }
    }

    /**
     * Draws the model again under the current transform, inside its own nested pair, with
     * GLOW_TEXTURE at FULL_BRIGHT instead of the caller's light.
     */
    private void renderGlowOverlay(PoseStack pose, MultiBufferSource buffers, int overlay)
    {
        pose.m_85836_();
        renderCurrentModel(pose, buffers, FULL_BRIGHT, overlay, GLOW_TEXTURE);
        pose.m_85849_();
    }

    // Spins the held hammer while it is being used, unless the holder is boosting
    private static void applyHeldSpin(PoseStack pose)
    {
        Minecraft mc = Minecraft.m_91087_();
        // Prefers the player ThorClientEvents reports as being rendered and falls back to
        // mc.f_91074_; with neither, or when m_6117_ is false or m_21211_ is not the MJOLNIR item,
        // no spin is applied.
        AbstractClientPlayer holder = ThorClientEvents.getRenderingPlayer();
        if(holder == null)
        {
            holder = mc.f_91074_;
        }
        if(holder == null || !holder.m_6117_() || !holder.m_21211_().m_150930_(ModItems.MJOLNIR.get()))
        {
            return;
        }
        // The local player is matched by m_20148_ and reads boosting from
        // ThorClientEvents.isLocalBoosting; any other holder uses its own m_20142_ instead.
        boolean local = mc.f_91074_ != null && holder.m_20148_().equals(mc.f_91074_.m_20148_());
        boolean boost = local ? ThorClientEvents.isLocalBoosting() : holder.m_20142_();
        if(boost)
        {
            return;
        }
        // Angle comes from the wall clock, not ticks: the millisecond remainder 0–999 times 0.72
        // gives 0 to about 719 degrees, two turns per second, so 250 ms past the second gives 180;
        // all holders share that phase at a given instant.
        float angle = ((System.currentTimeMillis() % 1000L) * 0.72F);
        // Shift 0.14 along the second axis, rotate, then shift back, so the spin pivots about that
        // raised point instead of the current origin.
        pose.m_85837_(0.0D, 0.14D, 0.0D);
        pose.m_252781_(Axis.f_252403_.m_252977_(angle));
        pose.m_85837_(0.0D, -0.14D, 0.0D);
    }
}
