/*
 * Makes a grenade that is held in use and thrown from m_5551_ rather than from the initial click.
 * m_7203_ accepts only the main hand, calls m_6672_ on it and plays a cue sound when
 * level.f_46443_ is false. Later, m_5551_ receives timeLeft. If the player is a ServerPlayer on a
 * ServerLevel and the wind-up is long enough, it spawns a DeadpoolGrenadeEntity, announces the
 * throw through GalaxyNetwork, plays a sound, records a stat, swings the main hand and takes one
 * grenade from the stack.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.DeadpoolGrenadeItemRenderer;
import com.quavilio.galactus.entity.DeadpoolGrenadeEntity;
import com.quavilio.galactus.network.GalaxyNetwork;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class DeadpoolGrenadeItem extends Item {
	public DeadpoolGrenadeItem(Properties properties) {
		super(properties);
	}

	@Override
	public int m_8105_(ItemStack stack) {
		// m_5551_ subtracts timeLeft from this 72000, so that difference is the count it compares
		// with 5.
		return 72000;
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.NONE;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// Off-hand use returns m_19098_ without calling m_6672_.
		if (hand != InteractionHand.MAIN_HAND)
			return InteractionResultHolder.m_19098_(stack);
		player.m_6672_(hand);
		if (!level.f_46443_)
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_12088_, SoundSource.PLAYERS, 0.65F, 1.55F);
		return InteractionResultHolder.m_19096_(stack);
	}

	@Override
	public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
		if (!(living instanceof ServerPlayer player) || !(level instanceof ServerLevel server))
			return;
		// Require a short wind-up before the grenade is thrown
		if (this.m_8105_(stack) - timeLeft < 5)
			return;
		// Reached only when 72000 minus timeLeft is at least 5. A timeLeft of 71996 gives 4 and
		// returns early; 71995 gives 5 and throws.
		DeadpoolGrenadeEntity grenade = new DeadpoolGrenadeEntity(server, player);
		// The grenade starts at the player's x and z, 0.28 below the m_20188_ value.
		grenade.m_6034_(player.m_20185_(), player.m_20188_() - 0.28D, player.m_20189_());
		grenade.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.45F, 0.35F);
		server.m_7967_(grenade);
		// Sent only after the entity has been added to the level, once per throw.
		GalaxyNetwork.broadcastDeadpoolGrenadeThrow(player);
		server.m_5594_(null, player.m_20183_(), SoundEvents.f_12473_, SoundSource.PLAYERS, 0.75F, 0.72F);
		player.m_36246_(Stats.f_12982_.m_12902_(this));
		player.m_21011_(InteractionHand.MAIN_HAND, true);
		// One grenade is removed per throw unless the player's f_35937_ ability flag is set.
		if (!player.m_150110_().f_35937_)
			stack.m_41774_(1);
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		DeadpoolGrenadeItemRenderer.initialize(consumer);
	}
}
