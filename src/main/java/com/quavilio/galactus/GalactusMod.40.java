package com.quavilio.galactus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {
    /**
     * One open portal, keyed by its owner in STRANGE_ACTIVE_PORTALS. Dimensions are stored as id
     * strings in the same form as the portal targets. A tick value of -1 means no deadline, and 0
     * or less in closingUntilTick means the portal is not closing.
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
     * Not final, so auto-close can be switched at runtime. It only affects portals opened after
     * the change.
     */
    private static boolean STRANGE_PORTALS_AUTO_CLOSE = true;
    private static final Map<UUID, StrangePortalTarget> STRANGE_PORTAL_TARGETS = new HashMap<>();
    private static final Map<String, StrangePortalTarget> STRANGE_SAVED_POINTS = new HashMap<>();
    private static final Map<UUID, List<StrangePortalState>> STRANGE_ACTIVE_PORTALS = new HashMap<>();
    private static final Map<UUID, Integer> STRANGE_PORTAL_MODE_UNTIL = new HashMap<>();
    private static final Map<UUID, Integer> STRANGE_ASTRAL_STRIKE_UNTIL = new HashMap<>();
    private static final Map<UUID, Integer> SLING_RING_PORTAL_MODE_UNTIL = new HashMap<>();
    private static final Map<UUID, Integer> STRANGE_MIRROR_MODE_UNTIL = new HashMap<>();
    private static final Map<UUID, Integer> STRANGE_PORTAL_WARNING_UNTIL = new HashMap<>();

    private static int removeStrangeSavedPoint(ServerPlayer player, String rawName) {
        if (player == null || player.f_8924_ == null) return 0;
        String name = normalizeBeaconName(rawName);
        if (name.isBlank()) {
            player.m_213846_(Component.m_237113_("§cНапиши имя точки."));
            return 0;
        }
        // Keys combine the player's UUID with the name, so two players can save points with the
        // same name without clashing.
        StrangePortalTarget removed = STRANGE_SAVED_POINTS.remove(strangePointKey(player.m_20148_(), name));
        if (removed == null) {
            player.m_213846_(Component.m_237113_("§cТочка не найдена: §f" + name));
            return 0;
        }
        // Saved data is marked dirty only when a point was actually removed.
        markGalaxyDataDirty(player.f_8924_);
        player.m_213846_(Component.m_237113_("§7Точка Стрэнджа удалена: §e" + name));
        return 1;
    }

    private static int useStrangeSavedPoint(ServerPlayer player, String rawName) {
        if (player == null || player.f_8924_ == null) return 0;
        String name = normalizeBeaconName(rawName);
        StrangePortalTarget target = STRANGE_SAVED_POINTS.get(strangePointKey(player.m_20148_(), name));
        if (target == null) {
            player.m_213846_(Component.m_237113_("§cТочка не найдена: §f" + name + "§7. Список: §e/strangepoint list"));
            return 0;
        }
        // Routed through setStrangePortalTarget so a saved point passes the same permission and
        // dimension checks as a fresh target.
        return setStrangePortalTarget(player, target.dimension, target.x, target.y, target.z);
    }

    private static int setStrangeTargetToBeacon(ServerPlayer player, String rawName) {
        if (player == null || player.f_8924_ == null) return 0;
        DimensionalBeaconState beacon = getDimensionalBeacon(player, rawName);
        if (beacon == null) return 0;
        return setStrangePortalTarget(player, beacon.dimension, beacon.x, beacon.y, beacon.z);
    }

    private static int setStrangePortalTarget(ServerPlayer player, String dimension, int x, int y, int z) {
        if (player == null || player.f_8924_ == null) return 0;
        // Portal tools are enough to set a target, but openStrangePortal still requires Strange
        // power.
        if (!canUseStrangePortalTools(player)) {
            player.m_213846_(Component.m_237113_("§cНужна сила Стрэнджа или Портальное кольцо."));
            return 0;
        }
        String normalized = normalizeDimension(dimension);
        boolean voidTarget = isVoidDimension(normalized);
        // Void is checked before the forbidden list. A void target then skips that list, but only
        // for Strange players.
        if (voidTarget && !isStrangePlayer(player)) {
            player.m_213846_(Component.m_237113_("§cVoid можно выбрать только Стрэнджем и открыть только первой способностью Стрэнджа."));
            return 0;
        }
        if (isForbiddenStrangeDimension(normalized) && !voidTarget) {
            player.m_213846_(Component.m_237113_("§cСтрэндж не может открыть портал в это измерение."));
            return 0;
        }
        // A null here means the normalized string is not a valid dimension id.
        ResourceLocation id = ResourceLocation.m_135820_(normalized);
        if (id == null) {
            player.m_213846_(Component.m_237113_("§cНеверный ID измерения: §f" + dimension));
            return 0;
        }
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
        // The dimension must exist when the target is set. openStrangePortal checks it again,
        // because it can be gone by the time the portal opens.
        if (player.f_8924_.m_129880_(key) == null) {
            player.m_213846_(Component.m_237113_("§cТакого измерения сейчас нет на сервере: §f" + normalized));
            return 0;
        }
        STRANGE_PORTAL_TARGETS.put(player.m_20148_(), new StrangePortalTarget(normalized, x, y, z));
        player.m_213846_(Component.m_237113_("§6Цель портала Стрэнджа установлена: §e" + normalized + " §7[" + x + ", " + y + ", " + z + "]"));
        return 1;
    }

    private static int openStrangePortal(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return 0;
        if (!isStrangePlayer(player)) {
            player.m_213846_(Component.m_237113_("§cУ тебя нет силы Доктора Стрэнджа."));
            return 0;
        }
        StrangePortalTarget target = STRANGE_PORTAL_TARGETS.get(player.m_20148_());
        if (target == null) {
            // The hint is throttled to one message per 40 ticks, so a held key does not flood
            // chat.
            int now = player.f_8924_.m_129921_();
            int warnUntil = STRANGE_PORTAL_WARNING_UNTIL.getOrDefault(player.m_20148_(), 0);
            if (warnUntil <= now) {
                STRANGE_PORTAL_WARNING_UNTIL.put(player.m_20148_(), now + 40);
                player.m_213846_(Component.m_237113_("§6Сначала настрой цель: §e/strangeportal target 0 80 0 §7или §e/strangeportal target minecraft:the_end 0 80 0"));
            }
            return 0;
        }
        // The same void exception as in setStrangePortalTarget is repeated here for targets that
        // were stored earlier.
        if (isForbiddenStrangeDimension(target.dimension) && !isVoidDimension(target.dimension)) {
            player.m_213846_(Component.m_237113_("§cВ это измерение нельзя открыть портал Стрэнджа."));
            return 0;
        }
        ResourceLocation level = ResourceLocation.m_135820_(target.dimension);
        if (level == null) {
            player.m_213846_(Component.m_237113_("§cЦель портала сломана. Настрой её заново."));
            return 0;
        }
        ServerLevel targetLevel = player.f_8924_.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, level));
        if (targetLevel == null) {
            player.m_213846_(Component.m_237113_("§cИзмерение цели не загружено: §f" + target.dimension));
            return 0;
        }
        net.minecraft.core.Direction facing = player.m_6350_();
        // The portal appears 3 blocks ahead of the player in the direction they face.
        BlockPos source = player.m_20183_().m_5484_(facing, 3);
        // The Y value is clamped into the level's height range with margins. For example, with
        // bounds of -64 and 320 the portal's Y is kept between -62 and 316.
        int minY = player.m_9236_().m_141937_() + 2;
        int maxY = player.m_9236_().m_151558_() - 4;
        if (source.m_123342_() < minY) source = new BlockPos(source.m_123341_(), minY, source.m_123343_());
        if (source.m_123342_() > maxY) source = new BlockPos(source.m_123341_(), maxY, source.m_123343_());

        StrangePortalState portal = new StrangePortalState();
        portal.owner = player.m_20148_();
        portal.sourceDimension = player.m_9236_().m_46472_().m_135782_().toString();
        portal.sourcePos = source.m_7949_();
        portal.targetDimension = target.dimension;
        portal.targetPos = new BlockPos(target.x, target.y, target.z);
        portal.direction = facing;
        portal.createdTick = player.f_8924_.m_129921_();
        // 20 * 30 is 600 ticks, which is 30 seconds at 20 ticks per second. With auto-close off
        // the value is -1, so the portal has no expiry.
        portal.expiresTick = STRANGE_PORTALS_AUTO_CLOSE ? player.f_8924_.m_129921_() + 20 * 30 : -1;

        // Each owner's list is created on first use. New portals are appended, so one player can
        // hold several at once.
        STRANGE_ACTIVE_PORTALS.computeIfAbsent(player.m_20148_(), ignored -> new ArrayList<>()).add(portal);
        runAsPlayer(player.f_8924_, player, "playsound minecraft:block.portal.trigger master @a[distance=..30] ~ ~ ~ 0.8 1.7");
        return 1;
    }

    private static int closeStrangePortal(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return 0;
        List<StrangePortalState> portals = STRANGE_ACTIVE_PORTALS.get(player.m_20148_());
        // Both tags are cleared even when nothing is open, so a pending open request from this
        // tick is dropped too.
        player.m_20137_("galaxy_strange_open_portal");
        player.m_20137_("galaxy_strange_close_portal");
        if (portals == null || portals.isEmpty()) return 0;
        int now = player.f_8924_.m_129921_();
        for (StrangePortalState portal : portals) {
            // Sling ring portals are skipped and stay open through this close.
            if (portal == null || portal.slingRingPortal) continue;
            // Closing starts only once per portal, so repeated calls do not push the deadline
            // back. Expiry is set to -1 so the 18-tick closing window decides when the portal
            // ends.
            if (portal.closingUntilTick <= 0) {
                portal.closingUntilTick = now + 18;
                portal.expiresTick = -1;
            }
        }
        runAsPlayer(player.f_8924_, player, "playsound minecraft:block.fire.extinguish master @a[distance=..30] ~ ~ ~ 0.35 1.55");
        return 1;
    }

    /**
     * Runs every tick for each player. Each ability tag is a one-shot trigger and is removed
     * before its handler runs, so one tag fires its ability exactly once. The power handlers at
     * the top run before any tag in this tick is handled.
     */
    private static void handleStrangePlayerTick(ServerPlayer player) {
        if (player == null || player.f_8924_ == null) return;
        handleStrangeSlingRingPower(player);
        handlePortalRingPower(player);
        handleStrangeMirrorWorldPower(player);
        syncStrangeSupremeTimePower(player);
        handleStrangeSupremeTriggers(player);
        tickStrangeSupremeSpecialAbilities(player);
        handleStrangeAlchemist(player);
        if (isStrangePlayer(player)) {
            // The effects last 260 ticks and are reapplied every tick, so they never run out while
            // the player has Strange power. They are ambient and show no particles.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 260, 0, true, false));
            if (getStrangeLoadout(player) == 1) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 260, 0, true, false));
            }
        }
        handleMirrorDimensionEffects(player);
        // A mode lasts 8 ticks after its latest pulse, so the pulse tag must keep arriving to hold
        // the mode.
        if (player.m_19880_().contains("galaxy_strange_portal_mode_pulse")) {
            player.m_20137_("galaxy_strange_portal_mode_pulse");
            STRANGE_PORTAL_MODE_UNTIL.put(player.m_20148_(), player.f_8924_.m_129921_() + 8);
        }
        if (player.m_19880_().contains("galaxy_portal_ring_portal_mode_pulse")) {
            player.m_20137_("galaxy_portal_ring_portal_mode_pulse");
            SLING_RING_PORTAL_MODE_UNTIL.put(player.m_20148_(), player.f_8924_.m_129921_() + 8);
            // Unlike the other mode pulses, this one also opens a sling ring portal right away.
            openSlingRingPortal(player);
        }
        if (player.m_19880_().contains("galaxy_strange_mirror_mode_pulse")) {
            player.m_20137_("galaxy_strange_mirror_mode_pulse");
            STRANGE_MIRROR_MODE_UNTIL.put(player.m_20148_(), player.f_8924_.m_129921_() + 8);
        }
        if (player.m_19880_().contains("galaxy_strange_open_portal")) {
            player.m_20137_("galaxy_strange_open_portal");
            openStrangePortal(player);
        }
        if (player.m_19880_().contains("galaxy_strange_close_portal")) {
            player.m_20137_("galaxy_strange_close_portal");
        }
        if (player.m_19880_().contains("galaxy_strange_bolts")) {
            player.m_20137_("galaxy_strange_bolts");
            // Loadout 1 gives this trigger and the ones below a different ability than the
            // default.
            if (getStrangeLoadout(player) == 1) {
                handleStrangeTimeFreeze(player);
            } else {
                handleStrangeBolts(player);
            }
        }
        if (player.m_19880_().contains("galaxy_strange_ring_burst")) {
            player.m_20137_("galaxy_strange_ring_burst");
            if (getStrangeLoadout(player) == 1) {
                handleStrangeDevourerTentacles(player);
            } else {
                handleStrangeRingBurst(player);
            }
        }
        if (player.m_19880_().contains("galaxy_strange_mirror_trap")) {
            player.m_20137_("galaxy_strange_mirror_trap");
            handleStrangeMirrorTrap(player);
        }
        if (player.m_19880_().contains("galaxy_strange_seraphim_pulse")) {
            player.m_20137_("galaxy_strange_seraphim_pulse");
            if (getStrangeLoadout(player) == 1) {
                handleStrangeAbsoluteWard(player);
            } else {
                handleStrangeSeraphimPulse(player);
            }
        }
        if (player.m_19880_().contains("galaxy_strange_dimensional_slash")) {
            player.m_20137_("galaxy_strange_dimensional_slash");
            if (getStrangeLoadout(player) == 1) {
                handleStrangeDragonBreath(player);
            } else {
                handleStrangeDimensionalSlash(player);
            }
        }
        if (player.m_19880_().contains("galaxy_strange_astral_banishment")) {
            player.m_20137_("galaxy_strange_astral_banishment");
            if (getStrangeLoadout(player) == 1) {
                handleStrangeSoulDevour(player);
            } else {
                handleStrangeAstralBanishment(player);
            }
        }
        if (player.m_19880_().contains("galaxy_strange_eldritch_blades")) {
            player.m_20137_("galaxy_strange_eldritch_blades");
            handleStrangeEldritchBlades(player);
        }
        if (player.m_19880_().contains("galaxy_strange_mirror_prison")) {
            player.m_20137_("galaxy_strange_mirror_prison");
            handleStrangeMirrorPrison(player);
        }
        if (player.m_19880_().contains("galaxy_strange_rune_field")) {
            player.m_20137_("galaxy_strange_rune_field");
            handleStrangeRuneField(player);
        }
        if (player.m_19880_().contains("galaxy_strange_crimson_chains")) {
            player.m_20137_("galaxy_strange_crimson_chains");
            handleStrangeCrimsonChains(player);
        }
        if (player.m_19880_().contains("galaxy_strange_relic_burst")) {
            player.m_20137_("galaxy_strange_relic_burst");
            handleStrangeRelicBurst(player);
        }
        if (player.m_19880_().contains("galaxy_strange_portal_trap")) {
            player.m_20137_("galaxy_strange_portal_trap");
            handleStrangePortalTrap(player);
        }
        // Both tags set the same 25-tick astral strike window. A later tag simply restarts the
        // window.
        if (player.m_19880_().contains("galaxy_strange_astral_strike_pulse")) {
            player.m_20137_("galaxy_strange_astral_strike_pulse");
            STRANGE_ASTRAL_STRIKE_UNTIL.put(player.m_20148_(), player.f_8924_.m_129921_() + 25);
        }
        if (player.m_19880_().contains("galaxy_strange_sanctum_nova")) {
            player.m_20137_("galaxy_strange_sanctum_nova");
            STRANGE_ASTRAL_STRIKE_UNTIL.put(player.m_20148_(), player.f_8924_.m_129921_() + 25);
        }
        if (player.m_19880_().contains("galaxy_strange_mirror_dimension")) {
            player.m_20137_("galaxy_strange_mirror_dimension");
            handleStrangeMirrorDimensionAbility(player);
        }
        if (player.m_19880_().contains("galaxy_strange_mirror_shift")) {
            player.m_20137_("galaxy_strange_mirror_shift");
            handleStrangeMirrorShift(player);
        }
        if (player.m_19880_().contains("galaxy_strange_mirror_wall")) {
            player.m_20137_("galaxy_strange_mirror_wall");
            handleStrangeMirrorWall(player);
        }
        if (player.m_19880_().contains("galaxy_strange_mirror_platform")) {
            player.m_20137_("galaxy_strange_mirror_platform");
            handleStrangeMirrorPlatform(player);
        }
        if (player.m_19880_().contains("galaxy_strange_mirror_spikes")) {
            player.m_20137_("galaxy_strange_mirror_spikes");
            handleStrangeMirrorSpikes(player);
        }
        if (player.m_19880_().contains("galaxy_strange_mirror_bridge")) {
            player.m_20137_("galaxy_strange_mirror_bridge");
            handleStrangeMirrorBridge(player);
        }
    }
}
