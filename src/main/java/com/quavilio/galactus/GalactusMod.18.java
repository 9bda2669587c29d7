package com.quavilio.galactus;
import com.quavilio.galactus.item.InjectionItem;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    /**
     * Keyed by player UUID. Holds the last disguise signature sent for that player.
     */
    private static final Map<UUID, String> MYSTIQUE_SYNC_CACHE = new HashMap<>();
    /**
     * Keyed by player UUID. The right-click handler only removes entries from it.
     */
    private static final Map<UUID, Integer> DEATH_NOTE_AWAITING_TARGET = new HashMap<>();

    /**
     * Keyed by the watching player's UUID. No entry means the tick handler does nothing.
     */
    private static final Map<UUID, VisionObservationState> VISION_OBSERVATIONS = new HashMap<>();

    /**
     * Anchor position and rotation are where the watcher is pinned. The target is re-resolved by
     * UUID every tick.
     */
    private record VisionObservationState(UUID target, ResourceKey<Level> anchorDimension,
                                          Vec3 anchor, float yRot, float xRot,
                                          GameType previousGameMode) {
    }

    @SubscribeEvent
    public void onDeadpoolInjectionUse(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) {
            return;
        }

        // An injection that is not ready returns before cancelling, so the click proceeds as a
        // normal item use.
        if (stack.m_41720_() instanceof InjectionItem && !InjectionItem.isReady(stack)) {
            return;
        }

        String takenItemId = idOfItem(stack);

        if (takenItemId.equals("galaxy:deadpool_injection")) {
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            grantPalladiumPowerByEverySyntax(player, "galaxy:deadpool");
            unlockAllAbilitiesByCommand(player, "galaxy:deadpool");

            player.m_20049_("galaxy_deadpool_power_loaded");
            player.m_21153_(player.m_21233_());
            player.m_213846_(Component.m_237113_("§cИнъекция активировала силу Дэдпула."));
            return;
        }

        // Reached only when the Deadpool tag is set. A player holding both powers loses Deadpool
        // first, because that branch returns.
        if (takenItemId.equals("galaxy:empty_injection")
                && player.m_19880_().contains("galaxy_deadpool_power_loaded")) {
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            // The power is stripped below whatever this returns. The return value only decides
            // whether a filled injection is handed back.
            boolean sideEffectKilledPlayer = emptyInjectionPowerLost(player);

            if (!sideEffectKilledPlayer) {
                ItemStack filledInjection = new ItemStack((ItemLike) ModItems.DEADPOOL_INJECTION.get());
                filledInjection.m_41714_(Component.m_237113_("§cИнъекция Дэдпула"));
                filledInjection.m_41784_().m_128379_("GalaxyDeadpoolPowerStored", true);

                giveFilledInjectionOrDrop(player, filledInjection);
            }

            // Both verbs are sent in both argument orders, so removal does not depend on which
            // single form the command accepts.
            runConsoleCommand(player.f_8924_, player.m_284548_(),
                    "superpower remove galaxy:deadpool " + player.m_36316_().getName());
            runConsoleCommand(player.f_8924_, player.m_284548_(),
                    "superpower remove " + player.m_36316_().getName() + " galaxy:deadpool");

            runConsoleCommand(player.f_8924_, player.m_284548_(),
                    "superpower revoke galaxy:deadpool " + player.m_36316_().getName());
            runConsoleCommand(player.f_8924_, player.m_284548_(),
                    "superpower revoke " + player.m_36316_().getName() + " galaxy:deadpool");

            // Clearing the loaded tag means a second empty injection no longer matches this
            // branch.
            player.m_20137_("galaxy_deadpool_power_loaded");
            player.m_20137_("galaxy_deadpool_draw_katana");
            player.m_20137_("galaxy_deadpool_draw_pistols");
            player.m_20137_("galaxy_deadpool_draw_grenade");
            player.m_20137_("galaxy_deadpool_draw_rifle");
            player.m_20137_("galaxy_deadpool_draw_shotgun");

            player.m_21195_(MobEffects.f_19605_);
            player.m_21195_(MobEffects.f_19606_);
            player.m_21195_(MobEffects.f_19607_);

            player.m_6593_(null);
            player.m_20340_(false);
            removeDeadpoolKatanas(player);
            removeDeadpoolPistols(player, true);
            removeDeadpoolGrenades(player);
            removeGrantedDeadpoolShotguns(player);

            player.m_213846_(Component.m_237113_(
                    sideEffectKilledPlayer
                            ? "§cИнъекция сорвалась, и сила Дэдпула пропала."
                            : "§7Пустая инъекция вытянула силу Дэдпула."
            ));

            return;
        }

        // Reached only when no Deadpool tag is present, because the Deadpool branch returns before
        // this check.
        if (takenItemId.equals("galaxy:empty_injection")
                && player.m_19880_().contains("galaxy_gambit_power_loaded")) {
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            boolean sideEffectKilledPlayer = emptyInjectionPowerLost(player);

            if (!sideEffectKilledPlayer) {
                ItemStack filledInjection = new ItemStack((ItemLike) ModItems.GAMBIT_INJECTION.get());
                filledInjection.m_41714_(Component.m_237113_("§dИнъекция Гамбита"));
                filledInjection.m_41784_().m_128379_("GalaxyGambitPowerStored", true);

                giveFilledInjectionOrDrop(player, filledInjection);
            }

            runConsoleCommand(player.f_8924_, player.m_284548_(),
                    "superpower remove galaxy:gambit " + player.m_36316_().getName());
            runConsoleCommand(player.f_8924_, player.m_284548_(),
                    "superpower remove " + player.m_36316_().getName() + " galaxy:gambit");

            runConsoleCommand(player.f_8924_, player.m_284548_(),
                    "superpower revoke galaxy:gambit " + player.m_36316_().getName());
            runConsoleCommand(player.f_8924_, player.m_284548_(),
                    "superpower revoke " + player.m_36316_().getName() + " galaxy:gambit");

            player.m_20137_("galaxy_gambit_power_loaded");
            player.m_20137_("galaxy_gambit_draw_card");
            player.m_20137_("galaxy_gambit_charge_card");
            player.m_20137_("galaxy_gambit_kinetic_blast");
            player.m_20137_("galaxy_gambit_next_card_charged");
            player.m_20137_("galaxy_gambit_next_card_kinetic");

            player.m_21195_(MobEffects.f_19596_);
            player.m_21195_(MobEffects.f_19603_);

            player.m_213846_(Component.m_237113_(
                    sideEffectKilledPlayer
                            ? "§cИнъекция сорвалась, и сила Гамбита пропала."
                            : "§7Пустая инъекция вытянула силу Гамбита."
            ));
        }
    }

    @SubscribeEvent
    public void onGambitCardToss(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack tossedStack = event.getEntity().m_32055_();
        if (tossedStack.m_41619_() || !tossedStack.m_150930_((Item) ModItems.GAMBIT_CARD.get())) {
            return;
        }

        // Without active power the card drops normally, and leftover charge tags are cleared so
        // they cannot apply later.
        if (!hasActiveGambitPower(player)) {
            player.m_20137_("galaxy_gambit_power_loaded");
            player.m_20137_("galaxy_gambit_next_card_charged");
            player.m_20137_("galaxy_gambit_next_card_kinetic");
            return;
        }

        boolean charged = player.m_19880_().contains("galaxy_gambit_next_card_charged");
        boolean kinetic = player.m_19880_().contains("galaxy_gambit_next_card_kinetic");

        // The toss is turned into a projectile only when a charge flag is set. Both flags are
        // consumed together, so one charge covers one card.
        if (!charged && !kinetic) {
            return;
        }

        player.m_20137_("galaxy_gambit_next_card_charged");
        player.m_20137_("galaxy_gambit_next_card_kinetic");

        ItemEntity card = event.getEntity();
        card.m_20049_("galaxy_gambit_card_projectile");
        if (charged) {
            card.m_20049_("galaxy_gambit_card_strong");
        }
        if (kinetic) {
            card.m_20049_("galaxy_gambit_card_kinetic");
        }

        card.m_32010_(32767);
        card.m_149678_();
        card.m_32055_().m_41714_(Component.m_237113_(
                kinetic
                        ? "§5Кинетическая карта Гамбита"
                        : "§dЗаряженная карта Гамбита"
        ));

        Vec3 look = player.m_20154_().m_82541_();
        // Launch the card from just below eye level along the look direction.
        card.m_6034_(player.m_20185_(), player.m_20188_() - 0.25D, player.m_20189_());
        // Kinetic wins over charged for speed and name. Looking level with a kinetic card gives a
        // horizontal speed of 2.60 plus 0.08 upward.
        card.m_20256_(look.m_82490_(kinetic ? 2.60D : charged ? 2.15D : 1.55D).m_82520_(0.0D, 0.08D, 0.0D));

        player.m_284548_().m_8767_(
                ParticleTypes.f_123771_,
                player.m_20185_(),
                player.m_20188_(),
                player.m_20189_(),
                kinetic ? 55 : 28,
                0.35D,
                0.25D,
                0.35D,
                0.08D
        );
    }

    @SubscribeEvent
    public void onDoomMaskToss(ItemTossEvent event) {
        // No player check here, so any toss of a Doom mask locks it.
        if (event.getEntity() == null || event.getEntity().m_32055_().m_41619_()) {
            return;
        }

        ItemStack tossedStack = event.getEntity().m_32055_();
        if (!isDoomMaskItem(tossedStack)) {
            return;
        }

        lockDoomMask(tossedStack);
    }

    @SubscribeEvent
    public void onDeadpoolKatanaToss(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }

        if (event.getEntity() == null || event.getEntity().m_32055_().m_41619_()) {
            return;
        }

        ItemStack tossedStack = event.getEntity().m_32055_();
        boolean katana = tossedStack.m_150930_((Item) ModItems.DEADPOOL_KATANA.get());
        boolean pistol = tossedStack.m_150930_((Item) ModItems.DEADPOOL_PISTOL.get());
        boolean grenade = tossedStack.m_150930_((Item) ModItems.DEADPOOL_GRENADE.get());
        boolean rifle = tossedStack.m_150930_((Item) ModItems.DEADPOOL_RIFLE.get());
        boolean shotgun = tossedStack.m_150930_((Item) ModItems.DEADPOOL_SHOTGUN.get());

        if (!katana && !pistol && !grenade && !rifle && !shotgun) {
            return;
        }

        ItemStack offhand = player.m_21206_();

        // Only katanas and pistols clear a matching off-hand copy, so a paired weapon goes away
        // with the tossed one. Grenades, rifles and shotguns never touch the off-hand.
        boolean offhandCopy =
                !grenade
                        && !rifle
                        && !shotgun
                        && (katana
                        ? offhand.m_150930_((Item) ModItems.DEADPOOL_KATANA.get())
                        : offhand.m_150930_((Item) ModItems.DEADPOOL_PISTOL.get()));

        if (offhandCopy) {
            player.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        }

        // The dropped entity is emptied and discarded, so a tossed Deadpool weapon is deleted
        // instead of landing.
        event.getEntity().m_32045_(ItemStack.f_41583_);
        event.getEntity().m_146870_();

        player.m_150109_().m_6596_();
        // Any exception from the container sync is swallowed so the deletion above still stands.
        try {
            player.f_36095_.m_38946_();
        } catch (Exception ignored) {
        }
    }

    @SubscribeEvent
    public void onDoomMaskRightClick(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItemStack();

        if (isDoomMaskItem(stack)) {
            lockDoomMask(stack);

            // The worn mask is locked too, not only the held one.
            ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
            if (isDoomMaskItem(head)) {
                lockDoomMask(head);
            }
        }
    }


    @SubscribeEvent
    public void onDeathNoteRightClick(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.m_41619_() || !stack.m_150930_((Item) ModItems.DEATH_NOTE.get())) {
            return;
        }

        // Cancels normal use. Any pending target, in memory or in persistent data, is cleared
        // before the prompt, so each click starts over.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        DEATH_NOTE_AWAITING_TARGET.remove(player.m_20148_());
        player.getPersistentData().m_128473_("GalaxyDeathNoteAwaiting");
        player.getPersistentData().m_128473_("GalaxyDeathNoteAwaitingUntil");

        player.m_213846_(Component.m_237113_("§0[Рюк] §7Чтобы записать имя, введи команду: §c/deathnote <ник>"));
    }

    /**
     * Returns 1 on success and 0 when the player lacks the Mystique tag, usable as a command
     * result.
     */
    private static int setMystiqueDisguiseValue(ServerPlayer player, String prefix, String rawValue, String defaultValue, String successPrefix) {
        if (!player.m_19880_().contains("galaxy_mystique_powered")) {
            player.m_213846_(Component.m_237113_("§cЭта команда доступна только Мистик."));
            return 0;
        }

        // A null or all-whitespace value ends up empty and falls back to defaultValue below.
        String cleaned = rawValue == null ? "" : rawValue.trim().replaceFirst("(?i)\\.png$", "");

        if (cleaned.length() > 32) {
            cleaned = cleaned.substring(0, 32);
        }

        // Truncation to 32 runs before the character replacement, and each replaced character
        // stays one character, so the result is never longer than 32. For example, "  My Skin.PNG"
        // becomes "My Skin", then "My_Skin".
        cleaned = cleaned.replaceAll("[^A-Za-z0-9_А-Яа-яЁё-]", "_").trim();

        if (cleaned.isEmpty()) {
            cleaned = defaultValue;
        }

        // Iterates over a copy because tags are removed while looping. Afterwards exactly one tag
        // carries this prefix.
        for (String tag : new HashSet<>(player.m_19880_())) {
            if (tag.startsWith(prefix)) {
                player.m_20137_(tag);
            }
        }

        player.m_20049_(prefix + cleaned);

        syncMystiqueDisguise(player, true);

        player.m_213846_(Component.m_237113_(successPrefix + cleaned));
        return 1;
    }

    private static void syncMystiqueDisguise(ServerPlayer player, boolean force) {
        boolean disguiseActive = player.m_19880_().contains("galaxy_mystique_disguise");
        String playerName = getTaggedPlayerName(player, "galaxy_mystique_name_", "Human");
        String skinName = getTaggedPlayerName(player, "galaxy_mystique_skin_", "Default");
        // The signature looks like "true|Steve|Default". The leading "true|" is what the tick
        // handler tests to detect disguise transitions.
        String signature = disguiseActive + "|" + playerName + "|" + skinName;

        // The cache is updated even when nothing is broadcast, so the next comparison is against
        // the latest state.
        String previous = MYSTIQUE_SYNC_CACHE.put(player.m_20148_(), signature);
        if (force || !signature.equals(previous)) {
            GalaxyNetwork.broadcastMystiqueDisguise(player, disguiseActive, playerName, skinName);
        }
    }

    private static void syncMystiqueConfiguredDisguise(ServerPlayer player, boolean playerDisguiseActive) {
        if (player == null) {
            return;
        }

        String currentBlockDisguise = player.getPersistentData().m_128461_("GalaxyMystiqueBlockDisguise");

        // Inactive disguise, or a mode other than "block" (case-insensitive), clears the block
        // disguise. It is broadcast only if one was set.
        if (!playerDisguiseActive) {
            if (!currentBlockDisguise.isBlank() || player.m_19880_().contains("galaxy_mystique_block_disguise")) {
                player.m_20137_("galaxy_mystique_block_disguise");
                player.getPersistentData().m_128473_("GalaxyMystiqueBlockDisguise");
                GalaxyNetwork.broadcastMystiqueBlockDisguise(player, "");
            }
            return;
        }

        String mode = player.getPersistentData().m_128461_("GalaxyMystiqueDisguiseMode");
        if (!"block".equalsIgnoreCase(mode)) {
            if (!currentBlockDisguise.isBlank() || player.m_19880_().contains("galaxy_mystique_block_disguise")) {
                player.m_20137_("galaxy_mystique_block_disguise");
                player.getPersistentData().m_128473_("GalaxyMystiqueBlockDisguise");
                GalaxyNetwork.broadcastMystiqueBlockDisguise(player, "");
            }
            return;
        }

        String blockId = player.getPersistentData().m_128461_("GalaxyMystiquePendingBlockDisguise");
        // A blank pending id leaves any current block disguise untouched.
        if (blockId.isBlank()) {
            return;
        }

        ResourceLocation rl = ResourceLocation.m_135820_(blockId);
        // An id that does not parse, is not registered, or resolves to Blocks.f_50016_ is ignored
        // without changing state.
        if (rl == null || !BuiltInRegistries.f_256975_.m_7804_(rl)) {
            return;
        }

        Block block = BuiltInRegistries.f_256975_.m_7745_(rl);
        if (block == null || block == Blocks.f_50016_) {
            return;
        }

        // Broadcasts only when the id or the tag differs, so repeated calls do not resend.
        if (!blockId.equals(currentBlockDisguise) || !player.m_19880_().contains("galaxy_mystique_block_disguise")) {
            player.getPersistentData().m_128359_("GalaxyMystiqueBlockDisguise", blockId);
            player.m_20049_("galaxy_mystique_block_disguise");
            GalaxyNetwork.broadcastMystiqueBlockDisguise(player, blockId);
        }
    }

    @SubscribeEvent
    public void onMystiqueDisguiseSyncTick(TickEvent.PlayerTickEvent event) {
        // Runs only on the server and once per tick, at END.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }


        // Handled before transition detection, so a return request overrides an active disguise in
        // the same tick.
        if (player.m_19880_().contains("galaxy_mystique_return_form")) {
            player.m_20137_("galaxy_mystique_return_form");
            player.m_20137_("galaxy_mystique_disguise");
            syncMystiqueConfiguredDisguise(player, false);
            MYSTIQUE_SYNC_CACHE.remove(player.m_20148_());
            GalaxyNetwork.broadcastMystiqueDisguise(player, false, player.m_36316_().getName(), "Default");
        }

        boolean disguiseActive = player.m_19880_().contains("galaxy_mystique_disguise");
        String oldSignature = MYSTIQUE_SYNC_CACHE.get(player.m_20148_());
        // Transitions are read from the cached signature's "true|" prefix. After a return-form
        // reset the entry is gone, so this tick sees no previous disguise.
        boolean wasDisguiseActive = oldSignature != null && oldSignature.startsWith("true|");

        if (disguiseActive && !wasDisguiseActive) {
            syncMystiqueConfiguredDisguise(player, true);
        } else if (!disguiseActive && wasDisguiseActive) {
            syncMystiqueConfiguredDisguise(player, false);
        }

        // Sync runs every 10 ticks and is forced every 100, e.g. forced at tick 100, and at tick
        // 110 only if the signature changed.
        if (player.f_19797_ % 10 != 0) {
            return;
        }

        // Cache membership keeps syncing a player who lost the powered tag, so the loss is still
        // broadcast.
        if (player.m_19880_().contains("galaxy_mystique_powered") || disguiseActive || MYSTIQUE_SYNC_CACHE.containsKey(player.m_20148_())) {
            syncMystiqueDisguise(player, player.f_19797_ % 100 == 0);
        }
    }

    @SubscribeEvent
    public void onVisionObservationTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        VisionObservationState observation = VISION_OBSERVATIONS.get(player.m_20148_());
        if (observation == null) {
            return;
        }

        ServerPlayer target = player.f_8924_.m_6846_().m_11259_(observation.target());
        // Any failed check ends observation, and the player is removed from tracking by
        // stopVisionObservation.
        if (!isVisionPlayer(player) || target == null || !target.m_6084_()
                || isVisionObservationBlocked(player) || isVisionObservationBlocked(target)) {
            stopVisionObservation(player, true);
            return;
        }

        // Motion is zeroed every tick. The position is pulled back to the anchor only every 5
        // ticks, and only past the 0.01 threshold.
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;

        if (player.f_19797_ % 5 == 0 && player.m_20182_().m_82557_(observation.anchor()) > 0.01D) {
            player.f_8906_.m_9774_(observation.anchor().f_82479_, observation.anchor().f_82480_, observation.anchor().f_82481_,
                    observation.yRot(), observation.xRot());
        }

        if (player.m_8954_() != target) {
            player.m_9213_(target);
        }

        // The target's inventory is sent every 10 ticks, not every tick.
        if (player.f_19797_ % 10 == 0) {
            GalaxyNetwork.sendVisionWatchInventory(player, target);
        }
    }


}
