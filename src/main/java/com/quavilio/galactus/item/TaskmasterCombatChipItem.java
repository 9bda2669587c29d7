/*
 * Defines a usable item that, unless the m_36335_().m_41519_(this) check holds, applies six timed
 * MobEffectInstance effects to the player, registers an 1800 value for this item through m_41524_,
 * plays a sound and sends a status message. All of that happens only when level.f_46443_ is false.
 * The tooltip adds two fixed lines after the base tooltip.
 */
package com.quavilio.galactus.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class TaskmasterCombatChipItem extends Item {
    public TaskmasterCombatChipItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // While this check holds, the method returns the unchanged stack through m_19100_, so none
        // of the effects below are applied again; it only sends the recharge message, and only
        // when level.f_46443_ is false.
        if (player.m_36335_().m_41519_(this)) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237113_("Боевой анализ ещё перезаряжается"), true);
            }
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!level.f_46443_) {
            // Each MobEffectInstance takes an effect, a duration in ticks and a zero-based
            // amplifier. 900 ticks is 45 seconds at 20 ticks per second, and amplifier 3 means
            // level IV. The 360-tick entry lasts 18 seconds and the 1200-tick entry lasts a
            // minute.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 900, 3));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 900, 3));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 900, 2));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 900, 4));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 360, 1));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 1200, 0));
            // The 1800 value is registered against this same item, which is the item the check at
            // the top of the method queries.
            player.m_36335_().m_41524_(this, 1800);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.95F, 1.85F);
            player.m_5661_(Component.m_237113_("Усиленный тактический анализ активирован"), true);
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("§7Даёт очень сильный временный боевой анализ."));
        tooltip.add(Component.m_237113_("§8Сила, скорость, сопротивление, поглощение и регенерация."));
    }
}
