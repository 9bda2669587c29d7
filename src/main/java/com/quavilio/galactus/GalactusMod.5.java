package com.quavilio.galactus;
import com.quavilio.galactus.entity.ChitauriBruteEntity;
import com.quavilio.galactus.entity.ChitauriDemolisherEntity;
import com.quavilio.galactus.entity.ChitauriFlyerEntity;
import com.quavilio.galactus.entity.ChitauriLeviathanEntity;
import com.quavilio.galactus.entity.ChitauriRamLeviathanEntity;
import com.quavilio.galactus.entity.ChitauriShooterEntity;
import com.quavilio.galactus.entity.ChitauriSoldierEntity;
import com.quavilio.galactus.entity.DoctorDoomBossEntity;
import com.quavilio.galactus.entity.DoomBotEntity;
import com.quavilio.galactus.entity.DoomDroneEntity;
import com.quavilio.galactus.entity.DormammuBossEntity;
import com.quavilio.galactus.entity.DormammuMinionEntity;
import com.quavilio.galactus.entity.EgoBossEntity;
import com.quavilio.galactus.entity.FireGodBossEntity;
import com.quavilio.galactus.entity.GorrBossEntity;
import com.quavilio.galactus.entity.HeimdallEntity;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.entity.RedHulkBossEntity;
import com.quavilio.galactus.entity.SurturBossEntity;
import com.quavilio.galactus.entity.TaskmasterEntity;
import com.quavilio.galactus.item.ModBlocks;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.villager.ModVillagers;
import com.quavilio.galactus.world.GalaxyBossStateData;
import com.google.common.collect.ImmutableSet;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.brewing.IBrewingRecipe;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod("galaxy")
public class GalactusMod {

    private static final ResourceKey<Level> DARK_DIMENSION = ResourceKey.m_135785_(
            Registries.f_256858_,
            new ResourceLocation("galaxy", "dark_dimension")
    );
    /**
     * This flag is static and never saved. The arena is built at most once per running server,
     * regardless of which world is loaded, and it is set before building so a failure part-way is
     * not retried.
     */
    private static boolean DARK_ARENA_PREPARED = false;
    /**
     * This lives only in memory and is null when no living boss is known. It is not written to the
     * world.
     */
    private static UUID ACTIVE_DORMAMMU = null;

    private static class GalaxyBrewingRecipe implements IBrewingRecipe {
        private final Item input;
        private final Item ingredient;
        private final Item output;

        GalaxyBrewingRecipe(Item input, Item ingredient, Item output) {
            this.input = input;
            this.ingredient = ingredient;
            this.output = output;
        }

        @Override
        public boolean isInput(ItemStack stack) {
            // Matching is by item only, so any stack of the item qualifies whatever else it
            // carries.
            return stack != null && stack.m_150930_(input);
        }

        @Override
        public boolean isIngredient(ItemStack stack) {
            return stack != null && stack.m_150930_(ingredient);
        }

        @Override
        public ItemStack getOutput(ItemStack inputStack, ItemStack ingredientStack) {
            if (isInput(inputStack) && isIngredient(ingredientStack)) {
                // Each result is a single fresh item with no data copied from the input.
                return new ItemStack(output);
            }
            // The empty stack tells the brewing stand that this pair does not brew.
            return ItemStack.f_41583_;
        }
    }

    private static void prepareDarkArena(ServerLevel level) {
        if (DARK_ARENA_PREPARED) {
            return;
        }
        DARK_ARENA_PREPARED = true;
        int y = 79;
        int radius = 30;

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int distSq = x * x + z * z;
                if (distSq > radius * radius) {
                    continue;
                }

                // Cells with distSq above 729 (27 squared) form the rim, from just over 27 out to
                // 30 blocks. Inside it, distSq % 47 < 4 scatters the accent block. For example, 47
                // gives 0 and gets the accent, while 52 gives 5 and does not.
                var block = distSq > 729 || distSq % 47 < 4
                        ? net.minecraft.world.level.block.Blocks.f_50723_
                        : net.minecraft.world.level.block.Blocks.f_50735_;
                // This centre patch covers radius below 6. For example, (3, 5) gives 34.
                if (distSq < 36) {
                    block = net.minecraft.world.level.block.Blocks.f_50080_;
                }
                level.m_7731_(new net.minecraft.core.BlockPos(x, y, z), block.m_49966_(), 3);
            }
        }

        // The axis spokes sit at 24. The diagonal spokes at (17, 17) give distSq 578, about 24.04,
        // so all eight pillars stand at nearly the same radius, inside the rim at 27.
        int[][] spokes = {
                {24, 0}, {-24, 0}, {0, 24}, {0, -24},
                {17, 17}, {17, -17}, {-17, 17}, {-17, -17}
        };
        for (int[] spoke : spokes) {
            // Each pillar is six blocks tall above the floor at y 79. Only the top block differs.
            for (int height = 1; height <= 6; height++) {
                var pillar = height == 6
                        ? net.minecraft.world.level.block.Blocks.f_50724_
                        : net.minecraft.world.level.block.Blocks.f_50737_;
                level.m_7731_(new net.minecraft.core.BlockPos(spoke[0], y + height, spoke[1]),
                        pillar.m_49966_(), 3);
            }
        }

        // This loop runs after the disc and overwrites cells with distSq from 36 to 49, a ring at
        // radius 6 to 7 around the centre patch. For example, (6, 0) gives 36 and (7, 0) gives 49.
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                if (x * x + z * z >= 36 && x * x + z * z <= 49) {
                    level.m_7731_(new net.minecraft.core.BlockPos(x, y, z),
                            net.minecraft.world.level.block.Blocks.f_50706_.m_49966_(), 3);
                }
            }
        }
    }

    private static void ensureDormammu(ServerLevel level) {
        if (!level.m_46472_().equals(DARK_DIMENSION)) {
            return;
        }
        prepareDarkArena(level);
        // Duplicates are removed before the liveness check so that ACTIVE_DORMAMMU names a loaded
        // boss, or is null, when it is tested below.
        cleanupDormammuDuplicates(level.m_7654_());
        if (ACTIVE_DORMAMMU != null
                && level.m_8791_(ACTIVE_DORMAMMU) instanceof DormammuBossEntity active
                && active.m_6084_()) {
            return;
        }
        GalaxyBossStateData bossHistory = GalaxyBossStateData.get(level.m_7654_());
        // The saved history stops a respawn after the boss has died. Because of it, Dormammu is
        // spawned at most once per world, even across restarts.
        if (bossHistory.wasSpawned("dormammu")) {
            return;
        }
        DormammuBossEntity boss = ModEntities.DORMAMMU_BOSS.get().m_20615_(level);
        if (boss == null) {
            return;
        }
        // The block-centred x and z put the boss on the floor at y 79 with its feet at 80, 18.5
        // blocks from the centre. It faces yaw 180.
        boss.m_7678_(0.5, 80.0, 18.5, 180.0f, 0.0f);
        boss.m_20049_("galaxy_resident_dormammu");
        // The UUID is recorded before the add call because onDormammuEntityJoin runs during that
        // call. With the id already matching, the join handler accepts this boss even when
        // ACTIVE_DORMAMMU still points at another one that is unloaded or dead.
        ACTIVE_DORMAMMU = boss.m_20148_();
        // If the add fails, the id is cleared and the spawn is not recorded, so the next entry
        // into the dimension tries again.
        if (!level.m_7967_(boss)) {
            ACTIVE_DORMAMMU = null;
        } else {
            bossHistory.markSpawned("dormammu");
        }
    }

    private static void cleanupDormammuDuplicates(MinecraftServer server) {
        // The dark level is fetched from the server, so the scan covers that dimension whatever
        // level the caller holds.
        ServerLevel level = server.m_129880_(DARK_DIMENSION);
        if (level == null) {
            return;
        }
        List<DormammuBossEntity> bosses = new ArrayList<>();
        for (var entity : level.m_8583_()) {
            if (entity instanceof DormammuBossEntity boss && boss.m_6084_()) {
                bosses.add(boss);
            }
        }
        // An empty scan clears the id, so ensureDormammu falls through to the history check.
        if (bosses.isEmpty()) {
            ACTIVE_DORMAMMU = null;
            return;
        }
        // The recorded boss is kept if it is loaded. Otherwise the first one found is kept, and
        // every other living boss is discarded.
        DormammuBossEntity keep = bosses.stream()
                .filter(b -> b.m_20148_().equals(ACTIVE_DORMAMMU))
                .findFirst()
                .orElse(bosses.get(0));
        ACTIVE_DORMAMMU = keep.m_20148_();
        for (DormammuBossEntity boss : bosses) {
            if (boss != keep) {
                boss.m_146870_();
            }
        }
    }

    @SubscribeEvent
    public void onDormammuDimensionEntry(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // This checks the level the player arrived in, not the one they left.
        if (!player.m_284548_().m_46472_().equals(DARK_DIMENSION)) {
            return;
        }
        ensureDormammu(player.m_284548_());
    }

    // Keeps a single living Dormammu in the dark dimension; other ones are refused on join.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onDormammuEntityJoin(EntityJoinLevelEvent event) {
        // Joins in other levels, or on the client side, are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || !level.m_46472_().equals(DARK_DIMENSION)) {
            return;
        }
        if (!(event.getEntity() instanceof DormammuBossEntity joining)) {
            return;
        }
        // With no boss on record, or a join by the recorded one, the joining boss is accepted.
        // This path also refills the id after a restart, when loaded bosses join again.
        if (ACTIVE_DORMAMMU == null || ACTIVE_DORMAMMU.equals(joining.m_20148_())) {
            ACTIVE_DORMAMMU = joining.m_20148_();
            return;
        }
        // The lookup only sees entities currently in this level. A recorded boss that is unloaded
        // or dead lets the newcomer take over the slot.
        var existing = level.m_8791_(ACTIVE_DORMAMMU);
        if (existing instanceof DormammuBossEntity boss && boss.m_6084_()) {
            event.setCanceled(true);
            return;
        }
        ACTIVE_DORMAMMU = joining.m_20148_();
    }

    private record TemporaryDimensionPortal(
            ResourceKey<Level> from,
            net.minecraft.core.BlockPos pos,
            ResourceKey<Level> to,
            net.minecraft.core.BlockPos destination,
            int end
    ) {
    }

    private record RitualWormhole(ResourceKey<Level> from, net.minecraft.core.BlockPos pos, int end) {
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // The POI and brewing registrations are queued onto the main thread because common setup
        // runs in parallel with other mods.
        event.enqueueWork(() -> {
            // Every block state of the storage block is claimed for the collector's POI, so any
            // state of that block can act as the workstation. Nothing is registered if the holder
            // is absent.
            ModVillagers.COLLECTOR_POI.getHolder().ifPresent(holder ->
                    PoiTypes.m_246216_(holder, ImmutableSet.copyOf(ModBlocks.INFINITY_STONE_STORAGE.get().m_49965_().m_61056_())));
            // Every (input, ingredient) pair below is distinct. Stages are chained: each output is
            // the next recipe's input. If two recipes shared a pair, only the first one registered
            // would ever be used.
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.EMPTY_INJECTION.get(), Items.f_151049_, ModItems.VIBE_INJECTION_STAGE1.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.VIBE_INJECTION_STAGE1.get(), Items.f_220224_, ModItems.VIBE_INJECTION_STAGE2.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.VIBE_INJECTION_STAGE2.get(), Items.f_42584_, ModItems.VIBE_INJECTION_STAGE3.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.VIBE_INJECTION_STAGE3.get(), Items.f_42686_, ModItems.VIBE_INJECTION.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.EMPTY_INJECTION.get(), Items.f_42583_, ModItems.DEADPOOL_SERUM_BASE.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.DEADPOOL_SERUM_BASE.get(), Items.f_42591_, ModItems.DEADPOOL_SERUM_BLOOD.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.DEADPOOL_SERUM_BLOOD.get(), Items.f_42586_, ModItems.DEADPOOL_SERUM_REGEN.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.DEADPOOL_SERUM_REGEN.get(), Items.f_42436_, ModItems.DEADPOOL_SERUM_HEALING.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.DEADPOOL_SERUM_HEALING.get(), Items.f_42419_, ModItems.DEADPOOL_SERUM_ADAMANT.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.DEADPOOL_SERUM_ADAMANT.get(), Items.f_220224_, ModItems.DEADPOOL_SERUM_MUTANT.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.DEADPOOL_SERUM_MUTANT.get(), Items.f_42686_, ModItems.DEADPOOL_SERUM_UNSTABLE.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.DEADPOOL_SERUM_UNSTABLE.get(), Items.f_42735_, ModItems.DEADPOOL_INJECTION.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.EMPTY_INJECTION.get(), Items.f_42516_, ModItems.GAMBIT_SERUM_STAGE1.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.GAMBIT_SERUM_STAGE1.get(), Items.f_42451_, ModItems.GAMBIT_SERUM_STAGE2.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.GAMBIT_SERUM_STAGE2.get(), Items.f_42525_, ModItems.GAMBIT_SERUM_STAGE3.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.GAMBIT_SERUM_STAGE3.get(), Items.f_151049_, ModItems.GAMBIT_SERUM_STAGE4.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.GAMBIT_SERUM_STAGE4.get(), Items.f_42593_, ModItems.GAMBIT_SERUM_STAGE5.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.GAMBIT_SERUM_STAGE5.get(), Items.f_42403_, ModItems.GAMBIT_SERUM_STAGE6.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.GAMBIT_SERUM_STAGE6.get(), Items.f_42686_, ModItems.GAMBIT_INJECTION.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.EMPTY_INJECTION.get(), Items.f_42451_, ModItems.CYCLOPS_SERUM_STAGE1.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.CYCLOPS_SERUM_STAGE1.get(), Items.f_42525_, ModItems.CYCLOPS_SERUM_STAGE2.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.CYCLOPS_SERUM_STAGE2.get(), Items.f_151049_, ModItems.CYCLOPS_SERUM_STAGE3.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.CYCLOPS_SERUM_STAGE3.get(), Items.f_42593_, ModItems.CYCLOPS_SERUM_STAGE4.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.CYCLOPS_SERUM_STAGE4.get(), Items.f_42545_, ModItems.CYCLOPS_SERUM_STAGE5.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.CYCLOPS_SERUM_STAGE5.get(), Items.f_42419_, ModItems.CYCLOPS_SERUM_STAGE6.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.CYCLOPS_SERUM_STAGE6.get(), Items.f_42735_, ModItems.CYCLOPS_SERUM_STAGE7.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.CYCLOPS_SERUM_STAGE7.get(), Items.f_42686_, ModItems.CYCLOPS_INJECTION.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.EMPTY_INJECTION.get(), Items.f_42518_, ModItems.HULK_GAMMA_SERUM_STAGE1.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.HULK_GAMMA_SERUM_STAGE1.get(), Items.f_42525_, ModItems.HULK_GAMMA_SERUM_STAGE2.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.HULK_GAMMA_SERUM_STAGE2.get(), Items.f_42542_, ModItems.HULK_GAMMA_SERUM_STAGE3.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.HULK_GAMMA_SERUM_STAGE3.get(), Items.f_42686_, ModItems.HULK_INJECTION.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.EMPTY_INJECTION.get(), Items.f_42494_, ModItems.MYSTIQUE_INJECTION.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.EMPTY_INJECTION.get(), Items.f_42787_, ModItems.SUPER_SOLDIER_SERUM_STAGE1.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.SUPER_SOLDIER_SERUM_STAGE1.get(), Items.f_42436_, ModItems.SUPER_SOLDIER_SERUM_STAGE2.get()));
            BrewingRecipeRegistry.addRecipe(new GalaxyBrewingRecipe(ModItems.SUPER_SOLDIER_SERUM_STAGE2.get(), Items.f_42686_, ModItems.SUPER_SOLDIER_INJECTION.get()));
        });
    }

    /**
     * Every mod living entity type needs an entry here, or it cannot be created. RED_HULK_BOSS and
     * DORMAMMU_MINION use m_34328_ rather than their own createAttributes.
     */
    private void onEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.CHITAURI_SOLDIER.get(), ChitauriSoldierEntity.createAttributes().m_22265_());
        event.put(ModEntities.CHITAURI_SHOOTER.get(), ChitauriShooterEntity.createAttributes().m_22265_());
        event.put(ModEntities.CHITAURI_FLYER.get(), ChitauriFlyerEntity.createAttributes().m_22265_());
        event.put(ModEntities.CHITAURI_BRUTE.get(), ChitauriBruteEntity.createAttributes().m_22265_());
        event.put(ModEntities.CHITAURI_DEMOLISHER.get(), ChitauriDemolisherEntity.createAttributes().m_22265_());
        event.put(ModEntities.DOOM_BOT.get(), DoomBotEntity.createAttributes().m_22265_());
        event.put(ModEntities.DOOM_DRONE.get(), DoomDroneEntity.createAttributes().m_22265_());
        event.put(ModEntities.DOCTOR_DOOM_BOSS.get(), DoctorDoomBossEntity.createAttributes().m_22265_());
        event.put(ModEntities.FIRE_GOD_BOSS.get(), FireGodBossEntity.createAttributes().m_22265_());
        event.put(ModEntities.RED_HULK_BOSS.get(), RedHulkBossEntity.m_34328_().m_22265_());
        event.put(ModEntities.HEIMDALL.get(), HeimdallEntity.createAttributes().m_22265_());
        event.put(ModEntities.SURTUR_BOSS.get(), SurturBossEntity.createAttributes().m_22265_());
        event.put(ModEntities.CHITAURI_LEVIATHAN.get(), ChitauriLeviathanEntity.createAttributes().m_22265_());
        event.put(ModEntities.CHITAURI_RAM_LEVIATHAN.get(), ChitauriRamLeviathanEntity.createAttributes().m_22265_());
        event.put(ModEntities.TASKMASTER.get(), TaskmasterEntity.createAttributes().m_22265_());
        event.put(ModEntities.EGO_BOSS.get(), EgoBossEntity.createAttributes().m_22265_());
        event.put(ModEntities.GORR_BOSS.get(), GorrBossEntity.createAttributes().m_22265_());
        event.put(ModEntities.DORMAMMU_BOSS.get(), DormammuBossEntity.createAttributes().m_22265_());
        event.put(ModEntities.DORMAMMU_MINION.get(), DormammuMinionEntity.m_34328_().m_22265_());
    }
}
