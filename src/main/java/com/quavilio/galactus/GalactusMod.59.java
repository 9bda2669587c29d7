package com.quavilio.galactus;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    private static final Map<UUID, Boolean> CYCLOPS_RED_SCREEN_SYNC = new HashMap<>();
    private static final List<ScheduledTask> TASKS = new ArrayList<>();

    /** An action waiting for the given number of server ticks. */
    private static class ScheduledTask {
        int ticks;
        final Runnable action;

        ScheduledTask(int ticks, Runnable action) {
            this.ticks = ticks;
            this.action = action;
        }
    }

    private static String key(ServerLevel level, BlockPos pos) {
        return posKey(level.m_46472_().m_135782_().toString(), pos);
    }

    /**
     * Joins the dimension and the three coordinates with colons, e.g. dimension "a:b" with 1, 64,
     * -3 gives "a:b:1:64:-3".
     */
    private static String posKey(String dim, BlockPos pos) {
        return dim + ":" + pos.m_123341_() + ":" + pos.m_123342_() + ":" + pos.m_123343_();
    }

    private static void schedule(int ticks, Runnable action) {
        TASKS.add(new ScheduledTask(ticks, action));
    }

    /** Runs a command at the given position with permission level 4. */
    private static void command(MinecraftServer server, ServerLevel level, BlockPos pos, String command) {
        CommandSourceStack source = server.m_129893_().m_81327_(level).m_81348_(Vec3.m_82512_(pos)).m_81325_(4)
                .m_81324_();
        server.m_129892_().m_230957_(source, command);
    }

    /** Runs a command as the player with permission level 4 and no feedback. */
    private static void runAsPlayer(MinecraftServer server, ServerPlayer player, String command) {
        CommandSourceStack source = player.m_20203_().m_81325_(4).m_81324_();
        server.m_129892_().m_230957_(source, command);
    }

    private static class ActiveRitual {
        final String dimension;
        final BlockPos center;
        final Set<String> protectedBlocks;
        final UUID player;

        ActiveRitual(String dimension, BlockPos center, Set<String> protectedBlocks, UUID player) {
            this.dimension = dimension;
            this.center = center;
            this.protectedBlocks = protectedBlocks;
            this.player = player;
        }
    }

    private static void handleDoomMaskPower(ServerPlayer player) {
        if (!player.m_6084_() || player.m_21224_()) return;

        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        boolean wearingMask = !head.m_41619_() && head.m_150930_(ModItems.DOOM_MASK.get());

        // Only this branch uses a single "superpower remove" command, and it clears the markers
        // only when galaxy_doom_mask_power_given is present. It returns early, so a lone
        // galaxy_doom_power_loaded marker is handled on the next call, when the lock flag is
        // already false.
        if (player.m_150110_().f_35937_ && !wearingMask
                && player.getPersistentData().m_128471_("GalaxyDoomMaskLocked")) {
            player.getPersistentData().m_128379_("GalaxyDoomMaskLocked", false);
            if (player.m_19880_().contains("galaxy_doom_mask_power_given")) {
                runConsoleCommand(player.f_8924_, player.m_284548_(), "superpower remove galaxy:doom " + player.m_36316_().getName());
                player.m_20137_("galaxy_doom_mask_power_given");
                player.m_20137_("galaxy_doom_power_loaded");
            }
            return;
        }

        if (!wearingMask) {
            player.getPersistentData().m_128379_("GalaxyDoomMaskLocked", false);
            if (player.m_19880_().contains("galaxy_doom_mask_power_given")
                    || player.m_19880_().contains("galaxy_doom_power_loaded")) {
                removePowerByEverySyntax(player, "galaxy:doom");
                player.m_20137_("galaxy_doom_mask_power_given");
                player.m_20137_("galaxy_doom_power_loaded");
            }
            return;
        }

        lockDoomMask(head);
        player.getPersistentData().m_128379_("GalaxyDoomMaskLocked", false);

        // The grant command and the message happen once per wear, guarded by this marker;
        // galaxy_doom_power_loaded is set again on every call.
        if (!player.m_19880_().contains("galaxy_doom_mask_power_given")) {
            runConsoleCommand(player.f_8924_, player.m_284548_(), "superpower add galaxy:doom " + player.m_36316_().getName());
            player.m_20049_("galaxy_doom_mask_power_given");
            player.m_213846_(Component.m_237113_("§2Маска Дума пробудила силу Доктора Дума."));
        }
        player.m_20049_("galaxy_doom_power_loaded");
    }

    /**
     * Runs after handlers at higher priorities. Without receiveCanceled it is not called for a
     * death that an earlier handler cancelled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onDoomMaskOwnerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Any one of these four signals is enough, so cleanup also runs when the mask is no longer
        // on the head.
        boolean eligible = isDoomMaskItem(player.m_6844_(EquipmentSlot.HEAD))
                || player.getPersistentData().m_128471_("GalaxyDoomMaskLocked")
                || player.m_19880_().contains("galaxy_doom_mask_power_given")
                || player.m_19880_().contains("galaxy_doom_power_loaded");
        if (!eligible) return;

        player.getPersistentData().m_128379_("GalaxyDoomMaskLocked", false);
        player.m_20137_("galaxy_doom_mask_power_given");
        player.m_20137_("galaxy_doom_power_loaded");
        removePowerByEverySyntax(player, "galaxy:doom");
    }

    private static void removeDeadpoolKatanas(ServerPlayer player) {
        if (player == null) {
            return;
        }

        boolean changed = false;

        // Matching slots in all three inventory lists are replaced with the shared empty stack
        // instead of having their count reduced.
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (isDeadpoolKatanaStack(stack)) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
                changed = true;
            }
        }

        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35976_.get(i);
            if (isDeadpoolKatanaStack(stack)) {
                player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
                changed = true;
            }
        }

        for (int i = 0; i < player.m_150109_().f_35975_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35975_.get(i);
            if (isDeadpoolKatanaStack(stack)) {
                player.m_150109_().f_35975_.set(i, ItemStack.f_41583_);
                changed = true;
            }
        }

        // Failures reading or clearing the stack held by f_36096_ are ignored so the inventory
        // removals above still stand.
        try {
            if (isDeadpoolKatanaStack(player.f_36096_.m_142621_())) {
                player.f_36096_.m_142503_(ItemStack.f_41583_);
                changed = true;
            }
        } catch (Exception ignored) {
        }

        // The inventory is only marked changed and both menus are only broadcast when something
        // was actually removed.
        if (changed) {
            player.m_150109_().m_6596_();
            try {
                player.f_36095_.m_38946_();
            } catch (Exception ignored) {
            }
            try {
                player.f_36096_.m_38946_();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Accepts null as well as an empty stack.
     */
    private static boolean isDeadpoolKatanaStack(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_150930_(ModItems.DEADPOOL_KATANA.get());
    }

    private static boolean hasGambitCard(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        // Only f_35974_ and f_35976_ are searched; a card held only in f_35975_ does not count.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(ModItems.GAMBIT_CARD.get())) {
                return true;
            }
        }

        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_41619_() && stack.m_150930_(ModItems.GAMBIT_CARD.get())) {
                return true;
            }
        }

        return false;
    }


    private static void giveGambitCards(ServerPlayer player) {
        ItemStack cards = new ItemStack(ModItems.GAMBIT_CARD.get(), 8);
        cards.m_41714_(Component.m_237113_("§dКарты Гамбита"));

        // When the inventory call returns false, the same stack is passed to m_36176_.
        if (!player.m_150109_().m_36054_(cards)) {
            player.m_36176_(cards, false);
        }
    }

    private static void throwGambitCard(ServerPlayer player, boolean strong) {
        // The boolean form only yields level 0 or 1, so it never produces a kinetic card.
        throwGambitCard(player, strong ? 1 : 0);
    }

    private static void throwGambitCard(ServerPlayer player, int chargeLevel) {
        ItemStack card = new ItemStack(ModItems.GAMBIT_CARD.get(), 1);
        // Level 2 or more is both charged and kinetic.
        boolean charged = chargeLevel >= 1;
        boolean kinetic = chargeLevel >= 2;

        Component customName;
        if (kinetic) {
            customName = Component.m_237113_("§5Кинетическая карта Гамбита");
        } else if (charged) {
            customName = Component.m_237113_("§dЗаряженная карта Гамбита");
        } else {
            customName = Component.m_237113_("§fКарта Гамбита");
        }

        card.m_41714_(customName);
        card.m_41784_().m_128379_("GalaxyGambitCharged", charged);
        card.m_41784_().m_128379_("GalaxyGambitKinetic", kinetic);

        Vec3 look = player.m_20154_().m_82541_();
        // Spawned 0.25 below the height from m_20188_.
        ItemEntity projectile = new ItemEntity(player.m_284548_(), player.m_20185_(), player.m_20188_() - 0.25D, player.m_20189_(), card);
        projectile.m_32010_(32767);
        projectile.m_149678_();
        projectile.m_20049_("galaxy_gambit_card_projectile");
        if (charged) {
            projectile.m_20049_("galaxy_gambit_card_strong");
        }
        if (kinetic) {
            projectile.m_20049_("galaxy_gambit_card_kinetic");
        }
        // The speed along the normalized look vector is 1.55, 2.15 or 2.6 for plain, charged or
        // kinetic, plus 0.08 upward. A kinetic card starts at 2.6 per tick.
        projectile.m_20256_(look.m_82490_(kinetic ? 2.6D : (charged ? 2.15D : 1.55D)).m_82520_(0.0D, 0.08D, 0.0D));
        player.m_284548_().m_7967_(projectile);

        // The particle count rises with the charge level: 14, 36 or 60.
        player.m_284548_().m_8767_(
                ParticleTypes.f_123771_,
                player.m_20185_(),
                player.m_20188_(),
                player.m_20189_(),
                kinetic ? 60 : (charged ? 36 : 14),
                0.35D,
                0.25D,
                0.35D,
                0.08D
        );
    }

    private static void forceRemoveAllCyclopsPowers(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return;

        // Set this marker first: while it is present hasActiveCyclopsPower returns false, so the
        // player tick only clears runtime tags instead of re-granting.
        player.m_20049_("galaxy_cyclops_power_removed");
        player.m_20137_("galaxy_cyclops_power_loaded");
        player.m_20137_("galaxy_cyclops_visor_on");
        player.m_20137_("galaxy_cyclops_visor_power_applied");
        player.m_20137_("galaxy_cyclops_uncontrolled_power_applied");
        player.m_20137_("galaxy_cyclops_visor_json_active");
        player.m_20137_("galaxy_cyclops_uncontrolled_json_active");
        player.m_20137_("galaxy_cyclops_beam");
        player.m_20137_("galaxy_cyclops_wide_beam");
        player.m_20137_("galaxy_cyclops_focused_beam");

        player.getPersistentData().m_128379_("GalaxyCyclopsHasPower", false);
        player.getPersistentData().m_128359_("GalaxyCyclopsMode", "none");
        // Removed so that leftover grace cannot make the power active again once the removed
        // marker is cleared.
        player.getPersistentData().m_128473_("GalaxyCyclopsInjectionGrace");

        removePowerByEverySyntax(player, "galaxy:cyclops");
        removePowerByEverySyntax(player, "galaxy:cyclops_visor");
        removePowerByEverySyntax(player, "galaxy:cyclops_uncontrolled");

        syncCyclopsRedScreen(player, false);

        // Repeat the removal over the next ticks in case a power gets re-applied late.
        for (int delay : new int[]{1, 3, 8, 20, 40}) {
            schedule(delay, () -> {
                if (player == null || player.f_8924_ == null || !player.m_6084_()) return;
                if (!player.m_19880_().contains("galaxy_cyclops_power_removed")) return;

                removePowerByEverySyntax(player, "galaxy:cyclops");
                removePowerByEverySyntax(player, "galaxy:cyclops_visor");
                removePowerByEverySyntax(player, "galaxy:cyclops_uncontrolled");

                player.m_20137_("galaxy_cyclops_power_loaded");
                player.m_20137_("galaxy_cyclops_visor_on");
                player.m_20137_("galaxy_cyclops_visor_power_applied");
                player.m_20137_("galaxy_cyclops_uncontrolled_power_applied");
                player.m_20137_("galaxy_cyclops_visor_json_active");
                player.m_20137_("galaxy_cyclops_uncontrolled_json_active");

                player.getPersistentData().m_128379_("GalaxyCyclopsHasPower", false);
                player.getPersistentData().m_128359_("GalaxyCyclopsMode", "none");

                syncCyclopsRedScreen(player, false);
            });
        }
    }

    private static void syncCyclopsRedScreen(ServerPlayer player, boolean enabled) {
        if (player == null) return;

        Boolean old = CYCLOPS_RED_SCREEN_SYNC.get(player.m_20148_());
        // Sends on the first call for a player, on any change, and again whenever the call falls
        // on a tick count divisible by 100, as a periodic resend.
        if (old == null || old != enabled || player.f_19797_ % 100 == 0) {
            CYCLOPS_RED_SCREEN_SYNC.put(player.m_20148_(), enabled);
            GalaxyNetwork.sendCyclopsRedScreen(player, enabled);
        }
    }

    private static boolean hasActiveCyclopsPower(ServerPlayer player) {
        if (player == null) return false;
        // The removed marker overrides every other signal, including the stored flag and any
        // remaining grace.
        if (player.m_19880_().contains("galaxy_cyclops_power_removed")) return false;

        if (player.getPersistentData().m_128471_("GalaxyCyclopsHasPower")) {
            return true;
        }

        if (player.m_19880_().contains("galaxy_cyclops_power_loaded")
                || player.m_19880_().contains("galaxy_cyclops_uncontrolled_power_applied")
                || player.m_19880_().contains("galaxy_cyclops_visor_power_applied")) {
            return true;
        }

        int grace = player.getPersistentData().m_128451_("GalaxyCyclopsInjectionGrace");
        return grace > 0;
    }

    private static boolean isCyclopsVisorWorn(ServerPlayer player) {
        if (player == null) return false;
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        return head != null && !head.m_41619_() && head.m_150930_(ModItems.CYCLOPS_VISOR.get());
    }

    private static void handleCyclopsPlayerTick(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return;

        // Grace is decremented before hasActiveCyclopsPower reads it, so a grace of N keeps the
        // power active for N-1 ticks; a grace of 1 reaches 0 before the check and counts for
        // nothing.
        int grace = player.getPersistentData().m_128451_("GalaxyCyclopsInjectionGrace");
        if (grace > 0) {
            player.getPersistentData().m_128405_("GalaxyCyclopsInjectionGrace", grace - 1);
        }

        boolean hasCyclopsPower = hasActiveCyclopsPower(player);

        if (!hasCyclopsPower) {
            clearCyclopsRuntimeTags(player);
            // While inactive, the red screen is only re-sent on every 20th tick.
            if (player.f_19797_ % 20 == 0) {
                syncCyclopsRedScreen(player, false);
            }
            return;
        }

        // Once grace has made the power active, this flag keeps it active after grace runs out,
        // until the removed marker is set.
        player.getPersistentData().m_128379_("GalaxyCyclopsHasPower", true);
        player.m_20049_("galaxy_cyclops_power_loaded");
        player.m_20137_("galaxy_cyclops_power_removed");

        boolean visor = isCyclopsVisorWorn(player);
        String wantedMode = visor ? "visor" : "uncontrolled";
        String currentMode = player.getPersistentData().m_128461_("GalaxyCyclopsMode");

        // This also re-runs every 20 ticks with an unchanged mode, and each call queues more
        // delayed tasks (six for the visor, three otherwise).
        if (!wantedMode.equals(currentMode) || player.f_19797_ % 20 == 0) {
            setCyclopsMode(player, visor, false);
        }

        if (visor) {
            syncCyclopsRedScreen(player, false);
            player.m_20137_("galaxy_cyclops_beam");
            player.m_20137_("galaxy_cyclops_wide_beam");
            player.m_20137_("galaxy_cyclops_focused_beam");
        } else {
            syncCyclopsRedScreen(player, true);
            // Blocks are broken on every tenth tick, not every tick.
            if (player.f_19797_ % 10 == 0) {
                breakCyclopsUncontrolledBeamBlocks(player);
            }
        }
    }

    /**
     * Leaves the removed marker and the persistent data unchanged; only the per-tick tags are
     * cleared.
     */
    private static void clearCyclopsRuntimeTags(ServerPlayer player) {
        player.m_20137_("galaxy_cyclops_power_loaded");
        player.m_20137_("galaxy_cyclops_visor_on");
        player.m_20137_("galaxy_cyclops_visor_power_applied");
        player.m_20137_("galaxy_cyclops_uncontrolled_power_applied");
        player.m_20137_("galaxy_cyclops_beam");
        player.m_20137_("galaxy_cyclops_wide_beam");
        player.m_20137_("galaxy_cyclops_focused_beam");
        player.m_20137_("galaxy_cyclops_visor_json_active");
        player.m_20137_("galaxy_cyclops_uncontrolled_json_active");
    }

    private static void setCyclopsMode(ServerPlayer player, boolean visor, boolean immediateInjection) {
        if (player == null || player.f_8924_ == null) return;

        player.m_20137_("galaxy_cyclops_power_removed");
        player.getPersistentData().m_128379_("GalaxyCyclopsHasPower", true);
        player.m_20049_("galaxy_cyclops_power_loaded");

        // The uncontrolled power is not removed here. It is granted now and again at 1, 5 and 12
        // ticks, and removal of the uncontrolled power follows at 8, 18 and 35 ticks.
        if (visor) {
            player.getPersistentData().m_128359_("GalaxyCyclopsMode", "visor");
            player.m_20049_("galaxy_cyclops_visor_on");
            player.m_20049_("galaxy_cyclops_visor_power_applied");
            player.m_20137_("galaxy_cyclops_uncontrolled_power_applied");

            grantPalladiumPowerByEverySyntax(player, "galaxy:cyclops_visor");
            unlockAllAbilitiesByCommand(player, "galaxy:cyclops_visor");
            scheduleCyclopsPowerGrant(player, "galaxy:cyclops_visor", 1);
            scheduleCyclopsPowerGrant(player, "galaxy:cyclops_visor", 5);
            scheduleCyclopsPowerGrant(player, "galaxy:cyclops_visor", 12);
            scheduleCyclopsUncontrolledRemove(player, 8);
            scheduleCyclopsUncontrolledRemove(player, 18);
            scheduleCyclopsUncontrolledRemove(player, 35);
        } else {
            player.getPersistentData().m_128359_("GalaxyCyclopsMode", "uncontrolled");
            player.m_20137_("galaxy_cyclops_visor_on");
            player.m_20137_("galaxy_cyclops_visor_power_applied");
            player.m_20049_("galaxy_cyclops_uncontrolled_power_applied");
            player.m_20137_("galaxy_cyclops_visor_json_active");

            // The uncontrolled mode drops the visor power straight away and grants its own power
            // now and at 1, 4 and 10 ticks.
            removePowerByEverySyntax(player, "galaxy:cyclops_visor");
            grantPalladiumPowerByEverySyntax(player, "galaxy:cyclops_uncontrolled");
            unlockAllAbilitiesByCommand(player, "galaxy:cyclops_uncontrolled");
            scheduleCyclopsPowerGrant(player, "galaxy:cyclops_uncontrolled", 1);
            scheduleCyclopsPowerGrant(player, "galaxy:cyclops_uncontrolled", 4);
            scheduleCyclopsPowerGrant(player, "galaxy:cyclops_uncontrolled", 10);
        }
    }

    private static void scheduleCyclopsUncontrolledRemove(ServerPlayer player, int ticks) {
        schedule(ticks, () -> {
            // Checked when the task runs, not when it is queued, so a task left over after the
            // power is gone or the visor is taken off does nothing.
            if (player == null || !player.m_6084_()
                    || !player.getPersistentData().m_128471_("GalaxyCyclopsHasPower")) return;

            if (!isCyclopsVisorWorn(player)) return;

            grantPalladiumPowerByEverySyntax(player, "galaxy:cyclops_visor");
            unlockAllAbilitiesByCommand(player, "galaxy:cyclops_visor");
            removePowerByEverySyntax(player, "galaxy:cyclops_uncontrolled");
            player.m_20049_("galaxy_cyclops_visor_power_applied");
            player.m_20137_("galaxy_cyclops_uncontrolled_power_applied");
            player.m_20137_("galaxy_cyclops_uncontrolled_json_active");
        });
    }

    private static void scheduleCyclopsPowerGrant(ServerPlayer player, String powerId, int ticks) {
        schedule(ticks, () -> {
            if (player == null || !player.m_6084_()
                    || !player.getPersistentData().m_128471_("GalaxyCyclopsHasPower")) return;

            boolean wantVisor = "galaxy:cyclops_visor".equals(powerId);
            // A grant queued for one mode is skipped if the visor state has switched since, so
            // stale grants cannot bring back the other mode.
            if (wantVisor != isCyclopsVisorWorn(player)) return;

            grantPalladiumPowerByEverySyntax(player, powerId);
            unlockAllAbilitiesByCommand(player, powerId);
            if (wantVisor) {
                player.m_20049_("galaxy_cyclops_visor_power_applied");
            } else {
                player.m_20049_("galaxy_cyclops_uncontrolled_power_applied");
                player.m_20137_("galaxy_cyclops_visor_power_applied");
            }
        });
    }

}
