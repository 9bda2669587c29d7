/*
 * Draws a pistol item whose firing animation is driven by a per-hand timestamp. triggerShot
 * records the clock for a hand. Each render turns the elapsed time into a slowed shot time, and
 * the static curve functions map that time to offsets, angles and scales. ShotMesh then draws only
 * the model cubes whose names match each ShotGroup, each in its own pushed pose. Outside the shot
 * window only the resting pistol, slide and trigger are drawn.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class DeadpoolPistolItemRenderer extends SurturCrownItemRenderer {
    private static final ResourceLocation MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_pistol.bbmodel");
    private static final ResourceLocation SHOT_MODEL = new ResourceLocation("galaxy", "models/entity/deadpool_pistol_shoot_animation.bbmodel");
    private static final ResourceLocation PISTOL_TEXTURE = new ResourceLocation("galaxy", "textures/item/deadpool_pistol.png");
    private static final ResourceLocation BULLET_TEXTURE = new ResourceLocation("galaxy", "textures/item/deadpool_bullet_anim.png");
    private static final ResourceLocation FX_TEXTURE = new ResourceLocation("galaxy", "textures/item/deadpool_muzzle_fx_anim.png");
    private static final ResourceLocation SMOKE_TEXTURE = new ResourceLocation("galaxy", "textures/item/deadpool_muzzle_smoke_anim.png");
    /**
     * Length of the animation in slowed time units; with ANIMATION_SLOWDOWN 2.40 this is 0.50 ×
     * 2.40 = 1.2 real seconds.
     */
    private static final float SHOT_LENGTH = 0.50F;
    private static final float ANIMATION_SLOWDOWN = 2.40F;

    /**
     * Start clocks in milliseconds, one per hand. The large negative start keeps the elapsed time
     * above SHOT_LENGTH until a first shot: even at a clock of 0, (0 + 10000) / 1000 / 2.4 ≈ 4.17.
     * volatile makes a write from any thread visible to later reads in render.
     */
    private static volatile long rightShotAt = -10_000L;
    private static volatile long leftShotAt = -10_000L;

    /**
     * Every part, the resting pistol included, is drawn through this mesh, which is built from the
     * shot model.
     */
    private final ShotMesh shotMesh = new ShotMesh();

    public DeadpoolPistolItemRenderer() {
        super(MODEL, PISTOL_TEXTURE);
    }

    /**
     * The off hand stamps the left clock; any other value, main hand included, stamps the right
     * one.
     */
    public static void triggerShot(InteractionHand hand) {
        if (hand == InteractionHand.OFF_HAND) {
            leftShotAt = Util.m_137550_();
        } else {
            rightShotAt = Util.m_137550_();
        }
    }

    /**
     * The renderer is created on the first getCustomRenderer call and then reused by that
     * extensions instance.
     */
    public static void initialize(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private DeadpoolPistolItemRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new DeadpoolPistolItemRenderer();
                return renderer;
            }
        });
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // This outer push is matched by the pop in the idle branch or by the final pop, so the
        // display transform never leaks to the caller.
        pose.m_85836_();
        applyDisplay(pose, context);

        float time = shotTime(context);
        // A negative time can only come from a start stamp later than the current clock; like a
        // finished shot, it shows the pistol at rest.
        if (time < 0.0F || time > SHOT_LENGTH) {
            shotMesh.renderGroup(pose, buffers, light, overlay, ShotGroup.PISTOL, PISTOL_TEXTURE, false);
            shotMesh.renderGroup(pose, buffers, light, overlay, ShotGroup.SLIDE, PISTOL_TEXTURE, false);
            shotMesh.renderGroup(pose, buffers, light, overlay, ShotGroup.TRIGGER, PISTOL_TEXTURE, false);
            pose.m_85849_();
            return;
        }

        float kickX = pistolKickX(time);
        // This push wraps the whole kicked gun. The slide and trigger nest inside it so they
        // inherit the kick, and the pop after the trigger leaves the effects below unaffected by
        // the kick.
        pose.m_85836_();
        // Curve values are in model pixels; dividing by 16 turns them into block units.
        pose.m_252880_(kickX / 16.0F, 0.0F, 0.0F);
        shotMesh.renderGroup(pose, buffers, light, overlay, ShotGroup.PISTOL, PISTOL_TEXTURE, false);

        pose.m_85836_();
        float slideX = slideKickX(time);
        float slideRot = slideKickZ(time);
        pose.m_252880_(slideX / 16.0F, 0.0F, 0.0F);
        rotateZAround(pose, 0.0F, 9.1F, 0.0F, slideRot);
        shotMesh.renderGroup(pose, buffers, light, overlay, ShotGroup.SLIDE, PISTOL_TEXTURE, false);
        pose.m_85849_();

        pose.m_85836_();
        rotateZAround(pose, -1.0F, 2.5F, 0.0F, triggerRotation(time));
        shotMesh.renderGroup(pose, buffers, light, overlay, ShotGroup.TRIGGER, PISTOL_TEXTURE, false);
        pose.m_85849_();
        pose.m_85849_();

        if (time >= 0.040F && time < 0.225F) {
            // travel reaches 1 after 0.180, at time 0.220, so the bullet holds its full 34-pixel
            // offset only briefly before the 0.225 cutoff. Example: at 0.130, (0.090 / 0.180) =
            // 0.5 eases to 0.5, giving 17 pixels.
            float travel = smooth01((time - 0.040F) / 0.180F);
            pose.m_85836_();
            pose.m_252880_((34.0F * travel) / 16.0F, (0.10F * travel) / 16.0F, 0.0F);
            shotMesh.renderGroup(pose, buffers, light, overlay, ShotGroup.BULLET, BULLET_TEXTURE, false);
            pose.m_85849_();
        }

        float flashScale = flashScale(time);
        if (flashScale > 0.001F) {
            pose.m_85836_();
            scaleAround(pose, -10.75F, 9.15F, 0.0F, flashScale);
            // Flash, smoke and port smoke use a fixed light value and a fixed overlay in place of
            // the passed-in ones, and the translucent render type.
            shotMesh.renderGroup(pose, buffers, 15728880, OverlayTexture.f_118083_, ShotGroup.FLASH, FX_TEXTURE, true);
            pose.m_85849_();
        }

        float smokeScale = smokeScale(time);
        if (smokeScale > 0.001F) {
            // Starts easing at 0.065, where smokeScale first becomes non-zero, and holds its end
            // drift from 0.340 on.
            float smokeMove = smooth01((time - 0.065F) / 0.275F);
            pose.m_85836_();
            pose.m_252880_((4.2F * smokeMove) / 16.0F, (2.4F * smokeMove) / 16.0F, (0.4F * smokeMove) / 16.0F);
            scaleAround(pose, -11.2F, 9.6F, 0.0F, smokeScale);
            shotMesh.renderGroup(pose, buffers, 15728880, OverlayTexture.f_118083_, ShotGroup.SMOKE, SMOKE_TEXTURE, true);
            pose.m_85849_();
        }

        if (time >= 0.055F && time < 0.350F) {
            // Layout: x, y, z offsets in pixels, then rotations in degrees about X, Y and Z,
            // applied in that order.
            float[] transform = casingTransform(time);
            pose.m_85836_();
            pose.m_252880_(transform[0] / 16.0F, transform[1] / 16.0F, transform[2] / 16.0F);
            pose.m_252781_(Axis.f_252529_.m_252977_(transform[3]));
            pose.m_252781_(Axis.f_252436_.m_252977_(transform[4]));
            pose.m_252781_(Axis.f_252403_.m_252977_(transform[5]));
            shotMesh.renderGroup(pose, buffers, light, overlay, ShotGroup.CASING, BULLET_TEXTURE, false);
            pose.m_85849_();
        }

        float portScale = portSmokeScale(time);
        if (portScale > 0.001F) {
            float[] move = portSmokeMove(time);
            pose.m_85836_();
            pose.m_252880_(move[0] / 16.0F, move[1] / 16.0F, move[2] / 16.0F);
            scaleAround(pose, 0.20F, 8.80F, -1.40F, portScale);
            shotMesh.renderGroup(pose, buffers, 15728880, OverlayTexture.f_118083_, ShotGroup.PORT_SMOKE, SMOKE_TEXTURE, true);
            pose.m_85849_();
        }

        pose.m_85849_();
    }

    /**
     * Left-hand contexts read the left clock; every other context, GUI and ground included, reads
     * the right one. Example: 240 ms since the stamp gives 0.24 s / 2.4 = 0.10.
     */
    private static float shotTime(ItemDisplayContext context) {
        boolean left = context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        long started = left ? leftShotAt : rightShotAt;
        return (float) (Util.m_137550_() - started) / 1000.0F / ANIMATION_SLOWDOWN;
    }

    /**
     * Recoil to −0.38 pixels at 0.045, then back to 0 by 0.125. Example: at t 0.0225 the fraction
     * is 0.5, giving −0.19.
     */
    private static float pistolKickX(float t) {
        if (t <= 0.045F) return lerp(0.0F, -0.38F, t / 0.045F);
        if (t <= 0.125F) return lerp(-0.38F, 0.0F, (t - 0.045F) / 0.080F);
        return 0.0F;
    }

    /**
     * Piecewise-linear keyframes. The slide snaps back 2.45 pixels by 0.055, eases slightly to
     * −2.15, then returns to rest by 0.142; each segment starts at the value where the previous
     * one ended, so there are no jumps.
     */
    private static float slideKickX(float t) {
        if (t <= 0.032F) return 0.0F;
        if (t <= 0.055F) return lerp(0.0F, -2.45F, (t - 0.032F) / 0.023F);
        if (t <= 0.083F) return lerp(-2.45F, -2.15F, (t - 0.055F) / 0.028F);
        if (t <= 0.112F) return lerp(-2.15F, -0.85F, (t - 0.083F) / 0.029F);
        if (t <= 0.142F) return lerp(-0.85F, 0.0F, (t - 0.112F) / 0.030F);
        return 0.0F;
    }

    /**
     * One degree of tilt peaks at 0.055 and decays over 0.087 to 0 at 0.142, the same end time as
     * slideKickX.
     */
    private static float slideKickZ(float t) {
        if (t <= 0.032F) return 0.0F;
        if (t <= 0.055F) return lerp(0.0F, 1.0F, (t - 0.032F) / 0.023F);
        if (t <= 0.142F) return lerp(1.0F, 0.0F, (t - 0.055F) / 0.087F);
        return 0.0F;
    }

    /**
     * Held at −11 degrees from 0.055 to 0.120, then released over 0.060.
     */
    private static float triggerRotation(float t) {
        if (t <= 0.030F) return 0.0F;
        if (t <= 0.055F) return lerp(0.0F, -11.0F, (t - 0.030F) / 0.025F);
        if (t <= 0.120F) return -11.0F;
        if (t <= 0.180F) return lerp(-11.0F, 0.0F, (t - 0.120F) / 0.060F);
        return 0.0F;
    }

    /**
     * The flash overshoots to 1.35 within 0.008 time units, settles to 0.95 by 0.070 and is gone
     * at 0.105. Example: at 0.036 the scale is 1.35 × 0.5 = 0.675.
     */
    private static float flashScale(float t) {
        if (t < 0.032F || t >= 0.105F) return 0.0F;
        if (t < 0.040F) return lerp(0.0F, 1.35F, (t - 0.032F) / 0.008F);
        if (t < 0.070F) return lerp(1.35F, 0.95F, (t - 0.040F) / 0.030F);
        return lerp(0.95F, 0.0F, (t - 0.070F) / 0.035F);
    }

    /**
     * Grows without shrinking and reaches 1.35 at 0.340, at the moment it is cut to 0, so the
     * smoke disappears at full size.
     */
    private static float smokeScale(float t) {
        if (t < 0.065F || t >= 0.340F) return 0.0F;
        if (t < 0.085F) return lerp(0.0F, 0.55F, (t - 0.065F) / 0.020F);
        if (t < 0.200F) return lerp(0.55F, 1.00F, (t - 0.085F) / 0.115F);
        return lerp(1.00F, 1.35F, (t - 0.200F) / 0.140F);
    }

    /**
     * Three smoothed phases meet at 0.110 and 0.205 with matching end and start values. The last
     * phase finishes at 0.350, the same time the render window ends.
     */
    private static float[] casingTransform(float t) {
        if (t <= 0.110F) {
            float p = smooth01((t - 0.055F) / 0.055F);
            return new float[]{lerp(0.0F, -1.1F, p), lerp(0.0F, 2.0F, p), lerp(0.0F, -2.0F, p), lerp(0.0F, 70.0F, p), lerp(0.0F, 130.0F, p), lerp(0.0F, 95.0F, p)};
        }
        if (t <= 0.205F) {
            float p = smooth01((t - 0.110F) / 0.095F);
            return new float[]{lerp(-1.1F, -2.6F, p), lerp(2.0F, 4.5F, p), lerp(-2.0F, -4.4F, p), lerp(70.0F, 180.0F, p), lerp(130.0F, 300.0F, p), lerp(95.0F, 220.0F, p)};
        }
        float p = smooth01((t - 0.205F) / 0.145F);
        return new float[]{lerp(-2.6F, -4.0F, p), lerp(4.5F, 2.8F, p), lerp(-4.4F, -7.0F, p), lerp(180.0F, 360.0F, p), lerp(300.0F, 560.0F, p), lerp(220.0F, 410.0F, p)};
    }

    /**
     * Unlike the muzzle smoke, this one fades back to 0 over 0.270–0.335.
     */
    private static float portSmokeScale(float t) {
        if (t < 0.065F || t >= 0.335F) return 0.0F;
        if (t < 0.085F) return lerp(0.0F, 0.45F, (t - 0.065F) / 0.020F);
        if (t < 0.160F) return lerp(0.45F, 0.85F, (t - 0.085F) / 0.075F);
        if (t < 0.270F) return lerp(0.85F, 1.15F, (t - 0.160F) / 0.110F);
        return lerp(1.15F, 0.0F, (t - 0.270F) / 0.065F);
    }

    /**
     * The second phase ends at 0.270. Because smooth01 clamps, the smoke stays at (−1.0, 2.2,
     * −2.7) pixels while it shrinks until 0.335.
     */
    private static float[] portSmokeMove(float t) {
        if (t <= 0.160F) {
            float p = smooth01((t - 0.065F) / 0.095F);
            return new float[]{lerp(0.0F, -0.5F, p), lerp(0.0F, 1.1F, p), lerp(0.0F, -1.4F, p)};
        }
        float p = smooth01((t - 0.160F) / 0.110F);
        return new float[]{lerp(-0.5F, -1.0F, p), lerp(1.1F, 2.2F, p), lerp(-1.4F, -2.7F, p)};
    }

    /**
     * t is clamped to [0, 1], so callers can pass fractions outside their segment without
     * overshooting the end values.
     */
    private static float lerp(float a, float b, float t) {
        t = Math.max(0.0F, Math.min(1.0F, t));
        return a + (b - a) * t;
    }

    /**
     * Clamped smoothstep with zero slope at both ends. Example: 0.25 gives 0.0625 × 2.5 = 0.15625,
     * and 0.5 stays 0.5.
     */
    private static float smooth01(float t) {
        t = Math.max(0.0F, Math.min(1.0F, t));
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Translates to the pivot, which is given in pixels, rotates, and translates back, so the part
     * turns about that point. A zero angle skips all three steps.
     */
    private static void rotateZAround(PoseStack pose, float x, float y, float z, float degrees) {
        if (degrees == 0.0F) return;
        pose.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
        pose.m_252781_(Axis.f_252403_.m_252977_(degrees));
        pose.m_252880_(-x / 16.0F, -y / 16.0F, -z / 16.0F);
    }

    /**
     * Scales about the pixel pivot the same way as rotateZAround. It is not skipped at scale 1,
     * and callers avoid scale 0 with their 0.001 checks.
     */
    private static void scaleAround(PoseStack pose, float x, float y, float z, float scale) {
        pose.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
        pose.m_85841_(scale, scale, scale);
        pose.m_252880_(-x / 16.0F, -y / 16.0F, -z / 16.0F);
    }

    @Override
    protected void applyDisplay(PoseStack pose, ItemDisplayContext context) {
        // Moves the origin to the block centre before each context's transform. Any context
        // without its own case only gets a 0.55 scale.
        pose.m_85837_(0.5D, 0.5D, 0.5D);
        switch (context) {
            case GUI -> {
                pose.m_85837_(0.0D, -0.05D, 0.0D);
                pose.m_252781_(Axis.f_252529_.m_252977_(-18.0F));
                pose.m_252781_(Axis.f_252436_.m_252977_(34.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(-8.0F));
                pose.m_85841_(0.72F, 0.72F, 0.72F);
            }
            case GROUND -> {
                pose.m_85837_(0.0D, -0.18D, 0.0D);
                pose.m_252781_(Axis.f_252436_.m_252977_(25.0F));
                pose.m_85841_(0.54F, 0.54F, 0.54F);
            }
            case FIXED -> {
                pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                pose.m_85841_(0.62F, 0.62F, 0.62F);
            }
            case FIRST_PERSON_RIGHT_HAND -> {
                pose.m_85837_(0.24D, -0.06D, -0.54D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
                pose.m_85841_(0.78F, 0.78F, 0.78F);
            }
            case FIRST_PERSON_LEFT_HAND -> {
                // Unlike the right hand, this hand has its own vertical offset and an extra −4.5
                // degree roll.
                pose.m_85837_(-0.24D, 0.045D, -0.54D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
                pose.m_252781_(Axis.f_252403_.m_252977_(-4.5F));
                pose.m_85841_(0.78F, 0.78F, 0.78F);
            }
            case THIRD_PERSON_RIGHT_HAND -> {
                pose.m_85837_(0.04D, -0.17D, -0.05D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
                pose.m_85841_(0.58F, 0.58F, 0.58F);
            }
            case THIRD_PERSON_LEFT_HAND -> {
                pose.m_85837_(-0.04D, -0.17D, -0.05D);
                pose.m_252781_(Axis.f_252436_.m_252977_(-90.0F));
                pose.m_85841_(0.58F, 0.58F, 0.58F);
            }
            default -> pose.m_85841_(0.55F, 0.55F, 0.55F);
        }
    }

    private enum ShotGroup {
        PISTOL,
        SLIDE,
        TRIGGER,
        BULLET,
        FLASH,
        SMOKE,
        CASING,
        PORT_SMOKE
    }

    private static final class ShotMesh extends SurturCrownItemRenderer {
        private ShotMesh() {
            super(SHOT_MODEL, PISTOL_TEXTURE);
        }

        private void renderGroup(PoseStack pose, MultiBufferSource buffers, int light, int overlay, ShotGroup group, ResourceLocation texture, boolean translucent) {
            VertexConsumer out = buffers.m_6299_(translucent ? RenderType.m_110473_(texture) : RenderType.m_110458_(texture));
            PoseStack.Pose current = pose.m_85850_();
            // Each call walks every cube of the mesh and keeps only those of the requested group.
            // All cubes of one group share one buffer and the current pose and normal matrices.
            for (Cube cube : mesh.cubes()) {
                if (!belongs(cube.name(), group)) continue;
                renderCube(cube, current.m_252922_(), current.m_252943_(), out, light, overlay);
            }
        }

        /**
         * A null name counts as empty and so falls into PISTOL. PISTOL is the catch-all for any
         * name that matches no other group. The exact names and prefixes do not overlap, so each
         * cube belongs to exactly one group.
         */
        private static boolean belongs(String name, ShotGroup group) {
            if (name == null) name = "";
            boolean slide = isSlideCube(name);
            boolean trigger = name.equals("trigger");
            boolean bullet = name.startsWith("bullet_");
            boolean flash = name.startsWith("flash_");
            boolean smoke = name.startsWith("smoke_");
            boolean casing = name.startsWith("ejected_case_");
            boolean portSmoke = name.startsWith("port_smoke_");
            return switch (group) {
                case PISTOL -> !slide && !trigger && !bullet && !flash && !smoke && !casing && !portSmoke;
                case SLIDE -> slide;
                case TRIGGER -> trigger;
                case BULLET -> bullet;
                case FLASH -> flash;
                case SMOKE -> smoke;
                case CASING -> casing;
                case PORT_SMOKE -> portSmoke;
            };
        }

        /**
         * These exact names move with the slide; any other name without a known prefix stays on
         * the frame.
         */
        private static boolean isSlideCube(String name) {
            return name.equals("slide_main")
                    || name.equals("slide_taper_front")
                    || name.equals("front_sight")
                    || name.equals("rear_sight")
                    || name.equals("rear_serrations")
                    || name.equals("ejection_cut");
        }
    }
}
