package com.quavilio.galactus;
import com.quavilio.galactus.item.ModItems;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Objective;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Mod entry point. It blocks Infinity Stone use near a Vision suppressor, handles pulling the Mind
 * Stone out of a trapped Vision, and runs gauntlet thefts. All state lives in static maps keyed by
 * player UUID, held in memory only.
 */
@Mod("galaxy")
public class GalactusMod {
    // Vision state tracking per player.
    private static final Map<UUID, Boolean> VISION_HUMAN_STATE = new HashMap<>();
    private static final Map<UUID, String> VISION_STATE = new HashMap<>();
    /**
     * Keyed by the thief's UUID, so each thief has at most one theft running; the value holds the
     * victim's UUID.
     */
    private static final Map<UUID, InfinityGauntletTheft> INFINITY_GAUNTLET_THEFTS = new HashMap<>();

    @SubscribeEvent
    public void onStoneAbilityRightClick(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack held = player.m_21120_(event.getHand());
        // The right-click check uses the hand from the event, while the left-click check below
        // looks only at the main-hand stack.
        if (isNearVisionStoneSuppressor(player) && isSuppressedInfinityStoneStack(held)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("§eВижн подавляет способности этого Камня Бесконечности."));
        }
    }

    @SubscribeEvent
    public void onStoneAbilityLeftClick(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack held = player.m_21205_();
        if (isNearVisionStoneSuppressor(player) && isSuppressedInfinityStoneStack(held)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("§eВижн подавляет способности этого Камня Бесконечности."));
        }
    }


    @SubscribeEvent
    public void onVisionStoneExtract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof ServerPlayer target)) return;
        if (player.m_9236_().m_5776_()) return;

        boolean hasVisionTag = target.m_19880_().contains("galaxy_vision_mind_stone_active")
                || target.m_19880_().contains("galaxy_vision_powered")
                || target.m_19880_().contains("galaxy_vision_trapped");
        if (!hasVisionTag) return;

        // Any of the three tags passes the check above, but extraction goes on only for the
        // trapped tag.
        boolean visibleVision = target.m_19880_().contains("galaxy_vision_trapped");
        if (!visibleVision) return;

        // Reach limit of 2.35 blocks, tighter than the 2.75 used for gauntlet theft.
        if (player.m_20270_(target) > 2.35D) {
            player.m_213846_(Component.m_237113_("§cПодойди ближе к пойманному Вижну."));
            return;
        }

        if (!player.m_6144_()) {
            player.m_213846_(Component.m_237113_("§eЧтобы изъять Камень Разума, зажми Shift и нажми ПКМ по пойманному Вижну."));
            return;
        }

        ItemStack mainHand = player.m_21205_();
        // The main hand must be empty before anything is taken from the target.
        if (!mainHand.m_41619_()) {
            player.m_213846_(Component.m_237113_("§cОсвободи руку, чтобы изъять Камень Разума."));
            return;
        }

        // The stone is removed from the target before the player's inventory is tried, so from
        // here it ends up either in the inventory or dropped.
        ItemStack recoveredMindStone = removeMindStoneFromCuriosHeadSlot(target);
        if (recoveredMindStone.m_41619_()) {
            player.m_213846_(Component.m_237113_("§cНе удалось найти Камень Разума в слоте головы Вижна."));
            return;
        }

        // Ownership is recorded only when the stone lands in the inventory; a dropped stone leaves
        // the existing owner entry unchanged.
        boolean placed = player.m_150109_().m_36054_(recoveredMindStone);
        if (!placed) {
            player.m_36176_(recoveredMindStone, false);
        } else {
            // This key must match the group name of the mind stone entry in
            // INFINITY_STONE_THEFT_DEFINITIONS.
            INFINITY_GROUP_OWNER.put("Камень Разума", player.m_20148_());
        }

        deactivateVision(target);

        player.m_213846_(Component.m_237113_("§6Ты изъял Камень Разума у §e" + target.m_36316_().getName()));
        target.m_213846_(Component.m_237113_("§cУ тебя изъяли Камень Разума. Сила Вижна исчезла."));

        runAsPlayer(player.f_8924_, target, "particle minecraft:flash ~ ~1 ~ 0 0 0 0 1 force");
        runAsPlayer(player.f_8924_, target, "particle minecraft:smoke ~ ~1 ~ 0.9 1.4 0.9 0.05 120 force");
        runAsPlayer(player.f_8924_, target, "playsound minecraft:block.beacon.deactivate master @a[distance=..30] ~ ~ ~ 1 0.8");

        // Cancelled last, so every early return above leaves the interaction to run normally.
        event.setCanceled(true);
    }

    private static ServerPlayer findOtherVision(MinecraftServer server, ServerPlayer current) {
        if (server != null) return null;
        if (server == null) return null;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_20148_().equals(current.m_20148_())) continue;
            if (player.m_19880_().contains("galaxy_vision_mind_stone_active")
                    || player.m_19880_().contains("galaxy_vision_powered")
                    || player.m_19880_().contains("galaxy_vision_disguise")) {
                return player;
            }
        }
        return null;
    }

    private static void deactivateVision(ServerPlayer player) {
        runAsPlayer(player.f_8924_, player, "superpower remove galaxy:vision @s");
        runAsPlayer(player.f_8924_, player, "superpower remove galaxy:vision_disguise @s");
        runAsPlayer(player.f_8924_, player, "superpower remove galaxy:vision_trapped @s");

        player.m_20137_("galaxy_vision_mind_stone_active");
        player.m_20137_("galaxy_vision_powered");
        player.m_20137_("galaxy_vision_human");
        player.m_20137_("galaxy_vision_disguise");
        player.m_20137_("galaxy_vision_forced");
        player.m_20137_("galaxy_vision_shielding");
        player.m_20137_("galaxy_vision_trapped");

        // Iterates over a copy because tags are removed inside the loop.
        Set<String> tagsToRemove = new HashSet<>(player.m_19880_());
        for (String tag : tagsToRemove) {
            if (tag.startsWith("galaxy_vision_name_") || tag.startsWith("galaxy_vision_skin_")) {
                player.m_20137_(tag);
            }
        }

        VISION_HUMAN_STATE.remove(player.m_20148_());
        VISION_STATE.remove(player.m_20148_());
    }

    private static final Map<UUID, IntentionalActivity> INFINITY_ACTIVITY = new HashMap<>();
    /**
     * Tick of each player's last damage. A missing entry reads as -1, so it never interrupts a
     * theft.
     */
    private static final Map<UUID, Long> INFINITY_LAST_DAMAGE = new HashMap<>();
    private static final Map<UUID, Long> INFINITY_THEFT_COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Long> INFINITY_THEFT_IMMUNITY = new HashMap<>();
    /**
     * Stone group name mapped to the UUID of its latest holder.
     */
    private static final Map<String, UUID> INFINITY_GROUP_OWNER = new HashMap<>();

    /**
     * Advances every running theft by one step. A theft lasts 140 ticks and sends a progress
     * message every 20 ticks.
     */
    private static void tickInfinityGauntletThefts(MinecraftServer server) {
        if (INFINITY_GAUNTLET_THEFTS.isEmpty()) return;
        long now = server.m_129783_().m_46467_();
        // Iterates over a copy because finished or aborted thefts are removed inside the loop.
        for (Map.Entry<UUID, InfinityGauntletTheft> entry : new ArrayList<>(INFINITY_GAUNTLET_THEFTS.entrySet())) {
            ServerPlayer thief = server.m_6846_().m_11259_(entry.getKey());
            ServerPlayer victim = server.m_6846_().m_11259_(entry.getValue().ownerId());
            // Aborts if either player is gone or dead, they are in different levels, the hold is
            // more than 4 ticks old, they are over 2.75 blocks apart, or the thief's main hand is
            // not the extractor. It also aborts if either player took damage, or the victim acted
            // on purpose, after the theft started.
            if (thief == null || victim == null || !thief.m_6084_() || !victim.m_6084_()
                    || thief.m_9236_() != victim.m_9236_()
                    || !thief.m_6144_()
                    || now - entry.getValue().lastHoldTick() > 4L
                    || thief.m_20270_(victim) > 2.75D
                    || !thief.m_21205_().m_150930_(ModItems.INFINITY_STONE_EXTRACTOR.get())
                    || INFINITY_LAST_DAMAGE.getOrDefault(thief.m_20148_(), -1L) > entry.getValue().startTick()
                    || INFINITY_LAST_DAMAGE.getOrDefault(victim.m_20148_(), -1L) > entry.getValue().startTick()
                    || INFINITY_ACTIVITY.get(victim.m_20148_()) != null && INFINITY_ACTIVITY.get(victim.m_20148_()).lastIntentionalTick() > entry.getValue().startTick()) {
                // The thief may be null here; the victim is never told about the abort.
                if (thief != null) thief.m_5661_(Component.m_237113_("§cИзвлечение камней прервано."), true);
                INFINITY_GAUNTLET_THEFTS.remove(entry.getKey());
                continue;
            }
            ItemStack gauntlet = findInfinityGauntlet(victim);
            if (gauntlet.m_41619_() || !gauntletHasStealableStone(victim, gauntlet)) {
                thief.m_5661_(Component.m_237113_("§cВ перчатке больше нет доступных камней."), true);
                INFINITY_GAUNTLET_THEFTS.remove(entry.getKey());
                continue;
            }
            long elapsed = now - entry.getValue().startTick();
            if (elapsed >= 140L) {
                stealInfinityGauntletStones(thief, victim, gauntlet);
                INFINITY_GAUNTLET_THEFTS.remove(entry.getKey());
            } else if (elapsed % 20L == 0L) {
                // Capped at 99 so 100% never shows before the theft completes. For example,
                // elapsed 120 gives 12000 / 140 = 85%.
                int percent = (int) Math.min(99L, elapsed * 100L / 140L);
                thief.m_5661_(Component.m_237113_("§6Извлечение Камней Бесконечности: " + percent + "%"), true);
                thief.m_284548_().m_8767_(ParticleTypes.f_123809_, victim.m_20185_(), victim.m_20186_() + 1.1D, victim.m_20189_(), 12, 0.35D, 0.55D, 0.35D, 0.08D);
            }
        }
    }

    private static void stealInfinityGauntletStones(ServerPlayer thief, ServerPlayer victim, ItemStack gauntlet) {
        int amount = 0;
        // Starts at a random stone and takes the first one that is inserted.
        int start = thief.m_217043_().m_188503_(INFINITY_STONE_THEFT_DEFINITIONS.size());
        // The break below means at most one stone is taken per theft, so amount is 0 or 1.
        for (int offset = 0; offset < INFINITY_STONE_THEFT_DEFINITIONS.size(); offset++) {
            // Wraps around the list. With 6 definitions and start 4, the order is 4, 5, 0, 1, 2,
            // 3.
            InfinityStoneTheftDefinition definition = INFINITY_STONE_THEFT_DEFINITIONS.get((start + offset) % INFINITY_STONE_THEFT_DEFINITIONS.size());
            if (!ownerHasStoneInserted(victim, gauntlet, definition)) continue;
            runConsoleCommand(serverOf(victim), victim.m_284548_(), "scoreboard players set " + victim.m_36316_().getName() + " " + definition.scoreboard() + " 0");
            removePowerByEverySyntax(victim, definition.powerId());
            ItemStack stone = createItemStackById(definition.itemId());
            if (!stone.m_41619_()) giveFilledInjectionOrDrop(thief, stone);
            INFINITY_GROUP_OWNER.put(definition.groupName(), thief.m_20148_());
            amount++;
            break;
        }
        if (amount > 0) {
            long now = thief.m_284548_().m_46467_();
            // 1200 ticks of cooldown for the thief, which is one minute at 20 ticks per second.
            INFINITY_THEFT_COOLDOWNS.put(thief.m_20148_(), now + 1200L);
            INFINITY_THEFT_IMMUNITY.remove(victim.m_20148_());
            thief.m_21205_().m_41622_(1, thief, player -> player.m_21190_(InteractionHand.MAIN_HAND));
            thief.m_5661_(Component.m_237113_("§dУкрадено камней: " + amount), true);
            victim.m_5661_(Component.m_237113_("§cКамни Бесконечности извлечены из перчатки!"), true);
            thief.m_284548_().m_8767_(ParticleTypes.f_123815_, victim.m_20185_(), victim.m_20186_() + 1.2D, victim.m_20189_(), 45, 0.65D, 0.8D, 0.65D, 0.15D);
            thief.m_9236_().m_5594_(null, thief.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 1.1F, 0.72F);
        }
    }

    private static MinecraftServer serverOf(ServerPlayer player) { return player.f_8924_; }

    private static boolean gauntletHasStealableStone(ServerPlayer victim, ItemStack gauntlet) {
        for (InfinityStoneTheftDefinition definition : INFINITY_STONE_THEFT_DEFINITIONS) {
            if (ownerHasStoneInserted(victim, gauntlet, definition)) return true;
        }
        return false;
    }

    /**
     * A positive score in the stone's objective counts as inserted. Any failure while reading it
     * falls through to checking the gauntlet's contents.
     */
    private static boolean ownerHasStoneInserted(ServerPlayer owner, ItemStack gauntlet, InfinityStoneTheftDefinition definition) {
        try {
            Objective objective = owner.f_8924_.m_129896_().m_83477_(definition.scoreboard());
            if (objective != null && owner.f_8924_.m_129896_().m_83471_(owner.m_6302_(), objective).m_83400_() > 0) return true;
        } catch (Throwable ignored) {}
        return stackContainsInfinityGroup(gauntlet, List.of(definition.itemId()));
    }

    /**
     * Search order: main hand, off hand, inventory, Curios slot map, then equipped Curios. The
     * first match wins.
     */
    private static ItemStack findInfinityGauntlet(ServerPlayer player) {
        ItemStack main = player.m_21205_();
        if (isInfinityGauntlet(main)) return main;
        ItemStack off = player.m_21206_();
        if (isInfinityGauntlet(off)) return off;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (isInfinityGauntlet(stack)) return stack;
        }
        // Curios is optional, so it is reached through reflection.
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object lazy = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, player);
            Object resolved = lazy.getClass().getMethod("resolve").invoke(lazy);
            // An empty Curios result here returns at once, without trying the equipped-Curios
            // lookup below.
            if (!(resolved instanceof Optional<?> opt) || opt.isEmpty()) return ItemStack.f_41583_;
            Object handler = opt.get();
            Object curiosMap = handler.getClass().getMethod("getCurios").invoke(handler);
            if (!(curiosMap instanceof Map<?, ?> map)) return ItemStack.f_41583_;
            for (Object slotHandler : map.values()) {
                Object stacks = slotHandler.getClass().getMethod("getStacks").invoke(slotHandler);
                int slots = (Integer) stacks.getClass().getMethod("getSlots").invoke(stacks);
                for (int i = 0; i < slots; i++) {
                    Object raw = stacks.getClass().getMethod("getStackInSlot", int.class).invoke(stacks, i);
                    if (raw instanceof ItemStack stack && isInfinityGauntlet(stack)) return stack;
                }
            }
        } catch (Throwable ignored) {}
        // Reached only if the lookup above threw an exception or found no gauntlet in the slot
        // map.
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object lazy = api.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, player);
            Object resolved = lazy.getClass().getMethod("resolve").invoke(lazy);
            if (resolved instanceof Optional<?> opt && opt.isPresent()) {
                Object handler = opt.get();
                Object equipped = handler.getClass().getMethod("getEquippedCurios").invoke(handler);
                int slots = (Integer) equipped.getClass().getMethod("getSlots").invoke(equipped);
                for (int i = 0; i < slots; i++) {
                    Object raw = equipped.getClass().getMethod("getStackInSlot", int.class).invoke(equipped, i);
                    if (raw instanceof ItemStack stack && isInfinityGauntlet(stack)) return stack;
                }
            }
        } catch (Throwable ignored) {}
        return ItemStack.f_41583_;
    }

    private static boolean isInfinityGauntlet(ItemStack stack) {
        if (stack.m_41619_()) return false;
        String id = idOfItem(stack).toLowerCase(Locale.ROOT);
        // Case-insensitive substring match, so any item id containing infinity_gauntlet counts.
        return id.equals("infinity:infinity_gauntlet") || id.contains("infinity_gauntlet");
    }

    private record InfinityStoneTheftDefinition(String groupName, String itemId, String scoreboard, String powerId) {}

    /**
     * lastHoldTick has to be refreshed within 4 ticks of the current game time, or the theft is
     * aborted.
     */
    private record InfinityGauntletTheft(UUID ownerId, long startTick, long lastHoldTick) {}
    private record IntentionalActivity(float yaw, float pitch, boolean shift, boolean sprinting, int selectedSlot, long lastIntentionalTick) {}

    /**
     * List order sets the wrap-around order for the random start. groupName is the key used in
     * INFINITY_GROUP_OWNER.
     */
    private static final List<InfinityStoneTheftDefinition> INFINITY_STONE_THEFT_DEFINITIONS = List.of(
            new InfinityStoneTheftDefinition("Камень Силы", "infinity:power_stone", "power_stone", "infinity:power_stone_passive"),
            new InfinityStoneTheftDefinition("Камень Пространства", "infinity:space_stone", "space_stone", "infinity:space_stone"),
            new InfinityStoneTheftDefinition("Камень Реальности", "infinity:reality_stone", "reality_stone", "infinity:reality_stone"),
            new InfinityStoneTheftDefinition("Камень Времени", "infinity:time_stone", "time_stone", "infinity:time_stone"),
            new InfinityStoneTheftDefinition("Камень Души", "infinity:soul_stone", "soul_stone", "infinity:soul_stone"),
            new InfinityStoneTheftDefinition("Камень Разума", "infinity:mind_stone", "mind_stone", "infinity:mind_stone"));

}
