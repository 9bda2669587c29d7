package com.quavilio.galactus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    /**
     * These static collections live for the whole server process and are shared by all players.
     * Portals are grouped by owner UUID.
     */
    private static final Map<UUID, List<StrangePortalState>> STRANGE_ACTIVE_PORTALS = new HashMap<>();
    private static final List<ScheduledTask> TASKS = new ArrayList<>();
    private static final List<FireCageState> FIRE_GOD_CAGES = new ArrayList<>();

    /**
     * In this state, closingUntilTick 0 means the portal is not closing, and expiresTick -1 marks
     * a portal that is closing.
     */
    private static class StrangePortalState {
        UUID owner;
        String sourceDimension = "minecraft:overworld";
        BlockPos sourcePos = BlockPos.f_121853_;
        String targetDimension = "minecraft:overworld";
        BlockPos targetPos = BlockPos.f_121853_;
        Direction direction = Direction.NORTH;
        int expiresTick = 0;
        int createdTick = 0;
        int closingUntilTick = 0;
        boolean mirrorPortal = false;
        boolean firePortal = false;
        boolean slingRingPortal = false;
        UUID immersiveSource;
        UUID immersiveReverse;
    }

    /**
     * In this state, expiresTick 0 or below means the cage never expires on its own, and a null
     * target is allowed.
     */
    private static class FireCageState {
        final ServerLevel level;
        final Vec3 center;
        final UUID owner;
        final UUID target;
        final int expiresTick;

        FireCageState(ServerLevel level, Vec3 center, UUID owner, UUID target, int expiresTick) {
            this.level = level;
            this.center = center;
            this.owner = owner;
            this.target = target;
            this.expiresTick = expiresTick;
        }
    }

    /**
     * The ticks field is mutable and is counted separately from the fixed action.
     */
    private static class ScheduledTask {
        int ticks;
        final Runnable action;

        ScheduledTask(int ticks, Runnable action) {
            this.ticks = ticks;
            this.action = action;
        }
    }

    private static void handleFireGodCage(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_cage")) return;
        player.m_20137_("galaxy_fire_god_cage");
        ServerLevel level = player.m_284548_();
        LivingEntity target = findDoomRayTarget(player, 28.0D, 1.80D);
        UUID targetId = null;
        net.minecraft.world.phys.Vec3 center;
        if (target != null && isFireGodEnemy(player, target)) {
            center = target.m_20182_();
            targetId = target.m_20148_();
        } else {
            // With no valid target, the cage goes 8 blocks along the look direction.
            center = player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(8.0D));
        }
        // The column height under the center keeps the cage from being placed below the ground
        // surface.
        int y = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int)Math.floor(center.f_82479_), (int)Math.floor(center.f_82481_));
        // Math.max keeps a center that is already above ground. Otherwise it is lifted to 0.2
        // above the column height.
        center = new net.minecraft.world.phys.Vec3(center.f_82479_, Math.max(center.f_82480_, y + 0.2D), center.f_82481_);
        // Each owner has at most one cage; the old one is dropped before the new one is added.
        FIRE_GOD_CAGES.removeIf(c -> c.owner.equals(player.m_20148_()));
        FIRE_GOD_CAGES.add(new FireCageState(level, center, player.m_20148_(), targetId, -1));
        drawFireCage(level, center);
        // The first burst uses a box of 4.2 x 5.0 x 4.2, slightly larger than the containment
        // square.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, new net.minecraft.world.phys.AABB(center, center).m_82377_(4.2D, 5.0D, 4.2D), ent -> isFireGodEnemy(player, ent))) {
            e.m_6469_(level.m_269111_().m_269425_(), fireGodDamage(player, 85.0F));
            e.m_20254_(20);
            e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 240, 9, false, false));
            e.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 240, 4, false, false));
        }
        player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§6Адская клетка создана. Снять её можно способностью «Снять адскую клетку»."));
    }

    private static void handleFireGodCageRemove(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_cage_remove")) return;
        player.m_20137_("galaxy_fire_god_cage_remove");
        boolean removed = FIRE_GOD_CAGES.removeIf(c -> c.owner.equals(player.m_20148_()));
        player.m_213846_(net.minecraft.network.chat.Component.m_237113_(removed ? "§6Адская клетка снята." : "§7У тебя нет активной адской клетки."));
    }

    private static void handleFireGodSupernova(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_supernova")) return;
        player.m_20137_("galaxy_fire_god_supernova");
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(13.0D)).m_82520_(0.0D, 1.0D, 0.0D);
        // 180 points are spaced 2 degrees apart on a ring of radius 7.5.
        for (int i = 0; i < 180; i++) {
            double angle = Math.PI * 2.0D * i / 180.0D;
            double radius = 7.5D;
            level.m_8767_(new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1.0F, 0.35F, 0.02F), 2.4F), center.f_82479_ + Math.cos(angle) * radius, center.f_82480_, center.f_82481_ + Math.sin(angle) * radius, 2, 0.08D, 0.08D, 0.08D, 0.02D);
        }
        // Pull enemies towards the center once per tick for 20 ticks, then detonate
        for (int t = 0; t < 20; t++) {
            int delay = t;
            Vec3 finalCenter = center;
            TASKS.add(new ScheduledTask(delay, () -> {
                // The level is read when the task runs, not when the ability is cast. If the
                // player has changed level, the pull runs at the same coordinates in the new
                // level.
                Level currentLevel = player.m_9236_();
                if (!(currentLevel instanceof ServerLevel taskLevel)) return;
                for (LivingEntity target : taskLevel.m_6443_(LivingEntity.class, new net.minecraft.world.phys.AABB(finalCenter, finalCenter).m_82377_(12.0D, 7.0D, 12.0D), e -> isFireGodEnemy(player, e))) {
                    // The pull aims at the center from the target's mid-height, not from its feet.
                    Vec3 pull = finalCenter.m_82546_(target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D));
                    // Targets within 0.1 of the center (squared length 0.01) are skipped so a
                    // near-zero vector is never normalized.
                    if (pull.m_82556_() > 0.01D) {
                        Vec3 motion = pull.m_82541_().m_82490_(0.55D);
                        // The new velocity is 45% of the old one plus 0.55 toward the center, so
                        // repeated pulls converge instead of building up speed.
                        target.m_20256_(target.m_20184_().m_82490_(0.45D).m_82549_(motion));
                        target.f_19864_ = true;
                    }
                    target.m_20254_(4);
                }
                taskLevel.m_8767_(ParticleTypes.f_123744_, finalCenter.f_82479_, finalCenter.f_82480_, finalCenter.f_82481_, 18, 4.0D, 2.0D, 4.0D, 0.05D);
            }));
        }
        // The detonation at delay 24 leaves a short pause after the last pull at delay 19.
        TASKS.add(new ScheduledTask(24, () -> {
            Level currentLevel = player.m_9236_();
            if (!(currentLevel instanceof ServerLevel taskLevel)) return;
            for (LivingEntity target : taskLevel.m_6443_(LivingEntity.class, new net.minecraft.world.phys.AABB(center, center).m_82377_(12.0D, 7.0D, 12.0D), e -> isFireGodEnemy(player, e))) {
                target.m_6469_(taskLevel.m_269111_().m_269425_(), fireGodDamage(player, 140.0F));
                target.m_20254_(25);
                Vec3 away = target.m_20182_().m_82546_(center);
                // If the target sits exactly on the center, it is pushed along +z, because a zero
                // vector has no direction.
                if (away.m_82556_() < 0.01D) away = new Vec3(0, 0, 1);
                away = away.m_82541_();
                target.m_5997_(away.f_82479_ * 1.4D, 0.5D, away.f_82481_ * 1.4D);
                target.f_19864_ = true;
            }
            taskLevel.m_254849_(player, center.f_82479_, center.f_82480_, center.f_82481_, 3.2F, Level.ExplosionInteraction.NONE);
        }));
    }

    private static int closeFireGodPortal(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return 0;
        List<StrangePortalState> portals = STRANGE_ACTIVE_PORTALS.get(player.m_20148_());
        if (portals == null || portals.isEmpty()) return 0;
        int now = player.f_8924_.m_129921_();
        boolean any = false;
        for (StrangePortalState p : portals) {
            if (p == null || !p.firePortal) continue;
            // Portals already closing keep their original close time, so repeated calls do not
            // extend it.
            if (p.closingUntilTick > 0) continue;
            // The portal gets an 18-tick closing window, and expiresTick -1 takes it off the
            // normal expiry path.
            p.closingUntilTick = now + 18;
            p.expiresTick = -1;
            any = true;
        }
        if (any) runAsPlayer(player.f_8924_, player, "playsound minecraft:block.fire.extinguish master @a[distance=..30] ~ ~ ~ 0.45 0.75");
        // Returns 1 if at least one fire portal started closing, otherwise 0. The sound plays only
        // in that case.
        return any ? 1 : 0;
    }

    private static void handleFireGodCages(MinecraftServer server) {
        if (server == null) return;
        int tick = server.m_129921_();
        // Cages are only processed on even ticks
        if ((tick & 1) != 0) return;
        Iterator<FireCageState> it = FIRE_GOD_CAGES.iterator();
        while (it.hasNext()) {
            FireCageState cage = it.next();
            // Only a positive expiresTick can expire a cage. Cages made by handleFireGodCage pass
            // -1, so they stay until the owner removes them or casts a new one.
            if (cage.expiresTick > 0 && cage.expiresTick < tick) {
                it.remove();
                continue;
            }
            // Cages are only handled on even ticks, so an interval here must be even to fire on
            // schedule. This one redraws every 10 ticks. An odd interval such as 5 would match
            // only multiples of 10.
            if (tick % 10 == 0) drawFireCage(cage.level, cage.center);
            ServerPlayer owner = server.m_6846_().m_11259_(cage.owner);
            // The cage is drawn before this check, so it stays visible while its owner is offline
            // but holds and damages nothing.
            if (owner == null) continue;
            // The query box reaches 5.2 sideways, past the 3.2 wall, so entities that just stepped
            // out are still found and pulled back. Anything beyond 5.2 sideways or 7.0 vertically
            // escapes.
            for (LivingEntity e : cage.level.m_6443_(LivingEntity.class, new net.minecraft.world.phys.AABB(cage.center, cage.center).m_82377_(5.2D, 7.0D, 5.2D), ent -> isFireGodEnemy(owner, ent))) {
                Vec3 diff = e.m_20182_().m_82546_(cage.center);
                // The containment test is a square of half-width 3.2 around the center, even
                // though the drawn ring has radius 3.7.
                boolean outsideSide = Math.abs(diff.f_82479_) > 3.2D || Math.abs(diff.f_82481_) > 3.2D;
                boolean outsideY = e.m_20186_() < cage.center.f_82480_ + 0.05D || e.m_20186_() > cage.center.f_82480_ + 4.75D;
                // Teleport enemies that leave the cage back inside its bounds
                if (outsideSide || outsideY) {
                    // Clamps to 3.0 and 0.30..4.2, strictly inside the 3.2 and 0.05..4.75 limits,
                    // so the entity is not flagged as outside again on the next pass. Example: an
                    // entity at diff x = 4.5 lands at x = 3.0.
                    Vec3 clamped = new Vec3(Math.max(-3.0D, Math.min(3.0D, diff.f_82479_)), Math.max(0.30D, Math.min(4.2D, diff.f_82480_)), Math.max(-3.0D, Math.min(3.0D, diff.f_82481_)));
                    e.m_6021_(cage.center.f_82479_ + clamped.f_82479_, cage.center.f_82480_ + clamped.f_82480_, cage.center.f_82481_ + clamped.f_82481_);
                    e.m_20256_(Vec3.f_82478_);
                    e.f_19864_ = true;
                }
                // Damage lands once every 20 ticks, because 20 is a multiple of the even-tick
                // gate.
                if (tick % 20 == 0) {
                    e.m_6469_(cage.level.m_269111_().m_269425_(), fireGodDamage(owner, 24.0F));
                    e.m_20254_(6);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 9, false, false));
                }
            }
        }
    }

    private static void drawFireCage(ServerLevel level, Vec3 center) {
        double r = 3.7D;
        for (int i = 0; i < 32; i++) {
            double angle = Math.PI * 2.0D * i / 32.0D;
            double x = center.f_82479_ + Math.cos(angle) * r;
            double z = center.f_82481_ + Math.sin(angle) * r;
            for (double y = 0.0D; y <= 4.8D; y += 1.2D) {
                level.m_8767_(ParticleTypes.f_123744_, x, center.f_82480_ + y, z, 1, 0.04D, 0.08D, 0.04D, 0.01D);
            }
        }
        for (double x = -3.2D; x <= 3.2D; x += 1.6D) {
            for (double z = -3.2D; z <= 3.2D; z += 1.6D) {
                if (x * x + z * z <= r * r) {
                    level.m_8767_(ParticleTypes.f_123744_, center.f_82479_ + x, center.f_82480_ + 0.05D, center.f_82481_ + z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
                    level.m_8767_(ParticleTypes.f_123744_, center.f_82479_ + x, center.f_82480_ + 4.9D, center.f_82481_ + z, 1, 0.03D, 0.03D, 0.03D, 0.0D);
                }
            }
        }
    }

    private static void handleFireGodSolarSpear(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_solar_spear")) return;
        player.m_20137_("galaxy_fire_god_solar_spear");
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_().m_82541_();
        // The beam starts 1.25 above the feet and 0.7 ahead, so the clip test does not begin
        // inside the caster.
        Vec3 start = player.m_20182_().m_82520_(0.0D, 1.25D, 0.0D).m_82549_(look.m_82490_(0.7D));
        Vec3 maxEnd = start.m_82549_(look.m_82490_(55.0D));
        BlockHitResult blockHit = level.m_45547_(new ClipContext(start, maxEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The beam stops at the first solid block; otherwise it runs the full 55 blocks.
        Vec3 end = blockHit.m_6662_() == net.minecraft.world.phys.HitResult.Type.BLOCK ? blockHit.m_82450_() : maxEnd;
        double maxDistance = start.m_82554_(end);
        Set<UUID> hitTargets = new HashSet<>();
        // Samples every 0.55 along the beam with 1.8-radius boxes, so neighboring boxes overlap
        // heavily.
        for (double d = 0.0D; d <= maxDistance; d += 0.55D) {
            Vec3 p = start.m_82549_(look.m_82490_(d));
            level.m_8767_(new net.minecraft.core.particles.DustParticleOptions(new org.joml.Vector3f(1.0F, 0.75F, 0.05F), 2.0F), p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.04D, 0.04D, 0.04D, 0.0D);
            level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.05D, 0.05D, 0.05D, 0.01D);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new net.minecraft.world.phys.AABB(p, p).m_82400_(1.8D), e -> isFireGodEnemy(player, e))) {
                // hitTargets limits beam damage to once per target per cast. The impact damage
                // below is separate, so a target near the end can take both.
                if (hitTargets.add(target.m_20148_())) {
                    target.m_6469_(level.m_269111_().m_269425_(), fireGodDamage(player, 95.0F));
                    target.m_20254_(18);
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 2, false, false));
                }
            }
        }
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new net.minecraft.world.phys.AABB(end, end).m_82400_(4.0D), e -> isFireGodEnemy(player, e))) {
            target.m_6469_(level.m_269111_().m_269425_(), fireGodDamage(player, 45.0F));
            target.m_20254_(12);
        }
        level.m_254849_(player, end.f_82479_, end.f_82480_, end.f_82481_, 2.4F, Level.ExplosionInteraction.NONE);
    }

    private static void handleFireGodLavaWave(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_lava_wave")) return;
        player.m_20137_("galaxy_fire_god_lava_wave");
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_().m_82541_();
        // This is the horizontal perpendicular to the look direction. Looking straight up or down
        // makes it near zero, hence the +x fallback.
        Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        if (right.m_82556_() < 0.01D) right = new Vec3(1, 0, 0);
        right = right.m_82541_();
        for (int step = 1; step <= 18; step++) {
            // Example: step 1 is 1.15 ahead and 1.75 wide; step 18 is 20.7 ahead and 6.0 wide.
            double forward = step * 1.15D;
            double width = 1.5D + step * 0.25D;
            Vec3 center = player.m_20182_().m_82549_(look.m_82490_(forward));
            int groundY = level.m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int)Math.floor(center.f_82479_), (int)Math.floor(center.f_82481_));
            center = new Vec3(center.f_82479_, groundY + 0.15D, center.f_82481_);
            for (double side = -width; side <= width; side += 0.8D) {
                Vec3 p = center.m_82549_(right.m_82490_(side));
                level.m_8767_(ParticleTypes.f_123756_, p.f_82479_, p.f_82480_ + 0.10D, p.f_82481_, 2, 0.08D, 0.08D, 0.08D, 0.02D);
                level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_ + 0.35D, p.f_82481_, 3, 0.12D, 0.18D, 0.12D, 0.03D);
                // Blocks are only considered on every third step, and only when the random draw
                // returns 0.
                if (step % 3 == 0 && level.f_46441_.m_188503_(4) == 0) {
                    BlockPos bp = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
                    if (level.m_8055_(bp).m_60795_()) level.m_7731_(bp, Blocks.f_50083_.m_49966_(), 3);
                }
            }
            // The boxes of consecutive steps overlap and are not deduplicated, so one target can
            // be hit by several steps in the same cast.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new net.minecraft.world.phys.AABB(center, center).m_82377_(width + 1.0D, 2.5D, width + 1.0D), e -> isFireGodEnemy(player, e))) {
                target.m_6469_(level.m_269111_().m_269425_(), fireGodDamage(player, 48.0F));
                target.m_20254_(14);
                Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
                if (away.m_82556_() < 0.01D) away = look;
                away = away.m_82541_();
                target.m_5997_(away.f_82479_ * 0.90D, 0.25D, away.f_82481_ * 0.90D);
                target.f_19864_ = true;
            }
        }
    }

    private static void handleFireGodAshCurse(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_ash_curse")) return;
        player.m_20137_("galaxy_fire_god_ash_curse");
        ServerLevel level = player.m_284548_();
        AABB area = player.m_20191_().m_82377_(18.0D, 8.0D, 18.0D);
        for (int i = 0; i < 120; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            // The square root spreads points evenly over the disc of radius 18 instead of bunching
            // them at the center.
            double radius = Math.sqrt(level.f_46441_.m_188500_()) * 18.0D;
            Vec3 p = player.m_20182_().m_82520_(Math.cos(angle) * radius, 1.0D + level.f_46441_.m_188500_() * 4.0D, Math.sin(angle) * radius);
            level.m_8767_(ParticleTypes.f_123762_, p.f_82479_, p.f_82480_, p.f_82481_, 3, 0.12D, 0.12D, 0.12D, 0.02D);
            level.m_8767_(ParticleTypes.f_123744_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.08D, 0.08D, 0.08D, 0.01D);
        }
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, e -> isFireGodEnemy(player, e))) {
            target.m_6469_(level.m_269111_().m_269425_(), fireGodDamage(player, 38.0F));
            target.m_20254_(20);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 120, 0, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 180, 4, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 3, false, false));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 120, 1, false, false));
        }
    }

    private static void handleFireGodPhoenixRebirth(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_fire_god_phoenix_rebirth")) return;
        player.m_20137_("galaxy_fire_god_phoenix_rebirth");
        ServerLevel level = player.m_284548_();
        player.m_21153_(player.m_21233_());
        player.m_20095_();
        player.m_21219_();
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 1200, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 360, 4, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 240, 5, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 4, false, false));
        level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 220, 3.2D, 2.0D, 3.2D, 0.12D);
        level.m_8767_(ParticleTypes.f_123767_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 100, 2.0D, 1.5D, 2.0D, 0.08D);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(12.0D), e -> isFireGodEnemy(player, e))) {
            Vec3 away = target.m_20182_().m_82546_(player.m_20182_());
            // Targets on the caster's exact position are pushed along +z, because a zero vector
            // has no direction.
            if (away.m_82556_() < 0.01D) away = new Vec3(0, 0, 1);
            away = away.m_82541_();
            target.m_6469_(level.m_269111_().m_269425_(), fireGodDamage(player, 85.0F));
            target.m_20254_(20);
            target.m_5997_(away.f_82479_ * 1.7D, 0.55D, away.f_82481_ * 1.7D);
            target.f_19864_ = true;
        }
        level.m_254849_(player, player.m_20185_(), player.m_20186_() + 0.5D, player.m_20189_(), 2.8F, Level.ExplosionInteraction.NONE);
    }

}
