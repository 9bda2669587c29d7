/*
 * A sword that, on a hit on the non-f_46443_ side, gives the attacker two short timed effects and,
 * for players, a brief cooldown on the item. It also adds two fixed tooltip lines after the
 * superclass ones.
 */
package com.quavilio.galactus.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class TaskmasterBladeItem extends SwordItem {
    public TaskmasterBladeItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(tier, attackDamage, attackSpeed, properties);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The superclass result is computed first and returned unchanged, so the extra effects
        // never alter it.
        boolean result = super.m_7579_(stack, target, attacker);

        if (!attacker.m_9236_().f_46443_) {
            // Кратковременная невидимость для владельца
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 100, 0, false, false, true));

            // Applies f_19596_ for 60 ticks at amplifier 0, with the same flags as the effect
            // above.
            attacker.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, false, false, true));

            // Короткая перезарядка клинка
            if (attacker instanceof Player player) {
                // A 20-tick cooldown for this item, applied only to players, since other attackers
                // have no cooldown tracker.
                player.m_36335_().m_41524_(this, 20);
            }
        }

        return result;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237113_("§7При ударе делает владельца невидимым."));
        tooltip.add(Component.m_237113_("§8Боевой стиль Таскмастера: ударил — исчез."));
    }
}
