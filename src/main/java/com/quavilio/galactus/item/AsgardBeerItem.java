/*
 * Builds a drinkable item that plays the DRINK animation for a fixed use time of 36 and then
 * applies its results on the server. m_7203_ refuses to start use while the m_36335_() check for
 * this item holds; otherwise it starts use with the held stack. When use ends, m_5922_ heals the
 * player, adds five effects, feeds them and passes this item with 160 to that same m_36335_()
 * object, which links the two methods. It also records a statistic and plays a sound. Tooltip text
 * and client rendering are supplied separately.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.AsgardBeerItemRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class AsgardBeerItem extends Item {
    public AsgardBeerItem(Properties properties) {
        super(properties);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 36;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // If this check holds, the method returns early with the held stack, so m_6672_ never
        // starts use.
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity living) {
        // Effects, food, sound and stats are applied only when f_46443_ is false and the user is a
        // ServerPlayer; any other LivingEntity gets nothing.
        if (!level.f_46443_ && living instanceof ServerPlayer player) {
            player.m_5634_(10.0f);
            // MobEffectInstance takes duration in ticks and a zero-based amplifier, so 360 ticks
            // is 18 seconds at 20 ticks per second and amplifier 2 is level III; false/true make
            // the effect non-ambient and visible.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 360, 2, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 900, 1, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 900, 1, false, true));
            // 1800 ticks is 90 seconds, twice the 900 ticks (45 seconds) used on the two lines
            // above.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 1800, 2, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 1800, 0, false, true));
            player.m_36324_().m_38707_(8, 1.0f);
            // This is the object that m_7203_ checks before allowing another use; 160 ticks is 8
            // seconds.
            player.m_36335_().m_41524_(this, 160);
            player.m_36246_(Stats.f_12982_.m_12902_(this));
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11970_, SoundSource.PLAYERS, 1.0f, 0.78f);
        }
        // The incoming stack is returned as it was, so finishing a drink never shrinks or replaces
        // it.
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Three fixed literal lines are appended in gold, aqua and gray, whatever the stack or
        // flag.
        tooltip.add(Component.m_237113_("Неиссякаемая кружка Асгарда").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Можно создать только в Асгарде").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Лечит и даёт регенерацию, силу, защиту и поглощение").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        AsgardBeerItemRenderer.initialize(consumer);
    }
}
