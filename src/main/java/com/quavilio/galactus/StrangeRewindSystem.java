/*
 * Keeps a rolling history of the loaded world and plays it backwards while a qualifying player
 * holds a rewind. The history covers players, other living entities, dropped item entities,
 * replaced block states, and mob and player deaths. At the end of every server tick, signal tags
 * become casts and stale casts are ended. If no cast is active, a sample is taken on even ticks.
 * Otherwise the world is rewound to a target that moves one tick further back per held tick. All
 * state is static, keyed mostly by UUID, and pruned every tick to a window measured from the
 * earliest active cast. The applyingRewind flag stops block hooks from recording the world's own
 * rewind writes as new history.
 */
package com.quavilio.galactus;

import com.quavilio.galactus.network.GalaxyNetwork;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StrangeRewindSystem {
    /**
     * Tag that requests a rewind. consumeSignals strips it every tick, so a cast survives only
     * while the tag is re-added at least every SIGNAL_GRACE ticks.
     */
    public static final String REWIND_SIGNAL_TAG = "galaxy_strange_supreme_rewind";
    /**
     * Added when a cast starts, re-added every held tick if missing, and removed when
     * refreshActiveCasts ends the cast.
     */
    public static final String REWIND_RENDER_TAG = "galaxy_strange_rewind_active";

    /**
     * Also caps how far back one cast can reach (startTick minus 1200) and how wide each Timeline
     * may grow from its newest sample.
     */
    private static final int HISTORY_TICKS = 20 * 60; // Sixty seconds of history.
    /**
     * Samples land only on even ticks, so findAtOrBefore for an odd target returns the sample one
     * tick earlier.
     */
    private static final int SAMPLE_INTERVAL = 2;
    /**
     * A signal accepted at tick 100 keeps the cast alive through tick 103; at tick 104 the gap is
     * 4, which is over the grace, so the cast ends.
     */
    private static final int SIGNAL_GRACE = 3;

    /**
     * Tick of each caster's most recent accepted signal, read by refreshActiveCasts to time out
     * casts.
     */
    private static final Map<UUID, Integer> LAST_SIGNAL = new HashMap<>();
    /**
     * At most one cast per caster UUID. computeIfAbsent in consumeSignals creates it on the first
     * accepted signal.
     */
    private static final Map<UUID, RewindCast> ACTIVE_CASTS = new HashMap<>();

    private static final Map<UUID, Timeline<LivingSnapshot>> LIVING = new HashMap<>();
    private static final Map<UUID, Timeline<PlayerSnapshot>> PLAYERS = new HashMap<>();
    private static final Map<UUID, ItemTimeline> ITEMS = new HashMap<>();
    /**
     * Maps a historical item UUID to the UUID of the entity a rewind spawned in its place. Later
     * rewinds then move that entity instead of spawning another copy.
     */
    private static final Map<UUID, UUID> ITEM_REPLACEMENTS = new HashMap<>();
    /**
     * Serialized copy of each mob at death, used to respawn mobs whose death lies after a rewind
     * target.
     */
    private static final Map<UUID, MobDeathRecord> MOB_DEATHS = new HashMap<>();
    /**
     * One record per player; a later death replaces the earlier one.
     */
    private static final Map<UUID, PlayerDeathRecord> PLAYER_DEATHS = new HashMap<>();
    /**
     * Snapshot and protection counts queued for a player who was dead when a rewind ran, consumed
     * by onPlayerRespawn.
     */
    private static final Map<UUID, PendingPlayerRestore> PENDING_PLAYER_RESTORES = new HashMap<>();
    /**
     * Appended with the current tick, so ticks are non-decreasing from front to back. prune pops
     * from the front and restoreBlocks walks from the back until it reaches the target.
     */
    private static final Deque<BlockChange> BLOCK_CHANGES = new ArrayDeque<>();
    /**
     * Last tick at which each position's prior state was captured, so only the first change per
     * position per tick is logged.
     */
    private static final Map<BlockLocation, Integer> LAST_BLOCK_CHANGE_TICK = new HashMap<>();

    /**
     * True while a rewind or a deferred player restore is writing to the world. The block capture
     * hooks return early so those writes do not become new history.
     */
    private static boolean applyingRewind;

    private StrangeRewindSystem() {
    }

    /**
     * Runs at the END phase. consumeSignals runs before refreshActiveCasts, so a signal accepted
     * this tick already counts as fresh. While any cast is active, no samples are recorded; each
     * cast's requested target is clamped to its start minus HISTORY_TICKS, and the earliest target
     * of all casts wins. Example: a cast started at 5000 asks for 4970 after 30 held ticks, and
     * for max(3800, 3500) = 3800 after 1500 held ticks.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server == null) return;

        int now = server.m_129921_();
        consumeSignals(server, now);
        refreshActiveCasts(server, now);

        if (ACTIVE_CASTS.isEmpty()) {
            if (now % SAMPLE_INTERVAL == 0 && shouldKeepHistory(server)) {
                recordWholeLoadedWorld(server, now);
            }
        } else {
            int targetTick = Integer.MAX_VALUE;
            Set<UUID> casters = new HashSet<>();
            for (RewindCast cast : ACTIVE_CASTS.values()) {
                cast.heldTicks++;
                // heldTicks is incremented before use, so the first held tick already reaches one
                // tick before the start.
                int requested = Math.max(cast.startTick - HISTORY_TICKS, cast.startTick - cast.heldTicks);
                targetTick = Math.min(targetTick, requested);
                casters.add(cast.casterId);
            }
            // The whole rewind is reapplied every held tick, each time to a target one tick
            // earlier, starting from whatever state the world is in now.
            if (targetTick != Integer.MAX_VALUE) rewindWholeLoadedWorld(server, targetTick, casters);
        }

        // Runs during casts too; prune measures from the earliest cast start so the history a cast
        // can still reach is kept.
        prune(now);
    }

    /**
     * HIGHEST priority lets this handler see the death first. For a player, either the temporal
     * loop cancels the death, or the death position is recorded for later grave removal. For any
     * other living entity, a serialized copy is kept so a rewind can bring it back.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event == null || event.getEntity().m_9236_().f_46443_) return;
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        MinecraftServer server = level.m_7654_();
        if (server == null) return;
        int now = server.m_129921_();

        if (entity instanceof ServerPlayer player) {
            // When the loop triggers, the death is canceled and no death record is written.
            if (GalactusMod.tryTriggerStrangeTemporalLoopOnDeath(player)) {
                event.setCanceled(true);
                return;
            }
            PLAYER_DEATHS.put(player.m_20148_(), new PlayerDeathRecord(now, level.m_46472_(), player.m_20183_()));
            return;
        }

        try {
            CompoundTag tag = new CompoundTag();
            // Nothing is stored when the save call returns false; otherwise a copy of the tag goes
            // into the record.
            if (entity.m_20223_(tag)) {
                MOB_DEATHS.put(entity.m_20148_(), new MobDeathRecord(entity.m_20148_(), level.m_46472_(), now, tag.m_6426_()));
            }
        } catch (Throwable ignored) {
            // Entities that fail to serialize are not recorded.
        }
    }

    /**
     * Applies the snapshot that a rewind queued while this player was dead. remove() makes it
     * apply once. The flag is held so block writes during the restore are not logged.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PendingPlayerRestore pending = PENDING_PLAYER_RESTORES.remove(player.m_20148_());
        if (pending == null) return;

        applyingRewind = true;
        try {
            pending.snapshot.apply(player.f_8924_, player, pending.protection);
            removeServerEssentialsGrave(player.f_8924_, player.m_20148_(), pending.death);
        } finally {
            applyingRewind = false;
        }
    }

    /**
     * The block entity is read at call time and saved with the previous state, so restoreBlocks
     * can load its data back. Nothing is recorded while no supreme player is online.
     */
    private static void recordBlockChange(ServerLevel level, BlockPos pos, BlockState previous) {
        if (!shouldKeepHistory(level.m_7654_())) return;
        CompoundTag blockEntityTag = null;
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity != null) blockEntityTag = blockEntity.m_187480_();
        BLOCK_CHANGES.addLast(new BlockChange(level.m_7654_().m_129921_(), level.m_46472_(), pos.m_7949_(), previous, blockEntityTag));
    }

    /**
     * LOWEST priority means cancellations by other handlers are already visible. A break is
     * treated as a change to the default air state.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!event.isCanceled() && event.getLevel() instanceof ServerLevel level) {
            captureBlockBeforeChange(level, event.getPos(), Blocks.f_50016_.m_49966_());
        }
    }

    /**
     * Forge posts the place event once the block is set, so the state it replaced comes from the
     * snapshot.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Rewind writes and canceled placements are ignored.
        if (applyingRewind || event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) return;
        BlockState replaced = event.getBlockSnapshot().getReplacedBlock();
        // Uses the snapshot's replaced state directly instead of captureBlockBeforeChange, because
        // the level already holds the placed block. Placing an identical state records nothing.
        if (!replaced.equals(event.getPlacedBlock())) recordBlockChange(level, event.getPos(), replaced);
    }

    /**
     * Records the state at pos before it is replaced, at most once per position and tick.
     */
    public static void captureBlockBeforeChange(ServerLevel level, BlockPos pos, BlockState replacement) {
        // Can be called from outside this class before a block is changed. Null arguments, rewind
        // writes and the absence of a supreme player all make it return without recording.
        if (applyingRewind || level == null || pos == null || replacement == null) return;
        if (!shouldKeepHistory(level.m_7654_())) return;
        BlockState previous = level.m_8055_(pos);
        // A change to the same state is not a change.
        if (previous == replacement || previous.equals(replacement)) return;
        int now = level.m_7654_().m_129921_();
        BlockLocation key = new BlockLocation(level.m_46472_(), pos.m_7949_());
        // put updates the tick even when the capture is skipped. A second change at the same
        // position and tick is dropped, so the log keeps the state from before the first one.
        // Example: stone to dirt to air within tick 500 records only stone.
        Integer previousCaptureTick = LAST_BLOCK_CHANGE_TICK.put(key, now);
        if (previousCaptureTick != null && previousCaptureTick == now) return;
        recordBlockChange(level, pos, previous);
    }

    /**
     * The signal tag is stripped from every player who carries it, qualifying or not, so a
     * rejected signal is simply discarded.
     */
    private static void consumeSignals(MinecraftServer server, int now) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_19880_().contains(REWIND_SIGNAL_TAG)) continue;
            player.m_20137_(REWIND_SIGNAL_TAG);
            if (!isSupremeStrange(player) || !GalactusMod.hasEquippedEyeOfAgamotto(player)) continue;

            UUID id = player.m_20148_();
            LAST_SIGNAL.put(id, now);
            // The lambda runs only when no cast exists for this player. Tagging, client sync and
            // the start sound therefore happen once per cast, and startTick is the tick of the
            // first accepted signal.
            ACTIVE_CASTS.computeIfAbsent(id, ignored -> {
                player.m_20049_(REWIND_RENDER_TAG);
                GalaxyNetwork.syncStrangeTemporalCast(player, true);
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.8F, 1.28F);
                return new RewindCast(id, now);
            });
        }
    }

    /**
     * Ends a cast when its player is offline, fails the liveness, loadout or Eye check, or has not
     * signalled within SIGNAL_GRACE ticks. An online player also gets the render tag removed, a
     * sync and a closing sound. Surviving casts get their render tag restored if missing and a
     * sound every 8 ticks.
     */
    private static void refreshActiveCasts(MinecraftServer server, int now) {
        Iterator<Map.Entry<UUID, RewindCast>> iterator = ACTIVE_CASTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, RewindCast> entry = iterator.next();
            UUID id = entry.getKey();
            ServerPlayer player = server.m_6846_().m_11259_(id);
            // The MIN_VALUE / 2 default keeps now - lastSignal from overflowing while still
            // exceeding the grace. With now at 1000 the gap is 1073742824; MIN_VALUE itself would
            // wrap to a negative gap.
            int lastSignal = LAST_SIGNAL.getOrDefault(id, Integer.MIN_VALUE / 2);
            if (player == null || !player.m_6084_() || !isSupremeStrange(player) || !GalactusMod.hasEquippedEyeOfAgamotto(player) || now - lastSignal > SIGNAL_GRACE) {
                if (player != null) {
                    player.m_20137_(REWIND_RENDER_TAG);
                    GalaxyNetwork.syncStrangeTemporalCast(player, false);
                    player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.6F, 1.12F);
                }
                iterator.remove();
                // Dropping the signal entry together with the cast means a later signal starts a
                // fresh cast with a new startTick.
                LAST_SIGNAL.remove(id);
                continue;
            }

            if (!player.m_19880_().contains(REWIND_RENDER_TAG)) player.m_20049_(REWIND_RENDER_TAG);
            if (now % 8 == 0) player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 0.45F, 0.62F);
        }
    }

    /**
     * Gates both world sampling and block logging. With no supreme player online, nothing new is
     * recorded, though prune still trims old data.
     */
    private static boolean shouldKeepHistory(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (isSupremeStrange(player)) return true;
        }
        return false;
    }

    /**
     * Requires both the loaded-power tag and a persistent loadout value of exactly 1.
     */
    private static boolean isSupremeStrange(ServerPlayer player) {
        if (player == null) return false;
        if (!player.m_19880_().contains("galaxy_strange_power_loaded")) return false;
        return player.getPersistentData().m_128451_("GalaxyStrangeLoadout") == 1;
    }

    /**
     * Walks every entity in every loaded level and pushes one sample per entity into the matching
     * timeline. Players are checked before LivingEntity, so a player never lands in LIVING. Mobs
     * that leave loaded levels get no new samples.
     */
    private static void recordWholeLoadedWorld(MinecraftServer server, int now) {
        Set<UUID> seenItems = new HashSet<>();
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (!entity.m_6084_()) continue;
                if (entity instanceof ServerPlayer player) {
                    PLAYERS.computeIfAbsent(player.m_20148_(), ignored -> new Timeline<>()).push(PlayerSnapshot.capture(player, now));
                } else if (entity instanceof LivingEntity living) {
                    LIVING.computeIfAbsent(living.m_20148_(), ignored -> new Timeline<>()).push(LivingSnapshot.capture(living, now));
                } else if (entity instanceof ItemEntity item) {
                    UUID id = item.m_20148_();
                    seenItems.add(id);
                    ItemTimeline timeline = ITEMS.computeIfAbsent(id, ignored -> new ItemTimeline());
                    timeline.push(ItemSnapshot.capture(item, now));
                    // An item seen again is treated as present, even if an earlier pass marked it
                    // removed.
                    timeline.removedTick = Integer.MAX_VALUE;
                }
            }
        }

        // Items that were tracked but are no longer present are marked as removed at this tick.
        for (Map.Entry<UUID, ItemTimeline> entry : ITEMS.entrySet()) {
            ItemTimeline timeline = entry.getValue();
            if (timeline == null || timeline.snapshots.isEmpty() || seenItems.contains(entry.getKey())) continue;
            // removedTick is set once, to the first sampling tick where the item was missing.
            // Example: last seen at 400 and missing at 402 gives removedTick 402, so rewinds to
            // 400 keep it and rewinds to 402 remove it.
            if (timeline.removedTick == Integer.MAX_VALUE && timeline.lastSeenTick() < now) timeline.removedTick = now;
        }
    }

    /**
     * Restores, in order: graves of deaths after the target, blocks, non-caster players,
     * non-player living entities, mobs that died after the target, and dropped items. Casters are
     * never rewound. Items they gained since the target are kept out of what others get back or
     * what reappears on the ground. The flag is cleared in finally even if a step throws.
     */
    private static void rewindWholeLoadedWorld(MinecraftServer server, int targetTick, Set<UUID> casters) {
        applyingRewind = true;
        try {
            for (Map.Entry<UUID, PlayerDeathRecord> entry : PLAYER_DEATHS.entrySet()) {
                // A death at exactly the target tick keeps its grave.
                if (entry.getValue() == null || targetTick >= entry.getValue().tick) continue;
                // The death lies after the target tick, so its grave is removed.
                removeServerEssentialsGrave(server, entry.getKey(), entry.getValue());
            }

            restoreBlocks(server, targetTick);

            // One protection object is shared by every player and item below. Its counts go down
            // as they are consumed, so each acquired item is held back once overall, not once per
            // player.
            InventoryProtection casterAcquisitions = new InventoryProtection();
            for (UUID casterId : casters) {
                ServerPlayer caster = server.m_6846_().m_11259_(casterId);
                Timeline<PlayerSnapshot> casterTimeline = PLAYERS.get(casterId);
                PlayerSnapshot oldCaster = casterTimeline == null ? null : casterTimeline.findAtOrBefore(targetTick);
                // A caster with no sample at or before the target adds nothing to the protection.
                if (caster != null && oldCaster != null) {
                    casterAcquisitions.addPositiveDelta(caster, oldCaster);
                }
            }

            for (ServerPlayer original : new ArrayList<>(server.m_6846_().m_11314_())) {
                Timeline<PlayerSnapshot> timeline = PLAYERS.get(original.m_20148_());
                if (timeline == null) continue;
                PlayerSnapshot snapshot = timeline.findAtOrBefore(targetTick);
                // Casters keep their current state; only other players with history are rewound.
                if (snapshot == null || casters.contains(original.m_20148_())) continue;

                ServerPlayer player = original;
                PlayerDeathRecord death = PLAYER_DEATHS.get(player.m_20148_());
                // A player who is dead now, with a death after the target, cannot be moved yet.
                // The restore is queued with its own copy of the protection counts so later
                // consumption in this pass does not change them.
                if (death != null && targetTick < death.tick && (!player.m_6084_() || player.m_21224_())) {
                    // Dead players get their snapshot applied once they respawn.
                    PENDING_PLAYER_RESTORES.put(player.m_20148_(), new PendingPlayerRestore(snapshot, casterAcquisitions.copy(), death));
                    removeServerEssentialsGrave(server, player.m_20148_(), death);
                    continue;
                }

                snapshot.apply(server, player, casterAcquisitions);

                // A player who has already respawned from a death after the target also loses that
                // grave.
                if (death != null && targetTick < death.tick) {
                    removeServerEssentialsGrave(server, player.m_20148_(), death);
                }
            }

            // A second pass after the snapshots are applied removes graves once more.
            for (Map.Entry<UUID, PlayerDeathRecord> entry : PLAYER_DEATHS.entrySet()) {
                if (entry.getValue() != null && targetTick < entry.getValue().tick) {
                    removeServerEssentialsGrave(server, entry.getKey(), entry.getValue());
                }
            }

            // Built after players are restored and before mobs are revived, so it lists only
            // entities that are alive before any resurrection.
            Map<UUID, LivingEntity> currentLiving = new HashMap<>();
            for (ServerLevel level : server.m_129785_()) {
                for (Entity entity : level.m_8583_()) {
                    if (entity instanceof LivingEntity living && !(living instanceof ServerPlayer) && living.m_6084_()) {
                        currentLiving.put(living.m_20148_(), living);
                    }
                }
            }

            // Only entities still present are moved back; missing ones are handled by the death
            // records below.
            for (Map.Entry<UUID, Timeline<LivingSnapshot>> entry : LIVING.entrySet()) {
                LivingSnapshot snapshot = entry.getValue().findAtOrBefore(targetTick);
                if (snapshot == null) continue;
                LivingEntity living = currentLiving.get(entry.getKey());
                if (living != null) {
                    snapshot.apply(server, living);
                }
            }

            // Resurrect old mob deaths only if a live entity with the original UUID was not still present.
            for (MobDeathRecord death : new ArrayList<>(MOB_DEATHS.values())) {
                // restored makes each record revive its mob once. Deaths at or before the target,
                // and mobs whose UUID is still alive, are skipped.
                if (death == null || death.restored || targetTick >= death.deathTick || currentLiving.containsKey(death.entityId)) continue;
                ServerLevel level = server.m_129880_(death.dimension);
                if (level == null) continue;
                try {
                    Timeline<LivingSnapshot> history = LIVING.get(death.entityId);
                    LivingSnapshot livingSnapshot = history == null ? null : history.findAtOrBefore(targetTick);
                    // With a sample at or before the target, the revive tag uses that sample's
                    // health over the death tag; otherwise the death tag is copied unchanged.
                    CompoundTag reviveTag = livingSnapshot == null
                            ? death.saved.m_6426_()
                            : livingSnapshot.reviveTag(death.saved);
                    Entity restored = EntityType.m_20645_(reviveTag, level, Function.identity());
                    if (restored != null) {
                        level.m_7967_(restored);
                        if (livingSnapshot != null && restored instanceof LivingEntity restoredLiving) {
                            // After the entity is added, the sample moves it from its death
                            // position back to where it stood at the target.
                            livingSnapshot.apply(server, restoredLiving);
                        }
                        death.restored = true;
                    }
                } catch (Throwable ignored) {
                    // A mob that cannot be recreated stays dead.
                }
            }

            // Collected after mobs are revived, from every loaded level, keyed by the live
            // entity's UUID.
            Map<UUID, ItemEntity> currentItems = new HashMap<>();
            for (ServerLevel level : server.m_129785_()) {
                for (Entity entity : level.m_8583_()) {
                    if (entity instanceof ItemEntity item && item.m_6084_()) currentItems.put(item.m_20148_(), item);
                }
            }

            for (Map.Entry<UUID, ItemTimeline> entry : ITEMS.entrySet()) {
                UUID historicalId = entry.getKey();
                ItemTimeline timeline = entry.getValue();
                if (timeline == null || timeline.snapshots.isEmpty()) continue;
                UUID effectiveId = ITEM_REPLACEMENTS.getOrDefault(historicalId, historicalId);
                ItemEntity current = currentItems.get(effectiveId);
                int firstTick = timeline.firstTick();
                // An item exists from its first sample up to, but not including, removedTick.
                // Example: with firstTick 400 and removedTick 600, target 399 removes the entity
                // and forgets the mapping, while target 600 removes it but keeps the mapping.
                if (targetTick < firstTick || targetTick >= timeline.removedTick) {
                    // The item did not exist at the target tick.
                    if (current != null) current.m_146870_();
                    if (targetTick < firstTick) ITEM_REPLACEMENTS.remove(historicalId);
                    continue;
                }

                ItemSnapshot snapshot = timeline.findAtOrBefore(targetTick);
                if (snapshot == null) continue;
                int suppressedCount = 0;
                if (current == null || !current.m_6084_() || !effectiveId.equals(historicalId)) {
                    // Respawned items and their replacements hold the stack minus the amount the
                    // caster has acquired since the target tick.
                    suppressedCount = casterAcquisitions.suppressHistoricalItem(snapshot.stack);
                    // Example: a 10-item snapshot with 4 matching items acquired respawns holding
                    // 6. With 12 acquired, 10 are suppressed and the item is removed, leaving 2 in
                    // the protection.
                    if (suppressedCount >= snapshot.stack.m_41613_()) {
                        if (current != null) current.m_146870_();
                        continue;
                    }
                }
                if (current == null || !current.m_6084_()) {
                    ServerLevel level = server.m_129880_(snapshot.dimension);
                    if (level == null) continue;
                    ItemStack restoredStack = snapshot.stack.m_41777_();
                    restoredStack.m_41774_(suppressedCount);
                    ItemEntity restored = new ItemEntity(level, snapshot.position.f_82479_, snapshot.position.f_82480_, snapshot.position.f_82481_, restoredStack);
                    restored.m_20256_(snapshot.motion);
                    level.m_7967_(restored);
                    ITEM_REPLACEMENTS.put(historicalId, restored.m_20148_());
                    current = restored;
                }
                // apply writes the full snapshot stack, so a suppressed count is subtracted again
                // afterwards.
                snapshot.apply(server, current);
                if (suppressedCount > 0) {
                    ItemStack adjusted = snapshot.stack.m_41777_();
                    adjusted.m_41774_(suppressedCount);
                    current.m_32045_(adjusted);
                }
            }
        } finally {
            applyingRewind = false;
        }
    }

    /**
     * Removes the first grave block near the death position that belongs to the owner (or has no owner), empties its
     * container and clears ServerEssentials' active-grave entry for the owner.
     */
    private static void removeServerEssentialsGrave(MinecraftServer server, UUID owner, PlayerDeathRecord death) {
        ServerLevel level = server.m_129880_(death.dimension);
        if (level == null) return;
        // Searches 13 by 13 columns, from 5 below to 8 above the death position: 13 * 13 * 14 =
        // 2366 positions. Stops at the first grave found.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                for (int dy = -5; dy <= 8; dy++) {
                    BlockPos pos = death.position.m_7918_(dx, dy, dz);
                    // Positions that fail the level's m_46805_ check are skipped.
                    if (!level.m_46805_(pos)) continue;
                    String blockId = BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(pos).m_60734_()).toString();
                    // Accepts the exact grave id and any namespace whose path ends in grave or
                    // grave_block.
                    if (!"serveressentials:grave".equals(blockId) && !blockId.endsWith(":grave") && !blockId.endsWith(":grave_block")) continue;
                    BlockEntity blockEntity = level.m_7702_(pos);
                    // With no block entity, an empty tag has no Owner, so the grave counts as
                    // unowned and is removed.
                    CompoundTag saved = blockEntity == null ? new CompoundTag() : blockEntity.m_187480_();
                    if (saved.m_128403_("Owner") && !owner.equals(saved.m_128342_("Owner"))) continue;
                    if (blockEntity instanceof Container container) {
                        // The container's slots are emptied first, then the block entity and the
                        // block are removed.
                        for (int slot = 0; slot < container.m_6643_(); slot++) container.m_6836_(slot, ItemStack.f_41583_);
                        container.m_6596_();
                    }
                    level.m_46747_(pos);
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    // The external manager's entry is cleared only when a grave block was actually
                    // removed.
                    forgetServerEssentialsActiveGrave(owner);
                    return;
                }
            }
        }
    }

    /**
     * Looks up a static map in the grave mod's manager class by reflection and removes the owner's
     * key. Any failure, including a missing class or field, is swallowed.
     */
    private static void forgetServerEssentialsActiveGrave(UUID owner) {
        try {
            Class<?> manager = Class.forName("ru.pepeworld.serveressentials.GraveManager");
            Field field = manager.getDeclaredField("ACTIVE_DEATH_GRAVES");
            field.setAccessible(true);
            Object value = field.get(null);
            if (value instanceof Map<?, ?> map) map.remove(owner);
        } catch (Throwable ignored) {
            // ServerEssentials is unavailable or its grave registry could not be accessed.
        }
    }

    /**
     * Walks the log from newest to oldest and writes each previous state, so a position changed
     * several times ends at its oldest logged state after the target. Example: changes at 510
     * (previous stone) and 520 (previous dirt) with target 505 write dirt, then stone. Entries are
     * not removed, so every held tick writes them again.
     */
    private static void restoreBlocks(MinecraftServer server, int targetTick) {
        Iterator<BlockChange> iterator = BLOCK_CHANGES.descendingIterator();
        while (iterator.hasNext()) {
            BlockChange change = iterator.next();
            if (change.tick <= targetTick) break;
            ServerLevel level = server.m_129880_(change.dimension);
            if (level == null || !level.m_46805_(change.pos)) continue;
            level.m_7731_(change.pos, change.previous, 3);
            // Saved block entity data is loaded into the block entity created for the restored
            // state, then marked changed.
            if (change.blockEntityTag != null) {
                BlockEntity blockEntity = level.m_7702_(change.pos);
                if (blockEntity != null) {
                    blockEntity.m_142466_(change.blockEntityTag.m_6426_());
                    blockEntity.m_6596_();
                }
            }
        }
    }

    /**
     * Jumps back 160 ticks in one call, clamped at tick 0, using the same rewind path with this
     * player as the only caster. No cast or signal is needed.
     */
    public static void rewindEightSeconds(MinecraftServer server, ServerPlayer caster) {
        if (server == null || caster == null) return;
        rewindWholeLoadedWorld(server, Math.max(0, server.m_129921_() - 160), Set.of(caster.m_20148_()));
    }

    /**
     * The target is clamped to between 0 and the current tick, so a future tick rewinds to now.
     */
    public static void rewindToTick(MinecraftServer server, ServerPlayer caster, int targetTick) {
        if (server == null || caster == null) return;
        int now = server.m_129921_();
        rewindWholeLoadedWorld(server, Math.max(0, Math.min(targetTick, now)), Set.of(caster.m_20148_()));
    }

    private static void prune(int now) {
        // The cutoff leaves 20 ticks of slack beyond the history window, measured from the earliest
        // active cast's start tick, or from now when no cast is active. For example, at tick 5000
        // with no cast anything older than 3780 is dropped.
        int reference = now;
        for (RewindCast cast : ACTIVE_CASTS.values()) reference = Math.min(reference, cast.startTick);
        int minimum = reference - HISTORY_TICKS - 20;
        pruneTimelines(LIVING, minimum);
        pruneTimelines(PLAYERS, minimum);
        Iterator<Map.Entry<UUID, ItemTimeline>> itemIt = ITEMS.entrySet().iterator();
        while (itemIt.hasNext()) {
            Map.Entry<UUID, ItemTimeline> entry = itemIt.next();
            entry.getValue().prune(minimum);
            if (entry.getValue().snapshots.isEmpty()) {
                ITEM_REPLACEMENTS.remove(entry.getKey());
                itemIt.remove();
            }
        }
        // Records older than the cutoff are dropped, so a death outside the window can no longer
        // be undone.
        MOB_DEATHS.values().removeIf(record -> record == null || record.deathTick < minimum);
        PLAYER_DEATHS.entrySet().removeIf(entry -> entry.getValue().tick < minimum);
        while (!BLOCK_CHANGES.isEmpty() && BLOCK_CHANGES.peekFirst().tick < minimum) BLOCK_CHANGES.removeFirst();
        // Positions idle past the cutoff are forgotten, which keeps the dedup map from growing
        // without bound.
        LAST_BLOCK_CHANGE_TICK.entrySet().removeIf(entry -> entry.getValue() < minimum);
    }

    /**
     * Trims each timeline and removes any that become empty, so entities with no samples left drop
     * out of the map.
     */
    private static <T extends TimedSnapshot> void pruneTimelines(Map<UUID, Timeline<T>> timelines, int minimum) {
        Iterator<Map.Entry<UUID, Timeline<T>>> iterator = timelines.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Timeline<T>> entry = iterator.next();
            entry.getValue().prune(minimum);
            if (entry.getValue().isEmpty()) iterator.remove();
        }
    }

    /**
     * Supplies the tick that Timeline uses for ordering, replacement and pruning.
     */
    private interface TimedSnapshot {
        int tick();
    }

    /**
     * Samples are held oldest first, in push order. Callers push with the current tick, so ticks
     * do not decrease along the deque.
     */
    private static class Timeline<T extends TimedSnapshot> {
        final Deque<T> snapshots = new ArrayDeque<>();

        /**
         * A sample at the same tick as the newest replaces it. The oldest samples are then dropped
         * while they trail the new one by more than HISTORY_TICKS. Example: newest 2000 drops 799,
         * since 1201 exceeds 1200, but keeps 800.
         */
        void push(T snapshot) {
            if (snapshot == null) return;
            T last = snapshots.peekLast();
            if (last != null && last.tick() == snapshot.tick()) snapshots.removeLast();
            snapshots.addLast(snapshot);
            while (!snapshots.isEmpty() && snapshot.tick() - snapshots.peekFirst().tick() > HISTORY_TICKS) snapshots.removeFirst();
        }

        /**
         * Scans from the newest sample. With samples at 100, 102 and 104, target 103 returns 102;
         * target 99 returns null.
         */
        T findAtOrBefore(int targetTick) {
            Iterator<T> iterator = snapshots.descendingIterator();
            while (iterator.hasNext()) {
                T snapshot = iterator.next();
                if (snapshot.tick() <= targetTick) return snapshot;
            }
            return null;
        }

        /**
         * Removes only samples strictly older than minimumTick.
         */
        void prune(int minimumTick) {
            while (!snapshots.isEmpty() && snapshots.peekFirst().tick() < minimumTick) snapshots.removeFirst();
        }

        boolean isEmpty() {
            return snapshots.isEmpty();
        }
    }

    /**
     * removedTick stays at MAX_VALUE while the item is present. An empty timeline reports
     * MAX_VALUE from firstTick, so any target counts as before the item existed.
     */
    private static final class ItemTimeline extends Timeline<ItemSnapshot> {
        int removedTick = Integer.MAX_VALUE;

        int firstTick() {
            return snapshots.isEmpty() ? Integer.MAX_VALUE : snapshots.peekFirst().tick;
        }

        int lastSeenTick() {
            return snapshots.isEmpty() ? Integer.MIN_VALUE : snapshots.peekLast().tick;
        }
    }

    /**
     * heldTicks counts the server ticks this cast has been processed, and with startTick sets the
     * cast's rewind target.
     */
    private static final class RewindCast {
        final UUID casterId;
        final int startTick;
        int heldTicks;

        private RewindCast(UUID casterId, int startTick) {
            this.casterId = casterId;
            this.startTick = startTick;
        }
    }

    /**
     * Records position, motion, rotations, health, air and fire time for a non-player living
     * entity.
     */
    private static final class LivingSnapshot implements TimedSnapshot {
        final int tick;
        final ResourceKey<Level> dimension;
        final Vec3 position;
        final Vec3 motion;
        final float yRot;
        final float xRot;
        final float bodyRot;
        final float headRot;
        final float health;
        final int air;
        final int fireTicks;

        private LivingSnapshot(int tick, ResourceKey<Level> dimension, Vec3 position, Vec3 motion, float yRot, float xRot, float bodyRot, float headRot, float health, int air, int fireTicks) {
            this.tick = tick;
            this.dimension = dimension;
            this.position = position;
            this.motion = motion;
            this.yRot = yRot;
            this.xRot = xRot;
            this.bodyRot = bodyRot;
            this.headRot = headRot;
            this.health = health;
            this.air = air;
            this.fireTicks = fireTicks;
        }

        static LivingSnapshot capture(LivingEntity living, int now) {
            return new LivingSnapshot(now, living.m_9236_().m_46472_(), living.m_20182_(), living.m_20184_(), living.m_146908_(), living.m_146909_(), living.f_20883_, living.m_6080_(), living.m_21223_(), living.m_20146_(), living.m_20094_());
        }

        /**
         * Copies the death tag, then sets health to at least 0.5 from the sample and clears the
         * death and hurt timers and the Dead flag, so the recreated entity is not loaded as dying.
         */
        CompoundTag reviveTag(CompoundTag deathTag) {
            CompoundTag tag = deathTag.m_6426_();
            tag.m_128350_("Health", Math.max(0.5F, health));
            tag.m_128376_("DeathTime", (short) 0);
            tag.m_128376_("HurtTime", (short) 0);
            tag.m_128379_("Dead", false);
            return tag;
        }

        /**
         * Entities whose level does not match the sample's dimension are not moved.
         */
        void apply(MinecraftServer server, LivingEntity living) {
            ServerLevel targetLevel = server.m_129880_(dimension);
            if (targetLevel == null) return;
            // Entities that changed dimension are left where they are.
            if (living.m_9236_().m_46472_() != dimension) return;
            living.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
            living.m_20256_(motion);
            living.m_146922_(yRot);
            living.m_146926_(xRot);
            living.m_5618_(bodyRot);
            living.m_5616_(headRot);
            living.m_20301_(air);
            living.f_19789_ = 0.0F;
            living.f_19864_ = true;
            if (fireTicks > 0) living.m_7311_(fireTicks); else living.m_20095_();
            // Health is clamped between 0.5 and the current maximum: a sample of 30 with maximum
            // 20 gives 20, and 0 gives 0.5.
            living.m_21153_(Math.max(0.5F, Math.min(health, living.m_21233_())));
        }

        @Override
        public int tick() {
            return tick;
        }
    }

    /**
     * Captures a player's full restorable state: location, vitals, food, selected slot,
     * experience, inventory as NBT, the carried stack and copies of active effects.
     */
    private static final class PlayerSnapshot implements TimedSnapshot {
        final int tick;
        final ResourceKey<Level> dimension;
        final Vec3 position;
        final Vec3 motion;
        final float yRot;
        final float xRot;
        final float health;
        final int air;
        final int fireTicks;
        final int food;
        final float saturation;
        final int selectedSlot;
        final int experienceLevel;
        final int totalExperience;
        final float experienceProgress;
        final ListTag inventory;
        final ItemStack carried;
        final List<MobEffectInstance> effects;

        private PlayerSnapshot(int tick, ResourceKey<Level> dimension, Vec3 position, Vec3 motion, float yRot, float xRot, float health, int air, int fireTicks, int food, float saturation, int selectedSlot, int experienceLevel, int totalExperience, float experienceProgress, ListTag inventory, ItemStack carried, List<MobEffectInstance> effects) {
            this.tick = tick;
            this.dimension = dimension;
            this.position = position;
            this.motion = motion;
            this.yRot = yRot;
            this.xRot = xRot;
            this.health = health;
            this.air = air;
            this.fireTicks = fireTicks;
            this.food = food;
            this.saturation = saturation;
            this.selectedSlot = selectedSlot;
            this.experienceLevel = experienceLevel;
            this.totalExperience = totalExperience;
            this.experienceProgress = experienceProgress;
            this.inventory = inventory;
            this.carried = carried;
            this.effects = effects;
        }

        /**
         * The inventory list and every effect are copied at capture. Health below 0.5 is stored as
         * 0.5.
         */
        static PlayerSnapshot capture(ServerPlayer player, int now) {
            ListTag inventory = player.m_150109_().m_36026_(new ListTag());
            List<MobEffectInstance> effects = new ArrayList<>();
            for (MobEffectInstance effect : player.m_21220_()) effects.add(new MobEffectInstance(effect));
            FoodData foodData = player.m_36324_();
            return new PlayerSnapshot(now, player.m_9236_().m_46472_(), player.m_20182_(), player.m_20184_(), player.m_146908_(), player.m_146909_(), Math.max(0.5F, player.m_21223_()), player.m_20146_(), player.m_20094_(), foodData.m_38702_(), foodData.m_38722_(), player.m_150109_().f_35977_, player.f_36078_, player.f_36079_, player.f_36080_, inventory.m_6426_(), player.f_36096_.m_142621_().m_41777_(), effects);
        }

        /**
         * Reloads the saved inventory with no protection counts applied.
         */
        void applyInventory(ServerPlayer player) {
            applyInventory(player, null);
        }

        /**
         * Takes pre-reload counts, clears the inventory and loads a copy of the saved list. The
         * protection then compares before and after counts. The selected slot is clamped to 0 to
         * 8, and the carried stack is set from a copy, so the snapshot can be applied again later.
         */
        void applyInventory(ServerPlayer player, InventoryProtection protection) {
            if (player == null) return;
            StackAmounts before = StackAmounts.capture(player);
            player.m_150109_().m_6211_();
            player.m_150109_().m_36035_(inventory.m_6426_());
            if (protection != null) protection.removeProtectedReturns(player, before);
            player.m_150109_().f_35977_ = Math.max(0, Math.min(8, selectedSlot));
            player.f_36096_.m_142503_(carried.m_41777_());
            player.m_150109_().m_6596_();
            player.f_36095_.m_38946_();
            player.f_36096_.m_38946_();
        }

        /**
         * Does nothing if the saved dimension's level is absent. Otherwise the player is moved
         * there first, then vitals, inventory, effects and experience are set, and health is set
         * last with the same 0.5-to-maximum clamp.
         */
        void apply(MinecraftServer server, ServerPlayer player, InventoryProtection protection) {
            if (player == null) return;
            ServerLevel targetLevel = server.m_129880_(dimension);
            if (targetLevel == null) return;
            player.m_8999_(targetLevel, position.f_82479_, position.f_82480_, position.f_82481_, yRot, xRot);
            player.m_20256_(motion);
            player.f_19789_ = 0.0F;
            player.f_19864_ = true;
            player.m_20301_(air);
            if (fireTicks > 0) player.m_7311_(fireTicks); else player.m_20095_();
            player.m_36324_().m_38705_(food);
            player.m_36324_().m_38717_(saturation);
            applyInventory(player, protection);
            // Every current effect is removed, then copies of the saved ones are added, so effects
            // gained after the target do not survive.
            for (MobEffectInstance current : new ArrayList<>(player.m_21220_())) player.m_21195_(current.m_19544_());
            for (MobEffectInstance effect : effects) player.m_7292_(new MobEffectInstance(effect));
            player.f_36078_ = experienceLevel;
            player.f_36079_ = totalExperience;
            player.f_36080_ = experienceProgress;
            player.m_21153_(Math.max(0.5F, Math.min(health, player.m_21233_())));
        }

        @Override
        public int tick() {
            return tick;
        }
    }

    /**
     * Totals item counts per kind, merging stacks that ItemStack.m_150942_ matches. Lookup is a
     * linear scan.
     */
    private static final class StackAmounts {
        final List<StackAmount> entries = new ArrayList<>();

        static StackAmounts capture(ServerPlayer player) {
            StackAmounts result = new StackAmounts();
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                result.add(player.m_150109_().m_8020_(slot));
            }
            return result;
        }

        /**
         * Parses each saved tag back into a stack before counting it.
         */
        static StackAmounts capture(ListTag savedInventory) {
            StackAmounts result = new StackAmounts();
            for (int i = 0; i < savedInventory.size(); i++) {
                result.add(ItemStack.m_41712_(savedInventory.m_128728_(i)));
            }
            return result;
        }

        /**
         * Null and empty stacks are ignored. The first stack of a kind is copied and kept as that
         * kind's key.
         */
        void add(ItemStack stack) {
            if (stack == null || stack.m_41619_()) return;
            StackAmount entry = find(stack);
            if (entry == null) entries.add(new StackAmount(stack.m_41777_(), stack.m_41613_()));
            else entry.count += stack.m_41613_();
        }

        int count(ItemStack stack) {
            StackAmount entry = find(stack);
            return entry == null ? 0 : entry.count;
        }

        StackAmount find(ItemStack stack) {
            for (StackAmount entry : entries) {
                if (ItemStack.m_150942_(entry.stack, stack)) return entry;
            }
            return null;
        }
    }

    private static final class StackAmount {
        final ItemStack stack;
        int count;

        StackAmount(ItemStack stack, int count) {
            this.stack = stack;
            this.count = count;
        }
    }

    /**
     * remaining holds items the casters gained since the target, and givenByCaster holds items
     * they lost. Both counts go down as rewound players and items use them.
     */
    private static final class InventoryProtection {
        final StackAmounts remaining = new StackAmounts();
        final StackAmounts givenByCaster = new StackAmounts();

        /**
         * Example: 5 diamonds at the target and 8 now adds 3 to remaining. 4 arrows at the target
         * and 1 now adds 3 to givenByCaster.
         */
        void addPositiveDelta(ServerPlayer caster, PlayerSnapshot oldSnapshot) {
            StackAmounts current = StackAmounts.capture(caster);
            StackAmounts old = StackAmounts.capture(oldSnapshot.inventory);

            for (StackAmount entry : current.entries) {
                int acquired = entry.count - old.count(entry.stack);
                if (acquired <= 0) continue;
                ItemStack delta = entry.stack.m_41777_();
                delta.m_41764_(acquired);
                remaining.add(delta);
            }

            // Items the caster has lost since the target snapshot.
            for (StackAmount entry : old.entries) {
                int given = entry.count - current.count(entry.stack);
                if (given <= 0) continue;
                ItemStack delta = entry.stack.m_41777_();
                delta.m_41764_(given);
                givenByCaster.add(delta);
            }
        }

        /**
         * Runs after a player's inventory is reloaded. Items the reload brought back beyond the
         * player's pre-rewind count are removed, up to the caster's gains. Example: 2 diamonds
         * before the reload and 5 after, with 3 protected, removes 3 and leaves 2.
         */
        void removeProtectedReturns(ServerPlayer player, StackAmounts before) {
            StackAmounts restored = StackAmounts.capture(player);

            for (StackAmount protectedEntry : remaining.entries) {
                if (protectedEntry.count <= 0) continue;
                int returnedByRewind = restored.count(protectedEntry.stack) - before.count(protectedEntry.stack);
                int toRemove = Math.min(protectedEntry.count, Math.max(0, returnedByRewind));
                if (toRemove <= 0) continue;
                removeFromInventory(player, protectedEntry.stack, toRemove);
                protectedEntry.count -= toRemove;
            }

            // Items the reload took away that a caster had given out are added back, up to the
            // given count. Example: 4 arrows before the reload and 1 after, with 3 given, adds 3
            // back.
            for (StackAmount given : givenByCaster.entries) {
                if (given.count <= 0) continue;
                int receivedAfterTarget = before.count(given.stack) - restored.count(given.stack);
                int toKeep = Math.min(given.count, Math.max(0, receivedAfterTarget));
                if (toKeep <= 0) continue;
                ItemStack preserved = given.stack.m_41777_();
                preserved.m_41764_(toKeep);
                addToInventory(player, preserved);
                given.count -= toKeep;
            }
        }

        /**
         * Takes up to the stack's count from the matching remaining entry and returns how many
         * were taken; 0 when nothing matches.
         */
        int suppressHistoricalItem(ItemStack stack) {
            StackAmount entry = remaining.find(stack);
            if (entry == null || entry.count <= 0) return 0;
            int suppressed = Math.min(entry.count, stack.m_41613_());
            entry.count -= suppressed;
            return suppressed;
        }

        /**
         * Copies every entry with its current count into new stacks, so the copy and the original
         * are consumed independently.
         */
        InventoryProtection copy() {
            InventoryProtection result = new InventoryProtection();
            for (StackAmount entry : remaining.entries) {
                ItemStack stack = entry.stack.m_41777_();
                stack.m_41764_(entry.count);
                result.remaining.add(stack);
            }
            for (StackAmount entry : givenByCaster.entries) {
                ItemStack stack = entry.stack.m_41777_();
                stack.m_41764_(entry.count);
                result.givenByCaster.add(stack);
            }
            return result;
        }

        /**
         * Shrinks matching slots in slot order until count is reached. If the inventory holds
         * fewer, it removes what is there.
         */
        private static void removeFromInventory(ServerPlayer player, ItemStack match, int count) {
            int remaining = count;
            for (int slot = 0; slot < player.m_150109_().m_6643_() && remaining > 0; slot++) {
                ItemStack stack = player.m_150109_().m_8020_(slot);
                if (stack.m_41619_() || !ItemStack.m_150942_(stack, match)) continue;
                int removed = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(removed);
                remaining -= removed;
            }
        }

        /**
         * Adds a copy to the inventory; whatever the add leaves in that copy is dropped by the
         * player.
         */
        private static void addToInventory(ServerPlayer player, ItemStack stack) {
            ItemStack remaining = stack.m_41777_();
            player.m_150109_().m_36054_(remaining);
            if (!remaining.m_41619_()) player.m_36176_(remaining, false);
        }
    }

    /**
     * State of one dropped item entity: location, motion, a stack copy, fire time and the UUID of
     * the m_19749_ entity if any.
     */
    private static final class ItemSnapshot implements TimedSnapshot {
        final int tick;
        final ResourceKey<Level> dimension;
        final Vec3 position;
        final Vec3 motion;
        final ItemStack stack;
        final int fireTicks;
        final UUID owner;

        private ItemSnapshot(int tick, ResourceKey<Level> dimension, Vec3 position, Vec3 motion, ItemStack stack, int fireTicks, UUID owner) {
            this.tick = tick;
            this.dimension = dimension;
            this.position = position;
            this.motion = motion;
            this.stack = stack;
            this.fireTicks = fireTicks;
            this.owner = owner;
        }

        static ItemSnapshot capture(ItemEntity item, int now) {
            Entity owner = item.m_19749_();
            return new ItemSnapshot(now, item.m_9236_().m_46472_(), item.m_20182_(), item.m_20184_(), item.m_32055_().m_41777_(), item.m_20094_(), owner == null ? null : owner.m_20148_());
        }

        /**
         * Does nothing for a null item or when the item's level differs from the saved dimension.
         * Otherwise it sets position, motion, a fresh copy of the stack and fire time.
         */
        void apply(MinecraftServer server, ItemEntity item) {
            if (item == null) return;
            ServerLevel targetLevel = server.m_129880_(dimension);
            if (targetLevel == null || item.m_9236_().m_46472_() != dimension) return;
            item.m_6021_(position.f_82479_, position.f_82480_, position.f_82481_);
            item.m_20256_(motion);
            item.m_32045_(stack.m_41777_());
            item.f_19789_ = 0.0F;
            item.f_19864_ = true;
            if (fireTicks > 0) item.m_7311_(fireTicks); else item.m_20095_();
        }

        @Override
        public int tick() {
            return tick;
        }
    }

    /**
     * restored is set after a successful revive, so each record brings its mob back once.
     */
    private static final class MobDeathRecord {
        final UUID entityId;
        final ResourceKey<Level> dimension;
        final int deathTick;
        final CompoundTag saved;
        boolean restored;

        private MobDeathRecord(UUID entityId, ResourceKey<Level> dimension, int deathTick, CompoundTag saved) {
            this.entityId = entityId;
            this.dimension = dimension;
            this.deathTick = deathTick;
            this.saved = saved;
        }
    }

    /**
     * Tick, dimension and block position of a player's death, used to find and remove the grave
     * near that spot.
     */
    private record PlayerDeathRecord(int tick, ResourceKey<Level> dimension, BlockPos position) {
    }

    /**
     * protection is a copy taken when the restore was queued, so its counts are this player's
     * alone.
     */
    private record PendingPlayerRestore(PlayerSnapshot snapshot, InventoryProtection protection, PlayerDeathRecord death) {
    }

    /**
     * blockEntityTag is null when no block entity stood at the position when the change was
     * logged.
     */
    private record BlockChange(int tick, ResourceKey<Level> dimension, BlockPos pos, BlockState previous, CompoundTag blockEntityTag) {
    }

    /**
     * Key for the per-tick dedup map; record equality compares both dimension and position.
     */
    private record BlockLocation(ResourceKey<Level> dimension, BlockPos pos) {
    }
}
