/*
 * Item that, when used on the server, gives the user five timed mob effects and sprays two
 * particle bursts around them. It then starts a 1800-tick entry for this item on the player's
 * m_36335_ tracker. One is taken from the stack unless the player's f_35937_ ability flag is set.
 * The client side only builds the result holder, so effects, particles and consumption happen
 * once, on the server. Every stack gets the same fixed two-line tooltip.
 */
package com.quavilio.galactus.item;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class EgoCoreItem extends Item {
    public EgoCoreItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (!level.f_46443_) {
            // Durations are in ticks: 360 is 18 seconds and 700 is 35 seconds at 20 ticks per
            // second. Amplifiers are zero-based, so 3 gives level IV and 0 gives level I.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 360, 3, false, true, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 360, 2, false, true, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 360, 2, false, true, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 700, 4, false, true, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 700, 0, false, true, true));

            if (level instanceof ServerLevel server) {
                // Both bursts are centered on the player, raised by 1.0 on the second coordinate.
                // The first sends 120 particles and the second sends 50, with slightly different
                // spreads and speeds.
                server.m_8767_(
                        ParticleTypes.f_123760_,
                        player.m_20185_(),
                        player.m_20186_() + 1.0D,
                        player.m_20189_(),
                        120,
                        0.7D,
                        1.0D,
                        0.7D,
                        0.2D
                );
                server.m_8767_(
                        ParticleTypes.f_123748_,
                        player.m_20185_(),
                        player.m_20186_() + 1.0D,
                        player.m_20189_(),
                        50,
                        0.8D,
                        1.0D,
                        0.8D,
                        0.05D
                );
            }

            // 30 * 60 = 1800 ticks, which is 90 seconds at 20 ticks per second.
            player.m_36335_().m_41524_(this, 30 * 60);
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The strings carry § formatting codes. Both lines are added whatever the stack, level or
        // flag.
        tooltip.add(Component.m_237113_("§dОсколок живой планеты Эго"));
        tooltip.add(Component.m_237113_("§7ПКМ: сильные временные баффы"));
    }
}
