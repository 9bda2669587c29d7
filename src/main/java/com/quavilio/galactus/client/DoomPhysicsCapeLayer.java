/*
 * Draws a simulated cloth cape on a player whose Curios "superpowers" slot holds certain power
 * tokens. capeTexture chooses a texture or none. A DoomCapeSimulation kept per player UUID is then
 * stepped. The pose follows the body, with crouch and flight offsets, between one push and pop.
 * renderSoftCloth turns the 22 chain nodes into an 85-row Catmull-Rom centreline, spreads each row
 * across 11 columns through clothPoint with procedural sway and folds, and emits one quad per cell
 * into the same buffer that emptyModel was first drawn into.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.client.model.DoomCapeModel;
import com.quavilio.galactus.item.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class DoomPhysicsCapeLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Chosen in capeTexture by which token is equipped.
     */
    private static final ResourceLocation DOOM_TEXTURE = new ResourceLocation("galaxy", "textures/entity/doctor_doom_physics_cape.png");
    private static final ResourceLocation STRANGE_TEXTURE = new ResourceLocation("galaxy", "textures/entity/doctor_strange_cloak.png");
    private static final ResourceLocation LOKI_TEXTURE = new ResourceLocation("galaxy", "textures/entity/loki_cloak.png");
    private static final ResourceLocation FIRE_GOD_TEXTURE = new ResourceLocation("galaxy", "textures/entity/fire_god_cloak.png");
    private static final ResourceLocation VISION_TEXTURE = new ResourceLocation("galaxy", "textures/entity/vision_cloak.png");
    private static final ResourceLocation THOR_TEXTURE = new ResourceLocation("galaxy", "textures/entity/thor_cloak.png");
    /**
     * One simulation per player UUID, shared by every instance of this layer, so each cape's state
     * carries across frames. Keys are held weakly, so an entry goes once its player's UUID is no
     * longer referenced elsewhere.
     */
    private static final Map<UUID, DoomCapeSimulation> SIMULATIONS = new WeakHashMap<>();

    /**
     * Curve samples per node gap: 21 gaps × 4 + 1 = 85 rows.
     */
    private static final int CURVE_SUBDIVISIONS = 4;
    /**
     * Vertices across the width, giving 10 quads per row.
     */
    private static final int WIDTH_COLUMNS = 11;

    private final DoomCapeModel emptyModel;

    public DoomPhysicsCapeLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer,
            EntityModelSet modelSet
    ) {
        super(renderer);
        this.emptyModel = new DoomCapeModel(modelSet.m_171103_(DoomCapeModel.LAYER_LOCATION));
    }

    @Override
    public void m_6494_(
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing,
            float limbSwingAmount,
            float partialTick,
            float ageInTicks,
            float netHeadYaw,
            float headPitch
    ) {
        if (player == null || player.m_20145_()) return;

        ResourceLocation texture = capeTexture(player);
        // Without a matching token, no simulation is created for the player.
        if (texture == null) return;

        // update steps at most once per tick, so extra frames only re-interpolate.
        DoomCapeSimulation simulation = SIMULATIONS.computeIfAbsent(player.m_20148_(), ignored -> new DoomCapeSimulation());
        simulation.update(player);

        poseStack.m_85836_();
        this.m_117386_().f_102810_.m_104299_(poseStack);
        // Offsets are in the f_102810_ part's space after its transform is applied.
        poseStack.m_85837_(0.0D, -0.048D, 0.022D);
        if (player.m_6047_()) {
            poseStack.m_85837_(0.0D, 0.04D, 0.016D);
        }

        // Same flight test the simulation uses, so the pose tilt and the cloth shape switch
        // together.
        boolean flying = player.m_150110_().f_35935_ || player.m_21255_();
        if (flying) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-6.0F));
            poseStack.m_85837_(0.0D, -0.010D, 0.010D);
        }

        VertexConsumer vertices = buffers.m_6299_(RenderType.m_110458_(texture));
        // emptyModel is drawn in full white before the cloth, into the same buffer.
        this.emptyModel.m_7695_(poseStack, vertices, packedLight, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        float horizontalSpeed = (float) player.m_20184_().m_165924_();
        // age adds partialTick so sway phases advance smoothly between ticks.
        renderSoftCloth(
                poseStack,
                vertices,
                packedLight,
                simulation,
                partialTick,
                player.f_19797_ + partialTick,
                player.m_6047_(),
                flying,
                horizontalSpeed
        );
        poseStack.m_85849_();
    }

    private static void renderSoftCloth(
            PoseStack pose,
            VertexConsumer vertices,
            int packedLight,
            DoomCapeSimulation simulation,
            float partialTick,
            float age,
            boolean crouching,
            boolean flying,
            float horizontalSpeed
    ) {
        int rawCount = DoomCapeSimulation.NODE_COUNT;
        int sampleCount = (rawCount - 1) * CURVE_SUBDIVISIONS + 1;
        Vector3f[] centers = new Vector3f[sampleCount];

        for (int s = 0; s < sampleCount; s++) {
            // For s = 10, global is 2.5, so the segment is i = 2 with t = 0.5. The last sample, s
            // = 84, has i held at 20 and t = 1, ending exactly on node 21.
            float global = s / (float) CURVE_SUBDIVISIONS;
            int i = Math.min(rawCount - 2, (int) Math.floor(global));
            float t = global - i;

            // The end nodes are repeated as their own outer neighbours, so the curve still passes
            // through the first and last nodes.
            Vector3f p0 = simulation.interpolated(Math.max(0, i - 1), partialTick);
            Vector3f p1 = simulation.interpolated(i, partialTick);
            Vector3f p2 = simulation.interpolated(i + 1, partialTick);
            Vector3f p3 = simulation.interpolated(Math.min(rawCount - 1, i + 2), partialTick);
            Vector3f c = catmull(p0, p1, p2, p3, t);

            float down = s / (float) (sampleCount - 1);
            // Maps simulation units into the cape's drawing space; crouching lowers every row by
            // 0.38.
            float y = 0.340F + c.y * 2.450F + (crouching ? 0.380F : 0.0F);
            float z = 1.080F + c.z * 2.350F;

            // Flight replaces the hanging shape: z now grows with c.y, plus a trail growing with
            // the square of row depth. At horizontal speed 0.5 the factor is 0.9 + 0.975 = 1.875,
            // so the bottom row streams 1.875 further back.
            if (flying) {
                float trail = (0.90F + Mth.m_14036_(horizontalSpeed * 1.95F, 0.0F, 1.65F)) * down * down;
                y = 0.340F + c.y * 0.380F;
                z = 1.450F + c.y * 2.580F + trail;
            }

            centers[s] = new Vector3f(c.x * 2.100F, y, z);
        }

        PoseStack.Pose lastPose = pose.m_85850_();
        Matrix4f matrix = lastPose.m_252922_();
        Matrix3f normalMatrix = lastPose.m_252943_();

        // Samples only this sub-rectangle of the texture, stretched over the whole cloth.
        float uMin = 0.010F;
        float uMax = 0.734375F;
        float vTop = 0.078125F;
        float vBottom = 0.906250F;
        float motion = simulation.motionStrength();

        for (int row = 0; row < sampleCount - 1; row++) {
            float rt0 = row / (float) (sampleCount - 1);
            float rt1 = (row + 1) / (float) (sampleCount - 1);
            Vector3f a = centers[row];
            Vector3f b = centers[row + 1];
            float widthA = capeWidth(rt0);
            float widthB = capeWidth(rt1);

            for (int col = 0; col < WIDTH_COLUMNS - 1; col++) {
                float cu0 = col / (float) (WIDTH_COLUMNS - 1);
                float cu1 = (col + 1) / (float) (WIDTH_COLUMNS - 1);

                // Shared edges are recomputed with identical inputs, so neighbouring quads meet
                // without gaps.
                Vector3f p00 = clothPoint(a, widthA, cu0, rt0, age, motion, flying, horizontalSpeed);
                Vector3f p01 = clothPoint(a, widthA, cu1, rt0, age, motion, flying, horizontalSpeed);
                Vector3f p10 = clothPoint(b, widthB, cu0, rt1, age, motion, flying, horizontalSpeed);
                Vector3f p11 = clothPoint(b, widthB, cu1, rt1, age, motion, flying, horizontalSpeed);

                float tx0 = uMin + (uMax - uMin) * cu0;
                float tx1 = uMin + (uMax - uMin) * cu1;
                float ty0 = vTop + (vBottom - vTop) * rt0;
                float ty1 = vTop + (vBottom - vTop) * rt1;

                // One flat normal per quad, taken from three of its corners.
                Vector3f n = normalOf(p00, p10, p11);
                // Corners go p00, p10, p11, p01 around the quad.
                vertex(vertices, matrix, normalMatrix, p00, tx0, ty0, packedLight, n);
                vertex(vertices, matrix, normalMatrix, p10, tx0, ty1, packedLight, n);
                vertex(vertices, matrix, normalMatrix, p11, tx1, ty1, packedLight, n);
                vertex(vertices, matrix, normalMatrix, p01, tx1, ty0, packedLight, n);
            }
        }
    }

    /**
     * Width grows from 4.80 to 10.50 over the top tenth, then to 19.00 at the bottom; down 0.55
     * gives 10.5 + 0.5 × 8.5 = 14.75.
     */
    private static float capeWidth(float down) {
        if (down < 0.10F) {
            return Mth.m_14179_(down / 0.10F, 4.80F, 10.50F);
        }
        return Mth.m_14179_((down - 0.10F) / 0.90F, 10.50F, 19.00F);
    }

    private static Vector3f clothPoint(
            Vector3f center,
            float width,
            float u,
            float down,
            float age,
            float motion,
            boolean flying,
            float horizontalSpeed
    ) {
        float centered = u - 0.5F;
        // sin(u·π) is 0 at both side edges and 1 at the centre line, so sway and folds peak
        // mid-cape and vanish at the edges.
        float edge = Mth.m_14031_(u * (float) Math.PI);
        float free = smooth(Mth.m_14036_((down - 0.08F) / 0.92F, 0.0F, 1.0F));
        float x = center.x + centered * width;

        float swayAmp = (0.014F + 0.110F * Mth.m_14036_(motion, 0.0F, 1.9F)) * free;
        if (flying) {
            swayAmp += 0.032F + Mth.m_14036_(horizontalSpeed, 0.0F, 1.0F) * 0.045F;
        }
        x += Mth.m_14031_(age * 0.075F + down * 2.30F + centered * 4.40F) * swayAmp * edge;

        // Folds keep 20% of their amplitude even at the top, where free is 0.
        float waveAmp = (0.030F + 0.150F * Mth.m_14036_(motion, 0.0F, 1.9F)) * (0.20F + 0.80F * free);
        if (flying) {
            waveAmp += 0.085F + Mth.m_14036_(horizontalSpeed * 0.08F, 0.0F, 0.080F);
        }
        float phase = age * (0.055F + 0.025F * motion) + down * 3.10F + centered * 4.60F;
        float fold = Mth.m_14031_(phase) * waveAmp * edge;
        float secondary = Mth.m_14089_(age * 0.037F + down * 5.00F - centered * 2.40F) * waveAmp * 0.340F * edge;
        float z = center.z + fold + secondary;

        // Keeps the cloth at least 3.05 deep, plus up to 0.16 at the shoulders tapering to nothing
        // by down 0.22, so folds cannot sink into the body.
        float shoulderGuard = (1.0F - Mth.m_14036_(down / 0.22F, 0.0F, 1.0F)) * 0.160F;
        float minBack = 3.050F + shoulderGuard;
        if (z < minBack) {
            z = minBack;
        }

        // Divides by 16 to turn model pixel units into the pose's units.
        return new Vector3f(x / 16.0F, center.y / 16.0F, z / 16.0F);
    }

    private static float smooth(float value) {
        float x = Mth.m_14036_(value, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    /**
     * Uniform Catmull-Rom: returns p1 at t = 0 and p2 at t = 1, with tangents set by the outer
     * points.
     */
    private static Vector3f catmull(Vector3f p0, Vector3f p1, Vector3f p2, Vector3f p3, float t) {
        float t2 = t * t;
        float t3 = t2 * t;
        return new Vector3f(
                0.5F * (2.0F * p1.x
                        + (-p0.x + p2.x) * t
                        + (2.0F * p0.x - 5.0F * p1.x + 4.0F * p2.x - p3.x) * t2
                        + (-p0.x + 3.0F * p1.x - 3.0F * p2.x + p3.x) * t3),
                0.5F * (2.0F * p1.y
                        + (-p0.y + p2.y) * t
                        + (2.0F * p0.y - 5.0F * p1.y + 4.0F * p2.y - p3.y) * t2
                        + (-p0.y + 3.0F * p1.y - 3.0F * p2.y + p3.y) * t3),
                0.5F * (2.0F * p1.z
                        + (-p0.z + p2.z) * t
                        + (2.0F * p0.z - 5.0F * p1.z + 4.0F * p2.z - p3.z) * t2
                        + (-p0.z + 3.0F * p1.z - 3.0F * p2.z + p3.z) * t3)
        );
    }

    private static Vector3f normalOf(Vector3f a, Vector3f b, Vector3f c) {
        Vector3f n = new Vector3f(b).sub(a).cross(new Vector3f(c).sub(a));
        // Degenerate triangles fall back to +z instead of normalising a zero vector.
        if (n.lengthSquared() < 0.000001F) return new Vector3f(0.0F, 0.0F, 1.0F);
        return n.normalize();
    }

    private static void vertex(
            VertexConsumer vertices,
            Matrix4f matrix,
            Matrix3f normalMatrix,
            Vector3f p,
            float u,
            float v,
            int packedLight,
            Vector3f n
    ) {
        // Each vertex is white with no overlay tint; the normal goes through the pose's normal
        // matrix.
        vertices.m_252986_(matrix, p.x, p.y, p.z)
                .m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normalMatrix, n.x, n.y, n.z)
                .m_5752_();
    }

    private static ResourceLocation capeTexture(AbstractClientPlayer player) {
        ItemStack token = getSuperpowerToken(player);
        if (token.m_41619_()) return null;
        // The first match wins. A second-form token whose tag holds "GalaxyOriginalPowerToken" as
        // a compound (NBT type 10) shows no cape.
        if (token.m_150930_(ModItems.SECOND_FORM_POWER_TOKEN.get())
                && token.m_41782_()
                && token.m_41783_().m_128425_("GalaxyOriginalPowerToken", 10)) {
            return null;
        }
        if (token.m_150930_(ModItems.DOOM_POWER_TOKEN.get())) return DOOM_TEXTURE;
        if (token.m_150930_(ModItems.STRANGE_POWER_TOKEN.get())) return STRANGE_TEXTURE;
        if (token.m_150930_(ModItems.LOKI_POWER_TOKEN.get())) return LOKI_TEXTURE;
        if (token.m_150930_(ModItems.FIRE_GOD_POWER_TOKEN.get())) return FIRE_GOD_TEXTURE;
        if (token.m_150930_(ModItems.THOR_POWER_TOKEN.get())) return THOR_TEXTURE;
        if (token.m_150930_(ModItems.VISION_POWER_TOKEN.get())) {
            String skinForm = SuperpowerClientSkinState.get(player.m_20148_());
            // Vision's cape is hidden while any disguise state or disguise tag applies.
            if ("__vision_disguise__".equals(skinForm)
                    || "__player__".equals(skinForm)
                    || VisionBlockDisguiseClientState.get(player.m_20148_()) != null
                    || player.m_19880_().contains("galaxy_vision_human")
                    || player.m_19880_().contains("galaxy_vision_disguise")
                    || player.m_19880_().contains("galaxy_vision_block_disguise")) {
                return null;
            }
            return VISION_TEXTURE;
        }
        return null;
    }

    /**
     * Reaches Curios through reflection, so a missing Curios or any failed call ends in the empty
     * stack. Returns the first non-empty stack in a slot type named "superpowers" or ending in
     * ":superpowers", in map iteration order.
     */
    private static ItemStack getSuperpowerToken(LivingEntity entity) {
        try {
            Class<?> cls = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object invOpt = cls.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, entity);
            Object inv = invOpt.getClass().getMethod("resolve").invoke(invOpt);
            if (!(inv instanceof Optional<?> resolved) || resolved.isEmpty()) return ItemStack.f_41583_;
            Object handler = resolved.get();
            Object curios = handler.getClass().getMethod("getCurios").invoke(handler);
            if (!(curios instanceof Map<?, ?> map)) return ItemStack.f_41583_;

            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String selector = String.valueOf(entry.getKey());
                if (!selector.equals("superpowers") && !selector.endsWith(":superpowers")) continue;
                Object stackHandler = entry.getValue().getClass().getMethod("getStacks").invoke(entry.getValue());
                int slots = (Integer) stackHandler.getClass().getMethod("getSlots").invoke(stackHandler);
                for (int i = 0; i < slots; i++) {
                    Object stackObj = stackHandler.getClass().getMethod("getStackInSlot", int.class).invoke(stackHandler, i);
                    if (stackObj instanceof ItemStack stack && !stack.m_41619_()) return stack;
                }
            }
        } catch (Throwable ignored) {
        }
        return ItemStack.f_41583_;
    }
}
