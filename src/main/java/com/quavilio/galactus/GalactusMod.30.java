package com.quavilio.galactus;
import com.quavilio.galactus.item.ModBlocks;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    /**
     * Static state shared by every level on the server. Changes to most of these are followed by
     * markGalaxyDataDirty so they are saved.
     */
    private static final Map<String, UUID> INFINITY_GROUP_OWNER = new HashMap<>();
    private static final Map<BlockPos, PrisonSuppressorState> PRISON_SUPPRESSOR_STATES = new HashMap<>();
    private static final Set<BlockPos> STONE_STORAGE_POSITIONS = new HashSet<>();
    private static final Set<String> STORED_INFINITY_GROUPS = new HashSet<>();
    private static final Set<UUID> PLAYERS_SUPPRESSED_BY_PRISON = new HashSet<>();
    private static final Map<BlockPos, Integer> DOOM_DEPLOYMENT_STATION_COOLDOWNS = new HashMap<>();
    private static final Set<DoomTechSite> DOOM_RADAR_SITES = new HashSet<>();
    private static final Set<DoomTechSite> DOOM_DEPLOYMENT_STATION_SITES = new HashSet<>();
    private static final Map<BlockPos, DoomPortalState> DOOM_PORTAL_STATES = new HashMap<>();

    private static class PrisonSuppressorState {
        UUID owner;
        boolean enabled = true;
        String dimension;

        PrisonSuppressorState(UUID owner, String dimension) {
            this.owner = owner;
            // A null or blank dimension falls back to "minecraft:overworld", so every suppressor
            // state always carries a dimension id.
            this.dimension = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        }
    }

    /**
     * Record equality covers both fields, so the same coordinates in two dimensions are two
     * distinct sites.
     */
    private record DoomTechSite(String dimension, BlockPos pos) {}

    @SubscribeEvent
    public void onInfinityStoneStorageUse(PlayerInteractEvent.RightClickBlock event) {
        // Only the main hand is handled, because RightClickBlock fires once per hand and one click
        // would otherwise deposit or extract twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Saved data is loaded before the storage contents are read or changed.
        loadGalaxySavedData(player.f_8924_);
        BlockPos pos = event.getPos();
        if (!level.m_8055_(pos).m_60713_((Block) ModBlocks.INFINITY_STONE_STORAGE.get())) return;
        // The storage block's click is cancelled with SUCCESS before any branch. Even a rejected
        // deposit or an empty extraction never falls through to other use handling.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        ItemStack held = player.m_21205_();

        if (player.m_6144_()) {
            ItemStack extracted = extractStoneFromStorage(level, pos);
            if (extracted.m_41619_()) {
                player.m_213846_(Component.m_237113_("§cВ хранилище нет камней."));
            } else {
                String extractedGroup = getInfinityGroupNameForStack(extracted);
                boolean added = player.m_150109_().m_36054_(extracted);
                if (!added) player.m_36176_(extracted, false);
                if (extractedGroup != null) {
                    // The group's owner follows where the stone ended up. It goes to the player if
                    // the inventory took it, and is cleared if the stone was dropped instead.
                    // Either way the group no longer counts as stored.
                    if (added) INFINITY_GROUP_OWNER.put(extractedGroup, player.m_20148_());
                    else INFINITY_GROUP_OWNER.remove(extractedGroup);
                    STORED_INFINITY_GROUPS.remove(extractedGroup);
                    markGalaxyDataDirty(player.f_8924_);
                }
                player.m_213846_(Component.m_237113_("§6Из хранилища извлечён 1 камень."));
            }
            return;
        }

        if (held.m_41619_()) {
            showStoneStorageStatus(player, level, pos);
            return;
        }

        String group = getInfinityGroupNameForStack(held);
        if (group == null) {
            player.m_213846_(Component.m_237113_("§cВ это хранилище можно класть только Камни Бесконечности."));
            return;
        }
        // Each storage holds at most one stone per group. A duplicate is rejected before anything
        // is changed.
        if (storageHasGroup(level, pos, group)) {
            player.m_213846_(Component.m_237113_("§cТакой камень уже лежит в хранилище."));
            return;
        }

        // Only one unit moves per click, and the same count of 1 is used on both sides. For
        // example, holding 3 stones leaves 2 in hand.
        ItemStack one = held.m_41777_();
        one.m_41764_(1);
        addStoneToStorage(level, pos, group, one);
        held.m_41774_(1);
        // A stone in storage belongs to no player, so its group owner is cleared on deposit.
        INFINITY_GROUP_OWNER.remove(group);
        STONE_STORAGE_POSITIONS.add(pos.m_7949_());
        player.m_213846_(Component.m_237113_("§a" + group + " помещён в хранилище."));

        // Groups without an entry in UNIQUE_INFINITY_GROUPS skip the global removal of other
        // copies.
        List<String> ids = UNIQUE_INFINITY_GROUPS.get(group);
        if (ids != null) removeInfinityGroupFromAllExcept(player.f_8924_, group, ids, null);
    }

    @SubscribeEvent
    public void onInfinityStoneStoragePlaced(BlockEvent.EntityPlaceEvent event) {
        // The storage position is recorded whoever places it, player or not.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (event.getPlacedBlock().m_60713_((Block) ModBlocks.INFINITY_STONE_STORAGE.get())) {
            STONE_STORAGE_POSITIONS.add(event.getPos().m_7949_());
            markGalaxyDataDirty(level.m_7654_());
        }
    }

    @SubscribeEvent
    public void onInfinityStoneStorageBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        if (!event.getState().m_60713_((Block) ModBlocks.INFINITY_STONE_STORAGE.get())) return;
        // The stones are dropped before the position is forgotten, so the storage contents are
        // emptied while the block is still known.
        dropAllStonesFromStorage(level, pos);
        STONE_STORAGE_POSITIONS.remove(pos);
    }

    @SubscribeEvent
    public void onPrisonSuppressorPlaced(BlockEvent.EntityPlaceEvent event) {
        // The suppressor is tracked only when a ServerPlayer places it, since the state needs an
        // owner.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel placedLevel)) return;
        BlockState state = event.getPlacedBlock();
        if (!state.m_60713_((Block) ModBlocks.PRISON_SUPPRESSOR.get())) return;
        // The state is keyed by the m_7949_() position and records the placing player as owner and
        // the level's dimension id. It starts enabled.
        PRISON_SUPPRESSOR_STATES.put(event.getPos().m_7949_(), new PrisonSuppressorState(player.m_20148_(), placedLevel.m_46472_().m_135782_().toString()));
        player.m_213846_(Component.m_237113_("§aПодавитель тюрьмы установлен. Управление: §e/prison on §7/ §e/prison off"));
    }

    @SubscribeEvent
    public void onPrisonSuppressorBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        if (!event.getState().m_60713_((Block) ModBlocks.PRISON_SUPPRESSOR.get())) return;
        // Both the raw and the m_7949_() form of the position are removed, because placement
        // stores the key in the m_7949_() form and the event position may be the other form.
        PRISON_SUPPRESSOR_STATES.remove(pos);
        PRISON_SUPPRESSOR_STATES.remove(pos.m_7949_());

        if (level.m_7654_() != null) {
            // Breaking any one suppressor clears the whole suppressed set and lifts the effects
            // from every online player, wherever they are. Suppressors still stored in
            // PRISON_SUPPRESSOR_STATES are not re-applied here.
            PLAYERS_SUPPRESSED_BY_PRISON.clear();
            for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                for (String powerId : getAllPalladiumPowerIds(level.m_7654_())) {
                    unlockAllAbilitiesByCommand(player, powerId);
                }
                for (String powerId : getPrisonBlockedPowerIds(level.m_7654_())) {
                    unlockAllAbilitiesByCommand(player, powerId);
                }
                // Powers unlocked even if they are missing from the lookups above
                String[] fallbackPowers = {
                    "galaxy:vision",
                    "galaxy:vision_disguise",
                    "galaxy:vision_trapped",
                    "galaxy:vision_stone_suppression",
                    "galaxy:wanda",
                    "galaxy:quicksilver",
                    "galaxy:strange",
                    "galaxy:pietro_maximoff",
                    "galaxy:galactus",
                    "galaxy:galactus_large",
                    "infinity:mind_stone",
                    "infinity:power_stone",
                    "infinity:soul_stone",
                    "infinity:space_stone",
                    "infinity:reality_stone",
                    "infinity:time_stone",
                    "infinity:eye_of_agamotto",
                    "infinity:tesseract",
                    "infinity:aether",
                    "infinity:scepter"
                };
                // These ids are unlocked even if the lookups above already covered them, so some
                // unlock commands may run twice.
                for (String powerId : fallbackPowers) {
                    unlockAllAbilitiesByCommand(player, powerId);
                }
                player.m_20137_("galaxy_prison_suppressed");
                // The player name is put straight into each console command.
                runConsoleCommand(level.m_7654_(), "effect clear " + player.m_36316_().getName() + " minecraft:weakness");
                runConsoleCommand(level.m_7654_(), "effect clear " + player.m_36316_().getName() + " minecraft:mining_fatigue");
                runConsoleCommand(level.m_7654_(), "effect clear " + player.m_36316_().getName() + " minecraft:slowness");
                runConsoleCommand(level.m_7654_(), "effect clear " + player.m_36316_().getName() + " minecraft:levitation");
            }
        }
    }

    @SubscribeEvent
    public void onPrisonBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (player.m_7500_()) return;
        if (isPlayerInActivePrison(player)) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onPrisonCommand(CommandEvent event) {
        // Any failure while reading the source, player or input ends here and leaves the command
        // uncancelled.
        try {
            CommandSourceStack source = (CommandSourceStack) event.getParseResults().getContext().getSource();
            ServerPlayer player = source.m_81375_();
            // The input is lowercased and trimmed, and one leading slash is stripped, so "/Prison
            // on" and "prison on" are treated the same. Only "prison " with a trailing space is
            // exempt, so a bare "prison" is still blocked.
            String input = event.getParseResults().getReader().getString().toLowerCase(Locale.ROOT).trim();
            if (input.startsWith("/")) input = input.substring(1);
            if (input.startsWith("prison ")) return;
            // Players for whom m_7500_() is true are exempt from every prison restriction in these
            // handlers.
            if (player.m_7500_()) return;
            if (isPlayerInActivePrison(player)) {
                event.setCanceled(true);
                source.m_81352_(Component.m_237113_("§cВ зоне тюрьмы команды заблокированы."));
            }
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public void onPrisonInteractBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_7500_()) return;
        if (isPlayerInActivePrison(player)) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onPrisonInteractItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_7500_()) return;
        if (isPlayerInActivePrison(player)) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onPrisonAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_7500_()) return;
        if (isPlayerInActivePrison(player)) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onDoomTechBlockUse(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);

        if (state.m_60713_((Block) ModBlocks.DOOM_RADAR.get())) {
            if (!isDoomPlayer(player)) {
                player.m_213846_(Component.m_237113_("§cРадар Латверии подчиняется только Доктору Думу."));
            } else {
                player.m_213846_(Component.m_237113_("§2Радар Латверии активен"));
                player.m_213846_(Component.m_237113_("§7Зона защиты: §e100×100 блоков§7. Управление: §e/latveria defense status"));
                player.m_213846_(Component.m_237113_("§7Белый список: §e/latveria whitelist list"));
            }
            // The click is consumed for every player, including non-Doom ones, so the block never
            // performs another use action.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        if (state.m_60713_((Block) ModBlocks.DOOM_DEPLOYMENT_STATION.get())) {
            if (!isDoomPlayer(player)) {
                player.m_213846_(Component.m_237113_("§cЭта установка подчиняется только Доктору Думу."));
            } else {
                player.m_213846_(Component.m_237113_("§2Установка запуска думботов"));
                player.m_213846_(Component.m_237113_("§7Отправить 3 дрона: §e/doomstation drones <ник>"));
                player.m_213846_(Component.m_237113_("§7Отправить 1 думбота: §e/doomstation bot <ник>"));
                player.m_213846_(Component.m_237113_("§7Отправить отряд: §e/doomstation army <ник>"));
                player.m_213846_(Component.m_237113_("§7КД: дроны §e5 мин§7, думбот §e8 мин§7, армия §e10 мин§7."));
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        if (state.m_60713_((Block) ModBlocks.DOOM_PORTAL_GENERATOR.get())) {
            if (!isDoomPlayer(player)) {
                player.m_213846_(Component.m_237113_("§cПортальная установка питается энергией Дума."));
            } else {
                player.m_213846_(Component.m_237113_("§2Портальная установка Дума"));
                player.m_213846_(Component.m_237113_("§7Измерения: §e/doomportal dimensions"));
                player.m_213846_(Component.m_237113_("§7Настроить цель: §e/doomportal target minecraft:overworld 0 80 0"));
                player.m_213846_(Component.m_237113_("§7Запуск/стоп: §e/doomportal start §7/ §e/doomportal stop"));
            }
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent
    public void onDoomTechBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        if (state.m_60713_((Block) ModBlocks.DOOM_DEPLOYMENT_STATION.get())) {
            DOOM_DEPLOYMENT_STATION_COOLDOWNS.remove(pos);
            DOOM_DEPLOYMENT_STATION_COOLDOWNS.remove(pos.m_7949_());
            // Removal builds an equal record only when the dimension id string and the m_7949_()
            // position match the form used at placement.
            DOOM_DEPLOYMENT_STATION_SITES.remove(new DoomTechSite(level.m_46472_().m_135782_().toString(), pos.m_7949_()));
            markGalaxyDataDirty(level.m_7654_());
        }
        if (state.m_60713_((Block) ModBlocks.DOOM_RADAR.get())) {
            DOOM_RADAR_SITES.remove(new DoomTechSite(level.m_46472_().m_135782_().toString(), pos.m_7949_()));
            markGalaxyDataDirty(level.m_7654_());
        }
        if (state.m_60713_((Block) ModBlocks.DOOM_PORTAL_GENERATOR.get())) {
            DOOM_PORTAL_STATES.remove(pos);
            DOOM_PORTAL_STATES.remove(pos.m_7949_());
        }
    }

    @SubscribeEvent
    public void onDoomTechBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // The position is normalised once, so radar and station sites are stored in the same form
        // that break handling removes.
        BlockPos pos = event.getPos().m_7949_();
        BlockState state = event.getPlacedBlock();
        if (state.m_60713_((Block) ModBlocks.DOOM_RADAR.get())) {
            DOOM_RADAR_SITES.add(new DoomTechSite(level.m_46472_().m_135782_().toString(), pos));
            markGalaxyDataDirty(level.m_7654_());
            // A site is recorded for any placing entity, but only a ServerPlayer gets the
            // confirmation message.
            if (event.getEntity() instanceof ServerPlayer sp) {
                sp.m_213846_(Component.m_237113_("§2Радар Латверии установлен. Сеть Дума получила сигнал."));
            }
        } else if (state.m_60713_((Block) ModBlocks.DOOM_DEPLOYMENT_STATION.get())) {
            DOOM_DEPLOYMENT_STATION_SITES.add(new DoomTechSite(level.m_46472_().m_135782_().toString(), pos));
            markGalaxyDataDirty(level.m_7654_());
        }
    }
}
