package com.quavilio.galactus;
import com.quavilio.galactus.item.ModBlocks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {
    private static final ResourceKey<Level> BATTLEWORLD_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_,
        new ResourceLocation("galaxy", "battleworld"));

    private static final BlockPos BATTLEWORLD_SPAWN_POS = new BlockPos(0, 82, 0);

    private static final BlockPos BATTLEWORLD_EGO_CORE_POS = new BlockPos(0, 80, 0);
    private static final Set<DoomTechSite> DOOM_RADAR_SITES = new HashSet<>();
    private static final Set<DoomTechSite> DOOM_DEPLOYMENT_STATION_SITES = new HashSet<>();
    private static final Set<String> LATVERIA_DEFENSE_WHITELIST = new HashSet<>();
    private static final Set<UUID> PLAYERS_INSIDE_LATVERIA_DEFENSE = new HashSet<>();
    private static boolean LATVERIA_DEFENSE_ENABLED = false;

    private static boolean DOOMSDAY_BATTLEWORLD_ACTIVE = false;
    private static boolean DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN = false;
    private static final Map<UUID, Integer> DOOMSDAY_EXIT_PORTAL_COOLDOWN = new HashMap<>();
    private static final Set<BlockPos> DOOMSDAY_REALITY_ANCHORS = new HashSet<>();
    private static int DOOMSDAY_NEXT_WAVE_TICK = 0;

    // =====================================================================
    // DOOMSDAY WORLD / ПРАВИЛА МИРА БИТВЫ
    // =====================================================================

    private static void handleBattleworldExitPortal(MinecraftServer server) {
        if (server == null || !DOOMSDAY_BATTLEWORLD_EXIT_PORTAL_OPEN) return;
        ServerLevel battleworld = server.m_129880_(BATTLEWORLD_DIMENSION);
        if (battleworld == null) return;

        int tick = server.m_129921_();
        // The frame is checked and rebuilt every 200 ticks, particles are drawn every 2 ticks, and
        // the sound plays every 40 ticks.
        if (tick % 200 == 0 && !isBattleworldExitPortalFrameIntact(battleworld)) {
            buildBattleworldExitPortalFrame(battleworld);
        }

        if (tick % 2 == 0) {
            renderBattleworldExitPortal(battleworld, false);
        }
        if (tick % 40 == 0) {
            BlockPos p = BATTLEWORLD_EGO_CORE_POS;
            runConsoleCommand(server, battleworld, "playsound minecraft:block.portal.ambient master @a[distance=..45] " + (p.m_123341_() + 0.5) + " " + (p.m_123342_() + 4.5) + " " + (p.m_123343_() + 0.5) + " 0.35 0.65");
        }

        // Expired cooldowns are pruned every tick, so the map only holds players who used the
        // portal in the last 80 ticks.
        DOOMSDAY_EXIT_PORTAL_COOLDOWN.entrySet().removeIf(entry -> entry.getValue() <= tick);

        // With the core at (0,80,0), the box spans x -3.4..4.4, y 81..88 and z -1.25..2.25.
        AABB portal = new AABB(BATTLEWORLD_EGO_CORE_POS.m_123341_() - 3.4, BATTLEWORLD_EGO_CORE_POS.m_123342_() + 1.0,
            BATTLEWORLD_EGO_CORE_POS.m_123343_() - 1.25, BATTLEWORLD_EGO_CORE_POS.m_123341_() + 4.4,
            BATTLEWORLD_EGO_CORE_POS.m_123342_() + 8.0, BATTLEWORLD_EGO_CORE_POS.m_123343_() + 2.25);
        List<ServerPlayer> players = battleworld.m_6443_(ServerPlayer.class, portal, p -> p != null && p.m_6084_());
        if (players.isEmpty()) return;

        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) return;

        // The destination is computed once per tick and shared by everyone in the portal, and only
        // when someone is inside.
        BlockPos safeReturn = findBattleworldExitDestination(overworld);
        overworld.m_46865_(safeReturn);

        for (ServerPlayer player : players) {
            Integer cd = DOOMSDAY_EXIT_PORTAL_COOLDOWN.get(player.m_20148_());
            if (cd != null && cd > tick) continue;
            // The 80-tick cooldown keeps a player who lands back near the portal from being sent
            // again at once.
            DOOMSDAY_EXIT_PORTAL_COOLDOWN.put(player.m_20148_(), tick + 80);
            player.m_8999_(overworld, safeReturn.m_123341_() + 0.5, safeReturn.m_123342_() + 1.0, safeReturn.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
            // Carried-over movement state is cleared so the arrival starts at rest.
            player.f_19789_ = 0.0F;
            player.m_20334_(0, 0, 0);
            player.m_213846_(Component.m_237113_("§aПортал Ядра Эго вывел тебя в обычный мир."));
            runConsoleCommand(server, overworld, "playsound minecraft:block.portal.travel master @a[distance=..32] " + (safeReturn.m_123341_() + 0.5) + " " + (safeReturn.m_123342_() + 1.0) + " " + (safeReturn.m_123343_() + 0.5) + " 0.8 1.15");
        }
    }

    private static BlockPos findBattleworldExitDestination(ServerLevel overworld) {
        BlockPos spawn = overworld.m_220360_();
        int startX = spawn.m_123341_();
        int startZ = spawn.m_123343_();
        int startY = overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, startX, startZ);
        // The height is kept at least 2 above the value from m_141937_. If no column passes, this
        // start column is used without the air check.
        BlockPos fallback = new BlockPos(startX, Math.max(startY, overworld.m_141937_() + 2), startZ);
        for (int radius = 0; radius <= 8; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only the outer ring of each square is tested, so each column is checked
                    // once. Radius 0 is the start column, and radius 8 covers a 17x17 area, 289
                    // columns in all.
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    int x = startX + dx;
                    int z = startZ + dz;
                    int y = overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                    BlockPos candidate = new BlockPos(x, Math.max(y, overworld.m_141937_() + 2), z);
                    if (overworld.m_8055_(candidate).m_60795_() && overworld.m_8055_(candidate.m_7494_()).m_60795_()) {
                        // The returned block sits under a two-block air gap. The teleport adds 1.0
                        // to y so the player stands inside that gap.
                        return candidate.m_7495_();
                    }
                }
            }
        }
        return fallback.m_7495_();
    }

    private static void handleBattleworldServerTick(MinecraftServer server) {
        if (server == null || !DOOMSDAY_BATTLEWORLD_ACTIVE) return;
        ServerLevel level = server.m_129880_(BATTLEWORLD_DIMENSION);
        if (level == null) return;

        int tick = server.m_129921_();
        if (tick % 20 == 0) {
            if (tick % 200 == 0) buildBattleworldEgoCoreAltar(level);

            // The anchor set is copied first because anchors that are gone are removed inside the
            // loop, and removing from a HashSet while iterating it throws
            // ConcurrentModificationException.
            List<BlockPos> anchors = new ArrayList<>(DOOMSDAY_REALITY_ANCHORS);
            for (BlockPos pos : anchors) {
                if (!level.m_8055_(pos).m_60713_(ModBlocks.DOOM_REALITY_ANCHOR.get())) {
                    DOOMSDAY_REALITY_ANCHORS.remove(pos);
                    markGalaxyDataDirty(server);
                    continue;
                }
                renderRealityAnchor(level, pos);
            }

            // This fires every 20 ticks for as long as the set stays empty and the battleworld
            // stays active.
            if (DOOMSDAY_REALITY_ANCHORS.isEmpty()) {
                activateBattleworldEgoSalvationPhase(server, "§aЯкоря Реальности больше не удерживают Мир Битв. Принесите предмет Ядро Эго в центр, чтобы открыть большой портал домой.");
            }
        }

        // A value of 0 or less means no wave is scheduled, so the first wave comes 600 ticks after
        // activation. Every later wave comes 700 ticks after the previous one.
        if (DOOMSDAY_NEXT_WAVE_TICK <= 0) DOOMSDAY_NEXT_WAVE_TICK = tick + 600;
        if (tick < DOOMSDAY_NEXT_WAVE_TICK) return;

        spawnBattleworldWave(level, BATTLEWORLD_SPAWN_POS.m_6625_(3), false);
        DOOMSDAY_NEXT_WAVE_TICK = tick + 700;
    }

    private static void renderRealityAnchor(ServerLevel level, BlockPos pos) {
        level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.95F, 0.22F), 1.8F), pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 18, 0.45, 0.80, 0.45, 0.02);
        level.m_8767_(ParticleTypes.f_123745_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.2, pos.m_123343_() + 0.5, 6, 0.30, 0.45, 0.30, 0.01);
    }

    private static BlockPos findBattleworldMonsterSpawnPos(ServerLevel level, BlockPos source, double minRadius, double maxRadius) {
        if (level == null || source == null) return null;
        BlockPos arenaCenter = BATTLEWORLD_SPAWN_POS.m_6625_(3);
        for (int tries = 0; tries < 40; tries++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // The distance runs from minRadius to at least minRadius + 1. For the first wave that
            // is 28 + r*67, so 28..95. For later waves it is 30..105.
            double distance = minRadius + level.f_46441_.m_188500_() * Math.max(1.0, maxRadius - minRadius);
            int x = (int) Math.floor(source.m_123341_() + Math.cos(angle) * distance);
            int z = (int) Math.floor(source.m_123343_() + Math.sin(angle) * distance);
            double distanceToArena = Math.sqrt((x - arenaCenter.m_123341_()) * (x - arenaCenter.m_123341_()) + (z - arenaCenter.m_123343_()) * (z - arenaCenter.m_123343_()));
            if (distanceToArena > 123.0) continue;
            // Prefer the block just above the arena floor level; fall back to the floor level itself when it is air
            BlockPos pos = new BlockPos(x, arenaCenter.m_123342_() + 1, z);
            if (level.m_8055_(pos).m_60795_()) pos = new BlockPos(x, arenaCenter.m_123342_(), z);
            if (level.m_8055_(pos).m_60713_(Blocks.f_49991_)) continue;
            if (level.m_8055_(pos).m_60795_()) continue;
            BlockPos above = pos.m_7494_();
            if (!level.m_8055_(above).m_60795_() || !level.m_8055_(above.m_7494_()).m_60795_()) continue;
            return above;
        }
        return null;
    }

    private static EntityType<? extends Mob> randomBattleworldMonster(ServerLevel level) {
        int roll = level.f_46441_.m_188503_(18);
        return switch (roll) {
            case 0 -> EntityType.f_217015_;
            case 1 -> EntityType.f_20518_;
            case 2 -> EntityType.f_20568_;
            case 3 -> EntityType.f_20493_;
            case 4 -> EntityType.f_20491_;
            case 5 -> EntityType.f_20551_;
            case 6 -> EntityType.f_20468_;
            case 7 -> EntityType.f_20497_;
            case 8 -> EntityType.f_20512_;
            case 9 -> EntityType.f_20531_;
            case 10 -> EntityType.f_20566_;
            case 11 -> EntityType.f_20509_;
            case 12 -> EntityType.f_20554_;
            case 13 -> EntityType.f_20479_;
            case 14 -> EntityType.f_20481_;
            case 15 -> EntityType.f_20458_;
            case 16 -> EntityType.f_20524_;
            default -> EntityType.f_20501_;
        };
    }


    private static BlockPos chooseBattleworldSpawnSource(ServerLevel level, BlockPos fallback) {
        List<ServerPlayer> players = level.m_6907_();
        // When players are present, 2 times in 3 the wave centres on a random player. Otherwise,
        // half the time, it centres on an anchor if any exist.
        if (!players.isEmpty() && level.f_46441_.m_188503_(3) != 0) return players.get(level.f_46441_.m_188503_(players.size())).m_20183_();
        if (!DOOMSDAY_REALITY_ANCHORS.isEmpty() && level.f_46441_.m_188499_()) {
            // The set is copied to a list because a set cannot be indexed at random.
            List<BlockPos> anchors = new ArrayList<>(DOOMSDAY_REALITY_ANCHORS);
            return anchors.get(level.f_46441_.m_188503_(anchors.size()));
        }
        return fallback;
    }

    private static void spawnBattleworldWave(ServerLevel level, BlockPos center, boolean firstWave) {
        if (level == null || center == null || level.m_46791_() == Difficulty.PEACEFUL) return;

        AABB arenaBox = new AABB(BATTLEWORLD_SPAWN_POS).m_82377_(144.0, 80.0, 144.0);
        int alive = level.m_6443_(Mob.class, arenaBox, mob -> mob != null && mob.m_19880_().contains("galaxy_battleworld_guardian")).size();
        // Only mobs with the guardian tag are counted. The cap below limits the total to 48, so
        // with 42 alive at most 6 more are added.
        if (alive > 42) return;

        // The first wave has 16 mobs. Later waves have 3 to 6.
        int amount = firstWave ? 16 : (3 + level.f_46441_.m_188503_(4));
        amount = Math.min(amount, 48 - alive);

        for (int i = 0; i < amount; i++) {
            BlockPos source = firstWave ? center : chooseBattleworldSpawnSource(level, center);
            BlockPos spawn = findBattleworldMonsterSpawnPos(level, source, firstWave ? 28.0 : 30.0, firstWave ? 95.0 : 105.0);
            // A failed position, creation or placement check just shrinks the wave. It is not
            // retried.
            if (spawn == null) continue;
            EntityType<? extends Mob> type = randomBattleworldMonster(level);
            Mob mob = type.m_20615_(level);
            if (mob == null) continue;
            double y = spawn.m_123342_();
            // These three types spawn 3 to 7 blocks above the found position.
            if (type == EntityType.f_20551_ || type == EntityType.f_20491_ || type == EntityType.f_20509_) y += 3.0 + level.f_46441_.m_188500_() * 4.0;
            mob.m_7678_(spawn.m_123341_() + 0.5, y, spawn.m_123343_() + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            mob.m_20049_("galaxy_battleworld_guardian");
            if (level.m_45786_(mob)) {
                level.m_7967_(mob);
                level.m_8767_(new DustParticleOptions(new Vector3f(0.0F, 0.85F, 0.18F), 1.3F), mob.m_20185_(), mob.m_20186_() + 1.0, mob.m_20189_(), 18, 0.5, 0.6, 0.5, 0.03);
            }
        }

    }

    private static boolean isDoomPlayer(ServerPlayer player) {
        if (player == null) return false;
        // A player counts as Doom either by the loaded tag or by the item in the head slot.
        return player.m_19880_().contains("galaxy_doom_power_loaded") || isDoomMaskItem(player.m_6844_(EquipmentSlot.HEAD));
    }

    private static boolean requireDoomRadar(ServerPlayer doom) {
        // Saved data is loaded before the check so the site set reflects stored state.
        loadGalaxySavedData(doom.f_8924_);
        if (!DOOM_RADAR_SITES.isEmpty()) return true;
        doom.m_213846_(Component.m_237113_("§cСеть Дума недоступна: сначала установи Радар Латверии."));
        return false;
    }

    private static int setLatveriaDefense(ServerPlayer doom, boolean enabled) {
        if (!isDoomPlayer(doom)) {
            doom.m_213846_(Component.m_237113_("§cТолько Доктор Дум управляет защитой Латверии."));
            return 0;
        }
        if (!requireDoomRadar(doom)) return 0;
        LATVERIA_DEFENSE_ENABLED = enabled;
        // Turning defense off forgets who was inside, so turning it on again starts from an empty
        // set.
        if (!enabled) PLAYERS_INSIDE_LATVERIA_DEFENSE.clear();
        markGalaxyDataDirty(doom.f_8924_);
        doom.f_8924_.m_6846_().m_240416_(Component.m_237113_(enabled ? "§2Системы защиты Латверии включены." : "§7Системы защиты Латверии выключены."), false);
        return 1;
    }

    private static int latveriaDefenseStatus(ServerPlayer doom) {
        if (!isDoomPlayer(doom)) return 0;
        loadGalaxySavedData(doom.f_8924_);
        doom.m_213846_(Component.m_237113_("§2Защита Латверии: " + (LATVERIA_DEFENSE_ENABLED ? "§aвключена" : "§cвыключена")));
        doom.m_213846_(Component.m_237113_("§7Радарных зон: §e" + DOOM_RADAR_SITES.size() + "§7, установок запуска: §e" + DOOM_DEPLOYMENT_STATION_SITES.size() + "§7, белый список: §e" + LATVERIA_DEFENSE_WHITELIST.size()));
        return 1;
    }

    private static int changeLatveriaWhitelist(ServerPlayer doom, String rawName, boolean add) {
        if (!isDoomPlayer(doom) || !requireDoomRadar(doom)) return 0;
        // The name is lowercased with Locale.ROOT so the result does not depend on the server
        // locale. The lookup in isLatveriaDefenseWhitelisted uses the same trim and lowercase, and
        // the two must match.
        String name = rawName == null ? "" : rawName.trim().toLowerCase(Locale.ROOT);
        // Removal goes through the same format check, so a stored name that fails it cannot be
        // removed here.
        if (!name.matches("[a-z0-9_]{3,16}")) {
            doom.m_213846_(Component.m_237113_("§cНекорректный ник для белого списка."));
            return 0;
        }
        boolean changed = add ? LATVERIA_DEFENSE_WHITELIST.add(name) : LATVERIA_DEFENSE_WHITELIST.remove(name);
        // Orders are cleared on every add, even when the name was already listed.
        if (add) clearLatveriaOrdersForWhitelistedPlayer(doom.f_8924_, name);
        markGalaxyDataDirty(doom.f_8924_);
        // The reply shows rawName as typed, not the normalized form that was stored.
        doom.m_213846_(Component.m_237113_(changed ? (add ? "§aДобавлен в белый список: §f" : "§eУдалён из белого списка: §f") + rawName : "§7Белый список не изменился: §f" + rawName));
        return 1;
    }

    public static boolean isLatveriaDefenseWhitelisted(Player player) {
        if (player == null) return false;
        String name = player.m_36316_().getName().trim().toLowerCase(Locale.ROOT);
        return LATVERIA_DEFENSE_WHITELIST.contains(name);
    }

}
