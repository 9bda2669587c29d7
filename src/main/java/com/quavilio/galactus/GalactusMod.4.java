package com.quavilio.galactus;
import com.quavilio.galactus.effect.ModEffects;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.item.ModBlockEntities;
import com.quavilio.galactus.item.ModBlocks;
import com.quavilio.galactus.item.ModCreativeTabs;
import com.quavilio.galactus.item.ModFluidTypes;
import com.quavilio.galactus.item.ModFluids;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.item.ModMenus;
import com.quavilio.galactus.network.GalaxyNetwork;
import com.quavilio.galactus.sound.ModSounds;
import com.quavilio.galactus.villager.ModVillagers;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("galaxy")
public class GalactusMod {
    private static final ResourceKey<Level> DARK_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("galaxy", "dark_dimension"));
    private record TemporaryDimensionPortal(ResourceKey<Level> from,
            BlockPos pos, ResourceKey<Level> to, BlockPos destination, int end) {
    }

    private record RitualWormhole(ResourceKey<Level> from, BlockPos pos, int end) {
    }

    private static final Map<UUID, TemporaryDimensionPortal> PORTAL_GUN_PORTALS = new HashMap<>();


    private static final Map<BlockPos, RitualWormhole> DARK_RITUAL_WORMHOLES = new HashMap<>();

    private static final String DOOMSDAY_EMPEROR_STAGE_TAG_PREFIX = "galaxy_doom_battleworld_stage_";
    private static final int DOOMSDAY_REQUIRED_ANCHOR_ITEMS = 4;
    private static final String DOOMSDAY_FIRE_GOD_HEART_ITEM_ID = "galaxy:fire_god_heart";
    private static final String DOOMSDAY_NETHER_STAR_ITEM_ID = "minecraft:nether_star";
    /**
     * Fixed UUIDs let the same attribute modifier be found and replaced instead of added again.
     */
    private static final UUID DOOMSDAY_MAX_HEALTH_UUID = UUID.fromString("d00d0000-0000-0000-0000-000000000101");
    private static final UUID DOOMSDAY_ARMOR_UUID = UUID.fromString("d00d0000-0000-0000-0000-000000000102");
    private static final UUID DOOMSDAY_TOUGHNESS_UUID = UUID.fromString("d00d0000-0000-0000-0000-000000000103");
    private static final UUID DOOMSDAY_ATTACK_UUID = UUID.fromString("d00d0000-0000-0000-0000-000000000104");
    private static final UUID DOOMSDAY_KNOCKBACK_UUID = UUID.fromString("d00d0000-0000-0000-0000-000000000105");
    private static final UUID DOOMSDAY_SPEED_UUID = UUID.fromString("d00d0000-0000-0000-0000-000000000106");
    private static final String GALAXY_SAVED_DATA_NAME = "galaxy_mod_data";
    private static GalaxySavedData GALAXY_SAVED_DATA = null;
    private static boolean GALAXY_DATA_LOADED = false;
    /**
     * 600 ticks is 30 seconds.
     */
    private static final int VISION_REGEN_DELAY_TICKS = 600;
    private static final int VISION_SHIELD_DURATION_TICKS = 600;
    private static final String VISION_WATCH_MODE_TAG = "galaxy_visionwatch_mode_";
    private static final String SECOND_FORM_TOKEN_BACKUP = "GalaxySecondFormOriginalToken";

    public GalactusMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModFluidTypes.FLUID_TYPES.register(modEventBus); ModFluids.FLUIDS.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModVillagers.POI_TYPES.register(modEventBus);
        ModVillagers.PROFESSIONS.register(modEventBus);
        ModEntities.ENTITIES.register(modEventBus);
        ModCreativeTabs.CREATIVE_TABS.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);
        ModEffects.EFFECTS.register(modEventBus);
        modEventBus.addListener(this::onEntityAttributes);
        modEventBus.addListener(this::commonSetup);
        GalaxyNetwork.register();

        // Registers this instance on the Forge bus so the @SubscribeEvent methods receive game
        // events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private static class ScheduledTask {
        int ticks; final Runnable action;
        ScheduledTask(int ticks, Runnable action) { this.ticks = ticks; this.action = action; }
    }

    private static final List<ScheduledTask> TASKS = new ArrayList<>();

    @SubscribeEvent
    public void onCollectorTrades(VillagerTradesEvent event) {
        if (event.getType() != ModVillagers.COLLECTOR.get()) {
            return;
        }

        Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = event.getTrades();
        // Adds to the level-1 trade list, which must already exist for this profession. The offer
        // has 3 uses, 12 experience and a 0.05 price multiplier.
        trades.get(1).add((trader, random) -> new MerchantOffer(
                new ItemStack(ModItems.TASKMASTER_COMBAT_CHIP.get()),
                new ItemStack(ModItems.INVISIBILITY_CLOAK.get()),
                3,
                12,
                0.05F));
    }

    @SubscribeEvent
    public void onUnemployedVillagerTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Villager villager)) {
            return;
        }

        Level level = villager.m_9236_();
        // Runs on the server only, once every 100 ticks per villager, and only for the profession
        // checked below.
        if (level.m_5776_()
                || villager.f_19797_ % 100 != 0
                || villager.m_6162_()
                || villager.m_7141_().m_35571_() != VillagerProfession.f_35585_) {
            return;
        }

        BlockPos pos = villager.m_20183_();
        BlockPos storage = null;
        int radius = 7;

        // Searches 15 × 7 × 15 blocks around the villager. The labelled break leaves all three
        // loops at the first match.
        search:
        for (int y = -3; y <= 3 && storage == null; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos checked = pos.m_7918_(x, y, z);
                    if (level.m_8055_(checked).m_60713_(ModBlocks.INFINITY_STONE_STORAGE.get())) {
                        storage = checked.m_7949_();
                        break search;
                    }
                }
            }
        }

        if (storage == null) {
            return;
        }

        // The profession is set before the storage block is stored in the villager's memory.
        villager.m_34375_(villager.m_7141_().m_35565_(ModVillagers.COLLECTOR.get()));
        villager.m_6274_().m_21879_(MemoryModuleType.f_26360_,
                GlobalPos.m_122643_(level.m_46472_(), storage));

        if (level instanceof ServerLevel serverLevel) {
            villager.m_35483_(serverLevel);
        }

        serverLevelBroadcastCollectorParticles(villager);
    }

    private static void serverLevelBroadcastCollectorParticles(Villager villager) {
        if (villager.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123748_,
                    villager.m_20185_(), villager.m_20186_() + 1.5D, villager.m_20189_(),
                    18, 0.45D, 0.65D, 0.45D, 0.02D);
        }
    }

    @SubscribeEvent
    public void onInvisibilityCloakTick(LivingEvent.LivingTickEvent event) {
        // The 30-tick effect is renewed every 20 ticks, so it never runs out while the cloak is
        // worn.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.f_19797_ % 20 != 0) {
            return;
        }
        if (hasCurioItem(player, "galaxy:invisibility_cloak")) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 30, 0, false, false, false));
        }
    }

    /**
     * Curios is reached through reflection, so there is no compile-time dependency on it. Any
     * failure, including the mod being absent, returns false. Only "back" is searched, or "body"
     * if "back" does not exist.
     */
    private static boolean hasCurioItem(ServerPlayer player, String wantedId) {
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object helper = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, player);
            Object optional = helper.getClass().getMethod("resolve").invoke(helper);
            if (!(optional instanceof Optional<?> o) || o.isEmpty()) return false;
            Object inv = o.get().getClass().getMethod("getCurios").invoke(o.get());
            if (!(inv instanceof Map<?, ?> map)) return false;
            Object stacks = map.get("back");
            if (stacks == null) stacks = map.get("body");
            if (stacks == null) return false;
            Object itemHandler = stacks.getClass().getMethod("getStacks").invoke(stacks);
            int size = (Integer) itemHandler.getClass().getMethod("getSlots").invoke(itemHandler);
            for (int i = 0; i < size; i++) {
                Object stack = itemHandler.getClass().getMethod("getStackInSlot", int.class).invoke(itemHandler, i);
                if (stack instanceof ItemStack is && wantedId.equals(idOfItem(is))) return true;
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

    /**
     * Unlike hasCurioItem, this searches every slot type and returns the first match. It returns
     * the empty stack when nothing matches or on any failure.
     */
    private static ItemStack findCurioItem(ServerPlayer player, String wantedId) {
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object helper = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, player);
            Object optional = helper.getClass().getMethod("resolve").invoke(helper);
            if (!(optional instanceof Optional<?> o) || o.isEmpty()) return ItemStack.f_41583_;
            Object inv = o.get().getClass().getMethod("getCurios").invoke(o.get());
            if (!(inv instanceof Map<?, ?> map)) return ItemStack.f_41583_;
            for (Object stacksObj : map.values()) {
                Object itemHandler = stacksObj.getClass().getMethod("getStacks").invoke(stacksObj);
                int size = (Integer) itemHandler.getClass().getMethod("getSlots").invoke(itemHandler);
                for (int i = 0; i < size; i++) {
                    Object stack = itemHandler.getClass().getMethod("getStackInSlot", int.class).invoke(itemHandler, i);
                    if (stack instanceof ItemStack is && wantedId.equals(idOfItem(is))) return is;
                }
            }
        } catch (Throwable ignored) { }
        return ItemStack.f_41583_;
    }

    private static boolean hasHulkInhibitor(ServerPlayer player) {
        return !findCurioItem(player, "galaxy:hulk_inhibitor").m_41619_();
    }

    private static boolean hasActiveHulkInhibitor(ServerPlayer player) {
        if (!hasHulkInhibitor(player)) return false;
        long disabledUntil = player.getPersistentData().m_128454_("GalaxyHulkInhibitorDisabledUntil");
        // A missing key reads as 0, so a worn inhibitor counts as active until a later tick is
        // stored.
        return disabledUntil <= player.f_8924_.m_129921_();
    }

    @SubscribeEvent
    public void migrateGalaxyAbilityTrees(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag data = player.getPersistentData();

        // A player who has the Hulk power loaded but is not transformed starts without rage.
        if (player.m_19880_().contains("galaxy_hulk_power_loaded")
                && !player.m_19880_().contains("galaxy_hulk_transformed")) {
            data.m_128405_("GalaxyHulkRage", 0);
            data.m_128379_("GalaxyHulkRampageArmed", false);
            data.m_128473_("GalaxyHulkRampageUntil");
        }

        // One-time migration per player. The flag is set before unlocking, so the unlock is not
        // repeated at later logins.
        if (data.m_128471_("GalaxyAbilitiesUnlockedV5")) return;

        data.m_128379_("GalaxyAbilitiesUnlockedV5", true);
        UUID id = player.m_20148_();
        unlockEveryGalaxyAbility(player);
        // Unlock once more after a short delay, using the player looked up again by UUID.
        TASKS.add(new ScheduledTask(40, () -> {
            ServerPlayer fresh = player.f_8924_.m_6846_().m_11259_(id);
            if (fresh != null) unlockEveryGalaxyAbility(fresh);
        }));
    }

    private static void unlockEveryGalaxyAbility(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return;
        String nick = player.m_36316_().getName();
        // Only ids in the galaxy namespace are unlocked, one console command per id.
        for (String id : getAllPalladiumPowerIds(player.f_8924_)) {
            if (!id.startsWith("galaxy:")) continue;
            runConsoleCommand(player.f_8924_, "ability unlock " + nick + " "
                    + id + " all");
        }
    }

    public static void openPortalGunPortal(ServerPlayer player, String targetId) {
        ResourceLocation id = ResourceLocation.m_135820_(targetId);
        // An unparsable id gives no portal and no message.
        if (id == null) return;
        ResourceKey<Level> target = ResourceKey.m_135785_(Registries.f_256858_, id);
        ServerLevel targetLevel = player.f_8924_.m_129880_(target);
        if (targetLevel == null) {
            player.m_213846_(Component.m_237113_("§cИзмерение недоступно."));
            return;
        }
        Vec3 look = player.m_20154_();
        // The portal stands 3 blocks out along the look direction, one block below eye height.
        BlockPos pos = BlockPos.m_274561_(player.m_20185_() + look.f_82479_ * 3.0,
                player.m_20188_() - 1.0 + look.f_82480_ * 3.0,
                player.m_20189_() + look.f_82481_ * 3.0);
        // The destination comes from the player's position at the moment of opening, not from the
        // portal's position.
        BlockPos dest = scaledDimensionArrival(player.m_284548_(), targetLevel, player.m_20183_());
        // Keyed by player UUID, so each player has at most one portal and opening another replaces
        // it. The end is 200 ticks ahead, which is the 10 seconds the message states at 20 ticks
        // per second.
        PORTAL_GUN_PORTALS.put(player.m_20148_(), new TemporaryDimensionPortal(
                player.m_284548_().m_46472_(), pos, target, dest,
                player.f_8924_.m_129921_() + 200));
        player.m_213846_(Component.m_237113_("§dВременный портал открыт на 10 секунд: " + id));
    }

    @SubscribeEvent
    public void onDarkRitual(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !player.m_6144_()) return;
        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50201_)
                || !event.getItemStack().m_150930_(Items.f_42545_)) return;
        BlockPos c = event.getPos();
        // All four horizontal directions must have the required block two steps out. The first
        // miss ends the handler before anything is consumed.
        for (Direction d : new Direction[]{Direction.NORTH, Direction.SOUTH,
                Direction.EAST, Direction.WEST}) {
            if (!event.getLevel().m_8055_(c.m_5484_(d, 2))
                    .m_60713_(Blocks.f_50723_)) return;
        }
        if (!player.m_7500_()) event.getItemStack().m_41774_(1);
        // Keyed by the clicked block, so repeating the ritual there replaces the wormhole and
        // restarts its 100-tick timer.
        DARK_RITUAL_WORMHOLES.put(c.m_7949_(), new RitualWormhole(
                player.m_284548_().m_46472_(), c.m_6630_(2),
                player.f_8924_.m_129921_() + 100));
        // Cancelling stops the normal block interaction from running as well.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        player.m_213846_(Component.m_237113_("§5Ритуал начался. Червоточина затягивает всё вокруг!"));
    }

    @SubscribeEvent
    public void tickTemporaryDimensionPortals(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        int now = server.m_129921_();

        // Portals and wormholes are only processed every other tick.
        if ((now & 1) != 0) return;

        // An expired portal is removed before its levels are looked up.
        Iterator<TemporaryDimensionPortal> pi = PORTAL_GUN_PORTALS.values().iterator();
        while (pi.hasNext()) {
            TemporaryDimensionPortal p = pi.next();
            if (now >= p.end) {
                pi.remove();
                continue;
            }
            ServerLevel from = server.m_129880_(p.from);
            ServerLevel to = server.m_129880_(p.to);
            // A portal whose source or target level cannot be found is dropped rather than kept.
            if (from == null || to == null) {
                pi.remove();
                continue;
            }
            drawDarkPortal(from, p.pos);
            teleportEntitiesThroughPortal(server, from, p.pos, to, p.destination,
                    p.to.m_135782_().toString(), true);
        }

        Iterator<RitualWormhole> wi = DARK_RITUAL_WORMHOLES.values().iterator();
        while (wi.hasNext()) {
            RitualWormhole w = wi.next();
            ServerLevel from = server.m_129880_(w.from);
            ServerLevel dark = server.m_129880_(DARK_DIMENSION);
            if (from == null || dark == null || now >= w.end) {
                wi.remove();
                continue;
            }
            drawDarkPortal(from, w.pos);
            AABB area = new AABB(w.pos).m_82400_(10.0D);
            for (Entity e : from.m_6249_(null, area, x ->
                    x instanceof LivingEntity || x instanceof ItemEntity)) {
                Vec3 v = Vec3.m_82512_(w.pos).m_82546_(e.m_20182_());
                // Entities already near the centre are left alone so the pull does not jitter back
                // and forth around the point.
                if (v.m_82556_() > 0.3D) {
                    // The pull is 0.18 blocks per tick toward the centre. The vertical part is cut
                    // to 0.35 of that, about 0.063, so the pull is mostly sideways.
                    v = v.m_82541_().m_82490_(0.18D);
                    e.m_5997_(v.f_82479_, v.f_82480_ * 0.35D, v.f_82481_);
                    e.f_19864_ = true;
                }
            }
            // A wormhole lasts 100 ticks from the ritual. Only in its last 35 ticks (65 to 99
            // after the start, even ticks only) does it move entities to the dark dimension.
            // Before that it only pulls them in.
            if (now >= w.end - 35) teleportEntitiesThroughPortal(server, from,
                    w.pos, dark, safeDimensionArrival(dark),
                    "Тёмное измерение", true);
        }
    }

    private static void drawDarkPortal(ServerLevel level, BlockPos pos) {
        level.m_8767_(ParticleTypes.f_123789_, pos.m_123341_() + .5,
                pos.m_123342_() + .6, pos.m_123343_() + .5, 70, 1.1, 1.1, 1.1, .12);
        level.m_8767_(ParticleTypes.f_123745_, pos.m_123341_() + .5,
                pos.m_123342_() + .6, pos.m_123343_() + .5, 8, .8, .8, .8, .02);
    }

    private static BlockPos scaledDimensionArrival(ServerLevel from, ServerLevel to,
            BlockPos source) {
        if (to.m_46472_().equals(DARK_DIMENSION)) {
            prepareDarkArena(to);
            // The dark dimension ignores the source position. Arrival is always 0, 80, 0, after
            // the arena has been prepared.
            return new BlockPos(0, 80, 0);
        }
        // Ratio of the two dimensions' coordinate scales. For example, going from scale 1 to scale
        // 8 gives 0.125, so x = 800 arrives at x = 100. The result is clamped to ±29,999,900
        // before rounding.
        double scale = from.m_6042_().f_63859_() / to.m_6042_().f_63859_();
        int x = (int) Math.round(Mth.m_14008_(source.m_123341_() * scale,
                -2.99999E07, 2.99999E07));
        int z = (int) Math.round(Mth.m_14008_(source.m_123343_() * scale,
                -2.99999E07, 2.99999E07));
        to.m_46865_(new BlockPos(x, 64, z));
        int top;
        if (to.m_46472_().equals(Level.f_46429_)) {
            // In the Nether the scan starts at a fixed height instead of the heightmap.
            top = Math.min(120, to.m_151558_() - 3);
        } else {
            top = to.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // Starts 8 above the heightmap but at most 3 below the build limit, so the two blocks
            // checked above the floor stay inside the world.
            top = Math.min(top + 8, to.m_151558_() - 3);
        }
        // Scans downward for a floor with two passable blocks above it and returns the block just
        // above the floor.
        for (int y = top; y >= to.m_141937_() + 1; y--) {
            BlockPos floor = new BlockPos(x, y, z);
            if (to.m_8055_(floor).m_280555_()
                    && to.m_8055_(floor.m_7494_()).m_60812_(to, floor.m_7494_()).m_83281_()
                    && to.m_8055_(floor.m_6630_(2)).m_60812_(to, floor.m_6630_(2)).m_83281_()) {
                return floor.m_7494_();
            }
        }
        // Used when no floor was found: the height is 64, or two above the minimum height if that
        // is higher.
        return new BlockPos(x, Math.max(to.m_141937_() + 2, 64), z);
    }

    private static BlockPos safeDimensionArrival(ServerLevel level) {
        prepareDarkArena(level);
        return new BlockPos(0, 80, 0);
    }

    private static class GalaxySavedData extends SavedData {
        private CompoundTag data = new CompoundTag();

        static GalaxySavedData load(CompoundTag tag) {
            GalaxySavedData saved = new GalaxySavedData();
            // Keeps a copy of the loaded tag rather than the tag it was given.
            saved.data = tag.m_6426_();
            return saved;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // Saving rebuilds the tag from current state and keeps a copy, so the field matches
            // the most recent save.
            CompoundTag current = createGalaxySavedDataTag();
            for (String key : current.m_128431_()) {
                tag.m_128365_(key, current.m_128423_(key));
            }
            data = current.m_6426_();
            return tag;
        }
    }

}
