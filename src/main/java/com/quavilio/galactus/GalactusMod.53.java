package com.quavilio.galactus;
import com.quavilio.galactus.entity.DoomDroneEntity;
import com.quavilio.galactus.entity.ModEntities;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {
    /**
     * Keyed by the watcher's UUID, so each watcher follows at most one target at a time.
     */
    private static final Map<UUID, DoomSurveillanceState> DOOM_SURVEILLANCE = new HashMap<>();
    private static final Map<UUID, Integer> DOOM_SURVEILLANCE_DRONE_COOLDOWNS = new HashMap<>();

    private static class DoomSurveillanceState {
        final UUID target;
        final String targetName;
        int startedTick;
        int nextChatReminderTick;

        DoomSurveillanceState(UUID target, String targetName, int startedTick) {
            this.target = target;
            // Keeps messages readable when no name is available.
            this.targetName = targetName == null ? "unknown" : targetName;
            this.startedTick = startedTick;
            // The first chat reminder comes 1200 ticks, or 60 seconds, after the start; the
            // actionbar updates in between.
            this.nextChatReminderTick = startedTick + 20 * 60;
        }
    }
    private static int startDoomWatch(ServerPlayer doom, String targetName) {
        if (!isDoomPlayer(doom)) {
            doom.m_213846_(Component.m_237113_("§cТолько Доктор Дум может пользоваться системой наблюдения."));
            return 0;
        }

        if (!requireDoomRadar(doom)) {
            return 0;
        }

        ServerPlayer target = findOnlinePlayerForDoomSystem(doom.f_8924_, targetName);
        if (target == null || !target.m_6084_()) {
            doom.m_213846_(Component.m_237113_("§cИгрок не найден онлайн: §f" + targetName));
            return 0;
        }

        if (target.m_20148_().equals(doom.m_20148_())) {
            doom.m_213846_(Component.m_237113_("§cДум не нуждается в наблюдении за самим собой."));
            return 0;
        }

        int now = doom.f_8924_.m_129921_();
        // Replaces any watch this player already had, with no notice about the old target.
        DOOM_SURVEILLANCE.put(doom.m_20148_(), new DoomSurveillanceState(target.m_20148_(), target.m_36316_().getName(), now));

        doom.m_213846_(Component.m_237113_("§2Система наблюдения активна. Цель: §f" + target.m_36316_().getName()));
        doom.m_213846_(Component.m_237113_("§7Координаты будут показываться в actionbar. Для отключения: §e/doomwatch stop"));
        // Sends the first update now so the actionbar doesn't stay empty until the next
        // surveillance pass.
        sendDoomSurveillanceUpdate(doom, target, DOOM_SURVEILLANCE.get(doom.m_20148_()), now);
        return 1;
    }

    /**
     * Unlike the other commands, this has no Doom or radar check, and it returns 1 even when
     * nothing was active.
     */
    private static int stopDoomWatch(ServerPlayer doom) {
        DoomSurveillanceState removed = DOOM_SURVEILLANCE.remove(doom.m_20148_());
        if (removed == null) {
            doom.m_213846_(Component.m_237113_("§7Система наблюдения уже выключена."));
        } else {
            doom.m_213846_(Component.m_237113_("§2Система наблюдения Дума выключена."));
            // An empty actionbar message clears the last coordinates left on screen.
            doom.m_5661_(Component.m_237113_(""), true);
        }
        return 1;
    }

    private static int doomWatchStatus(ServerPlayer doom) {
        if (!isDoomPlayer(doom)) {
            doom.m_213846_(Component.m_237113_("§cТолько Доктор Дум может пользоваться системой наблюдения."));
            return 0;
        }

        if (!requireDoomRadar(doom)) {
            return 0;
        }

        DoomSurveillanceState state = DOOM_SURVEILLANCE.get(doom.m_20148_());
        if (state == null) {
            doom.m_213846_(Component.m_237113_("§7Система наблюдения выключена."));
            doom.m_213846_(Component.m_237113_("§7Включить: §e/doomwatch start <ник>"));
            return 1;
        }

        ServerPlayer target = doom.f_8924_.m_6846_().m_11259_(state.target);
        if (target == null) {
            doom.m_213846_(Component.m_237113_("§cЦель вышла с сервера: §f" + state.targetName));
            // Drops the stale watch so later passes don't keep looking for a player who has left.
            DOOM_SURVEILLANCE.remove(doom.m_20148_());
            return 0;
        }

        doom.m_213846_(Component.m_237113_("§2Активная цель: §f" + target.m_36316_().getName()));
        doom.m_213846_(Component.m_237113_("§7Измерение: §a" + shortDimension(target.m_9236_()) + " §7Координаты: §f" + formatBlockPos(target.m_20183_())));
        // Distance is only given within one dimension, since positions in different dimensions
        // can't be compared.
        if (target.m_9236_() == doom.m_9236_()) {
            doom.m_213846_(Component.m_237113_("§7Дистанция: §e" + Math.round(doom.m_20270_(target)) + " блоков"));
        } else {
            doom.m_213846_(Component.m_237113_("§7Дистанция: §8другое измерение"));
        }
        return 1;
    }

    private static int doomWatchPing(ServerPlayer doom, String targetName) {
        if (!isDoomPlayer(doom)) {
            doom.m_213846_(Component.m_237113_("§cТолько Доктор Дум может пользоваться системой наблюдения."));
            return 0;
        }

        if (!requireDoomRadar(doom)) {
            return 0;
        }

        ServerPlayer target = null;
        if (targetName != null && !targetName.isBlank()) {
            target = findOnlinePlayerForDoomSystem(doom.f_8924_, targetName);
        } else {
            DoomSurveillanceState state = DOOM_SURVEILLANCE.get(doom.m_20148_());
            if (state != null) {
                target = doom.f_8924_.m_6846_().m_11259_(state.target);
            }
        }

        if (target == null || !target.m_6084_()) {
            doom.m_213846_(Component.m_237113_("§cЦель не найдена. Используй §e/doomwatch ping <ник> §cили §e/doomwatch start <ник>§c."));
            return 0;
        }

        doom.m_213846_(Component.m_237113_("§2Скан цели: §f" + target.m_36316_().getName()));
        doom.m_213846_(Component.m_237113_("§7Измерение: §a" + shortDimension(target.m_9236_()) + " §7Координаты: §f" + formatBlockPos(target.m_20183_())));
        doom.m_213846_(Component.m_237113_("§7HP: §c" + String.format(Locale.ROOT, "%.0f/%.0f", target.m_21223_(), target.m_21233_()) + " §7Еда: §6" + target.m_36324_().m_38702_() + " §7XP lvl: §b" + target.f_36078_));
        if (target.m_9236_() == doom.m_9236_()) {
            doom.m_213846_(Component.m_237113_("§7Дистанция: §e" + Math.round(doom.m_20270_(target)) + " блоков"));

            // Particle beam from Doom's eyes toward the target, capped at 80 blocks
            ServerLevel serverLevel = doom.m_284548_();
            Vec3 eye = doom.m_20182_().m_82520_(0.0D, doom.m_20192_(), 0.0D);
            // Aims at 60% of the target's height rather than its feet.
            Vec3 aim = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.6D, 0.0D);
            Vec3 dir = aim.m_82546_(eye);
            double distance = dir.m_82553_();
            // Skips the beam when eye and aim nearly coincide, since normalising a near-zero
            // vector gives no usable direction.
            if (distance > 0.05D) {
                dir = dir.m_82541_();
                // Points are spaced 0.75 blocks apart and stop at 80 blocks, so a far target gets
                // 107 points (0 to 79.5) at most.
                for (double i = 0.0D; i <= Math.min(distance, 80.0D); i += 0.75D) {
                    Vec3 p = eye.m_82549_(dir.m_82490_(i));
                    serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.95F, 0.25F), 1.0F), p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                }
            }
            // Applied to the target for 100 ticks (5 seconds) at amplifier 0, with both trailing
            // flags false.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 100, 0, false, false));
        } else {
            doom.m_213846_(Component.m_237113_("§7Цель находится в другом измерении, визуальный луч не построен."));
        }
        return 1;
    }
    private static int spawnDoomSurveillanceDrone(ServerPlayer doom, String targetName) {
        if (!isDoomPlayer(doom)) {
            doom.m_213846_(Component.m_237113_("§cТолько Доктор Дум может запускать дронов наблюдения."));
            return 0;
        }

        if (!requireDoomRadar(doom)) {
            return 0;
        }

        ServerPlayer target = findOnlinePlayerForDoomSystem(doom.f_8924_, targetName);
        if (target == null || !target.m_6084_()) {
            doom.m_213846_(Component.m_237113_("§cИгрок не найден онлайн: §f" + targetName));
            return 0;
        }

        if (target.m_20148_().equals(doom.m_20148_())) {
            doom.m_213846_(Component.m_237113_("§cНельзя отправить дрона наблюдать за самим собой."));
            return 0;
        }

        int now = doom.f_8924_.m_129921_();
        int until = DOOM_SURVEILLANCE_DRONE_COOLDOWNS.getOrDefault(doom.m_20148_(), 0);
        if (until > now) {
            // Rounds remaining ticks up to whole seconds at 20 ticks per second, so 21 ticks left
            // shows 2 s and 20 shows 1 s; Math.max keeps the shown value at least 1.
            int seconds = Math.max(1, (until - now + 19) / 20);
            doom.m_213846_(Component.m_237113_("§eДрон наблюдения перезаряжается: §f" + seconds + " сек."));
            return 0;
        }

        ServerLevel targetLevel = target.m_284548_();
        // The created entity is cast to DoomDroneEntity; a null result is reported instead of
        // spawned.
        DoomDroneEntity drone = (DoomDroneEntity) ((EntityType<?>) ModEntities.DOOM_DRONE.get()).m_20615_(targetLevel);
        if (drone == null) {
            doom.m_213846_(Component.m_237113_("§cНе удалось создать дрона наблюдения."));
            return 0;
        }

        // The drone is created and placed in the target's level, not Doom's.
        Vec3 pos = findDoomDroneDeploymentPosition(targetLevel, target, doom, 0, 1);
        drone.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, target.m_146908_(), 0.0F);
        // The owner and target UUIDs are written into tag strings, so later code can only recover
        // them by parsing the tag text.
        drone.m_20049_("galaxy_doom_drone");
        drone.m_20049_("galaxy_doom_surveillance_drone");
        drone.m_20049_("galaxy_doom_station_unit");
        drone.m_20049_("galaxy_doom_drone_owner_" + doom.m_20148_());
        drone.m_20049_("galaxy_doom_watch_target_" + target.m_20148_());
        drone.m_6593_(Component.m_237113_("Дрон-наблюдатель Дума")
                .m_130944_(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD));
        drone.m_20340_(true);
        drone.m_21530_();
        targetLevel.m_7967_(drone);

        targetLevel.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.95F, 0.25F), 1.6F), pos.f_82479_, pos.f_82480_ + 0.4D, pos.f_82481_, 55, 0.7D, 0.7D, 0.7D, 0.05D);
        // The cooldown is set only after a successful spawn: 20 * 90 = 1800 ticks, or 90 seconds,
        // from now, keyed by Doom's UUID.
        DOOM_SURVEILLANCE_DRONE_COOLDOWNS.put(doom.m_20148_(), now + 20 * 90);
        doom.m_213846_(Component.m_237113_("§2Дрон-наблюдатель отправлен к цели: §f" + target.m_36316_().getName()));
        return 1;
    }

    private static void handleDoomSurveillance(MinecraftServer server) {
        // With nothing tracked, the pass returns before reading the tick counter or the player
        // list.
        if (server == null || DOOM_SURVEILLANCE.isEmpty()) {
            return;
        }

        int now = server.m_129921_();
        // Entries are dropped through iterator.remove(), because removing from the map directly
        // while looping would throw ConcurrentModificationException.
        Iterator<Map.Entry<UUID, DoomSurveillanceState>> iterator = DOOM_SURVEILLANCE.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, DoomSurveillanceState> entry = iterator.next();
            ServerPlayer doom = server.m_6846_().m_11259_(entry.getKey());
            // A watcher who is offline or dead loses the watch with no message, since there is no
            // one to tell.
            if (doom == null || !doom.m_6084_()) {
                iterator.remove();
                continue;
            }

            // Losing Doom status ends the watch on the next pass.
            if (!isDoomPlayer(doom)) {
                doom.m_213846_(Component.m_237113_("§cСистема наблюдения отключена: сила Дума не обнаружена."));
                iterator.remove();
                continue;
            }

            DoomSurveillanceState state = entry.getValue();
            ServerPlayer target = server.m_6846_().m_11259_(state.target);
            if (target == null || !target.m_6084_()) {
                doom.m_213846_(Component.m_237113_("§cЦель наблюдения недоступна: §f" + state.targetName));
                iterator.remove();
                continue;
            }

            sendDoomSurveillanceUpdate(doom, target, state, now);
            // Reschedules from the current tick rather than the old one, so a late pass doesn't
            // trigger several reminders in a row.
            if (now >= state.nextChatReminderTick) {
                state.nextChatReminderTick = now + 20 * 60;
                doom.m_213846_(Component.m_237113_("§2Наблюдение активно: §f" + target.m_36316_().getName() + " §8| §a" + shortDimension(target.m_9236_()) + " §8| §f" + formatBlockPos(target.m_20183_())));
            }
        }
    }

    private static void sendDoomSurveillanceUpdate(ServerPlayer doom, ServerPlayer target, DoomSurveillanceState state, int now) {
        String dim = shortDimension(target.m_9236_());
        String coords = formatBlockPos(target.m_20183_());
        String hp = String.format(Locale.ROOT, "%.0f/%.0f", target.m_21223_(), target.m_21233_());
        String dist = target.m_9236_() == doom.m_9236_() ? Math.round(doom.m_20270_(target)) + "м" : "другое измерение";

        Component action = Component.m_237113_("§2[Наблюдение] §f" + target.m_36316_().getName() + " §8| §a" + dim + " §8| §f" + coords + " §8| §c❤ " + hp + " §8| §e" + dist);
        doom.m_5661_(action, true);
    }

    private static ServerPlayer findOnlinePlayerForDoomSystem(MinecraftServer server, String rawName) {
        if (server == null || rawName == null) {
            return null;
        }

        // Surrounding spaces are ignored, and a blank name finds no one.
        String wanted = rawName.trim();
        if (wanted.isBlank()) {
            return null;
        }

        // The exact lookup is tried first; only then are profile names and display names compared
        // ignoring case, and the first player in list order wins.
        ServerPlayer exact = server.m_6846_().m_11255_(wanted);
        if (exact != null) {
            return exact;
        }

        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_36316_().getName().equalsIgnoreCase(wanted)) {
                return p;
            }
            String display = p.m_5446_().getString();
            if (display != null && display.equalsIgnoreCase(wanted)) {
                return p;
            }
        }
        return null;
    }

    private static String shortDimension(Level level) {
        if (level == null) {
            return "unknown";
        }
        // Returns the full dimension id as text, namespace included.
        return level.m_46472_().m_135782_().toString();
    }

}
