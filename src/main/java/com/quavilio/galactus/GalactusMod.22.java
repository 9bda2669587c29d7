package com.quavilio.galactus;
import com.quavilio.galactus.item.ModBlocks;
import com.quavilio.galactus.item.ModItems;
import java.util.HashMap;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge event handlers for the galaxy mod: block right-clicks (DJ remote, radio, gateway, portal
 * modes, Eternity, Galactus ritual), block protection during a ritual, and damage filtering for
 * the fire god boss.
 */
@Mod("galaxy")
public class GalactusMod {
    private static final String GALAXY_INFINITY_STONE =
            "infinity:space_stone";

    private static final String CENTER_BLOCK =
            "minecraft:diamond_block";

private static boolean ETERNITY_GLOBAL_WISH_USED = false;
private static String ETERNITY_GLOBAL_WISH_PLAYER = "";

private static final Map<java.util.UUID, Integer> FIRE_GOD_BOSS_LAST_HIT_TICK = new HashMap<>();
    private static final Map<java.util.UUID, java.util.UUID> FIRE_GOD_BOSS_LAST_ATTACKER = new HashMap<>();

/**
 * One entry per ritual, keyed by key(level, center); a second start on the same key is refused
 * while the entry exists. The entry is removed at the end of the 75-tick step.
 */
private static final Map<String, ActiveRitual> ACTIVE_RITUALS = new HashMap<>();

    /**
     * Snapshot of a running ritual; protectedBlocks holds posKey strings, which include the
     * dimension, fixed when the ritual starts.
     */
    private static class ActiveRitual {
        final String dimension;
        final BlockPos center;
        final Set<String> protectedBlocks;
        final java.util.UUID player;

        ActiveRitual(String dimension, BlockPos center, Set<String> protectedBlocks, java.util.UUID player) {
            this.dimension = dimension;
            this.center = center;
            this.protectedBlocks = protectedBlocks;
            this.player = player;
        }
    }

    @SubscribeEvent
    public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The right-click event fires once per hand, so only the main hand is handled to avoid
        // running each action twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        ServerLevel level = (ServerLevel) event.getLevel();
        MinecraftServer server = level.m_7654_();
        ItemStack mainStack = player.m_21205_();

        BlockState clickedState = level.m_8055_(event.getPos());

        // Checked before the radio branch, so a remote used on a speaker adds it to the remote
        // instead of toggling playback.
        if (mainStack.m_150930_(ModItems.DJ_REMOTE.get()) && clickedState.m_60713_(ModBlocks.SPEAKER.get())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            // The position goes through normalizeGalaxyRadioPos, as in the radio branch, so the
            // remote and the radio record the same position for a speaker.
            net.minecraft.core.BlockPos speakerPos = normalizeGalaxyRadioPos(level, event.getPos());
            addRemoteSelectedSpeaker(mainStack, level.m_46472_().m_135782_().toString(), speakerPos);

            player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                    "§aКолонка добавлена в пульт. Выбрано: §e" + countRemoteSelectedSpeakers(mainStack)
            ));
            return;
        }

        if (isGalaxyDJTable(clickedState)) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

            net.minecraft.core.BlockPos tablePos = event.getPos().m_7949_();

        // Only this combination binds the table to the remote's speakers; any other click on the
        // table opens the library at page 0.
        if (mainStack.m_150930_(ModItems.DJ_REMOTE.get()) && player.m_6144_()) {
            bindDJTableToRemoteSpeakers(level, tablePos, player, mainStack);
        } else {
            openMusicLibrary(player, true, tablePos, 0);
        }
        return;
        }

        if (isGalaxyRadioBlock(clickedState)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            net.minecraft.core.BlockPos radioPos = normalizeGalaxyRadioPos(level, event.getPos());

            if (player.m_6144_()) {
                cycleGalaxyRadio(level, radioPos, player);
            } else {
                toggleGalaxyRadio(level, radioPos, player);
            }
            return;
        }

        if (level.m_8055_(event.getPos()).m_60713_(ModBlocks.SKY_INVASION_GATEWAY.get())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            handleSkyInvasionGatewayUse(player, level, event.getPos(), player.m_21205_());
            return;
        }

        // The portal modes are checked before the rift, Eternity and ritual branches, so while a
        // mode is active those blocks cannot be used from this handler.
        if (isFireGodPortalModeActive(player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            handleFireGodAirPortalAction(player, true);
            return;
        }

        // The strange portal and mirror actions only run when m_41619_ holds for the main-hand
        // stack, so held items keep their normal use.
        if (player.m_21205_().m_41619_() && (isStrangePortalModeActive(player) || isStrangeMirrorModeActive(player))) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            handleStrangeAirPortalAction(player, true);
            return;
        }

        if (level.m_8055_(event.getPos()).m_60713_(ModBlocks.ETERNITY_RIFT.get())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            enterEternityThroughRift(player);
            return;
        }

        if (level.m_8055_(event.getPos()).m_60713_(ModBlocks.ETERNITY.get())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);

            grantEternityAdvancement(player);

            ETERNITY_GLOBAL_WISH_USED = false;

            if (ETERNITY_GLOBAL_WISH_USED) {
                String who = ETERNITY_GLOBAL_WISH_PLAYER == null || ETERNITY_GLOBAL_WISH_PLAYER.isBlank()
                        ? "кто-то другой"
                        : ETERNITY_GLOBAL_WISH_PLAYER;

                player.m_213846_(Component.m_237113_(
                        "§7Вечность уже исполнила единственное желание этого мира. Его забрал: §b"
                                + who + "§7."
                ));

                return;
            }

            player.m_213846_(Component.m_237113_(
                    "§bВЕЧНОСТЬ: §fТы дошёл до конца пути."
            ));

            player.m_213846_(Component.m_237113_(
                    "§bВЕЧНОСТЬ: §fТы можешь выбрать любую вещь за §5Яйцо дракона§f."
            ));

            player.m_213846_(Component.m_237113_(
                    "§7Напиши: §e/eternitywish minecraft:ice §7или любой другой предмет."
            ));

            player.m_213846_(Component.m_237113_(
                    "§7Если на сервере есть админ, можешь написать §e/eternitywish ADMIN §7и позвать админа исполнить желание."
            ));

            player.m_213846_(Component.m_237113_(
                    "§cВажно: Вечностью можно воспользоваться только один раз на весь сервер. Кто первый загадал — тот забрал желание."
            ));

            // These commands go through runAsPlayer so that @s and ~ ~ ~ resolve to this player.
            runAsPlayer(
                    player.f_8924_,
                    player,
                    "title @s title {\"text\":\"ВЕЧНОСТЬ\",\"color\":\"aqua\",\"bold\":true}"
            );

            runAsPlayer(
                    player.f_8924_,
                    player,
                    "title @s subtitle {\"text\":\"Ты дошёл. Выбери одно желание.\",\"color\":\"white\"}"
            );

            runAsPlayer(
                    player.f_8924_,
                    player,
                    "playsound minecraft:block.beacon.ambient master @s ~ ~ ~ 0.8 1.8"
            );

            return;
        }

        // The ritual needs the space stone in the main hand on a diamond block, at night, with the
        // full layout, and no ritual already running on that key.
        ItemStack stack = player.m_21205_();
        if (!idOfItem(stack).equals(GALAXY_INFINITY_STONE)) return;

        BlockPos center = event.getPos();
        if (!idOfBlock(level, center).equals(CENTER_BLOCK)) return;

        if (!isNight(level)) {
            player.m_213846_(Component.m_237113_("§5Ритуал Галактуса можно проводить только ночью."));
            player.m_213846_(Component.m_237113_("§7Дождись ночи и попробуй снова."));
            return;
        }

        if (!isRitual(level, center)) {
            player.m_213846_(Component.m_237113_("§5Ритуал Галактуса собран неправильно."));
            player.m_213846_(Component.m_237113_("§7Нужно так:"));
            player.m_213846_(Component.m_237113_("§bV §fT §bV"));
            player.m_213846_(Component.m_237113_("§fT §bD §fT"));
            player.m_213846_(Component.m_237113_("§bV §fT §bV"));
            player.m_213846_(Component.m_237113_("§7D = §bалмазный блок"));
            player.m_213846_(Component.m_237113_("§7T = §fтитановый блок"));
            player.m_213846_(Component.m_237113_("§7V = §bвибраниумовый блок §7+ §bфакел душ сверху"));
            return;
        }

        String ritualKey = key(level, center);
        if (ACTIVE_RITUALS.containsKey(ritualKey)) {
            player.m_213846_(Component.m_237113_("§5Этот ритуал уже запущен."));
            return;
        }

        // One stone is consumed unless the f_35937_ ability flag is set.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }

        // Registered before anything is scheduled, so breaking the layout is refused from this
        // point on.
        ACTIVE_RITUALS.put(
                ritualKey,
                new ActiveRitual(
                        level.m_46472_().m_135782_().toString(),
                        center,
                        protectedBlocks(level, center),
                        player.m_20148_()
                )
        );

        player.m_213846_(Component.m_237113_("§5Ты начал ритуал Галактуса..."));
        player.m_213846_(Component.m_237113_("§dКосмическая энергия собирается вокруг алтаря."));

        // The +0.5 centres the effects on the block column. For example, center (10, 64, -3) gives
        // x = 10.5 and z = -2.5, with y left at 64.
        double x = center.m_123341_() + 0.5;
        double y = center.m_123342_();
        double z = center.m_123343_() + 0.5;

        command(server, level, center, "playsound minecraft:block.respawn_anchor.charge master @a[distance=..40] "
                + center.m_123341_() + " " + center.m_123342_() + " " + center.m_123343_() + " 1 0.7");

        command(server, level, center, "playsound minecraft:block.beacon.activate master @a[distance=..40] "
                + center.m_123341_() + " " + center.m_123342_() + " " + center.m_123343_() + " 0.8 0.6");

        command(server, level, center, "particle minecraft:portal " + x + " " + (y + 1.1) + " " + z + " 1.4 0.5 1.4 0.18 160 force");
        command(server, level, center, "particle minecraft:dragon_breath " + x + " " + (y + 1.1) + " " + z + " 1.2 0.5 1.2 0.08 90 force");
        command(server, level, center, "particle minecraft:end_rod " + x + " " + (y + 1.3) + " " + z + " 1.0 0.6 1.0 0.03 60 force");

        // Each delayed step re-checks checkStillValid first, so a ritual that is no longer valid
        // stops at that step.
        schedule(35, () -> {
            if (!checkStillValid(server, player, level, center)) return;

            command(server, level, center, "summon minecraft:lightning_bolt " + x + " " + (y + 1.0) + " " + z);

            command(server, level, center, "playsound minecraft:entity.lightning_bolt.thunder master @a[distance=..60] "
                    + center.m_123341_() + " " + center.m_123342_() + " " + center.m_123343_() + " 0.9 0.85");

            command(server, level, center, "playsound minecraft:entity.ender_dragon.growl master @a[distance=..60] "
                    + center.m_123341_() + " " + center.m_123342_() + " " + center.m_123343_() + " 0.7 0.55");

            command(server, level, center, "particle minecraft:explosion_emitter " + x + " " + (y + 1.0) + " " + z + " 0.5 0.5 0.5 0.02 4 force");
            command(server, level, center, "particle minecraft:sonic_boom " + x + " " + (y + 1.0) + " " + z + " 0.6 0.6 0.6 0 1 force");
        });

        // The power toggles on the galactus_ritual_powered tag: a second ritual by the same player
        // removes the power it granted.
        schedule(75, () -> {
            if (!checkStillValid(server, player, level, center)) return;

            String playerName = player.m_36316_().getName();

            runAsPlayer(server, player, "title @s title {\"text\":\"ГАЛАКТУС\",\"color\":\"dark_purple\",\"bold\":true}");
            runAsPlayer(server, player, "playsound minecraft:block.beacon.power_select master @s ~ ~ ~ 1 0.65");
            runAsPlayer(server, player, "particle minecraft:dragon_breath ~ ~1 ~ 1.8 1.0 1.8 0.1 180 force");
            runAsPlayer(server, player, "particle minecraft:portal ~ ~1 ~ 1.8 1.0 1.8 0.18 180 force");
            runAsPlayer(server, player, "particle minecraft:end_rod ~ ~1 ~ 1.2 1.0 1.2 0.03 90 force");

            if (player.m_19880_().contains("galactus_ritual_powered")) {
                runAsPlayer(server, player, "superpower remove galaxy:galactus_power @s");
                player.m_20137_("galactus_ritual_powered");

                runAsPlayer(server, player, "title @s subtitle {\"text\":\"Сила Пожирателя миров покинула тебя\",\"color\":\"gray\"}");
                command(server, level, center, "tellraw @a {\"text\":\"" + playerName + " больше не Галактус.\",\"color\":\"gray\",\"bold\":true}");
                player.m_213846_(Component.m_237113_("§7Сила Галактуса была убрана."));
            } else {
                runAsPlayer(server, player, "superpower add galaxy:galactus_power @s");
                player.m_20049_("galactus_ritual_powered");

                runAsPlayer(server, player, "title @s subtitle {\"text\":\"Сила Пожирателя миров пробудилась\",\"color\":\"light_purple\"}");
                command(server, level, center, "tellraw @a {\"text\":\"" + playerName + " теперь Галактус — Пожиратель миров!\",\"color\":\"dark_purple\",\"bold\":true}");
                player.m_213846_(Component.m_237113_("§5Ты получил силу Галактуса."));
            }

            // The entry is removed only after the blocks are replaced, so they stay protected
            // until then.
            replaceRitualBlocks(server, level, center);
            ACTIVE_RITUALS.remove(ritualKey);
        });

        // Cancelled so the stone's use on the diamond block goes no further after the ritual
        // starts.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel().m_5776_()) return;

        String dim = ((ServerLevel) event.getLevel()).m_46472_().m_135782_().toString();
        // The key includes the dimension, so the same coordinates in another dimension are not
        // protected.
        String posKey = posKey(dim, event.getPos());

        // All active rituals are scanned; the first match cancels the break.
        for (ActiveRitual ritual : ACTIVE_RITUALS.values()) {
            if (ritual.protectedBlocks.contains(posKey)) {
                event.setCanceled(true);
                event.getPlayer().m_213846_(Component.m_237113_("§5Эти блоки защищены, пока идёт ритуал Галактуса."));
                return;
            }
        }
    }

    @SubscribeEvent
public void onFireGodBossHurt(LivingHurtEvent event) {
            LivingEntity boss = event.getEntity();

            // Only entities carrying this tag are handled; all other damage passes untouched.
            if (!boss.m_19880_().contains("galaxy_fire_god_boss")) {
                return;
            }

            Entity attacker = event.getSource().m_7639_();

    // Only player attackers are recorded, one entry per boss UUID, with the latest hit overwriting
    // the earlier one. This runs before the cancel below, so even cancelled hits update the
    // record.
    if (attacker instanceof ServerPlayer player) {
        FIRE_GOD_BOSS_LAST_HIT_TICK.put(boss.m_20148_(), boss.m_9236_().m_7654_().m_129921_());
        FIRE_GOD_BOSS_LAST_ATTACKER.put(boss.m_20148_(), player.m_20148_());
            }

            String sourceId = event.getSource().m_19385_();

    // This is a case-sensitive substring test on the damage source id, so any id containing one of
    // these fragments is cancelled.
    if (
                sourceId.contains("fire") ||
                        sourceId.contains("lava") ||
                        sourceId.contains("fall") ||
                        sourceId.contains("inWall") ||
                        sourceId.contains("hotFloor")
        ) {
        event.setCanceled(true);
        }
        }
        }
