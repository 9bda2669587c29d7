/*
 * Runs the server-side Thor gameplay. Lightning strikes and monster kills turn into awakening and
 * worthiness, the player's superpower set is kept matched to what they hold, one-shot abilities
 * requested through entity tags are carried out, and Mjolnir and Stormbreaker are moved between
 * thrown entities, inventories and containers. Per-player state lives in the player's persistent
 * NBT (counters, deadlines, flags) and in entity tags (awakening, visual states, ability
 * requests), and every handler reads and writes those same keys. Each player tick runs a fixed
 * pipeline, so later steps see flags set earlier in the same tick. Nidavellir travel and forging
 * are routed through NidavellirForge from commands, ticks and block clicks.
 */
package com.quavilio.galactus.thor;

import com.quavilio.galactus.entity.MjolnirEntity;
import com.quavilio.galactus.item.MjolnirItem;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.network.GalaxyNetwork;
import com.mojang.brigadier.CommandDispatcher;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThorSystem {
    /**
     * Power ids passed to the superpower add and remove commands; updatePowerMode applies at most
     * one of these three, chosen by mode 1, 2 or 3.
     */
    public static final String THOR_POWER = "galaxy:thor";
    public static final String THOR_MJOLNIR_POWER = "galaxy:thor_mjolnir";
    public static final String MJOLNIR_WIELDER_POWER = "galaxy:mjolnir_wielder";
    /**
     * Entity tag that updatePowerMode adds every tick for a natural Thor and removes otherwise.
     */
    public static final String THOR_LOADED_TAG = "galaxy_thor_power_loaded";

    /**
     * The tag that makes a player a natural Thor: isNaturalThor checks only this tag. It is added
     * by the fifth counted lightning strike, by the command marker, or by grantThorPower.
     */
    private static final String THOR_AWAKENED_TAG = "galaxy_thor_stormborn";

    /**
     * When present without the awakened tag, this tag is turned into awakening on the next player
     * tick.
     */
    private static final String THOR_COMMAND_MARKER = "galaxy_thor_natural_power_marker";
    /**
     * Persistent int holding the applied power mode: 0 none, 1 Thor, 2 Thor with Mjolnir, 3
     * wielder. Writing -1 forces a full reapply on the next tick, because -1 never equals a wanted
     * mode.
     */
    private static final String POWER_MODE_KEY = "GalaxyThorPowerMode";

    /**
     * Lightning counter state: strikes are counted inside a window of 36000 ticks (30 minutes at
     * 20 ticks per second), and the last counted tick and bolt UUID are kept to drop repeat hits.
     */
    private static final String LIGHTNING_COUNT = "GalaxyThorLightningCountV2";
    private static final String LIGHTNING_WINDOW = "GalaxyThorLightningWindowStartV2";
    private static final int LIGHTNING_REQUIRED = 5;
    private static final String LAST_LIGHTNING = "GalaxyThorLastLightningTickV2";
    private static final String LAST_LIGHTNING_UUID = "GalaxyThorLastLightningUuidV2";
    /**
     * One-time flag showing that the worthy advancement has already been checked, and possibly
     * revoked, for this player.
     */
    private static final String ACHIEVEMENT_REPAIRED = "GalaxyThorAchievementRepairV2";
    /**
     * Game tick up to and including which a natural Thor's hits get the charged-punch bonus.
     */
    private static final String PUNCH_CHARGED_UNTIL = "GalaxyThorPunchChargedUntil";
    /**
     * Dash landing pair: LANDING arms the shockwave, and WAS_AIRBORNE records that the player has
     * left the ground since the dash.
     */
    private static final String DASH_LANDING = "GalaxyThorDashLanding";
    private static final String DASH_WAS_AIRBORNE = "GalaxyThorDashWasAirborne";

    /**
     * Worthiness progress: the monster kill count (capped at 100), whether Hero of the Village was
     * ever seen, and the final worthy flag that stops further counting.
     */
    private static final String WORTHY_KILLS = "GalaxyThorWorthyMonsterKills";
    private static final String WORTHY_HERO = "GalaxyThorWorthyHeroVillage";
    private static final String WORTHY_DONE = "GalaxyThorWorthy";

    /**
     * Persistent keys written by handleHammerFlightControl and stopHammerFlight, and read every
     * tick by handleHammerFlight.
     */
    public static final String HAMMER_FLIGHT_ACTIVE = "GalaxyThorHammerFlightActive";
    public static final String HAMMER_FLIGHT_BOOST = "GalaxyThorHammerFlightBoost";

    private ThorSystem() {
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Builds or checks the Nidavellir forge as soon as the server has started.
        NidavellirForge.ensure(event.getServer());
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Both commands need permission level 2 and act on the calling player;
        // getPlayerOrException makes the command fail when the source is not a player, such as the
        // console.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register(Commands.literal("nidavellir")
                .requires(source -> source.hasPermission(2))
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // getLevel gives null when the dimension is not available; the command then
                    // reports this and returns 0 instead of teleporting.
                    ServerLevel nidavellir = player.server.getLevel(NidavellirForge.DIMENSION);
                    if (nidavellir == null) {
                        player.sendSystemMessage(Component.literal("Нидавеллир не загружен."));
                        return 0;
                    }
                    // ensure runs before the teleport so the structure is in place where the
                    // player lands. The target is centered on the forge block in x, two blocks up
                    // and 13 blocks toward +z, with yaw 180 facing back toward -z.
                    NidavellirForge.ensure(player.server);
                    player.teleportTo(nidavellir, NidavellirForge.FORGE_POS.getX() + 0.5, NidavellirForge.FORGE_POS.getY() + 2.0, NidavellirForge.FORGE_POS.getZ() + 13.0, 180.0F, 0.0F);
                    return 1;
                })
                .then(Commands.literal("rebuild")
                        .requires(source -> source.hasPermission(2))
                        .executes(context -> {
                            // The rebuild subcommand calls forceRebuild and sends its success
                            // message with broadcast to operators enabled by the true flag.
                            NidavellirForge.forceRebuild(context.getSource().getServer());
                            context.getSource().sendSuccess(() -> Component.literal("Нидавеллир полностью очищен и построен заново."), true);
                            return 1;
                        })));

        dispatcher.register(Commands.literal("nidavellir_return")
                .requires(source -> source.hasPermission(2))
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    ServerLevel overworld = player.server.overworld();
                    BlockPos spawn = overworld.getSharedSpawnPos();
                    // Returns the player to the overworld shared spawn, moved half a block in x
                    // and z to the block center and one block up, and keeps the current view
                    // angles.
                    player.teleportTo(overworld, spawn.getX() + 0.5, spawn.getY() + 1.0, spawn.getZ() + 0.5, player.getYRot(), player.getXRot());
                    return 1;
                }));
    }

    @SubscribeEvent
    public static void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both the START and END phases; filtering to END makes the forge
        // tick once per server tick.
        if (event.phase == net.minecraftforge.event.TickEvent.Phase.END) {
            NidavellirForge.tick(event.getServer());
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        // Same END filter for player ticks, plus a client-side guard; the ServerPlayer pattern
        // then gives access to the server level and commands.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END || event.player.level().isClientSide) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Worthiness and power mode settle first, so the ability, flight, landing and aura steps
        // in the same tick see the current awakened tag and mode.
        updateWorthiness(player);
        clearLegacyFlight(player);
        updatePowerMode(player);
        handleAbilityTags(player);
        handleHammerFlight(player);
        handleDashLanding(player);
        renderThorAura(player);
    }

    private static void updateWorthiness(ServerPlayer player) {
        // Players with any of these three tags become worthy outright. ACHIEVEMENT_REPAIRED is
        // also set, which skips the one-time revocation below for them. The grant repeats every
        // tick, but grantAdvancement only awards criteria that remain, so once done it awards
        // nothing.
        if (player.getTags().contains("galaxy_vision_powered")
                || player.getTags().contains("galaxy_vision_mind_stone_active")
                || player.getTags().contains("galaxy_captain_powered")) {
            player.getPersistentData().putBoolean(WORTHY_DONE, true);
            player.getPersistentData().putBoolean(ACHIEVEMENT_REPAIRED, true);
            grantAdvancement(player, "galaxy:thor/worthy");
        }

        // Hero of the Village only has to be seen once: the flag is set while the effect is active
        // and is never cleared here.
        if (player.hasEffect(MobEffects.HERO_OF_THE_VILLAGE)) {
            player.getPersistentData().putBoolean(WORTHY_HERO, true);
        }

        // Runs once per player: whether or not the advancement is revoked, the flag is set
        // afterwards, so later ticks skip this block.
        if (!player.getPersistentData().getBoolean(ACHIEVEMENT_REPAIRED)) {
            boolean legitimatelyWorthy = player.getPersistentData().getInt(WORTHY_KILLS) >= 100
                    && player.getPersistentData().getBoolean(WORTHY_HERO);
            if (!legitimatelyWorthy) {
                // Revoke the achievement if it was not earned through kills and hero status.
                revokeAdvancement(player, "galaxy:thor/worthy");
            }
            player.getPersistentData().putBoolean(ACHIEVEMENT_REPAIRED, true);
        }

        // Awakening alone counts as worthy. Because this comes before the kill check, an awakened
        // player gets WORTHY_DONE without the advancement or message from the next block.
        if (player.getTags().contains(THOR_AWAKENED_TAG)) {
            player.getPersistentData().putBoolean(WORTHY_DONE, true);
        }

        // The earned path is 100 kills plus the hero flag, and WORTHY_DONE makes it fire once.
        // Example: with 100 kills but no hero flag the player stays unworthy; onMonsterKill stops
        // counting at 100, so only the hero effect can finish the path.
        if (!player.getPersistentData().getBoolean(WORTHY_DONE)
                && player.getPersistentData().getInt(WORTHY_KILLS) >= 100
                && player.getPersistentData().getBoolean(WORTHY_HERO)) {
            player.getPersistentData().putBoolean(WORTHY_DONE, true);
            grantAdvancement(player, "galaxy:thor/worthy");
            player.sendSystemMessage(Component.literal("Мьёльнир признал в тебе качества достойного.").withStyle(ChatFormatting.GOLD));
        }
    }

    private static void updatePowerMode(ServerPlayer player) {
        if (player.getTags().contains(THOR_COMMAND_MARKER) && !player.getTags().contains(THOR_AWAKENED_TAG)) {
            player.addTag(THOR_AWAKENED_TAG);
            player.getPersistentData().putBoolean(WORTHY_DONE, true);
        }

        // Mode selection, traced: a natural Thor holding Stormbreaker gets 0, one holding an
        // allowed Mjolnir gets 2, and otherwise gets 1. Anyone else gets 3 only when worthy and
        // either holding an allowed enchanted Mjolnir or having an enchanted one in flight; all
        // other cases give 0.
        boolean naturalThor = isNaturalThor(player);
        ItemStack held = findHeldMjolnir(player);
        // A held hammer is allowed unless it is enchanted and the player lacks the worthy
        // advancement; this reads the advancement, not isWorthy. Example: a natural Thor holding
        // an enchanted hammer without the advancement gets hammerActive false, so mode 1 rather
        // than 2.
        boolean allowedHammer = held.isEmpty() || !MjolnirItem.isEnchanted(held) || hasWorthyAchievement(player);
        boolean hammerActive = allowedHammer && !held.isEmpty();
        // The in-flight enchanted flag keeps the wielder mode eligible while the thrown hammer is
        // out of the hand.
        boolean enchantedHammer = (!held.isEmpty() && MjolnirItem.isEnchanted(held))
                || player.getPersistentData().getBoolean("GalaxyMjolnirInFlightEnchanted");
        boolean axeActive = isHoldingStormbreaker(player);

        int wantedMode;
        if (naturalThor) {
            wantedMode = axeActive ? 0 : (hammerActive ? 2 : 1);
        } else if (isWorthy(player) && enchantedHammer
                && (hammerActive || player.getPersistentData().getBoolean("GalaxyMjolnirInFlightEnchanted"))) {
            wantedMode = 3;
        } else {
            wantedMode = 0;
        }

        // A player who never had the key reads 0, which matches the unpowered mode, so nothing is
        // run for them on the first tick.
        int currentMode = player.getPersistentData().getInt(POWER_MODE_KEY);
        // The loaded tag for the wanted mode is taken as proof that the power is in effect; mode 0
        // needs no tag.
        boolean expectedLoaded = wantedMode == 0
                || (wantedMode == 1 && player.getTags().contains("galaxy_thor_base_loaded"))
                || (wantedMode == 2 && player.getTags().contains("galaxy_thor_mjolnir_loaded"))
                || (wantedMode == 3 && player.getTags().contains("galaxy_mjolnir_wielder_loaded"));
        // When that proof is missing, the powers are reapplied every 40 game ticks (two seconds)
        // instead of every tick; a real mode change is applied at once.
        boolean resync = !expectedLoaded && (player.serverLevel().getGameTime() % 40L == 0L);
        if (currentMode != wantedMode || resync) {
            // All three powers and their loaded tags are removed before the wanted one is added,
            // so every switch starts from none of the three; mode 0 simply stops there.
            removePower(player, THOR_POWER);
            removePower(player, THOR_MJOLNIR_POWER);
            removePower(player, MJOLNIR_WIELDER_POWER);
            player.removeTag("galaxy_thor_base_loaded");
            player.removeTag("galaxy_thor_mjolnir_loaded");
            player.removeTag("galaxy_mjolnir_wielder_loaded");
            if (wantedMode == 1) {
                addPower(player, THOR_POWER);
            } else if (wantedMode == 2) {
                addPower(player, THOR_MJOLNIR_POWER);
            } else if (wantedMode == 3) {
                addPower(player, MJOLNIR_WIELDER_POWER);
            }
            // Stored after the commands are issued, so a power that failed to load is caught only
            // by the loaded-tag resync and not by this key.
            player.getPersistentData().putInt(POWER_MODE_KEY, wantedMode);
        }

        // Done every tick, whether or not the mode changed above.
        if (naturalThor) player.addTag(THOR_LOADED_TAG); else player.removeTag(THOR_LOADED_TAG);
    }

    @SubscribeEvent
    public static void onMonsterKill(LivingDeathEvent event) {
        // Counts only deaths credited to a server player, and only of entities whose type category
        // is MONSTER.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (event.getEntity().getType().getCategory() != MobCategory.MONSTER) return;
        // Counting stops once the player is worthy or at 100, so the stored value never goes past
        // 100. Milestones print at 25, 50, 75 and 100; for example going from 49 to 50 prints
        // 50/100.
        if (player.getPersistentData().getBoolean(WORTHY_DONE)) return;
        int oldKills = player.getPersistentData().getInt(WORTHY_KILLS);
        if (oldKills >= 100) return;
        int kills = oldKills + 1;
        player.getPersistentData().putInt(WORTHY_KILLS, kills);
        if (kills == 25 || kills == 50 || kills == 75 || kills == 100) {
            player.sendSystemMessage(Component.literal("§7Путь достойного: §f" + kills + "/100 врагов"));
        }
    }

    /**
     * HIGHEST priority makes this run before normal-priority listeners, so they see the amount set
     * here.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onHurt(LivingHurtEvent event) {
        // Read once from the incoming source. The branches below use it to keep lightning damage
        // out of the hammer visual and the punch bonus, and to make Thor immune to lightning.
        boolean lightning = event.getSource().is(DamageTypes.LIGHTNING_BOLT);

        // Hits with Mjolnir by anyone who is not Thor deal no damage.
        if (event.getSource().getEntity() instanceof ServerPlayer nonThorAttacker
                && nonThorAttacker.getMainHandItem().is(ModItems.MJOLNIR.get()) && !isNaturalThor(nonThorAttacker)) {
            // The early return skips every later branch, including the damage reduction for a
            // natural Thor as victim, so such a hit stays at zero.
            event.setAmount(0.0F);
            return;
        }

        // The hit is raised to a floor, not replaced. For example a 12-point hit becomes 30, or 48
        // when charged, while a 60-point hit stays 60.
        if (event.getSource().getEntity() instanceof ServerPlayer thorAttacker
                && isNaturalThor(thorAttacker)
                && thorAttacker.getMainHandItem().is(ModItems.MJOLNIR.get())) {
            ItemStack hammer = thorAttacker.getMainHandItem();
            boolean charged = MjolnirItem.isCharged(hammer);
            event.setAmount(Math.max(event.getAmount(), charged ? 48.0F : 30.0F));
            // A charged hit calls down a real, damaging bolt at the victim and then spends the
            // charge, so each charge serves one hit. Hitting oneself neither strikes nor spends
            // it.
            if (charged && event.getEntity() != thorAttacker) {
                strike(thorAttacker.serverLevel(), event.getEntity().position(), thorAttacker, false);
                hammer.getOrCreateTag().putBoolean("GalaxyMjolnirCharged", false);
            }
        }

        // Show the hammer attack visual and animation on normal Mjolnir hits.
        if (event.getSource().getEntity() instanceof ServerPlayer hammerSwinger
                && isNaturalThor(hammerSwinger)
                && hammerSwinger.getMainHandItem().is(ModItems.MJOLNIR.get())
                && !lightning) {
            // The visual tag expires 10 ticks later; renderThorAura removes it once the game time
            // passes the stored deadline.
            hammerSwinger.addTag("galaxy_thor_hammer_attack_visual");
            hammerSwinger.getPersistentData().putLong("GalaxyThorHammerAttackUntil", hammerSwinger.serverLevel().getGameTime() + 10L);
            GalaxyNetwork.sendWeaponAnimation(hammerSwinger, 205, 10);
        }

        // Charged punch: hits within the charge window add lightning damage.
        if (event.getSource().getEntity() instanceof ServerPlayer thorPuncher
                && isNaturalThor(thorPuncher)
                && thorPuncher.serverLevel().getGameTime() <= thorPuncher.getPersistentData().getLong(PUNCH_CHARGED_UNTIL)
                && event.getEntity() != thorPuncher
                && !lightning) {
            // The punch bonus needs no hammer. Any hit by a natural Thor while the game time is at
            // or before PUNCH_CHARGED_UNTIL adds 16 lightning damage and a visual-only bolt.
            // Lightning damage is excluded, so the extra 16 dealt here cannot start another punch,
            // and hits do not close the window early.
            event.getEntity().hurt(thorPuncher.damageSources().lightningBolt(), 16.0F);
            strike(thorPuncher.serverLevel(), event.getEntity().position(), thorPuncher, true);
            thorPuncher.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, event.getEntity().getX(), event.getEntity().getY() + 1.0, event.getEntity().getZ(), 42, 0.38, 0.55, 0.38, 0.08);
        }

        // Defensive branch for a natural Thor as victim: lightning and fall damage drop to zero,
        // and anything else is scaled by 0.32, so 20 becomes 6.4. It runs after the attack
        // branches, so a natural Thor hit by another Thor's hammer takes 30 raised, then scaled to
        // 9.6.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (isNaturalThor(player)) {
                if (lightning || event.getSource().is(DamageTypes.FALL)) {
                    event.setAmount(0.0F);
                } else {
                    // Thor takes reduced damage from everything else.
                    event.setAmount(event.getAmount() * 0.32F);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onStruckByLightning(EntityStruckByLightningEvent event) {
        // Only players take part. The bolt's UUID is passed as text so that repeated events from
        // the same bolt can be recognized.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        recordLightningStrike(player, event.getLightning().getUUID().toString());
    }

    private static void recordLightningStrike(ServerPlayer player, String lightningUuid) {
        // Two filters drop repeat hits: any strike within 20 ticks (one second) of the last
        // counted one, and any strike from the bolt counted last. A last value of 0 means no
        // strike yet, so the time filter is skipped.
        long now = player.serverLevel().getGameTime();
        long last = player.getPersistentData().getLong(LAST_LIGHTNING);
        if (last > 0L && now - last < 20L) {
            return;
        }
        if (lightningUuid.equals(player.getPersistentData().getString(LAST_LIGHTNING_UUID))) {
            return;
        }
        // Only the most recent bolt's UUID is kept, so that same bolt is never counted again, even
        // after the 20 ticks have passed.
        player.getPersistentData().putString(LAST_LIGHTNING_UUID, lightningUuid);
        player.getPersistentData().putLong(LAST_LIGHTNING, now);

        long start = player.getPersistentData().getLong(LIGHTNING_WINDOW);
        int count = player.getPersistentData().getInt(LIGHTNING_COUNT);
        // A window opens at the first counted strike and restarts with the count at zero once more
        // than 36000 ticks have passed since it opened. Example: counted strikes at ticks 1000,
        // 1100, 1300, 1500 and 1700 reach 5 and awaken; a fifth strike at tick 38000 would instead
        // open a new window with count 1.
        if (start == 0L || now - start > 36000L) {
            start = now;
            count = 0;
        }
        count++;
        player.getPersistentData().putLong(LIGHTNING_WINDOW, start);
        player.getPersistentData().putInt(LIGHTNING_COUNT, count);
        // Five counted strikes are needed. For a player who is already awakened, later strikes
        // only raise the counter.
        if (count < LIGHTNING_REQUIRED) {
            return;
        }

        // Awakening happens once. grantThorPower applies the power at once instead of waiting for
        // the next tick, and the counter and window are then cleared.
        if (!player.getTags().contains(THOR_AWAKENED_TAG)) {
            player.addTag(THOR_AWAKENED_TAG);
            grantAdvancement(player, "galaxy:thor/stormborn");
            grantThorPower(player);
            player.getPersistentData().putInt(LIGHTNING_COUNT, 0);
            player.getPersistentData().remove(LIGHTNING_WINDOW);
            player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0, player.getZ(), 120, 1.2, 1.6, 1.2, 0.08);
            player.level().playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 2.5F, 0.75F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMjolnirToss(ItemTossEvent event) {
        // Applies to Mjolnir and Stormbreaker tossed by a server player; other items are left to
        // vanilla.
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        ItemEntity tossedEntity = event.getEntity();
        if (tossedEntity == null) {
            return;
        }
        ItemStack tossed = tossedEntity.getItem();
        if (tossed.isEmpty() || (!tossed.is(ModItems.MJOLNIR.get()) && !tossed.is(ModItems.STORMBREAKER.get()))) {
            return;
        }
        // The owner is bound before the copy is taken, so whatever bindOwner writes on the stack
        // is carried into the dropped entity. Recall later matches weapons by the
        // GalaxyWeaponOwner UUID on the stack.
        MjolnirItem.bindOwner(tossed, player);
        MjolnirEntity dropped = MjolnirEntity.createDropped(player.serverLevel(), player, tossed.copy(), tossedEntity.position(), tossedEntity.getDeltaMovement());
        // The vanilla item entity is discarded, so only the MjolnirEntity remains, placed at the
        // same position with the same motion.
        tossedEntity.discard();
        player.serverLevel().addFreshEntity(dropped);
        // Clearing both flags means a tossed weapon, unlike a thrown one, neither keeps the
        // wielder mode eligible nor blocks hammer flight.
        player.getPersistentData().putBoolean("GalaxyMjolnirInFlight", false);
        player.getPersistentData().putBoolean("GalaxyMjolnirInFlightEnchanted", false);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onMjolnirPickup(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only Mjolnir is checked here; Stormbreaker pickups are not affected.
        ItemStack stack = event.getItem().getItem();
        if (!stack.is(ModItems.MJOLNIR.get())) {
            return;
        }
        // The flags are cleared before the worthiness check, so even a refused pickup resets them.
        player.getPersistentData().putBoolean("GalaxyMjolnirInFlight", false);
        player.getPersistentData().putBoolean("GalaxyMjolnirInFlightEnchanted", false);
        // Refusal uses isWorthy, while recall and the power mode use the worthy advancement.
        // Canceling leaves the item on the ground, and its motion is zeroed so it stays put.
        if (MjolnirItem.isEnchanted(stack) && !isWorthy(player)) {
            event.setCanceled(true);
            event.getItem().setDeltaMovement(Vec3.ZERO);
            player.sendSystemMessage(Component.literal("Ты пытаешься поднять Мьёльнир, но он не двигается.")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Checks run in a fixed order: gate, Thor charging at a lightning rod, enchanting table,
        // then the three forge steps. The first that handles the click cancels the event with
        // SUCCESS, so the normal block interaction does not also run.
        ItemStack stack = event.getItemStack();
        BlockPos clickedPos = event.getPos();
        BlockState clickedState = event.getLevel().getBlockState(clickedPos);

        // Ритуальные врата: громоотвод на магнетите. В Нидавеллире они возвращают назад,
        // в остальных мирах открывают путь в Нидавеллир за одну звезду.
        if (clickedState.is(Blocks.LIGHTNING_ROD) && event.getLevel().getBlockState(clickedPos.below()).is(Blocks.LODESTONE)) {
            // The return branch ignores the held item and needs no star.
            if (player.level().dimension().equals(NidavellirForge.DIMENSION)) {
                NidavellirForge.startBifrostReturn(player);
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
                return;
            }

            // Without a Nether Star, or when Nidavellir is not available, the click falls through
            // to the checks below, so a Thor shift-clicking the gate rod with Mjolnir can still
            // charge the hammer.
            if (stack.is(Items.NETHER_STAR)) {
                ServerLevel nidavellir = player.server.getLevel(NidavellirForge.DIMENSION);
                if (nidavellir != null) {
                    // Creative players keep the star.
                    if (!player.getAbilities().instabuild) {
                        stack.shrink(1);
                    }
                    // ensure runs before the teleport. The visual-only bolt marks the gate without
                    // damage, and the player arrives half a block in x, one block up and 2.5
                    // blocks toward -z from the gate lodestone, at yaw 180.
                    NidavellirForge.ensure(player.server);
                    strike(player.serverLevel(), Vec3.atCenterOf(clickedPos), player, true);
                    player.serverLevel().sendParticles(ParticleTypes.ENCHANT, clickedPos.getX() + 0.5, clickedPos.getY() + 0.8, clickedPos.getZ() + 0.5, 90, 0.5, 0.8, 0.5, 0.12);
                    player.level().playSound(null, clickedPos, SoundEvents.PORTAL_TRAVEL, SoundSource.PLAYERS, 1.6F, 0.75F);
                    player.teleportTo(nidavellir, NidavellirForge.GATE_LODESTONE_POS.getX() + 0.5, NidavellirForge.GATE_LODESTONE_POS.getY() + 1.0, NidavellirForge.GATE_LODESTONE_POS.getZ() - 2.5, 180.0F, 0.0F);
                    player.sendSystemMessage(Component.literal("§6Нидавеллир: §7сначала присядь и нажми ПКМ по ритуальному пьедесталу или вратам со §fЗвездой Незера§7. Потом §fПКМ по наковальне§7 с формой Мьёльнира или §dслитком уру§7."));
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                    return;
                }
            }
        }

        // Настоящий Тор заклинает и заряжает Мьёльнир через присед + ПКМ по громоотводу.
        if (stack.is(ModItems.MJOLNIR.get()) && event.getLevel().getBlockState(clickedPos).is(Blocks.LIGHTNING_ROD) && player.isShiftKeyDown() && isNaturalThor(player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (MjolnirItem.isEnchanted(stack)) {
                player.sendSystemMessage(Component.literal("§7Мьёльнир уже связан заклятием достойности."));
                return;
            }
            stack.getOrCreateTag().putBoolean("GalaxyMjolnirWorthinessEnchantment", true);
            stack.getOrCreateTag().putBoolean("GalaxyMjolnirCharged", true);
            strike(player.serverLevel(), Vec3.atCenterOf(clickedPos.above()), player, false);
            player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, clickedPos.getX() + 0.5, clickedPos.getY() + 1.0, clickedPos.getZ() + 0.5, 180, 1.1, 1.5, 1.1, 0.11);
            player.level().playSound(null, clickedPos, SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 2.7F, 0.68F);
            player.sendSystemMessage(Component.literal("§bТор призвал бурю и наложил на Мьёльнир заклятие достойности."));
            return;
        }

        // The enchanting table route needs only a shift-click, not natural Thor, and enchants
        // without charging. Example: a survival player at level 35 drops to 5, one at level 29 is
        // refused, and creative players pay nothing.
        if (stack.is(ModItems.MJOLNIR.get()) && event.getLevel().getBlockState(event.getPos()).is(Blocks.ENCHANTING_TABLE) && player.isShiftKeyDown()) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (MjolnirItem.isEnchanted(stack)) {
                player.sendSystemMessage(Component.literal("§7На молоте уже лежит заклятие достойности."));
                return;
            }
            if (!player.getAbilities().instabuild && player.experienceLevel < 30) {
                player.sendSystemMessage(Component.literal("§cДля заклятия Мьёльнира нужно 30 уровней опыта."));
                return;
            }
            if (!player.getAbilities().instabuild) {
                player.giveExperienceLevels(-30);
            }
            stack.getOrCreateTag().putBoolean("GalaxyMjolnirWorthinessEnchantment", true);
            player.serverLevel().sendParticles(ParticleTypes.ENCHANTED_HIT, player.getX(), player.getY() + 1.0, player.getZ(), 120, 1.0, 1.0, 1.0, 1.0);
            player.level().playSound(null, event.getPos(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.5F, 0.60F);
            player.sendSystemMessage(Component.literal("§6Мьёльнир заклят: теперь поднять его сможет только достойный."));
            return;
        }

        // The forge steps are tried in the order operate, activate, start; the first that returns
        // true handled the click and ends the chain.
        if (NidavellirForge.tryOperateForge(player, event.getPos())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        if (NidavellirForge.tryActivateForge(player, event.getPos(), stack)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        if (NidavellirForge.tryStartForge(player, event.getPos())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Starts or stops hammer flight according to the requested control state.
     */
    public static void handleHammerFlightControl(ServerPlayer player, boolean active, boolean boost) {
        // A null player is ignored. Starting needs a natural Thor actively using a held Mjolnir
        // with no hammer in flight; any other case, or active false, stops flight instead, so this
        // one method both starts and stops it.
        if (player == null) {
            return;
        }
        boolean validUse = isNaturalThor(player)
                && player.isUsingItem()
                && player.getUseItem().is(ModItems.MJOLNIR.get())
                && isHoldingMjolnir(player)
                && !player.getPersistentData().getBoolean("GalaxyMjolnirInFlight");
        if (!active || !validUse) {
            stopHammerFlight(player);
            return;
        }
        // Only the two flags are written here; the movement happens each tick in
        // handleHammerFlight while ACTIVE stays true.
        player.getPersistentData().putBoolean(HAMMER_FLIGHT_ACTIVE, true);
        player.getPersistentData().putBoolean(HAMMER_FLIGHT_BOOST, boost);
    }

    /**
     * Clears both flags and the flight visual tag; when the player is not flying it just writes
     * false again.
     */
    public static void stopHammerFlight(ServerPlayer player) {
        if (player == null) {
            return;
        }
        player.getPersistentData().putBoolean(HAMMER_FLIGHT_ACTIVE, false);
        player.getPersistentData().putBoolean(HAMMER_FLIGHT_BOOST, false);
        player.removeTag("galaxy_thor_hammer_flight_visual");
    }

    /**
     * Steers the player along the look direction while hammer flight is active and Mjolnir is in use.
     */
    private static void handleHammerFlight(ServerPlayer player) {
        // Re-checks the use conditions every tick, without the in-flight check, and stops flight
        // as soon as the player stops using or holding Mjolnir.
        if (!player.getPersistentData().getBoolean(HAMMER_FLIGHT_ACTIVE)) {
            return;
        }
        boolean validUse = isNaturalThor(player)
                && player.isUsingItem()
                && player.getUseItem().is(ModItems.MJOLNIR.get())
                && isHoldingMjolnir(player);
        if (!validUse) {
            stopHammerFlight(player);
            return;
        }

        // Velocity is blended each tick toward the look direction times a speed. Boost keeps 12%
        // of the current velocity and adds 88% of 1.48 times look, so from rest looking level the
        // speed jumps to about 1.30 blocks per tick and settles at 1.48. Normal flight uses 22%
        // and 78% of 0.94, and settles at 0.94.
        boolean boost = player.getPersistentData().getBoolean(HAMMER_FLIGHT_BOOST);
        Vec3 current = player.getDeltaMovement();
        Vec3 look = player.getLookAngle().normalize();
        if (boost) {
            // Boost: faster, mostly following the look direction.
            Vec3 desired = look.scale(1.48);
            player.setDeltaMovement(current.scale(0.12).add(desired.scale(0.88)));
        } else {
            // Normal flight: slower, with a small lift unless looking steeply down.
            Vec3 desired = look.scale(0.94);
            Vec3 next = current.scale(0.22).add(desired.scale(0.78));
            // The lift is 0.035 per tick, and -0.20 is the look vector's y component, about 11.5
            // degrees below level.
            if (look.y > -0.20) {
                next = next.add(0.0, 0.035, 0.0);
            }
            player.setDeltaMovement(next);
        }

        player.addTag("galaxy_thor_hammer_flight_visual");
        player.hasImpulse = true;
        // Resetting the fall distance every tick means landing from flight deals no fall damage.
        player.fallDistance = 0.0F;
        long now = player.serverLevel().getGameTime();
        // Particles spawn only on even ticks, half the tick rate; boost adds more sparks and cloud
        // puffs.
        if ((now & 1L) == 0L) {
            player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 0.55, player.getZ(), boost ? 9 : 5, 0.30, 0.26, 0.30, 0.025);
            if (boost) {
                player.serverLevel().sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.16, player.getZ(), 3, 0.18, 0.10, 0.18, 0.012);
            }
        }
    }

    /**
     * Removes flight abilities granted through the legacy "GalaxyThorGrantedFlight" flag.
     */
    private static void clearLegacyFlight(ServerPlayer player) {
        // Acts only while the old flag is true and clears it afterwards, so it runs once per
        // flagged player. Creative and spectator players keep their flight but still have the flag
        // cleared; 0.05 is the vanilla default flying speed.
        if (player.getPersistentData().getBoolean("GalaxyThorGrantedFlight")) {
            if (!player.isCreative() && !player.isSpectator()) {
                player.getAbilities().mayfly = false;
                player.getAbilities().flying = false;
                player.getAbilities().setFlyingSpeed(0.05F);
                // Sends the changed abilities to the client.
                player.onUpdateAbilities();
            }
            player.getPersistentData().putBoolean("GalaxyThorGrantedFlight", false);
        }
    }

    private static void handleAbilityTags(ServerPlayer player) {
        // Each ability below is a one-shot request: getTags().remove returns true only if the tag
        // was there, so each request fires once and is used up even when its other conditions
        // fail. For example the hammer_flight tag is removed even without a held Mjolnir, because
        // remove runs first in the condition.
        long now = player.serverLevel().getGameTime();

        ItemStack visibleHammer = findHeldMjolnir(player);
        // Charged-hammer sparks every fourth tick (now & 3 is 0 at ticks 0, 4, 8 and so on), for
        // anyone holding a charged Mjolnir.
        if (!visibleHammer.isEmpty() && MjolnirItem.isCharged(visibleHammer) && (now & 3L) == 0L) {
            player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    player.getX(), player.getY() + 1.15, player.getZ(),
                    5, 0.35, 0.35, 0.35, 0.03);
        }

        if (player.getTags().remove("galaxy_thor_lightning_punch")) {
            // Opens a punch window of 200 ticks (ten seconds), read by onHurt and shown by
            // renderThorAura; a new request restarts the window from now.
            player.getPersistentData().putLong(PUNCH_CHARGED_UNTIL, now + 200L);
            player.level().playSound(null, player.blockPosition(), SoundEvents.TRIDENT_THUNDER, SoundSource.PLAYERS, 1.1F, 1.35F);
        }

        if (player.getTags().remove("galaxy_thor_chain_lightning")) {
            // The chain starts at the best look target within 28 blocks, at a cosine of at least
            // 0.55 (about 57 degrees off the look line). It then jumps up to four more times to
            // the nearest unhit living entity inside the previous target's box grown by 8 blocks,
            // dealing 22, 24, 26, 28 and 30. It ends early when no candidate is left, and the UUID
            // set keeps it from revisiting a target.
            LivingEntity current = findLookTarget(player, 28.0, 0.55);
            HashSet<UUID> hit = new HashSet<>();
            for (int i = 0; i < 5 && current != null; i++) {
                hit.add(current.getUUID());
                current.hurt(player.damageSources().lightningBolt(), 22.0F + i * 2.0F);
                strike(player.serverLevel(), current.position(), player, true);
                player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, current.getX(), current.getY() + 1.0, current.getZ(), 45, 0.35, 0.55, 0.35, 0.05);
                LivingEntity origin = current;
                // The next target is picked by squared distance to the previous one, which gives
                // the same order as true distance.
                current = player.serverLevel().getEntitiesOfClass(LivingEntity.class,
                                origin.getBoundingBox().inflate(8.0),
                                other -> other != player && other.isAlive() && !hit.contains(other.getUUID()))
                        .stream()
                        .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(origin)))
                        .orElse(null);
            }
        }

        if (player.getTags().remove("galaxy_thor_lightning_strike")) {
                // The pick traces the look up to 48 blocks against blocks only, with fluids
                // ignored; on a miss the location is the end of the ray. A real bolt lands there,
                // and every other living entity in a 3.2-block box around the point also takes 26
                // lightning damage.
                HitResult hit = player.pick(48.0, 1.0F, false);
                Vec3 at = hit.getLocation();
                strike(player.serverLevel(), at, player, false);
                for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(3.2), other -> other != player && other.isAlive())) {
                    e.hurt(player.damageSources().lightningBolt(), 26.0F);
                }
        }

        if (player.getTags().remove("galaxy_thor_thunder_burst")) {
            // Hits all living entities within the player's box grown by 8 blocks for 22 lightning
            // damage and pushes each away by 1.4 horizontally and 0.42 up. One standing exactly at
            // the player's position gets a zero direction from normalize and only the upward push.
            Vec3 center = player.position();
            player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, center.x, center.y + 1.0, center.z, 160, 5.0, 2.0, 5.0, 0.08);
            List<LivingEntity> targets = player.serverLevel().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(8.0), other -> other != player && other.isAlive());
            for (LivingEntity e : targets) {
                e.hurt(player.damageSources().lightningBolt(), 22.0F);
                Vec3 push = e.position().subtract(player.position()).normalize().scale(1.4);
                e.push(push.x, 0.42, push.z);
            }
            player.level().playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.8F, 0.9F);
        }

        if (player.getTags().remove("galaxy_thor_storm_dash")) {
            // Launches along the look at 2.1 blocks per tick plus 0.45 up, and arms the landing
            // shockwave. WAS_AIRBORNE starts false, so the shockwave waits until the player has
            // actually left the ground.
            Vec3 look = player.getLookAngle().normalize();
            player.setDeltaMovement(look.scale(2.1).add(0.0, 0.45, 0.0));
            player.hasImpulse = true;
            player.fallDistance = 0.0F;
            player.getPersistentData().putBoolean(DASH_LANDING, true);
            player.getPersistentData().putBoolean(DASH_WAS_AIRBORNE, false);
            player.serverLevel().sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.5, player.getZ(), 40, 0.5, 0.5, 0.5, 0.05);
        }

        // Короткий рывок полёта по тегу, пока Мьёльнир в руке.
        if (player.getTags().remove("galaxy_thor_hammer_flight") && isHoldingMjolnir(player)) {
            Vec3 look = player.getLookAngle().normalize();
            Vec3 desired = look.scale(1.35).add(0.0, 0.12, 0.0);
            player.setDeltaMovement(player.getDeltaMovement().scale(0.2).add(desired.scale(0.8)));
            player.hasImpulse = true;
            player.fallDistance = 0.0F;
            player.addTag("galaxy_thor_hammer_flight_visual");
            player.getPersistentData().putLong("GalaxyThorHammerFlightUntil", now + 4L);
            if ((now & 1L) == 0L) {
                player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 0.45, player.getZ(), 8, 0.32, 0.25, 0.32, 0.025);
                player.serverLevel().sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY() + 0.15, player.getZ(), 3, 0.20, 0.10, 0.20, 0.015);
            }
        }
        // Expiry of the flight visual. It runs before handleHammerFlight in the same tick, which
        // adds the tag back while sustained flight goes on, so the 4-tick deadline only matters
        // when no sustained flight is active.
        if (player.getTags().contains("galaxy_thor_hammer_flight_visual")
                && now > player.getPersistentData().getLong("GalaxyThorHammerFlightUntil")) {
            player.removeTag("galaxy_thor_hammer_flight_visual");
        }

        // Pushes living entities within 3 blocks outward by 0.65 horizontally and 0.15 up without
        // damage; the spin visual lasts 8 ticks.
        if (player.getTags().remove("galaxy_thor_hammer_spin") && isHoldingMjolnir(player)) {
            player.addTag("galaxy_thor_hammer_spin_visual");
            player.getPersistentData().putLong("GalaxyThorSpinUntil", now + 8L);
            for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(3.0), other -> other != player && other.isAlive())) {
                Vec3 dir = e.position().subtract(player.position()).normalize();
                e.push(dir.x * 0.65, 0.15, dir.z * 0.65);
            }
        }
        if (player.getTags().contains("galaxy_thor_hammer_spin_visual")
                && now > player.getPersistentData().getLong("GalaxyThorSpinUntil")) {
            player.removeTag("galaxy_thor_hammer_spin_visual");
        }

        // The animation is sent before the hammer check, so it plays even without a held Mjolnir;
        // only the strike needs the hammer. The pick reaches 52 blocks, a real bolt lands, and a
        // 4-block box around the hit point takes 34 lightning damage.
        if (player.getTags().remove("galaxy_thor_hammer_lightning")) {
            GalaxyNetwork.sendWeaponAnimation(player, 201, 20);
            ItemStack hammer = findHeldMjolnir(player);
            if (!hammer.isEmpty()) {
                HitResult hit = player.pick(52.0, 1.0F, false);
                Vec3 at = hit.getLocation();
                strike(player.serverLevel(), at, player, false);
                for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class, new AABB(at, at).inflate(4.0), other -> other != player && other.isAlive())) {
                    e.hurt(player.damageSources().lightningBolt(), 34.0F);
                }
                player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y + 0.5, at.z, 100, 1.0, 1.2, 1.0, 0.08);
            }
        }

        // The recall tags overlap: recall_weapon runs a separate search for Mjolnir and then for
        // Stormbreaker.
        if (player.getTags().remove("galaxy_thor_recall_mjolnir")) {
            recallWeapon(player, ModItems.MJOLNIR.get());
        }
        if (player.getTags().remove("galaxy_thor_recall_weapon")) {
            recallWeapon(player, ModItems.MJOLNIR.get());
            recallWeapon(player, ModItems.STORMBREAKER.get());
        }
        if (player.getTags().remove("galaxy_stormbreaker_recall")) {
            recallStormbreaker(player);
        }

        // Needs a held hammer and deals 26 damage credited to the player as an attack, within 6
        // blocks, with an outward push of 1.45 and 0.38 up. The spin visual is set to 16 ticks,
        // twice the plain spin.
        if (player.getTags().remove("galaxy_thor_hammer_spin_burst")) {
            ItemStack hammer = findHeldMjolnir(player);
            if (!hammer.isEmpty()) {
                player.addTag("galaxy_thor_hammer_spin_visual");
                player.getPersistentData().putLong("GalaxyThorSpinUntil", now + 16L);
                for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(6.0), other -> other != player && other.isAlive())) {
                    e.hurt(player.damageSources().playerAttack(player), 26.0F);
                    Vec3 dir = e.position().subtract(player.position()).normalize();
                    e.push(dir.x * 1.45, 0.38, dir.z * 1.45);
                }
                player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0, player.getZ(), 130, 3.6, 0.7, 3.6, 0.08);
                player.level().playSound(null, player.blockPosition(), SoundEvents.TRIDENT_RIPTIDE_3, SoundSource.PLAYERS, 1.4F, 0.7F);
            }
        }

        // Checks a held hammer, then natural Thor, then an existing enchantment, in that order,
        // and sends the first failing reason; the animation is sent in every case.
        if (player.getTags().remove("galaxy_thor_enchant_mjolnir")) {
            GalaxyNetwork.sendWeaponAnimation(player, 204, 30);
            ItemStack hammer = findHeldMjolnir(player);
            if (hammer.isEmpty()) {
                player.sendSystemMessage(Component.literal("§7Возьми Мьёльнир в руку, чтобы наложить заклятие.").withStyle(ChatFormatting.GRAY));
            } else if (!isNaturalThor(player)) {
                player.sendSystemMessage(Component.literal("§7Только истинный Тор может наложить заклятие достойности.").withStyle(ChatFormatting.GRAY));
            } else if (MjolnirItem.isEnchanted(hammer)) {
                player.sendSystemMessage(Component.literal("§eЭтот Мьёльнир уже заклят.").withStyle(ChatFormatting.GOLD));
            } else {
                hammer.getOrCreateTag().putBoolean("GalaxyMjolnirWorthinessEnchantment", true);
                player.serverLevel().sendParticles(ParticleTypes.ENCHANTED_HIT, player.getX(), player.getY() + 1.1, player.getZ(), 80, 0.7, 0.7, 0.7, 0.4);
                player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0, player.getZ(), 70, 0.75, 0.95, 0.75, 0.08);
                strike(player.serverLevel(), player.position(), player, true);
                player.level().playSound(null, player.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.2F, 0.7F);
                player.level().playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.5F, 1.2F);
                player.sendSystemMessage(Component.literal("§6Ты наложил на Мьёльнир заклятие достойности.").withStyle(ChatFormatting.GOLD));
                player.getPersistentData().putInt(POWER_MODE_KEY, -1); // пересчитать режим силы в следующем тике
            }
        }

        // Charging needs only a held Mjolnir, not natural Thor. The charge visual tag lasts 24
        // ticks and is expired in renderThorAura.
        if (player.getTags().remove("galaxy_thor_charge_mjolnir")) {
            GalaxyNetwork.sendWeaponAnimation(player, 203, 24);
            ItemStack hammer = findHeldMjolnir(player);
            if (!hammer.isEmpty()) {
                hammer.getOrCreateTag().putBoolean("GalaxyMjolnirCharged", true);
                player.addTag("galaxy_thor_hammer_charge_visual");
                player.getPersistentData().putLong("GalaxyThorHammerChargeUntil", now + 24L);
                player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 1.0, player.getZ(), 90, 0.8, 1.0, 0.8, 0.10);
                strike(player.serverLevel(), player.position(), player, true);
                player.sendSystemMessage(Component.literal("§bМьёльнир заряжен молнией."));
            }
        }

        // Slam, traced: when charged it deals 42 in a box grown 7 blocks sideways and 2
        // vertically, then spends the charge; uncharged it deals 28 in a box grown 5 sideways.
        // Each target is pushed outward by 1.1 and up by 0.7.
        if (player.getTags().remove("galaxy_thor_hammer_slam")) {
            GalaxyNetwork.sendWeaponAnimation(player, 202, 24);
            ItemStack hammer = findHeldMjolnir(player);
            if (!hammer.isEmpty()) {
                boolean charged = MjolnirItem.isCharged(hammer);
                float damage = charged ? 42.0F : 28.0F;
                AABB area = player.getBoundingBox().inflate(charged ? 7.0 : 5.0, 2.0, charged ? 7.0 : 5.0);
                for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class, area, other -> other != player && other.isAlive())) {
                    e.hurt(player.damageSources().playerAttack(player), damage);
                    Vec3 dir = e.position().subtract(player.position()).normalize();
                    e.push(dir.x * 1.1, 0.7, dir.z * 1.1);
                }
                player.serverLevel().sendParticles(ParticleTypes.EXPLOSION, player.getX(), player.getY(), player.getZ(), 12, 2.5, 0.2, 2.5, 0.02);
                player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY(), player.getZ(), 100, 3.0, 0.5, 3.0, 0.08);
                player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 1.8F, 0.45F);
                if (charged) hammer.getOrCreateTag().putBoolean("GalaxyMjolnirCharged", false);
            }
        }
    }

    private static void renderThorAura(ServerPlayer player) {
        // Everything below, including expiry of the charge and attack visual tags, runs only for a
        // natural Thor.
        if (!isNaturalThor(player)) {
            return;
        }
        long now = player.serverLevel().getGameTime();
        if (player.getTags().contains("galaxy_thor_hammer_charge_visual")
                && now > player.getPersistentData().getLong("GalaxyThorHammerChargeUntil")) {
            player.removeTag("galaxy_thor_hammer_charge_visual");
        }
        if (player.getTags().contains("galaxy_thor_hammer_attack_visual")
                && now > player.getPersistentData().getLong("GalaxyThorHammerAttackUntil")) {
            player.removeTag("galaxy_thor_hammer_attack_visual");
        }

        // Постоянные искры вокруг Тора. Только частицы, без урона.
        if ((now & 7L) == 0L) {
            // Every eighth tick one spark puff orbits at radius 0.72, and the angle advances 0.31
            // radians per tick. The height steps through three levels: at tick 16, (16/8)%3 is 2,
            // so y is feet + 0.45 + 1.04 = 1.49; at tick 24 it wraps to 0 and y is feet + 0.45.
            double angle = now * 0.31;
            double radius = 0.72;
            double x = player.getX() + Math.cos(angle) * radius;
            double y = player.getY() + 0.45 + ((now / 8L) % 3L) * 0.52;
            double z = player.getZ() + Math.sin(angle) * radius;
            player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 3, 0.08, 0.18, 0.08, 0.025);
        }

        // Пока Тор активировал усиленный удар, показываем будущий электрический заряд на кулаке.
        long punchUntil = player.getPersistentData().getLong(PUNCH_CHARGED_UNTIL);
        // The hand point is 0.48 along the look, 0.42 sideways along look crossed with up, and
        // 0.48 below the eyes.
        if (now <= punchUntil) {
            Vec3 look = player.getLookAngle().normalize();
            Vec3 right = look.cross(new Vec3(0.0, 1.0, 0.0));
            // The cross product is near zero when looking straight up or down, so a fixed x axis
            // is used instead of normalizing a near-zero vector.
            if (right.lengthSqr() < 0.001) {
                right = new Vec3(1.0, 0.0, 0.0);
            } else {
                right = right.normalize();
            }
            Vec3 hand = player.getEyePosition()
                    .add(look.scale(0.48))
                    .add(right.scale(-0.42))
                    .add(0.0, -0.48, 0.0);
            player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, hand.x, hand.y, hand.z, 7, 0.16, 0.18, 0.16, 0.045);
        }
    }

    /**
     * Armed by storm dash. While the player is off the ground WAS_AIRBORNE is set; the shockwave
     * fires on the first grounded tick after that, and clearing both flags makes it fire once per
     * dash.
     */
    private static void handleDashLanding(ServerPlayer player) {
        if (!player.getPersistentData().getBoolean(DASH_LANDING)) {
            return;
        }
        if (!player.onGround()) {
            player.getPersistentData().putBoolean(DASH_WAS_AIRBORNE, true);
            return;
        }
        if (!player.getPersistentData().getBoolean(DASH_WAS_AIRBORNE)) {
            return;
        }

        player.getPersistentData().putBoolean(DASH_LANDING, false);
        player.getPersistentData().putBoolean(DASH_WAS_AIRBORNE, false);
        // Each living entity within 7 blocks sideways and 2.5 vertically takes 28 lightning
        // damage, an outward push of 1.15 with 0.55 up, and a visual-only bolt on itself.
        AABB area = player.getBoundingBox().inflate(7.0, 2.5, 7.0);
        for (LivingEntity e : player.serverLevel().getEntitiesOfClass(LivingEntity.class, area, other -> other != player && other.isAlive())) {
            e.hurt(player.damageSources().lightningBolt(), 28.0F);
            Vec3 push = e.position().subtract(player.position()).normalize().scale(1.15);
            e.push(push.x, 0.55, push.z);
            strike(player.serverLevel(), e.position(), player, true);
        }
        player.serverLevel().sendParticles(ParticleTypes.ELECTRIC_SPARK, player.getX(), player.getY() + 0.15, player.getZ(), 190, 4.8, 0.35, 4.8, 0.11);
        player.serverLevel().sendParticles(ParticleTypes.EXPLOSION_EMITTER, player.getX(), player.getY() + 0.4, player.getZ(), 2, 0.0, 0.0, 0.0, 0.0);
        player.level().playSound(null, player.blockPosition(), SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.PLAYERS, 1.8F, 0.8F);
    }

    private static void strike(ServerLevel level, Vec3 at, ServerPlayer cause, boolean visualOnly) {
        // create may return null, and then nothing is spawned. setCause credits the bolt to the
        // player; a visual-only bolt is shown and heard but does not damage or ignite.
        LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt != null) {
            bolt.moveTo(at.x, at.y, at.z);
            bolt.setCause(cause);
            bolt.setVisualOnly(visualOnly);
            level.addFreshEntity(bolt);
        }
    }

    /**
     * Natural Thor means exactly the awakened tag; null counts as not Thor.
     */
    public static boolean isNaturalThor(ServerPlayer player) {
        return player != null && player.getTags().contains(THOR_AWAKENED_TAG);
    }

    /**
     * Worthy means the WORTHY_DONE flag or natural Thor; this is separate from the worthy
     * advancement read by hasWorthyAchievement.
     */
    public static boolean isWorthy(ServerPlayer player) {
        return player != null && (player.getPersistentData().getBoolean(WORTHY_DONE) || isNaturalThor(player));
    }

    /**
     * Returns false when the advancement id is not loaded on the server, so every enchanted-hammer
     * check that relies on it then fails for everyone.
     */
    public static boolean hasWorthyAchievement(ServerPlayer player) {
        if (player == null || player.server == null) return false;
        net.minecraft.advancements.Advancement advancement = player.server.getAdvancements().getAdvancement(new ResourceLocation("galaxy:thor/worthy"));
        return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    /**
     * Walks every slot the player inventory reports, which covers the main, armor and offhand
     * slots.
     */
    private static boolean hasMjolnir(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.MJOLNIR.get())) return true;
        }
        return false;
    }

    private static boolean hasStormbreaker(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.STORMBREAKER.get())) return true;
        }
        return false;
    }

    private static boolean isHoldingStormbreaker(ServerPlayer player) {
        return player.getMainHandItem().is(ModItems.STORMBREAKER.get()) || player.getOffhandItem().is(ModItems.STORMBREAKER.get());
    }

    /**
     * Prefers a held hammer, main hand before offhand, and otherwise returns the first matching
     * inventory slot.
     */
    private static ItemStack findOwnedMjolnir(ServerPlayer player) {
        ItemStack held = findHeldMjolnir(player);
        if (!held.isEmpty()) return held;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(ModItems.MJOLNIR.get())) return stack;
        }
        return ItemStack.EMPTY;
    }

    private static boolean isHoldingMjolnir(ServerPlayer player) {
        return !findHeldMjolnir(player).isEmpty();
    }

    /**
     * The main hand wins when both hands hold a Mjolnir; the empty stack stands for none, so
     * callers test isEmpty.
     */
    private static ItemStack findHeldMjolnir(ServerPlayer player) {
        if (player.getMainHandItem().is(ModItems.MJOLNIR.get())) return player.getMainHandItem();
        if (player.getOffhandItem().is(ModItems.MJOLNIR.get())) return player.getOffhandItem();
        return ItemStack.EMPTY;
    }

    /**
     * Scores each living entity by dot * 2 - dist / range, which weighs alignment over closeness.
     * With range 28, one dead ahead at 14 blocks scores 2 - 0.5 = 1.5, while one at dot 0.8 and 2
     * blocks scores 1.6 - 0.07 = 1.53 and wins. The box query is a cube, so the distance check
     * trims it to a sphere, and near-zero distances are skipped before normalizing.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range, double minDot) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        LivingEntity best = null;
        double bestScore = -1.0;
        for (LivingEntity entity : player.serverLevel().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range), other -> other != player && other.isAlive())) {
            Vec3 delta = entity.getEyePosition().subtract(eye);
            double dist = delta.length();
            if (dist < 0.001 || dist > range) {
                continue;
            }
            double dot = look.dot(delta.normalize());
            if (dot < minDot) {
                continue;
            }
            double score = dot * 2.0 - dist / range;
            if (score > bestScore) {
                bestScore = score;
                best = entity;
            }
        }
        return best;
    }

    /**
     * Matches only stacks carrying a GalaxyWeaponOwner UUID equal to the player's UUID; unowned
     * stacks never match.
     */
    private static boolean ownerMatches(ItemStack stack, ServerPlayer owner) {
        return stack.hasTag() && stack.getTag().hasUUID("GalaxyWeaponOwner") && stack.getTag().getUUID("GalaxyWeaponOwner").equals(owner.getUUID());
    }

    /**
     * Searches in a fixed order and acts on the first match only: thrown weapon entities in every
     * level, then every online player's inventory (the owner's own included), then containers in
     * loaded chunks near players. An enchanted Mjolnir the owner may not take back ends the whole
     * search with a refusal message.
     */
    private static void recallWeapon(ServerPlayer owner, net.minecraft.world.item.Item weapon) {
        for (ServerLevel level : owner.server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof MjolnirEntity flying) {
                    ItemStack stack = flying.getHammerStack();
                    if (!stack.is(weapon) || !ownerMatches(stack, owner)) {
                        continue;
                    }
                    if (stack.is(ModItems.MJOLNIR.get()) && MjolnirItem.isEnchanted(stack) && !hasWorthyAchievement(owner)) {
                        owner.sendSystemMessage(Component.literal("§7Заклятый Мьёльнир не откликается недостойному."));
                        return;
                    }
                    // In the same level the entity is recalled directly. From another level it is
                    // discarded and a copy is spawned near the owner, which carries the weapon
                    // across dimensions.
                    if (level == owner.serverLevel()) {
                        flying.recallTo(owner);
                    } else {
                        ItemStack copy = stack.copy();
                        flying.discard();
                        spawnReturningNear(owner, copy);
                    }
                    owner.level().playSound(null, owner.blockPosition(), SoundEvents.TRIDENT_RETURN, SoundSource.PLAYERS, 1.1F, 0.7F);
                    return;
                }
            }
        }
        for (ServerPlayer carrier : owner.server.getPlayerList().getPlayers()) {
            for (int i = 0; i < carrier.getInventory().getContainerSize(); i++) {
                ItemStack stack = carrier.getInventory().getItem(i);
                if (stack.is(weapon) && ownerMatches(stack, owner)) {
                    if (stack.is(ModItems.MJOLNIR.get()) && MjolnirItem.isEnchanted(stack) && !hasWorthyAchievement(owner)) {
                        owner.sendSystemMessage(Component.literal("§7Заклятый Мьёльнир не откликается недостойному."));
                        return;
                    }
                    // The slot is emptied before the copy is spawned, so the stack moves rather
                    // than duplicates. The return sound is played only in the entity branch above.
                    ItemStack copy = stack.copy();
                    carrier.getInventory().setItem(i, ItemStack.EMPTY);
                    carrier.getInventory().setChanged();
                    spawnReturningNear(owner, copy);
                    return;
                }
            }
        }
        // A refusing Mjolnir comes back from the search still in its container, so the check below
        // sends the message and spawns nothing.
        ItemStack containerStack = findInLoadedContainers(owner, weapon);
        if (!containerStack.isEmpty()) {
            if (containerStack.is(ModItems.MJOLNIR.get()) && MjolnirItem.isEnchanted(containerStack) && !hasWorthyAchievement(owner)) {
                owner.sendSystemMessage(Component.literal("§7Заклятый Мьёльнир не откликается недостойному."));
                return;
            }
            spawnReturningNear(owner, containerStack);
        }
    }

    /**
     * For each level, the candidate chunks are the 21 by 21 square around every player in that
     * level, merged in a set so overlaps are scanned once; two players in the same chunk still
     * give 441 chunks. Chunks that are not loaded are skipped, not loaded.
     */
    private static ItemStack findInLoadedContainers(ServerPlayer owner, net.minecraft.world.item.Item weapon) {
        for (ServerLevel level : owner.server.getAllLevels()) {
            HashSet<Long> chunks = new HashSet<>();
            for (ServerPlayer watcher : owner.server.getPlayerList().getPlayers()) {
                if (watcher.serverLevel() != level) continue;
                int wx = watcher.chunkPosition().x;
                int wz = watcher.chunkPosition().z;
                for (int x = wx - 10; x <= wx + 10; x++) {
                    for (int z = wz - 10; z <= wz + 10; z++) {
                        chunks.add(ChunkPos.asLong(x, z));
                    }
                }
            }
            for (long chunk : chunks) {
                int cx = ChunkPos.getX(chunk);
                int cz = ChunkPos.getZ(chunk);
                if (!level.hasChunk(cx, cz)) continue;
                for (BlockEntity be : level.getChunk(cx, cz).getBlockEntities().values()) {
                    if (be instanceof Container container) {
                        for (int i = 0; i < container.getContainerSize(); i++) {
                            ItemStack stack = container.getItem(i);
                            if (stack.is(weapon) && ownerMatches(stack, owner)) {
                                ItemStack copy = stack.copy();
                                // The slot is emptied and the copy is returned, so the item moves
                                // rather than duplicates. An enchanted Mjolnir that will refuse the
                                // owner stays in its slot.
                                if (!(stack.is(ModItems.MJOLNIR.get()) && MjolnirItem.isEnchanted(stack) && !hasWorthyAchievement(owner))) {
                                    container.setItem(i, ItemStack.EMPTY);
                                    container.setChanged();
                                }
                                return copy;
                            }
                        }
                    }
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Spawns the weapon 24 blocks behind the owner, 8 to one side and 7 up, then recalls it so it
     * flies back. The side vector falls back to the x axis when the owner looks nearly straight up
     * or down.
     */
    private static void spawnReturningNear(ServerPlayer owner, ItemStack stack) {
        Vec3 look = owner.getLookAngle().normalize();
        Vec3 side = look.cross(new Vec3(0.0, 1.0, 0.0));
        if (side.lengthSqr() < 0.01) side = new Vec3(1.0, 0.0, 0.0); else side = side.normalize();
        Vec3 at = owner.position().subtract(look.scale(24.0)).add(side.scale(8.0)).add(0.0, 7.0, 0.0);
        MjolnirEntity entity = new MjolnirEntity(owner.serverLevel(), owner, stack);
        entity.setPos(at.x, at.y, at.z);
        owner.serverLevel().addFreshEntity(entity);
        entity.recallTo(owner);
    }

    public static void recallStormbreaker(ServerPlayer owner) {
        recallWeapon(owner, ModItems.STORMBREAKER.get());
    }

    /**
     * Writes mode -1 and adds the base power directly, then calls updatePowerMode. Because -1
     * never matches, that call removes all three powers and reapplies only the one for the current
     * mode, so the base power stays only when the mode is 1.
     */
    public static void grantThorPower(ServerPlayer player) {
        if (player == null || player.server == null) return;
        player.addTag(THOR_AWAKENED_TAG);
        player.getPersistentData().putBoolean(WORTHY_DONE, true);
        player.getPersistentData().putInt(POWER_MODE_KEY, -1);
        addPower(player, THOR_POWER);
        updatePowerMode(player);
    }

    /**
     * Powers are managed only through the superpower command, through runAsPlayer.
     */
    private static void addPower(ServerPlayer player, String power) {
        runAsPlayer(player, "superpower add " + power);
    }

    private static void removePower(ServerPlayer player, String power) {
        runAsPlayer(player, "superpower remove " + power);
    }

    /**
     * Runs as the player at permission 2 with output hidden. Any exception is swallowed, so a
     * failed add or remove is not reported here; updatePowerMode's loaded-tag resync is what
     * retries it.
     */
    private static void runAsPlayer(ServerPlayer player, String cmd) {
        try {
            player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack().withPermission(2).withSuppressedOutput(), cmd);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same pattern, but with the server's own command source at permission 4 instead of the
     * player's.
     */
    private static void runConsole(ServerPlayer player, String cmd) {
        try {
            player.server.getCommands().performPrefixedCommand(player.server.createCommandSourceStack().withPermission(4), cmd);
        } catch (Exception ignored) {
        }
    }

    /**
     * Awards every remaining criterion, which completes the advancement; an unknown id is ignored.
     * The criteria are collected into a list first, so the awarding loop works on a fixed
     * snapshot.
     */
    public static void grantAdvancement(ServerPlayer player, String id) {
        if (player == null || player.server == null) return;
        net.minecraft.advancements.Advancement advancement = player.server.getAdvancements().getAdvancement(new ResourceLocation(id));
        if (advancement == null) return;
        net.minecraft.advancements.AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        java.util.ArrayList<String> remaining = new java.util.ArrayList<>();
        for (String criterion : progress.getRemainingCriteria()) remaining.add(criterion);
        for (String criterion : remaining) player.getAdvancements().award(advancement, criterion);
    }


    /**
     * Mirror of grantAdvancement: revokes every completed criterion from a snapshot, which leaves
     * the advancement not done.
     */
    private static void revokeAdvancement(ServerPlayer player, String id) {
        if (player == null || player.server == null) return;
        net.minecraft.advancements.Advancement advancement = player.server.getAdvancements().getAdvancement(new ResourceLocation(id));
        if (advancement == null) return;
        net.minecraft.advancements.AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        java.util.ArrayList<String> completed = new java.util.ArrayList<>();
        for (String criterion : progress.getCompletedCriteria()) completed.add(criterion);
        for (String criterion : completed) player.getAdvancements().revoke(advancement, criterion);
    }
}
