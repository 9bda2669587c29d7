package com.quavilio.galactus;

import com.quavilio.galactus.compat.ImmersivePortalsCompat;
import com.quavilio.galactus.entity.ModEntities;
import com.quavilio.galactus.entity.TaskmasterEntity;
import com.quavilio.galactus.item.ModBlocks;
import com.quavilio.galactus.item.ModItems;
import com.quavilio.galactus.world.SurturFortress;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.tree.CommandNode;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod("galaxy")
public class GalactusMod
{

    /**
     * Dimension key for galaxy:ego_planet. On server start, its build chunks are released if the
     * level exists.
     */
    private static final ResourceKey<Level> EGO_PLANET_DIMENSION = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("galaxy", "ego_planet"));
    private static final BlockPos BATTLEWORLD_EGO_CORE_POS = new BlockPos(0, 80, 0);
    /**
     * Last locate-access value sent to each player, used to resend the command tree only on
     * change.
     */
    private static final Map<UUID, Boolean> EXPLORER_COMPASS_COMMAND_STATE = new HashMap<>();
    private static final ResourceKey<Level> FIRE_GOD_ALTAR_DIMENSION = Level.f_46429_;
    private static boolean FIRE_GOD_ALTAR_GENERATED = false;
    private static final Map<UUID, UUID> VISION_PRIVATE_CHAT_TARGETS = new HashMap<>();
    private static final Map<UUID, VisionObservationState> VISION_OBSERVATIONS = new HashMap<>();
    private static boolean DOOMSDAY_BATTLEWORLD_ACTIVE = false;
    private static boolean DOOMSDAY_EGO_SALVATION_READY = false;
    private static UUID DOOMSDAY_CREATOR_UUID = null;
    /**
     * Live Doom anchor positions. When empty, the tip and Ego Core use move to the salvation step.
     */
    private static final Set<BlockPos> DOOMSDAY_REALITY_ANCHORS = new HashSet<>();

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public void onTaskmasterSpawnTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        if (level.f_46443_ || level.m_46791_() == Difficulty.PEACEFUL) return;
        if ((player.f_19797_ % 1200) != 0) return; // once per minute per player

        // Position within the 24000-tick day. Spawning is allowed only from 12500 to 23500
        // inclusive.
        long dayTime = level.m_46468_() % 24000L;
        if (dayTime < 12500L || dayTime > 23500L) return;
        if (!isTaskmasterBiome(level, player.m_20183_())) return;

        // 1/85 chance per check
        if (level.f_46441_.m_188503_(85) != 0) return;
        // At most one Taskmaster per area: the player's block box is inflated by 96 in every
        // direction.
        if (!level.m_45976_(TaskmasterEntity.class, new AABB(player.m_20183_()).m_82400_(96.0)).isEmpty()) return;

        // Up to 16 tries. dx and dz each fall in -28..28, and a pair is rejected only when both
        // are within 15. For example, (10, 20) is kept and (10, 12) is retried.
        for (int attempt = 0; attempt < 16; attempt++) {
            int dx = level.f_46441_.m_188503_(57) - 28;
            int dz = level.f_46441_.m_188503_(57) - 28;
            if (Math.abs(dx) < 16 && Math.abs(dz) < 16) continue;
            BlockPos searchPos = player.m_20183_().m_7918_(dx, 0, dz);
            if (!isTaskmasterBiome(level, searchPos)) continue;
            BlockPos spawnPos = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, searchPos);
            // Surface positions within 3 blocks of the level's minimum height are skipped.
            if (spawnPos.m_123342_() <= level.m_141937_() + 3) continue;
            net.minecraft.world.level.block.state.BlockState below = level.m_8055_(spawnPos.m_7495_());
            if (!below.m_60804_(level, spawnPos.m_7495_())) continue;

            TaskmasterEntity taskmaster = ModEntities.TASKMASTER.get().m_20615_(level);
            // A null entity ends the whole spawn check, not just this attempt.
            if (taskmaster == null) return;
            // Centres the entity on the block and gives it a random yaw from 0 to 360.
            taskmaster.m_7678_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5,
                    level.f_46441_.m_188501_() * 360.0F, 0.0F);
            // The first position that passes m_45786_ spawns the entity and ends the loop. If all
            // 16 fail, nothing spawns this minute.
            if (level.m_45786_(taskmaster)) {
                taskmaster.m_6518_(level, level.m_6436_(spawnPos),
                        net.minecraft.world.entity.MobSpawnType.NATURAL, null, null);
                level.m_7967_(taskmaster);
                return;
            }
        }
    }

    /**
     * Matches by substring of the biome path in any namespace, so "snowy_taiga" or "bamboo_jungle"
     * qualify. A biome without a registry id returns false.
     */
    private static boolean isTaskmasterBiome(ServerLevel level, BlockPos pos) {
        ResourceLocation biomeId = level.m_9598_()
                .m_175515_(net.minecraft.core.registries.Registries.f_256952_)
                .m_7981_(level.m_204166_(pos).m_203334_());
        if (biomeId == null) return false;
        String path = biomeId.m_135815_();
        return path.contains("forest") || path.contains("taiga") || path.contains("grove") || path.contains("jungle");
    }

    

    /**
     * Replaces the requirement on the root "locate" node so that permission level 2 or an Explorer
     * Compass in either hand grants access. Any failure, including a missing node or field, is
     * swallowed and leaves the existing requirement in place.
     */
    private static void patchLocateCommandRequirement(CommandDispatcher<CommandSourceStack> dispatcher) {
        try {
            CommandNode<CommandSourceStack> locateNode = dispatcher.getRoot().getChild("locate");
            if (locateNode == null) return;
            setCommandNodeRequirement(locateNode, source -> source.m_6761_(2) || sourceHasExplorerCompass(source));
        } catch (Throwable ignored) {}
    }

    /**
     * Brigadier keeps the requirement in a private final-less field named "requirement". If that
     * name is absent, the exception propagates to the caller, which ignores it.
     */
    private static void setCommandNodeRequirement(CommandNode<CommandSourceStack> node, Predicate<CommandSourceStack> requirement) throws ReflectiveOperationException {
        Field requirementField = CommandNode.class.getDeclaredField("requirement");
        requirementField.setAccessible(true);
        requirementField.set(node, requirement);
    }

    /**
     * Any throwable while resolving the source as a player, such as a non-player source, counts as
     * not holding a compass.
     */
    private static boolean sourceHasExplorerCompass(CommandSourceStack source) {
        try {
            ServerPlayer player = source.m_81375_();
            return hasExplorerCompassInHands(player);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean hasExplorerCompassInHands(ServerPlayer player) {
        return isExplorerCompassItem(player.m_21205_()) || isExplorerCompassItem(player.m_21206_());
    }

    private static boolean isExplorerCompassItem(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_150930_(ModItems.EXPLORER_COMPASS.get());
    }

    /**
     * Every 10 ticks this recomputes locate access and resends the command tree only when access
     * changes. A player's first check always sends, because the previous value is null. This keeps
     * the client's command list in step with the compass-based requirement.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public void onExplorerCompassCommandAccessTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_9236_().f_46443_) return;
        if ((player.f_19797_ % 10) != 0) return;

        boolean canUseLocate = player.m_20310_(2) || hasExplorerCompassInHands(player);
        Boolean previous = EXPLORER_COMPASS_COMMAND_STATE.put(player.m_20148_(), canUseLocate);
        if (previous == null || previous != canUseLocate) {
            player.m_284548_().m_7654_().m_129892_().m_82095_(player);
        }
    }

    /**
     * Drops the player's entries, including chat-target links where they are the key or the
     * target. An active observation is ended through stopVisionObservation, not just removed from
     * the map.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public void onExplorerCompassLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        java.util.UUID playerId = event.getEntity().m_20148_();
        EXPLORER_COMPASS_COMMAND_STATE.remove(playerId);
        VISION_PRIVATE_CHAT_TARGETS.remove(playerId);
        VISION_PRIVATE_CHAT_TARGETS.entrySet().removeIf(entry -> entry.getValue().equals(playerId));
        if (event.getEntity() instanceof ServerPlayer player && VISION_OBSERVATIONS.containsKey(playerId)) {
            stopVisionObservation(player, false);
        } else {
            VISION_OBSERVATIONS.remove(playerId);
        }
    }

    /**
     * Runs every 10 ticks while the battleworld is active. The tip below runs every 40 ticks,
     * which is always also a multiple of 10.
     */
    @net.minecraftforge.eventbus.api.SubscribeEvent
    public void onDoomsdayBattleworldPlayerTick(net.minecraftforge.event.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_9236_().f_46443_ || player.f_8924_ == null) return;
        if (!DOOMSDAY_BATTLEWORLD_ACTIVE) return;
        if ((player.f_19797_ % 10) != 0) return;

        enforceBattleworldLock(player.f_8924_, player, false);
        handleBattleworldDoomEmpowerment(player);

        if (player.f_19797_ % 40 == 0 && isBattleworldDimension(player.m_9236_().m_46472_().m_135782_().toString())) {
            String battleworldTip = DOOMSDAY_REALITY_ANCHORS.isEmpty()
                    ? "Мир Битв нестабилен. Принеси Ядро Эго в центр и открой портал."
                    : "Мир Битв Дума активен. Разрушь Якоря Реальности: " + DOOMSDAY_REALITY_ANCHORS.size();
            runAsPlayer(player.f_8924_, player, "title @s actionbar {\"text\":\"" + battleworldTip + "\",\"color\":\"dark_green\",\"bold\":true}");
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public void onDoomsdayBattleworldLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (DOOMSDAY_BATTLEWORLD_ACTIVE && player.f_8924_ != null) {
            enforceBattleworldLock(player.f_8924_, player, true);
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public void onDoomRealityAnchorBreak(net.minecraftforge.event.level.BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!event.getState().m_60713_(ModBlocks.DOOM_REALITY_ANCHOR.get())) return;

        // Stored anchors are matched by value, so the broken position must equal the one saved in
        // the set.
        BlockPos pos = event.getPos().m_7949_();
        // Only tracked anchors count. Breaking an untracked anchor block changes no state.
        if (DOOMSDAY_REALITY_ANCHORS.remove(pos)) {
            markGalaxyDataDirty(level.m_7654_());
            int left = DOOMSDAY_REALITY_ANCHORS.size();
            level.m_7654_().m_6846_().m_240416_(Component.m_237113_("§2Якорь Реальности Дума разрушен. Осталось: §a" + left), false);

            if (DOOMSDAY_CREATOR_UUID != null) {
                ServerPlayer doom = level.m_7654_().m_6846_().m_11259_(DOOMSDAY_CREATOR_UUID);
                if (doom != null) {
                    handleBattleworldDoomEmpowerment(doom);
                    if (left > 0) {
                        doom.m_213846_(Component.m_237113_("§cРеальность больше не полностью подчиняется Думу. Сила снижена. Осталось якорей: §e" + left));
                    } else {
                        doom.m_213846_(Component.m_237113_("§7Все Якоря Реальности разрушены. Сила Дума вернулась к обычному уровню."));
                    }
                }
            }

            level.m_8767_(ParticleTypes.f_123812_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(new DustParticleOptions(new Vector3f(0.0f, 0.95f, 0.22f), 2.4f), pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 140, 1.4, 1.1, 1.4, 0.05);

            // The last anchor starts the salvation phase, but only while the battleworld is still
            // active.
            if (left <= 0 && DOOMSDAY_BATTLEWORLD_ACTIVE) {
                activateBattleworldEgoSalvationPhase(level.m_7654_(), "§aВсе Якоря Реальности разрушены. Принесите предмет Ядро Эго в центр Мира Битв, чтобы открыть большой портал домой.");
            }
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public void onBattleworldEgoCoreItemUse(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Main hand only, so one use does not run once per hand.
        if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;

        ItemStack stack = event.getItemStack();
        if (tryActivateBattleworldEgoCoreItem(player, level, stack)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public void onBattleworldEgoCoreItemUseOnBlock(net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;

        ItemStack stack = player.m_21120_(net.minecraft.world.InteractionHand.MAIN_HAND);
        if (tryActivateBattleworldEgoCoreItem(player, level, stack)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    /**
     * Returns true whenever the Ego Core is used in an active battleworld, even when refused
     * because anchors remain or the player is too far. The caller then cancels the item's normal
     * use in every such case.
     */
    private static boolean tryActivateBattleworldEgoCoreItem(ServerPlayer player, ServerLevel level, ItemStack stack) {
        if (player == null || level == null) return false;
        if (!DOOMSDAY_BATTLEWORLD_ACTIVE) return false;
        if (!isBattleworldDimension(level.m_46472_().m_135782_().toString())) return false;
        if (stack == null || stack.m_41619_() || !stack.m_150930_(ModItems.EGO_CORE.get())) return false;
        if (!DOOMSDAY_REALITY_ANCHORS.isEmpty()) {
            player.m_213846_(Component.m_237113_("§cПредмет Ядро Эго не может пробить контроль Дума, пока держатся Якоря Реальности. Осталось: §e" + DOOMSDAY_REALITY_ANCHORS.size()));
            level.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 45, 0.7, 0.7, 0.7, 0.03);
            return true;
        }
        // The ready flag is set the first time the core is used with no anchors left, whether or
        // not the player is close enough.
        if (!DOOMSDAY_EGO_SALVATION_READY) {
            DOOMSDAY_EGO_SALVATION_READY = true;
        }
        // 324 is 18 squared. An offset of (12, 13) gives 313, which is close enough, and (15, 12)
        // gives 369, which is too far.
        BlockPos portalCenter = BATTLEWORLD_EGO_CORE_POS;
        double dx = player.m_20185_() - (portalCenter.m_123341_() + 0.5);
        double dz = player.m_20189_() - (portalCenter.m_123343_() + 0.5);
        // must be within 18 blocks horizontally of the center
        if ((dx * dx + dz * dz) > 324.0) {
            player.m_213846_(Component.m_237113_("§cЯдро Эго должно быть использовано у центрального фокуса Мира Битв."));
            player.m_213846_(Component.m_237113_("§7Иди к центру арены и нажми ПКМ с предметом Ядро Эго."));
            return true;
        }
        // The stack is consumed only when ability flag f_35937_ is off.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        openBattleworldExitPortal(level.m_7654_(), player);
        return true;
    }

    private static boolean isDoomMaskItem(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_150930_(ModItems.DOOM_MASK.get());
    }

    /**
     * Removes enchantment f_44975_, writing the map back only if it was present, and clears the
     * "GalaxyDoomMaskLocked" tag if the stack has one.
     */
    private static void lockDoomMask(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(stack);
        if (enchantments.remove(Enchantments.f_44975_) != null) {
            EnchantmentHelper.m_44865_(enchantments, stack);
        }
        if (stack.m_41783_() != null) {
            stack.m_41783_().m_128473_("GalaxyDoomMaskLocked");
        }
    }

    private static void lockDoomMaskIfWorn(ServerPlayer player) {
        if (player == null) return;
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        if (isDoomMaskItem(head)) {
            lockDoomMask(head);
        }
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        ImmersivePortalsCompat.removeOrphanedGalaxyPortals(event.getServer());
        loadGalaxySavedData(event.getServer());
        ensureNecroswordStructure(event.getServer());
        SurturFortress.ensure(event.getServer());
        getOrCreateDoomAltar(event.getServer());
        ServerLevel fireGodLevel = event.getServer().m_129880_(FIRE_GOD_ALTAR_DIMENSION);
        // Generates only when the level exists and the flag is not yet set, then sets the flag so
        // later starts in this process skip it.
        if (fireGodLevel != null && !FIRE_GOD_ALTAR_GENERATED) {
            generateFireGodAltar(fireGodLevel);
            FIRE_GOD_ALTAR_GENERATED = true;
        }
        ServerLevel egoLevel = event.getServer().m_129880_(EGO_PLANET_DIMENSION);
        if (egoLevel != null) {
            releaseEgoBuildChunks(egoLevel);
        }
    }

}
