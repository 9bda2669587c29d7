package com.quavilio.galactus;

import com.quavilio.galactus.compat.ImmersivePortalsCompat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {

    // The mod's own mirror dimension.
    private static final ResourceKey<Level> MIRROR_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("galaxy", "mirror_dimension"));

    // When true, strange portals start closing once their expiry tick is reached.
    private static boolean STRANGE_PORTALS_AUTO_CLOSE = true;

    /**
     * Maps each owner to that owner's portals. An entry is dropped once its list is null or empty,
     * and null states inside a list are discarded during the tick.
     */
    private static final Map<UUID, List<StrangePortalState>> STRANGE_ACTIVE_PORTALS = new HashMap<>();

    /**
     * expiresTick > 0 means expiry is pending, and -1 means closing has already begun.
     * closingUntilTick > 0 means the portal is closing. createdTick > 0 turns on the opening
     * animation. The two immersive ids are either both set or both null.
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
        java.util.UUID immersiveSource;
        java.util.UUID immersiveReverse;
    }

    private static void handleStrangeMirrorPrison(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        LivingEntity target = findNearestLivingInFront(player, 10.0D, 3.0D);
        if (target == null) return;

        Vec3 c = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        runConsoleCommand(player.f_8924_, level, "particle minecraft:portal " + c.f_82479_ + " " + c.f_82480_ + " " + c.f_82481_ + " 1.2 1.2 1.2 0.08 160 force");
        runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 1.0 0.55 0.0 1.2 " + c.f_82479_ + " " + c.f_82480_ + " " + c.f_82481_ + " 1.0 1.0 1.0 0 110 force");

        target.m_6469_(player.m_269291_().m_269425_(), 5.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 7, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 220, 0, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0, false, false));
        target.m_20256_(target.m_20184_().m_82542_(0.15D, 0.0D, 0.15D));
    }

    private static void handleStrangeRuneField(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0D, 0.15D, 0.0D);
        runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 1.0 0.48 0.0 1.6 " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 4.0 0.05 4.0 0 180 force");
        runConsoleCommand(player.f_8924_, level, "playsound minecraft:block.enchantment_table.use master @a[distance=..28] ~ ~ ~ 0.8 0.8");

        for (LivingEntity entity : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(6.0D), e -> e != player && e.m_6084_())) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 5, false, false));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1, false, false));
            entity.m_6469_(player.m_269291_().m_269425_(), 13.0F);
        }
    }

    private static void handleStrangeCrimsonChains(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        LivingEntity target = findNearestLivingInFront(player, 11.0D, 2.8D);
        if (target == null) return;
        Vec3 c = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 0.15 0.65 1.0 1.25 " + c.f_82479_ + " " + c.f_82480_ + " " + c.f_82481_ + " 0.7 0.9 0.7 0 110 force");
        runConsoleCommand(player.f_8924_, level, "particle minecraft:electric_spark " + c.f_82479_ + " " + c.f_82480_ + " " + c.f_82481_ + " 0.35 0.5 0.35 0.02 30 force");
        target.m_6469_(player.m_269291_().m_269425_(), 16.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 8, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 140, 2, false, false));
        target.m_20256_(target.m_20184_().m_82542_(0.05D, 0.05D, 0.05D));
    }

    private static void handleStrangeRelicBurst(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 1.0 0.65 0.05 1.45 " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 2.0 1.2 2.0 0 130 force");
        runConsoleCommand(player.f_8924_, level, "particle minecraft:end_rod " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 1.4 1.0 1.4 0.04 80 force");
        runConsoleCommand(player.f_8924_, level, "playsound minecraft:item.trident.thunder master @a[distance=..30] ~ ~ ~ 0.65 1.65");
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(7.0D), e -> e != player && e.m_6084_())) {
            Vec3 push = entity.m_20182_().m_82546_(player.m_20182_());
            // An entity standing almost exactly on the caster gives no usable push direction, so
            // the caster's look vector is used instead.
            if (push.m_82556_() < 0.001D) push = player.m_20154_();
            entity.m_6469_(player.m_269291_().m_269425_(), 20.0F);
            entity.m_20256_(entity.m_20184_().m_82549_(push.m_82541_().m_82490_(0.75D)).m_82520_(0.0D, 0.22D, 0.0D));
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 1, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 1, false, false));
    }

    private static void handleStrangeBalthakLightning(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        // One spark burst per block along 14 blocks of the look ray, with dust added on every
        // second block.
        for (int i=1;i<=14;i++) {
            Vec3 p = eye.m_82549_(look.m_82490_(i));
            runConsoleCommand(player.f_8924_, level, "particle minecraft:electric_spark " + p.f_82479_ + " " + p.f_82480_ + " " + p.f_82481_ + " 0.22 0.22 0.22 0.06 10 force");
            if (i % 2 == 0) runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 0.1 0.75 1.0 1.25 " + p.f_82479_ + " " + p.f_82480_ + " " + p.f_82481_ + " 0.12 0.12 0.12 0 8 force");
        }
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(15.0D), e -> e != player && e.m_6084_())) {
            Vec3 to = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D).m_82546_(eye);
            double forward = to.m_82526_(look);
            // Entities behind the eye, or more than 14 blocks along the ray, are ignored. This
            // matches the length of the drawn bolt.
            if (forward < 0.0D || forward > 14.0D) continue;
            Vec3 closest = eye.m_82549_(look.m_82490_(forward));
            // Hits anything whose mid-height point lies within 2 blocks of the ray. For example,
            // 10 blocks ahead and 1.5 to the side is hit.
            if (entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D).m_82554_(closest) <= 2.0D) {
                entity.m_6469_(player.m_269291_().m_269425_(), 24.0F);
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 90, 3, false, false));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 90, 2, false, false));
            }
        }
        runAsPlayer(player.f_8924_, player, "playsound minecraft:entity.lightning_bolt.thunder master @a[distance=..35] ~ ~ ~ 0.45 1.75");
    }

    private static void handleStrangePortalTrap(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        LivingEntity target = findNearestLivingInFront(player, 11.0D, 3.0D);
        if (target == null) return;
        Vec3 c = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        runConsoleCommand(player.f_8924_, level, "particle minecraft:portal " + c.f_82479_ + " " + c.f_82480_ + " " + c.f_82481_ + " 0.9 1.2 0.9 0.12 180 force");
        runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 1.0 0.45 0.0 1.55 " + c.f_82479_ + " " + c.f_82480_ + " " + c.f_82481_ + " 1.0 1.0 1.0 0 120 force");
        target.m_6469_(player.m_269291_().m_269425_(), 18.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 6, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 100, 0, false, false));
        Vec3 look = player.m_20154_().m_82541_();
        // Shifts the target 3 blocks against the caster's horizontal look direction, toward the
        // caster, and raises it 0.4.
        target.m_6021_(target.m_20185_() - look.f_82479_ * 3.0D, target.m_20186_() + 0.4D, target.m_20189_() - look.f_82481_ * 3.0D);
        target.m_20256_(look.m_82490_(-0.65D).m_82520_(0.0D, 0.18D, 0.0D));
    }

    private static void handleStrangeSanctumNova(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        runConsoleCommand(player.f_8924_, level, "particle minecraft:end_rod " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 2.3 1.4 2.3 0.05 160 force");
        runConsoleCommand(player.f_8924_, level, "particle minecraft:dust 1.0 0.62 0.05 1.8 " + center.f_82479_ + " " + center.f_82480_ + " " + center.f_82481_ + " 3.0 1.0 3.0 0 170 force");
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(8.0D), e -> e != player && e.m_6084_())) {
            Vec3 push = entity.m_20182_().m_82546_(player.m_20182_());
            // Same fallback as the relic burst: a near-zero offset is replaced by the caster's
            // look vector.
            if (push.m_82556_() < 0.001D) push = player.m_20154_();
            entity.m_6469_(player.m_269291_().m_269425_(), 19.0F);
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 90, 0, false, false));
            entity.m_20256_(entity.m_20184_().m_82549_(push.m_82541_().m_82490_(1.15D)).m_82520_(0.0D, 0.25D, 0.0D));
        }
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 2, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 2, false, false));
    }

    /**
     * Runs once per server tick. Within one call the tick value is fixed, so the repeated scale
     * lookups below all return the same number.
     */
    private static void handleStrangePortals(MinecraftServer server) {
        if (server == null || STRANGE_ACTIVE_PORTALS.isEmpty()) return;

        Iterator<Map.Entry<UUID, List<StrangePortalState>>> ownerIterator = STRANGE_ACTIVE_PORTALS.entrySet().iterator();
        while (ownerIterator.hasNext()) {
            Map.Entry<UUID, List<StrangePortalState>> ownerEntry = ownerIterator.next();
            UUID owner = ownerEntry.getKey();
            List<StrangePortalState> portals = ownerEntry.getValue();
            if (portals == null || portals.isEmpty()) {
                ownerIterator.remove();
                continue;
            }

            ServerPlayer ownerPlayer = server.m_6846_().m_11259_(owner);
            // An owner who is offline, dead, or lacks both the strange check and the power tags
            // loses every portal. The immersive pairs are removed first so none stay in the world
            // without a state.
            if (ownerPlayer == null || !ownerPlayer.m_6084_() || (!isStrangePlayer(ownerPlayer) && !ownerPlayer.m_19880_().contains("galaxy_fire_god_power_loaded") && !ownerPlayer.m_19880_().contains("galaxy_portal_ring_power_loaded"))) {
                for (StrangePortalState state : portals) removeImmersivePortal(server, state);
                ownerIterator.remove();
                continue;
            }

            Iterator<StrangePortalState> portalIterator = portals.iterator();
            while (portalIterator.hasNext()) {
                StrangePortalState state = portalIterator.next();
                if (state == null) {
                    portalIterator.remove();
                    continue;
                }

                // Remove portals whose closing animation has finished.
                if (state.closingUntilTick > 0 && server.m_129921_() >= state.closingUntilTick) {
                    removeImmersivePortal(server, state);
                    portalIterator.remove();
                    continue;
                }
                if (STRANGE_PORTALS_AUTO_CLOSE && state.expiresTick > 0 && server.m_129921_() >= state.expiresTick) {
                    state.closingUntilTick = server.m_129921_() + 18;
                    // Setting -1 makes expiry fire only once. Otherwise the 18-tick countdown
                    // would restart every tick.
                    state.expiresTick = -1;
                }

                ResourceLocation sourceLocation = ResourceLocation.m_135820_(state.sourceDimension);
                ResourceLocation targetLocation = ResourceLocation.m_135820_(state.targetDimension);
                // A void target is allowed only for plain portals: not sling ring, fire or mirror
                // portals. Mirror portals skip the forbidden-dimension check entirely.
                boolean allowedStrangeVoidPortal = isVoidDimension(state.targetDimension) && !state.slingRingPortal && !state.firePortal && !state.mirrorPortal;
                // A dimension id that cannot be parsed yields null, and the portal is discarded.
                if (sourceLocation == null || targetLocation == null || (!state.mirrorPortal && isForbiddenStrangeDimension(state.targetDimension) && !allowedStrangeVoidPortal)) {
                    removeImmersivePortal(server, state);
                    portalIterator.remove();
                    continue;
                }

                ServerLevel sourceLevel = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, sourceLocation));
                ServerLevel targetLevel = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, targetLocation));
                // A dimension that is not loaded on this server also ends the portal.
                if (sourceLevel == null || targetLevel == null) {
                    removeImmersivePortal(server, state);
                    portalIterator.remove();
                    continue;
                }

                // Try to create a real Immersive Portals link; otherwise the particle and
                // teleport fallback below stays active.
                boolean immersivePortal = ensureImmersivePortal(state, sourceLevel, targetLevel);

                if (state.firePortal) drawFireStrangePortal(sourceLevel, state.sourcePos, state.direction, getStrangePortalScale(server, state));
                else drawStrangePortal(sourceLevel, state.sourcePos, state.direction, state.mirrorPortal, getStrangePortalScale(server, state));
                // No travel while the portal is still opening or already closing.
                if (getStrangePortalScale(server, state) < 0.72D) continue;

                if (state.mirrorPortal) {
                    // A real mirror: the destination surface faces back toward the source.
                    Direction backDirection = state.direction == null ? Direction.SOUTH : state.direction.m_122424_();
                    drawStrangePortal(targetLevel, state.targetPos, backDirection, true, getStrangePortalScale(server, state));

                    // Immersive portals handle travel themselves.
                    if (immersivePortal) continue;

                    if (sourceLevel.m_46472_().equals(MIRROR_DIMENSION)) {
                        // Travel is checked in both directions, so players standing at either end
                        // are moved.
                        teleportPlayersThroughMirrorPortal(server, sourceLevel, state.sourcePos, targetLevel, state.targetPos, state.targetDimension, owner, false);
                        teleportPlayersThroughMirrorPortal(server, targetLevel, state.targetPos, sourceLevel, state.sourcePos, state.sourceDimension, owner, false);
                    } else {
                        teleportPlayersThroughMirrorPortal(server, sourceLevel, state.sourcePos, targetLevel, state.targetPos, state.targetDimension, owner, false);
                        teleportPlayersThroughMirrorPortal(server, targetLevel, state.targetPos, sourceLevel, state.sourcePos, state.sourceDimension, owner, false);
                    }
                } else {
                    // Non-mirror targets are always drawn facing SOUTH, whatever state.direction
                    // is.
                    if (state.firePortal) drawFireStrangePortal(targetLevel, state.targetPos, Direction.SOUTH, getStrangePortalScale(server, state));
                    else drawStrangePortal(targetLevel, state.targetPos, Direction.SOUTH, false, getStrangePortalScale(server, state));
                    if (!immersivePortal) {
                        teleportPlayersThroughStrangePortal(server, sourceLevel, state.sourcePos, targetLevel, state.targetPos, state.targetDimension);
                        teleportPlayersThroughStrangePortal(server, targetLevel, state.targetPos, sourceLevel, state.sourcePos, state.sourceDimension);
                    }
                }
            }

            // Drops the owner entry once every portal of that owner has been removed in this pass.
            if (portals.isEmpty()) ownerIterator.remove();
        }
    }


    /**
     * Returns true only while a pair exists. If the compat layer is unavailable, it returns false
     * every tick and the particle and teleport fallback stays in use. A null pair leaves the state
     * unchanged, so creation is tried again on the next tick.
     */
    private static boolean ensureImmersivePortal(StrangePortalState state, ServerLevel source, ServerLevel target) {
        if (!ImmersivePortalsCompat.available()) return false;
        if (state.immersiveSource != null && state.immersiveReverse != null) return true;
        Direction direction = state.direction == null ? Direction.SOUTH : state.direction;
        // Same centre offsets as drawStrangePortal: the middle of the block horizontally and 1.45
        // above its base. This keeps the immersive surface aligned with the particles.
        Vec3 sourceCenter = new Vec3(state.sourcePos.m_123341_() + 0.5D, state.sourcePos.m_123342_() + 1.45D, state.sourcePos.m_123343_() + 0.5D);
        Vec3 targetCenter = new Vec3(state.targetPos.m_123341_() + 0.5D, state.targetPos.m_123342_() + 1.45D, state.targetPos.m_123343_() + 0.5D);
        java.util.UUID[] pair = ImmersivePortalsCompat.createPair(source, sourceCenter, direction, target, targetCenter, "galaxy_strange_portal");
        if (pair == null) return false;
        state.immersiveSource = pair[0];
        state.immersiveReverse = pair[1];
        return true;
    }

    /**
     * Clears both ids so a later ensureImmersivePortal call would build a fresh pair. Every
     * removal path in handleStrangePortals calls this.
     */
    private static void removeImmersivePortal(MinecraftServer server, StrangePortalState state) {
        if (state == null) return;
        ImmersivePortalsCompat.removePair(server, state.immersiveSource, state.immersiveReverse);
        state.immersiveSource = null;
        state.immersiveReverse = null;
    }



    /**
     * Closing takes precedence over opening. The result is always clamped to [0.10, 1.0]. For
     * example, 9 ticks left while closing gives 9/18 = 0.5, and 4 ticks after creation gives 4/18
     * ≈ 0.22.
     */
    private static double getStrangePortalScale(MinecraftServer server, StrangePortalState state) {
        if (server == null || state == null) return 1.0D;
        int now = server.m_129921_();

        // Closing animation: shrink over 18 ticks.
        if (state.closingUntilTick > 0) {
            double left = Math.max(0.0D, state.closingUntilTick - now);
            return Math.max(0.10D, Math.min(1.0D, left / 18.0D));
        }

        // Opening animation: grow over 18 ticks.
        if (state.createdTick > 0) {
            double age = Math.max(0.0D, now - state.createdTick);
            return Math.max(0.10D, Math.min(1.0D, age / 18.0D));
        }

        // A createdTick of 0 means no opening animation, so the portal is shown at full size at
        // once.
        return 1.0D;
    }

    private static void drawStrangePortal(ServerLevel level, BlockPos portalPos, Direction direction, boolean mirrorPortal, double scale) {
        MinecraftServer server = level.m_7654_();
        double px = portalPos.m_123341_() + 0.5D;
        double py = portalPos.m_123342_() + 1.45D;
        double pz = portalPos.m_123343_() + 0.5D;

        // The 0.10 floor keeps the ellipse denominators below from ever being zero.
        scale = Math.max(0.10D, Math.min(1.0D, scale));
        DustParticleOptions fill = mirrorPortal
                ? new DustParticleOptions(new Vector3f(0.10F, 0.65F, 1.0F), 1.55F)
                : new DustParticleOptions(new Vector3f(1.0F, 0.46F, 0.03F), 1.55F);
        DustParticleOptions ring = mirrorPortal
                ? new DustParticleOptions(new Vector3f(0.05F, 0.85F, 1.0F), 1.85F)
                : new DustParticleOptions(new Vector3f(1.0F, 0.28F, 0.0F), 1.85F);

        // Vertical elliptical portal surface made of vanilla particles.
        for (double ry = -1.05D * scale; ry <= 1.05D * scale; ry += 0.16D) {
            for (double rr = -0.82D * scale; rr <= 0.82D * scale; rr += 0.16D) {
                double ellipse = (rr * rr) / (0.82D * scale * (0.82D * scale)) + (ry * ry) / (1.05D * scale * (1.05D * scale));
                if (ellipse > 1.0D) continue;
                double x = px, y = py + ry, z = pz;
                // A portal facing NORTH or SOUTH spans the x axis. Any other facing spans z.
                if (direction == Direction.NORTH || direction == Direction.SOUTH) x = px + rr;
                else z = pz + rr;
                // Below scale 0.35, fewer particles are emitted per point.
                level.m_8767_(fill, x, y, z, scale < 0.35D ? 2 : 5, 0.012D, 0.012D, 0.012D, 0.0D);
            }
        }

        // 45 ring points, from 0 to 352 degrees in steps of 8. The ring's radii (1.05 by 1.25) are
        // larger than the fill's (0.82 by 1.05), so it sits outside the surface.
        for (int a = 0; a < 360; a += 8) {
            double rad = Math.toRadians(a);
            double side = Math.cos(rad) * 1.05D * scale;
            double up = Math.sin(rad) * 1.25D * scale;
            double x = px, y = py + up, z = pz;
            if (direction == Direction.NORTH || direction == Direction.SOUTH) x = px + side;
            else z = pz + side;
            level.m_8767_(ring, x, y, z, scale < 0.35D ? 2 : 6, 0.025D, 0.025D, 0.025D, 0.0D);
            // Every third ring point (a multiple of 24 degrees) adds one extra particle, 15 in
            // total.
            if (a % 24 == 0) level.m_8767_(mirrorPortal ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_, x, y, z, 1, 0.035D, 0.035D, 0.035D, 0.01D);
        }

        // The ambient sound plays once every 40 game ticks per drawn surface. A mirror portal
        // draws two surfaces, so it can sound in both levels.
        if (level.m_46467_() % 40L == 0L) {
            runConsoleCommand(server, level, "playsound minecraft:block.portal.ambient master @a[distance=..25] " + px + " " + py + " " + pz + " 0.18 1.9");
        }
    }

}
