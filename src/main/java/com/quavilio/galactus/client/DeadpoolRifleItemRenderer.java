/*
 * Draws an animated rifle item as a main model plus five separately loaded parts, all placed under
 * one shared root transform. A static shot timestamp, set by triggerShot, decides each frame
 * whether the root and parts play a 0.34-second firing animation or a slow idle sway. Each frame
 * applies the display-context placement, then the root animation, then renders the main model and
 * each part inside its own m_85836_/m_85849_ bracket, so part offsets stay local while recoil
 * carries every part. Keyframe tracks are read through sample and applied around pivot points by
 * applyBone.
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

/**
 * Gets model loading and renderCurrentModel from SurturCrownItemRenderer, fed MODEL and TEXTURE by
 * the constructor; the parts below reuse that same base through PartRenderer.
 */
public final class DeadpoolRifleItemRenderer extends SurturCrownItemRenderer {
    private static final ResourceLocation MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_rifle.bbmodel");
    private static final ResourceLocation TEXTURE = new ResourceLocation("galaxy", "textures/item/deadpool_rifle.png");
    /**
     * Only the casing part uses this texture; every other part shares TEXTURE with the main model.
     */
    private static final ResourceLocation FX_TEXTURE = new ResourceLocation("galaxy", "textures/item/deadpool_rifle_fx.png");
    private static final ResourceLocation GROUP4_MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_rifle_group4.bbmodel");
    private static final ResourceLocation MAG_MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_rifle_magazine.bbmodel");
    private static final ResourceLocation BOLT_MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_rifle_bolt.bbmodel");
    private static final ResourceLocation TRIGGER_MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_rifle_trigger.bbmodel");
    private static final ResourceLocation CASING_MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_rifle_casing.bbmodel");

    /**
     * Static, so one shot animates every instance of this renderer; volatile because triggerShot
     * may write it from a different thread than the one rendering. Starting 10 000 clock units
     * below zero keeps t far above 0.34 until the first shot whenever the clock reads zero or
     * more, so idle is drawn.
     */
    private static volatile long shotAt = -10_000L;

    /**
     * Each renderer instance owns its own set of part renderers, built once with the instance
     * rather than per frame.
     */
    private final PartRenderer group4 = new PartRenderer(GROUP4_MODEL, TEXTURE);
    private final PartRenderer magazine = new PartRenderer(MAG_MODEL, TEXTURE);
    private final PartRenderer bolt = new PartRenderer(BOLT_MODEL, TEXTURE);
    private final PartRenderer trigger = new PartRenderer(TRIGGER_MODEL, TEXTURE);
    private final PartRenderer casing = new PartRenderer(CASING_MODEL, FX_TEXTURE);

    public DeadpoolRifleItemRenderer() {
        super(MODEL, TEXTURE);
    }

    /**
     * Records the clock reading that render subtracts from the current reading to get seconds
     * since the shot.
     */
    public static void triggerShot() {
        shotAt = Util.m_137550_();
    }

    /**
     * Each call registers a separate extension object that holds its own renderer.
     */
    public static void initialize(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private DeadpoolRifleItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built lazily on the first getCustomRenderer call and reused
                // after that.
                if (renderer == null) {
                    renderer = new DeadpoolRifleItemRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void m_108829_(
            ItemStack stack,
            ItemDisplayContext context,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay
    ) {
        pose.m_85836_();
        applyRifleDisplay(pose, context);

        // Dividing the clock difference by 1000 gives seconds, the unit every keyframe time below
        // uses.
        float t = (Util.m_137550_() - shotAt) / 1000.0F;
        // Only the window from 0 to 0.34 plays the shot; a shotAt later than the current reading
        // gives a negative t, which also falls back to idle.
        boolean shooting = t >= 0.0F && t <= 0.34F;
        if (shooting) {
            applyRootShot(pose, t);
        } else {
            applyIdle(pose);
        }

        // The main model is drawn after the root transform, so it recoils or sways with the parts.
        renderCurrentModel(pose, buffers, light, overlay);

        // group4 sits still apart from a fixed rest rotation of 10 on the first axis; its pos and
        // rot tracks stay zero.
        renderPart(group4, pose, buffers, light, overlay,
                new float[] { 0.5F, 4.9F, 5.0F },
                new float[] { 10.0F, 0.0F, 0.0F },
                new float[] { 0.0F, 0.0F, 0.0F },
                new float[] { 0.0F, 0.0F, 0.0F },
                new float[] { 1.0F, 1.0F, 1.0F },
                true);

        renderPart(magazine, pose, buffers, light, overlay,
                new float[] { -0.5F, 6.1F, 10.0F },
                new float[] { -7.42145F, 1.07603F, -0.21371F },
                new float[] { 0.0F, 0.0F, 0.0F },
                new float[] { 0.0F, 0.0F, 0.0F },
                new float[] { 1.0F, 1.0F, 1.0F },
                true);

        // The bolt slides back along Z and returns; at t = 0.1, between keys 0.075 and 0.12, p =
        // 0.025 / 0.045 ≈ 0.556, so boltZ ≈ 2.90 + 0.20 × 0.556 ≈ 3.01.
        float boltZ = shooting
                ? sample(t, new float[] { 0.00F, 0.05F, 0.075F, 0.12F, 0.19F, 0.28F, 0.34F },
                    new float[] { 0.00F, 0.00F, 2.90F, 3.10F, 0.65F, 0.00F, 0.00F })
                : 0.0F;
        float boltR = shooting
                ? sample(t, new float[] { 0.00F, 0.075F, 0.12F, 0.20F, 0.28F, 0.34F },
                    new float[] { 0.00F, 7.00F, 9.00F, 2.00F, 0.00F, 0.00F })
                : 0.0F;
        renderPart(bolt, pose, buffers, light, overlay,
                new float[] { 0.9F, 8.65F, 2.0F },
                new float[] { 0.0F, 0.0F, 0.0F },
                new float[] { 0.0F, 0.0F, boltZ },
                new float[] { 0.0F, 0.0F, boltR },
                new float[] { 1.0F, 1.0F, 1.0F },
                true);

        // The trigger pulls to -20 on its first axis between 0.02 and 0.04, holds until 0.09 and
        // is back at rest by 0.16.
        float triggerR = shooting
                ? sample(t, new float[] { 0.00F, 0.02F, 0.04F, 0.09F, 0.16F, 0.34F },
                    new float[] { 0.0F, 0.0F, -20.0F, -20.0F, 0.0F, 0.0F })
                : 0.0F;
        renderPart(trigger, pose, buffers, light, overlay,
                new float[] { -0.5F, 6.0F, 6.4F },
                new float[] { 0.0F, 0.0F, 0.0F },
                new float[] { 0.0F, 0.0F, 0.0F },
                new float[] { triggerR, 0.0F, 0.0F },
                new float[] { 1.0F, 1.0F, 1.0F },
                true);

        // s rests at 0.20, so the s > 0.22 test shows the casing only from about t ≈ 0.0703 to t ≈
        // 0.2993. Position and rotation are sampled no later than 0.28, so the casing holds its
        // last pose while it shrinks and the tracks' return to 0 is never drawn.
        if (shooting) {
            float s = sample(t, new float[] { 0.00F, 0.07F, 0.09F, 0.26F, 0.30F, 0.34F },
                    new float[] { 0.20F, 0.20F, 1.35F, 1.35F, 0.20F, 0.20F });
            float ct = Math.min(t, 0.28F);
            // At ct = 0.2, between keys 0.18 and 0.23, p = 0.4, so px = 3.22 + 1.495 × 0.4 ≈ 3.82.
            float px = sample(ct, new float[] { 0.00F, 0.09F, 0.13F, 0.18F, 0.23F, 0.28F, 0.30F, 0.34F },
                    new float[] { 0.00F, 0.00F, 1.61F, 3.22F, 4.715F, 5.75F, 0.00F, 0.00F });
            float py = sample(ct, new float[] { 0.00F, 0.09F, 0.13F, 0.18F, 0.23F, 0.28F, 0.30F, 0.34F },
                    new float[] { 0.00F, 0.00F, 1.43F, 2.64F, 3.19F, 2.20F, 0.00F, 0.00F });
            float pz = sample(ct, new float[] { 0.00F, 0.09F, 0.13F, 0.18F, 0.23F, 0.28F, 0.30F, 0.34F },
                    new float[] { 0.00F, 0.00F, 0.69F, 2.07F, 3.68F, 5.06F, 0.00F, 0.00F });
            float rx = sample(ct, new float[] { 0.00F, 0.09F, 0.12F, 0.18F, 0.23F, 0.28F, 0.30F, 0.34F },
                    new float[] { 0.00F, 0.00F, 55.0F, 170.0F, 290.0F, 430.0F, 0.00F, 0.00F });
            float ry = sample(ct, new float[] { 0.00F, 0.09F, 0.12F, 0.18F, 0.23F, 0.28F, 0.30F, 0.34F },
                    new float[] { 0.00F, 0.00F, 110.0F, 260.0F, 420.0F, 620.0F, 0.00F, 0.00F });
            float rz = sample(ct, new float[] { 0.00F, 0.09F, 0.12F, 0.18F, 0.23F, 0.28F, 0.30F, 0.34F },
                    new float[] { 0.00F, 0.00F, 95.0F, 210.0F, 335.0F, 470.0F, 0.00F, 0.00F });

            if (s > 0.22F) {
                renderPart(casing, pose, buffers, light, overlay,
                        new float[] { 1.15F, 8.65F, 1.5F },
                        new float[] { 0.0F, 0.0F, 0.0F },
                        new float[] { px, py, pz },
                        new float[] { rx, ry, rz },
                        new float[] { s, s, s },
                        true);
            }
        }

        // Matches the bracket opened at the start of render, so no transform from this item
        // reaches later draws.
        pose.m_85849_();
    }

    /**
     * Moves the whole rifle about pivot (0, 6, 9): nothing for the first 0.03 s, peak kick of 1.60
     * on Z and 10 on the X rotation at 0.055, then easing back to zero by 0.34.
     */
    private static void applyRootShot(PoseStack pose, float t) {
        float y = sample(t, new float[] { 0.000F, 0.030F, 0.055F, 0.095F, 0.180F, 0.340F },
                new float[] { 0.00F, 0.00F, 0.00F, 0.08F, 0.03F, 0.00F });
        float z = sample(t, new float[] { 0.000F, 0.030F, 0.055F, 0.095F, 0.180F, 0.340F },
                new float[] { 0.00F, 0.00F, 1.60F, 0.85F, 0.25F, 0.00F });
        float rx = sample(t, new float[] { 0.000F, 0.030F, 0.055F, 0.095F, 0.180F, 0.340F },
                new float[] { 0.00F, 0.00F, 10.0F, 5.0F, 1.4F, 0.00F });
        float rz = sample(t, new float[] { 0.000F, 0.030F, 0.055F, 0.095F, 0.180F, 0.340F },
                new float[] { 0.00F, 0.00F, -0.9F, 0.3F, 0.00F, 0.00F });
        applyBone(pose, new float[] { 0.0F, 6.0F, 9.0F }, new float[] { 0.0F, y, z }, new float[] { rx, 0.0F, rz }, new float[] { 1.0F, 1.0F, 1.0F });
    }

    private static void applyIdle(PoseStack pose) {
        // phase runs from 0 up to 2 over each 2500 clock units, so wave completes one full sine
        // cycle in that time; at remainder 625, phase = 0.5 and wave = 1, giving offsets 0.025 and
        // 0.018 and angles 0.2 and 0.1.
        float phase = (Util.m_137550_() % 2500L) / 1250.0F;
        float wave = (float) Math.sin(Math.PI * phase);
        applyBone(pose, new float[] { 0.0F, 6.0F, 9.0F },
                new float[] { 0.0F, 0.025F * wave, 0.018F * wave },
                new float[] { 0.2F * wave, 0.0F, 0.1F * wave },
                new float[] { 1.0F, 1.0F, 1.0F });
    }

    /**
     * The bracket around applyBone keeps each part's offsets from stacking onto the next part,
     * while the root transform already on the stack still applies; visible false skips the part
     * entirely.
     */
    private static void renderPart(PartRenderer renderer, PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                                   float[] origin, float[] baseRot, float[] pos, float[] rot, float[] scale, boolean visible) {
        if (!visible) {
            return;
        }
        pose.m_85836_();
        // The animated angle is added to the part's rest angle per axis, so the bolt turns by (0,
        // 0, boltR) and the magazine keeps its fixed rest tilt.
        applyBone(pose, origin, pos, new float[] { baseRot[0] + rot[0], baseRot[1] + rot[1], baseRot[2] + rot[2] }, scale);
        renderer.renderPart(pose, buffers, light, overlay);
        pose.m_85849_();
    }

    /**
     * origin and pos come in sixteenths and are each divided by 16; translating to origin,
     * rotating and scaling, then translating back by -origin makes the rotation and scale turn
     * about origin.
     */
    private static void applyBone(PoseStack pose, float[] origin, float[] pos, float[] rot, float[] scale) {
        pose.m_85837_(origin[0] / 16.0, origin[1] / 16.0, origin[2] / 16.0);
        pose.m_85837_(pos[0] / 16.0, pos[1] / 16.0, pos[2] / 16.0);
        // The three rotations run in the order rot[0], rot[1], rot[2], so swapping these lines
        // changes the result for combined angles.
        pose.m_252781_(Axis.f_252529_.m_252977_(rot[0]));
        pose.m_252781_(Axis.f_252436_.m_252977_(rot[1]));
        pose.m_252781_(Axis.f_252403_.m_252977_(rot[2]));
        pose.m_85841_(scale[0], scale[1], scale[2]);
        pose.m_85837_(-origin[0] / 16.0, -origin[1] / 16.0, -origin[2] / 16.0);
    }

    // Linearly interpolates a keyframe track at time t, clamping to the first and last values.
    private static float sample(float t, float[] times, float[] values) {
        // times must be non-empty, ascending and as long as values; any t at or before the first
        // key returns the first value.
        if (t <= times[0]) {
            return values[0];
        }
        for (int i = 1; i < times.length; i++) {
            if (t <= times[i]) {
                // Math.max keeps span positive, so two keys with the same time cannot cause a
                // division by zero.
                float span = Math.max(0.0001F, times[i] - times[i - 1]);
                float p = (t - times[i - 1]) / span;
                return values[i - 1] + (values[i] - values[i - 1]) * p;
            }
        }
        // Reached only when t is past the last key, which is how tracks hold their final value.
        return values[values.length - 1];
    }

    private void applyRifleDisplay(PoseStack pose, ItemDisplayContext context) {
        // Every context starts from this shared shift before its own rotation and scale.
        pose.m_85837_(0.5D, 0.35D, 0.5D);

        switch (context) {
            case GUI -> {
                pose.m_252781_(Axis.f_252529_.m_252977_(18.0F));
                pose.m_252781_(Axis.f_252436_.m_252977_(38.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(-7.0F));
                pose.m_85841_(0.46F, 0.46F, 0.46F);
            }
            case FIRST_PERSON_RIGHT_HAND -> {
                pose.m_85837_(0.16D, -0.04D, -0.18D);
                pose.m_252781_(Axis.f_252529_.m_252977_(-5.0F));
                pose.m_85841_(0.48F, 0.48F, 0.48F);
            }
            // Left-hand contexts mirror the right-hand ones by flipping only the X offset sign.
            case FIRST_PERSON_LEFT_HAND -> {
                pose.m_85837_(-0.16D, -0.04D, -0.18D);
                pose.m_252781_(Axis.f_252529_.m_252977_(-5.0F));
                pose.m_85841_(0.48F, 0.48F, 0.48F);
            }
            case THIRD_PERSON_RIGHT_HAND -> {
                pose.m_85837_(0.03D, 0.02D, -0.02D);
                pose.m_252781_(Axis.f_252529_.m_252977_(-8.0F));
                pose.m_85841_(0.43F, 0.43F, 0.43F);
            }
            case THIRD_PERSON_LEFT_HAND -> {
                pose.m_85837_(-0.03D, 0.02D, -0.02D);
                pose.m_252781_(Axis.f_252529_.m_252977_(-8.0F));
                pose.m_85841_(0.43F, 0.43F, 0.43F);
            }
            case GROUND -> {
                pose.m_85837_(0.0D, -0.16D, 0.0D);
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                pose.m_85841_(0.38F, 0.38F, 0.38F);
            }
            case FIXED -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                pose.m_85841_(0.42F, 0.42F, 0.42F);
            }
            // Any context not listed only gets the shared shift and a scale of 0.42.
            default -> pose.m_85841_(0.42F, 0.42F, 0.42F);
        }
    }

    /**
     * Lets each part load its own model and texture through the base class and exposes
     * renderCurrentModel for the outer renderer to call.
     */
    private static final class PartRenderer extends SurturCrownItemRenderer {
        private PartRenderer(ResourceLocation model, ResourceLocation texture) {
            super(model, texture);
        }

        private void renderPart(PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
            renderCurrentModel(pose, buffers, light, overlay);
        }
    }
}
