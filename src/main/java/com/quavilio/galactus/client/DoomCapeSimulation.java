/*
 * Simulates a hanging cape as a 22-node Verlet chain in a frame where y grows down the cape and z
 * grows away from the body. update advances the chain at most once per player tick. It copies the
 * current positions into renderPrevious, derives body-relative motion from the player, and
 * integrates each free node with damped velocity, wind, drag, lift and gravity. It then runs seven
 * constraint passes. reset rebuilds a straight, motionless chain and runs from the constructor and
 * whenever ticks jump. interpolated blends the last two ticks for smooth frames.
 */
package com.quavilio.galactus.client;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class DoomCapeSimulation {
    /**
     * Public because the render layer sizes its curve samples from it.
     */
    public static final int NODE_COUNT = 22;

    /**
     * Target gap between neighbours; the rest chain spans 21 × 0.44 = 9.24 units.
     */
    private static final float SEGMENT_LENGTH = 0.44F;
    private static final int CONSTRAINT_ITERATIONS = 7;
    /**
     * Fraction of last tick's displacement carried forward; SPEED_LIMIT then caps that carried
     * velocity's length.
     */
    private static final float DAMPING = 0.912F;
    private static final float SPEED_LIMIT = 0.56F;
    private static final float GRAVITY = 0.02F;
    /**
     * Depth of the body plane: node 0 is pinned here and the other nodes are kept at or behind a
     * floor derived from it.
     */
    private static final float BODY_PLANE_Z = 0.03F;

    /**
     * positions hold this tick's state; previous holds last tick's, so position minus previous is
     * the velocity.
     */
    private final Vector3f[] positions = new Vector3f[NODE_COUNT];
    private final Vector3f[] previous = new Vector3f[NODE_COUNT];
    /**
     * Snapshot taken at the start of each update, used only for frame interpolation.
     */
    private final Vector3f[] renderPrevious = new Vector3f[NODE_COUNT];

    /**
     * Sentinel for "no tick seen", which forces a reset on the first update.
     */
    private int lastTick = Integer.MIN_VALUE;
    private float lastBodyYaw;
    private float windPhase;
    private float motionStrength;

    public DoomCapeSimulation() {
        reset(0.0F);
    }

    /**
     * Setting all three arrays to the same point leaves every node with zero velocity; arrays are
     * filled lazily because the constructor calls this before any vector exists.
     */
    public void reset(float bodyYaw) {
        lastBodyYaw = bodyYaw;
        windPhase = 0.0F;
        motionStrength = 0.0F;
        lastTick = Integer.MIN_VALUE;

        for (int i = 0; i < NODE_COUNT; i++) {
            float t = i / (float) (NODE_COUNT - 1);
            // Node 21 starts at y = 9.24, z = 0.03 + 0.055 = 0.085, a slight backward lean.
            Vector3f point = new Vector3f(0.0F, i * SEGMENT_LENGTH, BODY_PLANE_Z + t * 0.055F);
            if (positions[i] == null) {
                positions[i] = new Vector3f(point);
            } else {
                positions[i].set(point);
            }

            if (previous[i] == null) {
                previous[i] = new Vector3f(point);
            } else {
                previous[i].set(point);
            }

            if (renderPrevious[i] == null) {
                renderPrevious[i] = new Vector3f(point);
            } else {
                renderPrevious[i].set(point);
            }
        }
    }

    public void update(AbstractClientPlayer player) {
        if (player == null) return;

        int tick = player.f_19797_;
        // The renderer calls this every frame, so later frames in the same tick leave the state
        // untouched.
        if (lastTick == tick) return;
        // Resets on the first call, when ticks run backward, or after a gap of more than 8 ticks
        // (lastTick 100, tick 110 resets).
        if (lastTick == Integer.MIN_VALUE || tick < lastTick || tick - lastTick > 8) {
            reset(player.f_20883_);
        }
        lastTick = tick;

        for (int i = 0; i < NODE_COUNT; i++) {
            renderPrevious[i].set(positions[i]);
        }

        float yaw = player.f_20883_;
        float yawRad = yaw * ((float) Math.PI / 180.0F);
        float sin = Mth.m_14031_(yawRad);
        float cos = Mth.m_14089_(yawRad);
        Vec3 delta = player.m_20184_();

        // Projects world motion onto body axes: with yaw 0, sin is 0 and cos is 1, so forward
        // equals delta z and side equals delta x.
        float forward = (float) (delta.f_82479_ * -sin + delta.f_82481_ * cos);
        float side = (float) (delta.f_82479_ * cos + delta.f_82481_ * sin);
        float vertical = (float) delta.f_82480_;
        float yawDelta = Mth.m_14177_(yaw - lastBodyYaw);
        lastBodyYaw = yaw;

        boolean flying = player.m_150110_().f_35935_ || player.m_21255_();
        float horizontalSpeed = (float) delta.m_165924_();
        forward = Mth.m_14036_(forward, -0.45F, 1.25F);
        side = Mth.m_14036_(side, -0.55F, 0.55F);
        yawDelta = Mth.m_14036_(yawDelta, -16.0F, 16.0F);

        // Flight always contributes at least 0.42, so a hovering cape still flutters; horizontal
        // speed 0.5 gives 0.42 + 1.1 = 1.52.
        float flightMotion = flying ? Mth.m_14036_(0.42F + horizontalSpeed * 2.2F + Math.abs(vertical) * 0.55F, 0.42F, 1.75F) : 0.0F;
        float targetMotion = Mth.m_14036_(
                Math.abs(forward) * 0.95F
                        + Math.abs(side) * 0.78F
                        + Math.abs(yawDelta) * 0.034F
                        + Math.abs(vertical) * 0.52F
                        + flightMotion,
                0.0F,
                2.0F
        );
        // Eases toward the target: starting from 0 with a target of 1 on the ground, one tick
        // gives 0.22.
        motionStrength += (targetMotion - motionStrength) * (flying ? 0.34F : 0.22F);
        // Phase speed rises from 0.075 at rest to 0.147 at full motion.
        windPhase += 0.075F + 0.045F * Mth.m_14036_(motionStrength, 0.0F, 1.6F);

        // Node 0 is skipped here because the constraint passes re-pin it.
        for (int i = 1; i < NODE_COUNT; i++) {
            float t = i / (float) (NODE_COUNT - 1);
            Vector3f current = positions[i];
            Vector3f velocity = new Vector3f(current).sub(previous[i]).mul(DAMPING);
            if (velocity.lengthSquared() > SPEED_LIMIT * SPEED_LIMIT) {
                velocity.normalize().mul(SPEED_LIMIT);
            }
            // Stored before current moves, so the next tick reads this tick's whole displacement
            // as velocity.
            previous[i].set(current);

            // Near 0 for the top 8% of the chain and eased to 1 at the tip, so the shoulders
            // barely react to wind and drag.
            float free = smooth(Math.max(0.0F, (t - 0.08F) / 0.92F));
            float wind = 0.006F + 0.032F * free * Mth.m_14036_(motionStrength, 0.15F, 1.9F);
            float windX = Mth.m_14031_(windPhase + i * 0.46F) * wind;
            float windZ = Mth.m_14089_(windPhase * 0.71F + i * 0.39F) * wind * 0.85F;

            float runDrag = Math.max(0.0F, forward) * (0.055F + 0.110F * free);
            if (flying) {
                runDrag += flightMotion * (0.080F + 0.165F * free);
            }
            // stopLift is never positive, so subtracting it also pushes z backward when moving in
            // reverse: forward −0.45 adds 0.0063.
            float stopLift = Math.min(0.0F, forward) * 0.014F;
            float sideLag = -side * (0.032F + 0.065F * free);
            float turnLag = -yawDelta * 0.0014F * free;
            // Rising motion (vertical > 0) gives negative y, lifting the lower cape.
            float jumpLift = Mth.m_14036_(-vertical * 0.024F, -0.02F, 0.032F) * free;
            float gravity = GRAVITY * (flying ? 0.58F : 1.0F);

            current
                    .add(velocity)
                    .add(sideLag + turnLag + windX, gravity + jumpLift, runDrag - stopLift + windZ);
        }

        for (int iteration = 0; iteration < CONSTRAINT_ITERATIONS; iteration++) {
            // Re-pinned on every pass because the length pass may move earlier nodes.
            positions[0].set(0.0F, 0.0F, BODY_PLANE_Z);
            // Pulls node 1 88% of the way toward (0, 0.3784) each pass and keeps it just behind
            // the body plane.
            positions[1].x = Mth.m_14179_(0.88F, positions[1].x, 0.0F);
            positions[1].y = Mth.m_14179_(0.88F, positions[1].y, 0.3784F);
            positions[1].z = Math.max(positions[1].z, BODY_PLANE_Z + 0.015F);

            for (int i = 0; i < NODE_COUNT - 1; i++) {
                Vector3f a = positions[i];
                Vector3f b = positions[i + 1];
                Vector3f segment = new Vector3f(b).sub(a);
                float len = segment.length();
                if (len < 0.0001F) continue;

                // Fraction of the segment to remove: length 0.5 gives 0.12. Segment 0 moves only
                // b, because a is pinned; other segments split the correction between both ends.
                float error = (len - SEGMENT_LENGTH) / len;
                if (i == 0) {
                    b.sub(new Vector3f(segment).mul(error));
                } else {
                    Vector3f correction = segment.mul(error * 0.5F);
                    a.add(correction);
                    b.sub(correction);
                }
            }

            // Draws interior nodes 1.6% (1% when flying) toward their neighbours' midpoint,
            // softening kinks.
            for (int i = 2; i < NODE_COUNT - 2; i++) {
                Vector3f middle = new Vector3f(positions[i - 1]).add(positions[i + 1]).mul(0.5F);
                float strength = flying ? 0.010F : 0.016F;
                positions[i].lerp(middle, strength);
            }

            for (int i = 1; i < NODE_COUNT; i++) {
                float t = i / (float) (NODE_COUNT - 1);
                float shoulder = 1.0F - Mth.m_14036_(t / 0.20F, 0.0F, 1.0F);
                // At t = 0.1 the floor is 0.03 + 0.009 + 0.0015 = 0.0405.
                float minZ = BODY_PLANE_Z + shoulder * 0.018F + t * 0.015F;
                if (positions[i].z < minZ) {
                    positions[i].z = minZ;
                    // Raising previous too stops the push-out from being read back next tick as
                    // velocity away from the body.
                    previous[i].z = Math.max(previous[i].z, minZ);
                }
                // Sideways reach widens from ±0.04 at the top to ±0.52 at the tip.
                float sideLimit = 0.040F + 0.480F * smooth(t);
                positions[i].x = Mth.m_14036_(positions[i].x, -sideLimit, sideLimit);
            }
        }
    }

    /**
     * Smoothstep on the input held to 0..1; 0.5 maps to 0.5 and 0.25 maps to 0.156.
     */
    private static float smooth(float value) {
        float x = Mth.m_14036_(value, 0.0F, 1.0F);
        return x * x * (3.0F - 2.0F * x);
    }

    public float motionStrength() {
        return Mth.m_14036_(motionStrength, 0.0F, 1.8F);
    }

    /**
     * Index and partialTick are held in range; returns a new vector, so callers may modify it.
     */
    public Vector3f interpolated(int index, float partialTick) {
        int i = Mth.m_14045_(index, 0, NODE_COUNT - 1);
        float alpha = Mth.m_14036_(partialTick, 0.0F, 1.0F);
        return new Vector3f(renderPrevious[i]).lerp(positions[i], alpha);
    }
}
