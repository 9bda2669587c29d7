/*
 * Builds a floating sky realm in the galaxy:asgard dimension and moves players and other entities
 * to and from it through a timed rainbow-bridge sequence. On server start, ensureAsgard rebuilds
 * the layout once for each layout version and keeps a single Heimdall posted near the Bifrost
 * platform. Travel starts from horn use, openBifrost and openSelectedBifrost, the observatory lock
 * through setObservatoryGate, and gate crossings. Each start records a job in one of four static
 * UUID-keyed maps, and serverTick moves every job through lift, cross-dimension teleport, descent
 * and final placement, dropping it when it finishes or when what it tracks is gone. Destination
 * choices sit in the operator's persistent data under GalaxyBifrostSelected* keys, type 3 for a
 * player and type 4 for coordinates, and are copied into the level's BifrostDestinationData when
 * the gate opens.
 */
package com.quavilio.galactus.asgard;

import com.quavilio.galactus.entity.BifrostEffectEntity;
import com.quavilio.galactus.entity.HeimdallEntity;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.item.BifrostGateBlock;
import com.quavilio.galactus.item.HofundLockBlock;
import com.quavilio.galactus.item.ModBlocks;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.thor.ThorSystem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "galaxy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AsgardSystem {
    /**
     * Layout version stored in the level data; worlds built with an older
     * version are rebuilt once.
     */
    private static final int ASGARD_LAYOUT_VERSION = 6;
    /**
     * Key for the galaxy:asgard level; the server can return null for it if the dimension did not
     * load, and every lookup below checks for that.
     */
    public static final ResourceKey<Level> ASGARD =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("galaxy", "asgard"));

    /**
     * Centre of the round Bifrost platform on Heimdall's isle. Travel corridors, the lock and
     * Heimdall's post are all placed relative to it.
     */
    public static final BlockPos BIFROST_CENTER = new BlockPos(0, 68, 92);
    /**
     * Centre of the palace; tickAsgardBlessings also uses it as the centre of a 30-block aura.
     */
    public static final BlockPos PALACE_CENTER = new BlockPos(0, 68, -55);
    public static final BlockPos RETURN_GOLD_BLOCK = BIFROST_CENTER;
    /**
     * Plane of the arched observatory doorway. It lies 13 blocks south of BIFROST_CENTER, between
     * the platform and the isle's edge.
     */
    public static final BlockPos OBSERVATORY_GATE = new BlockPos(0, 68, 105);
    /**
     * Landing spot for arrivals in Asgard and for players rescued after falling below the isles.
     */
    public static final BlockPos OBSERVATORY_EXIT = new BlockPos(0, 69, 100);
    /**
     * Position of the Hofund lock block. Both buildBifrostGates and clearTravelCorridors place the
     * lock here.
     */
    public static final BlockPos HOFUND_LOCK_POS = BIFROST_CENTER.m_7494_();
    /** Ticks between the horn blast and lift-off. */
    private static final long HORN_DELAY_TICKS = 40;
    /** Duration of the ascent in ticks. */
    private static final long LIFT_TICKS = 48;
    /** Duration of the descent in ticks. */
    private static final long DESCEND_TICKS = 34;
    /** Height above the landing point at which horn travel arrives. */
    private static final double HORN_LIFT_HEIGHT = 17;
    /** Height above the landing point at which gate travel arrives. */
    private static final double GATE_DESCENT_HEIGHT = 10;

    /**
     * In-flight horn or summon journeys, one per player UUID. tickTravel reads and removes them;
     * the containsKey checks elsewhere stop a player from holding two at once.
     */
    private static final Map<UUID, BifrostTravel> TRAVEL = new HashMap<>();
    /**
     * Journeys to operator-chosen coordinates started by openSelectedBifrost and advanced by
     * tickSelectedTravel; keyed by player UUID.
     */
    private static final Map<UUID, SelectedTravel> SELECTED_TRAVEL = new HashMap<>();

    /**
     * Seven rainbow dust colours that bifrostBurst and tickAmbient cycle through by taking an
     * index modulo the array length.
     */
    private static final DustParticleOptions[] COLORS = {
            dust(1.00F, 0.18F, 0.12F),
            dust(1.00F, 0.55F, 0.08F),
            dust(1.00F, 0.92F, 0.18F),
            dust(0.20F, 0.95F, 0.32F),
            dust(0.18F, 0.70F, 1.00F),
            dust(0.42F, 0.28F, 1.00F),
            dust(0.90F, 0.22F, 1.00F)
    };

    private AsgardSystem() {
    }

    /**
     * All rainbow dust uses particle scale 1.2; only the colour varies.
     */
    private static DustParticleOptions dust(float r, float g, float b) {
        return new DustParticleOptions(new Vector3f(r, g, b), 1.2F);
    }

    /**
     * Makes the endless beer recipe work only inside Asgard. Crafted anywhere else, the result is
     * emptied and the ingredients are handed back.
     */
    @SubscribeEvent
    public static void onAsgardBeerCrafted(PlayerEvent.ItemCraftedEvent event) {
        // Any other crafted item is left alone.
        if (!event.getCrafting().m_150930_(ModItems.ASGARD_BEER.get())) {
            return;
        }
        // The dimension check comes first, so crafting in Asgard keeps the result and only prints
        // a blessing message.
        if (event.getEntity().m_9236_().m_46472_().equals(ASGARD)) {
            if (event.getEntity() instanceof ServerPlayer p) {
                p.m_213846_(Component.m_237113_("§6Асгардская кузня благословила напиток. Кружка теперь неиссякаема."));
            }
            return;
        }
        // Setting the crafted stack's count to 0 cancels the output. This happens even for a
        // non-server player, but the refund below only reaches ServerPlayer instances.
        event.getCrafting().m_41764_(0);
        if (event.getEntity() instanceof ServerPlayer p) {
            p.m_213846_(Component.m_237113_("§cБесконечное асгардское пиво можно создать только в Асгарде. Ингредиенты возвращены."));
            // Gives back six hard-coded ingredient stacks. They must be kept in step with the
            // recipe by hand, because nothing here reads the recipe.
            refund(p, new ItemStack(ModItems.URU_INGOT.get(), 2));
            refund(p, new ItemStack(Items.f_42437_));
            refund(p, new ItemStack(Items.f_42788_, 2));
            refund(p, new ItemStack(Items.f_42686_));
            refund(p, new ItemStack(Items.f_41959_, 2));
            refund(p, new ItemStack(Items.f_42586_));
        }
    }

    /**
     * Tries to add the stack to the inventory. If that reports failure, the same stack object is
     * dropped into the world instead.
     */
    private static void refund(ServerPlayer player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * Builds or updates Asgard as soon as the server is up, so the platform, gates and Heimdall
     * exist before any player can travel.
     */
    @SubscribeEvent
    public static void serverStarted(ServerStartedEvent event) {
        ensureAsgard(event.getServer());
    }

    /**
     * Registers three commands. /asgard and /asgard_return need permission level 2 and teleport at
     * once, with no travel animation. /bifriost has no permission check; it only stores a
     * destination choice for later gate or axe use.
     */
    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Before teleporting, ensureAsgard runs so that a world built with an older layout version
        // is rebuilt first. The player lands 2 blocks above the platform centre, facing yaw 180.
        dispatcher.register(Commands.m_82127_("asgard")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    ensureAsgard(p.f_8924_);
                    ServerLevel level = p.f_8924_.m_129880_(ASGARD);
                    if (level == null) {
                        p.m_213846_(Component.m_237113_("§cИзмерение Асгарда не загрузилось."));
                        return 0;
                    }
                    p.m_8999_(level, BIFROST_CENTER.m_123341_() + 0.5, BIFROST_CENTER.m_123342_() + 2.0,
                            BIFROST_CENTER.m_123343_() + 0.5, 180.0F, 0.0F);
                    return 1;
                }));
        // Sends the player to the overworld's shared spawn, one block up and centred on the block,
        // keeping the current yaw and pitch.
        dispatcher.register(Commands.m_82127_("asgard_return")
                .requires(s -> s.m_6761_(2))
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    ServerLevel over = p.f_8924_.m_129783_();
                    BlockPos spawn = over.m_220360_();
                    p.m_8999_(over, spawn.m_123341_() + 0.5, spawn.m_123342_() + 1.0, spawn.m_123343_() + 0.5,
                            p.m_146908_(), p.m_146909_());
                    return 1;
                }));
        // /bifriost player <target> stores selection type 3 and the target's UUID, but only when
        // run from inside Asgard. /bifriost <dimension> <x> <y> <z> hands off to
        // selectBifrostCoordinates. The y argument is limited to -64..320 and x/z to ±30,000,000.
        dispatcher.register(Commands.m_82127_("bifriost")
                .then(Commands.m_82127_("player")
                        .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    ServerPlayer operator = ctx.getSource().m_81375_();
                                    // Player targets are refused outside Asgard because the gate
                                    // logic in setObservatoryGate only acts on type 3 when the
                                    // lock's level is Asgard.
                                    if (!operator.m_9236_().m_46472_().equals(ASGARD)) {
                                        operator.m_213846_(Component.m_237113_(
                                                "§cНаправлять Биврёст на игрока можно только из Асгарда."));
                                        return 0;
                                    }
                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "target");
                                    // Leaves any earlier coordinate keys in place. Only the type
                                    // number decides which destination counts, and
                                    // openSelectedBifrost rejects type 3.
                                    operator.getPersistentData().m_128405_("GalaxyBifrostSelectedType", 3);
                                    operator.getPersistentData().m_128362_("GalaxyBifrostSelectedPlayer", target.m_20148_());
                                    operator.m_213846_(Component.m_237113_("§6Биврёст направлен на игрока: §f"
                                            + target.m_36316_().getName()));
                                    return 1;
                                })))
                .then(Commands.m_82129_("dimension", ResourceLocationArgument.m_106984_())
                        .then(Commands.m_82129_("x", IntegerArgumentType.integer(-30000000, 30000000))
                                .then(Commands.m_82129_("y", IntegerArgumentType.integer(-64, 320))
                                        .then(Commands.m_82129_("z", IntegerArgumentType.integer(-30000000, 30000000))
                                                .executes(ctx -> selectBifrostCoordinates(
                                                        ctx.getSource().m_81375_(),
                                                        ResourceLocationArgument.m_107011_(ctx, "dimension"),
                                                        IntegerArgumentType.getInteger(ctx, "x"),
                                                        IntegerArgumentType.getInteger(ctx, "y"),
                                                        IntegerArgumentType.getInteger(ctx, "z"))))))));
    }

    /**
     * Checks that the named dimension is loaded and then stores a type 4 selection. Returns 1 on
     * success and 0 when the level is missing, following Brigadier's result-count convention.
     */
    private static int selectBifrostCoordinates(ServerPlayer player, ResourceLocation dimension, int x, int y, int z) {
        // Any valid resource location is accepted here. Whether it names a real level is only
        // known from the lookup that follows.
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, dimension);
        if (player.f_8924_.m_129880_(key) == null) {
            player.m_213846_(Component.m_237113_("§cИзмерение " + dimension + " не найдено или не загружено."));
            return 0;
        }
        // Type 4 means coordinates. setObservatoryGate, openSelectedBifrost and the summon path
        // all test for exactly this value.
        player.getPersistentData().m_128405_("GalaxyBifrostSelectedType", 4);
        player.getPersistentData().m_128359_("GalaxyBifrostSelectedDimension", dimension.toString());
        player.getPersistentData().m_128405_("GalaxyBifrostSelectedX", x);
        player.getPersistentData().m_128405_("GalaxyBifrostSelectedY", y);
        player.getPersistentData().m_128405_("GalaxyBifrostSelectedZ", z);
        // Dropping the stored player UUID keeps a later player-target check from finding a stale
        // target after switching to coordinates.
        player.getPersistentData().m_128473_("GalaxyBifrostSelectedPlayer");
        player.m_213846_(Component.m_237113_("§6Биврёст направлен: §f" + dimension + " §b" + x + " " + y + " " + z));
        return 1;
    }

    /**
     * Opens or closes every Bifrost gate block near the lock and, when opening, publishes the
     * operator's selected destination to the level and runs player or area summons in summon mode.
     * Callers pass the lock's position and the player who used it.
     */
    public static void setObservatoryGate(ServerLevel level, BlockPos lockPos, ServerPlayer operator, boolean active) {
        int selected = operator.getPersistentData().m_128451_("GalaxyBifrostSelectedType");
        // Turns the selection into the gate's TARGET property. Values of 3 and above become 3, and
        // lower values are clamped into 0..2. For example, a type 4 coordinate selection shows as
        // 3, a 1 stays 1, and a negative value becomes 0.
        int gateTarget = selected >= 3 ? 3 : Math.max(0, Math.min(2, selected));
        // Scans a box of 37 × 20 × 37 blocks, from 18 blocks out on each side and 3 below to 16
        // above the lock. The observatory doorway at z 105, heights 68–82, lies 13 blocks from the
        // lock near (0, 68, 92) and well inside the box.
        BlockPos.m_121990_(lockPos.m_7918_(-18, -3, -18), lockPos.m_7918_(18, 16, 18)).forEach(at -> {
            BlockState gate = level.m_8055_(at);
            if (gate.m_60713_(ModBlocks.BIFROST_GATE.get())) {
                level.m_7731_(at, gate.m_61124_(BifrostGateBlock.ACTIVE, active)
                        .m_61124_(BifrostGateBlock.TARGET, gateTarget), 3);
                // An opened gate switches itself off after the same 100 ticks as the gate cooldown.
                if (active) level.m_186460_(at, gate.m_60734_(), 100);
            }
        });
        // Closing only switches the blocks off. The stored destination and any jobs already
        // running are left unchanged.
        if (!active) {
            return;
        }

        // Summon mode is read from the lock block's SUMMON property. If the block at lockPos is
        // not a Hofund lock, summon mode is off.
        BlockState lockState = level.m_8055_(lockPos);
        boolean summonMode = lockState.m_60713_(ModBlocks.HOFUND_LOCK.get())
                && lockState.m_61143_(HofundLockBlock.SUMMON);
        // The destination is saved in the level's data rather than the player's, so
        // teleportThroughSelectedGate can read it for any entity that later walks through the
        // gate.
        BifrostDestinationData destination = BifrostDestinationData.get(level);
        // Coordinates are copied on every opening with type 4, overwriting whatever was stored
        // before.
        if (selected == 4) {
            destination.setCoordinates(operator.getPersistentData().m_128461_("GalaxyBifrostSelectedDimension"),
                    operator.getPersistentData().m_128451_("GalaxyBifrostSelectedX"),
                    operator.getPersistentData().m_128451_("GalaxyBifrostSelectedY"),
                    operator.getPersistentData().m_128451_("GalaxyBifrostSelectedZ"));
        }
        // A player target is published only in Asgard and only when a UUID is stored. The target
        // is then looked up among online players to report on it or pull it in.
        if (selected == 3 && level.m_46472_().equals(ASGARD)
                && operator.getPersistentData().m_128403_("GalaxyBifrostSelectedPlayer")) {
            destination.setPlayer(operator.getPersistentData().m_128342_("GalaxyBifrostSelectedPlayer"));
            ServerPlayer target = level.m_7654_().m_6846_()
                    .m_11259_(operator.getPersistentData().m_128342_("GalaxyBifrostSelectedPlayer"));
            if (target == null) {
                operator.m_213846_(Component.m_237113_("§cВыбранный игрок сейчас не в сети."));
            } else if (target.m_9236_().m_46472_().equals(ASGARD)) {
                operator.m_213846_(Component.m_237113_("§eИгрок уже находится в Асгарде."));
            } else if (summonMode) {
                startTravel(target, true);
                operator.m_213846_(Component.m_237113_("§bБиврёст захватывает игрока " + target.m_36316_().getName() + "."));
            }
        }
        // Coordinate selections in summon mode also pull in whatever stands at the chosen spot;
        // see summonAreaToGate.
        if (summonMode && selected == 4) {
            summonAreaToGate(level, operator, destination);
        }
    }

    /**
     * Called when an entity enters a gate. It resolves the level's stored destination and starts
     * the gate journey, returning false outside Asgard or when the destination cannot be resolved.
     */
    public static boolean teleportThroughSelectedGate(ServerLevel source, Entity entity) {
        if (!source.m_46472_().equals(ASGARD)) {
            return false;
        }
        BifrostDestinationData destination = BifrostDestinationData.get(source);
        // With a player target, the entity goes to that player's current level and position, a
        // quarter block higher. If the player is offline, nothing happens.
        if (destination.targetsPlayer()) {
            ServerPlayer selected = source.m_7654_().m_6846_().m_11259_(destination.player());
            if (selected == null) {
                return false;
            }
            // Uses the player's exact coordinates, so a player target is not centred on a block
            // the way coordinates are.
            return sendEntityThroughGate(source, selected.m_284548_(), entity,
                    selected.m_20185_(), selected.m_20186_() + 0.25, selected.m_20189_());
        }
        // The stored dimension string is parsed back into a resource location. An unparsable
        // string yields null and cancels the trip.
        ResourceLocation id = ResourceLocation.m_135820_(destination.dimension());
        if (id == null) {
            return false;
        }
        ServerLevel target = source.m_7654_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (target == null) {
            return false;
        }
        // Coordinates are stored as integers; adding 0.5 to x and z puts the entity at the centre
        // of the block.
        return sendEntityThroughGate(source, target, entity,
                destination.x() + 0.5, destination.y(), destination.z() + 0.5);
    }

    /**
     * Starts a gate journey. A player is teleported at once to GATE_DESCENT_HEIGHT (10 blocks)
     * above the target and queued in GATE_TRAVEL for a short descent. Any other entity is queued
     * in ENTITY_TRAVEL to rise in its own level first. Returns true on both paths.
     */
    public static boolean sendEntityThroughGate(ServerLevel source, ServerLevel target, Entity entity,
                                                double x, double y, double z) {
        long now = source.m_46467_();
        // The cooldown holds the tick 100 ticks ahead, matching the gate's self-close delay in
        // setObservatoryGate.
        entity.getPersistentData().m_128356_("GalaxyBifrostGateCooldown", now + 100L);
        source.m_5594_(null, entity.m_20183_(), SoundEvents.f_12287_, SoundSource.PLAYERS, 2.0F, 0.75F);
        if (entity instanceof ServerPlayer player) {
            // The start tick is read from the overworld clock because tickGateTravel and
            // tickEntityTravel measure elapsed time on that same clock.
            long startTick = source.m_7654_().m_129783_().m_46467_();
            bifrostBurst(source, player.m_20182_(), startTick);
            // After this teleport the player is in the target level, so the cooldown below is
            // rewritten using the target level's game time.
            player.m_8999_(target, x, y + GATE_DESCENT_HEIGHT, z, player.m_146908_(), player.m_146909_());
            player.getPersistentData().m_128356_("GalaxyBifrostGateCooldown", target.m_46467_() + 100L);
            // The recorded y is the landing height, not the raised arrival height; tickGateTravel
            // descends toward it and then places the player exactly there.
            GATE_TRAVEL.put(player.m_20148_(), new GateTravel(player.m_20148_(), startTick,
                    target.m_46472_(), x, y, z, player.m_146908_(), player.m_146909_()));
            spawnBifrostEffect(player, 44);
            bifrostBurst(target, player.m_20182_(), startTick);
            target.m_5594_(null, BlockPos.m_274561_(x, y, z), SoundEvents.f_12090_,
                    SoundSource.PLAYERS, 1.5F, 1.25F);
            player.m_20049_("galaxy_asgard_bifrost_travel");
            // Clearing velocity and fall distance stops momentum or damage carried over from the
            // source level.
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
            return true;
        }
        // The job stores both level keys so tickEntityTravel can find the entity in the source
        // during the lift and in the target during the descent.
        ENTITY_TRAVEL.put(entity.m_20148_(), new EntityTravel(entity.m_20148_(),
                source.m_7654_().m_129783_().m_46467_(), source.m_46472_(), target.m_46472_(), x, y, z));
        // Lifetime 56 ticks covers the 48-tick lift plus 8 spare ticks.
        BifrostEffectEntity lift = BifrostEffectEntity.create(source, entity, 56);
        if (lift != null) source.m_7967_(lift);
        return true;
    }

    /**
     * Pulls everything standing around the selected coordinates into Asgard. Players go through
     * startTravel toward the observatory exit, and other entities go through the gate path to the
     * same exit.
     */
    private static void summonAreaToGate(ServerLevel asgard, ServerPlayer operator, BifrostDestinationData selected) {
        ResourceLocation id = ResourceLocation.m_135820_(selected.dimension());
        if (id == null) {
            return;
        }
        ServerLevel source = asgard.m_7654_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (source == null) {
            return;
        }
        // The centre comes from the level's stored destination, which setObservatoryGate has just
        // filled from the operator's selection.
        BlockPos center = new BlockPos(selected.x(), selected.y(), selected.z());
        // Fetches the chunk at the centre before the entity search, so entities there are present
        // to be found.
        source.m_46865_(center);
        // The search box is the centre block grown by 2.5 on every side. Bifrost effect entities
        // are left out so that visual markers are not transported.
        var targets = source.m_6249_((Entity) null, new AABB(center).m_82400_(2.5),
                e -> !(e instanceof BifrostEffectEntity));
        // Players do not use sendEntityThroughGate here. They get a full BifrostTravel with its
        // companions pulled along, while other entities get an EntityTravel.
        for (Entity target : targets) {
            if (target instanceof ServerPlayer player) {
                startTravel(player, true);
            } else {
                sendEntityThroughGate(source, asgard, target, OBSERVATORY_EXIT.m_123341_() + 0.5,
                        OBSERVATORY_EXIT.m_123342_(), OBSERVATORY_EXIT.m_123343_() + 0.5);
            }
        }
        // The reported count includes players and every other entity found, before any of their
        // journeys has finished.
        operator.m_213846_(Component.m_237113_("§bБиврёст захватил область 5×5. Переносимых сущностей: §f" + targets.size()));
    }

    /**
     * Cancels every fall event in Asgard. Players who fall below y -20 are caught by
     * tickAsgardBlessings instead.
     */
    @SubscribeEvent
    public static void preventAsgardFallDamage(LivingFallEvent event) {
        if (event.getEntity().m_9236_().m_46472_().equals(ASGARD)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void rightClickGold(PlayerInteractEvent.RightClickBlock event) {
    }

    /**
     * Every item use hook tries to start horn travel; the player does not need to be sneaking.
     */
    @SubscribeEvent
    public static void finishUsingHorn(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            tryStartHornTravel(player, event.getItem());
        }
    }

    /**
     * Same check as the finish handler, so one horn use can arrive here several times; the
     * cooldown in tryStartHornTravel lets only the first through.
     */
    @SubscribeEvent
    public static void startUsingHorn(LivingEntityUseItemEvent.Start event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            tryStartHornTravel(player, event.getItem());
        }
    }

    /**
     * Right-click in the air also counts, so the horn works for items that do not have a use
     * animation.
     */
    @SubscribeEvent
    public static void beginUsingHorn(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            tryStartHornTravel(player, event.getItemStack());
        }
    }

    /**
     * Right-click on a block also counts, so a player standing on the required block can point at
     * it and still start travel.
     */
    @SubscribeEvent
    public static void beginUsingHornOnBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            tryStartHornTravel(player, event.getItemStack());
        }
    }

    /**
     * Debounced activation shared by the horn items; the player has to stand in or on the
     * required block and must not already be travelling.
     */
    private static void tryStartHornTravel(ServerPlayer player, ItemStack stack) {
        // Only the three items accepted by isHorn can start travel.
        if (!isHorn(stack)) {
            return;
        }
        // The cooldown uses the overworld clock, so its value means the same thing whichever
        // dimension the player is in.
        long now = player.f_8924_.m_129783_().m_46467_();
        // Example: a start at tick 1000 stores 1200, and every event until tick 1200 is ignored,
        // including the other three hooks firing for the same use.
        if (player.getPersistentData().m_128454_("GalaxyHornBifrostCooldown") > now) {
            return;
        }

        // The required block may be the one the player's feet are in or the one directly below it.
        BlockPos feet = player.m_20183_();
        BlockPos floor = feet.m_7495_();
        if (!player.m_9236_().m_8055_(feet).m_60713_(Blocks.f_50074_)
                && !player.m_9236_().m_8055_(floor).m_60713_(Blocks.f_50074_)) {
            return;
        }

        // This check comes before the cooldown write, so a blocked attempt during a journey does
        // not restart the 200-tick cooldown.
        if (TRAVEL.containsKey(player.m_20148_())) {
            return;
        }
        // A 200-tick cooldown is stored in persistent data, so it carries over if the player
        // relogs.
        player.getPersistentData().m_128356_("GalaxyHornBifrostCooldown", now + 200L);
        playHorn(player, floor);
        // delayed=true adds the 40-tick horn wait. Direction follows the current dimension, so
        // blowing the horn in Asgard heads back to the overworld.
        startTravel(player, !player.m_9236_().m_46472_().equals(ASGARD), true);
    }

    /**
     * Empty stacks never count, even if the item check would otherwise match.
     */
    private static boolean isHorn(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_150930_(ModItems.GJALLARHORN.get())
                || stack.m_150930_(ModItems.STORMBREAKER.get())
                || stack.m_150930_(Items.f_220219_));
    }

    /** Plays the horn sound with particles at the given position. */
    private static void playHorn(ServerPlayer player, BlockPos pos) {
        // Sound and both particle bursts are centred one block above the given position, which
        // callers pass as the block under the player's feet.
        player.m_9236_().m_5594_(null, pos, SoundEvents.f_12355_.m_203334_(),
                SoundSource.PLAYERS, 2.0F, 0.72F);
        player.m_284548_().m_8767_(ParticleTypes.f_123809_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                70, 0.7, 1.1, 0.7, 0.22);
        player.m_284548_().m_8767_(ParticleTypes.f_175830_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                50, 0.55, 0.8, 0.55, 0.08);
    }

    /**
     * Starts a non-delayed journey toward Asgard, or back to the overworld when the player is
     * already in Asgard. Returns false for a null player, one without a server, or one already
     * travelling.
     */
    public static boolean openBifrost(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return false;
        }
        // Only TRAVEL is checked, so a player on a selected-coordinates or gate journey can still
        // start this one.
        if (TRAVEL.containsKey(player.m_20148_())) {
            return false;
        }
        boolean toAsgard = !player.m_9236_().m_46472_().equals(ASGARD);
        startTravel(player, toAsgard, false);
        return true;
    }

    /**
     * Starts a journey to the coordinates chosen with /bifriost. It refuses when the player is
     * already in either TRAVEL or SELECTED_TRAVEL, or when the selection is not type 4
     * coordinates.
     */
    public static boolean openSelectedBifrost(ServerPlayer player) {
        if (player == null || player.f_8924_ == null || TRAVEL.containsKey(player.m_20148_()) || SELECTED_TRAVEL.containsKey(player.m_20148_())) {
            return false;
        }
        // A player target (type 3) is rejected here; the message tells the player to choose
        // coordinates instead.
        if (player.getPersistentData().m_128451_("GalaxyBifrostSelectedType") != 4) {
            player.m_213846_(Component.m_237113_("§cСначала укажи измерение и координаты: /bifriost <измерение> <x> <y> <z>. Цель-игрок для секиры запрещена."));
            return false;
        }
        ResourceLocation id = ResourceLocation.m_135820_(player.getPersistentData().m_128461_("GalaxyBifrostSelectedDimension"));
        if (id == null) {
            return false;
        }
        ServerLevel target = player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, id));
        if (target == null) {
            return false;
        }
        // Coordinates are centred on the block in x and z; y is used as stored.
        double x = player.getPersistentData().m_128451_("GalaxyBifrostSelectedX") + 0.5;
        double y = player.getPersistentData().m_128451_("GalaxyBifrostSelectedY");
        double z = player.getPersistentData().m_128451_("GalaxyBifrostSelectedZ") + 0.5;
        long now = player.f_8924_.m_129783_().m_46467_();
        // The player's current y is saved as originY so tickSelectedTravel can anchor the beam at
        // the starting floor during the lift.
        SELECTED_TRAVEL.put(player.m_20148_(), new SelectedTravel(player.m_20148_(), now, target.m_46472_(),
                x, y, z, player.m_146908_(), player.m_146909_(), player.m_20186_()));
        // The travel tag marks the player for the whole journey; tickSelectedTravel removes it on
        // landing.
        player.m_20049_("galaxy_asgard_bifrost_travel");
        spawnBifrostEffect(player, 92);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.8F, 0.6F);
        return true;
    }

    /**
     * Shorthand for a journey with no horn delay, used by the summon paths.
     */
    private static void startTravel(ServerPlayer player, boolean toAsgard) {
        startTravel(player, toAsgard, false);
    }

    /**
     * Records a BifrostTravel job for the player and starts its visuals. When heading to Asgard it
     * first makes sure the realm exists and aborts with a message if the level still cannot be
     * found.
     */
    private static void startTravel(ServerPlayer player, boolean toAsgard, boolean delayed) {
        // Only trips into Asgard need the level checked. The way back always targets the
        // overworld, which is assumed to be loaded.
        if (toAsgard) {
            ensureAsgard(player.f_8924_);
            if (player.f_8924_.m_129880_(ASGARD) == null) {
                player.m_213846_(Component.m_237113_("§cАсгард не загрузился. Проверь galaxy:asgard."));
                return;
            }
        }
        // startTick uses the overworld clock, which tickTravel also reads, so elapsed times match
        // across dimensions.
        long now = player.f_8924_.m_129783_().m_46467_();
        // Companions are the UUIDs of every entity, other than the player, in a box 5 blocks wide
        // and 5 tall from 2 below to 3 above the player. They are captured once at the start and
        // sent through the gate when the player crosses over.
        var companions = player.m_284548_().m_6249_(player, new AABB(
                player.m_20185_() - 2.5, player.m_20186_() - 2.0, player.m_20189_() - 2.5,
                player.m_20185_() + 2.5, player.m_20186_() + 3.0, player.m_20189_() + 2.5), e -> true)
                .stream().map(Entity::m_20148_).toList();
        // Origin level, position, yaw and pitch are kept so finishBroken can put the player back,
        // and the return trip can restore the player's facing.
        TRAVEL.put(player.m_20148_(), new BifrostTravel(player.m_20148_(), now, toAsgard, delayed,
                player.m_9236_().m_46472_(), companions, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), player.m_146909_()));
        // The effect lasts for the wait plus the lift plus 8 spare ticks: 40 + 48 + 8 = 96 ticks
        // for a horn start, and 56 otherwise. The descent gets its own effect after the teleport.
        spawnBifrostEffect(player, (int) ((delayed ? HORN_DELAY_TICKS : 0L) + LIFT_TICKS + 8L));
        player.m_20049_("galaxy_asgard_bifrost_travel");
        player.f_19789_ = 0.0F;
        player.m_213846_(Component.m_237113_(toAsgard
                ? "§6Гьяллархорн открыл Биврёст в Асгард."
                : "§bБиврёст возвращает тебя в Мидгард."));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.8F, 0.55F);
    }

    /**
     * Runs once per server tick in the END phase, so the movement set here applies from the next
     * tick.
     */
    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // All four job queues advance every tick, each on its own map, so one entity can be in
        // more than one queue without the queues affecting each other.
        tickTravel(event.getServer());
        tickSelectedTravel(event.getServer());
        tickGateTravel(event.getServer());
        tickEntityTravel(event.getServer());
        // The periodic Asgard tasks are keyed to Asgard's own game time: ambient every 8 ticks,
        // blessings every 20, and a Heimdall check every 200.
        ServerLevel asgard = event.getServer().m_129880_(ASGARD);
        if (asgard != null && asgard.m_46467_() % 8L == 0L) {
            tickAmbient(asgard);
        }
        if (asgard != null && asgard.m_46467_() % 20L == 0L) {
            tickAsgardBlessings(asgard);
        }
        if (asgard != null && (asgard.m_46467_() % 200L) == 0L) {
            spawnHeimdall(asgard);
        }
    }

    /** Applies Asgard's passive effects and rescues players who fall below the isles. */
    private static void tickAsgardBlessings(ServerLevel level) {
        // Runs every 20 ticks for every player in Asgard.
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20186_() < -20.0) {
                // Fell off the isles: return to the observatory exit.
                player.m_8999_(level, OBSERVATORY_EXIT.m_123341_() + 0.5, OBSERVATORY_EXIT.m_123342_() + 1.0,
                        OBSERVATORY_EXIT.m_123343_() + 0.5, 180.0F, 0.0F);
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19591_, 100, 0, true, true, true));
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19617_, 160, 1, true, true, true));
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.15F);
            }
            // Hunger is kept topped up, with food held at 20 and saturation at 8 or more, so
            // players never starve in Asgard.
            if (player.m_36324_().m_38702_() < 20) {
                player.m_36324_().m_38705_(20);
            }
            if (player.m_36324_().m_38722_() < 8.0F) {
                player.m_36324_().m_38717_(8.0F);
            }
            // The 45-tick duration is longer than the 20-tick interval, so the effect is renewed
            // before it runs out.
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19605_, 45, 0, true, false, true));
            // The box, with |x| from 31 to 81 and z from -70 to -16, encloses both paradise
            // gardens. Each garden is centred at x ±56, z -43 with half-widths 20 and 25, so it
            // spans |x| 36–76 and z -68 to -18.
            boolean inGarden = Math.abs(player.m_20185_()) >= 31.0 && Math.abs(player.m_20185_()) <= 81.0
                    && player.m_20189_() >= -70.0 && player.m_20189_() <= -16.0;
            if (inGarden && player.m_20069_()) {
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19605_, 80, 2, true, true, true));
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19617_, 120, 1, true, true, true));
                player.m_20095_();
            }
            // The palace aura lasts 60 ticks and is renewed every 20 while the player is within 30
            // blocks of PALACE_CENTER.
            if (player.m_20183_().m_123314_(PALACE_CENTER, 30.0)) {
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19606_, 60, 0, true, false, true));
            }
        }
    }

    /**
     * Advances every horn or summon journey through up to four phases: horn wait, lift, teleport
     * with the descent, and final placement.
     */
    private static void tickTravel(MinecraftServer server) {
        if (TRAVEL.isEmpty()) {
            return;
        }
        long now = server.m_129783_().m_46467_();
        // Iterates over a copy because jobs are removed from TRAVEL inside the loop.
        for (BifrostTravel job : new ArrayList<>(TRAVEL.values())) {
            ServerPlayer p = server.m_6846_().m_11259_(job.playerId);
            if (p == null) {
                TRAVEL.remove(job.playerId);
                continue;
            }
            // Clamped at zero so a start tick ahead of the current time cannot make elapsed
            // negative.
            long elapsed = Math.max(0L, now - job.startTick);
            // During the 40-tick horn wait the player stays on the ground. A burst plays whenever
            // the low three bits of elapsed are zero, at ticks 0, 8, 16, 24 and 32.
            if (job.delayed && elapsed < HORN_DELAY_TICKS) {
                if ((elapsed & 7L) == 0L) {
                    bifrostBurst(p.m_284548_(), p.m_20182_(), now);
                }
                continue;
            }
            // After the wait, elapsed is rebased so the lift and descent timings are the same for
            // delayed and immediate journeys.
            if (job.delayed) {
                elapsed -= HORN_DELAY_TICKS;
            }
            // Lift lasts 48 ticks. Horizontal motion is kept and vertical speed eases from 0.40
            // down to 0.24 blocks per tick. Example: at elapsed 24, smooth(0.5) = 0.5, giving 0.24
            // + 0.5 × 0.16 = 0.32.
            if (elapsed < LIFT_TICKS) {
                float f = smooth(elapsed / (float) LIFT_TICKS);
                Vec3 motion = p.m_20184_();
                p.m_20334_(motion.f_82479_, 0.24 + (1.0 - f) * 0.16, motion.f_82481_);
                // The flag marks the motion change so it is sent to the client. Fall distance is
                // reset each tick so the flight never builds up fall damage.
                p.f_19864_ = true;
                p.f_19789_ = 0.0F;
                bifrostColumn(p.m_284548_(), p.m_20185_(), job.originY - 0.2, p.m_20189_(), 19.0, now);
                continue;
            }

            ServerLevel target;
            double tx;
            double ty;
            double tz;
            // Arrivals in Asgard land at the observatory exit. Returns land one block above the
            // overworld spawn, both centred on the block.
            if (job.toAsgard) {
                target = server.m_129880_(ASGARD);
                if (target == null) {
                    finishBroken(p, job);
                    continue;
                }
                tx = OBSERVATORY_EXIT.m_123341_() + 0.5;
                ty = OBSERVATORY_EXIT.m_123342_();
                tz = OBSERVATORY_EXIT.m_123343_() + 0.5;
            } else {
                target = server.m_129783_();
                BlockPos spawn = target.m_220360_();
                tx = spawn.m_123341_() + 0.5;
                ty = spawn.m_123342_() + 1.0;
                tz = spawn.m_123343_() + 0.5;
            }

            // The teleport runs only on the first tick after the lift. Once the player is in the
            // target level this test fails, so the crossing effects and companion transfer do not
            // repeat.
            if (!p.m_9236_().m_46472_().equals(target.m_46472_())) {
                bifrostBurst(p.m_284548_(), p.m_20182_(), now);
                p.m_284548_().m_5594_(null, p.m_20183_(), SoundEvents.f_12287_, SoundSource.PLAYERS, 2.0F, 0.7F);
                // The player appears HORN_LIFT_HEIGHT (17) blocks above the landing point.
                // Arrivals in Asgard face yaw 180 with level pitch; returns restore the yaw and
                // pitch saved at the start.
                p.m_8999_(target, tx, ty + HORN_LIFT_HEIGHT, tz, job.toAsgard ? 180.0F : job.yaw, job.toAsgard ? 0.0F : job.pitch);
                spawnBifrostEffect(p, (int) (DESCEND_TICKS + 8));
                bifrostBurst(target, new Vec3(tx, ty + HORN_LIFT_HEIGHT, tz), now);
                target.m_5594_(null, BlockPos.m_274561_(tx, ty, tz), SoundEvents.f_12090_,
                        SoundSource.PLAYERS, 1.5F, 1.25F);
                // Companions are looked up in the origin level. Any that have despawned, or the
                // player's own entry, are skipped, and the rest each start their own gate journey
                // to the same landing point.
                ServerLevel origin = server.m_129880_(job.originDimension);
                if (origin != null) {
                    for (UUID id : job.companions) {
                        Entity companion = origin.m_8791_(id);
                        if (companion != null && companion != p) {
                            sendEntityThroughGate(origin, target, companion, tx, ty, tz);
                        }
                    }
                }
            }

            // On the crossing tick down is 0, so the descent begins in the same tick as the
            // teleport.
            long down = elapsed - LIFT_TICKS;
            // The descent covers down 0..34, which is 35 ticks, speeding up from 0.16 to 0.34
            // blocks per tick downward. Since that does not cover the full 17 blocks, the
            // placement below puts the player on the exact landing point.
            if (down <= DESCEND_TICKS) {
                float f = smooth(down / (float) DESCEND_TICKS);
                Vec3 motion = p.m_20184_();
                p.m_20334_(motion.f_82479_, -0.16 - f * 0.18, motion.f_82481_);
                p.f_19864_ = true;
                p.f_19789_ = 0.0F;
                bifrostColumn(target, p.m_20185_(), ty - 0.2, p.m_20189_(), 19.0, now);
                continue;
            }

            // Snapping to the landing point ends the journey at the exact spot, whatever the
            // physics did during the descent.
            p.m_8999_(target, tx, ty, tz, job.toAsgard ? 180.0F : job.yaw, job.toAsgard ? 0.0F : job.pitch);
            p.f_19789_ = 0.0F;
            p.m_20137_("galaxy_asgard_bifrost_travel");
            bifrostBurst(target, p.m_20182_(), now);
            target.m_5594_(null, p.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.5F, 0.75F);
            // Only arrivals in Asgard send the arrival message and grant the advancement through
            // ThorSystem; returns finish silently apart from the sound and burst.
            if (job.toAsgard) {
                p.m_213846_(Component.m_237113_("§6Ты прибыл в Асгард."));
                ThorSystem.grantAdvancement(p, "galaxy:asgard/arrival");
            }
            TRAVEL.remove(job.playerId);
        }
    }


    /**
     * Advances journeys to chosen coordinates: a fixed-speed lift, a teleport 17 blocks above the
     * target, a fixed-speed descent and a final snap. A job is dropped when its player is offline
     * or its target level is not loaded.
     */
    private static void tickSelectedTravel(MinecraftServer server) {
        long now = server.m_129783_().m_46467_();
        for (SelectedTravel job : new ArrayList<>(SELECTED_TRAVEL.values())) {
            ServerPlayer p = server.m_6846_().m_11259_(job.playerId);
            ServerLevel target = server.m_129880_(job.target);
            if (p == null || target == null) {
                SELECTED_TRAVEL.remove(job.playerId);
                continue;
            }
            // There is no horn wait here, so elapsed counts straight from the start tick.
            long elapsed = now - job.startTick;
            // Over 48 ticks at 0.30 per tick the player rises about 14.4 blocks. Horizontal motion
            // is cancelled, which keeps the column straight.
            if (elapsed < LIFT_TICKS) {
                p.m_20334_(0.0, 0.30, 0.0);
                p.f_19864_ = true;
                p.f_19789_ = 0.0F;
                bifrostColumn(p.m_284548_(), p.m_20185_(), job.originY - 0.2, p.m_20189_(), 19.0, now);
                continue;
            }
            // As in tickTravel, the teleport fires once, on the first tick in which the player is
            // not yet in the target level.
            if (!p.m_9236_().m_46472_().equals(target.m_46472_())) {
                bifrostBurst(p.m_284548_(), p.m_20182_(), now);
                p.m_8999_(target, job.x, job.y + HORN_LIFT_HEIGHT, job.z, job.yaw, job.pitch);
                spawnBifrostEffect(p, (int) (DESCEND_TICKS + 8));
                bifrostBurst(target, p.m_20182_(), now);
            }
            // The descent covers 35 ticks at 0.22, about 7.7 blocks of the 17-block drop; the snap
            // below does the rest.
            long down = elapsed - LIFT_TICKS;
            if (down <= DESCEND_TICKS) {
                p.m_20334_(0.0, -0.22, 0.0);
                p.f_19864_ = true;
                p.f_19789_ = 0.0F;
                bifrostColumn(target, job.x, job.y - 0.2, job.z, 19.0, now);
                continue;
            }
            // Final placement keeps the yaw and pitch captured when the journey was opened.
            p.m_8999_(target, job.x, job.y, job.z, job.yaw, job.pitch);
            p.m_20137_("galaxy_asgard_bifrost_travel");
            p.f_19789_ = 0.0F;
            bifrostBurst(target, p.m_20182_(), now);
            SELECTED_TRAVEL.remove(job.playerId);
        }
    }

    /**
     * Player gate journeys keyed by player UUID; sendEntityThroughGate fills it and tickGateTravel
     * empties it.
     */
    private static final Map<UUID, GateTravel> GATE_TRAVEL = new HashMap<>();
    /**
     * Non-player gate journeys keyed by entity UUID; sendEntityThroughGate fills it and
     * tickEntityTravel empties it.
     */
    private static final Map<UUID, EntityTravel> ENTITY_TRAVEL = new HashMap<>();

    /** Short gate descent for a player sent through a gate. */
    private record GateTravel(UUID playerId, long startTick, ResourceKey<Level> target, double x, double y, double z,
                               float yaw, float pitch) {
    }

    /** Gate launch and independent landing descent for non-player entities. */
    private record EntityTravel(UUID id, long startTick, ResourceKey<Level> source, ResourceKey<Level> target,
                                double x, double y, double z) {
    }

    /**
     * Finishes a player's gate journey. The player is already 10 blocks above the landing point,
     * descends for up to 35 ticks and is then placed exactly on it.
     */
    private static void tickGateTravel(MinecraftServer server) {
        if (GATE_TRAVEL.isEmpty()) {
            return;
        }
        long now = server.m_129783_().m_46467_();
        for (GateTravel job : new ArrayList<>(GATE_TRAVEL.values())) {
            ServerPlayer p = server.m_6846_().m_11259_(job.playerId);
            ServerLevel target = server.m_129880_(job.target);
            if (p == null || target == null) {
                GATE_TRAVEL.remove(job.playerId);
                continue;
            }
            // Elapsed counts from the overworld tick recorded in sendEntityThroughGate, which is
            // also when the teleport happened.
            long elapsed = now - job.startTick;
            // Normally the player is already in the target level. This puts them back 10 blocks
            // above the landing point if they have left it in the middle of the descent.
            if (!p.m_9236_().m_46472_().equals(target.m_46472_())) {
                p.m_8999_(target, job.x, job.y + GATE_DESCENT_HEIGHT, job.z, job.yaw, job.pitch);
                spawnBifrostEffect(p, (int) (DESCEND_TICKS + 8));
            }
            // Descent at 0.20 per tick for ticks 0..34 covers about 7 of the 10 blocks, with
            // horizontal motion kept; the snap below closes the gap.
            if (elapsed <= DESCEND_TICKS) {
                Vec3 movement = p.m_20184_();
                p.m_20334_(movement.f_82479_, -0.20, movement.f_82481_);
                p.f_19864_ = true;
                p.f_19789_ = 0.0F;
                bifrostColumn(target, job.x, job.y - 0.2, job.z, 12, now);
                continue;
            }
            p.m_8999_(target, job.x, job.y, job.z, job.yaw, job.pitch);
            p.m_20137_("galaxy_asgard_bifrost_travel");
            p.f_19789_ = 0.0F;
            bifrostBurst(target, p.m_20182_(), now);
            GATE_TRAVEL.remove(job.playerId);
        }
    }

    /**
     * Moves a non-player entity in two stages. It rises in its source level for 48 ticks, then
     * changes dimension to 10 blocks above the target, descends for up to 35 ticks and is placed
     * exactly. A job is dropped whenever either level or the entity cannot be found.
     */
    private static void tickEntityTravel(MinecraftServer server) {
        if (ENTITY_TRAVEL.isEmpty()) return;
        long now = server.m_129783_().m_46467_();
        for (EntityTravel job : new ArrayList<>(ENTITY_TRAVEL.values())) {
            ServerLevel source = server.m_129880_(job.source);
            ServerLevel target = server.m_129880_(job.target);
            // Written on single lines like the rest of this method: if either level is missing,
            // the job is removed at once.
            if (source == null || target == null) { ENTITY_TRAVEL.remove(job.id); continue; }
            long elapsed = now - job.startTick;
            // Looking the entity up in the source level tells the stages apart. It is found there
            // only before the dimension change, and after it this lookup returns null.
            Entity entity = source.m_8791_(job.id);
            // Lift: vertical speed is set to 0.26 per tick, about 12.5 blocks over 48 ticks, while
            // horizontal speed is cut to 45% each tick so the entity drifts to a stop.
            if (entity != null && elapsed < LIFT_TICKS) {
                Vec3 old = entity.m_20184_();
                entity.m_20334_(old.f_82479_ * 0.45, 0.26, old.f_82481_ * 0.45);
                entity.f_19864_ = true;
                entity.f_19789_ = 0.0F;
                // Living entities get a 30-tick effect renewed every tick of the lift, so it lasts
                // until just after the lift ends.
                if (entity instanceof LivingEntity living) {
                    living.m_7292_(new MobEffectInstance(
                            MobEffects.f_19591_, 30, 0, true, false, false));
                }
                continue;
            }
            // The first tick at elapsed 48 or later while the entity is still in the source level
            // performs the dimension change.
            if (entity != null) {
                // The custom teleporter replaces Forge's default placement. It puts the copy 10
                // blocks above the landing point with a downward speed of 0.18 and a fresh
                // 100-tick gate cooldown based on the destination's time.
                Entity moved = entity.changeDimension(target, new ITeleporter() {
                    @Override public Entity placeEntity(Entity original, ServerLevel current, ServerLevel destination,
                                                         float yaw, Function<Boolean, Entity> reposition) {
                        Entity result = reposition.apply(false);
                        result.m_7678_(job.x, job.y + GATE_DESCENT_HEIGHT, job.z, original.m_146908_(), original.m_146909_());
                        result.m_20334_(0.0, -0.18, 0.0);
                        result.getPersistentData().m_128356_("GalaxyBifrostGateCooldown", destination.m_46467_() + 100L);
                        return result;
                    }
                });
                // A null result means the dimension change did not go through, and the job is
                // dropped.
                if (moved == null) { ENTITY_TRAVEL.remove(job.id); continue; }
                // The descent effect lasts DESCEND_TICKS + 8 = 42 ticks.
                BifrostEffectEntity descent = BifrostEffectEntity.create(target, moved, (int) (DESCEND_TICKS + 8));
                if (descent != null) target.m_7967_(descent);
            }
            // Looked up again in the target level, since the entity that arrives there can be a
            // new object.
            Entity descending = target.m_8791_(job.id);
            // If the entity cannot be found in the target, for example after despawning or being
            // unloaded, the job ends. This also ends jobs whose entity disappeared during the
            // lift.
            if (descending == null) { ENTITY_TRAVEL.remove(job.id); continue; }
            // Example: on the transfer tick elapsed is 48 and down is 0, so the descent starts in
            // the same tick.
            long down = elapsed - LIFT_TICKS;
            if (down <= DESCEND_TICKS) {
                Vec3 old = descending.m_20184_();
                descending.m_20334_(old.f_82479_ * 0.35, -0.18, old.f_82481_ * 0.35);
                descending.f_19864_ = true;
                descending.f_19789_ = 0.0F;
                continue;
            }
            // Final placement also zeroes velocity and fall distance so the entity does not keep
            // drifting or take fall damage on landing.
            descending.m_6021_(job.x, job.y, job.z);
            descending.m_20256_(Vec3.f_82478_);
            descending.f_19789_ = 0.0F;
            ENTITY_TRAVEL.remove(job.id);
        }
    }

    /**
     * Fallback when Asgard cannot be found mid-journey. It clears the travel tag, returns the
     * player to the recorded origin position and facing in the overworld, and drops the job.
     */
    private static void finishBroken(ServerPlayer p, BifrostTravel job) {
        p.m_20137_("galaxy_asgard_bifrost_travel");
        p.m_8999_(p.f_8924_.m_129783_(), job.originX, job.originY, job.originZ, job.yaw, job.pitch);
        p.m_213846_(Component.m_237113_("§cБиврёст не нашёл Асгард."));
        TRAVEL.remove(job.playerId);
    }

    /**
     * Attaches a beam effect entity to the player for the given number of ticks. Nothing is
     * spawned if BifrostEffectEntity.create returns null.
     */
    private static void spawnBifrostEffect(ServerPlayer player, int life) {
        BifrostEffectEntity effect = BifrostEffectEntity.create(player.m_284548_(), player, life);
        if (effect != null) {
            player.m_284548_().m_7967_(effect);
        }
    }

    /**
     * Smoothstep on input clamped to [0, 1]: 3x² − 2x³. For example 0.25 gives 0.15625 and 0.5
     * gives 0.5, with zero slope at both ends so motion eases in and out.
     */
    private static float smooth(float x) {
        x = Math.max(0.0F, Math.min(1.0F, x));
        return x * x * (3.0F - 2.0F * x);
    }

    private static void bifrostColumn(ServerLevel level, double x, double baseY, double z, double height, long now) {
        // Intentionally empty: the beam is shown by the Bifrost effect entity.
    }

    /**
     * Sends a ring of rainbow dust plus two plain particle effects at a point. The travel code
     * uses it at departure, arrival and during the horn wait.
     */
    private static void bifrostBurst(ServerLevel level, Vec3 at, long now) {
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_ + .8, at.f_82481_,
                2, 0, 0, 0, 0);
        for (int i = 0; i < 56; i++) {
            // The angle step is 2π/56, so the 56 particles go once round the full circle.
            double a = i * 0.1121997376282069;
            // The radius repeats over 8 values from 0.4 to 1.45, and the height repeats over 6
            // steps from 0.15 to 1.0 above the point, giving a helical spread rather than a flat
            // ring.
            double r = .4 + (i % 8) * .15;
            // Adding the tick shifts the colour of each particle from one call to the next, so
            // repeated bursts appear to rotate through the rainbow.
            DustParticleOptions c = COLORS[(i + (int) now) % COLORS.length];
            level.m_8767_(c, at.f_82479_ + Math.cos(a) * r,
                    at.f_82480_ + .15 + (i % 6) * .17, at.f_82481_ + Math.sin(a) * r, 1, .03, .03, .03, .01);
        }
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + .8, at.f_82481_,
                45, .7, 1.2, .7, .08);
    }

    /**
     * Makes sure the Asgard layout is current. If the saved layout version is already 6 or higher,
     * it only runs the Heimdall check; otherwise it rebuilds the whole realm and records the new
     * version.
     */
    public static void ensureAsgard(MinecraftServer server) {
        if (server == null) {
            return;
        }
        ServerLevel level = server.m_129880_(ASGARD);
        if (level == null) {
            return;
        }

        // The build version is saved in the Asgard level's own data, so each world tracks whether
        // it has been built.
        AsgardBuildStateData buildState = AsgardBuildStateData.get(level);
        if (buildState.version() >= ASGARD_LAYOUT_VERSION) {
            spawnHeimdall(level);
            return;
        }

        // Force-load and generate every chunk of the Asgard footprint while building;
        // the forced tickets are released afterwards, even if the build fails.
        int radius = 176;
        // With radius 176, both -176 >> 4 and 176 >> 4 give chunk indices -11 and 11, so 23 × 23 =
        // 529 chunks are forced and loaded. That covers block coordinates -176..191 on both axes.
        for (int cx = -radius >> 4; cx <= (radius >> 4); cx++) {
            for (int cz = -radius >> 4; cz <= (radius >> 4); cz++) {
                level.m_8602_(cx, cz, true);
                level.m_6325_(cx, cz);
            }
        }
        // The version is recorded only after buildAsgard returns normally. If the build throws,
        // the old version stays and the next start tries again, while the finally block still
        // releases the forced chunks.
        try {
            buildAsgard(level);
            buildState.markBuilt(ASGARD_LAYOUT_VERSION);
        } finally {
            for (int cx = -radius >> 4; cx <= (radius >> 4); cx++) {
                for (int cz = -radius >> 4; cz <= (radius >> 4); cz++) {
                    level.m_8602_(cx, cz, false);
                }
            }
        }
    }

    /**
     * Builds the whole realm in a fixed order. Air is cleared first, the islands and avenue come
     * next, then each structure, and the travel corridors are cleared last so nothing built
     * earlier blocks them.
     */
    private static void buildAsgard(ServerLevel level) {
        // Clear the space around the palace and the side isles.
        fill(level, new BlockPos(-100, 48, -120), new BlockPos(100, 112, 8), Blocks.f_50016_.m_49966_());

        // Clear the space around the causeway and Heimdall's isle.
        fill(level, new BlockPos(-28, 48, 9), new BlockPos(28, 102, 125), Blocks.f_50016_.m_49966_());
        // Islands are ellipsoids whose centres sit one radius below the walkway, so the top
        // surface meets y 68. Example: the palace isle centre at y 53 plus radius 15 reaches 68 at
        // its middle.
        buildFloatingIsland(level, new BlockPos(0, 53, -55), 86, 15, 58); // palace isle
        buildFloatingIsland(level, new BlockPos(0, 56, 92), 27, 12, 29); // Heimdall's isle
        buildFloatingIsland(level, new BlockPos(-72, 55, -44), 24, 11, 32);
        buildFloatingIsland(level, new BlockPos(72, 55, -44), 24, 11, 32);

        // Rainbow avenue from the Bifrost platform towards the palace steps.
        Block[] rainbow = {Blocks.f_50214_, Blocks.f_50148_, Blocks.f_50204_, Blocks.f_50205_,
                Blocks.f_50203_, Blocks.f_50211_, Blocks.f_50210_};
        // The avenue runs from z -32 to 80, eleven blocks wide, from near the palace steps to the
        // Bifrost platform.
        for (int z = -32; z <= 80; z++) {
            for (int x = -5; x <= 5; x++) {
                // Stripes follow floorMod(x + 5, 7). Across x -5..5 this gives 0..6 and then 0..3,
                // so the first four colours appear twice.
                level.m_7731_(new BlockPos(x, 68, z), rainbow[Math.floorMod(x + 5, rainbow.length)].m_49966_(), 2);
                level.m_7731_(new BlockPos(x, 67, z), Blocks.f_50386_.m_49966_(), 2);
            }
            // Edge blocks at x ±6 run along both sides of the avenue.
            level.m_7731_(new BlockPos(-6, 68, z), Blocks.f_50074_.m_49966_(), 2);
            level.m_7731_(new BlockPos(6, 68, z), Blocks.f_50074_.m_49966_(), 2);
            // (z & 5) == 0 needs bits 0 and 2 of z to be clear, which holds for z ≡ 0 or 2 mod 8.
            // For example, the lamp posts stand at z -32, -30, -24, -22 and so on.
            if ((z & 5) == 0) {
                level.m_7731_(new BlockPos(-7, 69, z), Blocks.f_50489_.m_49966_(), 2);
                level.m_7731_(new BlockPos(7, 69, z), Blocks.f_50489_.m_49966_(), 2);
            }
            // Every 8 blocks of z (-32, -24, …, 80) a five-block support runs under the edge
            // blocks, from y 62 to 66.
            if (z % 8 == 0) {
                for (int y = 62; y <= 66; y++) {
                    level.m_7731_(new BlockPos(-6, y, z), Blocks.f_50283_.m_49966_(), 2);
                    level.m_7731_(new BlockPos(6, y, z), Blocks.f_50283_.m_49966_(), 2);
                }
            }
        }

        // The gates are built after the Bifrost platform, so the platform centre block and the
        // lock they place win over the platform's pattern.
        buildBifrost(level);
        buildBifrostGates(level);
        buildPalace(level);
        buildCity(level);
        buildOuterDistricts(level);
        buildParadiseGardens(level);
        buildHeimdallSanctum(level);
        // Runs after every other structure step, so it can cut through anything those steps placed
        // in the corridors.
        clearTravelCorridors(level);
        spawnHeimdall(level);
    }

    /** Two elliptical gardens, one on each side of the palace, with trees and a pool. */
    private static void buildParadiseGardens(ServerLevel level) {
        // The same garden is built mirrored on each side: x = side × 56 at z -43.
        for (int side : new int[]{-1, 1}) {
            BlockPos garden = new BlockPos(side * 56, 68, -43);
            for (int x = -20; x <= 20; x++) {
                for (int z = -25; z <= 25; z++) {
                    // Normalised ellipse distance with semi-axes 20 in x and 25 in z. Example: (x
                    // 10, z 15) gives 0.25 + 0.36 = 0.61, which is inside; the border band is
                    // where d > 0.83.
                    double d = (x * x) / 400.0 + (z * z) / 625.0;
                    if (d <= 1.0) {
                        BlockPos floor = garden.m_7918_(x, -1, z);
                        level.m_7731_(floor, d > .83 ? Blocks.f_152544_.m_49966_() : Blocks.f_50440_.m_49966_(), 2);
                        // Decorations are placed where the integer formulas divide evenly by 29 or
                        // 31. The centre (0, 0) passes the first test, so it gets the first kind
                        // of decoration; the pool later overwrites it.
                        if ((x * 13 + z * 7) % 29 == 0) level.m_7731_(floor.m_7494_(), Blocks.f_50114_.m_49966_(), 2);
                        else if ((x * 5 - z * 11) % 31 == 0) level.m_7731_(floor.m_7494_(), Blocks.f_50115_.m_49966_(), 2);
                    }
                }
            }
            // Four trees at fixed offsets from the garden centre, identical in both gardens.
            for (int[] p : new int[][]{{-13, -12}, {12, -9}, {-9, 12}, {14, 14}}) {
                BlockPos trunk = garden.m_7918_(p[0], 0, p[1]);
                for (int y = 0; y < 6; y++) level.m_7731_(trunk.m_6630_(y), Blocks.f_271170_.m_49966_(), 2);
                // The leaf crown is every cell within squared distance 11 of the point 5 above the
                // trunk base, across y 3..7 and x/z -3..3.
                for (int x = -3; x <= 3; x++) for (int y = 3; y <= 7; y++) for (int z = -3; z <= 3; z++) {
                    if (x * x + (y - 5) * (y - 5) + z * z <= 11) level.m_7731_(trunk.m_7918_(x, y, z), Blocks.f_271115_.m_49966_(), 2);
                }
            }
            // A small pool in the middle of each garden.
            BlockPos pool = garden.m_7918_(0, 0, 0);
            // The pool, built last, is an ellipse with semi-axes 5 and 7. It replaces a base layer
            // and sets a second block one level up, covering the garden floor and decorations
            // there.
            for (int x = -5; x <= 5; x++) for (int z = -7; z <= 7; z++) {
                if (x * x / 25.0 + z * z / 49.0 <= 1.0) {
                    level.m_7731_(pool.m_7918_(x, -1, z), Blocks.f_50386_.m_49966_(), 2);
                    level.m_7731_(pool.m_7918_(x, 0, z), Blocks.f_49990_.m_49966_(), 2);
                }
            }
        }
    }

    /** Outer districts on both sides: an avenue with two towers and a row of lamp posts. */
    private static void buildOuterDistricts(ServerLevel level) {
        // Mirrored districts at x ±74: a seven-wide avenue, two towers and a line of lamp posts.
        for (int side : new int[]{-1, 1}) {
            int centerX = side * 74;
            for (int z = -34; z <= 22; z++) {
                // The avenue spans x 71..77 (or -77..-71) and z -34..22. The upper layer uses a
                // second block wherever (x + z) & 3 == 0, which is one cell in four.
                for (int x = centerX - 3; x <= centerX + 3; x++) {
                    level.m_7731_(new BlockPos(x, 66, z), Blocks.f_50472_.m_49966_(), 2);
                    level.m_7731_(new BlockPos(x, 67, z), ((x + z) & 3) == 0 ? Blocks.f_50074_.m_49966_()
                            : Blocks.f_50333_.m_49966_(), 2);
                }
            }
            // The two towers at z -24 and 12 are larger than the city's towers (radius 8 and 7,
            // heights 24 and 20).
            buildTower(level, new BlockPos(centerX, 68, -24), 8, 24);
            buildTower(level, new BlockPos(centerX, 68, 12), 7, 20);
            // Eleven lamp posts (z -44, -36, …, 32) run at x ±64, on the palace side of each
            // avenue because of the -10 × side offset.
            for (int z = -44; z <= 32; z += 8) {
                level.m_7731_(new BlockPos(centerX - 10 * side, 69, z), Blocks.f_50074_.m_49966_(), 2);
                level.m_7731_(new BlockPos(centerX - 10 * side, 70, z), Blocks.f_50489_.m_49966_(), 2);
            }
        }
    }

    /**
     * Keeps one Heimdall at his post unless the level data marks him defeated. The nearest loaded
     * one is kept and the others removed; a new one is spawned only if none is loaded and none is
     * recorded as active.
     */
    private static void spawnHeimdall(ServerLevel level) {
        HeimdallStateData stateData = HeimdallStateData.get(level);
        if (stateData.isDefeated()) {
            return;
        }
        // The post is at (9, 69, 95), offset from BIFROST_CENTER by (9, 1, 3).
        BlockPos post = BIFROST_CENTER.m_7918_(9, 1, 3);
        // Fetches the chunk at the post first, so a Heimdall standing there counts in the search
        // below.
        level.m_46865_(post);
        // The box spans the whole world border and the level's full build height, so it finds
        // every loaded Heimdall wherever he has wandered.
        var existing = level.m_45976_(HeimdallEntity.class,
                new AABB(-30_000_000, level.m_141937_(), -30_000_000, 30_000_000, level.m_151558_(), 30_000_000));
        // If the record is set but none is loaded, for example because he walked into an unloaded
        // chunk, the method returns rather than spawn a duplicate.
        if (existing.isEmpty() && stateData.activeHeimdall() != null) {
            // A Heimdall is recorded as active but is not loaded; do not spawn a second one.
            return;
        }
        // The Heimdall closest to the post (by squared distance) is kept; the orElse fallback
        // cannot run, because the list is known to be non-empty here.
        if (!existing.isEmpty()) {
            HeimdallEntity keeper = existing.stream()
                    .min(Comparator.comparingDouble(e -> e.m_20238_(Vec3.m_82512_(post))))
                    .orElse(existing.get(0));
            keeper.setPost(post);
            keeper.m_21530_();
            stateData.setActiveHeimdall(keeper.m_20148_());
            // A keeper within 3 blocks is left where he stands; farther away he is moved back to
            // the centre of the post block.
            if (!keeper.m_20183_().m_123314_(post, 3.0)) {
                keeper.m_6021_(post.m_123341_() + .5, post.m_123342_(), post.m_123343_() + .5);
            }
            // The sword is given again only when the main hand is empty, so whatever the keeper
            // holds is kept.
            if (keeper.m_21205_().m_41619_()) {
                keeper.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.HEIMDALL_SWORD.get()));
            }
            // Any other loaded Heimdall is discarded, so at most one stays after each check.
            for (HeimdallEntity other : existing) {
                if (other != keeper) {
                    other.m_146870_();
                }
            }
            return;
        }

        HeimdallEntity heimdall = ModEntities.HEIMDALL.get().m_20615_(level);
        if (heimdall == null) {
            return;
        }
        heimdall.m_7678_(post.m_123341_() + .5, post.m_123342_(), post.m_123343_() + .5, 180.0F, 0.0F);
        heimdall.setPost(post);
        heimdall.m_6593_(Component.m_237113_("Хеймдалль"));
        heimdall.m_20340_(true);
        heimdall.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.HEIMDALL_SWORD.get()));
        // The main-hand drop chance is set to 0, so the sword is not dropped on death.
        heimdall.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        level.m_7967_(heimdall);
        // The new UUID becomes the active record, which keeps later checks from spawning a second
        // one while this one is unloaded.
        stateData.setActiveHeimdall(heimdall.m_20148_());
    }

    /**
     * Fills a solid ellipsoid with layered materials and hangs uneven spikes from its underside.
     * The radii are half-extents, so the island is 2r + 1 blocks wide along each axis.
     */
    private static void buildFloatingIsland(ServerLevel level, BlockPos center, int radiusX, int radiusY, int radiusZ) {
        for (int x = -radiusX; x <= radiusX; x++) {
            for (int y = -radiusY; y <= radiusY; y++) {
                for (int z = -radiusZ; z <= radiusZ; z++) {
                    double nx = x / (double) radiusX;
                    double ny = y / (double) radiusY;
                    double nz = z / (double) radiusZ;
                    double d = nx * nx + ny * ny + nz * nz;
                    if (d <= 1.0) {
                        BlockPos at = center.m_7918_(x, y, z);
                        // Layers by height offset: y ≥ 4 uses one block; 0..3 mixes in a second
                        // block one cell in four; -3..-1 is a checkerboard; below that a speckled
                        // mix based on x, y and z.
                        if (y >= 4) {
                            level.m_7731_(at, Blocks.f_50472_.m_49966_(), 2);
                        } else if (y >= 0) {
                            level.m_7731_(at, ((x + z) & 3) == 0 ? Blocks.f_50333_.m_49966_()
                                    : Blocks.f_152497_.m_49966_(), 2);
                        } else if (y >= -3) {
                            level.m_7731_(at, ((x + z) & 1) == 0 ? Blocks.f_50069_.m_49966_()
                                    : Blocks.f_50334_.m_49966_(), 2);
                        } else {
                            level.m_7731_(at, ((x * 11 + z * 7 + y) & 3) == 0 ? Blocks.f_50730_.m_49966_()
                                    : Blocks.f_50069_.m_49966_(), 2);
                        }
                    }
                }
            }
        }

        // Spike positions form a 6-block grid starting 2 in from each edge; positions outside 90%
        // of the horizontal ellipse are skipped so no spike hangs from the thin rim.
        for (int x = -radiusX + 2; x <= radiusX - 2; x += 6) {
            for (int z = -radiusZ + 2; z <= radiusZ - 2; z += 6) {
                if ((x * x) / (double) (radiusX * radiusX) + (z * z) / (double) (radiusZ * radiusZ) > .9) {
                    continue;
                }
                // Length is 4 plus |(x + z) % 7|, which ranges from 4 to 10. Example: x + z = -9
                // gives -9 % 7 = -2, so the length is 6.
                int len = 4 + Math.abs((x + z) % 7);
                for (int i = 0; i < len; i++) {
                    // Each spike grows down from the bottom of the ellipsoid's bounding box, at y
                    // offset -radiusY, and its last block uses a different tip material.
                    BlockPos at = center.m_7918_(x, -radiusY - i, z);
                    level.m_7731_(at, i < len - 1 ? Blocks.f_50069_.m_49966_() : Blocks.f_152588_.m_49966_(), 2);
                }
            }
        }
    }

    /**
     * Builds the arched doorway at OBSERVATORY_GATE, a 15-wide, 15-tall frame filled with Bifrost
     * gate blocks, and then places the platform centre block, the Hofund lock and a 5 × 5 base
     * under the centre.
     */
    private static void buildBifrostGates(ServerLevel level) {
        BlockPos c = OBSERVATORY_GATE;
        for (int x = -7; x <= 7; x++) {
            for (int y = 0; y <= 14; y++) {
                // Doorway with a semicircular crown; the interior is filled with gate blocks.
                boolean outer = y <= 7 ? Math.abs(x) <= 7 : x * x + (y - 7) * (y - 7) <= 49;
                boolean inner = y <= 7 ? Math.abs(x) <= 5 : x * x + (y - 7) * (y - 7) <= 25;
                if (outer) {
                    BlockPos at = c.m_7918_(x, y, 0);
                    if (inner) {
                        level.m_7731_(at, ModBlocks.BIFROST_GATE.get().m_49966_(), 2);
                    } else {
                        // Frame cells where (|x| + y) is a multiple of 4 use an accent block
                        // instead of the plain one.
                        boolean accent = (Math.abs(x) + y) % 4 == 0;
                        level.m_7731_(at, accent ? Blocks.f_152572_.m_49966_()
                                : Blocks.f_50074_.m_49966_(), 2);
                    }
                }
            }
        }
        // The centre block and the lock are placed here, and again by clearTravelCorridors after
        // later steps have built around them.
        level.m_7731_(BIFROST_CENTER, Blocks.f_50203_.m_49966_(), 2);
        level.m_7731_(HOFUND_LOCK_POS, ModBlocks.HOFUND_LOCK.get().m_49966_(), 2);
        fill(level, BIFROST_CENTER.m_7918_(-2, -1, -2), BIFROST_CENTER.m_7918_(2, -1, 2), Blocks.f_50074_.m_49966_());
    }

    /**
     * Heimdall's sanctum: a 17-block disc under the platform, a ring of posts leaning inward, and
     * four pillars.
     */
    private static void buildHeimdallSanctum(ServerLevel level) {
        BlockPos c = BIFROST_CENTER;
        for (int x = -17; x <= 17; x++) for (int z = -17; z <= 17; z++) {
            double d = Math.sqrt(x * x + z * z);
            // Disc cells more than 14.5 from the centre form the rim, a band about 2.5 blocks
            // wide.
            if (d <= 17.0) level.m_7731_(c.m_7918_(x, -1, z), d > 14.5 ? Blocks.f_50074_.m_49966_()
                    : Blocks.f_50281_.m_49966_(), 2);
        }
        // Twenty-four posts, one every 15°. Each rises 13 blocks and leans inward, its radius
        // falling from 16 at the base to 9.4 at y 12. Posts at multiples of 45° (eight of them)
        // use a different block.
        for (int deg = 0; deg < 360; deg += 15) {
            double a = Math.toRadians(deg);
            for (int y = 0; y <= 12; y++) {
                double radius = 16.0 - y * .55;
                BlockPos at = c.m_7918_((int) Math.round(Math.cos(a) * radius), y,
                        (int) Math.round(Math.sin(a) * radius));
                level.m_7731_(at, deg % 45 == 0 ? Blocks.f_50074_.m_49966_()
                        : Blocks.f_50203_.m_49966_(), 2);
            }
        }
        // Four pillars, 9 blocks tall, at offsets (±13, -4) and (±13, 8) from the centre.
        for (int y = 0; y <= 8; y++) for (int[] p : new int[][]{{-13, -4}, {13, -4}, {-13, 8}, {13, 8}}) {
            level.m_7731_(c.m_7918_(p[0], y, p[1]), Blocks.f_50283_.m_49966_(), 2);
        }
    }

    /**
     * The round Bifrost platform: a disc of radius 12.2 with a rim band beyond 10, a checkerboard
     * inner floor within radius 8, a ring at radius 11, twelve pillars topped with a cap block,
     * and a special block under the return point.
     */
    private static void buildBifrost(ServerLevel level) {
        BlockPos c = BIFROST_CENTER;
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                double d = Math.sqrt(x * x + z * z);
                // The disc sits one below BIFROST_CENTER's height; the checkerboard within radius
                // 8 sits at the centre's own height, on top of it.
                if (d <= 12.2) {
                    level.m_7731_(c.m_7918_(x, -1, z), d > 10.0 ? Blocks.f_50074_.m_49966_()
                            : Blocks.f_50333_.m_49966_(), 2);
                }
                if (d <= 8.0) {
                    level.m_7731_(c.m_7918_(x, 0, z), ((x + z) & 1) == 0 ? Blocks.f_50203_.m_49966_()
                            : Blocks.f_50386_.m_49966_(), 2);
                }
            }
        }
        // Sampled every 5°, 72 angles, at radius 11 with rounding, so neighbouring angles can land
        // on the same block.
        for (int deg = 0; deg < 360; deg += 5) {
            double a = Math.toRadians(deg);
            int x = c.m_123341_() + (int) Math.round(Math.cos(a) * 11);
            int z = c.m_123343_() + (int) Math.round(Math.sin(a) * 11);
            level.m_7731_(new BlockPos(x, c.m_123342_(), z), Blocks.f_50074_.m_49966_(), 2);
            // Every 30°, twelve of the ring positions, a pillar rises 6 blocks with a cap block on
            // top at +7.
            if (deg % 30 == 0) {
                for (int y = 1; y <= 6; y++) {
                    level.m_7731_(new BlockPos(x, c.m_123342_() + y, z), Blocks.f_152510_.m_49966_(), 2);
                }
                level.m_7731_(new BlockPos(x, c.m_123342_() + 7, z), Blocks.f_50489_.m_49966_(), 2);
            }
        }
        // The block directly below RETURN_GOLD_BLOCK is set last in this step; since
        // RETURN_GOLD_BLOCK equals BIFROST_CENTER, this replaces the disc block under the centre.
        level.m_7731_(RETURN_GOLD_BLOCK.m_7495_(), Blocks.f_50729_.m_49966_(), 2);
    }

    /**
     * Builds the palace by stacking fills: solid masses first, then air to hollow them, then
     * details. The order matters because later fills overwrite earlier ones.
     */
    private static void buildPalace(ServerLevel level) {
        BlockPos c = PALACE_CENTER;

        // Main mass: base, band and hollow main hall with wall columns.
        fill(level, c.m_7918_(-40, -2, -29), c.m_7918_(40, 0, 29), Blocks.f_50333_.m_49966_());
        fill(level, c.m_7918_(-37, 1, -26), c.m_7918_(37, 3, 26), Blocks.f_50074_.m_49966_());
        fill(level, c.m_7918_(-34, 4, -23), c.m_7918_(34, 20, 23), Blocks.f_50472_.m_49966_());
        fill(level, c.m_7918_(-31, 5, -20), c.m_7918_(31, 19, 20), Blocks.f_50016_.m_49966_());
        // Wall columns every 8 blocks from x -32 to 32, nine per side, rise through the full hall
        // height just inside the north and south walls.
        for (int x = -32; x <= 32; x += 8) {
            for (int y = 5; y <= 20; y++) {
                level.m_7731_(c.m_7918_(x, y, -22), Blocks.f_50074_.m_49966_(), 2);
                level.m_7731_(c.m_7918_(x, y, 22), Blocks.f_50074_.m_49966_(), 2);
            }
        }
        // Inlays every 9 blocks (x -27, -18, …, 27) are set into the outer wall faces at z ±23.
        for (int x = -27; x <= 27; x += 9) {
            for (int y = 8; y <= 16; y++) {
                level.m_7731_(c.m_7918_(x, y, 23), Blocks.f_50203_.m_49966_(), 2);
                level.m_7731_(c.m_7918_(x, y, -23), Blocks.f_50203_.m_49966_(), 2);
            }
        }

        // Terraces and roof crown.
        fill(level, c.m_7918_(-36, 21, -25), c.m_7918_(36, 23, 25), Blocks.f_50074_.m_49966_());
        fill(level, c.m_7918_(-28, 24, -18), c.m_7918_(28, 31, 18), Blocks.f_50472_.m_49966_());
        fill(level, c.m_7918_(-25, 24, -15), c.m_7918_(25, 30, 15), Blocks.f_50016_.m_49966_());
        fill(level, c.m_7918_(-30, 32, -20), c.m_7918_(30, 34, 20), Blocks.f_50074_.m_49966_());

        // Entrance porch, four corner towers and a tapered dome above the roof.
        fill(level, c.m_7918_(-7, 4, 20), c.m_7918_(7, 18, 35), Blocks.f_50016_.m_49966_());
        // The porch air fill just before this cuts through the hall's south wall at z 20..23 to
        // open the entrance; this line floors it at y 4.
        fill(level, c.m_7918_(-7, 4, 20), c.m_7918_(7, 4, 35), Blocks.f_50472_.m_49966_());
        for (int y = 5; y <= 21; y++) {
            level.m_7731_(c.m_7918_(-8, y, 23), Blocks.f_50074_.m_49966_(), 2);
            level.m_7731_(c.m_7918_(8, y, 23), Blocks.f_50074_.m_49966_(), 2);
        }
        // Four corner towers at x ±31, z ±20 rise from y 24 to 43. Their half-width is max(2, 5 −
        // (y − 24)/6): 5 for y 24–29, 4 for 30–35, 3 for 36–41, 2 for 42–43. Every layer where y
        // is a multiple of 4 uses a band block.
        for (int x : new int[]{-31, 31}) {
            for (int z : new int[]{-20, 20}) {
                for (int y = 24; y <= 43; y++) {
                    int r = Math.max(2, 5 - ((y - 24) / 6));
                    fill(level, c.m_7918_(x - r, y, z - r), c.m_7918_(x + r, y, z + r),
                            y % 4 == 0 ? Blocks.f_50074_.m_49966_() : Blocks.f_50333_.m_49966_());
                }
                level.m_7731_(c.m_7918_(x, 44, z), Blocks.f_50386_.m_49966_(), 2);
                level.m_7731_(c.m_7918_(x, 45, z), Blocks.f_50489_.m_49966_(), 2);
            }
        }
        // The dome's half-width is max(1, 6 − (y − 35)/4): 6 for y 35–38 and one less every 4
        // levels, down to 1 at y 55. Layers where y is a multiple of 3 use a different block.
        for (int y = 35; y <= 55; y++) {
            int r = Math.max(1, 6 - ((y - 35) / 4));
            fill(level, c.m_7918_(-r, y, -r), c.m_7918_(r, y, r),
                    y % 3 == 0 ? Blocks.f_50386_.m_49966_() : Blocks.f_50074_.m_49966_());
        }
        level.m_7731_(c.m_7918_(0, 56, 0), Blocks.f_50489_.m_49966_(), 2);

        // Rows of columns in the hall and an inner passage.
        for (int x = -14; x <= 14; x += 4) {
            for (int y = 5; y <= 12; y++) {
                level.m_7731_(c.m_7918_(x, y, -10), Blocks.f_50074_.m_49966_(), 2);
                level.m_7731_(c.m_7918_(x, y, 10), Blocks.f_50074_.m_49966_(), 2);
            }
        }
        // The inner passage reopens the space between the hall and the porch, from z 9 to 22,
        // after the columns and walls were placed.
        fill(level, c.m_7918_(-5, 4, 9), c.m_7918_(5, 13, 22), Blocks.f_50016_.m_49966_());
        fill(level, c.m_7918_(-5, 4, 9), c.m_7918_(5, 4, 22), Blocks.f_50472_.m_49966_());
        for (int y = 5; y <= 13; y++) {
            level.m_7731_(c.m_7918_(-6, y, 13), Blocks.f_50074_.m_49966_(), 2);
            level.m_7731_(c.m_7918_(6, y, 13), Blocks.f_50074_.m_49966_(), 2);
        }

        // Throne, aisle, pillars, side galleries and their stairs.
        BlockPos throne = c.m_7918_(0, 5, -7);
        fill(level, throne.m_7918_(-2, 0, -1), throne.m_7918_(2, 1, 1), Blocks.f_50074_.m_49966_());
        fill(level, throne.m_7918_(-1, 2, 0), throne.m_7918_(1, 5, 0), Blocks.f_50074_.m_49966_());
        level.m_7731_(throne.m_7918_(0, 6, 0), Blocks.f_50386_.m_49966_(), 2);
        // The aisle runs three blocks wide from z -8 to 11, over the throne's front and up to the
        // passage.
        for (int z = -8; z <= 11; z++) {
            level.m_7731_(c.m_7918_(-1, 5, z), Blocks.f_50350_.m_49966_(), 2);
            level.m_7731_(c.m_7918_(0, 5, z), Blocks.f_50350_.m_49966_(), 2);
            level.m_7731_(c.m_7918_(1, 5, z), Blocks.f_50350_.m_49966_(), 2);
        }
        for (int x : new int[]{-11, 11}) {
            for (int z : new int[]{-7, 0, 7}) {
                for (int y = 5; y <= 10; y++) {
                    level.m_7731_(c.m_7918_(x, y, z), Blocks.f_50283_.m_49966_(), 2);
                }
                level.m_7731_(c.m_7918_(x, 11, z), Blocks.f_50386_.m_49966_(), 2);
            }
        }
        fill(level, c.m_7918_(-13, 8, -10), c.m_7918_(-8, 8, 9), Blocks.f_50472_.m_49966_());
        fill(level, c.m_7918_(8, 8, -10), c.m_7918_(13, 8, 9), Blocks.f_50472_.m_49966_());
        // Four-step stairs on each side climb from y 5 to 8 to reach the galleries at y 8.
        for (int i = 0; i < 4; i++) {
            fill(level, c.m_7918_(-8 - i, 5 + i, 7), c.m_7918_(-8 - i, 5 + i, 9), Blocks.f_50284_.m_49966_());
            fill(level, c.m_7918_(8 + i, 5 + i, 7), c.m_7918_(8 + i, 5 + i, 9), Blocks.f_50284_.m_49966_());
        }

        // Furnishings on both side galleries.
        for (int z = -8; z <= 7; z += 3) {
            fill(level, c.m_7918_(-13, 9, z), c.m_7918_(-13, 11, z + 1), Blocks.f_50078_.m_49966_());
            level.m_7731_(c.m_7918_(-10, 9, z), Blocks.f_50624_.m_49966_(), 2);
        }
        for (int z = -7; z <= 6; z += 4) {
            fill(level, c.m_7918_(9, 9, z), c.m_7918_(12, 9, z), Blocks.f_50403_.m_49966_());
            level.m_7731_(c.m_7918_(9, 10, z), Blocks.f_152513_.m_49966_(), 2);
        }

        for (int z = -6; z <= 8; z += 7) {
            level.m_7731_(c.m_7918_(0, 12, z), Blocks.f_50184_.m_49966_(), 2);
            level.m_7731_(c.m_7918_(0, 11, z), Blocks.f_50681_.m_49966_(), 2);
        }
        // Small decorations on both sides of the throne.
        for (int x : new int[]{-6, 6}) {
            level.m_7731_(c.m_7918_(x, 7, -11), Blocks.f_50392_.m_49966_(), 2);
            level.m_7731_(c.m_7918_(x, 6, -9), Blocks.f_50282_.m_49966_(), 2);
        }

        // Tapering spires.
        for (int x : new int[]{-18, -9, 9, 18}) {
            for (int y = 16; y <= 32; y++) {
                // Spire half-width is max(0, 2 − (y − 16)/5): 2 for y 16–20, 1 for 21–25, and 0, a
                // single column, from 26 to 32.
                int shrink = (y - 16) / 5;
                int r = Math.max(0, 2 - shrink);
                fill(level, c.m_7918_(x - r, y, -r), c.m_7918_(x + r, y, r),
                        y % 3 == 0 ? Blocks.f_50386_.m_49966_() : Blocks.f_50074_.m_49966_());
            }
            level.m_7731_(c.m_7918_(x, 33, 0), Blocks.f_50489_.m_49966_(), 2);
        }

        // Widening steps in front of the palace.
        for (int z = 15; z <= 22; z++) {
            // Steps widen toward the avenue: half-width 10 + (22 − z) gives 17 (35 blocks) at z 15
            // and 10 (21 blocks) at z 22.
            int width = 10 + (22 - z);
            fill(level, c.m_7918_(-width, 0, z), c.m_7918_(width, 0, z), Blocks.f_50333_.m_49966_());
        }
    }

    /**
     * Lays out mirrored rows of towers on both sides of the avenue, then four plazas with a centre
     * piece.
     */
    private static void buildCity(ServerLevel level) {
        // City towers on both sides of the avenue.
        for (int side : new int[]{-1, 1}) {
            for (int row = 0; row < 4; row++) {
                // Inner row: x = ±(18 + 9·row) and z = 2 − 14·row, with radius 5 + row and height
                // 10 + 2·row. Example: row 3 is at x ±45, z -40, radius 8, height 16.
                int x = side * (18 + row * 9);
                int z = 2 - row * 14;
                buildTower(level, new BlockPos(x, 68, z), 5 + row, 10 + row * 2);
            }
            for (int row = 0; row < 3; row++) {
                // Outer row: three towers of radius 4 at x ±25, ±35, ±45 and z 30, 18, 6, with
                // heights 8, 10, 12.
                int x = side * (25 + row * 10);
                int z = 30 - row * 12;
                buildTower(level, new BlockPos(x, 68, z), 4, 8 + row * 2);
            }
        }

        // Four city squares with fountains.
        for (int x : new int[]{-34, 34}) {
            // Each plaza has an 11 × 11 base one below street level, a 7 × 7 layer at street
            // level, and a two-block centre piece topped at y 69.
            for (int z : new int[]{-24, 18}) {
                BlockPos c = new BlockPos(x, 68, z);
                fill(level, c.m_7918_(-5, -1, -5), c.m_7918_(5, -1, 5), Blocks.f_50333_.m_49966_());
                fill(level, c.m_7918_(-3, 0, -3), c.m_7918_(3, 0, 3), Blocks.f_49990_.m_49966_());
                level.m_7731_(c, Blocks.f_50386_.m_49966_(), 2);
                level.m_7731_(c.m_7494_(), Blocks.f_50489_.m_49966_(), 2);
            }
        }
    }

    /**
     * Hollow square tower. The walls narrow as they rise, only the bottom layer gets a floor, and
     * it ends in a stepped cap with a top block.
     */
    private static void buildTower(ServerLevel level, BlockPos base, int radius, int height) {
        for (int y = 0; y < height; y++) {
            // Half-width shrinks by 1 every 5 layers but never below 2. Example: radius 7 at y 12
            // gives max(2, 7 − 2) = 5.
            int r = Math.max(2, radius - y / 5);
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    // Only the outer ring is placed, so the inside stays open above y 0. Every
                    // fourth layer uses a band block.
                    boolean wall = Math.abs(x) == r || Math.abs(z) == r;
                    if (wall) {
                        level.m_7731_(base.m_7918_(x, y, z),
                                (y % 4 == 0 ? Blocks.f_50074_ : Blocks.f_50333_).m_49966_(), 2);
                    } else if (y == 0) {
                        level.m_7731_(base.m_7918_(x, y, z), Blocks.f_50472_.m_49966_(), 2);
                    }
                }
            }
        }
        // The cap spans 7 layers above the walls: half-width 2 for the first two, 1 for the next
        // two, then single blocks for the last three.
        for (int y = height; y < height + 7; y++) {
            int r = Math.max(0, 2 - (y - height) / 2);
            fill(level, base.m_7918_(-r, y, -r), base.m_7918_(r, y, r), Blocks.f_50074_.m_49966_());
        }
        level.m_7731_(base.m_7918_(0, height + 7, 0), Blocks.f_50489_.m_49966_(), 2);
    }

    /**
     * Fills the inclusive box between two corners, whatever order they are given in. Every block
     * is placed with flag 2, so no neighbour updates are triggered during the build. Example:
     * palace base (-40..40, -2..0, -29..29) is 81 × 3 × 59 = 14,337 blocks.
     */
    private static void fill(ServerLevel level, BlockPos a, BlockPos b, BlockState state) {
        int minX = Math.min(a.m_123341_(), b.m_123341_());
        int maxX = Math.max(a.m_123341_(), b.m_123341_());
        int minY = Math.min(a.m_123342_(), b.m_123342_());
        int maxY = Math.max(a.m_123342_(), b.m_123342_());
        int minZ = Math.min(a.m_123343_(), b.m_123343_());
        int maxZ = Math.max(a.m_123343_(), b.m_123343_());
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    level.m_7731_(new BlockPos(x, y, z), state, 2);
                }
            }
        }
    }

    /**
     * Clears air, 11 wide and 14 tall, along the avenue and through Heimdall's isle. z 92, the
     * centre row, and z 105, the gate plane, are left out so the lock, centre block and doorway
     * survive. The cut opens paths through the sanctum posts, for example the 90° post base at (0,
     * 68, 108) lies inside the third box.
     */
    private static void clearTravelCorridors(ServerLevel level) {
        fill(level, new BlockPos(-5, 69, 61), new BlockPos(5, 82, 91), Blocks.f_50016_.m_49966_());
        fill(level, new BlockPos(-5, 69, 93), new BlockPos(5, 82, 104), Blocks.f_50016_.m_49966_());
        fill(level, new BlockPos(-5, 69, 106), new BlockPos(5, 82, 110), Blocks.f_50016_.m_49966_());
        // The centre block and the lock are placed again last, so they are present whatever the
        // earlier steps put there.
        level.m_7731_(BIFROST_CENTER, Blocks.f_50203_.m_49966_(), 2);
        level.m_7731_(HOFUND_LOCK_POS, ModBlocks.HOFUND_LOCK.get().m_49966_(), 2);
    }

    /**
     * Called every 8 ticks of Asgard time; draws seven coloured dust points circling the Bifrost
     * platform and sometimes plays a sound.
     */
    private static void tickAmbient(ServerLevel level) {
        long now = level.m_46467_();
        // The phase advances 0.08 radians per tick, so 0.64 per call, and the seven points spaced
        // 2π/7 apart turn slowly around a radius of 6.
        double phase = now * .08;
        for (int i = 0; i < 7; i++) {
            double a = phase + i * Math.PI * 2.0 / 7.0;
            // The colour offset grows by 1 each call (now/8), so each point shifts one colour
            // along the rainbow every call.
            DustParticleOptions c = COLORS[(i + (int) (now / 8L)) % COLORS.length];
            level.m_8767_(c, BIFROST_CENTER.m_123341_() + .5 + Math.cos(a) * 6.0,
                    BIFROST_CENTER.m_123342_() + 1.0,
                    BIFROST_CENTER.m_123343_() + .5 + Math.sin(a) * 6.0, 1, .02, .04, .02, 0);
        }
        // This runs only on ticks that are multiples of 8, and 120 is also a multiple of 8, so the
        // sound plays once every 120 ticks.
        if (now % 120L == 0L) {
            level.m_5594_(null, BIFROST_CENTER, SoundEvents.f_11737_, SoundSource.AMBIENT, 0.8F, 1.2F);
        }
    }

    /**
     * A horn or summon journey: when it started on the overworld clock, direction, whether it has
     * the 40-tick horn wait, the origin level and position for a fallback, the companions captured
     * at the start, and the facing to restore on return.
     */
    private record BifrostTravel(UUID playerId, long startTick, boolean toAsgard, boolean delayed,
                                 ResourceKey<Level> originDimension,
                                 List<UUID> companions,
                                 double originX, double originY, double originZ, float yaw, float pitch) {
    }

    /**
     * A journey to chosen coordinates: target level and block-centred landing point, the facing at
     * the start, and the starting y that anchors the lift beam.
     */
    private record SelectedTravel(UUID playerId, long startTick, ResourceKey<Level> target,
                                  double x, double y, double z, float yaw, float pitch, double originY) {
    }
}
