/*
 * Draws a shotgun item model with a keyframed firing animation and a small idle sway. triggerShot
 * stamps a static clock value that every instance reads. Each frame, the render method turns the
 * time since that stamp into t and plays the shot pose while t is between 0 and 0.72; otherwise it
 * plays the sway. The body and four separate parts are each placed by applyBone. Their offsets,
 * angles and scales come from piecewise-linear sample curves.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class DeadpoolShotgunItemRenderer extends SurturCrownItemRenderer {
    private static final ResourceLocation MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_shotgun.bbmodel");
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/item/deadpool_shotgun.png");
    private static final ResourceLocation FX_TEXTURE = new ResourceLocation("galaxy", "textures/item/deadpool_shotgun_fx.png");
    private static final ResourceLocation BOOM_MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_shotgun_boom.bbmodel");
    private static final ResourceLocation PUMP_MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_shotgun_pump.bbmodel");
    private static final ResourceLocation PUMP_HANDLE_MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_shotgun_pump_handle.bbmodel");
    private static final ResourceLocation CASING_MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_shotgun_casing.bbmodel");

    /**
     * Static, so one triggerShot animates every instance of this renderer. If the clock reads zero
     * or more, this start value makes t at least 10, well past 0.72, so rendering begins in the
     * idle pose.
     */
    private static volatile long shotAt = -10000L;

    private final PartRenderer boom = new PartRenderer(BOOM_MODEL, TEXTURE);
    private final PartRenderer pump = new PartRenderer(PUMP_MODEL, TEXTURE);
    private final PartRenderer pumpHandle = new PartRenderer(PUMP_HANDLE_MODEL, TEXTURE);
    private final PartRenderer casing = new PartRenderer(CASING_MODEL, FX_TEXTURE);

    public DeadpoolShotgunItemRenderer() {
        super(MODEL, TEXTURE);
    }

    public static void triggerShot() {
        shotAt = Util.m_137550_();
    }

    public static void initialize(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built on the first getCustomRenderer call and then reused, so each extension object
            // hands back a single renderer.
            private DeadpoolShotgunItemRenderer r;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (r == null) {
                    r = new DeadpoolShotgunItemRenderer();
                }

                return r;
            }
        });
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext c, PoseStack p, MultiBufferSource b, int l, int o) {
        // Paired with the closing call at the end, so the display, root and part transforms stay
        // local to this item.
        p.m_85836_();
        applyDisplay(p, c);

        // Dividing by 1000 puts t in the same units as the key times given to sample.
        float t = (Util.m_137550_() - shotAt) / 1000F;
        // A t before the stamp, or past the last key at 0.72, counts as not shooting.
        boolean shot = t >= 0.0F && t <= 0.72F;

        if (shot) applyRootShot(p, t);
        else applyIdle(p);

        // Draws the body after the root transform, so every part below inherits the recoil or the
        // sway.
        renderCurrentModel(p, b, l, o);

        // Main compartment: only drawn while a shot animation is playing.
        renderAnimatedPart(boom, p, b, l, o,
                new float[]{0.5F, 0.14611F, 3.20529F}, new float[]{0, 0, 0},
                new float[]{0, 0, 0},
                new float[]{sample(t, new float[]{0, .03F, .055F, .14F, .20F, .72F}, new float[]{0, 0, -15, -15, 0, 0}), 0, 0}, new float[]{1, 1, 1}, shot);

        // Front pump: slides along Z during the pump stroke.
        renderAnimatedPart(pump, p, b, l, o,
                new float[]{0, 0, 0}, new float[]{0, 0, 0},
                new float[]{0, 0, sample(t, new float[]{0, .17F, .24F, .34F, .48F, .72F}, new float[]{0, 0, 2.65F, 2.65F, 0, 0})}, new float[]{0, 0, 0}, new float[]{1, 1, 1}, true);

        // Pump handle: tilts around X during the pump stroke.
        renderAnimatedPart(pumpHandle, p, b, l, o,
                new float[]{0.5F, 1.61F, 3.65245F}, new float[]{0, 0, 0},
                new float[]{0, 0, 0},
                new float[]{sample(t, new float[]{0, .18F, .26F, .36F, .49F, .72F}, new float[]{0, 0, -12, -12, 0, 0}), 0, 0}, new float[]{1, 1, 1}, true);

        // Ejected shell casing, scaled in and out over its flight.
        if (shot) {
            // Scale ramps from 0 to 1 between .205 and .22, holds until .56, then shrinks to 0 by
            // .58. Values up to 0.02 skip the draw rather than render a near-invisible casing.
            float launch = sample(t, new float[]{0F, .205F, .22F, .56F, .58F, .72F}, new float[]{0, 0, 1, 1, 0, 0});
            if (launch > 0.02F) {
                // At t = 0.35 the segment from .29 to .42 gives p ≈ 0.46, so dx ≈ 2.2 + 2.0 × 0.46
                // ≈ 3.12. The other curves share these key times.
                float dx = sample(t, new float[]{0F, .21F, .29F, .42F, .56F, .72F}, new float[]{0, 0, 2.2F, 4.2F, 5.8F, 5.8F});
                float dy = sample(t, new float[]{0F, .21F, .29F, .42F, .56F, .72F}, new float[]{0, 0, 2.4F, 4.4F, 2.7F, 2.7F});
                float dz = sample(t, new float[]{0F, .21F, .29F, .42F, .56F, .72F}, new float[]{0, 0, 1.0F, 2.5F, 4.7F, 4.7F});
                float rx = sample(t, new float[]{0F, .21F, .29F, .42F, .56F, .72F}, new float[]{0, 0, 70, 190, 360, 360});
                float ry = sample(t, new float[]{0F, .21F, .29F, .42F, .56F, .72F}, new float[]{0, 0, 120, 310, 560, 560});
                float rz = sample(t, new float[]{0F, .21F, .29F, .42F, .56F, .72F}, new float[]{0, 0, 95, 220, 410, 410});
                renderAnimatedPart(casing, p, b, l, o,
                        new float[]{1.10F, 1.45F, -.30F}, new float[]{0, 0, 0},
                        new float[]{dx, dy, dz}, new float[]{rx, ry, rz}, new float[]{launch, launch, launch}, true);
            }
        }

        p.m_85849_();
    }

    /**
     * Recoil rises from .035 to .055 and eases back to rest by .26. At its peak the gun is pushed
     * 1.10 along Z and tipped 7.5 degrees about X around the same pivot the idle sway uses.
     */
    private static void applyRootShot(PoseStack p, float t) {
        float py = sample(t, new float[]{0F, .035F, .055F, .13F, .26F, .72F}, new float[]{0, 0, .10F, .04F, 0, 0});
        float pz = sample(t, new float[]{0F, .035F, .055F, .13F, .26F, .72F}, new float[]{0, 0, 1.10F, .35F, 0, 0});
        float rx = sample(t, new float[]{0F, .035F, .055F, .13F, .26F, .72F}, new float[]{0, 0, 7.5F, 2.2F, 0, 0});
        applyBone(p, new float[]{.5F, -.025F, 3.25F}, new float[]{0, py, pz}, new float[]{rx, 0, 0}, new float[]{1, 1, 1});
    }

    private static void applyIdle(PoseStack p) {
        // The remainder maps the clock to [0, 2), so sin(π·x) runs one full cycle every 2000
        // units, giving a wave between -1 and 1.
        float wave = (float) Math.sin(Math.PI * ((Util.m_137550_() % 2000L) / 1000.0F));
        applyBone(p, new float[]{.5F, -.025F, 3.25F}, new float[]{0, .03F * wave, .02F * wave}, new float[]{.25F * wave, 0, .15F * wave}, new float[]{1, 1, 1});
    }

    private static void renderAnimatedPart(PartRenderer part, PoseStack p, MultiBufferSource b, int l, int o,
                                           float[] pivot, float[] bind, float[] pos, float[] rot, float[] scale, boolean visible) {
        // Hidden parts return before any transform, so nothing needs undoing.
        if (!visible) return;
        p.m_85836_();
        // The bind angles are added to the animated rotation per axis before the bone is applied.
        applyBone(p, pivot, pos, new float[]{bind[0] + rot[0], bind[1] + rot[1], bind[2] + rot[2]}, scale);
        part.renderPart(p, b, l, o);
        p.m_85849_();
    }

    private static void applyBone(PoseStack p, float[] pivot, float[] pos, float[] rotDegrees, float[] scale) {
        // Pivot and offset are in sixteenths of a block. Rotation and scale act about the pivot
        // because of the matching negative translation at the end. Reordering these calls would
        // swing parts around the model origin instead.
        p.m_85837_(pivot[0] / 16.0, pivot[1] / 16.0, pivot[2] / 16.0);
        p.m_85837_(pos[0] / 16.0, pos[1] / 16.0, pos[2] / 16.0);
        // Rotations apply X, then Y, then Z, in degrees.
        p.m_252781_(Axis.f_252529_.m_252977_(rotDegrees[0]));
        p.m_252781_(Axis.f_252436_.m_252977_(rotDegrees[1]));
        p.m_252781_(Axis.f_252403_.m_252977_(rotDegrees[2]));
        p.m_85841_(scale[0], scale[1], scale[2]);
        p.m_85837_(-pivot[0] / 16.0, -pivot[1] / 16.0, -pivot[2] / 16.0);
    }

    /**
     * Key times must be ascending and the same length as values. A t before the first key returns
     * the first value, and a t past the last key returns the last value.
     */
    private static float sample(float t, float[] keysSeconds, float[] values) {
        if (t <= keysSeconds[0]) return values[0];
        for (int i = 1; i < keysSeconds.length; i++) {
            if (t <= keysSeconds[i]) {
                // The .0001 floor keeps duplicate key times from dividing by zero.
                float span = Math.max(.0001F, keysSeconds[i] - keysSeconds[i - 1]);
                // Example: for keys .14 and .20 with values -15 and 0, t = .17 gives p = 0.5 and a
                // result of -7.5.
                float p = (t - keysSeconds[i - 1]) / span;
                return values[i - 1] + (values[i] - values[i - 1]) * p;
            }
        }
        return values[values.length - 1];
    }

    @Override
    protected void applyDisplay(PoseStack p, ItemDisplayContext c) {
        // Recentres on the middle of the item space before each context's own offsets.
        p.m_85837_(.5, .5, .5);
        switch (c) {
            case GUI -> {
                p.m_85837_(0, -.03, 0);
                p.m_252781_(Axis.f_252529_.m_252977_(20));
                p.m_252781_(Axis.f_252436_.m_252977_(42));
                p.m_252781_(Axis.f_252403_.m_252977_(-5));
                p.m_85841_(.72F, .72F, .72F);
            }
            case FIRST_PERSON_RIGHT_HAND -> {
                p.m_85837_(.13, -.12, -.28);
                p.m_252781_(Axis.f_252529_.m_252977_(-4));
                p.m_85841_(.82F, .82F, .82F);
            }
            // Mirrors the right hand with the X offset negated.
            case FIRST_PERSON_LEFT_HAND -> {
                p.m_85837_(-.13, -.12, -.28);
                p.m_252781_(Axis.f_252529_.m_252977_(-4));
                p.m_85841_(.82F, .82F, .82F);
            }
            case THIRD_PERSON_RIGHT_HAND -> {
                p.m_85837_(.04, -.08, -.04);
                p.m_252781_(Axis.f_252529_.m_252977_(-10));
                p.m_85841_(.72F, .72F, .72F);
            }
            case THIRD_PERSON_LEFT_HAND -> {
                p.m_85837_(-.04, -.08, -.04);
                p.m_252781_(Axis.f_252529_.m_252977_(-10));
                p.m_85841_(.72F, .72F, .72F);
            }
            case GROUND -> {
                p.m_85837_(0, -.20, 0);
                p.m_252781_(Axis.f_252436_.m_252977_(90));
                p.m_85841_(.64F, .64F, .64F);
            }
            case FIXED -> {
                p.m_252781_(Axis.f_252436_.m_252977_(90));
                p.m_85841_(.68F, .68F, .68F);
            }
            // Any context not listed only gets a uniform scale.
            default -> p.m_85841_(.68F, .68F, .68F);
        }
    }

    /**
     * Reuses the parent's model and texture loading for one sub-model. Its renderPart exposes the
     * current-model draw to the outer class.
     */
    private static final class PartRenderer extends SurturCrownItemRenderer {
        private PartRenderer(ResourceLocation model, ResourceLocation texture) {
            super(model, texture);
        }

        private void renderPart(PoseStack p, MultiBufferSource b, int l, int o) {
            renderCurrentModel(p, b, l, o);
        }
    }
}
