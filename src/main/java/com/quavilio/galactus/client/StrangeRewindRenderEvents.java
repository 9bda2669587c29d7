/*
 * Draws animated rings of green quads around the casting arm of each player whose UUID has been
 * marked active. setActive records activation and its start time in two static structures. The
 * per-player render hook checks that set and builds the shape from ring and spoke calls, which
 * pass through quad and side to emit vertices. The rings stay hidden until 350 ms after
 * activation, then grow open.
 */
package com.quavilio.galactus.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StrangeRewindRenderEvents {
    private static final Set<UUID> ACTIVE = new HashSet<>();
    private static final Map<UUID, Long> ACTIVATED_AT = new HashMap<>();

    private StrangeRewindRenderEvents() {
    }

    public static void setActive(UUID playerId, boolean active) {
        if (active) {
            // The start time is stored only when the UUID is newly added, so repeated activation
            // does not restart the opening animation.
            if (ACTIVE.add(playerId)) {
                ACTIVATED_AT.put(playerId, Util.m_137550_());
            }
        } else {
            // Both entries are removed together so a later activation records a fresh start time.
            ACTIVE.remove(playerId);
            ACTIVATED_AT.remove(playerId);
        }
    }

    @SubscribeEvent
    public static void post(RenderPlayerEvent.Post event) {
        if (event.getEntity() instanceof AbstractClientPlayer player && ACTIVE.contains(player.m_20148_())) {
            renderRings(event, event.getRenderer(), player);
        }
    }

    private static void renderRings(RenderPlayerEvent.Post event, PlayerRenderer renderer, AbstractClientPlayer player) {
        PlayerModel<AbstractClientPlayer> model = (PlayerModel) renderer.m_7200_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        VertexConsumer out = buffers.m_6299_(RenderType.m_110502_());

        // Ticks plus the partial tick give a smooth, frame-rate-independent clock for the pulse
        // and spin.
        float age = player.f_19797_ + event.getPartialTick();

        // When m_5737_ reports LEFT, the rings go on the right arm part, otherwise the left.
        boolean castRightArm = player.m_5737_() == HumanoidArm.LEFT;
        // Pulse swings between 0.84 and 1.00, scaling every radius.
        float pulse = 0.92F + (float) Math.sin(age * 0.16F) * 0.08F;
        // Defaulting to the current time makes open negative and clamped to 0, so a missing
        // timestamp draws nothing.
        long started = ACTIVATED_AT.getOrDefault(player.m_20148_(), Util.m_137550_());
        // Rings stay hidden for 350 ms, then ease open over 300 ms
        float open = Math.max(0.0F, Math.min(1.0F, (Util.m_137550_() - started - 350L) / 300.0F));
        // Smoothstep easing: open 0.25 becomes 0.0625 × 2.5 = 0.156, 0.5 stays 0.5.
        open = open * open * (3.0F - 2.0F * open);
        // Returning before the first push keeps the pose stack balanced.
        if (open <= 0.001F) {
            return;
        }

        pose.m_85836_();
        ModelPart castArm = castRightArm ? model.f_102811_ : model.f_102812_;
        // Model part positions are in pixels, so dividing by 16 converts them to block units
        // before applying the arm's rotations.
        pose.m_252880_(castArm.f_104200_ / 16.0F, castArm.f_104201_ / 16.0F, castArm.f_104202_ / 16.0F);
        pose.m_252781_(Axis.f_252403_.m_252961_(castArm.f_104205_));
        pose.m_252781_(Axis.f_252436_.m_252961_(castArm.f_104204_));
        // Tilts the disc about X by −90° plus 65% of m_146909_, then moves it 0.68 along the arm.
        pose.m_252781_(Axis.f_252529_.m_252961_((float) Math.toRadians(-90.0F + player.m_146909_() * 0.65F)));
        pose.m_85837_(0.0, 0.68, 0.0);

        // Fixed group: two concentric rings and 12 spokes spaced π/6 (30°) apart.
        pose.m_85836_();
        ring(pose, out, 0.24F * pulse * open, 0.024F * open, 28, 50, 255, 92, 0.92F * open);
        ring(pose, out, 0.38F * pulse * open, 0.018F * open, 36, 18, 210, 66, 0.66F * open);
        for (int i = 0; i < 12; i++) {
            spoke(pose, out, i * 0.5235988F, 0.10F * open, 0.39F * pulse * open, 0.012F * open, 82, 255, 112, 0.82F * open);
        }
        pose.m_85849_();

        // Inner group sits 0.045 behind, spins 4° per tick and leans 34°, with 6 spokes spaced π/3
        // (60°).
        pose.m_85836_();
        pose.m_85837_(0.0, 0.0, -0.045);
        pose.m_252781_(Axis.f_252436_.m_252977_(age * 4.0F));
        pose.m_252781_(Axis.f_252529_.m_252977_(34.0F));
        ring(pose, out, 0.16F * pulse * open, 0.014F * open, 20, 172, 255, 180, 0.72F * open);
        for (int i = 0; i < 6; i++) {
            spoke(pose, out, i * 1.0471976F, 0.04F * open, 0.18F * pulse * open, 0.009F * open, 160, 255, 176, 0.70F * open);
        }
        pose.m_85849_();

        // Outer ring spins the other way at 3° per tick with a −42° lean.
        pose.m_85836_();
        pose.m_252781_(Axis.f_252436_.m_252977_(-age * 3.0F));
        pose.m_252781_(Axis.f_252529_.m_252977_(-42.0F));
        ring(pose, out, 0.31F * pulse * open, 0.010F * open, 32, 96, 255, 126, 0.54F * open);
        pose.m_85849_();

        // Matches the push before the arm transform.
        pose.m_85849_();
    }

    /**
     * Builds an annulus from radius r−w to r+w out of seg segments, each spanning 2π/seg (28
     * segments ≈ 12.9°), with a top face at y=+w and a bottom face at y=−w in reverse vertex
     * order.
     */
    private static void ring(PoseStack p, VertexConsumer v, float r, float w, int seg, int red, int green, int blue, float alpha) {
        for (int i = 0; i < seg; i++) {
            float a0 = (float) (Math.PI * 2.0 * i / seg);
            float a1 = (float) (Math.PI * 2.0 * (i + 1) / seg);
            float i0x = (float) Math.cos(a0) * (r - w), i0z = (float) Math.sin(a0) * (r - w);
            float o0x = (float) Math.cos(a0) * (r + w), o0z = (float) Math.sin(a0) * (r + w);
            float i1x = (float) Math.cos(a1) * (r - w), i1z = (float) Math.sin(a1) * (r - w);
            float o1x = (float) Math.cos(a1) * (r + w), o1z = (float) Math.sin(a1) * (r + w);
            quad(p, v, i0x, w, i0z, o0x, w, o0z, o1x, w, o1z, i1x, w, i1z, red, green, blue, alpha);
            quad(p, v, i1x, -w, i1z, o1x, -w, o1z, o0x, -w, o0z, i0x, -w, i0z, red, green, blue, alpha);
        }
    }

    private static void spoke(PoseStack p, VertexConsumer v, float ang, float r0, float r1, float w, int red, int green, int blue, float alpha) {
        // (px, pz) is the direction perpendicular to the spoke scaled by w, giving a strip 2w wide
        // from radius r0 to r1 on the y=+w plane only.
        float c = (float) Math.cos(ang), s = (float) Math.sin(ang), px = -s * w, pz = c * w;
        quad(p, v, c * r0 + px, w, s * r0 + pz, c * r0 - px, w, s * r0 - pz, c * r1 - px, w, s * r1 - pz, c * r1 + px, w, s * r1 + pz, red, green, blue, alpha);
    }

    private static void quad(PoseStack p, VertexConsumer v, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, int r, int g, int b, float alpha) {
        Matrix4f m = p.m_85850_().m_252922_();
        // Alpha is clamped to 0–1 and truncated to 0–255, so 0.92 gives 234.
        int a = (int) (Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
        side(v, m, x0, y0, z0, x1, y1, z1, x2, y2, z2, x3, y3, z3, r, g, b, a);
        // The second call repeats the corners in reverse winding, so the quad shows from both
        // sides.
        side(v, m, x3, y3, z3, x2, y2, z2, x1, y1, z1, x0, y0, z0, r, g, b, a);
    }

    private static void side(VertexConsumer v, Matrix4f m, float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, int r, int g, int b, int a) {
        // Each corner is transformed by the current pose matrix, coloured and closed with m_5752_.
        v.m_252986_(m, x0, y0, z0).m_6122_(r, g, b, a).m_5752_();
        v.m_252986_(m, x1, y1, z1).m_6122_(r, g, b, a).m_5752_();
        v.m_252986_(m, x2, y2, z2).m_6122_(r, g, b, a).m_5752_();
        v.m_252986_(m, x3, y3, z3).m_6122_(r, g, b, a).m_5752_();
    }
}
