package com.quavilio.galactus;
import com.quavilio.galactus.entity.GorrBossEntity;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.world.GalaxyBossStateData;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge entry point for the "galaxy" mod. All state below is static and outlives a single server
 * in the same JVM, so onServerStopping has to reset every field.
 */
@Mod("galaxy")
public class GalactusMod {
    /**
     * Portal and wormhole registries are cleared on server stop so no entries carry into the next
     * world.
     */
    private static final Map<UUID, TemporaryDimensionPortal> PORTAL_GUN_PORTALS = new HashMap<>();
    private static final Map<BlockPos, RitualWormhole> DARK_RITUAL_WORMHOLES = new HashMap<>();
    private static boolean DARK_ARENA_PREPARED = false;
    private static UUID ACTIVE_DORMAMMU = null;
    private static final ResourceKey<Level> EGO_PLANET_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("galaxy", "ego_planet"));

    private static EgoPlanetBuildJob EGO_PLANET_BUILD_JOB = null;

    private static final BlockPos NECROSWORD_POS = new BlockPos(-33333, 96, 33333);

    private static GalaxySavedData GALAXY_SAVED_DATA = null;
    private static boolean GALAXY_DATA_LOADED = false;

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Must run before GALAXY_SAVED_DATA is nulled below, or there is nothing left to mark.
        markGalaxyDataDirty(event.getServer());
        ServerLevel egoLevel = event.getServer().m_129880_(EGO_PLANET_DIMENSION);
        // Chunks are released only when a build job exists and the level is loaded. The job
        // reference is dropped either way.
        if (egoLevel != null && EGO_PLANET_BUILD_JOB != null) {
            releaseEgoBuildChunks(egoLevel);
        }
        EGO_PLANET_BUILD_JOB = null;
        PORTAL_GUN_PORTALS.clear();
        DARK_RITUAL_WORMHOLES.clear();
        DARK_ARENA_PREPARED = false;
        ACTIVE_DORMAMMU = null;
        GALAXY_DATA_LOADED = false;
        GALAXY_SAVED_DATA = null;
    }

    /**
     * Does nothing for a null player, a null f_8924_, or a player with no stack that
     * isNecroswordStack accepts.
     */
    private static void handleNecroswordOwnerTick(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return;

        boolean holdsNecrosword = false;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (isNecroswordStack(player.m_150109_().m_8020_(i))) {
                holdsNecrosword = true;
                break;
            }
        }
        if (!holdsNecrosword) return;

        // Runs on every call while the sword is held, not just the first time.
        grantAdvancementById(player, "galaxy:necrosword/godslayer");

        // The effect lasts 60 ticks and is reapplied every 80 ticks. Applied at tick 0, it ends at
        // 60 and returns at 80, leaving a 20-tick gap in each cycle.
        if (player.f_8924_.m_129921_() % 80 == 0) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 60, 0, false, false));
        }
    }

    private static void ensureNecroswordStructure(MinecraftServer server) {
        if (server == null) return;
        ServerLevel level = server.m_129783_();
        BlockPos c = NECROSWORD_POS;
        // >> 4 floors toward negative infinity, so x -33333 gives -2084 and z 33333 gives 2083.
        // The true passed here is reversed by the false at the end of the method.
        level.m_8602_(c.m_123341_() >> 4, c.m_123343_() >> 4, true);
        level.m_46865_(c);

        // The block placed at c further down acts as the marker. Once it exists, later calls skip
        // the rebuild and only refresh the entities.
        boolean shouldBuildStructure = !level.m_8055_(c).m_60713_(Blocks.f_50729_);

        if (shouldBuildStructure) {
            // Clears a 13 x 6 x 13 box (1014 positions) from c up to five blocks above it.
            for (int x = -6; x <= 6; x++) {
                for (int y = 0; y <= 5; y++) {
                    for (int z = -6; z <= 6; z++) {
                        level.m_7731_(c.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }

            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    // The floor is a disc of radius 6.2. (6,1) is about 6.08 from the centre and
                    // is kept, while (6,2) is about 6.32 and is skipped. The raised ring needs
                    // dist > 5.0, so (5,0) is left out and (5,1), at about 5.10, is included.
                    double dist = Math.sqrt(x * x + z * z);
                    if (dist > 6.2) continue;
                    level.m_7731_(c.m_7918_(x, -2, z), Blocks.f_152589_.m_49966_(), 3);
                    level.m_7731_(c.m_7918_(x, -1, z), Blocks.f_50735_.m_49966_(), 3);
                    if (dist > 5.0) level.m_7731_(c.m_7918_(x, 0, z), Blocks.f_50730_.m_49966_(), 3);
                }
            }
            // The single-block placements come after the loops so they overwrite whatever the
            // loops set at the same positions.
            level.m_7731_(c.m_7495_(), Blocks.f_50723_.m_49966_(), 3);

            level.m_7731_(c, Blocks.f_50729_.m_49966_(), 3);
            level.m_7731_(c.m_7494_(), Blocks.f_50721_.m_49966_(), 3);
            level.m_7731_(c.m_6630_(2), Blocks.f_50016_.m_49966_(), 3);

            for (Direction dir : Direction.Plane.HORIZONTAL) {
                level.m_7731_(c.m_5484_(dir, 3), Blocks.f_50682_.m_49966_(), 3);
                level.m_7731_(c.m_5484_(dir, 4), Blocks.f_152593_.m_49966_(), 3);
                level.m_7731_(c.m_5484_(dir, 2).m_7494_(), Blocks.f_50723_.m_49966_(), 3);
            }
        }

        boolean claimedByCompanion = false;
        try {
            for (ServerPlayer player : new java.util.ArrayList<>(server.m_6846_().m_11314_())) {
                for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                    if (isNecroswordStack(player.m_150109_().m_8020_(i))) {
                        claimedByCompanion = true;
                        break;
                    }
                }
                if (claimedByCompanion) break;
            }
        } catch (Exception ignored) {
        }

        boolean hasAltarSword = !level.m_6443_(ItemEntity.class, new AABB(c).m_82400_(8.0),
                item -> item.m_32055_() != null && isNecroswordStack(item.m_32055_())
        ).isEmpty();

        // Removes old tagged altar entities within 5 blocks before a display is recreated. The tag
        // must match the one set on the new display.
        level.m_6443_(ItemEntity.class, new AABB(c).m_82400_(5.0),
                e -> e.m_19880_().contains("galaxy_necrosword_altar_display")
        ).forEach(net.minecraft.world.entity.Entity::m_146870_);
        level.m_6443_(ArmorStand.class, new AABB(c).m_82400_(5.0),
                e -> e.m_19880_().contains("galaxy_necrosword_altar_display")
        ).forEach(net.minecraft.world.entity.Entity::m_146870_);
        level.m_6443_(Display.ItemDisplay.class, new AABB(c).m_82400_(5.0),
                e -> e.m_19880_().contains("galaxy_necrosword_altar_display")
        ).forEach(net.minecraft.world.entity.Entity::m_146870_);
        if (level.m_8055_(c.m_6630_(2)).m_60713_(Blocks.f_152524_)) level.m_7731_(c.m_6630_(2), Blocks.f_50016_.m_49966_(), 3);

        // The display is only set up while the block the break handler watches is still above c.
        if (level.m_8055_(c.m_7494_()).m_60713_(Blocks.f_50721_)) {
            boolean displayExists = !level.m_6443_(Display.ItemDisplay.class, new AABB(c).m_82400_(5.0),
                    e -> e.m_19880_().contains("galaxy_necrosword_altar_display")
            ).isEmpty();
            
            if (!displayExists) {
                Display.ItemDisplay display = new Display.ItemDisplay(EntityType.f_268643_, level);
                net.minecraft.nbt.CompoundTag nbt = display.m_20240_(new net.minecraft.nbt.CompoundTag());
                nbt.m_128365_("item", createNecroswordStack().m_41739_(new net.minecraft.nbt.CompoundTag()));
                nbt.m_128359_("item_display", "fixed");
                nbt.m_128365_("transformation", createNecroswordDisplayTransform());
                display.m_20258_(nbt);
                // Centred on the block with +0.5 and floated 2.35 above c.
                display.m_6034_(c.m_123341_() + 0.5, c.m_123342_() + 2.35, c.m_123343_() + 0.5);
                display.m_20242_(true);
                display.m_20331_(true);
                display.m_146915_(false);
                display.m_20049_("galaxy_necrosword_altar_display");
                level.m_7967_(display);
            }
        }

        // Reverses the true passed to the same call at the start of the method.
        level.m_8602_(c.m_123341_() >> 4, c.m_123343_() >> 4, false);
    }

    @SubscribeEvent
    public void onNecroswordAltarBreak(net.minecraftforge.event.level.BlockEvent.BreakEvent event) {
        // Acts only for a server player, only in the f_46428_ level, and only for an f_50721_
        // block one above NECROSWORD_POS.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!level.m_46472_().equals(Level.f_46428_)) return;
        if (!event.getPos().equals(NECROSWORD_POS.m_7494_())) return;
        
        if (!event.getState().m_60713_(Blocks.f_50721_)) return;

        GalaxyBossStateData bossHistory = GalaxyBossStateData.get(level.m_7654_());
        // The guardian spawns once per saved boss state. Any later break of the altar block is
        // cancelled.
        if (bossHistory.wasSpawned("gorr_guardian")) {
            event.setCanceled(true);
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§7Горр этого подземелья уже был пробуждён."), true);
            return;
        }
        // A living Gorr within 96 blocks of the altar also cancels the break.
        boolean gorrStillAlive = !level.m_6443_(GorrBossEntity.class, new AABB(NECROSWORD_POS).m_82400_(96.0), net.minecraft.world.entity.Entity::m_6084_).isEmpty();
        if (gorrStillAlive) {
            event.setCanceled(true);
            player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§4Горр уже пробуждён."));
            return;
        }

        level.m_6443_(ArmorStand.class, new AABB(NECROSWORD_POS).m_82400_(5.0),
                e -> e.m_19880_().contains("galaxy_necrosword_altar_display")
        ).forEach(net.minecraft.world.entity.Entity::m_146870_);
        level.m_6443_(Display.ItemDisplay.class, new AABB(NECROSWORD_POS).m_82400_(5.0),
                e -> e.m_19880_().contains("galaxy_necrosword_altar_display")
        ).forEach(net.minecraft.world.entity.Entity::m_146870_);

        // markSpawned runs only when the entity is created. If it comes back null, the block still
        // breaks and the spawn is not recorded.
        GorrBossEntity gorr = ModEntities.GORR_BOSS.get().m_20615_(level);
        if (gorr != null) {
            // The yaw is the player's plus 180 degrees.
            gorr.m_7678_(NECROSWORD_POS.m_123341_() + 0.5, NECROSWORD_POS.m_123342_() + 2.0, NECROSWORD_POS.m_123343_() + 0.5, player.m_146908_() + 180.0f, 0.0f);
            gorr.setDungeonHome(NECROSWORD_POS);
            gorr.m_6710_(player);
            gorr.m_20049_("galaxy_necrosword_guardian");
            level.m_7967_(gorr);
            bossHistory.markSpawned("gorr_guardian");
            level.m_5594_(null, NECROSWORD_POS, SoundEvents.f_12563_, SoundSource.HOSTILE, 4.0f, 0.65f);
            level.m_8767_((net.minecraft.core.particles.SimpleParticleType) net.minecraft.core.particles.ParticleTypes.f_123765_, gorr.m_20185_(), gorr.m_20186_() + 1.0, gorr.m_20189_(), 180, 2.5, 2.0, 2.5, 0.08);
        }
    }

    @SubscribeEvent
    public void onNecroswordDisplayInteract(net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract event) {
        // Altar stands never react to a plain entity click.
        if (!(event.getTarget() instanceof ArmorStand stand)) return;
        if (!stand.m_19880_().contains("galaxy_necrosword_altar_display")) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
    }

    @SubscribeEvent
    public void onNecroswordDisplayInteractSpecific(net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteractSpecific event) {
        // Altar stands are always refused here. Only dropped-obelisk stands can be picked up.
        if (event.getTarget() instanceof ArmorStand stand && stand.m_19880_().contains("galaxy_necrosword_altar_display")) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
            return;
        }
        if (!(event.getTarget() instanceof ArmorStand stand) || !stand.m_19880_().contains("galaxy_necrosword_dropped_obelisk")) return;
        event.setCanceled(true);
        // Other-hand events are consumed as SUCCESS without doing anything, so the pickup runs
        // only on the main-hand event.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level rawLevel = event.getLevel();
        if (!(rawLevel instanceof ServerLevel level)) return;
        if (!hasHorrificAdvancement(player)) {
            event.setCancellationResult(InteractionResult.FAIL);
            player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§4Некромеч отвергает тебя. Нужно достижение §cУжаснейший§4."));
            return;
        }
        ItemStack sword = createNecroswordStack();
        // The sword is inserted first, and the obelisk is removed only after that succeeds. With a
        // full inventory, the obelisk stays where it is.
        if (!player.m_150109_().m_36054_(sword)) {
            event.setCancellationResult(InteractionResult.FAIL);
            player.m_213846_(net.minecraft.network.chat.Component.m_237113_("§cОсвободи место в инвентаре, чтобы забрать Некромеч."));
            return;
        }
        // The box around the stand is grown by 1.2, 1.5, 1.2. That reaches the display placed 0.2
        // above the stand by placeNecroswordObelisk.
        level.m_6443_(Display.ItemDisplay.class,
                stand.m_20191_().m_82377_(1.2, 1.5, 1.2),
                e -> e.m_19880_().contains("galaxy_necrosword_dropped_obelisk")
        ).forEach(net.minecraft.world.entity.Entity::m_146870_);
        stand.m_146870_();
        grantAdvancementById(player, "galaxy:necrosword/godslayer");
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12377_.m_203334_(),
                SoundSource.PLAYERS, 1.0f, 0.8f);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    /**
     * Every stack built here carries GalaxyUniqueNecrosword = true and enchantment f_44986_ at
     * level 10.
     */
    private static ItemStack createNecroswordStack() {
        ItemStack stack = new ItemStack(ModItems.NECROSWORD.get());
        stack.m_41714_(net.minecraft.network.chat.Component.m_237113_("§0Некромеч"));
        stack.m_41784_().m_128379_("GalaxyUniqueNecrosword", true);
        stack.m_41663_(net.minecraft.world.item.enchantment.Enchantments.f_44986_, 10);
        return stack;
    }

    /**
     * The left rotation is the quaternion (x, y, z, w) = (0, 0, -sin 67.5 degrees, cos 67.5
     * degrees), a -135 degree turn about Z. The right rotation is the identity. The model is
     * scaled by 1.4 and shifted 0.08 along X.
     */
    private static net.minecraft.nbt.CompoundTag createNecroswordDisplayTransform() {
        net.minecraft.nbt.CompoundTag nbt = new net.minecraft.nbt.CompoundTag();
        net.minecraft.nbt.ListTag translation = new net.minecraft.nbt.ListTag();
        translation.add(net.minecraft.nbt.FloatTag.m_128566_(0.08f));
        translation.add(net.minecraft.nbt.FloatTag.m_128566_(0.0f));
        translation.add(net.minecraft.nbt.FloatTag.m_128566_(0.0f));
        net.minecraft.nbt.ListTag leftRot = new net.minecraft.nbt.ListTag();
        leftRot.add(net.minecraft.nbt.FloatTag.m_128566_(0.0f));
        leftRot.add(net.minecraft.nbt.FloatTag.m_128566_(0.0f));
        leftRot.add(net.minecraft.nbt.FloatTag.m_128566_(-0.9238795f));
        leftRot.add(net.minecraft.nbt.FloatTag.m_128566_(0.38268343f));
        net.minecraft.nbt.ListTag scale = new net.minecraft.nbt.ListTag();
        scale.add(net.minecraft.nbt.FloatTag.m_128566_(1.4f));
        scale.add(net.minecraft.nbt.FloatTag.m_128566_(1.4f));
        scale.add(net.minecraft.nbt.FloatTag.m_128566_(1.4f));
        net.minecraft.nbt.ListTag rightRot = new net.minecraft.nbt.ListTag();
        rightRot.add(net.minecraft.nbt.FloatTag.m_128566_(0.0f));
        rightRot.add(net.minecraft.nbt.FloatTag.m_128566_(0.0f));
        rightRot.add(net.minecraft.nbt.FloatTag.m_128566_(0.0f));
        rightRot.add(net.minecraft.nbt.FloatTag.m_128566_(1.0f));
        nbt.m_128365_("translation", translation);
        nbt.m_128365_("left_rotation", leftRot);
        nbt.m_128365_("scale", scale);
        nbt.m_128365_("right_rotation", rightRot);
        return nbt;
    }
    /**
     * Returns silently for a null level, a null sword or a stack that is not a necrosword. The
     * display and the stand share one tag, which the interact handler relies on.
     */
    public static void placeNecroswordObelisk(ServerLevel level, BlockPos requestedPos, ItemStack sword) {
        if (level == null || sword == null || !isNecroswordStack(sword)) return;
        // Uses requestedPos when its state passes m_247087_. Otherwise it uses the position one
        // block above.
        BlockPos base = level.m_8055_(requestedPos).m_247087_() ? requestedPos : requestedPos.m_7494_();
        Display.ItemDisplay display = new Display.ItemDisplay(EntityType.f_268643_, level);
        net.minecraft.nbt.CompoundTag nbt = display.m_20240_(new net.minecraft.nbt.CompoundTag());
        // The copy is cut to one item, so the display never shows a stack count.
        ItemStack displayStack = sword.m_41777_();
        displayStack.m_41764_(1);
        nbt.m_128365_("item", displayStack.m_41739_(new net.minecraft.nbt.CompoundTag()));
        nbt.m_128359_("item_display", "fixed");
        nbt.m_128365_("transformation", createNecroswordDisplayTransform());
        display.m_20258_(nbt);
        display.m_6034_(base.m_123341_() + 0.5, base.m_123342_() + 0.15, base.m_123343_() + 0.5);
        display.m_20242_(true);
        display.m_20331_(true);
        display.m_146915_(false);
        display.m_20049_("galaxy_necrosword_dropped_obelisk");
        level.m_7967_(display);
        ArmorStand obelisk = new ArmorStand(level, base.m_123341_() + 0.5, base.m_123342_() - 0.05, base.m_123343_() + 0.5);
        obelisk.m_6842_(true);
        obelisk.m_20242_(true);
        obelisk.m_20331_(true);
        obelisk.m_20049_("galaxy_necrosword_dropped_obelisk");
        level.m_7967_(obelisk);
        level.m_5594_(null, base, SoundEvents.f_12200_, SoundSource.BLOCKS, 1.0f, 0.65f);
    }
    /**
     * ticksLeft counts re-checks, not ticks. 100 re-checks at 2 ticks each wait at most 200 ticks,
     * and then the obelisk is placed wherever the item is, even in mid-air.
     */
    private static void waitForNecroswordLanding(ItemEntity item, ItemStack sword, int ticksLeft) {
        // Re-check every 2 ticks until the item lands or the check budget runs out
        schedule(2, () -> {
            // Stops when the item is gone, removed, or its level has f_46443_ set. The cast below
            // depends on this check.
            if (item == null || item.m_9236_().f_46443_ || item.m_213877_()) return;
            if (!item.m_20096_() && ticksLeft > 0) {
                waitForNecroswordLanding(item, sword, ticksLeft - 1);
                return;
            }
            ServerLevel level = (ServerLevel) item.m_9236_();
            BlockPos landing = item.m_20183_();
            // The item is removed before placing. The obelisk uses the separate one-item copy
            // taken when the sword was tossed.
            item.m_146870_();
            placeNecroswordObelisk(level, landing, sword);
        });
    }

    @SubscribeEvent
    public void onPersonalMusicPlayerToss(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getEntity().m_32055_();
        if (!stack.m_150930_(ModItems.MUSIC_PLAYER.get())) return;
        stopPersonalMusic(player);
    }

    @SubscribeEvent
    public void onNecroswordToss(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        ItemEntity item = event.getEntity();
        if (!isNecroswordStack(item.m_32055_())) return;
        // The copy is taken now because the item entity is discarded once it lands.
        ItemStack sword = item.m_32055_().m_41777_();
        sword.m_41764_(1);
        // Keep the tossed sword unpickable and non-despawning until it turns into an obelisk
        item.m_32010_(32767);
        item.m_149678_();
        item.m_20049_("galaxy_necrosword_pending_obelisk");
        waitForNecroswordLanding(item, sword, 100);
    }

    /**
     * Fires for any tosser, not only players. The chat line is sent only when a server player
     * threw the injection.
     */
    @SubscribeEvent
    public void onRedHulkRitualInjectionToss(ItemTossEvent event) {
        ItemEntity injection = event.getEntity();
        if (injection == null) return;
        if (!injection.m_32055_().m_150930_(ModItems.HULK_INJECTION.get())) return;
        injection.m_20049_("galaxy_red_hulk_ritual_candidate");
        injection.m_32010_(40);
        if (event.getPlayer() instanceof ServerPlayer player) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§4Инъекция начинает кипеть от жара ритуального ядра..."), true);
        }
        checkRedHulkRitual(injection, 120);
    }

}
