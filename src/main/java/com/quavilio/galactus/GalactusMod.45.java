package com.quavilio.galactus;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

/**
 * The class only holds private static handlers. Each one re-reads the caster's level and position
 * when it runs, so no state carries over between calls.
 */
@Mod("galaxy")
public class GalactusMod {

    /**
     * The box starts with zero size at point and is then widened by radius. That makes the reach
     * count from point, not from the caster's own box.
     */
    private static void damageSupremeArea(ServerPlayer player, net.minecraft.world.phys.Vec3 point, double radius, float damage, double knockback) {
        AABB box = new AABB(point, point).m_82400_(radius);
        // The filter leaves out the caster, so a blast centred on the caster never hits them.
        for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, box, living -> living != player && living.m_6084_())) {
            target.m_6469_(player.m_269291_().m_269425_(), damage);
            // A knockback of zero or less turns off the push but keeps the damage.
            if (knockback > 0.0D) {
                net.minecraft.world.phys.Vec3 direction = target.m_20182_().m_82546_(point);
                // A target standing exactly on point has no direction away from it. Such targets
                // are not pushed, since no heading can be taken from a zero vector.
                if (direction.m_82556_() > 0.001D) {
                    // The 0.30 lift is added after scaling, so it stays the same whatever
                    // knockback is.
                    direction = direction.m_82541_().m_82490_(knockback).m_82520_(0.0D, 0.30D, 0.0D);
                    target.m_20256_(direction);
                }
            } 
        } 
    }

    /**
     * Every entity in the 13-block box gets the same three 160-tick effects. Its motion is set to
     * the constant rather than added to, so any earlier push is discarded before the 24 damage
     * lands.
     */
    private static void handleStrangeTimeFreeze(ServerPlayer player) { ServerLevel level = (ServerLevel)player.m_284548_(); net.minecraft.world.phys.Vec3 core = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D); runConsoleCommand(player.f_8924_, level, "particle minecraft:end_rod " + core.f_82479_ + " " + core.f_82480_ + " " + core.f_82481_ + " 7 2 7 0.02 220 force"); runConsoleCommand(player.f_8924_, level, "playsound minecraft:block.amethyst_block.resonate master @a[distance=..40] ~ ~ ~ 1 0.45"); List<LivingEntity> targets = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(13.0D), entity -> (entity != player && entity.m_6084_())); for (LivingEntity target : targets) { target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 20, false, false)); target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 160, 10, false, false)); target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 5, false, false)); target.m_20256_(net.minecraft.world.phys.Vec3.f_82478_); target.m_6469_(player.m_269291_().m_269425_(), 24.0F); }  }

    /**
     * The hit zone is a cylinder along forward from the eye: depth 0 to 18 and at most 4.5
     * sideways. Unlike most handlers here, the offset is taken from the target's position with no
     * half-height added. The pull points from the target back to the caster.
     */
    private static void handleStrangeDevourerTentacles(ServerPlayer player) { ServerLevel level = (ServerLevel)player.m_284548_(); net.minecraft.world.phys.Vec3 eye = player.m_146892_(); net.minecraft.world.phys.Vec3 forward = player.m_20154_().m_82541_(); List<LivingEntity> targets = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(18.0D), entity -> (entity != player && entity.m_6084_())); for (LivingEntity target : targets) { net.minecraft.world.phys.Vec3 toTarget = target.m_20182_().m_82546_(eye); double projection = toTarget.m_82526_(forward); if (projection < 0.0D || projection > 18.0D || toTarget.m_82546_(forward.m_82490_(projection)).m_82553_() > 4.5D) continue;  target.m_6469_(player.m_269291_().m_269425_(), 55.0F); target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 8, false, false)); target.m_20256_(player.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(1.2D).m_82520_(0.0D, 0.2D, 0.0D)); }  }

    /**
     * The caster's buffs are applied before the targets are collected. Targets in the 7-block box
     * are pushed away at 2.1 plus 0.35 lift, unless they stand exactly on the caster, and all of
     * them take 42 damage.
     */
    private static void handleStrangeAbsoluteWard(ServerPlayer player) { ServerLevel level = (ServerLevel)player.m_284548_(); player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 240, 4, false, false)); player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 240, 7, false, false)); player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 240, 3, false, false)); List<LivingEntity> targets = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(7.0D), entity -> (entity != player && entity.m_6084_())); for (LivingEntity target : targets) { net.minecraft.world.phys.Vec3 knockback = target.m_20182_().m_82546_(player.m_20182_()); if (knockback.m_82556_() > 0.001D) target.m_20256_(knockback.m_82541_().m_82490_(2.1D).m_82520_(0.0D, 0.35D, 0.0D));  target.m_6469_(player.m_269291_().m_269425_(), 42.0F); }  }

    /**
     * Particle size grows by 0.055 per block, from 0.205 at i = 1 to 1.25 at i = 20. The hit zone
     * matches that widening, with an allowed sideways offset of 2.5 + 0.12 × projection, for
     * example 4.9 at depth 20. The 21-block query box is larger than the 20-block depth so that a
     * target near full depth and off-axis is still collected.
     */
    private static void handleStrangeDragonBreath(ServerPlayer player) { ServerLevel level = (ServerLevel)player.m_284548_(); net.minecraft.world.phys.Vec3 eye = player.m_146892_(); net.minecraft.world.phys.Vec3 forward = player.m_20154_().m_82541_(); for (int i = 1; i <= 20; i++) { net.minecraft.world.phys.Vec3 point = eye.m_82549_(forward.m_82490_(i)); double size = 0.15D + i * 0.055D; runConsoleCommand(player.f_8924_, level, "particle minecraft:flame " + point.f_82479_ + " " + point.f_82480_ + " " + point.f_82481_ + " " + size + " " + size + " " + size + " .08 18 force"); runConsoleCommand(player.f_8924_, level, "particle minecraft:soul_fire_flame " + point.f_82479_ + " " + point.f_82480_ + " " + point.f_82481_ + " " + size + " " + size + " " + size + " .04 8 force"); }  List<LivingEntity> targets = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(21.0D), entity -> (entity != player && entity.m_6084_())); for (LivingEntity target : targets) { net.minecraft.world.phys.Vec3 toTarget = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(eye); double projection = toTarget.m_82526_(forward); if (projection < 0.0D || projection > 20.0D || toTarget.m_82546_(forward.m_82490_(projection)).m_82553_() > 2.5D + projection * 0.12D) continue;  target.m_6469_(player.m_269291_().m_269425_(), 42.0F); target.m_20254_(10); target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(1.1D))); }  }

    /**
     * With no target in front, the method returns before any effect, heal or buff. The caster only
     * gains anything on a hit.
     */
    private static void handleStrangeSoulDevour(ServerPlayer player) { ServerLevel level = (ServerLevel)player.m_284548_(); LivingEntity target = findNearestLivingInFront(player, 16.0D, 4.0D); if (target == null) return;  spawnSupremeEffect(player, target.m_20182_(), 10, 120); target.m_6469_(player.m_269291_().m_269425_(), 88.0F); target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 5, false, false)); target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 120, 2, false, false)); player.m_5634_(24.0F); player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 160, 2, false, false)); }

    /**
     * Swapping and negating forward's f_82479_ and f_82481_ gives a vector perpendicular to
     * forward with no f_82480_ part. That vector vanishes when forward has only an f_82480_ part,
     * so a fixed axis replaces it.
     */
    private static void handleStrangeBolts(ServerPlayer player) { ServerLevel level = (ServerLevel)player.m_284548_(); LivingEntity target = findNearestLivingInFront(player, 12.0D, 3.0D); net.minecraft.world.phys.Vec3 forward = player.m_20154_().m_82541_(); net.minecraft.world.phys.Vec3 right = new net.minecraft.world.phys.Vec3(-forward.f_82481_, 0.0D, forward.f_82479_); if (right.m_82556_() < 0.001D) right = new net.minecraft.world.phys.Vec3(1.0D, 0.0D, 0.0D);  right = right.m_82541_(); net.minecraft.world.phys.Vec3 start = player.m_146892_().m_82520_(0.0D, -0.65D, 0.0D).m_82549_(right.m_82490_(0.38D)).m_82549_(forward.m_82490_(0.35D)); net.minecraft.world.phys.Vec3 end = (target != null) ? target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D) : start.m_82549_(forward.m_82490_(8.0D)); net.minecraft.world.phys.Vec3 delta = end.m_82546_(start); int steps = 16; for (int j = 0; j <= steps; j++) { double progress = (double) j / steps; net.minecraft.world.phys.Vec3 point = start.m_82549_(delta.m_82490_(progress)); runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 1.0 0.55 0.0 1.25 " + point.f_82479_ + " " + point.f_82480_ + " " + point.f_82481_ + " 0.08 0.08 0.08 0 8 force"); if (j % 4 == 0) runConsoleCommand(player.f_8924_, level, "particle minecraft:end_rod " + point.f_82479_ + " " + point.f_82480_ + " " + point.f_82481_ + " 0.02 0.02 0.02 0.01 2 force");  }  if (target == null) return;  net.minecraft.world.phys.Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D); runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 1.0 0.55 0.0 1.7 " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 0.9 0.9 0.9 0 90 force"); target.m_6469_(player.m_269291_().m_269425_(), 15.0F); target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 6, false, false)); target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 2, false, false)); target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0, false, false)); net.minecraft.world.phys.Vec3 pull = player.m_20182_().m_82546_(target.m_20182_()); if (pull.m_82556_() > 0.001D) { target.m_20256_(pull.m_82541_().m_82490_(0.95D).m_82520_(0.0D, 0.12D, 0.0D)); } else { target.m_20256_(target.m_20184_().m_82542_(0.2D, 0.1D, 0.2D)); }  }

    /**
     * A target exactly at the caster's position is pushed along the look direction, so every
     * target moves outward. The push is added to existing motion, not replacing it.
     */
    private static void handleStrangeRingBurst(ServerPlayer player) { ServerLevel level = (ServerLevel)player.m_284548_(); net.minecraft.world.phys.Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D); runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 1.0 0.65 0.05 1.45 " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 4.2 0.6 4.2 0 190 force"); runConsoleCommand(player.f_8924_, level, "particle minecraft:sweep_attack " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 3.2 0.3 3.2 0.05 18 force"); runConsoleCommand(player.f_8924_, level, "playsound minecraft:entity.breeze.wind_burst master @a[distance=..32] ~ ~ ~ 1.0 1.35"); List<LivingEntity> targets = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(8.0D), entity -> (entity != player && entity.m_6084_())); for (LivingEntity target : targets) { net.minecraft.world.phys.Vec3 push = target.m_20182_().m_82546_(player.m_20182_()); if (push.m_82556_() < 0.001D) push = player.m_20154_();  push = push.m_82541_().m_82490_(1.55D).m_82520_(0.0D, 0.22D, 0.0D); target.m_6469_(player.m_269291_().m_269425_(), 18.0F); target.m_20256_(target.m_20184_().m_82549_(push)); target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, false)); }  }

    /**
     * The tangent is perpendicular to the line toward the caster and has no vertical part. Adding
     * it after damping current motion by 0.45 makes targets circle rather than fly out. It is
     * skipped for a target standing on the caster.
     */
    private static void handleStrangeMirrorTrap(ServerPlayer player) { ServerLevel level = (ServerLevel)player.m_284548_(); net.minecraft.world.phys.Vec3 center = player.m_20182_().m_82520_(0.0D, 1.1D, 0.0D); runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 0.95 0.55 0.05 1.7 " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 5.5 1.2 5.5 0 180 force"); runConsoleCommand(player.f_8924_, level, "particle minecraft:portal " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 4.5 1.0 4.5 0.04 130 force"); runConsoleCommand(player.f_8924_, level, "playsound minecraft:block.amethyst_block.chime master @a[distance=..35] ~ ~ ~ 1.0 0.65"); List<LivingEntity> targets = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(9.0D), entity -> (entity != player && entity.m_6084_())); for (LivingEntity target : targets) { target.m_6469_(player.m_269291_().m_269425_(), 17.0F); target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 4, false, false)); target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, false)); target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0, false, false)); net.minecraft.world.phys.Vec3 toCenter = player.m_20182_().m_82546_(target.m_20182_()); if (toCenter.m_82556_() > 0.001D) { net.minecraft.world.phys.Vec3 tangent = (new net.minecraft.world.phys.Vec3(-toCenter.f_82481_, 0.0D, toCenter.f_82479_)).m_82541_().m_82490_(0.35D); target.m_20256_(target.m_20184_().m_82542_(0.45D, 0.1D, 0.45D).m_82520_(tangent.f_82479_, 0.08D, tangent.f_82481_)); }  net.minecraft.world.phys.Vec3 point = target.m_20182_().m_82520_(0.0D, 1.0D, 0.0D); runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 1.0 0.55 0.0 1.2 " + point.f_82479_ + " " + point.f_82480_ + " " + point.f_82481_ + " 0.8 1.0 0.8 0 70 force"); }  }

    // Picks the living entity closest to the view ray, weighting sideways distance twice as much as depth.
    private static LivingEntity findNearestLivingInFront(ServerPlayer player, double range, double radius) { net.minecraft.world.phys.Vec3 eye = player.m_146892_(); net.minecraft.world.phys.Vec3 forward = player.m_20154_().m_82541_(); ServerLevel level = (ServerLevel)player.m_284548_(); LivingEntity best = null; double bestScore = Double.MAX_VALUE; List<LivingEntity> targets = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(range), entity -> (entity != player && entity.m_6084_())); for (LivingEntity target : targets) { net.minecraft.world.phys.Vec3 toTarget = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(eye); double projection = toTarget.m_82526_(forward); if (projection < 0.0D || projection > range) continue;  net.minecraft.world.phys.Vec3 closestPoint = eye.m_82549_(forward.m_82490_(projection)); double distance = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82554_(closestPoint); if (distance > radius) continue;  double score = projection + distance * 2.0D; if (score < bestScore) { bestScore = score; best = target; }  }  return best; }

    /**
     * Targets in the 5-block box are pushed outward, using the look direction when one is exactly
     * on the caster. The push is added to their current motion before the 13 damage.
     */
    private static void handleStrangeSeraphimPulse(ServerPlayer player) { ServerLevel level = (ServerLevel)player.m_284548_(); net.minecraft.world.phys.Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D); runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 1.0 0.55 0.0 1.7 " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 1.6 1.1 1.6 0 150 force"); runConsoleCommand(player.f_8924_, level, "particle minecraft:end_rod " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 1.0 0.8 1.0 0.03 80 force"); List<LivingEntity> targets = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(5.0D), entity -> (entity != player && entity.m_6084_())); for (LivingEntity target : targets) { net.minecraft.world.phys.Vec3 push = target.m_20182_().m_82546_(player.m_20182_()); if (push.m_82556_() < 0.001D) push = player.m_20154_();  target.m_20256_(target.m_20184_().m_82549_(push.m_82541_().m_82490_(0.85D)).m_82520_(0.0D, 0.18D, 0.0D)); target.m_6469_(player.m_269291_().m_269425_(), 13.0F); }  }

    /**
     * The ring is an ellipse, 1.1 wide along right and 1.7 tall, drawn at 8 points 45 degrees
     * apart. That gives 80 dust commands over 10 steps plus 5 portal bursts on the even steps.
     */
    private static void handleStrangeDimensionalSlash(ServerPlayer player) { ServerLevel level = (ServerLevel)player.m_284548_(); net.minecraft.world.phys.Vec3 eye = player.m_146892_(); net.minecraft.world.phys.Vec3 forward = player.m_20154_().m_82541_(); net.minecraft.world.phys.Vec3 right = new net.minecraft.world.phys.Vec3(-forward.f_82481_, 0.0D, forward.f_82479_); if (right.m_82556_() < 0.001D) right = new net.minecraft.world.phys.Vec3(1.0D, 0.0D, 0.0D);  right = right.m_82541_(); for (int step = 1; step <= 10; step++) { net.minecraft.world.phys.Vec3 c = eye.m_82549_(forward.m_82490_(step)); for (int angle = 0; angle < 360; angle += 45) { double rad = Math.toRadians(angle); net.minecraft.world.phys.Vec3 point = c.m_82549_(right.m_82490_(Math.cos(rad) * 0.55D)).m_82520_(0.0D, Math.sin(rad) * 0.85D, 0.0D); runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 1.0 0.48 0.0 1.35 " + point.f_82479_ + " " + point.f_82480_ + " " + point.f_82481_ + " 0.04 0.04 0.04 0 5 force"); }  if (step % 2 == 0) runConsoleCommand(player.f_8924_, level, "particle minecraft:portal " + c.f_82479_ + " " + c.f_82480_ + " " + c.f_82481_ + " 0.18 0.18 0.18 0.04 10 force");  }  List<LivingEntity> targets = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(12.0D), entity -> (entity != player && entity.m_6084_())); for (LivingEntity target : targets) { net.minecraft.world.phys.Vec3 toTarget = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(eye); double projection = toTarget.m_82526_(forward); if (projection < 0.0D || projection > 10.0D) continue;  net.minecraft.world.phys.Vec3 closestPoint = eye.m_82549_(forward.m_82490_(projection)); if (target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82554_(closestPoint) > 2.3D) continue;  target.m_6469_(player.m_269291_().m_269425_(), 22.0F); target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 80, 0, false, false)); target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(0.35D)).m_82549_(right.m_82490_((projection % 2.0D == 0.0D) ? 0.45D : -0.45D)).m_82520_(0.0D, 0.12D, 0.0D)); }  }

    /**
     * A miss still shows particles 5 blocks ahead but deals nothing. Player targets go through
     * startStrangeAstral for 400 ticks. Other entities get three 400-tick effects instead.
     */
    private static void handleStrangeAstralBanishment(ServerPlayer player) { ServerLevel level = (ServerLevel)player.m_284548_(); LivingEntity target = findNearestLivingInFront(player, 9.0D, 2.8D); if (target == null) { net.minecraft.world.phys.Vec3 miss = player.m_146892_().m_82549_(player.m_20154_().m_82541_().m_82490_(5.0D)); runConsoleCommand(player.f_8924_, level, "particle minecraft:end_rod " + miss.f_82479_ + " " + miss.f_82480_ + " " + miss.f_82481_ + " 0.8 0.8 0.8 0.03 90 force"); return; }  net.minecraft.world.phys.Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D); runConsoleCommand(player.f_8924_, level, "particle minecraft:end_rod " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 0.9 0.9 0.9 0.04 130 force"); runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 0.95 0.8 1.0 1.4 " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 1.0 1.0 1.0 0 100 force"); target.m_6469_(player.m_269291_().m_269425_(), 20.0F); if (target instanceof ServerPlayer targetPlayer) { startStrangeAstral(targetPlayer, 400, false); } else { target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400, 4, false, false)); target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 2, false, false)); target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 400, 0, false, false)); }  net.minecraft.world.phys.Vec3 push = target.m_20182_().m_82546_(player.m_20182_()); if (push.m_82556_() < 0.001D) push = player.m_20154_();  target.m_20256_(target.m_20184_().m_82549_(push.m_82541_().m_82490_(1.1D)).m_82520_(0.0D, 0.28D, 0.0D)); }

    /**
     * Four markers are drawn at 2, 4, 6 and 8 blocks from start. Hits stop at a depth of 7.5 from
     * the eye, so the farthest marker lies beyond what can be hit. The sideways allowance is 3.0.
     */
    private static void handleStrangeEldritchBlades(ServerPlayer player) { ServerLevel level = (ServerLevel)player.m_284548_(); net.minecraft.world.phys.Vec3 forward = player.m_20154_().m_82541_(); net.minecraft.world.phys.Vec3 right = new net.minecraft.world.phys.Vec3(-forward.f_82481_, 0.0D, forward.f_82479_); if (right.m_82556_() < 0.001D) right = new net.minecraft.world.phys.Vec3(1.0D, 0.0D, 0.0D);  right = right.m_82541_(); net.minecraft.world.phys.Vec3 start = player.m_146892_().m_82520_(0.0D, -0.55D, 0.0D).m_82549_(right.m_82490_(0.35D)).m_82549_(forward.m_82490_(0.35D)); for (int i = 2; i <= 8; i += 2) { net.minecraft.world.phys.Vec3 point = start.m_82549_(forward.m_82490_(i)); runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 1.0 0.55 0.0 1.15 " + point.f_82479_ + " " + point.f_82480_ + " " + point.f_82481_ + " 0.18 0.12 0.18 0 4 force"); runConsoleCommand(player.f_8924_, level, "particle minecraft:sweep_attack " + point.f_82479_ + " " + point.f_82480_ + " " + point.f_82481_ + " 0.12 0.12 0.12 0.0 1 force"); }  net.minecraft.world.phys.Vec3 eye = player.m_146892_(); List<LivingEntity> targets = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(8.0D), entity -> (entity != player && entity.m_6084_())); for (LivingEntity target : targets) { net.minecraft.world.phys.Vec3 toTarget = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(eye); double projection = toTarget.m_82526_(forward); if (projection < 0.0D || projection > 7.5D) continue;  net.minecraft.world.phys.Vec3 closestPoint = eye.m_82549_(forward.m_82490_(projection)); if (target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82554_(closestPoint) > 3.0D) continue;  target.m_6469_(player.m_269291_().m_269425_(), 18.0F); target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 1, false, false)); }  }
}
