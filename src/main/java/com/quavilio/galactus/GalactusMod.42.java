package com.quavilio.galactus;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod("galaxy")
public class GalactusMod {

    /**
     * Mana is charged before any effect runs, and nothing happens if the charge fails. A "break"
     * inside a case only leaves the effect switch, so the sound at the end still plays once the
     * mana is paid.
     */
    private static void castAlchemy(ServerPlayer player, String spell) {
        int cost = switch (spell) {
            case "mana" -> 0;
            // This cost depends on the stored selection, so it can vary from cast to cast (see
            // alchemyTransmutationCost).
            case "transmute" -> alchemyTransmutationCost(player);
            case "mend_ally" -> 150;
            case "fortify_ally" -> 190;
            case "purify_ally" -> 130;
            case "restore_ally" -> 180;
            case "wall" -> 90;
            case "bridge" -> 80;
            case "adaptation_circle" -> 210;
            case "feast" -> 60;
            case "heal" -> 140;
            case "repair" -> 150;
            case "duplicate" -> 500;
            case "ritual" -> 400;
            case "acceleration_field" -> 240;
            default -> 0;
        };
        if (!useAlchemyMana(player, cost)) return;
        ServerLevel level = player.m_284548_();
        Vec3 forward = player.m_20154_().m_82541_();
        BlockPos front = BlockPos.m_274446_(player.m_20182_().m_82549_(forward.m_82490_(4.0D)));
        switch (spell) {
            case "transmute" -> transmuteSelectedBlock(player);
            case "wall" -> {
                // The wall runs sideways, perpendicular to the look direction.
                for (int y = 0; y < 4; y++)
                    for (int w = -3; w <= 3; w++) {
                        // The offset (-z·w, x·w) is perpendicular to the look direction. Facing +X
                        // (1,0,0) with w=2 gives (0,y,2), so the wall runs along Z. On a diagonal
                        // (0.707,0,0.707) with w=3, rounding gives (-2,y,2).
                        BlockPos p = front.m_7918_((int) Math.round(-forward.f_82481_ * (double) w), y, (int) Math.round(forward.f_82479_ * (double) w));
                        if (level.m_8055_(p).m_247087_()) level.m_7731_(p, Blocks.f_50222_.m_49966_(), 3);
                    }
            }
            case "bridge" -> {
                for (int d = 1; d <= 18; d++)
                    for (int w = -1; w <= 1; w++) {
                        // This uses the same perpendicular offset as the wall, three wide and one
                        // block below the caster, from 1 to 18 blocks ahead.
                        Vec3 p = player.m_20182_().m_82549_(forward.m_82490_(d)).m_82520_(-forward.f_82481_ * w, -1.0D, forward.f_82479_ * w);
                        BlockPos block = BlockPos.m_274446_(p);
                        if (level.m_8055_(block).m_247087_()) level.m_7731_(block, Blocks.f_50470_.m_49966_(), 3);
                    }
            }
            case "repair" -> {
                ItemStack held = player.m_21205_();
                if (held.m_41763_()) held.m_41721_(0);
            }
            case "feast" -> player.m_36356_(new ItemStack(Items.f_42677_, 16));
            case "heal" -> {
                player.m_5634_(40);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 2));
            }
            case "duplicate" -> {
                ItemStack held = player.m_21205_();
                if (!held.m_41619_()) {
                    ItemStack copy = held.m_41777_();
                    // The copy holds as many items as the held stack, capped at the max stack
                    // size. Holding 10 gives 10 more; holding a full stack gives one full stack.
                    copy.m_41764_(Math.min(copy.m_41741_(), Math.max(1, held.m_41613_())));
                    player.m_36356_(copy);
                }
            }
            case "mend_ally" -> {
                LivingEntity target = findNearestLivingInFront(player, 24.0D, 4.0D);
                // The caster cannot be its own target here. purify_ally allows self-targeting, and
                // restore_ally needs another player.
                if (target == null || target == player) {
                    player.m_213846_(Component.m_237113_("§cПосмотри на существо, которое нужно исцелить."));
                    break;
                }
                target.m_5634_(40.0F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 2));
                spawnSupremeEffect(level, target.m_20182_(), 11, 50);
            }
            case "fortify_ally" -> {
                spawnSupremeEffect(level, player.m_20182_().m_82520_(0.0D, 0.04D, 0.0D), 11, 120);
                int affected = 0;
                // This includes the caster, who is also inside the inflated box. 6000 ticks is 5
                // minutes at 20 ticks per second, which matches the message.
                for (ServerPlayer ally : level.m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(8.0D), LivingEntity::m_6084_)) {
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 6000, 1));
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 6000, 1));
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 6000, 2));
                    spawnSupremeEffect(level, ally.m_20182_().m_82520_(0.0D, 0.1D, 0.0D), 5, 100);
                    ally.m_5661_(Component.m_237113_("§6Философское укрепление: §e5 минут"), true);
                    affected++;
                }
                player.m_213846_(Component.m_237113_("§aМагический круг укрепил игроков: §f" + affected));
            }
            case "purify_ally" -> {
                LivingEntity target = findNearestLivingInFront(player, 24.0D, 4.0D);
                if (target == null) {
                    player.m_213846_(Component.m_237113_("§cПосмотри на существо, которое нужно очистить."));
                    break;
                }
                // This iterates a copy because removing effects while walking the live collection
                // would throw ConcurrentModificationException.
                for (MobEffectInstance instance : new ArrayList<>(target.m_21220_()))
                    if (instance.m_19544_().m_19483_() == MobEffectCategory.HARMFUL)
                        target.m_21195_(instance.m_19544_());
                target.m_20095_();
                spawnSupremeEffect(level, target.m_20182_(), 10, 70);
                player.m_213846_(Component.m_237113_("§aНегативные воздействия с цели сняты."));
            }
            case "restore_ally" -> {
                LivingEntity target = findNearestLivingInFront(player, 20.0D, 4.0D);
                if (!(target instanceof ServerPlayer ally) || target == player) {
                    player.m_213846_(Component.m_237113_("§cПосмотри на игрока, чьё снаряжение нужно восстановить."));
                    break;
                }
                int repaired = 0;
                // Only damageable stacks with damage above zero are counted, so the message says
                // whether anything actually changed.
                for (ItemStack stack : ally.m_150109_().f_35974_) if (stack.m_41763_() && stack.m_41773_() > 0) { stack.m_41721_(0); repaired++; }
                for (ItemStack stack : ally.m_150109_().f_35975_) if (stack.m_41763_() && stack.m_41773_() > 0) { stack.m_41721_(0); repaired++; }
                player.m_213846_(Component.m_237113_(repaired > 0 ? "§aСнаряжение союзника восстановлено." : "§eУ выбранного игрока нечего восстанавливать."));
                spawnSupremeEffect(level, target.m_20182_(), 12, 45);
            }
            case "adaptation_circle" -> {
                spawnSupremeEffect(level, player.m_20182_().m_82520_(0.0D, 0.04D, 0.0D), 6, 120);
                int protected_ = 0;
                for (ServerPlayer ally : level.m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(8.0D), LivingEntity::m_6084_)) {
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 6000, 0));
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 6000, 0));
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 6000, 0));
                    spawnSupremeEffect(level, ally.m_20182_(), 8, 70);
                    protected_++;
                }
                player.m_213846_(Component.m_237113_("§bКруг адаптировал игроков: §f" + protected_));
            }
            case "acceleration_field" -> {
                spawnSupremeEffect(level, player.m_20182_().m_82520_(0.0D, 0.04D, 0.0D), 9, 100);
                int affected = 0;
                for (ServerPlayer ally : level.m_6443_(ServerPlayer.class, player.m_20191_().m_82400_(10.0D), LivingEntity::m_6084_)) {
                    // 2400 ticks is 2 minutes.
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 2400, 2));
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 2400, 2));
                    ally.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 2400, 1));
                    spawnSupremeEffect(level, ally.m_20182_(), 9, 55);
                    affected++;
                }
                player.m_213846_(Component.m_237113_("§eПоле ускорило игроков: §f" + affected));
            }
            case "ritual" -> {
                // The end of the window is stored as absolute game time. 1200 ticks is the 60
                // seconds named in the message.
                player.getPersistentData().m_128356_("GalaxyAlchemyRitualUntil", level.m_46467_() + 1200L);
                spawnSupremeEffect(level, player.m_20182_(), 12, 1200);
                player.m_213846_(Component.m_237113_("§dРитуал усиления открыт на 60 секунд. Используй /alchemyempower <игрок> <сила> <опыт>."));
            }
            // The displayed maximum is never below 500, even when no maximum is stored.
            case "mana" -> player.m_5661_(Component.m_237113_("§3Алхимическая мана: §b" + player.getPersistentData().m_128451_("GalaxyAlchemyMana") + "§7/§b" + Math.max(500, player.getPersistentData().m_128451_("GalaxyAlchemyManaMaximum")) + " §7(рун рядом: §a" + player.getPersistentData().m_128451_("GalaxyAlchemyNearbyRunes") + "§7)"), true);
            default -> player.m_213846_(Component.m_237113_("§cНеизвестная алхимическая формула."));
        }
        // The pitch varies randomly between 0.8 and 1.2.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.2F, 0.8F + level.f_46441_.m_188501_() * 0.4F);
    }

    /**
     * An unparsable id or an unknown item costs 40. Items cost 350 if unstackable, 180 for stacks
     * up to 16, and 90 otherwise. Blocks with negative hardness cost 600. Other blocks cost 40 +
     * round(hardness × 35), clamped to 40–600. For example, hardness 1.5 costs 40 + 53 = 93, and
     * hardness 50 hits the 600 cap.
     */
    private static int alchemyTransmutationCost(ServerPlayer player) {
        ResourceLocation id = ResourceLocation.m_135820_(player.getPersistentData().m_128461_("GalaxyAlchemySelectedEntry"));
        if (id == null) return 40;
        if (player.getPersistentData().m_128471_("GalaxyAlchemySelectedIsItem")) {
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            if (item == Items.f_41852_) return 40;
            int stack = item.m_7968_().m_41741_();
            return stack <= 1 ? 350 : stack <= 16 ? 180 : 90;
        }
        Block block = BuiltInRegistries.f_256975_.m_7745_(id);
        float hardness = block.m_155943_();
        if (hardness < 0.0F) return 600;
        return Math.max(40, Math.min(600, 40 + Math.round(hardness * 35.0F)));
    }

    private static void transmuteSelectedBlock(ServerPlayer player) {
        String value = player.getPersistentData().m_128461_("GalaxyAlchemySelectedEntry");
        ResourceLocation id = ResourceLocation.m_135820_(value);
        boolean isItem = player.getPersistentData().m_128471_("GalaxyAlchemySelectedIsItem");
        // The item registry is used only when the entry is flagged as an item and the id parsed.
        // Otherwise the block's item is used, with a fixed fallback block when the id did not
        // parse.
        ItemStack reward = isItem && id != null ? new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id)) : new ItemStack(id == null ? Blocks.f_50069_ : BuiltInRegistries.f_256975_.m_7745_(id));
        if (reward.m_41619_()) {
            player.m_213846_(Component.m_237113_("§cСначала выбери блок или предмет клавишей H."));
            return;
        }
        // The count is at most 16, so unstackable results give one.
        reward.m_41764_(Math.min(16, reward.m_41741_()));
        // Whatever does not fit in the inventory is dropped as the same stack.
        if (!player.m_36356_(reward)) player.m_36176_(reward, false);
        player.m_213846_(Component.m_237113_("§aМатерия создана: §f" + reward.m_41613_() + " × ").m_7220_(reward.m_41786_()));
    }

    private static void handleStrangeSupremeTriggers(ServerPlayer player) {
        // This iterates a copy because the loop removes tags.
        for (String tag : new HashSet<>(player.m_19880_())) {
            // The rewind tag is left alone here. syncStrangeSupremeTimePower clears it when the
            // power is withdrawn.
            if (!tag.startsWith("galaxy_strange_supreme_") || tag.equals("galaxy_strange_supreme_rewind")) {
                continue;
            }
            // The tag is removed before the spell runs, so each tag triggers its spell once.
            player.m_20137_(tag);
            handleStrangeSupremeSpell(player, tag.substring("galaxy_strange_supreme_".length()));
        }
    }

    private static void syncStrangeSupremeTimePower(ServerPlayer player) {
        // This runs at most every 10 ticks, and issues commands only when the wanted state differs
        // from the stored flag.
        if (player.f_19797_ % 10 != 0) return;
        boolean shouldHave = getStrangeLoadout(player) == 1 && hasEquippedEyeOfAgamotto(player);
        boolean currentlyLoaded = player.getPersistentData().m_128471_("GalaxyStrangeSupremeTimePowerLoaded");
        if (shouldHave == currentlyLoaded) return;
        String mode = shouldHave ? "add " : "remove ";
        // Both argument orders are sent. The flag is updated afterwards whatever either command
        // does.
        runAsPlayer(player.f_8924_, player, "superpower " + mode + "galaxy:strange_supreme_time @s");
        runAsPlayer(player.f_8924_, player, "superpower " + mode + "@s galaxy:strange_supreme_time");
        if (!shouldHave) player.m_20137_("galaxy_strange_supreme_rewind");
        player.getPersistentData().m_128379_("GalaxyStrangeSupremeTimePowerLoaded", shouldHave);
    }
    /**
     * Vanilla equipment slots are checked first, then any Curios slot whose key is "necklace" or
     * ends with ":necklace", ignoring case. A null player counts as not equipped.
     */
    public static boolean hasEquippedEyeOfAgamotto(ServerPlayer player) {
        if (player == null) return false;
        for (ItemStack stack : player.m_6168_()) {
            if (("infinity:eye_of_agamotto").equals(idOfItem(stack))) return true;
        }
        // Curios is reached reflectively; any failure counts as not equipped.
        try {
            Class<?> apiClass = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Object optionalHandler = apiClass.getMethod("getCuriosInventory", LivingEntity.class).invoke(null, player);
            Object handler = optionalHandler.getClass().getMethod("resolve").invoke(optionalHandler);
            if (!(handler instanceof Optional<?> optional) || optional.isEmpty()) return false;
            Object itemHandler = optional.get().getClass().getMethod("getCurios").invoke(optional.get());
            if (!(itemHandler instanceof Map<?, ?> slots)) return false;
            for (Map.Entry<?, ?> entry : slots.entrySet()) {
                String key = String.valueOf(entry.getKey()).toLowerCase(Locale.ROOT);
                if (!key.equals("necklace") && !key.endsWith(":necklace")) continue;
                Object stacks = entry.getValue().getClass().getMethod("getStacks").invoke(entry.getValue());
                int size = (Integer) stacks.getClass().getMethod("getSlots").invoke(stacks);
                for (int i = 0; i < size; i++) {
                    Object stack = stacks.getClass().getMethod("getStackInSlot", int.class).invoke(stacks, i);
                    if (stack instanceof ItemStack itemStack && "infinity:eye_of_agamotto".equals(idOfItem(itemStack))) return true;
                }
            }
        } catch (Throwable ignored) {
            return false;
        }
        return false;
    }

}
