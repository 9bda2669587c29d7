package com.quavilio.galactus;

import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.UUID;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    private static void tickStrangeSupremeSpecialAbilities(ServerPlayer player) {
        int now = player.f_8924_.m_129921_();
        CompoundTag data = player.getPersistentData();
        // Drop invisibility state stored under the old key
        if (data.m_128441_("GalaxyStrangeSupremeInvisibleUntil")) {
            data.m_128473_("GalaxyStrangeSupremeInvisibleUntil");
            data.m_128473_("GalaxyStrangeSupremeInvisibleUntilV2");
            data.m_128379_("GalaxyStrangeSupremeWasInvisible", false);
            player.m_6842_(false);
            player.m_21195_(MobEffects.f_19609_);
            GalaxyNetwork.syncAbsoluteInvisibility(player, false);
        }
        boolean invisible = data.m_128454_("GalaxyStrangeSupremeInvisibleUntilV2") > player.m_284548_().m_46467_();
        boolean wasInvisible = data.m_128471_("GalaxyStrangeSupremeWasInvisible");
        if (invisible) {
            player.m_6842_(true);
        } else if (wasInvisible) {
            player.m_6842_(false);
        }
        if (invisible) {
            // The short effect is renewed on every call while invisible, so it lapses soon after
            // invisibility ends; the client sync is only refreshed every 20th tick.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 5, 0, false, false, false));
            if (now % 20 == 0) {
                GalaxyNetwork.syncAbsoluteInvisibility(player, true);
            }
        } else if (wasInvisible) {
            GalaxyNetwork.syncAbsoluteInvisibility(player, false);
        }
        // Stored so the next call can spot the change to visible and send exactly one false sync,
        // not one every call.
        data.m_128379_("GalaxyStrangeSupremeWasInvisible", invisible);
        int loopUntil = data.m_128451_("GalaxyStrangeSupremeLoopUntil");
        boolean loopActive = data.m_128471_("GalaxyStrangeSupremeLoopActive") && hasEquippedEyeOfAgamotto(player);
        // Removing the eye clears the flag, so putting it back on does not resume the loop by
        // itself.
        if (!hasEquippedEyeOfAgamotto(player)) {
            data.m_128379_("GalaxyStrangeSupremeLoopActive", false);
        }
        // End of a loop cycle: rewind and return to the loop anchor
        if (loopActive && loopUntil > 0 && now >= loopUntil) {
            int cycleStart = data.m_128451_("GalaxyStrangeSupremeLoopCycleStart");
            // An unset or future cycle start falls back to 160 before now, floored at 0: now=100
            // gives 0, now=1000 gives 840.
            if (cycleStart <= 0 || cycleStart > now) {
                cycleStart = Math.max(0, now - 160);
            }
            StrangeRewindSystem.rewindToTick(player.f_8924_, player, cycleStart);
            // With an unknown dimension the rewind and health reset still happen; only the move to
            // the anchor is skipped.
            ResourceLocation loopId = ResourceLocation.m_135820_(data.m_128461_("GalaxyStrangeLoopDimension"));
            ServerLevel loopLevel = loopId == null ? null : player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, loopId));
            if (loopLevel != null) {
                player.m_8999_(loopLevel, data.m_128459_("GalaxyStrangeLoopX"), data.m_128459_("GalaxyStrangeLoopY"), data.m_128459_("GalaxyStrangeLoopZ"), player.m_146908_(), player.m_146909_());
            }
            // Health is held between 1 and the maximum, so a missing or zero stored value still
            // leaves the player at 1.
            player.m_21153_(Math.min(player.m_21233_(), Math.max(1.0F, data.m_128457_("GalaxyStrangeLoopHealth"))));
            // The next cycle ends 160 after now and starts at now, so each later rewind goes back
            // exactly one cycle.
            data.m_128405_("GalaxyStrangeSupremeLoopUntil", now + 160);
            data.m_128405_("GalaxyStrangeSupremeLoopCycleStart", now);
            player.m_284548_().m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 100, 1.2, 1.7, 1.2, 0.08);
            player.m_284548_().m_5594_((net.minecraft.world.entity.player.Player)null, player.m_20183_(), (SoundEvent)SoundEvents.f_12377_.m_203334_(), SoundSource.PLAYERS, 1.1F, 1.5F);
        }
        boolean timeSlowActive = data.m_128471_("GalaxyStrangeSupremeSlowActive") && hasEquippedEyeOfAgamotto(player);
        if (!hasEquippedEyeOfAgamotto(player) && data.m_128471_("GalaxyStrangeSupremeSlowActive")) {
            data.m_128379_("GalaxyStrangeSupremeSlowActive", false);
        }
        if (timeSlowActive) {
            // Living entities get short effects renewed every call; other entities only have their
            // motion scaled down.
            for (Entity entity : player.m_284548_().m_6249_(player, player.m_20191_().m_82400_(96.0), e -> e != player && e.m_6084_())) {
                if (entity instanceof LivingEntity living) {
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 9, false, false, false));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 8, 8, false, false, false));
                    living.m_20256_(living.m_20184_().m_82490_(0.1));
                    living.f_19864_ = true;
                    continue;
                }
                entity.m_20256_(entity.m_20184_().m_82490_(0.12));
            }
            if (now % 4 == 0) {
                player.m_284548_().m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 36, 18.0, 5.0, 18.0, 0.006);
            }
        }
        boolean temporalCasting = timeSlowActive || loopActive || player.m_19880_().contains("galaxy_strange_rewind_active");
        if (temporalCasting) {
            player.m_20049_("galaxy_strange_temporal_cast_active");
            // The start time is set once per casting run and cleared when casting stops, so the
            // rings appear 7 ticks into each new run.
            if (!data.m_128441_("GalaxyStrangeTemporalCastStarted")) {
                data.m_128405_("GalaxyStrangeTemporalCastStarted", now);
            }
            if (now - data.m_128451_("GalaxyStrangeTemporalCastStarted") >= 7) {
                player.m_20049_("galaxy_strange_temporal_rings_visible");
            }
        } else {
            player.m_20137_("galaxy_strange_temporal_cast_active");
            player.m_20137_("galaxy_strange_temporal_rings_visible");
            data.m_128473_("GalaxyStrangeTemporalCastStarted");
        }
        boolean temporalWasSynced = data.m_128471_("GalaxyStrangeTemporalCastSynced");
        // Sync on every change, and again every 20 ticks while casting, so clients keep the state.
        if (temporalCasting != temporalWasSynced || temporalCasting && now % 20 == 0) {
            GalaxyNetwork.syncStrangeTemporalCast(player, temporalCasting);
            data.m_128379_("GalaxyStrangeTemporalCastSynced", temporalCasting);
        }
        UUID targetId = data.m_128403_("GalaxyStrangeSupremeTelekinesisTarget") ? data.m_128342_("GalaxyStrangeSupremeTelekinesisTarget") : null;
        Entity found = targetId == null ? null : player.m_284548_().m_8791_(targetId);
        LivingEntity held = found instanceof LivingEntity living ? living : null;
        // This return ends the whole method, so anything added after the telekinesis block is
        // skipped while telekinesis is off.
        if (!data.m_128471_("GalaxyStrangeSupremeTelekinesisActive")) {
            if (held != null) {
                held.m_20242_(false);
                held.f_19789_ = 0.0F;
            }
            data.m_128473_("GalaxyStrangeSupremeTelekinesisTarget");
            return;
        }
        // A missing, dead or self target is replaced by the nearest one in front; if none is
        // found, nothing is stored and nothing moves.
        if (held == null || !held.m_6084_() || held == player) {
            held = findNearestLivingInFront(player, 30.0, 4.0);
            if (held == null) {
                return;
            }
            data.m_128362_("GalaxyStrangeSupremeTelekinesisTarget", held.m_20148_());
        }
        // Pull the held entity toward a point in front of the player's eyes
        Vec3 hold = player.m_146892_().m_82549_(player.m_20154_().m_82541_().m_82490_(5.0)).m_82520_(0.0, -held.m_20206_() * 0.45, 0.0);
        // Each call closes 0.42 of the gap, with speed capped at 2.2: a 10 gap gives 4.2, capped
        // to 2.2.
        Vec3 motion = hold.m_82546_(held.m_20182_()).m_82490_(0.42);
        held.m_20242_(true);
        held.m_20256_(motion.m_82553_() > 2.2 ? motion.m_82541_().m_82490_(2.2) : motion);
        held.f_19789_ = 0.0F;
        held.f_19864_ = true;
    }

    /**
     * Returns true only when the loop takes over this death; otherwise the player is left
     * unchanged.
     */
    public static boolean tryTriggerStrangeTemporalLoopOnDeath(ServerPlayer player) {
        if (player == null || !player.m_19880_().contains("galaxy_strange_power_loaded")) {
            return false;
        }
        CompoundTag data = player.getPersistentData();
        // Unlike the per-call loop check, the death path also requires loadout 1 and a set anchor.
        if (data.m_128451_("GalaxyStrangeLoadout") == 1 && data.m_128471_("GalaxyStrangeSupremeLoopActive") && data.m_128471_("GalaxyStrangeLoopAnchorSet") && hasEquippedEyeOfAgamotto(player)) {
            int now = player.f_8924_.m_129921_();
            int cycleStart = data.m_128451_("GalaxyStrangeSupremeLoopCycleStart");
            if (cycleStart <= 0 || cycleStart > now) {
                cycleStart = Math.max(0, now - 160);
            }
            StrangeRewindSystem.rewindToTick(player.f_8924_, player, cycleStart);
            ResourceLocation loopId = ResourceLocation.m_135820_(data.m_128461_("GalaxyStrangeLoopDimension"));
            ServerLevel loopLevel = loopId == null ? null : player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, loopId));
            if (loopLevel != null) {
                player.m_8999_(loopLevel, data.m_128459_("GalaxyStrangeLoopX"), data.m_128459_("GalaxyStrangeLoopY"), data.m_128459_("GalaxyStrangeLoopZ"), player.m_146908_(), player.m_146909_());
            }
            player.f_20919_ = 0;
            player.m_20095_();
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            player.f_19802_ = 30;
            player.m_21153_(Math.min(player.m_21233_(), Math.max(1.0F, data.m_128457_("GalaxyStrangeLoopHealth"))));
            data.m_128405_("GalaxyStrangeSupremeLoopUntil", now + 160);
            data.m_128405_("GalaxyStrangeSupremeLoopCycleStart", now);
            player.m_284548_().m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 140, 1.3, 1.8, 1.3, 0.09);
            player.m_284548_().m_5594_((net.minecraft.world.entity.player.Player)null, player.m_20183_(), (SoundEvent)SoundEvents.f_12377_.m_203334_(), SoundSource.PLAYERS, 1.2F, 1.45F);
            return true;
        }
        return false;
    }
}
