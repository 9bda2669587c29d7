/*
 * An axe that, while held, is thrown as a MjolnirEntity once it is released after a short charge.
 * Every inventory tick on the non-f_46443_ side binds the stack to the carrying player through
 * MjolnirItem.bindOwner. Use starts a hold with no animation, and release spawns the projectile
 * from a single-item copy of the stack. It also adds fixed tooltip lines and registers its client
 * renderer.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.StormbreakerItemRenderer;
import com.quavilio.galactus.entity.MjolnirEntity;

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
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

public final class StormbreakerItem extends AxeItem {
    public StormbreakerItem(Tier tier, float attackDamageModifier, float attackSpeedModifier, Item.Properties properties) {
        super(tier, attackDamageModifier, attackSpeedModifier, properties);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean selected) {
        super.m_6883_(stack, level, entity, slotId, selected);
        if (!level.f_46443_ && entity instanceof Player player) {
            // Called on each inventory tick, not just once, so the owner stays bound to whichever
            // player is carrying the stack.
            MjolnirItem.bindOwner(stack, player);
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only starts the hold; the throw happens in m_5551_ when the hold ends.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Used as the full use duration; m_5551_ subtracts timeCharged from this value to get the
        // charge.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeCharged) {
        if (level.f_46443_ || !(living instanceof ServerPlayer player) || stack.m_41619_()) {
            return;
        }
        // The charge must reach 4: a timeCharged of 71996 gives 4 and throws, while 71997 gives 3
        // and returns with nothing thrown.
        if (m_8105_(stack) - timeCharged < 4) {
            return;
        }
        // The copy is taken before the stack shrinks, so the projectile carries the item with its
        // data and a count of 1.
        ItemStack thrown = stack.m_41777_();
        thrown.m_41764_(1);
        stack.m_41774_(1);
        MjolnirEntity projectile = new MjolnirEntity(level, player, thrown);
        // The projectile starts at the player's x and z, with y set 0.24 below m_20188_.
        projectile.m_6034_(player.m_20185_(), player.m_20188_() - 0.24D, player.m_20189_());
        projectile.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 2.55F, 0.0F);
        level.m_7967_(projectile);
        // Records in the player's persistent data that a throw is in flight.
        player.getPersistentData().m_128379_("GalaxyMjolnirInFlight", true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 1.35F, 0.52F);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        // Writes only these three fixed lines; the superclass tooltip is not called.
        if (stack == null) {
            return;
        }
        tooltipComponents.add(Component.m_237113_("Оружие Нидавеллира").m_130940_(ChatFormatting.GOLD));
        tooltipComponents.add(Component.m_237113_("Даёт собственные способности Гром-секиры").m_130940_(ChatFormatting.AQUA));
        tooltipComponents.add(Component.m_237113_("Способность Биврёста открывает путь в Асгард").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The double lambda keeps StormbreakerItemRenderer from being touched unless the running
        // distribution is CLIENT.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> StormbreakerItemRenderer.initialize(consumer));
    }
}
