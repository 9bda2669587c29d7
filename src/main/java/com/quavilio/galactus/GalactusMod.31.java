package com.quavilio.galactus;

import com.quavilio.galactus.item.ModBlocks;
import com.quavilio.galactus.item.ModItems;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge mod entry point for the id "galaxy". All state below is static, so it is shared by every
 * level and player on the server.
 */
@Mod("galaxy")
public class GalactusMod {

    /**
     * Keyed by the thief's UUID, so a thief has at most one extraction attempt at a time.
     */
    private static final Map<UUID, InfinityGauntletTheft> INFINITY_GAUNTLET_THEFTS = new HashMap<>();
    private static final Map<UUID, IntentionalActivity> INFINITY_ACTIVITY = new HashMap<>();
    private static final Map<UUID, Long> INFINITY_LAST_COMBAT = new HashMap<>();
    private static final Map<UUID, Long> INFINITY_LAST_DAMAGE = new HashMap<>();
    private static final Map<UUID, Long> INFINITY_THEFT_COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Long> INFINITY_THEFT_IMMUNITY = new HashMap<>();
    /**
     * Keyed by stone group name rather than by player. The shown code only writes the key "Камень
     * Пространства".
     */
    private static final Map<String, UUID> INFINITY_GROUP_OWNER = new HashMap<>();

    private static final Set<BlockPos> GATEWAY_SPACE_STONE_POSITIONS = new HashSet<>();
    private static final Map<BlockPos, SpaceGatewayState> SPACE_GATEWAY_STATES = new HashMap<>();

    /**
     * startTick stays fixed while the same thief keeps targeting the same owner. lastHoldTick
     * moves forward on every refresh.
     */
    private record InfinityGauntletTheft(UUID ownerId, long startTick, long lastHoldTick) {
    }

    /**
     * Last seen look, sneak, sprint and hotbar state, used to tell whether the player is acting on
     * purpose.
     */
    private record IntentionalActivity(
            float yaw,
            float pitch,
            boolean shift,
            boolean sprinting,
            int selectedSlot,
            long lastIntentionalTick
    ) {
    }

    @SubscribeEvent
    public void onSpaceGatewayUse(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires once per hand, so only the main hand is handled to avoid inserting
        // or extracting twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        loadGalaxySavedData(player.f_8924_);

        BlockPos pos = event.getPos();
        BlockState stateBlock = level.m_8055_(pos);
        if (!stateBlock.m_60713_(ModBlocks.SPACE_GATEWAY.get())) return;

        ItemStack hand = player.m_21120_(event.getHand());
        // States are keyed by pos.m_7949_(), and line 122 adds the same key, so lookup and insert
        // stay consistent.
        SpaceGatewayState state = SPACE_GATEWAY_STATES.computeIfAbsent(pos.m_7949_(), p -> new SpaceGatewayState());

        // Sneak-click takes the inserted space source back out
        if (player.m_6144_()) {
            if (!state.powered) {
                player.m_213846_(Component.m_237113_("§eВ установке нет Тессеракта/Камня Пространства."));
                event.setCanceled(true);
                return;
            }

            ItemStack extracted = createItemStackById(state.insertedItemId);
            // An unknown or empty insertedItemId gives an empty stack, so a tesseract is returned
            // instead.
            if (extracted.m_41619_()) {
                extracted = createItemStackById("infinity:tesseract");
            }

            boolean added = player.m_150109_().m_36054_(extracted);
            if (!added) {
                // If the inventory is full the item is dropped, so the stone is never lost.
                player.m_36176_(extracted, false);
            }

            // This must be read before active and closingUntilTick are reset below.
            boolean wasActive = state.active || state.closingUntilTick > player.f_8924_.m_129921_();
            startSkyInvasionMobsDying(level, pos);

            state.powered = false;
            state.active = false;
            state.insertedItemId = "";
            // A running gateway gets a 100-tick closing window. An idle one gets 0.
            state.closingUntilTick = wasActive ? player.f_8924_.m_129921_() + 100 : 0L;
            // Both the raw and the m_7949_() form are removed, so an entry stored under either key
            // is cleared.
            GATEWAY_SPACE_STONE_POSITIONS.remove(pos);
            GATEWAY_SPACE_STONE_POSITIONS.remove(pos.m_7949_());
            // The holder is recorded only when the stone reached the inventory. A dropped stone
            // has no owner.
            if (added) {
                INFINITY_GROUP_OWNER.put("Камень Пространства", player.m_20148_());
            } else {
                INFINITY_GROUP_OWNER.remove("Камень Пространства");
            }
            markGalaxyDataDirty(player.f_8924_);
            player.m_213846_(Component.m_237113_("§bИсточник пространства извлечён из установки."));
            runAsPlayer(player.f_8924_, player, "playsound minecraft:item.armor.equip_gold master @s ~ ~ ~ 0.8 1.4");
            event.setCanceled(true);
            return;
        }

        String id = idOfItem(hand);
        if (!hand.m_41619_() && (id.equals("infinity:space_stone") || id.equals("infinity:tesseract"))) {
            if (!state.powered) {
                state.powered = true;
                state.insertedItemId = id;
                // The stack is shrunk only when m_7500_() is false.
                if (!player.m_7500_()) {
                    hand.m_41774_(1);
                }
                GATEWAY_SPACE_STONE_POSITIONS.add(pos.m_7949_());
                // While the stone sits in the gateway, no player owns the group.
                INFINITY_GROUP_OWNER.remove("Камень Пространства");
                markGalaxyDataDirty(player.f_8924_);
                player.m_213846_(Component.m_237113_("§bТессеракт/Камень Пространства вставлен в установку."));
                player.m_213846_(Component.m_237113_("§7Измерения: /gateway dimensions"));
                player.m_213846_(Component.m_237113_("§7Настрой: /gateway target minecraft:overworld 0 80 0"));
                player.m_213846_(Component.m_237113_("§7Запуск: /gateway start   Остановка: /gateway stop"));
                runAsPlayer(player.f_8924_, player, "playsound minecraft:block.beacon.activate master @a[distance=..25] ~ ~ ~ 1 1.3");
            } else {
                player.m_213846_(Component.m_237113_("§eВ установке уже есть источник пространства."));
            }
            // The event is cancelled whether or not insertion happened, so the block's normal use
            // never runs on a stone click.
            event.setCanceled(true);
            return;
        }

        player.m_213846_(Component.m_237113_("§bУстановка пространственного портала"));
        player.m_213846_(Component.m_237113_("§7Вставь Тессеракт/Камень Пространства ПКМ по блоку."));
        player.m_213846_(Component.m_237113_("§7Измерения: /gateway dimensions"));
        player.m_213846_(Component.m_237113_("§7Настрой: /gateway target minecraft:overworld 0 80 0"));
        player.m_213846_(Component.m_237113_("§7Запуск: /gateway start   Остановка: /gateway stop"));
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onVisionTrapAttack(AttackEntityEvent event) {
        // These four handlers together block attacks and both clicks for players tagged
        // "galaxy_vision_trapped".
        if (event.getEntity() instanceof ServerPlayer player && player.m_19880_().contains("galaxy_vision_trapped")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onVisionTrapRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_19880_().contains("galaxy_vision_trapped")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onVisionTrapRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_19880_().contains("galaxy_vision_trapped")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onVisionTrapLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_19880_().contains("galaxy_vision_trapped")) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onLocatePlayerCommand(CommandEvent event) {
        String input = event.getParseResults().getReader().getString();
        if (input == null) return;
        String lower = input.toLowerCase(Locale.ROOT).trim();
        // Matches the command typed with or without a leading slash.
        if (!lower.startsWith("locateuser") && !lower.startsWith("/locateuser")) return;

        MinecraftServer server = event.getParseResults().getContext().getSource().m_81377_();
        for (ServerPlayer target : server.m_6846_().m_11314_()) {
            if (!isVisionPlayer(target)) {
                continue;
            }
            String realName = target.m_36316_().getName().toLowerCase(Locale.ROOT);
            String fakeName = getVisionVisibleName(target).toLowerCase(Locale.ROOT);
            // Matching is by lowercase substring anywhere in the command. Any mention of "vision"
            // is blocked while a vision player is online.
            if (lower.contains(realName) || lower.contains(fakeName) || lower.contains("vision")) {
                event.setCanceled(true);
                event.getParseResults().getContext().getSource().m_81352_(Component.m_237113_("§cКамень Души не может найти Вижна."));
                return;
            }
        }
    }

    @SubscribeEvent
    public void onVisionPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        GameType interruptedWatchMode = readVisionWatchGameMode(player);
        // A watch mode left over from a previous session is restored first, then cleared so it is
        // applied only once.
        if (interruptedWatchMode != null) {
            player.m_9213_(player);
            player.m_143403_(interruptedWatchMode);
            clearVisionWatchGameMode(player);
        }
        removeLegacyHiddenNametagTeam(player.f_8924_);
        if (hasMindStoneInCuriosHeadSlot(player)) {
            activateVisionFromMindStone(player, false);
        }
    }

    @SubscribeEvent
    public void onInfinityTheftActivityTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase counts, so each player is sampled once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        long now = player.m_284548_().m_46467_();
        IntentionalActivity old = INFINITY_ACTIVITY.get(player.m_20148_());
        int selected = player.m_150109_().f_35977_;
        // Non-zero input or a change since the last snapshot counts as deliberate. The small
        // thresholds ignore float noise.
        boolean deliberate = Math.abs(player.f_20900_) > 0.001F
                || Math.abs(player.f_20902_) > 0.001F
                || player.m_6117_()
                || player.f_20911_;
        if (old == null
                || Math.abs(player.m_146908_() - old.yaw) > 0.01F
                || Math.abs(player.m_146909_() - old.pitch) > 0.01F
                || player.m_6144_() != old.shift
                || player.m_20142_() != old.sprinting
                || selected != old.selectedSlot) {
            deliberate = true;
        }
        // The first snapshot counts as activity. Otherwise the earlier tick is kept until
        // something changes.
        long last = old == null || deliberate ? now : old.lastIntentionalTick;
        INFINITY_ACTIVITY.put(player.m_20148_(), new IntentionalActivity(player.m_146908_(), player.m_146909_(), player.m_6144_(), player.m_20142_(), selected, last));
    }

    /**
     * At LOWEST priority, and without receiving cancelled events, only hurts that survived other
     * handlers are recorded.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onInfinityTheftCombat(LivingHurtEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        if (event.getEntity() instanceof ServerPlayer victim) {
            INFINITY_LAST_COMBAT.put(victim.m_20148_(), now);
            INFINITY_LAST_DAMAGE.put(victim.m_20148_(), now);
        }
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof ServerPlayer player) {
            INFINITY_LAST_COMBAT.put(player.m_20148_(), now);
        }
    }

    /**
     * HIGH priority with a SUCCESS result stops the normal entity interaction from also running.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onInfinityGauntletTheftStart(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer thief)) return;
        if (!(event.getTarget() instanceof ServerPlayer owner)) return;
        if (thief == owner || thief.m_9236_().m_5776_()) return;
        if (!thief.m_6144_()) return;
        if (!refreshInfinityGauntletTheft(thief, owner)) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // Starts or continues a stone extraction attempt; returns false when the attempt is not allowed
    public static boolean refreshInfinityGauntletTheft(ServerPlayer thief, ServerPlayer owner) {
        // Public, so every precondition is checked again here rather than relying on the event
        // handler.
        if (thief == null || owner == null || thief == owner || !thief.m_6144_()) return false;
        if (!thief.m_21205_().m_150930_(ModItems.INFINITY_STONE_EXTRACTOR.get())) return false;
        ItemStack gauntlet = findInfinityGauntlet(owner);
        if (gauntlet.m_41619_() || !gauntletHasStealableStone(owner, gauntlet)) return false;
        // The two players must be within 2.75 and in the same level.
        if (thief.m_20270_(owner) > 2.75 || thief.m_9236_() != owner.m_9236_()) return false;

        long now = thief.m_284548_().m_46467_();
        // The owner must have acted on purpose recently (not AFK)
        IntentionalActivity activity = INFINITY_ACTIVITY.get(owner.m_20148_());
        // The limit is 3600 ticks without deliberate activity, which is 3 minutes at 20 ticks per
        // second.
        if (activity == null || now - activity.lastIntentionalTick >= 3600L) {
            thief.m_5661_(Component.m_237113_("§cНельзя извлекать камни у AFK-игрока."), true);
            return false;
        }
        // The default is -2^62, so now minus it stays positive without overflowing and always
        // exceeds 600.
        if (now - INFINITY_LAST_COMBAT.getOrDefault(owner.m_20148_(), -4611686018427387904L) > 600L) {
            thief.m_5661_(Component.m_237113_("§cСначала ослабь владельца перчатки в бою."), true);
            return false;
        }
        // With a max health of 20, the owner must be at 6.0 or below.
        if (owner.m_21223_() > owner.m_21233_() * 0.3F) {
            thief.m_5661_(Component.m_237113_("§cДля извлечения у владельца должно остаться не больше 30% здоровья."), true);
            return false;
        }
        // Cooldown and immunity store the tick until which they block. A missing entry means 0,
        // which never blocks.
        if (now < INFINITY_THEFT_COOLDOWNS.getOrDefault(thief.m_20148_(), 0L)) {
            thief.m_5661_(Component.m_237113_("§cЭкстрактор ещё восстанавливается."), true);
            return false;
        }
        if (now < INFINITY_THEFT_IMMUNITY.getOrDefault(owner.m_20148_(), 0L)) {
            thief.m_5661_(Component.m_237113_("§cПерчатка этого игрока временно защищена от извлечения."), true);
            return false;
        }

        InfinityGauntletTheft current = INFINITY_GAUNTLET_THEFTS.get(thief.m_20148_());
        if (current != null && current.ownerId.equals(owner.m_20148_())) {
            // Re-targeting the same owner keeps startTick. A different owner restarts the attempt
            // and sends both notices again.
            INFINITY_GAUNTLET_THEFTS.put(thief.m_20148_(), new InfinityGauntletTheft(current.ownerId, current.startTick, now));
        } else {
            INFINITY_GAUNTLET_THEFTS.put(thief.m_20148_(), new InfinityGauntletTheft(owner.m_20148_(), now, now));
            thief.m_5661_(Component.m_237113_("§6Извлечение Камней Бесконечности: 0%"), true);
            owner.m_5661_(Component.m_237113_("§cКто-то пытается вырвать камни из твоей перчатки!"), true);
        }
        return true;
    }

}
