/*
 * Defines the hammer as a sword-tier item whose custom data lives in the stack's tag: a worthiness
 * flag, a lightning-charge flag and the UUID of its first holder. Holding use only starts a long
 * charge, and releasing it throws a MjolnirEntity that carries a one-count copy of the stack.
 * Throwing is gated on the server by ThorSystem checks and by an in-flight flag in the player's
 * persistent data, which is set at throw time and blocks further use while it stays set. The
 * tooltip reflects the worthiness and charge flags, and the client renderer is attached only on
 * the client side.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.MjolnirItemRenderer;
import com.quavilio.galactus.entity.MjolnirEntity;
import com.quavilio.galactus.thor.ThorSystem;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

public final class MjolnirItem extends SwordItem {
    public static final String ENCHANTED_KEY = "GalaxyMjolnirWorthinessEnchantment";
    public static final String CHARGED_KEY = "GalaxyMjolnirCharged";
    public static final String OWNER_KEY = "GalaxyWeaponOwner";

    public MjolnirItem(Tier tier, int attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, attackDamageModifier, attackSpeedModifier, properties);
    }

    /**
     * Reads the tag's boolean directly, which is false when the key is absent. The literal matches
     * ENCHANTED_KEY, so the two must be changed together.
     */
    public static boolean isEnchanted(ItemStack stack) {
        return stack != null && stack.m_41782_() && stack.m_41783_().m_128471_("GalaxyMjolnirWorthinessEnchantment");
    }

    public static boolean isCharged(ItemStack stack) {
        return stack != null && stack.m_41782_() && stack.m_41783_().m_128471_("GalaxyMjolnirCharged");
    }

    /**
     * Binds only once: an existing owner UUID is never overwritten, so the first player to hold
     * the stack keeps ownership.
     */
    public static void bindOwner(ItemStack stack, Player player) {
        if (stack == null || stack.m_41619_() || player == null) return;
        if (!stack.m_41784_().m_128403_(OWNER_KEY)) stack.m_41784_().m_128362_(OWNER_KEY, player.m_20148_());
    }

    /**
     * Runs every inventory tick on the server, so the owner gets bound as soon as any player
     * carries the stack.
     */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        if (!level.f_46443_ && entity instanceof Player player) bindOwner(stack, player);
    }

    /**
     * On the server the use is refused for non-Thor players (stopping any hammer flight), for an
     * enchanted hammer held by someone without the worthy achievement, and while a thrown hammer
     * is still in flight. Otherwise any current flight is stopped and the hand starts using the
     * item, so releaseUsing can later run the throw.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player instanceof ServerPlayer serverPlayer) {
            if (!ThorSystem.isNaturalThor(serverPlayer)) {
                ThorSystem.stopHammerFlight(serverPlayer);
                return InteractionResultHolder.m_19100_(stack);
            }
            if (isEnchanted(stack) && !ThorSystem.hasWorthyAchievement(serverPlayer)) {
                serverPlayer.m_213846_(Component.m_237113_("Мьёльнир не сдвигается с места.").m_130940_(ChatFormatting.GRAY));
                return InteractionResultHolder.m_19100_(stack);
            }
            if (serverPlayer.getPersistentData().m_128471_("GalaxyMjolnirInFlight")) {
                return InteractionResultHolder.m_19100_(stack);
            }
            ThorSystem.stopHammerFlight(serverPlayer);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * Use lasts so long that it effectively ends only on release; the throw computes how long it
     * was held from this value.
     */
    public int m_8105_(ItemStack stack) { return 72000; }
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    /**
     * The earlier checks are repeated because the player's status may change during the hold. The
     * held time is 72000 minus timeLeft, so timeLeft 71990 means 10 ticks; a zero-tick hold or an
     * empty stack throws nothing.
     */
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
        if (level.f_46443_ || !(living instanceof ServerPlayer player)) return;
        ThorSystem.stopHammerFlight(player);
        if (!ThorSystem.isNaturalThor(player)) return;
        if (player.getPersistentData().m_128471_("GalaxyMjolnirInFlight")) return;
        if (isEnchanted(stack) && !ThorSystem.hasWorthyAchievement(player)) return;
        int usedTicks = this.m_8105_(stack) - timeLeft;
        if (usedTicks <= 0 || stack.m_41619_()) return;
        // The copy is set to count 1 before the original shrinks, so the entity carries exactly
        // one hammer with the same tag data.
        ItemStack thrown = stack.m_41777_();
        thrown.m_41764_(1);
        stack.m_41774_(1);
        MjolnirEntity entity = new MjolnirEntity(level, player, thrown);
        // Spawns slightly below eye height and launches along the player's view at speed 2.35 with
        // zero inaccuracy.
        entity.m_6034_(player.m_20185_(), player.m_20188_() - 0.24, player.m_20189_());
        entity.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.35F, 0.0F);
        level.m_7967_(entity);
        player.getPersistentData().m_128379_("GalaxyMjolnirInFlight", true);
        // The enchanted state is recorded from the thrown copy, so it still matches the hammer in
        // flight after the held stack has changed.
        player.getPersistentData().m_128379_("GalaxyMjolnirInFlightEnchanted", isEnchanted(thrown));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.25F, 0.58F);
    }

    /**
     * A charged hammer always gets the enchantment glint; otherwise the parent class decides.
     */
    public boolean m_5812_(ItemStack stack) { return isCharged(stack) || super.m_5812_(stack); }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (stack == null) return;
        if (isEnchanted(stack)) {
            tooltip.add(Component.m_237113_("Заклятие достойности").m_130940_(ChatFormatting.GOLD));
            tooltip.add(Component.m_237113_("Поднять может только достойный").m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237113_("Пока не заклят — поднять может любой").m_130940_(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.m_237113_("Зажми ПКМ — раскрутить, отпусти — бросить").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Во время раскрутки: дважды Space — полёт, Sprint — ускорение").m_130940_(ChatFormatting.DARK_AQUA));
        if (isCharged(stack)) tooltip.add(Component.m_237113_("Заряжен молнией").m_130940_(ChatFormatting.AQUA));
    }

    /**
     * The nested lambda means the renderer class is loaded only on the client distribution, so a
     * dedicated server never touches it.
     */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MjolnirItemRenderer.initialize(consumer));
    }
}
