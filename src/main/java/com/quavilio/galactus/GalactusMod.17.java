package com.quavilio.galactus;
import com.quavilio.galactus.item.InjectionItem;
import com.quavilio.galactus.item.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    /**
     * HIGHEST priority makes this run before the Hulk handler (HIGH) and the three
     * default-priority handlers. Once it cancels the event, those handlers do not receive this
     * click, because they do not subscribe to canceled events.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onSuperSoldierInjectionUse(PlayerInteractEvent.RightClickItem event) {
        // Only a ServerPlayer is handled. On the client the event passes without cancellation.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        // Unlike the other handlers, this check applies to every stack, not only InjectionItem
        // stacks. A non-ready stack of any kind leaves this handler at once.
        if (!InjectionItem.isReady(stack)) {
            return;
        }

        if (stack.m_150930_(ModItems.EMPTY_INJECTION.get()) && player.m_19880_().contains("galaxy_captain_powered")) {
            // The ready state is consumed before the count changes, while the stack still holds
            // the item that was clicked.
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            // Whether the power is lost is decided before removal. The power is removed either
            // way, so a loss means the power is gone and no filled injection is given.
            boolean powerLost = emptyInjectionPowerLost(player);
            if (!powerLost) {
                giveFilledInjectionOrDrop(player, new ItemStack(ModItems.SUPER_SOLDIER_INJECTION.get()));
            }

            removePowerByEverySyntax(player, "galaxy:captain_america");
            player.m_20137_("galaxy_captain_powered");
            player.m_213846_(Component.m_237113_(powerLost
                    ? "§cСыворотка суперсолдата потеряна при извлечении."
                    : "§7Сила суперсолдата извлечена в инъекцию."));
            return;
        }

        if (!stack.m_150930_(ModItems.SUPER_SOLDIER_INJECTION.get())) {
            return;
        }

        InjectionItem.consumeReady(stack);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!player.m_7500_()) {
            stack.m_41774_(1);
        }

        player.m_20049_("galaxy_captain_powered");
        grantPalladiumPowerByEverySyntax(player, "galaxy:captain_america");
        unlockAllAbilitiesByCommand(player, "galaxy:captain_america");
        player.m_213846_(Component.m_237113_("§9Сыворотка суперсолдата принята."));
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onHulkInjectionUse(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) {
            return;
        }
        if (stack.m_41720_() instanceof InjectionItem && !InjectionItem.isReady(stack)) {
            return;
        }

        // Items here are matched by id string, where the Gambit and captain handlers compare
        // registry objects. The ids carry the "galaxy" mod id as their namespace.
        String id = idOfItem(stack);
        if (id.equals("galaxy:hulk_injection")) {
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            player.m_20049_("galaxy_hulk_power_loaded");
            // On injection the Hulk timers and rage are set to zero rather than removed.
            // Extraction removes the same keys outright, so a later injection starts from the same
            // values.
            player.getPersistentData().m_128356_("GalaxyHulkNextTransformTick", 0L);
            player.getPersistentData().m_128356_("GalaxyHulkActiveUntil", 0L);
            player.getPersistentData().m_128356_("GalaxyHulkLastDamageTick", 0L);
            player.getPersistentData().m_128405_("GalaxyHulkRage", 0);
            grantPalladiumPowerByEverySyntax(player, "galaxy:hulk");
            unlockAllAbilitiesByCommand(player, "galaxy:hulk");
            player.m_213846_(Component.m_237113_("§2Гамма-инъекция нестабильна. Сильный урон пробудит Халка, а ярость будет держать форму."));
            return;
        }

        if (id.equals("galaxy:empty_injection") && player.m_19880_().contains("galaxy_hulk_power_loaded")) {
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            boolean powerLost = emptyInjectionPowerLost(player);
            if (!powerLost) {
                ItemStack filledInjection = new ItemStack(ModItems.HULK_INJECTION.get());
                filledInjection.m_41714_(Component.m_237113_("§2Гамма-инъекция Халка"));
                filledInjection.m_41784_().m_128379_("GalaxyHulkPowerStored", true);
                giveFilledInjectionOrDrop(player, filledInjection);
            }

            // The form is stripped first, then the tags and saved keys are cleared.
            removeHulkForm(player, true);
            player.m_20137_("galaxy_hulk_power_loaded");
            player.getPersistentData().m_128473_("GalaxyHulkActiveUntil");
            player.getPersistentData().m_128473_("GalaxyHulkNextTransformTick");
            player.getPersistentData().m_128473_("GalaxyHulkLastDamageTick");
            player.getPersistentData().m_128473_("GalaxyHulkRage");
            player.getPersistentData().m_128473_("GalaxyHulkScaleApplied");
            removePowerByEverySyntax(player, "galaxy:hulk_form");
            removePowerByEverySyntax(player, "galaxy:hulk");
            // The scale is reset to 1 by a console command targeting the player's profile name,
            // because the form may have changed it.
            runConsoleCommand(player.f_8924_, player.m_284548_(), "scale set 1 " + player.m_36316_().getName());
            player.getPersistentData().m_128473_("GalaxyHulkSpeedEnabled");
            player.getPersistentData().m_128473_("GalaxyHulkJumpEnabled");
            player.getPersistentData().m_128473_("GalaxyHulkSmashCooldown");
            player.getPersistentData().m_128473_("GalaxyHulkLeapCooldown");
            player.getPersistentData().m_128473_("GalaxyHulkRoarCooldown");
            player.m_20137_("galaxy_hulk_form_power_loaded");
            player.m_213846_(Component.m_237113_(powerLost
                    ? "§cИнъекция сорвалась, и гамма-сила пропала."
                    : "§7Пустая инъекция вытянула гамма-силу."));
        }
    }

    @SubscribeEvent
    public void onVibeInjectionUse(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) {
            return;
        }
        if (stack.m_41720_() instanceof InjectionItem && !InjectionItem.isReady(stack)) {
            return;
        }

        String id = idOfItem(stack);
        // Only a player with none of these powers gets the "nothing to extract" message. A new
        // power that an empty injection can draw must be added here, or its extraction click is
        // swallowed. The captain and Hulk powers never reach this check with a ready injection,
        // because their higher-priority handlers cancel the event first.
        if (id.equals("galaxy:empty_injection")
                && !hasRealVibePower(player)
                && !player.m_19880_().contains("galaxy_deadpool_power_loaded")
                && !player.m_19880_().contains("galaxy_gambit_power_loaded")
                && !player.m_19880_().contains("galaxy_hulk_power_loaded")
                && !player.m_19880_().contains("galaxy_mystique_powered")
                && !hasActiveCyclopsPower(player)) {
            // The ready state is spent and the event is canceled, but the stack count is left as
            // is, so the empty injection is kept.
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("§7В пустой инъекции нечего вытягивать."));
            return;
        }

        if (id.equals("galaxy:vibe_injection")) {
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            // The superpower command is issued with both argument orders.
            runConsoleCommand(player.f_8924_, player.m_284548_(), "superpower add galaxy:vibe_cw " + player.m_36316_().getName());
            runConsoleCommand(player.f_8924_, player.m_284548_(), "superpower add " + player.m_36316_().getName() + " galaxy:vibe_cw");
            player.m_20049_("galaxy_vibe_cw_power_loaded");
            player.m_213846_(Component.m_237113_("§5Инъекция активировала силу Вайба."));
            return;
        }

        if (id.equals("galaxy:empty_injection") && hasRealVibePower(player)) {
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            boolean powerLost = emptyInjectionPowerLost(player);
            if (!powerLost) {
                ItemStack filledInjection = new ItemStack(ModItems.VIBE_INJECTION.get());
                filledInjection.m_41714_(Component.m_237113_("§5Инъекция Вайба"));
                filledInjection.m_41784_().m_128379_("GalaxyVibePowerStored", true);
                giveFilledInjectionOrDrop(player, filledInjection);
            }

            // Removal is issued in both argument orders, matching the add above, so the power is
            // removed whichever order the command accepts.
            runConsoleCommand(player.f_8924_, player.m_284548_(), "superpower remove galaxy:vibe_cw " + player.m_36316_().getName());
            runConsoleCommand(player.f_8924_, player.m_284548_(), "superpower remove " + player.m_36316_().getName() + " galaxy:vibe_cw");
            player.m_20137_("galaxy_vibe_cw_power_loaded");
            player.m_213846_(Component.m_237113_(powerLost
                    ? "§cИнъекция сорвалась, и сила Вайба пропала."
                    : "§7Пустая инъекция вытянула силу Вайба."));
        }
    }

    @SubscribeEvent
    public void onCyclopsInjectionUse(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) {
            return;
        }
        if (stack.m_41720_() instanceof InjectionItem && !InjectionItem.isReady(stack)) {
            return;
        }

        String id = idOfItem(stack);
        if (id.equals("galaxy:cyclops_injection")) {
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            player.getPersistentData().m_128379_("GalaxyCyclopsHasPower", true);
            player.getPersistentData().m_128359_("GalaxyCyclopsMode", "uncontrolled");
            player.m_20049_("galaxy_cyclops_power_loaded");
            player.m_20137_("galaxy_cyclops_power_removed");
            // The grace value is set fresh on every injection, so re-injecting restarts it at 100.
            player.getPersistentData().m_128405_("GalaxyCyclopsInjectionGrace", 100);

            setCyclopsMode(player, false, true);
            syncCyclopsRedScreen(player, false);

            player.m_213846_(Component.m_237113_("§cТы получил бесконтрольную силу Циклопа. Надень визор, чтобы управлять лучом!"));
            return;
        }

        // hasActiveCyclopsPower also gates the "nothing to extract" check in the Vibe handler, so
        // both places decide Cyclops extraction the same way.
        if (id.equals("galaxy:empty_injection") && hasActiveCyclopsPower(player)) {
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            boolean powerLost = emptyInjectionPowerLost(player);
            if (!powerLost) {
                ItemStack filledInjection = new ItemStack(ModItems.CYCLOPS_INJECTION.get());
                filledInjection.m_41714_(Component.m_237113_("§cИнъекция Циклопа"));
                filledInjection.m_41784_().m_128379_("GalaxyCyclopsPowerStored", true);
                giveFilledInjectionOrDrop(player, filledInjection);
            }

            forceRemoveAllCyclopsPowers(player);
            player.m_213846_(Component.m_237113_(powerLost
                    ? "§cИнъекция сорвалась, и сила Циклопа пропала."
                    : "§7Пустая инъекция вытянула силу Циклопа."));
        }
    }

    @SubscribeEvent
    public void onGambitInjectionUse(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) {
            return;
        }
        if (stack.m_41720_() instanceof InjectionItem && !InjectionItem.isReady(stack)) {
            return;
        }

        if (stack.m_150930_(ModItems.GAMBIT_INJECTION.get())) {
            InjectionItem.consumeReady(stack);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            grantPalladiumPowerByEverySyntax(player, "galaxy:gambit");
            unlockAllAbilitiesByCommand(player, "galaxy:gambit");
            player.m_20049_("galaxy_gambit_power_loaded");
            player.m_213846_(Component.m_237113_("§dТы получил силу Гамбита."));
            return;
        }

        // Throwing a card does not use the InjectionItem ready check. Without the Gambit tag the
        // click is left untouched and passes through normally.
        if (stack.m_150930_(ModItems.GAMBIT_CARD.get()) && player.m_19880_().contains("galaxy_gambit_power_loaded")) {
            // Both tags are read before they are cleared below. Kinetic wins over charged: kinetic
            // gives 2, charged alone gives 1, neither gives 0, and both present gives 2.
            boolean hasKinetic = player.m_19880_().contains("galaxy_gambit_next_card_kinetic");
            boolean hasCharged = player.m_19880_().contains("galaxy_gambit_next_card_charged");

            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }

            // Both tags are cleared so a charge applies to one throw only.
            player.m_20137_("galaxy_gambit_next_card_charged");
            player.m_20137_("galaxy_gambit_next_card_kinetic");
            throwGambitCard(player, hasKinetic ? 2 : hasCharged ? 1 : 0);
        }
    }

}
