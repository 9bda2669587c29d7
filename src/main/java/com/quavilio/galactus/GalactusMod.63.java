package com.quavilio.galactus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.common.Mod;

/**
 * RUS: Стартовый класс мода Галактус.
 * ENG: Main mod class for Galactus.
 */
@Mod("galaxy")
public class GalactusMod {

    /**
     * When true, each new portal gets an expiresTick 600 above its createdTick; when false it gets
     * -1 instead.
     */
    private static boolean STRANGE_PORTALS_AUTO_CLOSE = true;
    private static final Map<String, DimensionalBeaconState> DIMENSIONAL_BEACONS = new HashMap<>();
    private static final Map<UUID, List<StrangePortalState>> STRANGE_ACTIVE_PORTALS = new HashMap<>();
    private static final Map<UUID, Integer> STRANGE_PORTAL_WARNING_UNTIL = new HashMap<>();
    private static final Map<UUID, StrangePortalTarget> FIRE_GOD_PORTAL_TARGETS = new HashMap<>();
    private static final Map<UUID, Integer> FIRE_GOD_PORTAL_MODE_UNTIL = new HashMap<>();
    private static final Map<String, StrangePortalTarget> FIRE_GOD_SAVED_POINTS = new HashMap<>();

    /**
     * Per-portal record kept in STRANGE_ACTIVE_PORTALS under the owner's UUID. The defaults below
     * only fill fields until the opener assigns real values.
     */
    private static class StrangePortalState {
        UUID owner;
        String sourceDimension = "minecraft:overworld";
        BlockPos sourcePos = BlockPos.f_121853_;
        String targetDimension = "minecraft:overworld";
        BlockPos targetPos = BlockPos.f_121853_;
        Direction direction = Direction.NORTH;
        int expiresTick = 0;
        int createdTick = 0;
        int closingUntilTick = 0;
        boolean mirrorPortal = false;
        boolean firePortal = false;
        boolean slingRingPortal = false;

        UUID immersiveSource;
        UUID immersiveReverse;
    }


    /**
     * RUS: Ищет игрока онлайн и отдаёт координаты Богу Огня. Вижна найти нельзя.
     * ENG: Finds an online player and gives Fire God coordinates. Vision players cannot be located.
     */
    private static int locatePlayerForFireGod(ServerPlayer seeker, String targetName) {
        if (seeker == null || seeker.f_8924_ == null) {
            return 0;
        }

        if (!seeker.m_19880_().contains("galaxy_fire_god_power_loaded")) {
            seeker.m_213846_(Component.m_237113_(
                    "§cКоманда locateuser доступна только Богу Огня."
            ));
            return 0;
        }

        if (targetName == null || targetName.isBlank()) {
            seeker.m_213846_(Component.m_237113_(
                    "§cИспользуй: /locateuser ник"
            ));
            return 0;
        }

        String needle = targetName.toLowerCase(Locale.ROOT);
        ServerPlayer target = null;

        for (ServerPlayer player : seeker.f_8924_.m_6846_().m_11314_()) {
            String realName = player.m_36316_().getName().toLowerCase(Locale.ROOT);
            String visibleName = player.m_5446_().getString().toLowerCase(Locale.ROOT);
            String visionName = getVisionVisibleName(player).toLowerCase(Locale.ROOT);

            // A case-insensitive match on the account name, the displayed name or the vision name
            // is enough. The first online player to match wins, so duplicates resolve by list
            // order.
            if (realName.equals(needle)
                    || visibleName.equals(needle)
                    || visionName.equals(needle)) {
                target = player;
                break;
            }
        }

        if (target == null) {
            seeker.m_213846_(Component.m_237113_(
                    "§cИгрок не найден онлайн: " + targetName
            ));
            listPlayersForFireGod(seeker);
            return 0;
        }

        // This check runs after matching, so a Vision target gets its own refusal rather than the
        // not-found message and player list.
        if (isVisionPlayer(target)) {
            seeker.m_213846_(Component.m_237113_(
                    "§cКамень Души не может найти Вижна."
            ));
            return 0;
        }

        BlockPos pos = target.m_20183_();
        String dimension = target.m_9236_().m_46472_().m_135782_().toString();

        seeker.m_213846_(Component.m_237113_(
                "§6Игрок §e"
                        + target.m_36316_().getName()
                        + " §6находится: §f"
                        + dimension
                        + " §7X=§f" + pos.m_123341_()
                        + " §7Y=§f" + pos.m_123342_()
                        + " §7Z=§f" + pos.m_123343_()
        ));

        return 1;
    }

    private static boolean isFireGodPortalModeActive(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return false;
        }

        // Portal mode is on while the pulse tag is present, or while the stored deadline has not
        // passed. A player with no stored deadline reads 0, so only the tag can enable it.
        return player.m_19880_().contains(
                "galaxy_fire_god_portal_mode_pulse"
        ) || FIRE_GOD_PORTAL_MODE_UNTIL.getOrDefault(
                player.m_20148_(),
                0
        ) >= player.f_8924_.m_129921_();
    }

    public static void handleFireGodAirPortalAction(
            ServerPlayer player,
            boolean open
    ) {
        // The gates return silently, unlike the commands, since this runs on an air action rather
        // than on typed input.
        if (player == null || player.f_8924_ == null) {
            return;
        }

        if (!player.m_19880_().contains(
                "galaxy_fire_god_power_loaded"
        )) {
            return;
        }

        if (!isFireGodPortalModeActive(player)) {
            return;
        }

        if (open) {
            handleFireGodPortal(player);
        } else {
            closeFireGodPortal(player);
        }
    }

    private static int setFireTargetToBeacon(
            ServerPlayer player,
            String rawName
    ) {
        if (player == null || player.f_8924_ == null) {
            return 0;
        }

        // The Fire God tag or passing m_20310_(2) is enough; either one unlocks beacon targeting.
        if (!player.m_19880_().contains(
                "galaxy_fire_god_power_loaded"
        ) && !player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_(
                    "§cТолько Бог Огня может настраивать огненные порталы через маяки."
            ));
            return 0;
        }

        // Normalisation happens before the blank check, so input that normalises to nothing gets
        // the usage hint.
        String name = normalizeBeaconName(rawName);

        if (name.isBlank()) {
            player.m_213846_(Component.m_237113_(
                    "§cНапиши имя маяка: §e/firebeacon база"
            ));
            return 0;
        }

        DimensionalBeaconState beacon = DIMENSIONAL_BEACONS.get(name);

        if (beacon == null) {
            player.m_213846_(Component.m_237113_(
                    "§cМаяк не найден: §f" + name
            ));
            player.m_213846_(Component.m_237113_(
                    "§7Список маяков: §e/gatewaybeacon list"
            ));
            return 0;
        }

        // The beacon's coordinates are copied into a new target, so later changes to the beacon do
        // not move an already chosen target.
        return setFireGodPortalTarget(
                player,
                beacon.dimension,
                beacon.x,
                beacon.y,
                beacon.z
        );
    }

    /**
     * RUS: Показывает инфо про выбранную цель огненного портала.
     * ENG: Shows the current Fire God portal target.
     */
    private static int firePortalInfo(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return 0;
        }

        if (!player.m_19880_().contains("galaxy_fire_god_power_loaded")
                && !player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("§cТолько Бог Огня может смотреть информацию огненного портала."));
            return 0;
        }

        StrangePortalTarget target = FIRE_GOD_PORTAL_TARGETS.get(player.m_20148_());

        if (target == null) {
            player.m_213846_(Component.m_237113_(
                    "§6У Бога Огня нет цели портала. Используй: §e/fireportal target 0 80 0 §7или §e/fireportal point use база"
            ));
            player.m_213846_(Component.m_237113_(
                    "§7Список измерений: §e/fireportal dimensions"
            ));
            return 0;
        }

        player.m_213846_(Component.m_237113_(
                "§6Цель огненного портала: §e"
                        + target.dimension
                        + " §7["
                        + target.x
                        + ", "
                        + target.y
                        + ", "
                        + target.z
                        + "]"
        ));
        player.m_213846_(Component.m_237113_(
                "§7Точки: §e/fireportal point set/list/use/remove"
        ));
        player.m_213846_(Component.m_237113_(
                "§7Маяк: §e/fireportal beacon <имя> §7или §e/firebeacon <имя>"
        ));
        player.m_213846_(Component.m_237113_(
                "§7Автозакрытие: §e/fireportal timer on/off/status §7(обычно 60 секунд)"
        ));

        return 1;
    }

    /**
     * The key is scoped to the player's UUID. A null name falls back to "point", and names are
     * trimmed and lower-cased, so " Base" and "base" give the same "<uuid>:base" key.
     */
    private static String fireGodPointKey(ServerPlayer player, String name) {
        String safeName = name == null ? "point" : name.trim().toLowerCase(Locale.ROOT);
        return player.m_20148_().toString() + ":" + safeName;
    }

    private static int saveFireGodPortalPoint(ServerPlayer player, String name, String dimension, int x, int y, int z) {
        if (player == null) {
            return 0;
        }

        if (name == null || name.isBlank()) {
            player.m_213846_(Component.m_237113_("§cУкажи название сохранения."));
            return 0;
        }

        ResourceLocation location = ResourceLocation.m_135820_(dimension);

        // The dimension must both parse and match an existing level before it is stored, so saved
        // points start out valid.
        if (location == null || player.f_8924_.m_129880_(ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, location)) == null) {
            player.m_213846_(Component.m_237113_("§cИзмерение не найдено: " + dimension));
            return 0;
        }

        // Saving under an existing name replaces that point.
        FIRE_GOD_SAVED_POINTS.put(fireGodPointKey(player, name), new StrangePortalTarget(dimension, x, y, z));
        player.m_213846_(Component.m_237113_("§6Точка огненного портала сохранена: §e" + name + " §7→ §f" + dimension + " " + x + " " + y + " " + z));
        return 1;
    }

    private static int useFireGodPortalPoint(ServerPlayer player, String name) {
        if (player == null) {
            return 0;
        }

        StrangePortalTarget target = FIRE_GOD_SAVED_POINTS.get(fireGodPointKey(player, name));

        if (target == null) {
            player.m_213846_(Component.m_237113_("§cНет сохранённой точки: " + name));
            return 0;
        }

        // The point is not re-validated here. The portal opener checks the dimension again before
        // use.
        FIRE_GOD_PORTAL_TARGETS.put(player.m_20148_(), target);
        player.m_213846_(Component.m_237113_("§6Цель огненного портала выбрана: §e" + name + " §7→ §f" + target.dimension + " " + target.x + " " + target.y + " " + target.z));
        return 1;
    }

    private static int deleteFireGodPortalPoint(ServerPlayer player, String name) {
        if (player == null) {
            return 0;
        }

        StrangePortalTarget removed = FIRE_GOD_SAVED_POINTS.remove(fireGodPointKey(player, name));
        player.m_213846_(Component.m_237113_(removed == null ? "§cТакой точки нет: " + name : "§6Точка удалена: §e" + name));
        return removed == null ? 0 : 1;
    }

    private static int listFireGodPortalPoints(ServerPlayer player) {
        if (player == null) {
            return 0;
        }

        String prefix = player.m_20148_().toString() + ":";
        boolean any = false;
        StringBuilder builder = new StringBuilder("§6Точки огненных порталов: ");

        // HashMap order is unspecified, so the listed order can vary. Only keys with this player's
        // prefix are shown, and the prefix is stripped, leaving the lower-cased name.
        for (Map.Entry<String, StrangePortalTarget> entry : FIRE_GOD_SAVED_POINTS.entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                continue;
            }

            String name = entry.getKey().substring(prefix.length());
            StrangePortalTarget target = entry.getValue();
            if (any) {
                builder.append("§7, ");
            }

            builder.append("§e").append(name).append("§7=(").append(target.dimension).append(" ").append(target.x).append(" ").append(target.y).append(" ").append(target.z).append(")");
            any = true;
        }

        // Returns 0 when nothing was listed, matching the other commands' failure result.
        if (!any) {
            player.m_213846_(Component.m_237113_("§7У тебя нет сохранённых точек. Используй /fireportal savehere <name> или /fireportal save <name> <dimension> <x> <y> <z>"));
            return 0;
        }

        player.m_213846_(Component.m_237113_(builder.toString()));
        return 1;
    }

    private static int setFireGodPortalTarget(
            ServerPlayer player,
            String dimension,
            int x,
            int y,
            int z
    ) {
        if (player == null) {
            return 0;
        }

        // A missing dimension defaults to the overworld rather than failing.
        if (dimension == null || dimension.isBlank()) {
            dimension = "minecraft:overworld";
        }

        ResourceLocation location = ResourceLocation.m_135820_(dimension);

        if (location == null) {
            player.m_213846_(Component.m_237113_(
                    "§cНеверное измерение: " + dimension
            ));
            return 0;
        }

        ServerLevel targetLevel = player.f_8924_.m_129880_(
                ResourceKey.m_135785_(
                        Registries.f_256858_,
                        location
                )
        );

        if (targetLevel == null) {
            player.m_213846_(Component.m_237113_(
                    "§cИзмерение не найдено: " + dimension
            ));
            return 0;
        }

        // The original string is stored, not location.toString(), so it is parsed again each time
        // a portal opens.
        FIRE_GOD_PORTAL_TARGETS.put(
                player.m_20148_(),
                new StrangePortalTarget(
                        dimension,
                        x,
                        y,
                        z
                )
        );

        player.m_213846_(Component.m_237113_(
                "§6Цель огненного портала установлена: §f"
                        + dimension
                        + " "
                        + x
                        + " "
                        + y
                        + " "
                        + z
        ));

        return 1;
    }

    /**
     * RUS: Открывает огненный портал Бога Огня.
     * ENG: Opens a Fire God portal.
     */
    private static void handleFireGodPortal(ServerPlayer player) {
        openFireGodStrangePortal(player);
    }

    /**
     * RUS: Создаёт огненный портал перед игроком к выбранной цели.
     * ENG: Creates a fire portal in front of the player leading to the chosen target.
     */
    private static int openFireGodStrangePortal(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) {
            return 0;
        }

        if (!player.m_19880_().contains("galaxy_fire_god_power_loaded")) {
            player.m_213846_(Component.m_237113_("§cУ тебя нет силы Бога Огня."));
            return 0;
        }

        StrangePortalTarget target = FIRE_GOD_PORTAL_TARGETS.get(player.m_20148_());

        // Repeated attempts without a target are throttled to one hint per 40 of these tick
        // values. For example, a failure at 1000 silences the hint until 1040.
        if (target == null) {
            int now = player.f_8924_.m_129921_();
            int warnUntil = STRANGE_PORTAL_WARNING_UNTIL.getOrDefault(player.m_20148_(), 0);

            if (warnUntil <= now) {
                STRANGE_PORTAL_WARNING_UNTIL.put(player.m_20148_(), now + 40);
                player.m_213846_(Component.m_237113_("§6Сначала настрой цель: §e/fireportal target 0 80 0 §7или §e/fireportal use <name>"));
            }

            return 0;
        }

        // Targets hold only a dimension string and can come from unvalidated saved points, so
        // parsing and level lookup are repeated here.
        ResourceLocation targetLocation = ResourceLocation.m_135820_(target.dimension);

        if (targetLocation == null) {
            player.m_213846_(Component.m_237113_("§cЦель огненного портала сломана. Настрой её заново."));
            return 0;
        }

        ServerLevel targetLevel = player.f_8924_.m_129880_(
                ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, targetLocation)
        );

        if (targetLevel == null) {
            player.m_213846_(Component.m_237113_("§cИзмерение цели не загружено: §f" + target.dimension));
            return 0;
        }

        Direction direction = player.m_6350_();
        // The portal is placed 3 blocks ahead along the facing direction.
        BlockPos sourcePos = player.m_20183_().m_5484_(direction, 3);

        // The Y value is clamped into the source level. If m_141937_() returns -64, the lowest Y
        // is -62. If m_151558_() returns 320, the highest Y is 316.
        if (sourcePos.m_123342_() < player.m_9236_().m_141937_() + 2) {
            sourcePos = new BlockPos(sourcePos.m_123341_(), player.m_9236_().m_141937_() + 2, sourcePos.m_123343_());
        }

        if (sourcePos.m_123342_() > player.m_9236_().m_151558_() - 4) {
            sourcePos = new BlockPos(sourcePos.m_123341_(), player.m_9236_().m_151558_() - 4, sourcePos.m_123343_());
        }

        StrangePortalState state = new StrangePortalState();
        state.owner = player.m_20148_();
        state.sourceDimension = player.m_9236_().m_46472_().m_135782_().toString();
        state.sourcePos = sourcePos.m_7949_();
        state.targetDimension = target.dimension;
        state.targetPos = new BlockPos(target.x, target.y, target.z);
        state.direction = direction;
        state.createdTick = player.f_8924_.m_129921_();
        state.expiresTick = STRANGE_PORTALS_AUTO_CLOSE
                ? player.f_8924_.m_129921_() + 600
                : -1;
        state.firePortal = true;

        // Portals accumulate in the owner's list, so a player can have several open at once.
        // Nothing here removes older entries.
        STRANGE_ACTIVE_PORTALS.computeIfAbsent(
                player.m_20148_(),
                id -> new ArrayList<>()
        ).add(state);

        // The sound plays for every player within 30 blocks of the caster.
        runAsPlayer(player.f_8924_, player, "playsound minecraft:block.portal.trigger master @a[distance=..30] ~ ~ ~ 0.8 1.25");
        return 1;
    }


}
