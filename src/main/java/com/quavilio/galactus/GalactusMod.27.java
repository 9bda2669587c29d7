package com.quavilio.galactus;

import com.quavilio.galactus.entity.CaptainShieldEntity;
import com.quavilio.galactus.item.CaptainShieldItem;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    private static final List<ScheduledTask> TASKS = new ArrayList<>();
    private static final Map<UUID, Integer> DEATH_NOTE_AWAITING_TARGET = new HashMap<>();

    private static class ScheduledTask {
        int ticks;
        final Runnable action;
        ScheduledTask(int ticks, Runnable action) {
            this.ticks = ticks;
            this.action = action;
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each handler below runs once per server tick rather than
        // once per phase.
        if (event.phase != TickEvent.Phase.END) return;

        List<Runnable> readyTasks = new ArrayList<>();
        Iterator<ScheduledTask> iterator = TASKS.iterator();
        while (iterator.hasNext()) {
            ScheduledTask task = iterator.next();
            task.ticks--;
            // Decrement happens first, so a task scheduled with 1 tick runs on the next END phase,
            // and one with 3 runs on the third. Zero or negative counts also wait one pass.
            if (task.ticks <= 0) {
                // Ready actions are collected and run only after the loop. An action can then
                // schedule new tasks into TASKS without disturbing this iterator, and those new
                // tasks are not counted down until the next tick.
                iterator.remove();
                readyTasks.add(task.action);
            }
        }
        readyTasks.forEach(Runnable::run);

        MinecraftServer server = event.getServer();
        // Scheduled tasks have already run by this point, so a null server skips only the periodic
        // and per-player work.
        if (server == null) return;

        if (!DEATH_NOTE_AWAITING_TARGET.isEmpty()) {
            int now = server.m_129921_();
            // Each value is an expiry tick. An entry is dropped only once the counter has passed
            // it, so a value equal to now survives this tick.
            DEATH_NOTE_AWAITING_TARGET.entrySet().removeIf(entry -> entry.getValue() < now);
        }

        int tick = server.m_129921_();
        // The modulo gates set each handler's rate. For example, % 200 runs once every 200 ticks,
        // which is every 10 seconds at the normal 20 ticks per second, and % 4 runs five times a
        // second.
        if (tick % 200 == 0) cleanupDormammuDuplicates(server);
        if (tick % 4 == 0) handleSpaceGateways(server);
        if (tick % 4 == 0) handleDoomPortals(server);
        handleBattleworldServerTick(server);
        handleBattleworldExitPortal(server);
        if (tick % 20 == 0) handleDoomSurveillance(server);
        if (tick % 20 == 0) handleLatveriaDefense(server);
        if (tick % 4 == 0) handleSkyInvasionGateways(server);
        if (tick % 20 == 0) handleChitauriCommanders(server);
        if (tick % 100 == 0) handleChitauriTerritoryCapture(server);
        if (tick % 200 == 0) handleRareChitauriLeviathanEvent(server);
        if (tick % 200 == 0) handleDoomAltarGeneration(server);
        if (tick % 4 == 0) handleTwoWaySpacePortals(server);
        if (tick % 4 == 0) handleStrangePortals(server);
        handleStrangeAstralStates(server);
        handleFireGodAltarAndBoss(server);
        handleFireGodCages(server);
        if (tick % 10 == 0) handleGalaxyRadios(server);
        handlePersonalMusic(server);
        if (tick % 20 == 0) handleStoneStorageIndicators(server);
        if (tick % 200 == 0) removeLegacyHiddenNametagTeam(server);

        if (tick % 5 == 0) handlePrisonSuppressors(server);
        if (tick % 20 == 0) handlePrisonRecovery(server);

        if (tick % 20 == 0) handleEternityDimension(server);
        tickEgoPlanetBuild(server);
        if (tick % 20 == 0) handleEgoPlanetDimension(server);
        if (tick % 20 == 0) handleEternityRift(server);

        if (tick % 20 == 0) prepareMirrorDimension(server);
        if (tick % 40 == 0) handleMirrorDimensionNoMobs(server);
        if (tick % 5 == 0) handleTemporaryMirrorBlocks(server);

        // The per-player gates use each player's own counter, not the server tick. Which players
        // run a handler on a given tick therefore depends on each player's count.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.f_19797_ % 10 == 0) handleGalactusSuitLock(player);
            if (player.f_19797_ % 2 == 0) handleStrangePlayerTick(player);
            if (player.f_19797_ % 5 == 0) handleEgoPlanetPlayerSafety(player);
            if (player.f_19797_ % 5 == 0) handleLokiPlayerTick(player);
            if (player.f_19797_ % 10 == 0) handleDoomMaskPower(player);
            if (player.f_19797_ % 2 == 0) handleDoomPlayerTick(player);
            if (player.f_19797_ % 5 == 0) handleBattleworldDoomEmpowerment(player);
            if (player.f_19797_ % 2 == 0) handleFireGodPlayerTick(player);
            if (player.f_19797_ % 2 == 0) syncTemporaryFormToken(player);
            if (player.f_19797_ % 2 == 0) syncSuperpowerFormSkin(player);
            if (player.f_19797_ % 40 == 0 && player.m_19880_().contains("galaxy_vision_disguise")) {
                syncVisionDisguiseSkinSelection(player);
            }
            if (player.f_19797_ % 40 == 0 && player.m_19880_().contains("galaxy_vision_block_disguise")) {
                String disguiseBlockId = player.getPersistentData().m_128461_("GalaxyVisionBlockDisguise");
                if (!disguiseBlockId.isBlank()) GalaxyNetwork.broadcastVisionBlockDisguise(player, disguiseBlockId);
            }
            if (player.f_19797_ % 40 == 0 && player.m_19880_().contains("galaxy_mystique_block_disguise")) {
                    String disguiseBlockId = player.getPersistentData().m_128461_("GalaxyMystiqueBlockDisguise");
                    if (!disguiseBlockId.isBlank()) GalaxyNetwork.broadcastMystiqueBlockDisguise(player, disguiseBlockId);
            }
            if (player.f_19797_ % 20 == 0) lockDoomMaskIfWorn(player);
            if (player.f_19797_ % 2 == 0) handleVibeCwPlayerTick(player);
            syncDeadpoolDisplayName(player);
            cleanupMystiqueDisplayName(player);

            // Draw tags are only consumed while the power tag is present. A draw tag set without
            // it stays on the player until the power is loaded.
            if (player.m_19880_().contains("galaxy_deadpool_power_loaded")) {
                if (player.f_19797_ % 10 == 0) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 25, false, false, true));
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 4, false, false, true));
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 80, 0, false, false, true));
                }
                // Heals 40 every 5 ticks, and only while below max health.
                if (player.f_19797_ % 5 == 0 && player.m_21223_() < player.m_21233_()) player.m_5634_(40.0F);
                if (player.m_19880_().contains("galaxy_deadpool_draw_katana")) {
                    // The tag is removed before the item is given, so one request yields one
                    // weapon even though this runs every tick.
                    player.m_20137_("galaxy_deadpool_draw_katana");
                    giveDeadpoolKatana(player);
                }
                if (player.m_19880_().contains("galaxy_deadpool_draw_pistols")) {
                    player.m_20137_("galaxy_deadpool_draw_pistols");
                    giveDeadpoolPistols(player);
                }
                if (player.m_19880_().contains("galaxy_deadpool_draw_grenade")) {
                    player.m_20137_("galaxy_deadpool_draw_grenade");
                    giveDeadpoolGrenade(player);
                }
                if (player.m_19880_().contains("galaxy_deadpool_draw_rifle")) {
                    player.m_20137_("galaxy_deadpool_draw_rifle");
                    giveDeadpoolRifle(player);
                }
                if (player.m_19880_().contains("galaxy_deadpool_draw_shotgun")) {
                    player.m_20137_("galaxy_deadpool_draw_shotgun");
                    giveDeadpoolShotgun(player);
                }
            }
            if (player.f_19797_ % 10 == 0) {
                enforceDeadpoolKatanaOwner(player);
                enforceDeadpoolPistolOwner(player);
                enforceDeadpoolGrenadeOwner(player);
                enforceDeadpoolRifleOwner(player);
                enforceDeadpoolShotgunOwner(player);
            }
            if (player.f_19797_ % 2 == 0) handleGambitPlayerTick(player);
            if (player.f_19797_ % 2 == 0) handleCyclopsPlayerTick(player);
            handleCaptainAbilities(player);

            if (player.f_19797_ % 2 == 0) handleAntManSuitPower(player);
            if (player.f_19797_ % 40 == 0) ensureSuperpowerSkinCore(player);

            if (player.f_19797_ % 20 == 0) handleNecroswordOwnerTick(player);
            if (player.f_19797_ % 10 == 0) handleDeathNoteBookPages(player);

            if (isGalaxyCosmicPlayer(player)) {
                player.m_20301_(player.m_6062_());
            }

            if (player.m_19880_().contains("galactus_invulnerability") || player.m_19880_().contains("galactus_barrier_active")) {
                // Horizontal motion is zeroed each tick while either tag is present. Vertical
                // motion is kept, so the player can still fall or rise.
                player.m_20334_(0, player.m_20184_().f_82480_, 0);
                player.f_19864_ = true;
            }

            if (player.f_19797_ % 40 == 0) handleGalactusNightVision(player);
            if (player.f_19797_ % 40 == 0) handleVisionNightVision(player);
            if (player.f_19797_ % 100 == 0) player.m_20340_(false);
            updatePlayerStillTime(player);
            if (player.f_19797_ % 20 == 0) lockMindStoneInInventory(player);
            if (player.f_19797_ % 10 == 0) handleVisionMindStoneSlot(player);
            if (player.f_19797_ % 20 == 0) {
                handleGalaxyMjolnirWorthiness(player);
                handleBorrowedMjolnirRecall(player);
            }
            handleVisionTrapPlate(player);
            if (player.f_19797_ % 2 == 0) handleVisionStoneSuppression(player);
            if (player.f_19797_ % 200 == 0) handleInfinityStonePowerRecovery(player);
            if (player.f_19797_ % 5 == 0) handleVisionRegeneration(player);
            handleVisionShieldDuration(player);
            if (player.f_19797_ % 5 == 0) handleVisionTransformation(player);
            
            if (player.f_19797_ % 2 == 0) {
                handleWandaChaosShot(player);
                handleWandaChaosBlast(player);
                handleWandaChaosBind(player);
                handleQuicksilverPassive(player);
                handleQuicksilverSpeedPunch(player);
                handleQuicksilverDash(player);
                handleQuicksilverVortex(player);
            }
            
            if (player.f_19797_ % 20 == 0) {
                handleEternityDiscovery(player);
            }
        }
        tickInfinityGauntletThefts(server);
    }

    public static void handleCaptainDoubleJumpRequest(ServerPlayer player) {
        // One double jump is allowed per airtime. The Used flag is only cleared in
        // handleCaptainAbilities on a tick where m_20096_ holds.
        if (player == null
                || !player.m_19880_().contains("galaxy_captain_powered")
                || player.m_20096_()
                || player.m_20159_()
                || player.m_21255_()
                || player.m_150110_().f_35935_
                || player.getPersistentData().m_128471_("GalaxyCaptainDoubleJumpUsed")) {
            return;
        }

        player.getPersistentData().m_128379_("GalaxyCaptainDoubleJumpUsed", true);
        Vec3 motion = player.m_20184_();
        // Vertical speed becomes at least 0.72, or the current speed plus 0.55 if that is larger.
        // Falling at -0.3 gives 0.72, and rising at 0.4 gives 0.95.
        player.m_20334_(motion.f_82479_, Math.max(0.72D, motion.f_82480_ + 0.55D), motion.f_82481_);
        player.f_19864_ = true;
        player.f_19789_ = 0.0F;

        player.m_284548_().m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.1D, player.m_20189_(), 18, 0.45D, 0.08D, 0.45D, 0.04D);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12591_, SoundSource.PLAYERS, 0.8F, 1.35F);
    }

    private record CaptainShieldSelection(int slot, boolean magnetic) {
    }

    /**
     * The search order is main hand, then offhand, then every inventory slot. At each place the
     * magnetic shield wins over the plain one. A result of -1 always has magnetic set to false.
     */
    private static CaptainShieldSelection findCaptainShield(ServerPlayer player) {
        int selected = player.m_150109_().f_35977_;
        ItemStack main = player.m_21205_();
        if (main.m_150930_((Item) ModItems.MAGNETIC_CAPTAIN_SHIELD.get())) return new CaptainShieldSelection(selected, true);
        if (main.m_150930_((Item) ModItems.CAPTAIN_SHIELD.get())) return new CaptainShieldSelection(selected, false);
        ItemStack off = player.m_21206_();
        // Slot 40 is the offhand slot of the player inventory
        if (off.m_150930_((Item) ModItems.MAGNETIC_CAPTAIN_SHIELD.get())) return new CaptainShieldSelection(40, true);
        if (off.m_150930_((Item) ModItems.CAPTAIN_SHIELD.get())) return new CaptainShieldSelection(40, false);
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_((Item) ModItems.MAGNETIC_CAPTAIN_SHIELD.get())) return new CaptainShieldSelection(i, true);
            if (stack.m_150930_((Item) ModItems.CAPTAIN_SHIELD.get())) return new CaptainShieldSelection(i, false);
        }
        return new CaptainShieldSelection(-1, false);
    }

    /**
     * Only shields inside a 256-block inflation of the player's box are found. A live shield
     * farther out returns null and is treated as gone by the throw logic.
     */
    private static CaptainShieldEntity findActiveCaptainShield(ServerPlayer player) {
        return player.m_284548_().m_6443_(CaptainShieldEntity.class, player.m_20191_().m_82400_(256.0D),
                shield -> shield.m_6084_() && shield.m_19749_() == player).stream().findFirst().orElse(null);
    }

    /**
     * This runs every tick with no modulo gate, so every counter here is in ticks. The ram lasts
     * 12, the ram cooldown is 80, and the throw cooldown is 45.
     */
    private static void handleCaptainAbilities(ServerPlayer player) {
        int pendingDefensiveWear = player.getPersistentData().m_128451_("GalaxyCaptainShieldPendingDefensiveWear");
        if (pendingDefensiveWear > 0) {
            boolean offhand = player.getPersistentData().m_128471_("GalaxyCaptainShieldPendingDefensiveOffhand");
            InteractionHand hand = offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            ItemStack blockingShield = player.m_21120_(hand);
            if (blockingShield.m_41720_() instanceof CaptainShieldItem) {
                // The wear goes to the hand recorded when it was queued. It is cleared below even
                // if that hand no longer holds a Captain shield, so the wear is then lost.
                blockingShield.m_41622_(pendingDefensiveWear, player, p -> p.m_21190_(hand));
            }
            player.getPersistentData().m_128405_("GalaxyCaptainShieldPendingDefensiveWear", 0);
        }

        if (player.m_20096_()) player.getPersistentData().m_128379_("GalaxyCaptainDoubleJumpUsed", false);
        int throwCooldown = player.getPersistentData().m_128451_("GalaxyCaptainShieldThrowCooldown");
        if (throwCooldown > 0) player.getPersistentData().m_128405_("GalaxyCaptainShieldThrowCooldown", throwCooldown - 1);

        player.m_19880_().remove("galaxy_captain_double_jump");

        // Edge-detect the ram key: act only on the tick the signal first appears
        boolean ramSignal = player.m_19880_().remove("galaxy_captain_shield_ram");
        // A held key keeps the signal true on later ticks. Comparing with the stored previous
        // state stops it from retriggering the ram.
        boolean ramKeyWasDown = player.getPersistentData().m_128471_("GalaxyCaptainRamAbilityDown");
        boolean ramPressed = ramSignal && !ramKeyWasDown;
        player.getPersistentData().m_128379_("GalaxyCaptainRamAbilityDown", ramSignal);

        int ramCooldown = player.getPersistentData().m_128451_("GalaxyCaptainRamCooldown");
        if (ramCooldown > 0) player.getPersistentData().m_128405_("GalaxyCaptainRamCooldown", ramCooldown - 1);
        int ram = player.getPersistentData().m_128451_("GalaxyCaptainRamTicks");

        boolean holdingCaptainShield = player.m_21205_().m_41720_() instanceof CaptainShieldItem
                || player.m_21206_().m_41720_() instanceof CaptainShieldItem;
        if (ramPressed && holdingCaptainShield && ram <= 0 && ramCooldown <= 0) {
            ram = 12;
            player.getPersistentData().m_128405_("GalaxyCaptainRamTicks", ram);
            player.getPersistentData().m_128405_("GalaxyCaptainRamCooldown", 80);
        }
        // The ram only continues while a Captain shield is held in either hand. Letting go ends it
        // at once, but the 80-tick cooldown still applies.
        if (ram > 0 && holdingCaptainShield) {
            player.getPersistentData().m_128405_("GalaxyCaptainRamTicks", ram - 1);
            Vec3 look = player.m_20154_();
            player.m_20334_(look.f_82479_ * 1.25, Math.max(0.08, look.f_82480_ * 0.35), look.f_82481_ * 1.25);
            player.f_19864_ = true;
            // Every entity in range takes 10 damage on each ram tick, so a target that stays close
            // can be hit up to 12 times.
            for (LivingEntity target : player.m_284548_().m_6443_(LivingEntity.class,
                    player.m_20191_().m_82400_(1.15), e -> e != player && e.m_6084_())) {
                target.m_6469_(player.m_269291_().m_269075_(player), 10.0F);
                target.m_147240_(1.4, -look.f_82479_, -look.f_82481_);
            }
            // This uses the value before the decrement, so particles appear on ram values 12, 9, 6
            // and 3.
            if (ram % 3 == 0) {
                player.m_284548_().m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.3D, player.m_20189_(), 6, 0.25D, 0.10D, 0.25D, 0.02D);
            }
        } else if (ram > 0) {
            player.getPersistentData().m_128405_("GalaxyCaptainRamTicks", 0);
        }

        boolean shieldSignal = player.m_19880_().remove("galaxy_captain_throw_shield");
        boolean shieldKeyWasDown = player.getPersistentData().m_128471_("GalaxyCaptainShieldAbilityDown");
        // Same edge detection as the ram key. Holding the throw key fires once.
        boolean shieldPressed = shieldSignal && !shieldKeyWasDown;
        player.getPersistentData().m_128379_("GalaxyCaptainShieldAbilityDown", shieldSignal);
        if (!shieldPressed) return;
        if (!player.m_19880_().contains("galaxy_captain_powered")) return;

        // While a shield is out and found, a magnetic one is recalled and a plain one blocks any
        // new throw. When none is found, the flag is cleared and a new throw may proceed.
        if (player.getPersistentData().m_128471_("GalaxyCaptainShieldOut")) {
            CaptainShieldEntity active = findActiveCaptainShield(player);
            if (active != null) {
                if (active.isMagnetic()) {
                    active.recall();
                    player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12516_, SoundSource.PLAYERS, 0.9F, 1.25F);
                }
                return;
            }
            player.getPersistentData().m_128379_("GalaxyCaptainShieldOut", false);
        }
        // The throw cooldown is checked after the recall path, so recalling works during the
        // cooldown.
        if (player.getPersistentData().m_128451_("GalaxyCaptainShieldThrowCooldown") > 0) return;

        CaptainShieldSelection selection = findCaptainShield(player);
        // When m_7500_ holds, a throw goes ahead with no shield carried and nothing is taken from
        // the inventory.
        if (selection.slot() < 0 && !player.m_7500_()) {
            player.m_5661_(Component.m_237113_("§cНужен щит Капитана Америка."), true);
            return;
        }

        boolean carries = selection.slot() >= 0 && !player.m_7500_();
        ItemStack thrownStack;
        if (selection.slot() >= 0) {
            ItemStack sourceStack = player.m_150109_().m_8020_(selection.slot());
            // Only a one-item copy flies, so the rest of a stacked slot stays in place.
            thrownStack = sourceStack.m_41777_();
            thrownStack.m_41764_(1);
            if (carries) {
                sourceStack.m_41774_(1);
                if (thrownStack.m_41763_()) {
                    int nextDamage = thrownStack.m_41773_() + 1;
                    if (nextDamage >= thrownStack.m_41776_()) {
                        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0F, 0.9F);
                        return;
                    }
                    thrownStack.m_41721_(nextDamage);
                }
            }
        } else {
            // This branch only runs with slot -1, whose magnetic flag is always false, so it
            // always creates a plain Captain shield.
            thrownStack = new ItemStack(selection.magnetic()
                    ? (ItemLike) ModItems.MAGNETIC_CAPTAIN_SHIELD.get()
                    : (ItemLike) ModItems.CAPTAIN_SHIELD.get());
        }
        CaptainShieldEntity shield = new CaptainShieldEntity(player.m_284548_(), player, thrownStack, carries, selection.magnetic());
        // The Out flag and cooldown are set only when the spawn succeeds. If it fails, a carried
        // copy is put back into the inventory.
        if (player.m_284548_().m_7967_(shield)) {
            player.getPersistentData().m_128379_("GalaxyCaptainShieldOut", true);
            player.getPersistentData().m_128405_("GalaxyCaptainShieldThrowCooldown", 45);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0F, 0.85F);
        } else if (carries) {
            player.m_150109_().m_36054_(thrownStack);
        }
    }

}
