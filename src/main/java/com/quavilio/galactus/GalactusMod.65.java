package com.quavilio.galactus;

import com.quavilio.galactus.entity.DoomDroneEntity;
import com.quavilio.galactus.entity.ModEntities;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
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

    private static void handleFireGodDomain(ServerPlayer player) {
        // The trigger tag is removed before acting, so each tag fires the effect once.
        if (!player.m_19880_().contains("galaxy_fire_god_domain")) return;
        player.m_20137_("galaxy_fire_god_domain");
        ServerLevel level = player.m_284548_();
        Vec3 c = player.m_20182_();
        level.m_7654_().m_6846_().m_240416_(
                Component.m_237113_("§6[Бог Огня] §cДомен Инферно раскрыт."), false);
        for (int i = 0; i < 240; i++) {
            double a = (Math.PI * 2.0) * i / 240.0;
            double r = 14.0;
            level.m_8767_(ParticleTypes.f_123744_,
                    c.f_82479_ + Math.cos(a) * r, c.f_82480_ + 1.2, c.f_82481_ + Math.sin(a) * r,
                    3, 0.1, 0.35, 0.1, 0.05);
            level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.1F, 0.0F), 2.1F),
                    c.f_82479_ + Math.cos(a) * (r * 0.7), c.f_82480_ + 0.8, c.f_82481_ + Math.sin(a) * (r * 0.7),
                    2, 0.08, 0.25, 0.08, 0.03);
        }
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(c, c).m_82377_(15, 8, 15),
                candidate -> isFireGodEnemy(player, candidate))) {
            double dist = Math.max(1.0D, e.m_20270_(player));
            // Falls by 3 per block from 145 and never drops below 75. At 10 blocks this gives 115;
            // from about 23.3 blocks on it is 75. Distance is clamped to 1 first.
            float dmg = (float) Math.max(75.0D, 145.0D - dist * 3.0D);
            e.m_6469_(level.m_269111_().m_269425_(), fireGodDamage(player, dmg));
            e.m_20254_(25);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 220, 4, false, false));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 180, 4, false, false));
        }
        level.m_254849_(player, c.f_82479_, c.f_82480_ + 0.4D, c.f_82481_, 4.0F, Level.ExplosionInteraction.MOB);
    }

    private static void handleDoomPlayerTick(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_doom_power_loaded")) return;

        // Runs once every 20 ticks. Each effect lasts 80 to 300 ticks, longer than that period, so
        // none of them lapses while the tag stays on the player.
        if (player.f_19797_ % 20 == 0) {
            player.m_20301_(player.m_6062_());
            player.m_20095_();
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 120, 0, false, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 1, false, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 300, 0, false, false, false));
        }

        // Reset on every tick, not just on the 20-tick pulse, so fall distance never builds up
        // between pulses.
        player.f_19789_ = 0.0F;
        handleDoomEnergyBlast(player);
        handleDoomShield(player);
        handleDoomChainLightning(player);
        handleDoomSummonBots(player);
        handleDoomTechControl(player);
        handleDoomPortal(player);
        handleDoomJudgement(player);
        handleDoomTelekinesis(player);
        handleDoomDroneStrike(player);
        handleDoomSeal(player);
    }

    private static boolean isDoomEnemy(ServerPlayer player, LivingEntity candidate) {
        if (candidate == null || !candidate.m_6084_() || candidate == player || candidate.m_5833_()) return false;
        // Entities tagged as doom bots are never treated as enemies.
        if (candidate.m_19880_().contains("galaxy_doom_bot")) return false;
        return true;
    }

    private static LivingEntity findDoomRayTarget(ServerPlayer player, double range, double radius) {
        ServerLevel level = player.m_284548_();
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;

        // Samples the ray every 0.75 blocks from 1 block out, and stops at the first sample where
        // any visible enemy is found. The result is the first enemy along the ray, not the closest
        // to the player overall; bestDist only ranks candidates within that one sample.
        for (double d = 1.0D; d <= range; d += 0.75D) {
            Vec3 point = start.m_82549_(look.m_82490_(d));
            AABB area = new AABB(point, point).m_82400_(radius);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, area,
                    entity -> isDoomEnemy(player, entity))) {
                double dist = e.m_20238_(point);
                if (dist < bestDist && player.m_142582_(e)) {
                    best = e;
                    bestDist = dist;
                }
            }
            if (best != null) break;
        }
        return best;
    }

    private static void handleDoomTelekinesis(ServerPlayer player) {
        boolean startedThisTick = player.m_19880_().contains("galaxy_doom_telekinesis");
        ServerLevel level = player.m_284548_();
        String uuidTag = "GalaxyDoomTelekinesisTarget";
        String timeTag = "GalaxyDoomTelekinesisUntil";

        if (startedThisTick) {
            player.m_20137_("galaxy_doom_telekinesis");
            // The tag opens or extends an 8-tick window on the server counter. Holding the tag
            // renews it each tick; after release the hold ends within 8 ticks.
            player.getPersistentData().m_128405_(timeTag, player.f_8924_.m_129921_() + 8);
        }

        // After a release the window is stored as 0, which keeps active false on later ticks until
        // the tag renews it.
        int until = player.getPersistentData().m_128451_(timeTag);
        boolean active = until >= player.f_8924_.m_129921_();
        LivingEntity target = null;

        if (player.getPersistentData().m_128403_(uuidTag)) {
            UUID uuid = player.getPersistentData().m_128342_(uuidTag);
            Entity found = level.m_8791_(uuid);
            // The stored UUID is reused only while it still resolves to a living enemy; otherwise
            // a fresh ray search runs below.
            if (found instanceof LivingEntity living && isDoomEnemy(player, living) && living.m_6084_()) {
                target = living;
            }
        }

        // Gravity is restored and motion zeroed so the target drops in place instead of keeping
        // its last pull velocity.
        if (!active) {
            if (target != null) {
                target.m_20242_(false);
                target.f_19789_ = 0.0F;
                target.m_20256_(Vec3.f_82478_);
                target.f_19864_ = true;
            }
            player.getPersistentData().m_128473_(uuidTag);
            player.getPersistentData().m_128405_(timeTag, 0);
            return;
        }

        if (target == null) {
            target = findDoomRayTarget(player, 24.0D, 1.9D);
            if (target != null) {
                player.getPersistentData().m_128362_(uuidTag, target.m_20148_());
                target.m_20256_(Vec3.f_82478_);
                target.f_19864_ = true;
            }
        }
        if (target == null) return;
        // 1024 is a squared distance, i.e. 32 blocks. The window stays open, so the next tick can
        // pick a new target.
        if (player.m_20280_(target) > 1024.0D || !player.m_142582_(target)) {
            target.m_20242_(false);
            player.getPersistentData().m_128473_(uuidTag);
            return;
        }

        Vec3 hold = player.m_146892_()
                .m_82549_(player.m_20154_().m_82541_().m_82490_(4.0D))
                .m_82520_(0.0D, -0.35D, 0.0D);
        Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        Vec3 pull = hold.m_82546_(targetCenter);

        target.m_20242_(true);
        target.f_19789_ = 0.0F;
        // Beyond 1.15 blocks from the hold point the target is teleported there. Closer in, it
        // moves 20% of the offset per tick, e.g. 1.0 block off gives a 0.2 velocity.
        if (pull.m_82553_() > 1.15D) {
            // Subtracts half the height so the target's middle, not its feet, lands on the hold
            // point.
            target.m_6021_(hold.f_82479_, hold.f_82480_ - target.m_20206_() * 0.5D, hold.f_82481_);
            target.m_20256_(Vec3.f_82478_);
        } else {
            target.m_20256_(pull.m_82490_(0.20D));
        }
        target.f_19864_ = true;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 10, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, 2, false, false));
        // Damages only every 10th tick, not every held tick.
        if (player.f_19797_ % 10 == 0) {
            target.m_6469_(level.m_269111_().m_269425_(), doomBattleworldAbilityDamage(player, 5.0F));
        }

        Vec3 beamStart = player.m_20182_().m_82520_(0.0D, 1.15D, 0.0D).m_82549_(player.m_20154_().m_82541_().m_82490_(0.45D));
        Vec3 beamEnd = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        Vec3 delta = beamEnd.m_82546_(beamStart);
        double len = delta.m_82553_();
        // Avoids normalizing a near-zero vector when the target overlaps the beam start.
        if (len > 0.01D) {
            Vec3 dir = delta.m_82541_();
            for (double d = 0.0D; d <= len; d += 0.75D) {
                Vec3 p = beamStart.m_82549_(dir.m_82490_(d));
                level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.85F, 0.22F), 1.05F),
                        p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.025D, 0.025D, 0.025D, 0.0D);
            }
        }
    }

    private static void handleDoomDroneStrike(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_doom_drone_strike")) return;
        player.m_20137_("galaxy_doom_drone_strike");
        ServerLevel level = player.m_284548_();
        // Counts only drones tagged with this player's UUID within 70 blocks. Drones farther away
        // are not counted, so more can be spawned; at 4 or more nearby, nothing spawns.
        int owned = level.m_6443_(DoomDroneEntity.class, player.m_20191_().m_82400_(70.0D),
                e -> e.m_19880_().contains("galaxy_doom_drone_owner_" + player.m_20148_().toString())).size();
        int spawnCount = Math.max(0, 4 - owned);
        for (int i = 0; i < spawnCount; i++) {
            DoomDroneEntity drone = ModEntities.DOOM_DRONE.get().m_20615_(level);
            if (drone == null) continue;
            // Spreads the new drones evenly round a circle, and each one gets its own random
            // offset of up to one radian.
            double angle = (Math.PI * 2.0D) / Math.max(1, spawnCount) * i + player.m_217043_().m_188500_();
            Vec3 pos = player.m_20182_().m_82520_(Math.cos(angle) * 3.0D, 3.2D + player.m_217043_().m_188500_(), Math.sin(angle) * 3.0D);
            drone.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), 0.0F);
            drone.m_20049_("galaxy_doom_drone");
            drone.m_20049_("galaxy_doom_drone_owner_" + player.m_20148_().toString());
            drone.m_6593_(Component.m_237113_("Дрон Латверии"));
            drone.m_20340_(false);
            level.m_7967_(drone);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.85F, 0.20F), 1.25F),
                    drone.m_20185_(), drone.m_20186_(), drone.m_20189_(), 24, 0.45D, 0.45D, 0.45D, 0.03D);
        }
        player.m_213846_(Component.m_237113_("§2Дроны Латверии запущены."));
    }

    private static void handleDoomSeal(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_doom_seal")) return;
        player.m_20137_("galaxy_doom_seal");
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 center = player.m_20182_().m_82549_(look.m_82490_(9.0D));
        // Math.floor before the int cast picks the right block for negative coordinates: -3.4
        // floors to -4, where a plain cast would give -3.
        BlockPos below = new BlockPos((int) Math.floor(center.f_82479_),
                level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) Math.floor(center.f_82479_), (int) Math.floor(center.f_82481_)),
                (int) Math.floor(center.f_82481_));
        // Moves the centre onto the surface column 9 blocks ahead, so the ring sits on the ground
        // even when the player looks up or down.
        center = new Vec3(center.f_82479_, below.m_123342_() + 0.2D, center.f_82481_);

        for (int i = 0; i < 80; i++) {
            double a = (Math.PI * 2.0D / 80.0D) * i;
            double r = 5.5D;
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.9F, 0.25F), 1.55F),
                    center.f_82479_ + Math.cos(a) * r, center.f_82480_ + 0.1D, center.f_82481_ + Math.sin(a) * r,
                    1, 0.02D, 0.02D, 0.02D, 0.0D);
        }

        for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(5.8D, 3.0D, 5.8D),
                candidate -> isDoomEnemy(player, candidate))) {
            e.m_6469_(level.m_269111_().m_269425_(), doomBattleworldAbilityDamage(player, 36.0F));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 6, false, false));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 3, false, false));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 160, 0, false, false));
            e.m_20334_(0.0D, -0.15D, 0.0D);
            e.f_19864_ = true;
        }
    }

    private static void handleDoomEnergyBlast(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_doom_energy_blast")) return;
        player.m_20137_("galaxy_doom_energy_blast");
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_().m_82541_();
        // A horizontal vector perpendicular to look. Looking straight up or down makes it zero
        // length, hence the +X fallback.
        Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        if (right.m_82556_() < 0.01D) right = new Vec3(1.0D, 0.0D, 0.0D);
        right = right.m_82541_();
        // Offsets the origin right, down and forward of the eyes, so the beam is drawn from beside
        // the body.
        Vec3 start = player.m_146892_()
                .m_82549_(right.m_82490_(0.42D))
                .m_82520_(0.0D, -0.55D, 0.0D)
                .m_82549_(look.m_82490_(0.65D));
        Vec3 maxEnd = start.m_82549_(look.m_82490_(34.0D));
        BlockHitResult blockHit = level.m_45547_(new ClipContext(start, maxEnd, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // The beam stops at the first solid block, and at 34 blocks when nothing is hit.
        Vec3 end = blockHit.m_6662_() == HitResult.Type.BLOCK ? blockHit.m_82450_() : maxEnd;
        double distance = start.m_82554_(end);

        LivingEntity target = null;
        double bestDist = Double.MAX_VALUE;
        for (double d = 0.5D; d <= distance; d += 0.55D) {
            Vec3 point = start.m_82549_(look.m_82490_(d));
            AABB area = new AABB(point, point).m_82400_(1.15D);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, area,
                    candidate -> isDoomEnemy(player, candidate))) {
                double dist = e.m_20238_(point);
                if (dist < bestDist && player.m_142582_(e)) {
                    bestDist = dist;
                    target = e;
                    // end moves to the target's upper body. The particle loop below still follows
                    // the look direction for the new distance, so it can pass beside the target.
                    end = e.m_20182_().m_82520_(0.0D, e.m_20206_() * 0.55D, 0.0D);
                    distance = start.m_82554_(end);
                }
            }
            if (target != null) break;
        }

        for (double d = 0.0D; d <= distance; d += 0.45D) {
            Vec3 p = start.m_82549_(look.m_82490_(d));
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.95F, 0.25F), 1.35F),
                    p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.035D, 0.035D, 0.035D, 0.0D);
        }

        if (target != null) {
            // Both damage wrappers are applied, one inside the other.
            target.m_6469_(level.m_269111_().m_269425_(), doomBattleworldAbilityDamage(player, fireGodDamage(player, 55.0F)));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, false));
            level.m_8767_(ParticleTypes.f_123813_, end.f_82479_, end.f_82480_, end.f_82481_,
                    1, 0.05D, 0.05D, 0.05D, 0.0D);
            for (LivingEntity splash : level.m_6443_(LivingEntity.class, new AABB(end, end).m_82400_(2.4D),
                    candidate -> isDoomEnemy(player, candidate))) {
                // The splash box is centred on end and includes the main target, which takes 18 on
                // top of the direct hit; others take 10.
                splash.m_6469_(level.m_269111_().m_269425_(), doomBattleworldAbilityDamage(player, splash == target ? 18.0F : 10.0F));
                splash.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 1, false, false));
            }
        } else {
            level.m_8767_(ParticleTypes.f_123762_, end.f_82479_, end.f_82480_, end.f_82481_,
                    10, 0.25D, 0.25D, 0.25D, 0.02D);
        }
    }

    private static void handleDoomShield(ServerPlayer player) {
        boolean active = player.m_19880_().contains("galaxy_doom_shield");
        if (!active) {
            // Shutdown runs only on the first tick after an active one. Only effects at or above
            // the shield's own levels are removed, so weaker resistance or absorption from
            // elsewhere stays.
            int wasActive = player.getPersistentData().m_128451_("GalaxyDoomShieldWasActive");
            if (wasActive == 1) {
                player.getPersistentData().m_128405_("GalaxyDoomShieldWasActive", 0);
                player.getPersistentData().m_128405_("GalaxyDoomShieldUntil", 0);
                MobEffectInstance resistance = player.m_21124_(MobEffects.f_19606_);
                if (resistance != null && resistance.m_19564_() >= 3) {
                    player.m_21195_(MobEffects.f_19606_);
                }
                MobEffectInstance absorption = player.m_21124_(MobEffects.f_19617_);
                if (absorption != null && absorption.m_19564_() >= 2) {
                    player.m_21195_(MobEffects.f_19617_);
                }
                player.m_213846_(Component.m_237113_("§2Щит Латверии отключён."));
            }
            return;
        }

        // The shield consumes its tag every tick. It stays up only while the tag is added again
        // each tick, and its effects last just 12 and 20 ticks so they run out soon after.
        player.m_20137_("galaxy_doom_shield");
        player.getPersistentData().m_128405_("GalaxyDoomShieldWasActive", 1);
        player.getPersistentData().m_128405_("GalaxyDoomShieldUntil", player.f_8924_.m_129921_() + 12);
        ServerLevel level = player.m_284548_();
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12, 3, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 20, 2, false, false));

        if (player.f_19797_ % 4 == 0) {
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.75F, 0.15F), 1.55F),
                    player.m_20185_(), player.m_20186_() + 1.2D, player.m_20189_(), 28, 1.6D, 0.85D, 1.6D, 0.01D);
        }

        if (player.f_19797_ % 10 == 0) {
            AABB area = player.m_20191_().m_82400_(4.5D);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, area, candidate -> isDoomEnemy(player, candidate))) {
                Vec3 push = e.m_20182_().m_82546_(player.m_20182_());
                // Pushes along +Z when the enemy stands at the player's position, where
                // normalizing would fail.
                if (push.m_82556_() < 0.01D) push = new Vec3(0.0D, 0.0D, 1.0D);
                push = push.m_82541_();
                e.m_6469_(level.m_269111_().m_269425_(), doomBattleworldAbilityDamage(player, 5.0F));
                e.m_5997_(push.f_82479_ * 0.85D, 0.25D, push.f_82481_ * 0.85D);
                e.f_19864_ = true;
            }
        }
    }

    private static void handleDoomChainLightning(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_doom_chain_lightning")) return;
        player.m_20137_("galaxy_doom_chain_lightning");
        ServerLevel level = player.m_284548_();
        LivingEntity current = findDoomRayTarget(player, 30.0D, 1.5D);
        if (current == null) return;

        Vec3 from = player.m_146892_();
        Set<UUID> hit = new HashSet<>();
        // Hits at most 5 targets. Damage falls by 2.5 per hop: 24, 21.5, 19, 16.5, 14. The hit set
        // stops any target being struck twice.
        for (int i = 0; i < 5 && current != null; i++) {
            hit.add(current.m_20148_());
            Vec3 to = current.m_20182_().m_82520_(0.0D, current.m_20206_() * 0.65D, 0.0D);
            double len = from.m_82554_(to);
            Vec3 dir = to.m_82546_(from).m_82541_();
            for (double d = 0.0D; d <= len; d += 0.7D) {
                Vec3 p = from.m_82549_(dir.m_82490_(d));
                level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.95F, 0.35F), 1.4F),
                        p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.05D, 0.05D, 0.05D, 0.0D);
            }
            current.m_6469_(level.m_269111_().m_269425_(), doomBattleworldAbilityDamage(player, (float) (24.0D - i * 2.5D)));
            current.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 2, false, false));
            current.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, 2, false, false));

            LivingEntity next = null;
            double best = Double.MAX_VALUE;
            // The next hop is the nearest unhit enemy within 8 blocks of the current one, ranked
            // by squared distance.
            AABB area = current.m_20191_().m_82400_(8.0D);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, area,
                    candidate -> isDoomEnemy(player, candidate) && !hit.contains(candidate.m_20148_()))) {
                double dist = e.m_20280_(current);
                if (dist < best) {
                    best = dist;
                    next = e;
                }
            }
            // Each new arc is drawn from the previous target's hit point.
            from = to;
            current = next;
        }
    }

}
