/*
 * Runs a client-side astral freecam. enable stores the body's position and facing, makes a hidden
 * local camera entity the viewpoint and forces the GUI hidden. clientTick runs each tick while the
 * mode is active: it pins the body, moves the camera from the movement keys, and turns the camera
 * by the mouse delta the body picked up before snapping the body back. Every fourth tick it sends
 * the camera pose to the server, and it draws particle forms for the other players' positions
 * received through setRemoteAstralVisuals. disable restores the GUI setting and the player view.
 * All state is static, so there is at most one session per client.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.network.GalaxyNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Client-side Strange astral freecam.
 *
 * On activation the body's look direction is locked, an invisible local "astral eye" entity
 * becomes the camera entity, the GUI is hidden and the player's movement input is frozen.
 * WASD/Space/Shift move the camera and mouse yaw/pitch rotate it freely.
 */
public final class StrangeAstralFreecamClient {

    /**
     * Rebuilt whenever it is null or belongs to a level other than the client's current one;
     * disable drops it.
     */
    private static AstralCameraEntity camera;
    private static boolean active = false;
    private static double bodyX;
    private static double bodyY;
    private static double bodyZ;
    private static int remainingTicks = -1;
    private static boolean oldHideGui = false;
    /**
     * The locked facing is also the zero point for reading the mouse: each tick the body's
     * rotation is compared with these values and then reset to them.
     */
    private static float fixedBodyYRot;
    private static float fixedBodyXRot;
    private static int cameraSyncTicker = 0;

    /**
     * Replaced as a whole by setRemoteAstralVisuals and keyed by UUID, so if a UUID repeats in one
     * update only its last entry is kept.
     */
    private static final Map<UUID, RemoteAstralVisual> REMOTE_VISUALS = new HashMap<>();

    private static final DustParticleOptions ASTRAL_DUST = new DustParticleOptions(new Vector3f(0.75F, 0.55F, 1.0F), 1.25F);

    private StrangeAstralFreecamClient() {
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Clears the map first, so a null or empty list removes every remote form. Null entries,
     * entries without a UUID and the local player's own UUID are skipped. With no local player,
     * self is null and no entry is skipped on that basis.
     */
    public static void setRemoteAstralVisuals(List<GalaxyNetwork.StrangeAstralVisualState> states) {
        REMOTE_VISUALS.clear();
        if (states == null) return;
        Minecraft mc = Minecraft.m_91087_();
        UUID self = mc.f_91074_ == null ? null : mc.f_91074_.m_20148_();
        for (GalaxyNetwork.StrangeAstralVisualState state : states) {
            if (state == null || state.uuid == null || state.uuid.equals(self)) continue;
            REMOTE_VISUALS.put(state.uuid, new RemoteAstralVisual(state.x, state.y, state.z, state.yRot, state.xRot));
        }
    }

    public static void enable(double x, double y, double z, float yRot, float xRot, int durationTicks, boolean selfToggle) {
        Minecraft mc = Minecraft.m_91087_();
        // Without both a level and a player, nothing is stored and the mode stays as it was.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        bodyX = x;
        bodyY = y;
        bodyZ = z;
        remainingTicks = durationTicks;
        fixedBodyYRot = yRot;
        fixedBodyXRot = xRot;

        if (camera == null || camera.m_9236_() != mc.f_91073_) {
            camera = new AstralCameraEntity(mc.f_91073_);
        }
        camera.m_6034_(x, y + mc.f_91074_.m_20192_(), z);
        // Setting the previous position and rotation to the new values keeps the first rendered
        // frame from interpolating from an old spot.
        camera.f_19854_ = camera.m_20185_();
        camera.f_19855_ = camera.m_20186_();
        camera.f_19856_ = camera.m_20189_();
        camera.m_146922_(yRot);
        camera.m_146926_(xRot);
        camera.f_19859_ = yRot;
        camera.f_19860_ = xRot;
        camera.f_19794_ = true;
        camera.m_6842_(true);

        // The user's own hide-GUI setting is captured only on the step from inactive to active. A
        // second enable while active would otherwise record the forced true, and disable could not
        // restore the original setting.
        if (!active) oldHideGui = mc.f_91066_.f_92062_;
        mc.f_91066_.f_92062_ = true;
        active = true;
        cameraSyncTicker = 0;

        // Detach the client camera from the player onto the astral camera entity.
        mc.m_91118_(camera);
        // Runs after the fixed angles are stored, so the body is pinned to the new facing and not
        // the previous session's.
        fixBodyRotation(mc);
        // Freeze the physical body immediately so it does not drift while the camera takes over.
        mc.f_91074_.m_20256_(Vec3.f_82478_);
        mc.f_91074_.f_108618_.f_108566_ = 0.0F;
        mc.f_91074_.f_108618_.f_108567_ = 0.0F;
        mc.f_91074_.f_108618_.f_108572_ = false;
        mc.f_91074_.f_108618_.f_108573_ = false;
    }

    /**
     * Both branches give the view back to the player whenever a player exists and is not already
     * the camera entity. The GUI setting is restored from oldHideGui in every case.
     */
    public static void disable() {
        Minecraft mc = Minecraft.m_91087_();
        active = false;
        remainingTicks = -1;
        mc.f_91066_.f_92062_ = oldHideGui;
        if (mc.f_91074_ != null && mc.m_91288_() == camera) {
            mc.m_91118_(mc.f_91074_);
        } else if (mc.f_91074_ != null && mc.m_91288_() != mc.f_91074_) {
            mc.m_91118_(mc.f_91074_);
        }
        camera = null;
    }

    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        if (!active || mc.f_91074_ == null || mc.f_91073_ == null) return;
        // A level change leaves the old camera tied to the previous level, so a new camera is
        // placed at the player with the locked angles.
        if (camera == null || camera.m_9236_() != mc.f_91073_) {
            camera = new AstralCameraEntity(mc.f_91073_);
            camera.m_6034_(mc.f_91074_.m_20185_(), mc.f_91074_.m_20188_(), mc.f_91074_.m_20189_());
            camera.m_146922_(fixedBodyYRot);
            camera.m_146926_(fixedBodyXRot);
            camera.f_19794_ = true;
            camera.m_6842_(true);
        }
        // Takes the view back if anything else switched the camera entity.
        if (mc.m_91288_() != camera) {
            mc.m_91118_(camera);
        }

        // Keep the physical body frozen in place.
        mc.f_91074_.m_20256_(Vec3.f_82478_);
        mc.f_91074_.f_108618_.f_108566_ = 0.0F;
        mc.f_91074_.f_108618_.f_108567_ = 0.0F;
        mc.f_91074_.f_108618_.f_108572_ = false;
        mc.f_91074_.f_108618_.f_108573_ = false;

        double speed = mc.f_91066_.f_92091_.m_90857_() ? 0.95 : 0.42;
        Vec3 look = camera.m_20154_();
        Vec3 horizontalForward = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal component. Falling back to the
        // yaw direction avoids normalising a zero vector.
        if (horizontalForward.m_82556_() < 0.0001D) {
            double yawRad = Math.toRadians(camera.m_146908_());
            horizontalForward = new Vec3(-Math.sin(yawRad), 0.0D, Math.cos(yawRad));
        }
        horizontalForward = horizontalForward.m_82541_();
        // Forward is flattened to the horizontal plane, so looking down does not make forward
        // travel descend; vertical travel comes only from Space and Shift along world Y. Right is
        // forward turned a quarter circle: yaw 0 gives forward (0, 0, 1) and right (-1, 0, 0).
        Vec3 right = new Vec3(-horizontalForward.f_82481_, 0.0D, horizontalForward.f_82479_).m_82541_();

        Vec3 move = Vec3.f_82478_;
        if (mc.f_91066_.f_92085_.m_90857_()) move = move.m_82549_(horizontalForward);
        if (mc.f_91066_.f_92087_.m_90857_()) move = move.m_82546_(horizontalForward);
        if (mc.f_91066_.f_92088_.m_90857_()) move = move.m_82549_(right);
        if (mc.f_91066_.f_92086_.m_90857_()) move = move.m_82546_(right);
        if (mc.f_91066_.f_92089_.m_90857_()) move = move.m_82520_(0.0D, 1.0D, 0.0D);
        if (mc.f_91066_.f_92090_.m_90857_()) move = move.m_82520_(0.0D, -1.0D, 0.0D);

        // The previous position is taken before the step, so rendering interpolates across exactly
        // this tick's movement. With no key held it equals the current position and the camera
        // stays still.
        camera.f_19854_ = camera.m_20185_();
        camera.f_19855_ = camera.m_20186_();
        camera.f_19856_ = camera.m_20189_();
        // Opposing keys cancel (forward plus back gives zero), and the threshold then skips
        // normalising a zero vector.
        if (move.m_82556_() > 0.0001D) {
            // Normalising first keeps diagonal travel at the same speed. Forward plus right has a
            // length of about 1.41, and after scaling to 0.42 each horizontal component is about
            // 0.30.
            move = move.m_82541_().m_82490_(speed);
            camera.m_6034_(camera.m_20185_() + move.f_82479_, camera.m_20186_() + move.f_82480_, camera.m_20189_() + move.f_82481_);
        }

        // Rotate the camera by the mouse delta the player's rotation picked up since the last tick.
        float wantedBodyYaw = Mth.m_14177_(mc.f_91074_.m_146908_() - fixedBodyYRot);
        float wantedBodyPitch = mc.f_91074_.m_146909_() - fixedBodyXRot;
        if (Math.abs(wantedBodyYaw) > 0.0001F || Math.abs(wantedBodyPitch) > 0.0001F) {
            camera.f_19859_ = camera.m_146908_();
            camera.f_19860_ = camera.m_146909_();
            camera.m_146922_(camera.m_146908_() + wantedBodyYaw);
            camera.m_146926_(Mth.m_14036_(camera.m_146909_() + wantedBodyPitch, -90.0F, 90.0F));
        } else {
            // The previous rotation is still updated when the mouse is idle, so the last tick's
            // turn is not interpolated again.
            camera.f_19859_ = camera.m_146908_();
            camera.f_19860_ = camera.m_146909_();
        }

        // Snap the body back to its fixed rotation so the next tick measures a fresh mouse delta.
        fixBodyRotation(mc);
        camera.f_19797_++;

        cameraSyncTicker++;
        // At 20 ticks per second, a send every fourth tick gives five camera updates a second.
        if (cameraSyncTicker >= 4) {
            cameraSyncTicker = 0;
            GalaxyNetwork.sendStrangeAstralCameraUpdate(camera.m_20185_(), camera.m_20186_(), camera.m_20189_(), camera.m_146908_(), camera.m_146909_());
        }
        renderRemoteAstralForms(mc);
        if (remainingTicks > 0) remainingTicks--;
        // The remaining ticks only count down here; the client does not exit astral mode on its own.
    }

    /**
     * Sets the current and previous rotation and the further yaw values the player keeps, so the
     * body does not turn with the mouse and the next tick measures its delta from zero.
     */
    private static void fixBodyRotation(Minecraft mc) {
        if (mc == null || mc.f_91074_ == null) return;
        mc.f_91074_.m_146922_(fixedBodyYRot);
        mc.f_91074_.m_146926_(fixedBodyXRot);
        mc.f_91074_.f_19859_ = fixedBodyYRot;
        mc.f_91074_.f_19860_ = fixedBodyXRot;
        mc.f_91074_.m_5616_(fixedBodyYRot);
        mc.f_91074_.f_20886_ = fixedBodyYRot;
        mc.f_91074_.f_20883_ = fixedBodyYRot;
        mc.f_91074_.f_20884_ = fixedBodyYRot;
    }

    /**
     * Client-side input freeze for the physical body while astral mode is active.
     */
    public static void freezeMovementInput(Input input) {
        // Clears the two impulse values and two flags that clientTick also resets, plus four
        // further flags. Does nothing while inactive.
        if (!active || input == null) return;
        input.f_108566_ = 0.0F;
        input.f_108567_ = 0.0F;
        input.f_108572_ = false;
        input.f_108573_ = false;
        input.f_108568_ = false;
        input.f_108569_ = false;
        input.f_108570_ = false;
        input.f_108571_ = false;
    }

    /**
     * Runs only during the local player's own astral session, called from clientTick. Each remote
     * form gets three particles per tick: at its position, 0.35 below and 0.25 above. On ticks
     * where the local player's tick count is a multiple of 6, three more dust particles are added
     * 0.24 to either side and 0.75 below.
     */
    private static void renderRemoteAstralForms(Minecraft mc) {
        if (!active || mc.f_91073_ == null || REMOTE_VISUALS.isEmpty()) return;
        for (RemoteAstralVisual visual : REMOTE_VISUALS.values()) {
            if (visual == null) continue;
            double x = visual.x;
            double y = visual.y;
            double z = visual.z;
            // Particle-only astral body.
            mc.f_91073_.m_7106_(ASTRAL_DUST, x, y, z, 0.0D, 0.0D, 0.0D);
            mc.f_91073_.m_7106_(ParticleTypes.f_123810_, x, y - 0.35D, z, 0.0D, 0.01D, 0.0D);
            mc.f_91073_.m_7106_(ParticleTypes.f_123809_, x, y + 0.25D, z, 0.0D, 0.0D, 0.0D);
            if (mc.f_91074_ != null && (mc.f_91074_.f_19797_ % 6) == 0) {
                mc.f_91073_.m_7106_(ASTRAL_DUST, x + 0.24D, y - 0.15D, z, 0.0D, 0.0D, 0.0D);
                mc.f_91073_.m_7106_(ASTRAL_DUST, x - 0.24D, y - 0.15D, z, 0.0D, 0.0D, 0.0D);
                mc.f_91073_.m_7106_(ASTRAL_DUST, x, y - 0.75D, z, 0.0D, 0.0D, 0.0D);
            }
        }
    }

    private static class RemoteAstralVisual {
        final double x;
        final double y;
        final double z;
        final float yRot;
        final float xRot;

        RemoteAstralVisual(double x, double y, double z, float yRot, float xRot) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yRot = yRot;
            this.xRot = xRot;
        }
    }

    /**
     * A minimal local entity whose data setup and NBT read and write overrides are empty. It
     * reports an eye height of 0, so the view sits at the entity's own position, which is why
     * enable raises the camera y by the player's height value.
     */
    private static class AstralCameraEntity extends Entity {
        AstralCameraEntity(Level level) {
            super(EntityType.f_147036_, level);
            this.f_19794_ = true;
        }

        @Override protected void m_8097_() {}
        @Override protected void m_7378_(CompoundTag tag) {}
        @Override protected void m_7380_(CompoundTag tag) {}
        @Override public boolean m_5833_() { return true; }
        @Override protected float m_6380_(Pose pose, EntityDimensions dimensions) { return 0.0F; }
    }
}
