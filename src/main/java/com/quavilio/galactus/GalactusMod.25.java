package com.quavilio.galactus;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {

    /**
     * State for a held target, keyed by the holder's UUID. The target is stored as an int entity
     * id and looked up again on every use. releaseTick is only acted on when rampage is true.
     */
    private record HulkGrabState(int targetId, long releaseTick, boolean rampage, int slamChainRemaining) {
    }

    /**
     * A queued regrab that handleHulkRampage starts once regrabTick has passed. It only starts if
     * no grab is active at that moment.
     */
    private record HulkRampageRegrabState(int targetId, long regrabTick, int slamChainRemaining) {
    }


    /**
     * Pending landing effect for a launched player, keyed by that player's UUID.
     */
    private record HulkPunchImpactState(UUID hulkId, long launchedTick, float landingDamage, double craterRadius) {
    }

    private static final Map<UUID, HulkGrabState> HULK_GRABS = new HashMap<>();
    private static final Map<UUID, HulkRampageRegrabState> HULK_RAMPAGE_REGRABS = new HashMap<>();
    private static final Map<UUID, HulkPunchImpactState> HULK_PUNCH_IMPACTS = new HashMap<>();
    /**
     * Each stat has its own fixed UUID so the same modifier can be found on every call.
     * removeAttributeModifier at the speed toggle uses the same id.
     */
    private static final UUID HULK_MAX_HEALTH_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde001");
    private static final UUID HULK_ARMOR_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde002");
    private static final UUID HULK_TOUGHNESS_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde003");
    private static final UUID HULK_ATTACK_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde004");
    private static final UUID HULK_KNOCKBACK_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde005");
    private static final UUID HULK_SPEED_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde006");
    private static final UUID HULK_ATTACK_SPEED_UUID = UUID.fromString("0f1e2d3c-4b5a-6978-8899-aabbccdde007");

    /**
     * Runs the landing once per launch. The state is removed before any damage is dealt, so later
     * ticks find nothing.
     */
    private static void handleHulkPunchImpactTick(ServerPlayer target) {
        HulkPunchImpactState state = HULK_PUNCH_IMPACTS.get(target.m_20148_());
        if (state == null) return;

        long now = target.f_8924_.m_129921_();
        // Entries older than 140 ticks are dropped without a landing, so a launch that never
        // touches down cannot linger.
        if (!target.m_6084_() || target.m_5833_() || now - state.launchedTick() > 140L) {
            HULK_PUNCH_IMPACTS.remove(target.m_20148_());
            return;
        }

        // Wait until the victim has touched the ground again.
        if (now - state.launchedTick() < 5L || !target.m_20096_()) {
            return;
        }

        HULK_PUNCH_IMPACTS.remove(target.m_20148_());

        if (!(target.m_9236_() instanceof ServerLevel level)) return;

        target.m_6469_(level.m_269111_().m_269264_(), state.landingDamage());

        target.f_19789_ = 0.0f;
        createHulkCrater(level, target.m_20183_(), state.craterRadius(), 1);
        level.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + 0.15D, target.m_20189_(),
                7, 0.70D, 0.18D, 0.70D, 0.020D);
        level.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), target.m_20186_() + 0.10D, target.m_20189_(),
                42, 1.0D, 0.15D, 1.0D, 0.06D);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS,
                1.45F, 0.60F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_215773_, SoundSource.PLAYERS,
                1.10F, 0.58F);
    }

    private static void startHulkGrab(ServerPlayer hulk, ServerPlayer target, boolean rampage, long releaseTick) {
        // Only rampage grabs carry slams. Ordinary grabs start with a chain of 0.
        int slamChain = rampage ? 1 + hulk.m_217043_().m_188503_(2) : 0;
        startHulkGrab(hulk, target, rampage, releaseTick, slamChain);
    }

    private static void startHulkGrab(ServerPlayer hulk, ServerPlayer target, boolean rampage, long releaseTick, int slamChainRemaining) {
        if (hulk == null || target == null) return;
        // A target can be held by only one hulk at a time, so any earlier grab on it is dropped
        // first.
        HULK_GRABS.entrySet().removeIf(entry -> entry.getValue().targetId() == target.m_19879_());
        // A negative chain is clamped to 0, which means no slam is ever chosen for this grab.
        HULK_GRABS.put(hulk.m_20148_(), new HulkGrabState(target.m_19879_(), releaseTick, rampage, Math.max(0, slamChainRemaining)));
        target.m_8127_();
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0f;
        GalaxyNetwork.broadcastHulkAnimation(hulk, "grab");
        hulk.m_9236_().m_5594_(null, hulk.m_20183_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0F, 0.55F);
    }

    private static void releaseHulkGrab(ServerPlayer hulk, boolean toss) {
        if (hulk == null) return;
        HulkGrabState state = HULK_GRABS.remove(hulk.m_20148_());
        if (state == null) return;
        Entity entity = hulk.m_284548_().m_6815_(state.targetId());
        if (entity instanceof ServerPlayer target && target.m_6084_()) {
            target.f_19789_ = 0.0f;
            if (toss) {
                Vec3 forward = hulkHorizontalLook(hulk);
                // Toss velocity is 0.75 along the horizontal look plus 0.28 upward.
                target.m_20256_(forward.m_82490_(0.75D).m_82520_(0.0D, 0.28D, 0.0D));
                target.f_19864_ = true;
            }
        }
    }

    /**
     * Returns true only while a target is actually being held this tick.
     */
    private static boolean handleHulkGrabTick(ServerPlayer hulk, long now) {
        HulkGrabState state = HULK_GRABS.get(hulk.m_20148_());
        if (state == null) return false;
        if (!isHulkActive(hulk) || !hulk.m_6084_()) {
            releaseHulkGrab(hulk, false);
            return false;
        }

        hulk.m_20124_(Pose.STANDING);
        hulk.f_19789_ = 0.0f;

        // When a rampage grab expires, it ends in a slam with 72% odds while chain slams remain,
        // and otherwise in a punch. The method reports no hold in either case.
        if (state.rampage() && now >= state.releaseTick()) {
            if (state.slamChainRemaining() > 0 && hulk.m_217043_().m_188501_() < 0.72F) {
                performHulkGrabGroundSlam(hulk, state);
            } else {
                performHulkGrabPunch(hulk);
            }
            return false;
        }

        Entity entity = hulk.m_284548_().m_6815_(state.targetId());
        // A missing, dead or excluded target drops the grab without the release path, so there is
        // no toss.
        if (!(entity instanceof ServerPlayer target) || !target.m_6084_() || target.m_5833_()) {
            HULK_GRABS.remove(hulk.m_20148_());
            return false;
        }

        Vec3 forward = hulkHorizontalLook(hulk);
        // This is the look direction turned a quarter turn. For forward (0,0,1) it gives (-1,0,0).
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        // The hold point uses fixed offsets from the hulk: 0.90 forward, 0.82 to the side and 1.34
        // up.
        Vec3 hold = hulk.m_20182_()
                .m_82549_(forward.m_82490_(0.90D))
                .m_82549_(right.m_82490_(0.82D))
                .m_82520_(0.0D, 1.34D, 0.0D);
        // Velocity is zeroed before the position is set each tick, so the target cannot drift
        // between updates.
        target.m_8127_();
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0f;
        target.f_8906_.m_9774_(hold.f_82479_, hold.f_82480_, hold.f_82481_, target.m_146908_(), target.m_146909_());
        target.f_19864_ = true;
        // The grab animation is re-sent every 8 ticks to keep it showing while the hold lasts.
        if (hulk.f_19797_ % 8 == 0) {
            GalaxyNetwork.broadcastHulkAnimation(hulk, "grab");
        }
        return true;
    }

    private static void handleHulkRampage(ServerPlayer player, long now, int rage) {
        CompoundTag data = player.getPersistentData();
        boolean rampaging = data.m_128471_("GalaxyHulkRampageArmed");
        // Arming at 100 and disarming at 90 or below leaves a gap of 10, so rage near one value
        // does not toggle the state every tick.
        if (!rampaging && rage >= 100) {
            rampaging = true;
            data.m_128379_("GalaxyHulkRampageArmed", true);
            player.m_213846_(Component.m_237113_("§2ЯРОСТЬ ПОГЛОТИЛА ХАЛКА!"));
        }
        if (rampaging && rage <= 90) {
            data.m_128379_("GalaxyHulkRampageArmed", false);
            player.m_213846_(Component.m_237113_("§aХалк снова под контролем."));
            return;
        }
        if (!rampaging) return;

        HulkGrabState grab = HULK_GRABS.get(player.m_20148_());
        HulkRampageRegrabState pendingRegrab = HULK_RAMPAGE_REGRABS.get(player.m_20148_());
        // The regrab entry is consumed even if the victim is gone or too far away, so it is tried
        // only once.
        if (grab == null && pendingRegrab != null && now >= pendingRegrab.regrabTick()) {
            Entity entity = player.m_284548_().m_6815_(pendingRegrab.targetId());
            HULK_RAMPAGE_REGRABS.remove(player.m_20148_());
            // 144 is 12 squared.
            if (entity instanceof ServerPlayer victim && victim.m_6084_() && !victim.m_5833_() && player.m_20280_(victim) < 144.0D) {
                startHulkGrab(player, victim, true, now + 48L, pendingRegrab.slamChainRemaining());
                grab = HULK_GRABS.get(player.m_20148_());
            }
        }

        // A new victim is searched for only every 45 ticks, and only when nothing is held or
        // queued. The nearest valid player wins.
        if (grab == null && pendingRegrab == null && player.f_19797_ % 45 == 0) {
            ServerPlayer victim = player.m_284548_().m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(5.0D),
                    p -> p != player && p.m_6084_() && !p.m_5833_()).stream()
                    .min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
            if (victim != null && player.m_142582_(victim)) {
                startHulkGrab(player, victim, true, now + 60L);
                grab = HULK_GRABS.get(player.m_20148_());
            }
        }

        // Rage drops by 1 every 20 ticks. With no gain, going from 100 to 90 takes 10 drops, which
        // is 200 ticks.
        if (player.f_19797_ % 20 == 0) {
            rage = setHulkRage(player, rage - 1);
            if (rage <= 90) {
                data.m_128379_("GalaxyHulkRampageArmed", false);
                player.m_213846_(Component.m_237113_("§aХалк снова под контролем."));
                return;
            }
        }

        // The grab is read again because one may have started above in this same tick.
        HulkGrabState activeGrab = HULK_GRABS.get(player.m_20148_());
        // -1 when nothing is held, so the filter below excludes only the held target.
        final int grabbedId = activeGrab == null ? -1 : activeGrab.targetId();
        LivingEntity target = player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(28.0D),
                        e -> e.m_6084_() && e != player && e.m_19879_() != grabbedId)
                .stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
        if (target != null) {
            Vec3 direction = target.m_20182_().m_82546_(player.m_20182_());
            double distanceSqr = direction.m_82556_();
            if (distanceSqr > 0.01D) {
                Vec3 horizontal = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
                if (horizontal.m_82556_() > 0.001D) {
                    Vec3 forward = horizontal.m_82541_();
                    // Yaw is taken from atan2(-x, z) in degrees, which gives 0 for a direction of
                    // +Z.
                    player.m_146922_((float) (Math.atan2(-forward.f_82479_, forward.f_82481_) * 180.0D / Math.PI));
                    Vec3 current = player.m_20184_();
                    // Horizontal speed keeps 45% of the current value plus 0.32 toward the target.
                    // Vertical speed is left unchanged.
                    player.m_20334_(current.f_82479_ * 0.45D + forward.f_82479_ * 0.32D,
                            current.f_82480_,
                            current.f_82481_ * 0.45D + forward.f_82481_ * 0.32D);
                    player.f_19864_ = true;

                    // Gap-closer: when on the ground and far from the target, Hulk
                    // leaps toward it every 26 ticks. It does not grab on landing.
                    if (activeGrab == null && player.m_20096_() && distanceSqr > 30.0D && player.f_19797_ % 26 == 0) {
                        double distance = Math.sqrt(distanceSqr);
                        // Leap strength grows with distance. At distance 10 it is forward 1.30 and
                        // up 0.94. Forward caps at 1.85 from about distance 25.7, and up caps at
                        // 1.28 from about 38.3.
                        double leapForward = Math.min(1.85D, 0.95D + distance * 0.035D);
                        double leapUp = Math.min(1.28D, 0.82D + distance * 0.012D);
                        player.m_20334_(forward.f_82479_ * leapForward, leapUp, forward.f_82481_ * leapForward);
                        player.f_19864_ = true;
                        if (player.m_9236_() instanceof ServerLevel level) {
                            level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.15D, player.m_20189_(),
                                    18, 0.45D, 0.08D, 0.45D, 0.05D);
                            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12361_, SoundSource.PLAYERS, 1.10F, 0.62F);
                        }
                    }
                }
            }
            if (player.m_20280_(target) < 10.0D && player.f_19797_ % 12 == 0) {
                player.m_5706_(target);
            }
        }

        // Area attacks happen only while nothing is held.
        if (activeGrab != null) return;

        // This is an else-if chain, so on a tick divisible by more than one period only one attack
        // fires. For example, tick 880 is divisible by both 80 and 110, and the smash wins.
        if (player.f_19797_ % 80 == 0) {
            hulkSmash(player);
        } else if (player.f_19797_ % 110 == 0) {
            hulkThunderClap(player);
        } else if (player.f_19797_ % 145 == 0) {
            hulkRoar(player);
        }
    }

    private static boolean isHulkSpeedEnabled(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // A missing key counts as enabled, so speed is on by default. The jump check below works
        // the same way.
        return !tag.m_128441_("GalaxyHulkSpeedEnabled") || tag.m_128471_("GalaxyHulkSpeedEnabled");
    }

    private static boolean isHulkJumpEnabled(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        return !tag.m_128441_("GalaxyHulkJumpEnabled") || tag.m_128471_("GalaxyHulkJumpEnabled");
    }

    private static void activateHulkForm(ServerPlayer player, boolean roar) {
        if (player == null || !player.m_19880_().contains("galaxy_hulk_power_loaded")) return;

        long now = player.f_8924_.m_129921_();
        // This is read before applyHulkForm adds the tag. Otherwise the first-activation branch
        // would never run.
        boolean wasActive = player.m_19880_().contains("galaxy_hulk_transformed");
        player.getPersistentData().m_128356_("GalaxyHulkActiveUntil", 0L);
        player.getPersistentData().m_128356_("GalaxyHulkLastDamageTick", now);
        // A rage of 0 or less is raised to 18, so the stat formulas start from a non-zero base.
        if (getHulkRage(player) <= 0) {
            setHulkRage(player, 18);
        }
        applyHulkForm(player);
        ensureHulkFormPower(player);
        setHulkScale(player, 2.0D);
        // The full heal, animation, particles and roar happen only on the transition into the
        // form.
        if (!wasActive) {
            player.m_21153_(player.m_21233_());
            GalaxyNetwork.broadcastHulkAnimation(player, "transform_in");
            if (roar) {
                player.m_213846_(Component.m_237113_("§2ТЫ РАЗОЗЛИЛ ХАЛКА."));
            }
            if (player.m_9236_() instanceof ServerLevel level) {
                level.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 4, 0.7D, 0.8D, 0.7D, 0.03D);
                level.m_8767_(ParticleTypes.f_123777_, player.m_20185_(), player.m_20186_() + 0.6D, player.m_20189_(), 28, 0.55D, 0.8D, 0.55D, 0.01D);
                level.m_8767_(new DustParticleOptions(new Vector3f(0.05F, 0.9F, 0.12F), 2.4F),
                        player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 170, 1.0D, 1.4D, 1.0D, 0.16D);
                // Custom Galaxy roar together with the vanilla warden roar.
                runConsoleCommand(player.f_8924_, level,
                        "playsound galaxy:hulk_roar master @a[distance=..96] "
                                + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_()
                                + " 1.75 0.88");
                runConsoleCommand(player.f_8924_, level,
                        "playsound minecraft:entity.warden.roar master @a[distance=..90] "
                                + player.m_20185_() + " " + player.m_20186_() + " " + player.m_20189_()
                                + " 0.65 0.58");
            }
        }
    }

    private static void setHulkScale(ServerPlayer player, double scale) {
        if (player == null || player.f_8924_ == null) return;
        // Whole values print without decimals, so 2.0 becomes "2". Other values use two decimals
        // in the ROOT locale, so the command always gets a dot separator.
        String value = Math.abs(scale - Math.rint(scale)) < 0.001D
                ? String.valueOf((int) Math.rint(scale))
                : String.format(Locale.ROOT, "%.2f", scale);
        runConsoleCommand(player.f_8924_, player.m_284548_(), "scale set " + value + " " + player.m_36316_().getName());
        // The flag is true only for scales above 1.01.
        player.getPersistentData().m_128379_("GalaxyHulkScaleApplied", scale > 1.01D);
    }

    private static void ensureHulkFormPower(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return;
        // The tag ensures the power is granted and its abilities unlocked only once per player.
        if (!player.m_19880_().contains("galaxy_hulk_form_power_loaded")) {
            grantPalladiumPowerByEverySyntax(player, "galaxy:hulk_form");
            unlockAllAbilitiesByCommand(player, "galaxy:hulk_form");
            player.m_20049_("galaxy_hulk_form_power_loaded");
        }
    }

    private static void applyHulkForm(ServerPlayer player) {
        if (player == null) return;
        player.m_20049_("galaxy_hulk_transformed");
        ensureHulkFormPower(player);

        int rage = getHulkRage(player);
        // The stats scale with rage. At rage 100 this gives +125 max health, +20 armor, +12
        // toughness and +63 attack.
        applyAttributeModifier(player, Attributes.f_22276_, HULK_MAX_HEALTH_UUID,
                "Galaxy Hulk max health", 70.0D + rage * 0.55D, AttributeModifier.Operation.ADDITION);
        applyAttributeModifier(player, Attributes.f_22284_, HULK_ARMOR_UUID,
                "Galaxy Hulk armor", 14.0D + rage * 0.06D, AttributeModifier.Operation.ADDITION);
        applyAttributeModifier(player, Attributes.f_22285_, HULK_TOUGHNESS_UUID,
                "Galaxy Hulk armor toughness", 8.0D + rage * 0.04D, AttributeModifier.Operation.ADDITION);
        applyAttributeModifier(player, Attributes.f_22281_, HULK_ATTACK_UUID,
                "Galaxy Hulk attack", 25.0D + rage * 0.38D, AttributeModifier.Operation.ADDITION);
        applyAttributeModifier(player, Attributes.f_22278_, HULK_KNOCKBACK_UUID,
                "Galaxy Hulk knockback resistance", 1.0D, AttributeModifier.Operation.ADDITION);
        applyAttributeModifier(player, Attributes.f_22283_, HULK_ATTACK_SPEED_UUID,
                "Galaxy Hulk heavy fists", -2.65D, AttributeModifier.Operation.ADDITION);

        if (isHulkSpeedEnabled(player)) {
            applyAttributeModifier(player, Attributes.f_22279_, HULK_SPEED_UUID,
                    "Galaxy Hulk movement speed", 0.045D + rage * 0.00045D, AttributeModifier.Operation.ADDITION);
            // Effects last 100 ticks, so they lapse unless this method runs again. The amplifier
            // is 1 + rage/30, capped at 4.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 100, Math.min(4, 1 + rage / 30), true, false));
        } else {
            removeAttributeModifier(player, Attributes.f_22279_, HULK_SPEED_UUID);
            player.m_21195_(MobEffects.f_19596_);
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, rage >= 80 ? 1 : 0, true, false));
        // At rage 100 this gives 3 + 4 = 7, which is capped to 6.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 100, Math.min(6, 3 + rage / 25), true, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, rage >= 75 ? 1 : 0, true, false));
        // At rage 100 this gives 13 + 6 = 19. The cap of 20 is reached at rage 105 or more.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19621_, 100, 13 + Math.min(7, rage / 15), true, false));

        if (isHulkJumpEnabled(player)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 100, Math.min(8, 5 + rage / 25), true, false));
        } else {
            player.m_21195_(MobEffects.f_19603_);
        }
        // Below 30% of max health, 2 health is added per call, never above the maximum. With 125
        // max health, this applies below 37.5.
        if (player.m_21223_() < player.m_21233_() * 0.30F) {
            player.m_21153_(Math.min(player.m_21233_(), player.m_21223_() + 2.0F));
        }
    }

}
