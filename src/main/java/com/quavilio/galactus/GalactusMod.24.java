package com.quavilio.galactus;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {

    private record HulkGrabState(int targetId, long releaseTick, boolean rampage, int slamChainRemaining) {}

    private record HulkRampageRegrabState(int targetId, long regrabTick, int slamChainRemaining) {}

    private record HulkPunchImpactState(UUID hulkId, long launchedTick, float landingDamage, double craterRadius) {}

    /**
     * All three maps live only in memory. Grabs and regrabs are keyed by the hulk's UUID, and
     * punch impacts by the target's UUID.
     */
    private static final Map<UUID, HulkGrabState> HULK_GRABS = new HashMap<>();
    private static final Map<UUID, HulkRampageRegrabState> HULK_RAMPAGE_REGRABS = new HashMap<>();
    private static final Map<UUID, HulkPunchImpactState> HULK_PUNCH_IMPACTS = new HashMap<>();

    /**
     * 18 ticks is 0.9 s at 20 ticks per second.
     */
    private static final long HULK_RAMPAGE_REGRAB_DELAY_TICKS = 18L;

    private static int setHulkJump(ServerPlayer player, boolean enabled) {
        return setHulkMobility(player, enabled);
    }

    private static int hulkSmash(ServerPlayer player) {
        if (!isHulkActive(player)) {
            player.m_213846_(Component.m_237113_("§cСначала превратись в Халка."));
            return 0;
        }

        long now = player.f_8924_.m_129921_();
        long cooldown = player.getPersistentData().m_128454_("GalaxyHulkSmashCooldown");
        // A cooldown further away than its full length is stale; clear it.
        if (cooldown > now + 240L) {
            player.getPersistentData().m_128473_("GalaxyHulkSmashCooldown");
            cooldown = 0L;
        }

        if (cooldown > now) {
            // Remaining seconds round up at 20 ticks per second. For example, 45 ticks left shows
            // 3 s, and exactly 40 ticks also shows 3 s.
            player.m_213846_(Component.m_237113_("§cУдар по земле будет готов через " + ((cooldown - now) / 20L + 1L) + " сек."));
            return 0;
        }

        int rage = getHulkRage(player);
        // The full cooldown is 240 ticks, or 12 s, stored as an absolute tick.
        player.getPersistentData().m_128356_("GalaxyHulkSmashCooldown", now + 240L);

        if (player.m_9236_() instanceof ServerLevel level) {
            GalaxyNetwork.broadcastHulkAnimation(player, "smash");

            // At rage 100 the radius is 11.5 and the damage is 65.
            double radius = 7.0D + rage * 0.045D;
            float damage = 20.0F + rage * 0.45F;

            level.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_() + 0.25D, player.m_20189_(), 10, radius * 0.15D, 0.08D, radius * 0.15D, 0.02D);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.05F, 0.90F, 0.12F), 2.0F), player.m_20185_(), player.m_20186_() + 0.25D, player.m_20189_(), 220, radius, 0.25D, radius, 0.12D);

            runConsoleCommand(player.f_8924_, level, "playsound galaxy:hulk_smash master @a[distance=..64] " + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() + " 1.45 1.0");
            runConsoleCommand(player.f_8924_, level, "playsound minecraft:entity.warden.sonic_boom master @a[distance=..64] " + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() + " 0.45 0.42");
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.35F, 0.58F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215773_, SoundSource.PLAYERS, 1.0F, 0.62F);

            AABB box = player.m_20191_().m_82377_(radius, 3.0D, radius);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, box, e -> e != null && e.m_6084_() && e != player)) {
                target.m_6469_(level.m_269111_().m_269075_(player), damage);

                Vec3 push = target.m_20182_().m_82546_(player.m_20182_());
                // Knockback is skipped when the target sits on the player's position, where there
                // is no direction to push in.
                if (push.m_82556_() > 0.0001D) {
                    target.m_20256_(target.m_20184_().m_82549_(push.m_82541_().m_82490_(1.6D + rage * 0.012D)).m_82520_(0.0D, 0.75D, 0.0D));
                    target.f_19864_ = true;
                }
            }
            return 1;
        }

        return 0;
    }

    private static int hulkLeap(ServerPlayer player) {
        if (!isHulkActive(player)) {
            player.m_213846_(Component.m_237113_("§cСначала превратись в Халка."));
            return 0;
        }

        long now = player.f_8924_.m_129921_();
        long cooldown = player.getPersistentData().m_128454_("GalaxyHulkLeapCooldown");
        // A cooldown further away than its full length is stale; clear it.
        if (cooldown > now + 160L) {
            player.getPersistentData().m_128473_("GalaxyHulkLeapCooldown");
            cooldown = 0L;
        }

        if (cooldown > now) {
            player.m_213846_(Component.m_237113_("§cСуперпрыжок будет готов через " + ((cooldown - now) / 20L + 1L) + " сек."));
            return 0;
        }

        int rage = getHulkRage(player);
        // The full cooldown is 160 ticks, or 8 s.
        player.getPersistentData().m_128356_("GalaxyHulkLeapCooldown", now + 160L);

        Vec3 look = player.m_20154_();
        double forward = 1.55D + rage * 0.020D;
        double up = 1.05D + rage * 0.007D;
        // The look vector's x and z are scaled, but the lift is fixed, so looking up or down does
        // not change the height. At rage 100, forward is 3.55 and up is 1.75.
        player.m_20256_(player.m_20184_().m_82520_(look.f_82479_ * forward, up, look.f_82481_ * forward));
        // This flag is only set here; nothing in this method clears it.
        player.getPersistentData().m_128379_("GalaxyHulkLeapLanding", true);
        player.f_19864_ = true;

        if (player.m_9236_() instanceof ServerLevel level) {
            // The crater is made at the takeoff spot, not where the leap lands.
            createHulkCrater(level, player.m_20183_(), 2.4D + rage * 0.010D, 1);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.05F, 0.90F, 0.12F), 1.6F), player.m_20185_(), player.m_20186_() + 0.2D, player.m_20189_(), 90, 0.8D, 0.25D, 0.8D, 0.12D);
            runConsoleCommand(player.f_8924_, level, "playsound minecraft:entity.warden.step master @a[distance=..48] " + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() + " 0.9 0.6");
        }

        return 1;
    }

    private static int hulkThunderClap(ServerPlayer player) {
        if (!isHulkActive(player)) {
            player.m_213846_(Component.m_237113_("§cСначала превратись в Халка."));
            return 0;
        }

        long now = player.f_8924_.m_129921_();
        long cooldown = player.getPersistentData().m_128454_("GalaxyHulkClapCooldown");
        // A cooldown further away than its full length is stale; clear it.
        if (cooldown > now + 200L) {
            player.getPersistentData().m_128473_("GalaxyHulkClapCooldown");
            cooldown = 0L;
        }

        if (cooldown > now) {
            player.m_213846_(Component.m_237113_("§cГромовой хлопок будет готов через " + ((cooldown - now) / 20L + 1L) + " сек."));
            return 0;
        }

        int rage = getHulkRage(player);
        // The full cooldown is 200 ticks, or 10 s.
        player.getPersistentData().m_128356_("GalaxyHulkClapCooldown", now + 200L);
        // The separate short clap cooldown entry is removed, so only the full 200-tick cooldown
        // stays set after a clap.
        player.getPersistentData().m_128473_("GalaxyHulkClapCooldownShort");

        if (player.m_9236_() instanceof ServerLevel level) {
            GalaxyNetwork.broadcastHulkAnimation(player, "clap");

            // At rage 100 the range is 20, the base cone radius is 6 and the damage is 54.
            double range = 12.0D + rage * 0.080D;
            double radius = 3.5D + rage * 0.025D;
            float damage = 16.0F + rage * 0.38F;
            Vec3 look = player.m_20154_().m_82541_();
            Vec3 origin = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.62D, 0.0D);

            level.m_8767_(ParticleTypes.f_235902_, origin.f_82479_ + look.f_82479_ * 1.4D, origin.f_82480_, origin.f_82481_ + look.f_82481_ * 1.4D, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.07F, 0.90F, 0.14F), 1.7F), origin.f_82479_, origin.f_82480_, origin.f_82481_, 120, 0.4D, 0.4D, 0.4D, 0.18D);

            runConsoleCommand(player.f_8924_, level, "playsound galaxy:hulk_thunder_clap master @a[distance=..72] " + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() + " 1.5 1.0");
            runConsoleCommand(player.f_8924_, level, "playsound minecraft:entity.warden.sonic_boom master @a[distance=..70] " + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() + " 0.5 0.78");
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.35F, 0.72F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.85F, 0.78F);

            // The box reaches only radius above and below the player, while the cone below widens
            // to radius + range * 0.18 (5.66 at forward 12 with rage 0), so targets far above or
            // below the look line are never tested.
            AABB box = player.m_20191_().m_82377_(range, radius, range);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, box, e -> e != null && e.m_6084_() && e != player)) {
                // Only hit targets inside a cone that widens along the look direction.
                Vec3 to = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(origin);
                // This is the target's distance along the unit look vector; a negative value means
                // the target is behind the clap.
                double forward = to.m_82526_(look);
                if (forward < 0.0D || forward > range) {
                    continue;
                }

                // This is the perpendicular distance from the look ray.
                double side = to.m_82546_(look.m_82490_(forward)).m_82553_();
                if (side > radius + forward * 0.18D) {
                    continue;
                }

                target.m_6469_(level.m_269111_().m_269075_(player), damage);
                // Knockback follows the look direction rather than pointing away from the hulk, so
                // everyone hit is pushed the same way.
                target.m_20256_(target.m_20184_().m_82549_(look.m_82490_(1.8D + rage * 0.012D)).m_82520_(0.0D, 0.30D, 0.0D));
                target.f_19864_ = true;
            }

            return 1;
        }

        return 0;
    }

    private static int hulkRoar(ServerPlayer player) {
        if (!isHulkActive(player)) {
            player.m_213846_(Component.m_237113_("§cСначала превратись в Халка."));
            return 0;
        }

        long now = player.f_8924_.m_129921_();
        long cooldown = player.getPersistentData().m_128454_("GalaxyHulkRoarCooldown");
        // A cooldown further away than its full length is stale; clear it.
        if (cooldown > now + 360L) {
            player.getPersistentData().m_128473_("GalaxyHulkRoarCooldown");
            cooldown = 0L;
        }

        if (cooldown > now) {
            player.m_213846_(Component.m_237113_("§cРёв Халка будет готов через " + ((cooldown - now) / 20L + 1L) + " сек."));
            return 0;
        }

        int rage = getHulkRage(player);
        // The full cooldown is 360 ticks, or 18 s.
        player.getPersistentData().m_128356_("GalaxyHulkRoarCooldown", now + 360L);

        if (player.m_9236_() instanceof ServerLevel level) {
            GalaxyNetwork.broadcastHulkAnimation(player, "roar");

            // At rage 100 the radius is 18.
            double radius = 10.0D + rage * 0.080D;
            level.m_8767_(new DustParticleOptions(new Vector3f(0.08F, 0.85F, 0.10F), 2.0F), player.m_20185_(), player.m_20186_() + 1.4D, player.m_20189_(), 180, radius * 0.18D, 0.8D, radius * 0.18D, 0.18D);
            level.m_8767_(ParticleTypes.f_235902_, player.m_20185_(), player.m_20186_() + 1.3D, player.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);

            runConsoleCommand(player.f_8924_, level, "playsound galaxy:hulk_roar master @a[distance=..96] " + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() + " 2.0 0.92");
            runConsoleCommand(player.f_8924_, level, "playsound minecraft:entity.ravager.roar master @a[distance=..88] " + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() + " 0.80 0.62");
            runConsoleCommand(player.f_8924_, level, "playsound minecraft:entity.warden.roar master @a[distance=..88] " + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_() + " 0.45 0.54");
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 1.65F, 0.58F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215769_, SoundSource.PLAYERS, 0.95F, 0.52F);

            for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius), e -> e != null && e.m_6084_() && e != player)) {
                // The query box is a cube, and this distance check trims its corners to a sphere.
                // The clamp to 1 cannot push anyone past radius, since radius is at least 10.
                double dist = Math.max(1.0D, target.m_20270_(player));
                if (dist > radius) continue;

                // Integer division sets the level: 2 + rage / 25 is 4 at rage 50 and reaches the
                // cap of 5 at rage 75. Durations run from 80 ticks at rage 0 to 180 at rage 100.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80 + rage, Math.min(5, 2 + rage / 25), true, true));
                // 1 + rage / 30 reaches the cap of 4 only at rage 90.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80 + rage, Math.min(4, 1 + rage / 30), true, true));
                target.m_6469_(level.m_269111_().m_269075_(player), (float) (8.0D + rage * 0.18D));

                Vec3 push = target.m_20182_().m_82546_(player.m_20182_());
                if (push.m_82556_() > 0.0001D) {
                    target.m_20256_(target.m_20184_().m_82549_(push.m_82541_().m_82490_(1.2D + rage * 0.010D)).m_82520_(0.0D, 0.35D, 0.0D));
                    target.f_19864_ = true;
                }
            }

            return 1;
        }

        return 0;
    }

    private static boolean isHulkActive(ServerPlayer player) {
        // Rage 0 counts as inactive even when both tags are present.
        return player != null && player.m_19880_().contains("galaxy_hulk_power_loaded") && player.m_19880_().contains("galaxy_hulk_transformed") && getHulkRage(player) > 0;
    }

    private static int getHulkRage(ServerPlayer player) {
        if (player == null) return 0;
        return Math.max(0, Math.min(100, player.getPersistentData().m_128451_("GalaxyHulkRage")));
    }

    private static int setHulkRage(ServerPlayer player, int value) {
        if (player == null) return 0;
        int after = Math.max(0, Math.min(100, value));
        player.getPersistentData().m_128405_("GalaxyHulkRage", after);
        return after;
    }

    private static int addHulkRage(ServerPlayer player, int amount, boolean message) {
        // A zero or negative amount never lowers rage; it just returns the current value, or 0 for
        // a null player.
        if (player == null || amount <= 0) return getHulkRage(player);
        int before = getHulkRage(player);
        // Example: before 24, amount 3 gives 27 and a message (24 / 25 = 0, 27 / 25 = 1). Before
        // 98, amount 5 is capped at 100 and also crosses a step.
        int after = Math.max(0, Math.min(100, before + amount));
        player.getPersistentData().m_128405_("GalaxyHulkRage", after);
        // Announce only when rage crosses into a new 25% step.
        if (message && after > before && (after / 25) > (before / 25)) {
            player.m_213846_(Component.m_237113_("§2Ярость Халка растёт: §a" + after + "%"));
        }
        return after;
    }

    public static void handleHulkGrabRequest(ServerPlayer hulk, int targetEntityId, boolean grabbing) {
        if (hulk == null) return;

        // Releasing does not check isHulkActive, so a grab can still be let go after the
        // transformation ends.
        if (!grabbing) {
            releaseHulkGrab(hulk, false);
            return;
        }

        if (!isHulkActive(hulk)) return;

        Entity entity = hulk.m_284548_().m_6815_(targetEntityId);
        if (!(entity instanceof ServerPlayer target) || target == hulk || !target.m_6084_() || target.m_5833_()) return;
        if (hulk.m_20280_(target) > 36.0D) return;
        if (!hulk.m_142582_(target)) return;

        // A release tick of Long.MAX_VALUE means a manual grab never runs out on a timer; it lasts
        // until a release request or a punch or slam removes it.
        startHulkGrab(hulk, target, false, Long.MAX_VALUE);
    }

    public static void handleHulkGrabPunchRequest(ServerPlayer hulk) {
        if (hulk == null || !isHulkActive(hulk)) return;
        performHulkGrabPunch(hulk);
    }

    private static Vec3 hulkHorizontalLook(ServerPlayer hulk) {
        if (hulk == null) return new Vec3(0.0D, 0.0D, 1.0D);

        double yaw = Math.toRadians(hulk.m_146908_());
        // Yaw 0 gives (0, 0, 1) and yaw 90 gives (-1, 0, 0); there is never a vertical part.
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        if (forward.m_82556_() < 0.001D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return forward.m_82541_();
    }

    private static boolean performHulkGrabPunch(ServerPlayer hulk) {
        // The grab is removed before the target is checked, so a punch on a dead or missing target
        // still ends the grab and returns false.
        HulkGrabState state = HULK_GRABS.remove(hulk.m_20148_());
        if (state == null) return false;

        Entity entity = hulk.m_284548_().m_6815_(state.targetId());
        if (!(entity instanceof ServerPlayer target) || !target.m_6084_() || target.m_5833_()) return false;

        int rage = getHulkRage(hulk);
        // If the view vector is degenerate, this falls back to the flat yaw direction.
        Vec3 forward = hulk.m_20252_(1.0F);
        if (forward.m_82556_() < 0.001D) {
            forward = hulkHorizontalLook(hulk);
        }
        forward = forward.m_82541_();

        GalaxyNetwork.broadcastHulkAnimation(hulk, "grab_punch");

        target.f_19789_ = 0.0F;
        target.m_6469_(hulk.m_269291_().m_269075_(hulk), 14.0F + rage * 0.18F);
        // The velocity is set outright rather than added, so the target's own motion is discarded.
        // The scale is 2.22 at rage 0 and 3.12 at rage 100.
        target.m_20256_(forward.m_82490_(2.22D + rage * 0.009D));
        target.f_19864_ = true;
        // Keyed by the target's UUID, so a second punch on the same target overwrites the first.
        // At rage 100 this gives landing damage 20 and crater radius 3.9.
        HULK_PUNCH_IMPACTS.put(target.m_20148_(), new HulkPunchImpactState(hulk.m_20148_(), hulk.f_8924_.m_129921_(), 8.0F + rage * 0.12F, 2.7D + rage * 0.012D));

        if (hulk.m_9236_() instanceof ServerLevel level) {
            level.m_5594_(null, hulk.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.7F, 0.52F);
            level.m_5594_(null, hulk.m_20183_(), SoundEvents.f_12357_, SoundSource.PLAYERS, 1.1F, 0.72F);
            level.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D, target.m_20189_(), 5, 0.25D, 0.35D, 0.25D, 0.0D);
        }

        return true;
    }

    private static boolean performHulkGrabGroundSlam(ServerPlayer hulk, HulkGrabState state) {
        if (hulk == null || state == null) return false;

        // As with the punch, the grab entry is dropped even when the target check below fails.
        HULK_GRABS.remove(hulk.m_20148_());

        Entity entity = hulk.m_284548_().m_6815_(state.targetId());
        if (!(entity instanceof ServerPlayer target) || !target.m_6084_() || target.m_5833_()) return false;

        int rage = getHulkRage(hulk);
        Vec3 forward = hulkHorizontalLook(hulk);
        // The slam point is 1.15 blocks ahead of the hulk and 0.55 up.
        Vec3 slamPos = hulk.m_20182_().m_82549_(forward.m_82490_(1.15D)).m_82520_(0.0D, 0.55D, 0.0D);

        GalaxyNetwork.broadcastHulkAnimation(hulk, "grab_slam");

        target.m_8127_();
        target.f_8906_.m_9774_(slamPos.f_82479_, slamPos.f_82480_, slamPos.f_82481_, target.m_146908_(), target.m_146909_());
        target.f_19789_ = 0.0F;
        target.m_6469_(hulk.m_269291_().m_269075_(hulk), 11.0F + rage * 0.14F);
        // Almost all of the motion is downward, with only a small forward drift.
        target.m_20256_(forward.m_82490_(0.12D).m_82520_(0.0D, -1.85D, 0.0D));
        target.f_19864_ = true;

        if (hulk.m_9236_() instanceof ServerLevel level) {
            // The impact block uses the slam's x and z but the hulk's feet height.
            BlockPos impact = BlockPos.m_274561_(slamPos.f_82479_, hulk.m_20186_(), slamPos.f_82481_);
            createHulkCrater(level, impact, 2.1D + rage * 0.008D, 1);
            level.m_8767_(ParticleTypes.f_123813_, slamPos.f_82479_, hulk.m_20186_() + 0.15D, slamPos.f_82481_, 6, 0.55D, 0.15D, 0.55D, 0.02D);
            level.m_8767_(ParticleTypes.f_123796_, slamPos.f_82479_, hulk.m_20186_() + 0.10D, slamPos.f_82481_, 36, 0.75D, 0.12D, 0.75D, 0.05D);
            level.m_5594_(null, impact, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.25F, 0.62F);
            level.m_5594_(null, impact, SoundEvents.f_215773_, SoundSource.PLAYERS, 1.2F, 0.52F);
        }

        // In rampage the target is grabbed again shortly after each slam.
        if (state.rampage() && target.m_6084_()) {
            // The chain count is clamped at 0, but a regrab is still scheduled when it reaches 0,
            // so this branch alone does not end the chain.
            int remaining = Math.max(0, state.slamChainRemaining() - 1);
            // One pending regrab per hulk, keyed by the hulk's UUID; a newer slam replaces the
            // older entry.
            HULK_RAMPAGE_REGRABS.put(hulk.m_20148_(), new HulkRampageRegrabState(target.m_19879_(), hulk.f_8924_.m_129921_() + HULK_RAMPAGE_REGRAB_DELAY_TICKS, remaining));
        }

        return true;
    }

}
