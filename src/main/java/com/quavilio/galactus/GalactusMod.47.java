package com.quavilio.galactus;

import com.quavilio.galactus.item.ModBlocks;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod {

    /**
     * These three maps are static, so one copy is shared by every level. Gateway states are keyed
     * by position alone, with no dimension in the key.
     */
    private static final Map<String, UUID> INFINITY_GROUP_OWNER = new HashMap<>();
    private static final Map<UUID, Integer> GATEWAY_TELEPORT_COOLDOWN = new HashMap<>();
    private static final Map<BlockPos, SkyInvasionState> SKY_INVASION_STATES = new HashMap<>();

    private static void drawFireStrangePortal(ServerLevel level, BlockPos portalPos, Direction direction, double scale) {
        MinecraftServer server = level.m_7654_();

        double px = portalPos.m_123341_() + 0.5;
        double py = portalPos.m_123342_() + 1.45;
        double pz = portalPos.m_123343_() + 0.5;

        // Clamped to 0.10..1.0. Below 0.35, fewer particles are emitted per point so a small
        // portal stays sparse.
        scale = Math.max(0.10, Math.min(1.0, scale));

        DustParticleOptions fill = new DustParticleOptions(new Vector3f(1.0f, 0.18f, 0.02f), 1.45f);
        DustParticleOptions hotFill = new DustParticleOptions(new Vector3f(1.0f, 0.55f, 0.02f), 1.20f);
        DustParticleOptions ring = new DustParticleOptions(new Vector3f(1.0f, 0.02f, 0.00f), 2.05f);
        DustParticleOptions darkSmoke = new DustParticleOptions(new Vector3f(0.35f, 0.02f, 0.00f), 1.35f);

        // Вертикальное пламенное полотно в воздухе над блоком.
        for (double ry = -1.08 * scale; ry <= 1.08 * scale; ry += 0.15) {
            for (double rr = -0.84 * scale; rr <= 0.84 * scale; rr += 0.15) {
                // Only points inside an ellipse with half-width 0.84*scale and half-height
                // 1.08*scale are drawn. At scale 1, rr=0.6 and ry=0.9 give 0.51+0.69=1.20, so that
                // point is skipped.
                double ellipse = (rr * rr) / (0.84 * scale * (0.84 * scale)) + (ry * ry) / (1.08 * scale * (1.08 * scale));
                if (ellipse > 1.0) continue;

                double wave = Math.sin((level.m_46467_() + ry * 18.0 + rr * 12.0) * 0.12) * 0.050;
                double x = px;
                double y = py + ry;
                double z = pz;

                // North/south portals spread across x; every other direction spreads across z.
                if (direction == Direction.NORTH || direction == Direction.SOUTH) {
                    x = px + rr;
                } else {
                    z = pz + rr;
                }

                level.m_8767_(fill, x, y, z + wave, scale < 0.35 ? 2 : 4, 0.012, 0.012, 0.012, 0.0);

                if (level.f_46441_.m_188503_(4) == 0) {
                    level.m_8767_(hotFill, x, y, z - wave, 1, 0.012, 0.012, 0.012, 0.0);
                }
            }
        }

        // A 7° step gives 52 ring points (0..357). Of these, 13 also emit the %28 particle and 11
        // the %35 smoke.
        int step = 7;
        for (int angle = 0; angle < 360; angle += step) {
            // The ring turns 0.8° for each step of m_46467_() modulo 360.
            double rad = Math.toRadians(angle + (level.m_46467_() % 360L) * 0.8);
            // The ring is 1.10 wide and 1.30 tall, times scale, so it sits outside the 0.84/1.08
            // fill.
            double xx = Math.cos(rad) * 1.10 * scale;
            double yy = Math.sin(rad) * 1.30 * scale;

            double x = px;
            double y = py + yy;
            double z = pz;
            if (direction == Direction.NORTH || direction == Direction.SOUTH) {
                x = px + xx;
            } else {
                z = pz + xx;
            }

            level.m_8767_(ring, x, y, z, scale < 0.35 ? 2 : 7, 0.03, 0.03, 0.03, 0.0);
            level.m_8767_(ParticleTypes.f_123744_, x, y, z, 1, 0.05, 0.05, 0.05, 0.015);
            if (angle % 28 == 0) {
                level.m_8767_(ParticleTypes.f_123756_, x, y, z, 1, 0.025, 0.025, 0.025, 0.0);
            }
            if (angle % 35 == 0) {
                level.m_8767_(darkSmoke, x, y, z, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }

        if (level.m_46467_() % 40L == 0L) {
            runConsoleCommand(server, level, "playsound minecraft:block.fire.ambient master @a[distance=..25] " + px + " " + py + " " + pz + " 0.35 0.7");
        }
    }

    private static void teleportPlayersThroughStrangePortal(MinecraftServer server, ServerLevel fromLevel, BlockPos fromPos, ServerLevel toLevel, BlockPos toPos, String destinationName) {
        // Same as teleportEntitiesThroughPortal but without the chat message.
        teleportEntitiesThroughPortal(server, fromLevel, fromPos, toLevel, toPos, destinationName, false);
    }

    private static void teleportEntitiesThroughPortal(MinecraftServer server, ServerLevel fromLevel, BlockPos fromPos, ServerLevel toLevel, BlockPos toPos, String destinationName, boolean notifyPlayers) {
        double px = fromPos.m_123341_() + 0.5;
        double py = fromPos.m_123342_() + 1.0;
        double pz = fromPos.m_123343_() + 0.5;

        // Узкая зона входа в портал.
        AABB portalBox = new AABB(px - 1.05, py - 1.35, pz - 1.05, px + 1.05, py + 1.35, pz + 1.05);

        // Iterates over a copy, so teleporting does not touch the list the query returned.
        List<Entity> entities = new ArrayList<>(fromLevel.m_6249_((Entity) null, portalBox, entity ->
                shouldPortalTeleportEntity(entity)
        ));

        for (Entity entity : entities) {
            // The filter also lets items, falling blocks and other living entities through, but
            // only ServerPlayer gets past this check.
            if (entity == null || !entity.m_6084_() || !(entity instanceof ServerPlayer)) continue;

            // The stored value is the tick when this player may next use any gateway. It is
            // written before the move, so a player arriving in another portal box is skipped for
            // 60 ticks.
            int cooldownUntil = GATEWAY_TELEPORT_COOLDOWN.getOrDefault(entity.m_20148_(), 0);
            if (server.m_129921_() < cooldownUntil) continue;
            GATEWAY_TELEPORT_COOLDOWN.put(entity.m_20148_(), server.m_129921_() + 60);

            double tx = toPos.m_123341_() + 0.5;
            double ty = toPos.m_123342_() + 1.0;
            double tz = toPos.m_123343_() + 0.5;
            // The value read here, before the move, is passed back to the player after it.
            Vec3 velocity = entity.m_20184_();

            if (entity instanceof ServerPlayer player) {
                toLevel.m_46865_(toPos);
                player.m_8999_(toLevel, tx, ty, tz, player.m_146908_(), player.m_146909_());
                player.f_19789_ = 0.0F;
                player.m_20256_(velocity);
                if (notifyPlayers) {
                    player.m_213846_(Component.m_237113_("§bПортал перенёс тебя в " + destinationName + " [" + toPos.m_123341_() + ", " + toPos.m_123342_() + ", " + toPos.m_123343_() + "]"));
                }
            }
        }
    }

    private static boolean shouldPortalTeleportEntity(Entity entity) {
        if (entity == null || entity.m_213877_()) return false;
        if (entity.m_20159_() || entity.m_20160_()) return false;
        return entity instanceof ServerPlayer
                || entity instanceof LivingEntity
                || entity instanceof ItemEntity
                || entity instanceof FallingBlockEntity;
    }

    /**
     * Null counts as forbidden.
     */
    private static boolean isForbiddenStrangeDimension(String dimension) {
        if (dimension == null) return true;

        // Lower-casing with Locale.ROOT makes the name matches independent of the default locale.
        String normalized = normalizeDimension(dimension).toLowerCase(Locale.ROOT);

        return isEternityDimension(normalized)
                || isMirrorDimension(normalized)
                || isVoidDimension(normalized)
                || isBattleworldDimension(normalized)
                || normalized.equals("infinity:soulworld")
                || normalized.equals("infinity:soul_world");
    }

    /**
     * Null level or position, another block, or no stored state mean not protected. Otherwise the
     * gateway is protected while powered, active or still closing.
     */
    public static boolean isSkyInvasionGatewayProtected(Level level, BlockPos pos) {
        if (level == null || pos == null) return false;

        BlockState blockState = level.m_8055_(pos);
        if (!blockState.m_60713_(ModBlocks.SKY_INVASION_GATEWAY.get())) return false;

        SkyInvasionState state = SKY_INVASION_STATES.get(pos);
        // handleSkyInvasionGatewayUse stores state under pos.m_7949_(), so that key is tried when
        // the raw position misses.
        if (state == null) state = SKY_INVASION_STATES.get(pos.m_7949_());
        if (state == null) return false;

        MinecraftServer server = level.m_7654_();
        // With no server, now is 0, so any positive closingUntilTick still counts as closing.
        int now = server != null ? server.m_129921_() : 0;
        return state.powered || state.active || state.closingUntilTick > now;
    }

    private static void handleSkyInvasionGatewayUse(ServerPlayer player, ServerLevel level, BlockPos pos, ItemStack hand) {
        loadGalaxySavedData(player.f_8924_);

        // Same key that isSkyInvasionGatewayProtected falls back to.
        SkyInvasionState state = SKY_INVASION_STATES.computeIfAbsent(pos.m_7949_(), ignored -> new SkyInvasionState());
        String id = idOfItem(hand);
        int now = player.f_8924_.m_129921_();
        // The portal counts as visible from opening until the closing deadline has passed.
        boolean portalVisibleOrActive = state.active || state.closingUntilTick > now;

        // ПКМ крадучись извлекает источник пространства.
        // Не требует скипетра. Работает только если портал закрыт.
        if (player.m_6144_()) {
            if (!state.powered) {
                player.m_213846_(Component.m_237113_("§eВ Небесном разломе нет Камня Пространства/Тессеракта."));
                return;
            }
            if (portalVisibleOrActive) {
                player.m_213846_(Component.m_237113_("§cСначала закрой Небесный разлом ПКМ Скипетром Локи и дождись закрытия."));
                return;
            }

            ItemStack extracted = createItemStackById(state.insertedItemId);
            // An empty or unknown insertedItemId falls back to a space stone, so extraction always
            // returns an item.
            if (extracted.m_41619_()) {
                extracted = createItemStackById("infinity:space_stone");
            }

            boolean added = player.m_150109_().m_36054_(extracted);
            if (!added) {
                player.m_36176_(extracted, false);
            }

            state.powered = false;
            state.active = false;
            state.insertedItemId = "";
            state.closingUntilTick = 0;
            state.openingStartedTick = 0;
            state.nextSpawnTick = 0;
            state.wavesRemaining = 0;
            state.dragonSpawned = false;

            // Ownership is recorded only if the stone reached the inventory. If it went through
            // m_36176_ instead, no owner is kept.
            if (added) INFINITY_GROUP_OWNER.put("Камень Пространства", player.m_20148_());
            else INFINITY_GROUP_OWNER.remove("Камень Пространства");
            markGalaxyDataDirty(player.f_8924_);

            player.m_213846_(Component.m_237113_("§bИсточник пространства извлечён из Небесного разлома."));
            runAsPlayer(player.f_8924_, player, "playsound minecraft:item.armor.equip_gold master @s ~ ~ ~ 0.8 1.3");
            return;
        }

        // ПКМ Камнем Пространства или Тессерактом вставляет источник.
        // Сам портал при этом НЕ открывается. Открыть его можно только обычным ПКМ пустой рукой.
        if (!hand.m_41619_() && (id.equals("infinity:space_stone") || id.equals("infinity:tesseract"))) {
            if (state.powered) {
                player.m_213846_(Component.m_237113_("§eВ Небесном разломе уже есть источник пространства."));
                return;
            }

            // Inserting only powers the gateway and clears all timers. Opening needs a separate
            // empty-hand use.
            state.powered = true;
            state.active = false;
            state.insertedItemId = id;
            state.nextSpawnTick = 0;
            state.wavesRemaining = 0;
            state.openingStartedTick = 0;
            state.closingUntilTick = 0;
            state.dragonSpawned = false;

            if (!player.m_7500_()) hand.m_41774_(1);

            // While the stone sits in the gateway, no player owns it.
            INFINITY_GROUP_OWNER.remove("Камень Пространства");
            markGalaxyDataDirty(player.f_8924_);

            player.m_213846_(Component.m_237113_("§bКамень Пространства вставлен в Небесный разлом."));
            player.m_213846_(Component.m_237113_("§7ПКМ пустой рукой — открыть вторжение. Закрыть можно только ПКМ Скипетром Локи."));

            runAsPlayer(player.f_8924_, player, "playsound minecraft:block.beacon.activate master @a[distance=..30] ~ ~ ~ 1 1.0");
            return;
        }

        if (!state.powered) {
            player.m_213846_(Component.m_237113_("§bНебесный разлом"));
            player.m_213846_(Component.m_237113_("§7Вставь Камень Пространства или Тессеракт, чтобы открыть портал вторжения."));
            return;
        }

        // ПКМ Скипетром Локи только закрывает уже видимый/активный разлом.
        // Без открытия портала скипетр ничего не делает.
        if (!hand.m_41619_() && id.equals("infinity:scepter")) {
            if (!portalVisibleOrActive) {
                player.m_213846_(Component.m_237113_("§7Небесный разлом уже закрыт."));
                return;
            }

            state.active = false;
            // 100 ticks, shown in the message as 5 seconds. getSkyInvasionPortalScale shrinks the
            // portal from 1.0 to 0.10 over this time.
            state.closingUntilTick = now + 100;
            state.nextSpawnTick = 0;
            state.wavesRemaining = 0;
            startSkyInvasionMobsDying(level, pos);
            markGalaxyDataDirty(player.f_8924_);

            player.m_213846_(Component.m_237113_("§7Скипетр Локи закрывает Небесный разлом. Портал схлопнется за 5 секунд."));
            runAsPlayer(player.f_8924_, player, "playsound minecraft:block.beacon.deactivate master @a[distance=..40] ~ ~ ~ 0.9 0.75");
            return;
        }

        // Once the portal is open or closing, only the scepter changes its state.
        if (portalVisibleOrActive) {
            player.m_213846_(Component.m_237113_("§cНебесный разлом можно закрыть только ПКМ Скипетром Локи."));
            return;
        }

        // Обычный ПКМ пустой рукой не тратит Камень Пространства.
        // Он только запускает вторжение.
        if (!hand.m_41619_()) {
            player.m_213846_(Component.m_237113_("§7ПКМ пустой рукой — открыть вторжение. Закрыть можно только Скипетром Локи."));
            return;
        }

        state.active = true;
        state.openingStartedTick = now;
        state.closingUntilTick = 0;
        // Spawning also waits for scale ≥ 0.72, which is reached 44 ticks after opening. The
        // 70-tick delay is therefore what sets the first wave.
        state.nextSpawnTick = now + 70;
        state.wavesRemaining = 0;
        state.dragonSpawned = false;

        player.m_213846_(Component.m_237113_("§5Небесный портал плавно открывается. Вторжение началось."));
        runAsPlayer(player.f_8924_, player, "playsound minecraft:entity.ender_dragon.growl master @a[distance=..80] ~ ~ ~ 1 0.8");

        markGalaxyDataDirty(player.f_8924_);
    }

    private static void handleSkyInvasionGateways(MinecraftServer server) {
        if (server == null) return;
        int tick = server.m_129921_();

        Iterator<Map.Entry<BlockPos, SkyInvasionState>> iterator = SKY_INVASION_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, SkyInvasionState> entry = iterator.next();
            BlockPos pos = entry.getKey();
            SkyInvasionState state = entry.getValue();

            ServerLevel level = null;
            for (ServerLevel candidate : server.m_129785_()) {
                BlockState blockState = candidate.m_8055_(pos);
                if (blockState.m_60713_(ModBlocks.SKY_INVASION_GATEWAY.get())) {
                    level = candidate;
                    break;
                }
            }

            // No level has the gateway block at this position, so the entry is dropped through the
            // iterator, which lets the loop continue.
            if (level == null) {
                iterator.remove();
                continue;
            }

            boolean visible = state.active || state.closingUntilTick > tick;
            // Unpowered and closed: every 20 ticks the invasion mobs around it are made to die.
            // Powered but closed: nothing happens.
            if (!state.powered && !visible) {
                // Камень извлечён и портал полностью закрыт: мобы вторжения гибнут, ничего не спавнится.
                if (tick % 20 == 0) startSkyInvasionMobsDying(level, pos);
                continue;
            }

            if (!visible) {
                continue;
            }

            double portalScale = getSkyInvasionPortalScale(server, state);
            if (tick % 5 == 0) {
                drawSkyInvasionBeamAndPortal(level, pos, portalScale);
            }

            if (state.active && portalScale >= 0.72 && tick % 80 == 0) {
                guideSkyInvasionLeviathans(server, level, pos);
            }

            // One wave every 140 ticks while active and at least 72% open. wavesRemaining is
            // incremented per wave and reset to 0 on insert, open and close.
            if (state.active && portalScale >= 0.72 && tick >= state.nextSpawnTick) {
                spawnSkyInvasionWave(server, level, pos, state);
                state.wavesRemaining++;
                state.nextSpawnTick = tick + 140;
                markGalaxyDataDirty(server);
            }
        }
    }

    /**
     * Closing takes priority over opening. 40 ticks left gives 0.40, and 30 ticks since opening
     * gives 0.50, both clamped to 0.10..1.0. An openingStartedTick of 0 is treated as not opening
     * and gives full size.
     */
    private static double getSkyInvasionPortalScale(MinecraftServer server, SkyInvasionState state) {
        if (server == null || state == null) return 1.0;
        int now = server.m_129921_();

        if (state.closingUntilTick > 0 && state.closingUntilTick > now) {
            double left = Math.max(0.0, state.closingUntilTick - now);
            return Math.max(0.10, Math.min(1.0, left / 100.0));
        }

        if (state.openingStartedTick > 0) {
            double age = Math.max(0.0, now - state.openingStartedTick);
            return Math.max(0.10, Math.min(1.0, age / 60.0));
        }

        return 1.0;
    }
}
