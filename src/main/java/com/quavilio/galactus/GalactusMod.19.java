package com.quavilio.galactus;

import com.quavilio.galactus.item.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    private static final ResourceKey<Level> MIRROR_DIMENSION =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("galaxy", "mirror_dimension"));

    private static final ResourceKey<Level> VOID_DIMENSION =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("galaxy", "void"));

    private static final ResourceKey<DamageType> DEATH_NOTE_DAMAGE_TYPE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("galaxy", "death_note"));

    private static final java.util.Map<java.util.UUID, java.util.UUID> VISION_PRIVATE_CHAT_TARGETS = new java.util.HashMap<>();

    private record VisionObservationState(
            java.util.UUID target,
            ResourceKey<Level> anchorDimension,
            Vec3 anchor,
            float yRot,
            float xRot,
            GameType previousGameMode
    ) {}
    private static final java.util.Map<java.util.UUID, VisionObservationState> VISION_OBSERVATIONS = new java.util.HashMap<>();
    /**
     * HIGHEST priority with receiveCanceled means this runs even if another listener has already
     * cancelled the chat event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        String message = event.getMessage().getString().trim();

        java.util.UUID privateTargetId = VISION_PRIVATE_CHAT_TARGETS.get(player.m_20148_());
        // A stored private target is dropped once the player no longer passes isVisionPlayer, and
        // the message then goes on through the normal disguise handling below.
        if (privateTargetId != null && !isVisionPlayer(player)) {
            VISION_PRIVATE_CHAT_TARGETS.remove(player.m_20148_());
            privateTargetId = null;
        }

        // The private channel takes priority over the serveressentials check and every fake name.
        // The event is cancelled so the text reaches only the target and the sender.
        if (privateTargetId != null) {
            event.setCanceled(true);
            ServerPlayer target = player.f_8924_.m_6846_().m_11259_(privateTargetId);
            if (target == null) {
                VISION_PRIVATE_CHAT_TARGETS.remove(player.m_20148_());
                player.m_213846_(Component.m_237113_("§cПриватный канал Вижна отключён: игрок вышел с сервера."));
                return;
            }

            Component privateMessage =
                    Component.m_237113_("[Vision → вам] ")
                            .m_130940_(ChatFormatting.GOLD)
                            .m_7220_(Component.m_237113_(message).m_130940_(ChatFormatting.WHITE));

            target.m_213846_(privateMessage);

            player.m_213846_(
                    Component.m_237113_("[Vision → " + target.m_36316_().getName() + "] ")
                            .m_130940_(ChatFormatting.GOLD)
                            .m_7220_(Component.m_237113_(message).m_130940_(ChatFormatting.WHITE))
            );
            return;
        }

        // With serveressentials loaded, the event is left uncancelled and no fake name is applied.
        // Private Vision chat above still works.
        if (ModList.get().isLoaded("serveressentials")) {
            return;
        }

        // Tag order decides which name wins: Deadpool, Mystique disguise, Mystique, Vision
        // disguise, Vision (unless human), then Loki.
        String fakeName = null;

        if (player.m_19880_().contains("galaxy_deadpool_power_loaded")) {
            fakeName = "Deadpool";
        }
        else if (player.m_19880_().contains("galaxy_mystique_disguise")) {
            fakeName = getTaggedPlayerName(player, "galaxy_mystique_name_", "Human");
        }
        else if (player.m_19880_().contains("galaxy_mystique_powered")) {
            fakeName = "Mystique";
        }
        else if (player.m_19880_().contains("galaxy_vision_disguise")) {
            fakeName = getVisionDisguiseName(player);
        }
        else if (player.m_19880_().contains("galaxy_vision_powered") && !player.m_19880_().contains("galaxy_vision_human")) {
            fakeName = "Vision";
        }
        else if (player.m_19880_().contains("galaxy_loki_shell_active")) {
            fakeName = "Loki";
        }

        if (fakeName == null) return;

        event.setCanceled(true);

        // Only Vision and Loki get a coloured name. Other fake names go out as one plain white
        // string.
        if ("Vision".equals(fakeName)) {
            player.f_8924_.m_6846_().m_240416_(
                    Component.m_237113_("<").m_130940_(ChatFormatting.WHITE)
                            .m_7220_(Component.m_237113_("Vision").m_130940_(ChatFormatting.GOLD))
                            .m_7220_(Component.m_237113_("> ").m_130940_(ChatFormatting.WHITE))
                            .m_7220_(Component.m_237113_(message).m_130940_(ChatFormatting.WHITE)),
                    false
            );
        } else if ("Loki".equals(fakeName)) {
            player.f_8924_.m_6846_().m_240416_(
                    Component.m_237113_("<").m_130940_(ChatFormatting.WHITE)
                            .m_7220_(Component.m_237113_("Loki").m_130940_(ChatFormatting.DARK_GREEN))
                            .m_7220_(Component.m_237113_("> ").m_130940_(ChatFormatting.WHITE))
                            .m_7220_(Component.m_237113_(message).m_130940_(ChatFormatting.WHITE)),
                    false
            );
        } else {
            player.f_8924_.m_6846_().m_240416_(
                    Component.m_237113_("<" + fakeName + "> " + message)
                            .m_130940_(ChatFormatting.WHITE),
                    false
            );
        }
    }

    /**
     * Returns the suffix of the first tag with this prefix whose suffix is not blank. For example,
     * "galaxy_mystique_name_Steve" gives "Steve". If several tags match, the tag set's iteration
     * order decides.
     */
    private static String getTaggedPlayerName(Player player, String prefix, String fallback) {
        for (String tag : player.m_19880_()) {
            if (tag.startsWith(prefix)) {
                String value = tag.substring(prefix.length());
                if (!value.isBlank()) return value;
            }
        }
        return fallback;
    }
    private static int startVisionPrivateChat(ServerPlayer vision, String targetName) {
        if (!isVisionPlayer(vision)) {
            vision.m_213846_(Component.m_237113_("§cПриватный канал доступен только Вижну."));
            return 0;
        }

        ServerPlayer target = vision.f_8924_.m_6846_().m_11255_(targetName);
        // The found player's name must equal targetName exactly, so a match differing in any
        // character, including case, is rejected.
        if (target == null || target == vision || !target.m_36316_().getName().equals(targetName)) {
            vision.m_213846_(Component.m_237113_("§cИгрок не найден или выбран сам Вижн."));
            return 0;
        }

        // One target per Vision; opening a new channel replaces the previous one.
        VISION_PRIVATE_CHAT_TARGETS.put(vision.m_20148_(), target.m_20148_());

        vision.m_213846_(Component.m_237113_(
                "§6Приватный канал открыт для: §f" + target.m_36316_().getName() +
                        "§7. Отключить: §e/visionchat off"
        ));

        return 1;
    }

    private static int stopVisionPrivateChat(ServerPlayer vision) {
        VISION_PRIVATE_CHAT_TARGETS.remove(vision.m_20148_());

        vision.m_213846_(Component.m_237113_(
                "§7Приватный канал Вижна отключён."
        ));

        return 1;
    }

    private static int visionPrivateChatStatus(ServerPlayer vision) {
        java.util.UUID targetId = VISION_PRIVATE_CHAT_TARGETS.get(vision.m_20148_());
        // An entry whose target has gone offline is removed here, so the status message matches
        // the map.
        ServerPlayer target = targetId == null ? null : vision.f_8924_.m_6846_().m_11259_(targetId);

        if (target == null) {
            VISION_PRIVATE_CHAT_TARGETS.remove(vision.m_20148_());
            vision.m_213846_(Component.m_237113_(
                    "§7Канал выключен. Использование: §e/visionchat <ник>"
            ));
        } else {
            vision.m_213846_(Component.m_237113_(
                    "§6Сообщения получает только: §f" + target.m_36316_().getName() +
                            "§7. Отключить: §e/visionchat off"
            ));
        }

        return 1;
    }

    private static int startVisionObservation(ServerPlayer vision, String targetName) {
        if (!isVisionPlayer(vision)) {
            vision.m_213846_(Component.m_237113_("§cНаблюдение доступно только Вижну."));
            return 0;
        }

        ServerPlayer target = vision.f_8924_.m_6846_().m_11255_(targetName);
        if (target == null || target == vision || !target.m_36316_().getName().equals(targetName)) {
            vision.m_213846_(Component.m_237113_("§cИгрок не найден или выбран сам Вижн."));
            return 0;
        }

        // Observation is refused if either player is in the mirror or void dimension.
        if (isVisionObservationBlocked(vision) || isVisionObservationBlocked(target)) {
            vision.m_213846_(Component.m_237113_("§cВ этом измерении наблюдение Вижна заблокировано."));
            return 0;
        }

        // The old observation is stopped before the new state is stored. This puts the body back
        // and restores the old mode first, so previousGameMode below records the real mode.
        // Without it, switching targets would save SPECTATOR as the mode to return to.
        stopVisionObservation(vision, false);

        GameType previousGameMode = vision.f_8941_.m_9290_();
        VISION_OBSERVATIONS.put(vision.m_20148_(), new VisionObservationState(
                target.m_20148_(),
                vision.m_9236_().m_46472_(),
                vision.m_20182_(),
                vision.m_146908_(),
                vision.m_146909_(),
                previousGameMode
        ));
        // The mode is also kept as a tag. When stopVisionObservation finds no entry in the static
        // map, it falls back to this tag.
        rememberVisionWatchGameMode(vision, previousGameMode);

        vision.m_143403_(GameType.SPECTATOR);
        vision.m_9213_(target);

        vision.m_213846_(Component.m_237113_(
                "§6Наблюдение за §f" + target.m_36316_().getName() +
                        " §6активно. Тело Вижна осталось на месте. Выход: §e/visionwatch off"
        ));

        return 1;
    }

    private static int stopVisionObservation(ServerPlayer vision, boolean notify) {
        VisionObservationState removed = VISION_OBSERVATIONS.remove(vision.m_20148_());
        vision.m_9213_(vision);
        // With no map entry, the tag is used. Null means nothing was recorded, and the game mode
        // is left as it is.
        GameType restoreMode = removed == null ? readVisionWatchGameMode(vision) : removed.previousGameMode();
        if (restoreMode != null) {
            vision.m_143403_(restoreMode);
        }

        if (removed != null) {
            restoreVisionObservationAnchor(vision, removed);

            java.util.UUID visionId = vision.m_20148_();
            net.minecraft.server.MinecraftServer server = vision.f_8924_;
            // The delayed task keeps the UUID and server and looks the player up again, so it
            // never acts on a player object that has since gone. It does nothing if a new
            // observation has started by then.
            final VisionObservationState stateToRestore = removed;

            // Повторно возвращаем тело на место через тик, если наблюдение не началось снова.
            schedule(1, () -> {
                ServerPlayer current = server == null ? null : server.m_6846_().m_11259_(visionId);
                if (current != null && !VISION_OBSERVATIONS.containsKey(visionId)) {
                    restoreVisionObservationAnchor(current, stateToRestore);
                }
            });
        }
        // Runs on every exit path, including when no state was found, so a stale mode tag cannot
        // be restored later.
        clearVisionWatchGameMode(vision);

        if (notify) {
            vision.m_213846_(Component.m_237113_(
                    removed == null
                            ? "§7Наблюдение уже выключено."
                            : "§7Наблюдение Вижна отключено."
            ));
        }

        return 1;
    }

    private static void restoreVisionObservationAnchor(ServerPlayer vision, VisionObservationState state) {
        if (vision == null || state == null || vision.f_8924_ == null) {
            return;
        }

        net.minecraft.server.level.ServerLevel anchorLevel =
                vision.f_8924_.m_129880_(state.anchorDimension());

        // If the anchor dimension no longer resolves, Vision is moved to the same coordinates in
        // its current level.
        if (anchorLevel == null) {
            anchorLevel = vision.m_284548_();
        }

        vision.m_8999_(
                anchorLevel,
                state.anchor().f_82479_,
                state.anchor().f_82480_,
                state.anchor().f_82481_,
                state.yRot(),
                state.xRot()
        );

        vision.m_20256_(Vec3.f_82478_);
        vision.f_19789_ = 0.0F;
        vision.f_19864_ = true;
    }
    private static void rememberVisionWatchGameMode(ServerPlayer player, GameType gameType) {
        // Clearing first keeps at most one mode tag, because readVisionWatchGameMode returns the
        // first one it finds.
        clearVisionWatchGameMode(player);
        player.m_20049_("galaxy_visionwatch_mode_" + gameType.m_46405_());
    }

    private static GameType readVisionWatchGameMode(ServerPlayer player) {
        for (String tag : player.m_19880_()) {
            if (tag.startsWith("galaxy_visionwatch_mode_")) {
                String mode = tag.substring("galaxy_visionwatch_mode_".length());
                return GameType.m_46402_(mode, GameType.SURVIVAL);
            }
        }
        return null;
    }

    private static void clearVisionWatchGameMode(ServerPlayer player) {
        player.m_19880_().removeIf(tag -> tag.startsWith("galaxy_visionwatch_mode_"));
    }
    private static int visionObservationStatus(ServerPlayer vision) {
        VisionObservationState state = VISION_OBSERVATIONS.get(vision.m_20148_());
        ServerPlayer target = state == null ? null : vision.f_8924_.m_6846_().m_11259_(state.target());

        if (target == null) {
            if (state != null) {
                // An observation whose target is offline is ended quietly before the "off" status
                // is shown.
                stopVisionObservation(vision, false);
            }
            vision.m_213846_(Component.m_237113_(
                    "§7Наблюдение выключено. Использование: §e/visionwatch <ник>"
            ));
        } else {
            vision.m_213846_(Component.m_237113_(
                    "§6Сейчас Вижн наблюдает за: §f" + target.m_36316_().getName()
            ));
        }
        return 1;
    }

    private static boolean isVisionObservationBlocked(ServerPlayer player) {
        return player.m_9236_().m_46472_().equals(MIRROR_DIMENSION)
                || player.m_9236_().m_46472_().equals(VOID_DIMENSION);
    }

    private static void useDeathNote(ServerPlayer writer, String targetNameRaw) {
        String targetName = targetNameRaw == null ? "" : targetNameRaw.trim();

        if (targetName.isEmpty()) {
            writer.m_213846_(Component.m_237113_("§0[Рюк] §cТы ничего не написал."));
            return;
        }

        targetName = cleanupDeathNoteName(targetName);

        if (targetName.isEmpty()) {
            writer.m_213846_(Component.m_237113_("§0[Рюк] §cИмя не распознано."));
            return;
        }

        // Applied after cleanup, so at most 32 of the kept characters are used for the lookup.
        if (targetName.length() > 32) {
            targetName = targetName.substring(0, 32);
        }

        ServerPlayer target = findOnlinePlayerForDeathNote(writer.f_8924_, targetName);

        if (target == null) {
            writer.m_213846_(Component.m_237113_("§0[Рюк] §cИгрок '" + targetName + "' не найден или он не онлайн."));
            return;
        }

        // The tag is set before any damage, so it is already present during each kill step below.
        target.m_20049_("galaxy_death_note_victim");

        DamageSource source = new DamageSource(
                target.m_9236_().m_9598_()
                        .m_175515_(Registries.f_268580_)
                        .m_246971_(DEATH_NOTE_DAMAGE_TYPE)
        );

        // Сначала наносим смертельный урон.
        target.m_6469_(source, Math.max(1_000_000.0F, target.m_21233_() * 1000.0F));

        // Если цель пережила урон, убиваем напрямую.
        if (target.m_6084_()) {
            // Each following step runs only if the previous ones left the target alive.
            target.m_21153_(0.0F);
            target.m_6667_(source);
        }

        // Если цель всё ещё жива, вызываем ванильный kill.
        if (target.m_6084_()) {
            runConsoleCommand(writer.f_8924_, writer.m_284548_(), "kill " + target.m_36316_().getName());
        }

        writer.m_213846_(Component.m_237113_("§0[Рюк] §fИмя записано: §c" + target.m_36316_().getName()));
    }

    private static boolean hasDeathNoteAnywhere(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        // Checks every slot of the container; a null player yields false.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (!stack.m_41619_() && stack.m_150930_(ModItems.DEATH_NOTE.get())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lookup order is the exact-name lookup, then the profile name ignoring case, then the cleaned
     * display name. For each player both checks run before moving on, so the first listed player
     * that matches wins.
     */
    private static ServerPlayer findOnlinePlayerForDeathNote(net.minecraft.server.MinecraftServer server, String rawName) {
        if (server == null || rawName == null) {
            return null;
        }

        String wanted = cleanupDeathNoteName(rawName);
        if (wanted.isBlank()) {
            return null;
        }

        ServerPlayer exact = server.m_6846_().m_11255_(wanted);
        if (exact != null) {
            return exact;
        }

        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_36316_().getName().equalsIgnoreCase(wanted)) {
                return p;
            }

            String display = p.m_5446_().getString();
            if (cleanupDeathNoteName(display).equalsIgnoreCase(wanted)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Reduces raw input to one name token. For example, "§aNotch the king" gives "Notch",
     * "Steve-2" gives "Steve", and empty or null gives "".
     */
    private static String cleanupDeathNoteName(String raw) {
        if (raw == null) {
            return "";
        }

        String s = raw.trim();

        // Если строка похожа на JSON-компонент, достаём только text-поля.
        if (s.contains("\\\"text\\\"") || s.contains("\"text\"")) {
            StringBuilder out = new StringBuilder();
            // Captures only text values without a backslash or quote, and accepts escaped or plain
            // quotes around the key and value. If nothing matches, the string is left as it was.
            java.util.regex.Matcher matcher = java.util.regex.Pattern
                    .compile("\\\\?\\\"text\\\\?\\\"\\s*:\\s*\\\\?\\\"([^\\\\\\\"]*)\\\\?\\\"")
                    .matcher(s);

            while (matcher.find()) {
                out.append(matcher.group(1)).append(" ");
            }

            if (out.length() > 0) {
                s = out.toString().trim();
            }
        }

        s = s.replace("\\n", " ")
                .replace("\n", " ")
                .replace("\r", " ");

        // Убираем цветовые коды Minecraft.
        s = s.replaceAll("§.", "");

        // Оставляем только латиницу, кириллицу, цифры и подчёркивание.
        s = s.replaceAll("[^A-Za-z0-9_А-Яа-яЁё]", " ").trim();

        String[] parts = s.split("\\s+");
        // Only the first token is kept, so several extracted text fields still produce one name.
        return parts.length == 0 ? "" : parts[0].trim();
    }

}
