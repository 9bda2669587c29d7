package com.quavilio.galactus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {
    /**
     * Pending delayed actions shared by every player. Each entry pairs a tick count with a
     * Runnable; handleFireGodMeteorRain is the only method here that adds to it.
     */
    private static final List<ScheduledTask> TASKS = new ArrayList<>();
    /**
     * Maps a player's UUID to the server tick at which portal mode ends. Each pulse sets it to the
     * current tick + 8.
     */
    private static final Map<UUID, Integer> FIRE_GOD_PORTAL_MODE_UNTIL = new HashMap<>();

    /**
     * The tick count is mutable, while the action is fixed once the task is created.
     */
    private static class ScheduledTask {
        final Runnable action;
        int ticks;

        ScheduledTask(int ticks, Runnable action) {
            this.ticks = ticks;
            this.action = action;
        }
    }

    /**
     * Samples a straight line from the eyes at 0.6-block steps from 1.0 to 26.0, which gives 42
     * points. At each point it spawns particles, damages nearby living entities and pushes them
     * along the look direction.
     */
    private static void handleVibeCwBlast(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_284548_();
        Vec3 start = player.m_146892_();
        Vec3 dir = player.m_20154_().m_82541_();

        for (double d = 1.0D; d <= 26.0D; d += 0.6D) {
            Vec3 p = start.m_82549_(dir.m_82490_(d));

            level.m_8767_(
                    new DustParticleOptions(new Vector3f(0.0F, 0.75F, 1.0F), 1.4F),
                    p.f_82479_,
                    p.f_82480_,
                    p.f_82481_,
                    2,
                    0.07D,
                    0.07D,
                    0.07D,
                    0.0D
            );

            // The boxes at neighbouring points overlap, because the spacing is 0.6 and the
            // half-width is 1.15. One entity can therefore be picked up at several points of a
            // single cast.
            List<LivingEntity> targets = level.m_6443_(
                    LivingEntity.class,
                    new AABB(p, p).m_82400_(1.15D),
                    e -> e != player && e.m_6084_()
            );

            for (LivingEntity target : targets) {
                target.m_6469_(
                        level.m_269111_().m_269425_(),
                        34.0F
                );

                target.m_5997_(
                        dir.f_82479_ * 1.00D,
                        0.22D,
                        dir.f_82481_ * 1.00D
                );

                target.f_19864_ = true;
            }
        }

        runAsPlayer(
                player.f_8924_,
                player,
                "playsound minecraft:block.amethyst_block.chime master @a[distance=..35] ~ ~ ~ 1 0.6"
        );
    }

    /**
     * Moves the player up to 70 blocks along the look direction. If a block is hit, the
     * destination is pulled back 1.5 blocks toward the player so it does not land on the block
     * face itself.
     */
    private static void handleVibeCwBreach(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_284548_();

        Vec3 start = player.m_146892_();
        Vec3 dir = player.m_20154_().m_82541_();
        Vec3 end = start.m_82549_(dir.m_82490_(70.0D));

        BlockHitResult hit = level.m_45547_(
                new ClipContext(
                        start,
                        end,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        player
                )
        );

        Vec3 dest;

        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            dest = hit.m_82450_().m_82546_(dir.m_82490_(1.5D));
        } else {
            dest = end;
        }

        // This burst must be spawned before the move, because it reads the player's current
        // coordinates as the departure point.
        level.m_8767_(
                new DustParticleOptions(new Vector3f(0.0F, 0.8F, 1.0F), 1.8F),
                player.m_20185_(),
                player.m_20186_() + 1.0D,
                player.m_20189_(),
                45,
                0.4D,
                0.7D,
                0.4D,
                0.0D
        );

        player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);

        level.m_8767_(
                new DustParticleOptions(new Vector3f(0.0F, 0.8F, 1.0F), 1.8F),
                dest.f_82479_,
                dest.f_82480_ + 1.0D,
                dest.f_82481_,
                45,
                0.4D,
                0.7D,
                0.4D,
                0.0D
        );

        runAsPlayer(
                player.f_8924_,
                player,
                "playsound minecraft:entity.enderman.teleport master @a[distance=..35] ~ ~ ~ 1 1.4"
        );
    }

    /**
     * Damages everything within 9 blocks of the player's bounding box and pushes it outward
     * horizontally from the player's feet.
     */
    private static void handleVibeCwShockwave(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_284548_();
        Vec3 center = player.m_20182_();

        level.m_8767_(
                new DustParticleOptions(new Vector3f(0.0F, 0.8F, 1.0F), 2.0F),
                center.f_82479_,
                center.f_82480_ + 1.0D,
                center.f_82481_,
                120,
                5.0D,
                1.0D,
                5.0D,
                0.0D
        );

        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(9.0D),
                e -> e != player && e.m_6084_()
        );

        for (LivingEntity target : targets) {
            Vec3 push = target.m_20182_().m_82546_(center);

            // A target standing within 0.1 blocks of the centre (squared length < 0.01) has no
            // usable direction. Normalising that vector would be meaningless, so it is pushed
            // along +Z instead.
            if (push.m_82556_() < 0.01D) {
                push = new Vec3(0.0D, 0.0D, 1.0D);
            }

            push = push.m_82541_();

            target.m_6469_(
                    level.m_269111_().m_269425_(),
                    42.0F
            );

            target.m_5997_(
                    push.f_82479_ * 1.70D,
                    0.45D,
                    push.f_82481_ * 1.70D
            );

            target.f_19864_ = true;
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 1, false, false));
        }

        runAsPlayer(
                player.f_8924_,
                player,
                "playsound minecraft:block.beacon.power_select master @a[distance=..35] ~ ~ ~ 1 0.5"
        );
    }

    /**
     * Runs every tick, but only for players tagged as the fire god. The state refresh comes first,
     * and then each ability handler runs if its own trigger tag is present. Handlers run in this
     * fixed order when several tags are set in the same tick.
     */
    private static void handleFireGodPlayerTick(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_power_loaded")) {
            return;
        }

        // One pulse tag buys 8 ticks of portal mode. The tag is cleared so the window is only
        // extended when the tag is set again.
        if (player.m_19880_().contains("galaxy_fire_god_portal_mode_pulse")) {
            player.m_20137_("galaxy_fire_god_portal_mode_pulse");
            FIRE_GOD_PORTAL_MODE_UNTIL.put(player.m_20148_(), player.f_8924_.m_129921_() + 8);
        }

        boolean superForm = player.m_19880_().contains("galaxy_fire_god_super_form");

        // The super-form tag has to be re-added every tick. Each time, the deadline moves to now +
        // 6, so super damage outlasts the last tag by up to 6 ticks.
        if (superForm) {
            player.m_20137_("galaxy_fire_god_super_form");
            player.getPersistentData().m_128405_("GalaxyFireGodSuperTicks", player.f_8924_.m_129921_() + 6);
            player.getPersistentData().m_128379_("GalaxyFireGodWasSuper", true);

            // The scale command is resent only once every 20 ticks while super form holds.
            if (player.f_19797_ % 20 == 0) {
                runConsoleCommand(player.f_8924_, (ServerLevel) player.m_284548_(), "scale set 1.35 " + player.m_36316_().getName());
            }
        } else if (player.getPersistentData().m_128471_("GalaxyFireGodWasSuper")
                && player.getPersistentData().m_128451_("GalaxyFireGodSuperTicks") < player.f_8924_.m_129921_()) {
            player.getPersistentData().m_128379_("GalaxyFireGodWasSuper", false);

            runConsoleCommand(player.f_8924_, (ServerLevel) player.m_284548_(), "scale set 1 " + player.m_36316_().getName());
        }

        // The effects are refreshed every 20 ticks with durations of 100 ticks or more, so they
        // never lapse between refreshes.
        if (player.f_19797_ % 20 == 0) {
            // Keep the air supply full and put out any fire on the player.
            player.m_20301_(player.m_6062_());
            player.m_20095_();

            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 140, 0, false, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 2, false, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 300, 0, false, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 100, 2, false, false, false));

            if (superForm) {
                // This second instance of the same effect has a higher amplifier, applied after
                // the base one, during super form.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 4, false, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 2, false, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, 1, false, false, false));
            }
        }

        player.f_19789_ = 0.0F;

        handleFireGodBeam(player);
        handleFireGodBurst(player);
        handleFireGodMeteorRain(player);
        handleFireGodPrison(player);
        handleFireGodSunBlade(player);
        handleFireGodDomain(player);
        handleFireGodSolarSpear(player);
        handleFireGodLavaWave(player);
        handleFireGodAshCurse(player);
        handleFireGodPhoenixRebirth(player);
        handleFireGodCage(player);
        handleFireGodCageRemove(player);
        handleFireGodSupernova(player);
    }

    /**
     * Returns true for living targets that are not the caster, do not match m_5833_, and are not
     * another player carrying the fire-god tag. Null is rejected.
     */
    private static boolean isFireGodEnemy(ServerPlayer player, LivingEntity target) {
        if (target == null || !target.m_6084_() || target == player || target.m_5833_()) {
            return false;
        }

        if (target instanceof Player p && p.m_19880_().contains("galaxy_fire_god_power_loaded")) {
            return false;
        }

        return true;
    }

    /**
     * Doubles damage while the super deadline lies in the future. At the deadline tick itself,
     * base damage applies.
     */
    private static float fireGodDamage(ServerPlayer player, float base) {
        if (player.getPersistentData().m_128451_("GalaxyFireGodSuperTicks") > player.f_8924_.m_129921_()) {
            return base * 2.0F;
        }

        return base;
    }

    /**
     * Fires a beam up to 42 blocks long, or shorter if it stops at the first block. It starts 1.15
     * up and 0.55 forward from the feet. The first sample point that finds a visible enemy locks
     * that enemy as the direct target.
     */
    private static void handleFireGodBeam(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_beam")) {
            return;
        }

        player.m_20137_("galaxy_fire_god_beam");

        ServerLevel level = (ServerLevel) player.m_284548_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 start = player.m_20182_().m_82520_(0.0D, 1.15D, 0.0D).m_82549_(look.m_82490_(0.55D));
        Vec3 maxEnd = start.m_82549_(look.m_82490_(42.0D));

        BlockHitResult block = level.m_45547_(
                new ClipContext(
                        start,
                        maxEnd,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        player
                )
        );

        Vec3 end = block.m_6662_() == HitResult.Type.BLOCK ? block.m_82450_() : maxEnd;
        double maxDist = start.m_82554_(end);
        LivingEntity directTarget = null;
        double best = Double.MAX_VALUE;

        for (double d = 0.5D; d <= maxDist; d += 0.55D) {
            Vec3 p = start.m_82549_(look.m_82490_(d));
            List<LivingEntity> targets = level.m_6443_(
                    LivingEntity.class,
                    new AABB(p, p).m_82400_(1.45D),
                    entity -> isFireGodEnemy(player, entity)
            );

            for (LivingEntity target : targets) {
                double dist = target.m_20238_(p);

                // Among the enemies at one sample point, the closest one to that point wins.
                // Enemies without line of sight are skipped.
                if (dist < best && player.m_142582_(target)) {
                    best = dist;
                    directTarget = target;
                    // The end moves to the target's body at 55% of its height, and the particle
                    // length shrinks to that distance.
                    end = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
                    maxDist = start.m_82554_(end);
                }
            }

            // The search stops at the first sample point that produced a target. Farther enemies
            // are then only reachable through the splash.
            if (directTarget != null) {
                break;
            }
        }

        // The trail follows the look direction out to maxDist. With a locked target, its tip can
        // therefore sit slightly off the target's body.
        for (double d = 0.0D; d <= maxDist; d += 0.40D) {
            Vec3 p = start.m_82549_(look.m_82490_(d));

            level.m_8767_(
                    new DustParticleOptions(new Vector3f(1.0F, 0.18F, 0.0F), 1.65F),
                    p.f_82479_,
                    p.f_82480_,
                    p.f_82481_,
                    2,
                    0.05D,
                    0.05D,
                    0.05D,
                    0.0D
            );

            // Flame is added only where d falls within the first 0.45 of each 1.2 span. With 0.4
            // steps, that is nominally the samples at 0 and 0.4 of each span. Floating-point drift
            // in d can shift which samples pass.
            if (d % 1.2D < 0.45D) {
                level.m_8767_(
                        ParticleTypes.f_123744_,
                        p.f_82479_,
                        p.f_82480_,
                        p.f_82481_,
                        2,
                        0.06D,
                        0.06D,
                        0.06D,
                        0.01D
                );
            }
        }

        // Everything within 3.2 of the end takes 34 damage, but the direct target takes 80. Both
        // values are doubled in super form.
        List<LivingEntity> affected = level.m_6443_(
                LivingEntity.class,
                new AABB(end, end).m_82400_(3.2D),
                entity -> isFireGodEnemy(player, entity)
        );

        for (LivingEntity target : affected) {
            target.m_6469_(
                    level.m_269111_().m_269425_(),
                    target == directTarget ? fireGodDamage(player, 80.0F) : fireGodDamage(player, 34.0F)
            );

            target.m_20254_(8);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 2, false, false));
        }

        level.m_8767_(
                ParticleTypes.f_123813_,
                end.f_82479_,
                end.f_82480_,
                end.f_82481_,
                1,
                0.05D,
                0.05D,
                0.05D,
                0.0D
        );
    }


    /**
     * A ring of 140 flames at radius 7 is only visual. The damage box is the player's bounding box
     * grown by 9, so it reaches past the ring, especially toward the corners.
     */
    private static void handleFireGodBurst(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_burst")) {
            return;
        }

        player.m_20137_("galaxy_fire_god_burst");

        ServerLevel level = (ServerLevel) player.m_284548_();
        Vec3 center = player.m_20182_();

        for (int i = 0; i < 140; i++) {
            double angle = Math.PI * 2.0D * i / 140.0D;
            double radius = 7.0D;

            level.m_8767_(
                    ParticleTypes.f_123744_,
                    center.f_82479_ + Math.cos(angle) * radius,
                    center.f_82480_ + 1.0D,
                    center.f_82481_ + Math.sin(angle) * radius,
                    2,
                    0.08D,
                    0.15D,
                    0.08D,
                    0.03D
            );
        }

        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(9.0D),
                entity -> isFireGodEnemy(player, entity)
        );

        for (LivingEntity target : targets) {
            Vec3 push = target.m_20182_().m_82546_(player.m_20182_());
            if (push.m_82556_() < 0.01D) push = new Vec3(0.0D, 0.0D, 1.0D);
            push = push.m_82541_();

            target.m_6469_(
                    level.m_269111_().m_269425_(),
                    fireGodDamage(player, 62.0F)
            );

            target.m_20254_(12);
            target.m_5997_(push.f_82479_ * 1.20D, 0.45D, push.f_82481_ * 1.20D);
            target.f_19864_ = true;
        }

        // ExplosionInteraction.NONE keeps this explosion from altering blocks.
        level.m_254849_(
                player,
                player.m_20185_(),
                player.m_20186_() + 0.5D,
                player.m_20189_(),
                2.0F,
                Level.ExplosionInteraction.NONE
        );
    }


    /**
     * Twelve strikes land around a point 18 blocks ahead, snapped to the top of the ground column
     * there plus one block.
     */
    private static void handleFireGodMeteorRain(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_meteor_rain")) {
            return;
        }

        player.m_20137_("galaxy_fire_god_meteor_rain");

        ServerLevel level = (ServerLevel) player.m_284548_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 center = player.m_20182_().m_82549_(look.m_82490_(18.0D));

        BlockPos groundPos = new BlockPos(
                (int) Math.floor(center.f_82479_),
                level.m_6924_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) Math.floor(center.f_82479_),
                        (int) Math.floor(center.f_82481_)
                ),
                (int) Math.floor(center.f_82481_)
        );

        center = new Vec3(center.f_82479_, groundPos.m_123342_() + 1.0D, center.f_82481_);

        // The lambdas need an effectively final copy, because center was reassigned above.
        Vec3 finalCenter = center;

        for (int i = 0; i < 12; i++) {
            // Delays of 8, 13, ... 63 ticks. The offsets are rolled now, within ±7 blocks on each
            // axis, and captured by each task.
            int delay = 8 + i * 5;
            double ox = (player.m_217043_().m_188500_() - 0.5D) * 14.0D;
            double oz = (player.m_217043_().m_188500_() - 0.5D) * 14.0D;

            TASKS.add(new ScheduledTask(delay, () -> {
                Vec3 strike = finalCenter.m_82520_(ox, 0.0D, oz);

                Vec3 top = strike.m_82520_(0.0D, 18.0D, 0.0D);

                for (double d = 0.0D; d <= 18.0D; d += 0.65D) {
                    Vec3 p = top.m_82520_(0.0D, -d, 0.0D);

                    level.m_8767_(
                            ParticleTypes.f_123744_,
                            p.f_82479_,
                            p.f_82480_,
                            p.f_82481_,
                            4,
                            0.08D,
                            0.08D,
                            0.08D,
                            0.02D
                    );

                    level.m_8767_(
                            new DustParticleOptions(new Vector3f(1.0F, 0.22F, 0.0F), 1.8F),
                            p.f_82479_,
                            p.f_82480_,
                            p.f_82481_,
                            1,
                            0.04D,
                            0.04D,
                            0.04D,
                            0.0D
                    );
                }

                // The hit box reaches 4.2 blocks horizontally and 4 vertically around the strike
                // point at ground level.
                List<LivingEntity> targets = level.m_6443_(
                        LivingEntity.class,
                        new AABB(strike, strike).m_82377_(4.2D, 4.0D, 4.2D),
                        entity -> isFireGodEnemy(player, entity)
                );

                for (LivingEntity target : targets) {
                    target.m_6469_(
                            level.m_269111_().m_269425_(),
                            fireGodDamage(player, 55.0F)
                    );

                    target.m_20254_(14);
                    target.m_7292_(
                            new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, false)
                    );
                }

                level.m_254849_(
                        player,
                        strike.f_82479_,
                        strike.f_82480_ + 0.3D,
                        strike.f_82481_,
                        2.4F,
                        Level.ExplosionInteraction.MOB
                );
            }));
        }
    }

    /**
     * The cage sits 10 blocks ahead at ground height + 0.2. The ring has radius 6, and the hit box
     * is slightly wider at 6.2 so targets on the ring edge are included.
     */
    private static void handleFireGodPrison(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_prison")) {
            return;
        }

        player.m_20137_("galaxy_fire_god_prison");

        ServerLevel level = (ServerLevel) player.m_284548_();
        Vec3 center = player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(10.0D));

        BlockPos groundPos = new BlockPos(
                (int) Math.floor(center.f_82479_),
                level.m_6924_(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) Math.floor(center.f_82479_),
                        (int) Math.floor(center.f_82481_)
                ),
                (int) Math.floor(center.f_82481_)
        );

        center = new Vec3(center.f_82479_, groundPos.m_123342_() + 0.2D, center.f_82481_);

        for (int i = 0; i < 100; i++) {
            double angle = Math.PI * 2.0D * i / 100.0D;
            double radius = 6.0D;

            level.m_8767_(
                    ParticleTypes.f_123744_,
                    center.f_82479_ + Math.cos(angle) * radius,
                    center.f_82480_ + 0.4D,
                    center.f_82481_ + Math.sin(angle) * radius,
                    3,
                    0.08D,
                    0.30D,
                    0.08D,
                    0.04D
            );
        }

        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                new AABB(center, center).m_82377_(6.2D, 4.0D, 6.2D),
                entity -> isFireGodEnemy(player, entity)
        );

        for (LivingEntity target : targets) {
            target.m_6469_(
                    level.m_269111_().m_269425_(),
                    fireGodDamage(player, 44.0F)
            );

            target.m_20254_(15);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 180, 7, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 180, 3, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 180, 0, false, false));
            // The target's motion is replaced with a small downward pull rather than added to.
            target.m_20334_(0.0D, -0.18D, 0.0D);
            target.f_19864_ = true;
        }
    }

    private static void handleFireGodSunBlade(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_sun_blade")) {
            return;
        }

        player.m_20137_("galaxy_fire_god_sun_blade");

        ServerLevel level = (ServerLevel) player.m_284548_();
        Vec3 origin = player.m_20182_().m_82520_(0.0D, 1.2D, 0.0D);
        Vec3 look = player.m_20154_().m_82541_();

        // 18 rows 0.85 apart, reaching 15.3 blocks, with 11 columns each. The row width grows with
        // distance (d / 8), so the blade fans out.
        for (int i = 1; i <= 18; i++) {
            double d = i * 0.85D;
            Vec3 center = origin.m_82549_(look.m_82490_(d));

            for (int side = -5; side <= 5; side++) {
                double offset = side * 0.55D * (d / 8.0D);
                Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
                // Looking straight up or down leaves no horizontal perpendicular, so the X axis is
                // used instead.
                if (right.m_82556_() < 0.01D) right = new Vec3(1.0D, 0.0D, 0.0D);
                right = right.m_82541_();

                Vec3 p = center.m_82549_(right.m_82490_(offset)).m_82520_(
                        0.0D,
                        Math.sin((side + 5) / 10.0D * Math.PI) * 1.2D,
                        0.0D
                );

                level.m_8767_(
                        ParticleTypes.f_123744_,
                        p.f_82479_,
                        p.f_82480_,
                        p.f_82481_,
                        4,
                        0.08D,
                        0.08D,
                        0.08D,
                        0.03D
                );

                level.m_8767_(
                        new DustParticleOptions(new Vector3f(1.0F, 0.25F, 0.0F), 1.8F),
                        p.f_82479_,
                        p.f_82480_,
                        p.f_82481_,
                        1,
                        0.04D,
                        0.04D,
                        0.04D,
                        0.0D
                );
            }
        }

        AABB area = player.m_20191_().m_82377_(18.0D, 6.0D, 18.0D);

        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                area,
                entity -> isFireGodEnemy(player, entity)
        );

        for (LivingEntity target : targets) {
            Vec3 to = target.m_20182_().m_82546_(player.m_20182_());
            double dist = to.m_82553_();

            // The distance is measured feet to feet. Targets beyond 18 blocks, or almost exactly
            // on the player, are skipped.
            if (dist > 18.0D || dist < 0.01D) continue;

            Vec3 direction = to.m_82541_();
            double dot = direction.m_82526_(look);

            // A dot product of at least 0.45 keeps only targets within about 63° of the full 3D
            // look direction.
            if (dot < 0.45D) continue;

            // Damage falls from 105 at distance 0 to 83 at 10 and 65.4 at 18. The 50 floor would
            // need distance 25, which the range check above already excludes.
            float damage = (float) Math.max(50.0D, 105.0D - dist * 2.2D);

            target.m_6469_(
                    level.m_269111_().m_269425_(),
                    fireGodDamage(player, damage)
            );

            target.m_20254_(16);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 2, false, false));
            Vec3 knock = look.m_82490_(1.35D).m_82520_(0.0D, 0.28D, 0.0D);
            target.m_5997_(knock.f_82479_, knock.f_82480_, knock.f_82481_);
            target.f_19864_ = true;
        }
    }


    /**
     * Returns 0 when the seeker or server is missing, when the seeker lacks the fire-god tag, or
     * when no players are online. Otherwise it returns 1.
     */
    private static int listPlayersForFireGod(ServerPlayer seeker) {
        if (seeker == null || seeker.f_8924_ == null) {
            return 0;
        }

        if (!seeker.m_19880_().contains("galaxy_fire_god_power_loaded")) {
            seeker.m_213846_(Component.m_237113_("§cКоманда locateuser доступна только Богу Огня."));
            return 0;
        }

        StringBuilder message = new StringBuilder("§6Онлайн игроки: ");
        boolean first = true;

        for (ServerPlayer candidate : seeker.f_8924_.m_6846_().m_11314_()) {
            if (!first) {
                message.append("§7, ");
            }

            // Players for whom isVisionPlayer is true are still listed, but in a different colour
            // and with a marker.
            boolean hidden = isVisionPlayer(candidate);
            message.append(hidden ? "§8" : "§e").append(candidate.m_36316_().getName());

            if (hidden) {
                message.append("§7(скрыт)");
            }

            first = false;
        }

        // first is still true only when the online list was empty.
        if (first) {
            seeker.m_213846_(Component.m_237113_("§7Онлайн игроков нет."));
            return 0;
        }

        seeker.m_213846_(Component.m_237113_(message.toString()));
        seeker.m_213846_(Component.m_237113_("§7Используй: §e/locateuser ник"));
        return 1;
    }

}
