package com.quavilio.galactus;

import com.quavilio.galactus.item.ModBlocks;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    /**
     * These maps are static, so they are shared by every level. The three maps keyed only by
     * BlockPos hold one entry per coordinate, even when the same coordinates exist in two
     * dimensions.
     */
    private static final Map<String, GalaxyRadioState> GALAXY_RADIOS = new HashMap<>();
    private static final Map<String, List<BlockPos>> GALAXY_DJ_TABLE_LINKS = new HashMap<>();
    private static final Map<String, UUID> INFINITY_GROUP_OWNER = new HashMap<>();
    private static final Set<BlockPos> GATEWAY_SPACE_STONE_POSITIONS = new HashSet<>();

    private static final Map<BlockPos, SpaceGatewayState> SPACE_GATEWAY_STATES = new HashMap<>();
    private static final Map<BlockPos, SkyInvasionState> SKY_INVASION_STATES = new HashMap<>();
    private static final Map<BlockPos, ScarletAltarState> SCARLET_ALTAR_STATES = new HashMap<>();

    private static class GalaxyRadioState {
        final String dimension;
        final BlockPos pos;
        int songIndex;
        int radius;
        boolean enabled;
        long nextPlayTick = 0L;

        GalaxyRadioState(String dimension, BlockPos pos, int songIndex, int radius, boolean enabled) {
            this.dimension = dimension;
            // The position is stored in its m_7949_() form, the same form the altar and gateway
            // maps use as keys.
            this.pos = pos.m_7949_();
            this.songIndex = songIndex;
            this.radius = radius;
            this.enabled = enabled;
        }
    }

    private static class ScarletAltarState {
        boolean scepterInserted = false;
        /**
         * insertedItemId only means something while scepterInserted is true. Otherwise it holds
         * the scepter id as a default, and removing a catalyst resets it to that id.
         */
        String insertedItemId = "infinity:scepter";

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("scepterInserted", scepterInserted);
            // A null or blank id is saved as the scepter id, so a loaded state never carries an
            // empty catalyst id.
            tag.m_128359_("insertedItemId", insertedItemId == null || insertedItemId.isBlank() ? "infinity:scepter" : insertedItemId);
            return tag;
        }

        /**
         * A null tag gives an empty altar. A missing or blank id falls back to the scepter id.
         */
        static ScarletAltarState load(CompoundTag tag) {
            ScarletAltarState state = new ScarletAltarState();
            if (tag != null) {
                state.scepterInserted = tag.m_128471_("scepterInserted");
                state.insertedItemId = tag.m_128441_("insertedItemId") ? tag.m_128461_("insertedItemId") : "infinity:scepter";
                if (state.insertedItemId == null || state.insertedItemId.isBlank()) state.insertedItemId = "infinity:scepter";
            }
            return state;
        }
    }

    @SubscribeEvent
    public void onScarletAltarBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();
        if (!event.getState().m_60713_(ModBlocks.SCARLET_ALTAR.get())) {
            return;
        }

        ScarletAltarState state = SCARLET_ALTAR_STATES.get(pos);
        // The use handler stores states under pos.m_7949_(), so the lookup tries the raw position
        // first and then that form.
        if (state == null) state = SCARLET_ALTAR_STATES.get(pos.m_7949_());
        if (state != null && state.scepterInserted) {
            ItemStack catalyst = createItemStackById(state.insertedItemId);
            // If the stored id no longer resolves to an item, the scepter is dropped instead.
            // Nothing is dropped if that also comes back empty.
            if (catalyst.m_41619_()) catalyst = createItemStackById("infinity:scepter");
            if (!catalyst.m_41619_()) Block.m_49840_(level, pos, catalyst);
        }

        // Both key forms are removed and the data is marked dirty even when no state was found.
        SCARLET_ALTAR_STATES.remove(pos);
        SCARLET_ALTAR_STATES.remove(pos.m_7949_());
        markGalaxyDataDirty(level.m_7654_());
    }

    @SubscribeEvent
    public void onScarletAltarUse(PlayerInteractEvent.RightClickBlock event) {
        // Forge fires RightClickBlock once per hand. Handling only the main hand keeps one click
        // from inserting or extracting twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        BlockPos pos = event.getPos();
        if (!level.m_8055_(pos).m_60713_(ModBlocks.SCARLET_ALTAR.get())) return;

        // Saved data is loaded before the state below is read or created, so computeIfAbsent does
        // not replace a saved altar with a fresh one.
        loadGalaxySavedData(player.f_8924_);
        // Every click on the altar is cancelled, including the info-only branch, so the held
        // item's own use never runs here.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        ItemStack hand = player.m_21205_();
        // A plain info click also creates and keeps an empty entry for this altar.
        ScarletAltarState state = SCARLET_ALTAR_STATES.computeIfAbsent(pos.m_7949_(), ignored -> new ScarletAltarState());

        // Extraction is checked first: sneaking, an empty hand and an inserted catalyst.
        if (player.m_6144_() && state.scepterInserted && hand.m_41619_()) {
            String catalystId = state.insertedItemId;
            ItemStack catalyst = createItemStackById(catalystId);
            if (catalyst.m_41619_()) {
                catalystId = "infinity:scepter";
                catalyst = createItemStackById(catalystId);
            }
            boolean added = player.m_150109_().m_36054_(catalyst);
            // A stack that did not fit in the inventory is passed to m_36176_ instead.
            if (!added) player.m_36176_(catalyst, false);
            // The name is taken before the state is reset to the default id.
            String catalystName = getMutationCatalystDisplayName(catalystId);
            state.scepterInserted = false;
            state.insertedItemId = "infinity:scepter";
            // The Mind Stone group owner follows whoever takes the catalyst back into their inventory
            if (added) {
                INFINITY_GROUP_OWNER.put("Камень Разума", player.m_20148_());
            } else {
                INFINITY_GROUP_OWNER.remove("Камень Разума");
            }
            markGalaxyDataDirty(player.f_8924_);
            player.m_213846_(Component.m_237113_("§d" + catalystName + " извлечён из Алтаря Мутации."));
            runAsPlayer(player.f_8924_, player, "playsound minecraft:item.armor.equip_gold master @s ~ ~ ~ 0.8 1.2");
            return;
        }

        // Insertion works whether or not the player is sneaking. It is checked before the ritual
        // branch, which needs an empty hand.
        if (!hand.m_41619_() && isMutationCatalyst(idOfItem(hand))) {
            String catalystId = idOfItem(hand);
            String catalystName = getMutationCatalystDisplayName(catalystId);
            // Only one catalyst can be inserted at a time. In that case the held stack is left
            // untouched.
            if (state.scepterInserted) {
                player.m_213846_(Component.m_237113_("§eВ Алтарь Мутации уже вставлен " + getMutationCatalystDisplayName(state.insertedItemId) + "."));
                return;
            }
            state.scepterInserted = true;
            state.insertedItemId = catalystId;
            // One item leaves the hand only when m_7500_() is false.
            if (!player.m_7500_()) hand.m_41774_(1);
            // An inserted catalyst has no Mind Stone owner.
            INFINITY_GROUP_OWNER.remove("Камень Разума");
            markGalaxyDataDirty(player.f_8924_);
            player.m_213846_(Component.m_237113_("§d" + catalystName + " вставлен в Алтарь Мутации. Он не будет потрачен при ритуале."));
            player.m_213846_(Component.m_237113_("§7Для ритуала: ПКМ пустой рукой. Shift+ПКМ пустой рукой — достать предмет обратно."));
            runAsPlayer(player.f_8924_, player, "playsound minecraft:block.beacon.activate master @a[distance=..25] ~ ~ ~ 0.9 1.7");
            return;
        }

        // The ritual needs an empty hand and no sneaking. The catalyst stays in the altar
        // afterwards.
        if (!player.m_6144_() && hand.m_41619_()) {
            if (!state.scepterInserted) {
                player.m_213846_(Component.m_237113_("§cСначала вставь Скипетр Локи или Камень Разума в Алтарь Мутации."));
                return;
            }

            boolean hasWandaPower = hasPalladiumPower(player, "galaxy:wanda");
            boolean hasQuicksilverPower = hasPalladiumPower(player, "galaxy:quicksilver");
            // Only one of the two powers is ever granted per player.
            if (hasWandaPower || hasQuicksilverPower) {
                player.m_213846_(Component.m_237113_("§eАлтарь Мутации уже пробудил в тебе силу."));
                return;
            }

            // Quicksilver tags without the power mean an earlier ritual failed to grant it: retry for free
            boolean retryMissingQuicksilver = player.m_19880_().contains("galaxy_quicksilver_ritual_done")
                    || player.m_19880_().contains("galaxy_quicksilver_powered")
                    || player.m_19880_().contains("galaxy_quicksilver_awakened_pending");
            // All four tags are cleared before granting again, and no items are taken on this
            // path.
            if (retryMissingQuicksilver) {
                player.m_20137_("galaxy_quicksilver_ritual_done");
                player.m_20137_("galaxy_quicksilver_powered");
                player.m_20137_("galaxy_quicksilver_awakened_pending");
                player.m_20137_("galaxy_pietro_maximoff_powered");
                player.m_213846_(Component.m_237113_("§bРтуть не был выдан прошлым ритуалом. Повторяю выдачу силы без траты предметов."));
                grantQuicksilverPower(player);
                markGalaxyDataDirty(player.f_8924_);
                return;
            }

            // Items are checked before anything is consumed. They are spent before the random
            // choice, whichever power results.
            if (!hasWandaRitualItems(player)) {
                player.m_213846_(Component.m_237113_("§cДля ритуала нужны: Незерская звезда, Тотем бессмертия, 4 Аметистовых блока, 64 Редстоуна, 4 Ока Эндера."));
                return;
            }

            consumeWandaRitualItems(player);
            boolean giveWanda = player.m_217043_().m_188499_();
            String powerToGive = giveWanda ? "galaxy:wanda" : "galaxy:quicksilver";

            if (giveWanda) {
                runAsPlayer(player.f_8924_, player, "superpower add galaxy:wanda @s");
                grantPalladiumPowerByEverySyntax(player, "galaxy:wanda");
                unlockAllAbilitiesByCommand(player, "galaxy:wanda");
                player.m_20049_("galaxy_wanda_powered");
            } else {
                grantQuicksilverPower(player);
            }

            markGalaxyDataDirty(player.f_8924_);

            if (giveWanda) {
                player.m_213846_(Component.m_237113_("§d" + getMutationCatalystDisplayName(state.insertedItemId) + " пробудил в тебе Алую магию Ванды..."));
                runAsPlayer(player.f_8924_, player, "particle minecraft:dust 1.0 0.0 0.25 2.6 ~ ~1 ~ 2.8 2.2 2.8 0 260 force");
                runAsPlayer(player.f_8924_, player, "effect give @s minecraft:glowing 5 0 true");
                runAsPlayer(player.f_8924_, player, "effect give @s minecraft:regeneration 6 2 true");
            } else {
                player.m_213846_(Component.m_237113_("§b" + getMutationCatalystDisplayName(state.insertedItemId) + " пробудил в тебе силу Ртути..."));
                runAsPlayer(player.f_8924_, player, "particle minecraft:dust 0.25 0.75 1.0 2.2 ~ ~1 ~ 2.8 1.6 2.8 0 220 force");
                runAsPlayer(player.f_8924_, player, "effect give @s minecraft:speed 8 5 true");
                runAsPlayer(player.f_8924_, player, "effect give @s minecraft:regeneration 8 3 true");
            }
            runAsPlayer(player.f_8924_, player, "particle minecraft:flash ~ ~1 ~ 0 0 0 0 1 force");
            runAsPlayer(player.f_8924_, player, "playsound minecraft:entity.evoker.prepare_summon master @a[distance=..35] ~ ~ ~ 1 0.6");
            return;
        }

        // This is reached for a sneaking click with an item, a non-catalyst item, or a sneaking
        // empty-hand click with nothing inserted.
        player.m_213846_(Component.m_237113_("§dАлтарь Мутации Ванды"));
        if (state.scepterInserted) {
            player.m_213846_(Component.m_237113_("§7" + getMutationCatalystDisplayName(state.insertedItemId) + " вставлен. ПКМ пустой рукой — начать ритуал."));
            player.m_213846_(Component.m_237113_("§7Shift+ПКМ пустой рукой — достать предмет обратно."));
        } else {
            player.m_213846_(Component.m_237113_("§7Вставь Скипетр Локи или Камень Разума ПКМ по алтарю."));
        }
    }

    @SubscribeEvent
    public void onSkyInvasionExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Protected gateway blocks are removed from the affected list, so explosions leave them
        // standing.
        event.getAffectedBlocks().removeIf(pos -> isSkyInvasionGatewayProtected(level, pos));
    }

    @SubscribeEvent
    public void onSpaceGatewayBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        BlockPos pos = event.getPos();

        if (event.getState().m_60713_(ModBlocks.DJ_TABLE.get())) {
            GALAXY_DJ_TABLE_LINKS.remove(galaxyRadioKey(level, pos));
            return;
        }

        if (isGalaxyRadioBlock(event.getState())) {
            // The radio is looked up by its normalized position, the same position its key is
            // built from.
            BlockPos radioPos = normalizeGalaxyRadioPos(level, pos);
            GalaxyRadioState radio = GALAXY_RADIOS.remove(galaxyRadioKey(level, radioPos));
            if (radio != null) {
                stopGalaxyRadioSound(level.m_7654_(), radio);
            } else {
                // With no stored radio, sound is still stopped around the block using the default
                // radius.
                stopGalaxyRadioSoundFor(level, radioPos, defaultGalaxyAudioRadius(level, radioPos));
            }
            return;
        }

        if (event.getState().m_60713_(ModBlocks.SKY_INVASION_GATEWAY.get())) {
            SkyInvasionState invasion = SKY_INVASION_STATES.get(pos);
            if (invasion == null) invasion = SKY_INVASION_STATES.get(pos.m_7949_());
            // A powered rift cannot be broken. Only a ServerPlayer breaker gets the explanation.
            if (invasion != null && invasion.powered) {
                event.setCanceled(true);
                if (event.getPlayer() instanceof ServerPlayer player) {
                    player.m_213846_(Component.m_237113_("§cНебесный разлом нельзя сломать, пока внутри Камень Пространства/Тессеракт."));
                    player.m_213846_(Component.m_237113_("§7Сначала закрой портал ПКМ Скипетром Локи, затем достань камень Shift+ПКМ."));
                }
                return;
            }
            SKY_INVASION_STATES.remove(pos);
            SKY_INVASION_STATES.remove(pos.m_7949_());
            markGalaxyDataDirty(level.m_7654_());
            return;
        }

        if (!event.getState().m_60713_(ModBlocks.SPACE_GATEWAY.get())) return;

        SpaceGatewayState state = SPACE_GATEWAY_STATES.get(pos);
        if (state == null) state = SPACE_GATEWAY_STATES.get(pos.m_7949_());

        // A powered gateway drops its stone, or the tesseract if the stored id no longer resolves.
        if (state != null && state.powered) {
            ItemStack inserted = createItemStackById(state.insertedItemId);
            if (inserted.m_41619_()) inserted = createItemStackById("infinity:tesseract");
            if (!inserted.m_41619_()) Block.m_49840_(level, pos, inserted);
        }

        // The space-stone marker and the state are both cleared under both key forms.
        GATEWAY_SPACE_STONE_POSITIONS.remove(pos);
        GATEWAY_SPACE_STONE_POSITIONS.remove(pos.m_7949_());
        SPACE_GATEWAY_STATES.remove(pos);
        SPACE_GATEWAY_STATES.remove(pos.m_7949_());
        markGalaxyDataDirty(level.m_7654_());
    }

}
