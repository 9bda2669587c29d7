package com.quavilio.galactus;
import com.quavilio.galactus.entity.EgoBossEntity;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.item.ModBlocks;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    private static final ResourceKey<Level> EGO_PLANET_DIMENSION =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("galaxy", "ego_planet"));
    private static final BlockPos EGO_CASTLE_CENTER = new BlockPos(0, 82, 0);
    private static final BlockPos EGO_CASTLE_MARKER = new BlockPos(0, 81, 0);
    private static EgoPlanetBuildJob EGO_PLANET_BUILD_JOB = null;
    private static final Map<UUID, StrangeAstralState> STRANGE_ASTRAL_STATES = new HashMap<>();
    private static final Map<UUID, Integer> STRANGE_ASTRAL_STRIKE_UNTIL = new HashMap<>();

    /**
     * LOWEST priority makes this run after other RegisterCommandsEvent listeners, so the
     * "superpower" tree they register already exists when it is looked up here.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void hideInternalPowersFromSuggestions(RegisterCommandsEvent event) {
        // If the command or its "add" child is absent, nothing is wrapped and suggestions stay
        // unfiltered.
        CommandNode<CommandSourceStack> superpower = (CommandNode<CommandSourceStack>) event.getDispatcher().getRoot().getChild("superpower");
        if (superpower == null) {
            return;
        }

        CommandNode<CommandSourceStack> add = (CommandNode<CommandSourceStack>) superpower.getChild("add");
        if (add == null) {
            return;
        }

        filterInternalPowerSuggestions(add);
    }

    /**
     * Walks every node under "add" depth-first, replacing each argument node's provider with a
     * filter around whatever provider it had. Running this twice on the same tree would wrap the
     * filter again.
     */
    private static void filterInternalPowerSuggestions(CommandNode<CommandSourceStack> node) {
        for (CommandNode<CommandSourceStack> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<?, ?> argument) {
                try {
                    @SuppressWarnings({"rawtypes", "unchecked"})
                    SuggestionProvider<CommandSourceStack> original = (SuggestionProvider<CommandSourceStack>) (SuggestionProvider) argument.getCustomSuggestions();
                    SuggestionProvider<CommandSourceStack> filtered = (context, builder) -> {
                        // Read before delegating. It is the lowercase prefix that public ids must
                        // match to be added.
                        String remaining = builder.getRemainingLowerCase();
                        CompletableFuture<Suggestions> future = original != null
                                ? original.getSuggestions(context, builder)
                                : argument.<CommandSourceStack>getType().listSuggestions(context, builder);
                        return future.thenApply(suggestions -> {
                            // Copied into an ArrayList because toList() is unmodifiable and public
                            // ids may be appended below.
                            List<Suggestion> visible = new ArrayList<>(suggestions.getList().stream()
                                    .filter(suggestion -> !INTERNAL_GALAXY_POWERS.contains(suggestion.getText()))
                                    .toList());

                            // An argument counts as a power argument if any surviving suggestion
                            // has a namespace colon or its name contains "power". Only then are
                            // public ids added and the list sorted.
                            boolean powerArgument = visible.stream().anyMatch(s -> s.getText().contains(":"))
                                    || argument.getName().toLowerCase(java.util.Locale.ROOT).contains("power");

                            if (powerArgument) {
                                for (String id : PUBLIC_GALAXY_POWERS) {
                                    // An empty prefix offers every public id. Ids already
                                    // suggested are skipped, so none appears twice.
                                    if (remaining.isEmpty() || id.toLowerCase(java.util.Locale.ROOT).startsWith(remaining)) {
                                        if (visible.stream().noneMatch(s -> s.getText().equals(id))) {
                                            // Added entries reuse the range of the delegated
                                            // suggestions, so they replace the same span of input.
                                            visible.add(new Suggestion(suggestions.getRange(), id));
                                        }
                                    }
                                }
                                visible.sort(Comparator.comparing(Suggestion::getText));
                            }

                            return new Suggestions(suggestions.getRange(), visible);
                        });
                    };

                    // The private field is set by reflection. Any ReflectiveOperationException is
                    // swallowed and leaves that node's original provider in place.
                    Field field = ArgumentCommandNode.class.getDeclaredField("customSuggestions");
                    field.setAccessible(true);
                    field.set(argument, (SuggestionProvider<?>) filtered);
                } catch (ReflectiveOperationException ignored) {
                }
            }

            filterInternalPowerSuggestions(child);
        }
    }

    @SubscribeEvent
    public void onFireGodPortalRightClickEmpty(PlayerInteractEvent.RightClickEmpty event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!isFireGodPortalModeActive(player)) {
                return;
            }

            // Canceling stops the vanilla interaction while portal mode is active; the boolean
            // passed is true for right clicks and false for attacks.
            event.setCanceled(true);
            handleFireGodAirPortalAction(player, true);
        }
    }

    @SubscribeEvent
    public void onFireGodPortalRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            // RightClickItem fires for each hand. Limiting it to the main hand keeps one click
            // from running the action twice.
            if (event.getHand() != InteractionHand.MAIN_HAND) {
                return;
            }
            if (!isFireGodPortalModeActive(player)) {
                return;
            }

            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            handleFireGodAirPortalAction(player, true);
        }
    }

    @SubscribeEvent
    public void onFireGodPortalAttackEntity(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (!isFireGodPortalModeActive(player)) {
                return;
            }

            event.setCanceled(true);
            handleFireGodAirPortalAction(player, false);
        }
    }

    @SubscribeEvent
    public void onStrangeAstralStrikeAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (player.f_8924_ == null) {
            return;
        }
        // The strike is armed while the stored tick is not older than m_129921_(), or while the
        // player carries the pulse tag. A missing entry defaults to 0.
        int until = STRANGE_ASTRAL_STRIKE_UNTIL.getOrDefault(player.m_20148_(), 0);
        if (until < player.f_8924_.m_129921_() && !player.m_19880_().contains("galaxy_strange_astral_strike_pulse")) {
            return;
        }
        // Only other players can be hit, and the normal attack is canceled in both branches below.
        if (!(event.getTarget() instanceof ServerPlayer target)) {
            return;
        }
        if (target == player) {
            return;
        }

        event.setCanceled(true);
        // Toggles the state: a target already in STRANGE_ASTRAL_STATES is released, any other
        // target is put into it.
        if (STRANGE_ASTRAL_STATES.containsKey(target.m_20148_())) {
            stopStrangeAstral(player.f_8924_, target.m_20148_(), true);
            runConsoleCommand(
                    player.f_8924_,
                    player.m_284548_(),
                    String.format(
                            java.util.Locale.US,
                            "execute positioned %.2f %.2f %.2f run playsound minecraft:block.amethyst_block.chime master @a[distance=..32] ~ ~ ~ 0.8 1.35",
                            target.m_20185_(),
                            target.m_20186_() + 1.0,
                            target.m_20189_()
                    )
            );
            return;
        }

        startStrangeAstral(target, -1, false);
        // The effect point is raised by 0.55 times m_20206_() above the target's position.
        Vec3 c = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        runConsoleCommand(
                player.f_8924_,
                player.m_284548_(),
                "particle minecraft:end_rod " + c.f_82479_ + " " + c.f_82480_ + " " + c.f_82481_ + " 0.9 0.9 0.9 0.04 120 force"
        );
        runConsoleCommand(
                player.f_8924_,
                player.m_284548_(),
                "particle minecraft:dust 0.95 0.8 1.0 1.4 " + c.f_82479_ + " " + c.f_82480_ + " " + c.f_82481_ + " 1.0 1.0 1.0 0 90 force"
        );
    }

    private static void handleQuicksilverPassive(ServerPlayer player) {
        if (player == null || !player.m_6084_()) {
            return;
        }
        if (player.m_19880_().contains("galaxy_quicksilver_power_loaded")) {
            player.f_19789_ = 0.0f;
        }
    }

    private static void handleQuicksilverSpeedPunch(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_quicksilver_speed_punch")) {
            return;
        }
        // The tag is removed before the look check, so a punch with a zero-length look vector is
        // still used up.
        player.m_20137_("galaxy_quicksilver_speed_punch");
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_();
        if (look.m_82556_() < 1.0E-6) {
            return;
        }
        look = look.m_82541_();

        LivingEntity target = null;
        double bestDistance = Double.MAX_VALUE;
        Vec3 eye = player.m_146892_();
        // Samples 13 points from 1.0 to about 5.2 along the look. Each one is boxed by 1.25 in all
        // directions. The first sample that finds any entity stops the search, and within it the
        // entity nearest that sample point wins.
        for (double distance = 1.0; distance <= 5.5; distance += 0.35) {
            Vec3 point = eye.m_82549_(look.m_82490_(distance));
            AABB box = new AABB(point, point).m_82400_(1.25);
            List<LivingEntity> entities = level.m_6443_(
                    LivingEntity.class,
                    box,
                    candidate -> candidate.m_6084_() && candidate != player && !candidate.m_5833_()
            );
            for (LivingEntity entity : entities) {
                double current = entity.m_20238_(point);
                if (current < bestDistance) {
                    bestDistance = current;
                    target = entity;
                }
            }
            if (target != null) {
                break;
            }
        }
        if (target == null) {
            return;
        }

        // 18 damage, then an effect for 50 ticks at amplifier 2, then a push of 1.25 times the
        // look direction with a fixed 0.35 upward.
        target.m_6469_(level.m_269111_().m_269075_(player), 18.0f);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 2, false, false, true));
        target.m_5997_(look.f_82479_ * 1.25, 0.35, look.f_82481_ * 1.25);
        target.f_19864_ = true;
    }

    private static void handleQuicksilverRunOnlyTrail(ServerPlayer player) {
    }

    private static void handleQuicksilverDash(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_quicksilver_dash")) {
            return;
        }
        player.m_20137_("galaxy_quicksilver_dash");
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_();
        if (look.m_82556_() < 1.0E-6) {
            return;
        }
        look = look.m_82541_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // When looking straight up or down the horizontal part vanishes, so m_20156_() flattened
        // is tried before giving up.
        if (horizontalLook.m_82556_() < 1.0E-6) {
            horizontalLook = player.m_20156_();
            horizontalLook = new Vec3(horizontalLook.f_82479_, 0.0, horizontalLook.f_82481_);
        }
        if (horizontalLook.m_82556_() < 1.0E-6) {
            return;
        }
        horizontalLook = horizontalLook.m_82541_();

        double currentY = player.m_20184_().f_82480_;
        // Upward velocity is dropped to zero, so a dash never lifts the player. Downward velocity
        // is kept.
        player.m_20334_(horizontalLook.f_82479_ * 2.25, Math.min(0.0, currentY), horizontalLook.f_82481_ * 2.25);
        player.f_19864_ = true;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 1, false, false, true));

        // The hit box is centred 2.5 blocks ahead and 0.9 up, spanning 6 by 3.6 by 6 blocks.
        Vec3 center = player.m_20182_().m_82549_(horizontalLook.m_82490_(2.5)).m_82520_(0.0, 0.9, 0.0);
        AABB area = new AABB(center, center).m_82377_(3.0, 1.8, 3.0);
        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                area,
                entity -> entity.m_6084_() && entity != player && !entity.m_5833_()
        );
        for (LivingEntity target : targets) {
            target.m_6469_(level.m_269111_().m_269075_(player), 10.0f);
            target.m_5997_(horizontalLook.f_82479_ * 0.8, 0.03, horizontalLook.f_82481_ * 0.8);
            target.f_19864_ = true;
        }
    }

    private static void handleQuicksilverVortex(ServerPlayer player) {
        if (!player.m_19880_().contains("galaxy_quicksilver_vortex")) {
            return;
        }
        player.m_20137_("galaxy_quicksilver_vortex");
        ServerLevel level = player.m_284548_();
        Vec3 center = player.m_20182_().m_82520_(0.0, 0.8, 0.0);
        double radius = 7.0;
        AABB area = new AABB(center, center).m_82377_(radius, 2.5, radius);
        List<LivingEntity> targets = level.m_6443_(
                LivingEntity.class,
                area,
                entity -> entity.m_6084_() && entity != player && !entity.m_5833_() && entity.m_20270_(player) <= radius
        );
        for (LivingEntity target : targets) {
            // The distance is floored at 1, so damage runs from 15 at 1 block to 9 at 7 blocks.
            // For example, 4 blocks gives 12.
            double distance = Math.max(1.0, target.m_20270_(player));
            float damage = (float) Math.max(8.0, 16.0 - distance);
            target.m_6469_(level.m_269111_().m_269075_(player), damage);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 3, false, false, true));
            Vec3 pull = player.m_20182_().m_82546_(target.m_20182_());
            // If both positions coincide, the player's look is used so normalizing has a non-zero
            // vector.
            if (pull.m_82556_() < 1.0E-6) {
                pull = player.m_20154_();
            }
            pull = pull.m_82541_();
            target.m_5997_(pull.f_82479_ * 0.45, 0.22, pull.f_82481_ * 0.45);
            target.f_19864_ = true;
        }
    }

    private static void handleEgoPlanetPlayerSafety(ServerPlayer player) {
        if (player == null || !player.m_9236_().m_46472_().equals(EGO_PLANET_DIMENSION)) {
            return;
        }
        if (player.m_9236_() instanceof ServerLevel level) {
            if (!isEgoCastleBuilt(level)) {
                requestEgoPlanetBuild(level);
            }
            // Below Y -40 the player is moved to (0.5, 100, 8.5) above the castle, keeping their
            // rotation.
            if (player.m_20186_() < -40.0) {
                player.m_8999_(level, EGO_CASTLE_CENTER.m_123341_() + 0.5, EGO_CASTLE_CENTER.m_123342_() + 18.0, EGO_CASTLE_CENTER.m_123343_() + 8.5, player.m_146908_(), player.m_146909_());
            }
        }
    }

    private static void handleEgoPlanetDimension(MinecraftServer server) {
        if (server == null) {
            return;
        }
        ServerLevel ego = server.m_129880_(EGO_PLANET_DIMENSION);
        if (ego == null) {
            return;
        }
        // The monument check runs only once every 600 ticks.
        if (server.m_129921_() % 600 == 0) {
            buildEgoDoomMonumentIfNeeded(ego);
        }
    }

    public static boolean trySummonEgoBossFromCore(ServerLevel level, BlockPos pos, ServerPlayer player) {
        if (level == null || !level.m_46472_().equals(EGO_PLANET_DIMENSION)) {
            return false;
        }
        BlockPos center = EGO_CASTLE_CENTER.m_7494_();
        // The core must lie within 3 blocks on every axis of EGO_CASTLE_CENTER.m_7494_(), a 7 by 7
        // by 7 cube.
        if (Math.abs(pos.m_123341_() - center.m_123341_()) <= 3
                && Math.abs(pos.m_123343_() - center.m_123343_()) <= 3
                && Math.abs(pos.m_123342_() - center.m_123342_()) <= 3) {
            // The core block is removed and true is returned even when spawnEgoBoss then declines
            // on peaceful or because a boss already exists.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            // Spores are placed before the boss appears, so protection is already active when it
            // spawns.
            buildEgoProtectionSpores(level);
            spawnEgoBoss(level, player);
            level.m_8767_(ParticleTypes.f_123760_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.6, pos.m_123343_() + 0.5, 180, 1.4, 1.0, 1.4, 0.25);
            return true;
        }
        if (player != null) {
            player.m_5661_(Component.m_237113_("§7Ядро Эго нужно поставить в центр живой платформы в замке."), true);
        }
        return false;
    }

    public static boolean isEgoProtectionActive(ServerLevel level) {
        if (level == null || !level.m_46472_().equals(EGO_PLANET_DIMENSION)) {
            return false;
        }
        // Protection lasts while any one of the eight spores remains, so all eight must be broken.
        for (BlockPos spore : egoProtectionSporePositions()) {
            if (level.m_8055_(spore).m_60713_(ModBlocks.EGO_PROTECTION_SPORE.get())) {
                return true;
            }
        }
        return false;
    }

    private static List<BlockPos> egoProtectionSporePositions() {
        List<BlockPos> positions = new ArrayList<>();
        // Four spores sit 8 blocks out on the axes and four at (±6, ±6), one block above the
        // castle centre at Y 83.
        int y = EGO_CASTLE_CENTER.m_123342_() + 1;
        positions.add(new BlockPos(8, y, 0));
        positions.add(new BlockPos(-8, y, 0));
        positions.add(new BlockPos(0, y, 8));
        positions.add(new BlockPos(0, y, -8));
        positions.add(new BlockPos(6, y, 6));
        positions.add(new BlockPos(-6, y, 6));
        positions.add(new BlockPos(6, y, -6));
        positions.add(new BlockPos(-6, y, -6));
        return positions;
    }

    private static void buildEgoProtectionSpores(ServerLevel level) {
        for (BlockPos spore : egoProtectionSporePositions()) {
            level.m_7731_(spore, ModBlocks.EGO_PROTECTION_SPORE.get().m_49966_(), 3);
            level.m_7731_(spore.m_7495_(), Blocks.f_152544_.m_49966_(), 3);
            level.m_8767_(ParticleTypes.f_175833_, spore.m_123341_() + 0.5, spore.m_123342_() + 0.6, spore.m_123343_() + 0.5, 35, 0.4, 0.5, 0.4, 0.04);
        }
    }

    private static void spawnEgoBoss(ServerLevel level, ServerPlayer summoner) {
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            if (summoner != null) {
                summoner.m_5661_(Component.m_237113_("§cНа мирной сложности Эго не пробуждается."), true);
            }
            return;
        }
        // Any EgoBossEntity within 96 horizontally and 80 vertically of the centre blocks a second
        // spawn.
        AABB bossArea = new AABB(EGO_CASTLE_CENTER).m_82377_(96.0, 80.0, 96.0);
        if (!level.m_45976_(EgoBossEntity.class, bossArea).isEmpty()) {
            if (summoner != null) {
                summoner.m_5661_(Component.m_237113_("§5Эго уже пробуждён."), true);
            }
            return;
        }
        EgoBossEntity boss = ModEntities.EGO_BOSS.get().m_20615_(level);
        if (boss != null) {
            boss.m_7678_(EGO_CASTLE_CENTER.m_123341_() + 0.5, EGO_CASTLE_CENTER.m_123342_() + 2.0, EGO_CASTLE_CENTER.m_123343_() + 0.5, 180.0F, 0.0F);
            // Finalized before m_7967_ adds it to the level.
            boss.m_6518_(level, level.m_6436_(EGO_CASTLE_CENTER), MobSpawnType.STRUCTURE, null, null);
            level.m_7967_(boss);
            level.m_7654_().m_6846_().m_240416_(Component.m_237113_("§5Живое ядро пробудило Эго. Сломайте защитные споры, чтобы ранить его!"), false);
        }
    }

    private static void buildEgoPlanetAndCastle(ServerLevel level) {
        requestEgoPlanetBuild(level);
    }

    private static boolean isEgoCastleBuilt(ServerLevel level) {
        if (level == null || !level.m_46472_().equals(EGO_PLANET_DIMENSION)) {
            return false;
        }
        // The marker is read only if its chunk is already loaded. Otherwise the castle counts as
        // not built, and a build is requested again.
        if (!isChunkLoadedWithoutGeneration(level, EGO_CASTLE_MARKER.m_123341_() >> 4, EGO_CASTLE_MARKER.m_123343_() >> 4)) {
            return false;
        }
        return level.m_8055_(EGO_CASTLE_MARKER).m_60713_(Blocks.f_50723_);
    }

    private static void requestEgoPlanetBuild(ServerLevel level) {
        if (level == null || !level.m_46472_().equals(EGO_PLANET_DIMENSION)) {
            return;
        }
        if (isEgoCastleBuilt(level)) {
            return;
        }
        // A single job exists across the server. A request for the same level keeps the running
        // job and its cursors, and a request for another level replaces it.
        if (EGO_PLANET_BUILD_JOB == null || EGO_PLANET_BUILD_JOB.level != level) {
            EGO_PLANET_BUILD_JOB = new EgoPlanetBuildJob(level);
        }
    }

    private static boolean isChunkLoadedWithoutGeneration(ServerLevel level, int chunkX, int chunkZ) {
        return level != null && level.m_7726_().m_7131_(chunkX, chunkZ) != null;
    }

    private static boolean areAllEgoBuildChunksLoaded(ServerLevel level) {
        // Covers chunks -6 to 6 on both axes, 169 chunks spanning blocks -96 to 111. That matches
        // the terrain cursor starting at -96.
        for (int chunkX = -6; chunkX <= 6; chunkX++) {
            for (int chunkZ = -6; chunkZ <= 6; chunkZ++) {
                if (!isChunkLoadedWithoutGeneration(level, chunkX, chunkZ)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Phases run in the order of their constants, with each cursor holding the resume point of its
     * phase.
     */
    private static final class EgoPlanetBuildJob {
        static final int PHASE_FORCE_CHUNKS = 0;
        static final int PHASE_WAIT_FOR_CHUNKS = 1;
        static final int PHASE_TERRAIN = 2;
        static final int PHASE_CLEAR_CASTLE = 3;
        static final int PHASE_FINISH_CASTLE = 4;

        final ServerLevel level;
        int phase = PHASE_FORCE_CHUNKS;
        int forceChunkX = -6;
        int forceChunkZ = -6;
        int terrainX = -96;
        int terrainZ = -96;
        int clearX = -42;
        int clearY = EGO_CASTLE_CENTER.m_123342_();
        int clearZ = -42;

        EgoPlanetBuildJob(ServerLevel level) {
            this.level = level;
        }
    }

}
