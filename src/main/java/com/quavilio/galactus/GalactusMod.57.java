package com.quavilio.galactus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {
    /**
     * Lookups with this key return null unless a level is registered as galaxy:mirror_dimension.
     * Every caller returns early in that case.
     */
    private static final ResourceKey<Level> MIRROR_DIMENSION = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("galaxy", "mirror_dimension")
    );

    private static final BlockPos MIRROR_DIMENSION_POS = new BlockPos(0, 80, 0);

    /**
     * Maps a player UUID to the server tick before which portal teleports are refused. Both portal
     * paths share it, so crossing by one path also blocks the other for 80 ticks.
     */
    private static final Map<UUID, Integer> GATEWAY_TELEPORT_COOLDOWN = new HashMap<>();

    /**
     * Per-owner list of open portals. An owner's entry is dropped once the list becomes empty.
     */
    private static final Map<UUID, List<StrangePortalState>> STRANGE_ACTIVE_PORTALS = new HashMap<>();
    /**
     * Server tick up to which mirror mode counts as active. The comparison is inclusive, so the
     * mode still holds on that tick.
     */
    private static final Map<UUID, Integer> STRANGE_MIRROR_MODE_UNTIL = new HashMap<>();

    /**
     * The defaults give a fresh state non-null positions and dimension names.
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

    private static void handleLokiTricksterTeleport(ServerPlayer player) {
        // The tag is a one-shot trigger. It is removed before any work, so a failed or partial
        // teleport is not retried on the next call.
        if (!player.m_19880_().contains("galaxy_loki_trickster_teleport")) {
            return;
        }

        player.m_20137_("galaxy_loki_trickster_teleport");

        ServerLevel level = player.m_284548_();

        LivingEntity target = findLokiTargetInSight(player, 14.0D, 1.5D);

        Vec3 look = player.m_20154_();

        // A zero-length look vector cannot be normalized, so it falls back to +Z.
        if (look.m_82556_() < 1.0E-6D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }

        look = look.m_82541_();

        Vec3 destination;

        if (target != null) {
            // Land behind the target, at its height
            Vec3 behind = target.m_20182_().m_82546_(look.m_82490_(2.6D));
            destination = new Vec3(
                    behind.f_82479_,
                    target.m_20186_(),
                    behind.f_82481_
            );

            // Two effects on the target, lasting 60 ticks (3 s) and 220 ticks (11 s), with the
            // icon shown and no particles.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 60, 0, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 220, 0, false, false, true));
        } else {
            // With no target, the player moves 8 blocks along the full look vector, including its
            // vertical part.
            destination = player.m_20182_().m_82549_(look.m_82490_(8.0D));
        }

        BlockPos safe = findNearestSafeTeleportPos(
                level,
                BlockPos.m_274446_(destination)
        );

        // If no spot is found, the player is teleported onto the centre of their own block.
        if (safe == null) {
            safe = player.m_20183_();
        }

        // These particles are sent at the old position, before the teleport. The dust below reads
        // the position after it, so it appears at the arrival point.
        level.m_8767_(
                ParticleTypes.f_123762_,
                player.m_20185_(),
                player.m_20186_() + 1.0D,
                player.m_20189_(),
                50,
                0.6D,
                0.8D,
                0.6D,
                0.04D
        );

        player.m_6021_(
                safe.m_123341_() + 0.5D,
                safe.m_123342_(),
                safe.m_123343_() + 0.5D
        );

        // Resets accumulated fall distance so the jump does not carry fall damage.
        player.f_19789_ = 0.0F;

        level.m_8767_(
                new DustParticleOptions(
                        new Vector3f(0.0F, 0.95F, 0.15F),
                        1.7F
                ),
                player.m_20185_(),
                player.m_20186_() + 1.0D,
                player.m_20189_(),
                70,
                0.7D,
                0.8D,
                0.7D,
                0.0D
        );
    }

    /**
     * The box is stepped from 0.6 by 0.45 up to the range. With range 14 that is 30 steps, each a
     * cube of side 2 × inflate (3 blocks here). Blocks in between are not tested.
     */
    private static LivingEntity findLokiTargetInSight(
            ServerPlayer player,
            double range,
            double inflate
    ) {
        if (player == null) {
            return null;
        }

        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_();

        if (look.m_82556_() < 1.0E-6D) {
            return null;
        }

        look = look.m_82541_();

        Vec3 eye = player.m_146892_();
        LivingEntity target = null;
        double bestDistance = Double.MAX_VALUE;

        // Step along the line of sight and take the closest entity at the first step that hits any
        for (double distance = 0.6D; distance <= range; distance += 0.45D) {
            Vec3 point = eye.m_82549_(look.m_82490_(distance));
            AABB box = new AABB(point, point).m_82400_(inflate);

            List<LivingEntity> entities = level.m_6443_(
                    LivingEntity.class,
                    box,
                    entity ->
                            entity.m_6084_()
                                    && entity != player
                                    && !entity.m_5833_()
            );

            for (LivingEntity entity : entities) {
                double current = entity.m_20238_(point);

                if (current < bestDistance) {
                    bestDistance = current;
                    target = entity;
                }
            }

            // The search stops at the first step that hits anything. The best distance therefore
            // only compares entities found at that one step.
            if (target != null) {
                break;
            }
        }

        return target;
    }

    /**
     * Returns the first spot in loop order where feet and head are air and the block below passes
     * the solidity check. It does not rank spots by distance. At r = 3 it scans a 7×6×7 cube, y
     * from −2 to +3. Returns null for null input or when nothing fits.
     */
    private static BlockPos findNearestSafeTeleportPos(
            ServerLevel level,
            BlockPos wanted
    ) {
        if (level == null || wanted == null) {
            return null;
        }

        for (int r = 0; r <= 3; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -2; dy <= 3; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        BlockPos pos = wanted.m_7918_(dx, dy, dz);
                        BlockPos feet = pos;
                        BlockPos head = pos.m_7494_();
                        BlockPos ground = pos.m_7495_();

                        if (
                                level.m_8055_(feet).m_60795_()
                                        && level.m_8055_(head).m_60795_()
                                        && level.m_8055_(ground).m_60804_(level, ground)
                        ) {
                            return feet.m_7949_();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * The loaded tag records that the power was granted, so the commands run only when ring
     * ownership changes and not on every call. The tag is set whether or not either command
     * succeeded.
     */
    private static void handlePortalRingPower(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        boolean hasRing = playerHasPortalRingAnywhere(player);
        boolean loaded = player.m_19880_().contains("galaxy_portal_ring_power_loaded");

        // Each command is issued in both argument orders
        if (hasRing && !loaded) {
            runAsPlayer(player.f_8924_, player, "superpower add galaxy:portal_ring @s");
            runAsPlayer(player.f_8924_, player, "superpower add @s galaxy:portal_ring");
            player.m_20049_("galaxy_portal_ring_power_loaded");
        } else if (!hasRing && loaded) {
            runAsPlayer(player.f_8924_, player, "superpower remove galaxy:portal_ring @s");
            runAsPlayer(player.f_8924_, player, "superpower remove @s galaxy:portal_ring");
            player.m_20137_("galaxy_portal_ring_power_loaded");
            player.m_20137_("galaxy_portal_ring_portal_mode_pulse");
            closeSlingRingPortal(player);
        }
    }

    private static boolean playerHasSlingRingAnywhere(ServerPlayer player) {
        return player != null && !findCurioItem(player, "galaxy:sling_ring").m_41619_();
    }

    private static boolean playerHasPortalRingAnywhere(ServerPlayer player) {
        return player != null && !findCurioItem(player, "galaxy:portal_ring").m_41619_();
    }

    /**
     * Matches the registry id string exactly.
     */
    private static boolean stackIsSlingRing(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && BuiltInRegistries.f_257033_
                .m_7981_(stack.m_41720_())
                .toString()
                .equals("galaxy:sling_ring");
    }

    private static void handleStrangeSlingRingPower(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        boolean hasRing = playerHasSlingRingAnywhere(player);
        boolean loaded = player.m_19880_().contains("galaxy_strange_power_loaded");

        if (hasRing && !loaded) {
            int loadout = getStrangeLoadout(player);
            // A loadout of 1 selects supreme, 2 selects alchemist, and any other value gives the
            // base power.
            String selectedPower =
                    loadout == 1
                            ? "galaxy:strange_supreme"
                            : loadout == 2
                            ? "galaxy:strange_alchemist"
                            : "galaxy:strange";

            runAsPlayer(player.f_8924_, player, "superpower add " + selectedPower + " @s");
            runAsPlayer(player.f_8924_, player, "superpower add @s " + selectedPower);
            player.m_20049_("galaxy_strange_power_loaded");
        } else if (!hasRing && loaded) {
            // All three variants are removed because the loaded tag does not record which one was
            // added. The loadout may also have changed since then.
            runAsPlayer(player.f_8924_, player, "superpower remove galaxy:strange @s");
            runAsPlayer(player.f_8924_, player, "superpower remove @s galaxy:strange");
            runAsPlayer(player.f_8924_, player, "superpower remove galaxy:strange_supreme @s");
            runAsPlayer(player.f_8924_, player, "superpower remove @s galaxy:strange_supreme");
            runAsPlayer(player.f_8924_, player, "superpower remove galaxy:strange_alchemist @s");
            runAsPlayer(player.f_8924_, player, "superpower remove @s galaxy:strange_alchemist");
            player.m_20137_("galaxy_strange_power_loaded");
            closeStrangePortal(player);
        }
    }

    private static void prepareMirrorDimension(MinecraftServer server) {
        if (server == null) {
            return;
        }

        ServerLevel mirror = server.m_129880_(MIRROR_DIMENSION);

        if (mirror == null) {
            return;
        }

        // Sets the mirror level's day time to 6000 on every call.
        mirror.m_8615_(6000L);
    }

    private static BlockPos ensureMirrorSpawnPlatform(
            ServerLevel mirror,
            BlockPos center
    ) {
        // A null centre falls back to the fixed mirror position. Y is clamped to at least 4, so
        // the floor at y − 1 never goes below 3. Example: (5, 1, 5) becomes (5, 4, 5), with the
        // floor at y = 3.
        BlockPos base = center == null ? MIRROR_DIMENSION_POS : center;
        BlockPos safe = new BlockPos(
                base.m_123341_(),
                Math.max(4, base.m_123342_()),
                base.m_123343_()
        );

        if (mirror != null) {
            // Loads the chunk before blocks are placed in it.
            mirror.m_46865_(safe);

            // Platform blocks are scheduled for removal 200 ticks (10 s) after placement.
            int removeAt = mirror.m_7654_().m_129921_() + 200;

            // 7x7 temporary floor just below the arrival point
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    BlockPos platformPos = safe.m_7918_(dx, -1, dz);

                    placeTemporaryMirrorBlock(
                            mirror,
                            platformPos,
                            Blocks.f_50203_.m_49966_(),
                            removeAt
                    );
                }
            }
        }

        return safe;
    }

    /**
     * The effects are short, so they last only while they keep being reapplied. They lapse within
     * 80 ticks (260 for the first Strange effect) after leaving. Non-Strange players get three
     * effects at amplifier 1.
     */
    private static void handleMirrorDimensionEffects(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        if (!player.m_9236_().m_46472_().equals(MIRROR_DIMENSION)) {
            return;
        }

        if (isStrangePlayer(player)) {
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19611_,
                    260,
                    0,
                    true,
                    false
            ));

            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19606_,
                    80,
                    1,
                    true,
                    false
            ));

            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19605_,
                    80,
                    0,
                    true,
                    false
            ));
        } else {
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_,
                    80,
                    1,
                    true,
                    false
            ));

            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19613_,
                    80,
                    1,
                    true,
                    false
            ));

            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19599_,
                    80,
                    1,
                    true,
                    false
            ));
        }
    }

    /**
     * Both branches append a mirror portal that has no expiry (−1). The source is 3 blocks ahead
     * along the horizontal facing and one block up. Repeated calls add more portals instead of
     * replacing them.
     */
    private static void handleStrangeMirrorDimensionAbility(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        // Inside the mirror dimension: open an exit portal to the overworld spawn
        if (player.m_9236_().m_46472_().equals(MIRROR_DIMENSION)) {
            ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);

            if (overworld == null) {
                return;
            }

            Direction direction = player.m_6350_();
            BlockPos sourcePos = player.m_20183_().m_5484_(direction, 3).m_7494_();
            // The exit lands one block above the overworld shared spawn.
            BlockPos spawn = overworld.m_220360_();

            StrangePortalState exitState = new StrangePortalState();

            exitState.owner = player.m_20148_();
            exitState.sourceDimension = MIRROR_DIMENSION.m_135782_().toString();
            exitState.sourcePos = sourcePos.m_7949_();
            exitState.targetDimension = Level.f_46428_.m_135782_().toString();
            exitState.targetPos = spawn.m_7494_().m_7949_();
            exitState.direction = direction;
            exitState.createdTick = player.f_8924_.m_129921_();
            exitState.expiresTick = -1;
            exitState.mirrorPortal = true;

            STRANGE_ACTIVE_PORTALS
                    .computeIfAbsent(
                            player.m_20148_(),
                            id -> new ArrayList<>()
                    )
                    .add(exitState);

            runAsPlayer(
                    player.f_8924_,
                    player,
                    "playsound minecraft:block.portal.trigger master @a[distance=..30] ~ ~ ~ 0.9 1.45"
            );

            return;
        }

        prepareMirrorDimension(player.f_8924_);

        ServerLevel mirrorLevel = player.f_8924_.m_129880_(MIRROR_DIMENSION);

        if (mirrorLevel == null) {
            player.m_213846_(Component.m_237113_("§cЗеркальное измерение не найдено."));
            return;
        }

        Direction direction = player.m_6350_();
        BlockPos sourcePos = player.m_20183_().m_5484_(direction, 3).m_7494_();
        BlockPos targetPos = MIRROR_DIMENSION_POS;

        StrangePortalState state = new StrangePortalState();

        state.owner = player.m_20148_();
        state.sourceDimension = player.m_9236_().m_46472_().m_135782_().toString();
        state.sourcePos = sourcePos.m_7949_();
        state.targetDimension = MIRROR_DIMENSION.m_135782_().toString();
        state.targetPos = targetPos.m_7949_();
        state.direction = direction;
        state.createdTick = player.f_8924_.m_129921_();
        state.expiresTick = -1;
        state.mirrorPortal = true;

        STRANGE_ACTIVE_PORTALS
                .computeIfAbsent(
                        player.m_20148_(),
                        id -> new ArrayList<>()
                )
                .add(state);

        runAsPlayer(
                player.f_8924_,
                player,
                "playsound minecraft:block.portal.trigger master @a[distance=..30] ~ ~ ~ 0.9 1.45"
        );
    }

    /**
     * Only acts when the target level is the mirror dimension. The owner must be within 1.6 blocks
     * of the portal point, while any other live player within 7.0 blocks is pulled along. Players
     * on cooldown are skipped.
     */
    private static void pullPlayersIntoMirrorPortal(
            MinecraftServer server,
            UUID owner,
            ServerLevel sourceLevel,
            BlockPos sourcePos,
            ServerLevel targetLevel,
            BlockPos targetPos
    ) {
        if (server == null || sourceLevel == null || targetLevel == null || sourcePos == null || targetPos == null) {
            return;
        }

        if (!targetLevel.m_46472_().equals(MIRROR_DIMENSION)) {
            return;
        }

        prepareMirrorDimension(server);

        BlockPos safeTarget = ensureMirrorSpawnPlatform(
                targetLevel,
                targetPos
        );

        targetLevel.m_46865_(safeTarget);

        double px = sourcePos.m_123341_() + 0.5D;
        double py = sourcePos.m_123342_() + 1.0D;
        double pz = sourcePos.m_123343_() + 0.5D;

        // Players are gathered first and teleported in a second pass. Teleporting moves a player
        // out of the source level while the source list is still being walked.
        List<ServerPlayer> toTeleport = new ArrayList<>();
        List<Boolean> ownerFlags = new ArrayList<>();

        // The owner has to step into the portal; other players are pulled in from a wider radius
        for (ServerPlayer target : new ArrayList<>(sourceLevel.m_6907_())) {
            if (target == null || !target.m_6084_()) {
                continue;
            }

            double distance = target.m_20182_().m_82531_(px, py, pz);
            boolean isOwner = target.m_20148_().equals(owner);
            double radius = isOwner ? 1.6D : 7.0D;

            if (distance > radius) {
                continue;
            }

            int cooldownUntil = GATEWAY_TELEPORT_COOLDOWN.getOrDefault(
                    target.m_20148_(),
                    0
            );

            if (server.m_129921_() < cooldownUntil) {
                continue;
            }

            toTeleport.add(target);
            ownerFlags.add(isOwner);
        }

        for (int i = 0; i < toTeleport.size(); i++) {
            ServerPlayer target = toTeleport.get(i);
            boolean isOwner = ownerFlags.get(i);

            if (target == null || !target.m_6084_()) {
                continue;
            }

            // The cooldown is written before the teleport. Arriving next to the matching portal on
            // the other side then cannot send the player straight back for 80 ticks.
            GATEWAY_TELEPORT_COOLDOWN.put(
                    target.m_20148_(),
                    server.m_129921_() + 80
            );

            safeTeleportPlayerToPortal(
                    target,
                    targetLevel,
                    safeTarget,
                    false
            );

            if (!isOwner) {
                target.m_213846_(Component.m_237113_("§bТебя затянуло в Зеркальное измерение."));
            }
        }
    }

    /**
     * Players are caught in a 2.1 × 2.7 × 2.1 box centred one block above fromPos. Example:
     * fromPos (0, 64, 0) covers x from −0.55 to 1.55 and y from 63.65 to 66.35. notifyPlayers also
     * decides whether velocity is kept.
     */
    private static void teleportPlayersThroughMirrorPortal(
            MinecraftServer server,
            ServerLevel fromLevel,
            BlockPos fromPos,
            ServerLevel toLevel,
            BlockPos toPos,
            String destinationName,
            UUID owner,
            boolean notifyPlayers
    ) {
        if (server == null || fromLevel == null || toLevel == null || fromPos == null || toPos == null) {
            return;
        }

        BlockPos safeTarget = toPos;

        toLevel.m_46865_(safeTarget);

        double px = fromPos.m_123341_() + 0.5D;
        double py = fromPos.m_123342_() + 1.0D;
        double pz = fromPos.m_123343_() + 0.5D;

        AABB portalBox = new AABB(
                px - 1.05D,
                py - 1.35D,
                pz - 1.05D,
                px + 1.05D,
                py + 1.35D,
                pz + 1.05D
        );

        for (ServerPlayer player : new ArrayList<>(
                fromLevel.m_6443_(
                        ServerPlayer.class,
                        portalBox,
                        p -> p != null && p.m_6084_()
                )
        )) {
            int cooldownUntil = GATEWAY_TELEPORT_COOLDOWN.getOrDefault(
                    player.m_20148_(),
                    0
            );

            if (server.m_129921_() < cooldownUntil) {
                continue;
            }

            GATEWAY_TELEPORT_COOLDOWN.put(
                    player.m_20148_(),
                    server.m_129921_() + 80
            );

            safeTeleportPlayerToPortal(
                    player,
                    toLevel,
                    safeTarget,
                    notifyPlayers
            );

            if (notifyPlayers) {
                player.m_213846_(
                        Component.m_237113_(
                                "§bПортал перенёс тебя в "
                                        + destinationName
                                        + " ["
                                        + safeTarget.m_123341_()
                                        + ", "
                                        + safeTarget.m_123342_()
                                        + ", "
                                        + safeTarget.m_123343_()
                                        + "]"
                        )
                );
            }
        }
    }

    /**
     * No search is done. Feet arrive one block above targetPos. A spawn platform floor sits at y −
     * 1, so the player drops two blocks onto it.
     */
    private static void safeTeleportPlayerToPortal(
            ServerPlayer player,
            ServerLevel toLevel,
            BlockPos targetPos,
            boolean keepVelocity
    ) {
        if (player == null || toLevel == null || targetPos == null) {
            return;
        }

        BlockPos safePos = targetPos;

        toLevel.m_46865_(safePos);

        // Motion is read before the teleport so it can be restored afterwards.
        Vec3 velocity = player.m_20184_();

        player.m_8999_(
                toLevel,
                safePos.m_123341_() + 0.5D,
                safePos.m_123342_() + 1.0D,
                safePos.m_123343_() + 0.5D,
                player.m_146908_(),
                player.m_146909_()
        );

        player.f_19789_ = 0.0F;

        if (keepVelocity) {
            player.m_20256_(velocity);
        } else {
            player.m_20334_(0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Sends every other player in the mirror level to the overworld spawn, whoever brought them
     * in. The caller is matched by UUID and stays behind.
     */
    private static void releasePlayersFromMirrorDimension(
            MinecraftServer server,
            ServerPlayer strange
    ) {
        if (server == null || strange == null) {
            return;
        }

        ServerLevel mirrorLevel = server.m_129880_(MIRROR_DIMENSION);
        ServerLevel overworld = server.m_129880_(Level.f_46428_);

        if (mirrorLevel == null || overworld == null) {
            return;
        }

        BlockPos spawn = overworld.m_220360_();

        for (ServerPlayer target : new ArrayList<>(mirrorLevel.m_6907_())) {
            if (target.m_20148_().equals(strange.m_20148_())) {
                continue;
            }

            safeTeleportPlayerToPortal(
                    target,
                    overworld,
                    spawn.m_7494_(),
                    false
            );

            target.m_213846_(Component.m_237113_("§dСтрэндж выпустил тебя из Зеркального измерения."));
        }
    }

    /**
     * Priority order: sling ring mode, then fire god mode, then Strange. In sling ring mode only
     * opening does anything, and a close request is swallowed. The Strange branches also need an
     * empty main hand. Mirror mode is checked before plain portal mode.
     */
    public static void handleStrangeAirPortalAction(ServerPlayer player, boolean open) {
        if (player != null && player.f_8924_ != null && isSlingRingPortalModeActive(player)) {
            if (open) {
                openSlingRingPortal(player);
            }

            return;
        }

        if (
                player != null
                        && player.f_8924_ != null
                        && player.m_19880_().contains("galaxy_fire_god_power_loaded")
                        && isFireGodPortalModeActive(player)
        ) {
            if (open) {
                openFireGodStrangePortal(player);
            } else {
                closeFireGodPortal(player);
            }

            return;
        }

        if (
                player == null
                        || player.f_8924_ == null
                        || !isStrangePlayer(player)
                        || !player.m_21205_().m_41619_()
        ) {
            return;
        }

        if (isStrangeMirrorModeActive(player)) {
            if (open) {
                handleStrangeMirrorDimensionAbility(player);
            } else {
                closeStrangeMirrorPortalsOrRelease(player);
            }

            return;
        }

        if (!isStrangePortalModeActive(player)) {
            return;
        }

        if (open) {
            openStrangePortal(player);
        } else {
            closeStrangePortal(player);
        }
    }

    /**
     * Active if the pulse tag is present or the stored until-tick has not yet passed.
     */
    private static boolean isStrangeMirrorModeActive(ServerPlayer player) {
        return player != null
                && player.f_8924_ != null
                && (
                player.m_19880_().contains(
                        "galaxy_strange_mirror_mode_pulse"
                )
                        || STRANGE_MIRROR_MODE_UNTIL.getOrDefault(
                        player.m_20148_(),
                        0
                ) >= player.f_8924_.m_129921_()
        );
    }

    /**
     * True if any stored portal for the player is a mirror portal.
     */
    private static boolean hasActiveMirrorPortal(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        List<StrangePortalState> portals = STRANGE_ACTIVE_PORTALS.get(
                player.m_20148_()
        );

        if (portals == null) {
            return false;
        }

        for (StrangePortalState state : portals) {
            if (state != null && state.mirrorPortal) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inside the mirror dimension this only releases other players and leaves portals untouched.
     * Elsewhere it removes only mirror portals and their linked portal entities, keeping other
     * portal kinds.
     */
    private static void closeStrangeMirrorPortalsOrRelease(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return;
        }

        if (player.m_9236_().m_46472_().equals(MIRROR_DIMENSION)) {
            releasePlayersFromMirrorDimension(
                    player.f_8924_,
                    player
            );

            return;
        }

        List<StrangePortalState> portals = STRANGE_ACTIVE_PORTALS.get(
                player.m_20148_()
        );

        if (portals != null) {
            portals.removeIf(state -> {
                if (state != null && state.mirrorPortal) {
                    removeImmersivePortal(
                            player.f_8924_,
                            state
                    );

                    return true;
                }

                return false;
            });

            // Dropping the empty list keeps the map in sync with lookups that treat a missing
            // entry as no portals.
            if (portals.isEmpty()) {
                STRANGE_ACTIVE_PORTALS.remove(player.m_20148_());
            }
        }
    }

}
