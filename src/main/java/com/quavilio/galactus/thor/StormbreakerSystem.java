/*
 * Runs Stormbreaker behaviour on the server once per player tick. It first settles any delayed
 * Bifrost opening, then grants or revokes a superpower through a server command, depending on
 * whether a natural Thor holds the item. Finally it consumes one-shot ability request tags on the
 * player to run cleave, lightning, slam, recall, rift or Bifrost. Requests arrive as entity tags
 * and are removed as they fire, so each request runs once. State is kept in a persistent-data flag
 * for the granted power, a persistent expiry time for the attack visual tag, and a static
 * UUID-keyed map of pending Bifrost due times.
 */
package com.quavilio.galactus.thor;

import com.quavilio.galactus.asgard.AsgardSystem;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StormbreakerSystem {
    private static final String POWER = "galaxy:stormbreaker";
    /**
     * Persistent-data flag recording that addPower has been issued, so the grant is not sent again
     * on every tick.
     */
    private static final String ACTIVE = "GalaxyStormbreakerPowerActive";
    /**
     * Maps a player UUID to the game time at which that player's Bifrost opens. Entries are
     * removed only by tickPendingBifrost, which runs only while that player ticks. It is a
     * concurrent map shared by all players.
     */
    private static final Map<UUID, Long> BIFROST_PENDING = new ConcurrentHashMap<>();
    /**
     * 20 ticks is one second at the normal tick rate.
     */
    private static final long BIFROST_RAISE_DELAY_TICKS = 20L;

    private StormbreakerSystem() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the END phase on the server side, and only for server players.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || !(event.player instanceof ServerPlayer player)) return;
        // The pending Bifrost is settled before the holding checks, so its entry is cleared even
        // after the weapon is released.
        tickPendingBifrost(player);
        boolean holding = isActuallyHolding(player) && ThorSystem.isNaturalThor(player);
        boolean active = player.getPersistentData().m_128471_(ACTIVE);
        boolean loaded = player.m_19880_().contains("galaxy_stormbreaker_loaded");
        // Grant the power once, then re-grant every 40 ticks until the loaded tag appears.
        if (holding && !(active && (loaded || player.m_284548_().m_46467_() % 40L != 0L))) { addPower(player); active = true; player.getPersistentData().m_128379_(ACTIVE, true); }
        else if (!holding && active) { removePower(player); player.m_20137_("galaxy_stormbreaker_loaded"); player.getPersistentData().m_128379_(ACTIVE, false); }
        // Ability requests made while not eligible are discarded instead of firing on the next
        // eligible tick. The attack visual tag is not among those removed.
        if (!holding) { clearAbilityTags(player); return; }
        if (isActuallyHolding(player)) handleAbilities(player); else clearAbilityTags(player);
        // Ambient particles every 8 ticks, when game time & 7 == 0.
        if ((player.m_284548_().m_46467_() & 7L) == 0L) player.m_284548_().m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 3, 0.26, 0.35, 0.26, 0.02);
    }

    /**
     * Each ability checks its tag with remove, which both tests and consumes it, so one request
     * fires once. Several tags present in the same tick all fire, in the order below.
     */
    private static void handleAbilities(ServerPlayer player) {
        if (player.m_19880_().remove("galaxy_stormbreaker_cleave")) {
            startAttackAnimation(player, 12L);
            GalaxyNetwork.sendWeaponAnimation(player, 102, 16);
            // Picks the nearest living entity within 7.5 blocks whose eyes lie within about 57
            // degrees of the view (dot >= 0.55).
            LivingEntity target = findLookTarget(player, 7.5, 0.55);
            if (target != null) {
                target.m_6469_(player.m_269291_().m_269075_(player), 46.0F);
                // The field is zeroed between the two hits so the second damage call is applied
                // right after the first.
                target.f_19802_ = 0;
                target.m_6469_(player.m_269291_().m_269548_(), 20.0F);
                // Knockback follows the full look vector scaled to 1.65 but uses a fixed upward
                // component of 0.48.
                Vec3 push = player.m_20154_().m_82541_().m_82490_(1.65);
                target.m_5997_(push.f_82479_, 0.48, push.f_82481_);
                lightning(player, target.m_20182_(), true);
                player.m_284548_().m_8767_(ParticleTypes.f_175830_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 75, 0.55, 0.8, 0.55, 0.075);
            }
            AABB area = player.m_20191_().m_82377_(4.0, 2.0, 4.0);
            // Sweep: other entities in a box inflated by 4, 2, 4 take 24 if they lie in front, and
            // the primary target is excluded. Dot > 0.25 means roughly within 75 degrees of the
            // look. The 0.001 length check skips entities at the player's own position, whose
            // direction cannot be normalised.
            for (LivingEntity e : player.m_284548_().m_6443_(LivingEntity.class, area, candidate -> candidate != player && candidate.m_6084_() && candidate != target)) {
                Vec3 to = e.m_20182_().m_82546_(player.m_20182_());
                if (to.m_82556_() > 0.001 && player.m_20154_().m_82541_().m_82526_(to.m_82541_()) > 0.25) e.m_6469_(player.m_269291_().m_269075_(player), 24.0F);
            }
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.5F, 0.7F);
        }

        if (player.m_19880_().remove("galaxy_stormbreaker_lightning")) {
            startAttackAnimation(player, 16L);
            GalaxyNetwork.sendWeaponAnimation(player, 103, 20);
            // Ray pick up to 64 blocks. When nothing is hit, the location is the end of the ray,
            // so the strike lands in open air at full range.
            HitResult hit = player.m_19907_(64.0, 1.0F, false);
            Vec3 at = hit.m_82450_();
            // visualOnly is false here, so this bolt is a real strike, unlike the bolts of the
            // other abilities.
            lightning(player, at, false);
            // Every living entity within 4.5 blocks of the strike point, except the player, takes
            // 38.
            List<LivingEntity> targets = player.m_284548_().m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(4.5), candidate -> candidate != player && candidate.m_6084_());
            for (LivingEntity e : targets) e.m_6469_(player.m_269291_().m_269548_(), 38.0F);
            player.m_284548_().m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 2, 0.0, 0.0, 0.0, 0.0);
            player.m_284548_().m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 125, 1.2, 1.4, 1.2, 0.1);
        }

        if (player.m_19880_().remove("galaxy_stormbreaker_slam")) {
            startAttackAnimation(player, 18L);
            GalaxyNetwork.sendWeaponAnimation(player, 104, 24);
            AABB area = player.m_20191_().m_82377_(8.0, 2.5, 8.0);
            for (LivingEntity e : player.m_284548_().m_6443_(LivingEntity.class, area, candidate -> candidate != player && candidate.m_6084_())) {
                e.m_6469_(player.m_269291_().m_269075_(player), 44.0F);
                // Outward knockback away from the player, 1.75 horizontally and 0.85 upward.
                Vec3 push = e.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(1.75);
                e.m_5997_(push.f_82479_, 0.85, push.f_82481_);
            }
            player.m_284548_().m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_(), player.m_20189_(), 16, 3.5, 0.2, 3.5, 0.025);
            player.m_284548_().m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 0.25, player.m_20189_(), 180, 4.5, 0.5, 4.5, 0.1);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.5F, 0.6F);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.8F, 0.75F);
        }

        // Recall only delegates to ThorSystem and starts no animation here.
        if (player.m_19880_().remove("galaxy_stormbreaker_recall")) ThorSystem.recallStormbreaker(player);

        if (player.m_19880_().remove("galaxy_stormbreaker_rift")) {
            startAttackAnimation(player, 22L);
            GalaxyNetwork.sendWeaponAnimation(player, 105, 24);
            // The look direction has its vertical part removed, so the rift runs along the ground
            // even when the player aims up or down.
            Vec3 look = player.m_20154_().m_82542_(1.0, 0.0, 1.0).m_82541_();
            // Eight points at 2, 4, ..., 16 blocks. Each has a radius of 1.8, so neighbouring
            // areas overlap and an entity between two points is selected by both.
            for (int i = 2; i <= 16; i += 2) {
                Vec3 at = player.m_20182_().m_82549_(look.m_82490_(i));
                lightning(player, at, true);
                player.m_284548_().m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 28, 0.7, 0.25, 0.7, 0.07);
                for (LivingEntity e : player.m_284548_().m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(1.8), candidate -> candidate != player && candidate.m_6084_())) {
                    e.m_6469_(player.m_269291_().m_269548_(), 34.0F);
                    e.m_5997_(look.f_82479_ * 0.8, 0.45, look.f_82481_ * 0.8);
                }
            }
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 2.0F, 0.65F);
        }
        // The tag is removed before the pending check, so a request made while a Bifrost is
        // already pending is dropped rather than queued.
        if (player.m_19880_().remove("galaxy_stormbreaker_bifrost") && !BIFROST_PENDING.containsKey(player.m_20148_())) {
            GalaxyNetwork.sendWeaponAnimation(player, 101, 60);
            startAttackAnimation(player, 45L);
            // Due time is now plus 20 ticks. For example, a request at 1000 opens on the first
            // tick at or after 1020.
            BIFROST_PENDING.put(player.m_20148_(), player.m_284548_().m_46467_() + BIFROST_RAISE_DELAY_TICKS);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 0.75F);
            player.m_284548_().m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 2.3, player.m_20189_(), 30, 0.28, 0.35, 0.28, 0.035);
        }
        // The visual tag expires once game time passes the stored end time. This check runs only
        // here, so the tag is cleared only while abilities are being handled.
        if (player.m_19880_().contains("galaxy_stormbreaker_attack_visual")
                && player.m_284548_().m_46467_() > player.getPersistentData().m_128454_("GalaxyStormbreakerAttackUntil")) {
            player.m_20137_("galaxy_stormbreaker_attack_visual");
        }
    }

    /**
     * The entry is removed before the checks, so each request gets one attempt. Death, releasing
     * the weapon or losing natural Thor status by the due time aborts it with a chat notice.
     */
    private static void tickPendingBifrost(ServerPlayer player) {
        Long due = BIFROST_PENDING.get(player.m_20148_());
        if (due == null || player.m_284548_().m_46467_() < due) return;
        BIFROST_PENDING.remove(player.m_20148_());
        if (!player.m_6084_() || !isActuallyHolding(player) || !ThorSystem.isNaturalThor(player)) {
            player.m_213846_(Component.m_237113_("§7Открытие Биврёста прервано."));
            return;
        }
        // A false result from AsgardSystem.openSelectedBifrost is reported as the Bifrost already
        // being active.
        if (!AsgardSystem.openSelectedBifrost(player)) {
            player.m_213846_(Component.m_237113_("§7Биврёст уже активен."));
        } else {
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.7F, 1.3F);
            player.m_284548_().m_8767_(ParticleTypes.f_123747_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 2, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Sets the visual tag and its expiry game time. A later call overwrites the expiry, so the
     * most recent attack decides when the tag ends, not the longest one.
     */
    private static void startAttackAnimation(ServerPlayer player, long ticks) {
        player.m_20049_("galaxy_stormbreaker_attack_visual");
        player.getPersistentData().m_128356_("GalaxyStormbreakerAttackUntil", player.m_284548_().m_46467_() + ticks);
    }

    /**
     * Candidates come from a box inflated by range and are narrowed to an eye-to-eye distance of
     * at most range, inside the cone where look · direction >= minDot. The nearest by squared
     * distance to the player wins, or null when none qualify.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range, double minDot) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        return player.m_284548_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(range), e -> e != player && e.m_6084_()).stream()
                .filter(e -> { Vec3 delta = e.m_146892_().m_82546_(eye); return delta.m_82556_() > 0.001 && delta.m_82553_() <= range && look.m_82526_(delta.m_82541_()) >= minDot; })
                .min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

    /**
     * Builds a bolt at the point with the player attached to it; with visualOnly true it gives
     * only the effect. Nothing is spawned if entity creation returns null.
     */
    private static void lightning(ServerPlayer player, Vec3 at, boolean visualOnly) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(player.m_284548_());
        if (bolt != null) {
            bolt.m_6027_(at.f_82479_, at.f_82480_, at.f_82481_);
            bolt.m_20879_(player);
            bolt.m_20874_(visualOnly);
            player.m_284548_().m_7967_(bolt);
        }
    }

    private static boolean ownsStormbreaker(ServerPlayer player) {
        if (player.m_21205_().m_150930_(ModItems.STORMBREAKER.get()) || player.m_21206_().m_150930_(ModItems.STORMBREAKER.get())) return true;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) if (player.m_150109_().m_8020_(i).m_150930_(ModItems.STORMBREAKER.get())) return true;
        return false;
    }

    /**
     * Counts the main hand or the off hand only; inventory slots do not count.
     */
    private static boolean isActuallyHolding(ServerPlayer player) { return player.m_21205_().m_150930_(ModItems.STORMBREAKER.get()) || player.m_21206_().m_150930_(ModItems.STORMBREAKER.get()); }

    /**
     * Removes the queued cleave, lightning, slam, Bifrost and rift requests.
     */
    private static void clearAbilityTags(ServerPlayer player) {
        player.m_20137_("galaxy_stormbreaker_cleave");
        player.m_20137_("galaxy_stormbreaker_lightning");
        player.m_20137_("galaxy_stormbreaker_slam");
        player.m_20137_("galaxy_stormbreaker_bifrost");
        player.m_20137_("galaxy_stormbreaker_rift");
    }

    private static void addPower(ServerPlayer player) { run(player, "superpower add " + POWER); }
    private static void removePower(ServerPlayer player) { run(player, "superpower remove " + POWER); }
    /**
     * Runs the command as the player with permission level 2 and suppressed output. Any exception
     * is swallowed, so callers update the ACTIVE flag regardless, and the 40-tick retry in
     * onPlayerTick re-sends a grant until the loaded tag appears.
     */
    private static void run(ServerPlayer player, String command) {
        try { player.f_8924_.m_129892_().m_230957_(player.m_20203_().m_81325_(2).m_81324_(), command); }
        catch (Exception ignored) {}
    }
}
