/*
 * Builds an animated bridge column entirely from flat quads, driven by one time value.
 * renderBifrost stacks three counter-rotating cylinders, ten rising coloured rings, one helix
 * strand per RAINBOW entry and two fixed rings. Each shape helper reads the matrix from the pose
 * stack once, cuts a circle or spiral into slices, and passes four corners per slice to quad. quad
 * emits every face twice, in opposite vertex order, through side. Nothing is kept between calls,
 * so all geometry is rebuilt from time on each call.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BifrostRenderEvents {
    private static final String TRAVEL_TAG = "galaxy_asgard_bifrost_travel";
    /**
     * Seven RGB triples. The ring colour cycles through them, and their count sets the number of
     * helix strands drawn in renderBifrost.
     */
    private static final int[][] RAINBOW = new int[][] {
            {255, 46, 36}, {255, 145, 24}, {255, 232, 52}, {58, 242, 102},
            {55, 190, 255}, {98, 90, 255}, {225, 62, 255}
    };

    private BifrostRenderEvents() {
    }

    /** Procedural Bifrost bridge built from cylinders, rings and rainbow helices. */
    public static void renderBifrost(PoseStack poseStack, VertexConsumer consumer, float time) {
        // All three walls are 14 units tall, with radii shrinking from 2.25 to 1.15 and alpha
        // rising from 48 to 82 inward. The middle wall's negative rotation turns it against the
        // other two, and each inner wall turns faster than the one outside it.
        cylinder(poseStack, consumer, 2.25F, 14.0F, 64, time * 0.06F, 90, 205, 255, 48);
        cylinder(poseStack, consumer, 1.72F, 14.0F, 56, -time * 0.085F, 255, 255, 255, 62);
        cylinder(poseStack, consumer, 1.15F, 14.0F, 48, time * 0.115F, 125, 235, 255, 82);

        // Rings drifting upward.
        for (int i = 0; i < 10; i++) {
            // Each ring starts 1.42 higher than the one before and climbs 0.12 per time unit,
            // wrapping every 13.5. The 0.7 shift gives heights from -0.7 to just under 12.8 for
            // non-negative time. Example: i = 3 and time = 100 gives 4.26 + 12 = 16.26, which
            // wraps to 2.76, so y = 2.06.
            float y = ((i * 1.42F) + time * 0.12F) % 13.5F - 0.7F;
            // The colour index moves one step every 5 time units, offset by the ring number.
            // Example: i = 3 and time = 100 gives (3 + 20) % 7 = 2, the {255, 232, 52} triple.
            int[] color = RAINBOW[(i + (int) (time / 5.0F)) % RAINBOW.length];
            // The radius swings by ±0.14 around 2.62 with a per-ring phase. Even rings turn one
            // way and odd rings the other.
            ring(poseStack, consumer, y, 2.62F + 0.14F * (float) Math.sin(time * 0.08F + i),
                    0.11F, 48, time * 0.018F * (i % 2 == 0 ? 1 : -1), color[0], color[1], color[2], 190);
        }
        for (int streamIndex = 0; streamIndex < RAINBOW.length; streamIndex++) {
            int[] color = RAINBOW[streamIndex];
            // Strand radii step by 0.085, from 1.45 for stream 0 to 1.96 for stream 6. Each
            // strand's phase is offset by 0.9 radians so the strands do not coincide.
            helix(poseStack, consumer, 1.45F + streamIndex * 0.085F, 14.0F, 64,
                    time * 0.055F + streamIndex * 0.9F, color[0], color[1], color[2], 205);
        }
        // These two rings sit at fixed heights 4 and 7, are wider and thicker than the drifting
        // rings, and turn in opposite directions.
        ring(poseStack, consumer, 4.0F, 3.25F, 0.18F, 64, -time * 0.026F,
                235, 250, 255, 230);
        ring(poseStack, consumer, 7.0F, 2.85F, 0.14F, 64, time * 0.031F,
                255, 255, 255, 220);
    }

    private static void cylinder(PoseStack poseStack, VertexConsumer consumer, float radius, float height,
            int sides, float rotation, int red, int green, int blue, int alpha) {
        // The matrix is read once and shared by every vertex of this shape.
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        for (int i = 0; i < sides; i++) {
            // Both slice edges come from i and i + 1 over sides, so the last slice ends exactly at
            // rotation + 2π and closes the wall without a gap. With 64 sides each slice spans
            // about 0.098 radians.
            float a0 = rotation + (float) (Math.PI * 2.0D * i / sides);
            float a1 = rotation + (float) (Math.PI * 2.0D * (i + 1) / sides);
            float x0 = (float) Math.cos(a0) * radius, z0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius, z1 = (float) Math.sin(a1) * radius;
            // Each slice is a vertical wall quad running from y = 0 to y = height.
            quad(consumer, pose, x0, 0, z0, x1, 0, z1, x1, height, z1, x0, height, z0,
                    red, green, blue, alpha);
        }
    }

    private static void ring(PoseStack poseStack, VertexConsumer consumer, float y, float radius,
            float thickness, int sides, float rotation, int red, int green, int blue, int alpha) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        for (int i = 0; i < sides; i++) {
            float a0 = rotation + (float) (Math.PI * 2.0D * i / sides);
            float a1 = rotation + (float) (Math.PI * 2.0D * (i + 1) / sides);
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // Each flat quad at height y spans radius - thickness to radius + thickness, so a ring
            // is 2 × thickness wide. Example: radius 2.62 with thickness 0.11 covers 2.51 to 2.73.
            quad(consumer, pose, c0 * (radius - thickness), y, s0 * (radius - thickness),
                    c1 * (radius - thickness), y, s1 * (radius - thickness),
                    c1 * (radius + thickness), y, s1 * (radius + thickness),
                    c0 * (radius + thickness), y, s0 * (radius + thickness),
                    red, green, blue, alpha);
        }
    }

    private static void helix(PoseStack poseStack, VertexConsumer consumer, float radius, float height,
            int sides, float rotation, int red, int green, int blue, int alpha) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        for (int i = 0; i < sides; i++) {
            // The strand climbs height in sides equal steps.
            float y0 = height * i / sides, y1 = height * (i + 1) / sides;
            // The angle grows by a fixed 0.43 radians per step whatever sides is. With 64 steps
            // the strand turns 27.52 radians, about 4.4 turns, over its height.
            float a0 = rotation + i * 0.43F, a1 = rotation + (i + 1) * 0.43F;
            float x0 = (float) Math.cos(a0) * radius, z0 = (float) Math.sin(a0) * radius;
            float x1 = (float) Math.cos(a1) * radius, z1 = (float) Math.sin(a1) * radius;
            // w is the half-width of the strand. The two quads below are offset along x and along
            // z, so the strand has visible width from either horizontal direction.
            float w = 0.035F;
            quad(consumer, pose, x0 - w, y0, z0, x0 + w, y0, z0, x1 + w, y1, z1, x1 - w, y1, z1,
                    red, green, blue, alpha);
            quad(consumer, pose, x0, y0, z0 - w, x0, y0, z0 + w, x1, y1, z1 + w, x1, y1, z1 - w,
                    red, green, blue, alpha);
        }
    }

    private static void quad(VertexConsumer consumer, Matrix4f pose,
            float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3,
            float x4, float y4, float z4, int red, int green, int blue, int alpha) {
        // Double-sided so the ribbons look identical from inside and outside.
        side(consumer, pose, x1, y1, z1, x2, y2, z2, x3, y3, z3, x4, y4, z4, red, green, blue, alpha);
        // Corners are passed in the order 4, 3, 2, 1, which reverses the winding of the first
        // face. Each quad therefore costs eight vertices.
        side(consumer, pose, x4, y4, z4, x3, y3, z3, x2, y2, z2, x1, y1, z1, red, green, blue, alpha);
    }

    private static void side(VertexConsumer consumer, Matrix4f pose,
            float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3,
            float x4, float y4, float z4, int red, int green, int blue, int alpha) {
        // Vertices go out in the order given, and each one gets the shared matrix, its position
        // and the same red, green, blue and alpha.
        consumer.m_252986_(pose, x1, y1, z1).m_6122_(red, green, blue, alpha).m_5752_();
        consumer.m_252986_(pose, x2, y2, z2).m_6122_(red, green, blue, alpha).m_5752_();
        consumer.m_252986_(pose, x3, y3, z3).m_6122_(red, green, blue, alpha).m_5752_();
        consumer.m_252986_(pose, x4, y4, z4).m_6122_(red, green, blue, alpha).m_5752_();
    }
}
