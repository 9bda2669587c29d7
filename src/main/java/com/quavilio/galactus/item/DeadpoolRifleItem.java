/*
 * Fires a DeadpoolBulletEntity with a 1.55 damage multiplier, using a single cooldown kept in the
 * player's persistent data under NEXT_SHOT. m_7203_ refuses on the non-f_46443_ side while the
 * cooldown runs, triggers the renderer's shot on the f_46443_ side, and otherwise calls fire. fire
 * prefers a main-hand rifle, rechecks the cooldown and pays DEADPOOL_RIFLE_AMMO unless the
 * galaxy_deadpool_power_loaded tag or the f_35937_ flag applies. It then spawns the bullet, plays
 * sounds and particles at the muzzle, sets the next shot 7 later and sends a weapon animation
 * through GalaxyNetwork.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.DeadpoolRifleItemRenderer;
import com.quavilio.galactus.entity.DeadpoolBulletEntity;
import com.quavilio.galactus.network.GalaxyNetwork;
import com.quavilio.galactus.sound.ModSounds;

import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

public final class DeadpoolRifleItem extends Item {
	/**
	 * Unlike the pistol, one key serves both hands, so two rifles share a single cooldown.
	 */
	private static final String NEXT_SHOT = "GalaxyDeadpoolNextRifleShot";

	public DeadpoolRifleItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (!stack.m_150930_(ModItems.DEADPOOL_RIFLE.get()))
			return InteractionResultHolder.m_19098_(stack);
		// Only the non-f_46443_ side reads the cooldown; the f_46443_ branch below runs the
		// renderer shot whenever a rifle is held in this hand.
		if (!level.f_46443_ && level.m_46467_() < player.getPersistentData().m_128454_(NEXT_SHOT))
			return InteractionResultHolder.m_19100_(stack);
		if (level.f_46443_) {
			DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadpoolRifleItemRenderer.triggerShot());
			return InteractionResultHolder.m_19092_(stack, true);
		}
		if (player instanceof ServerPlayer serverPlayer && fire(serverPlayer))
			return InteractionResultHolder.m_19092_(stack, false);
		return InteractionResultHolder.m_19100_(stack);
	}

	public static boolean fire(ServerPlayer player) {
		if (player == null || !(player.m_9236_() instanceof ServerLevel server))
			return false;
		// The main hand wins when it holds a rifle. Otherwise the off-hand stack is taken and
		// checked on the next line, since it may hold anything.
		ItemStack stack = player.m_21205_().m_150930_(ModItems.DEADPOOL_RIFLE.get()) ? player.m_21205_() : player.m_21206_();
		if (!stack.m_150930_(ModItems.DEADPOOL_RIFLE.get()))
			return false;
		if (server.m_46467_() < player.getPersistentData().m_128454_(NEXT_SHOT))
			return false;
		boolean deadpool = player.m_19880_().contains("galaxy_deadpool_power_loaded");
		// On a failed ammo payment the empty sound plays and no cooldown is set, so the next use
		// tries again straight away.
		if (!deadpool && !player.m_150110_().f_35937_ && !consumeAmmo(player)) {
			server.m_5594_(null, player.m_20183_(), SoundEvents.f_11797_, SoundSource.PLAYERS, 0.75F, 0.8F);
			return false;
		}

		Vec3 look = player.m_20154_().m_82541_();
		Vec3 right = Vec3.m_82498_(0.0F, player.m_146908_() + 90.0F).m_82541_();
		// The muzzle is 1.35 along look, 0.18 along right and 0.22 lower, on the same side
		// whichever hand holds the rifle.
		Vec3 muzzle = player.m_146892_().m_82549_(look.m_82490_(1.35D)).m_82549_(right.m_82490_(0.18D)).m_82520_(0.0D, -0.22D, 0.0D);
		DeadpoolBulletEntity bullet = new DeadpoolBulletEntity(server, player);
		bullet.setDamageMultiplier(1.55F);
		bullet.m_6034_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
		bullet.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 4.35F, 0.055F);
		server.m_7967_(bullet);
		server.m_5594_(null, player.m_20183_(), ModSounds.DEADPOOL_RIFLE_SHOT.get(), SoundSource.PLAYERS, 2.0F, 0.72F + player.m_217043_().m_188501_() * 0.06F);
		server.m_5594_(null, player.m_20183_(), SoundEvents.f_12011_, SoundSource.PLAYERS, 0.35F, 1.05F);
		// Two particle bursts, of 7 and 3, are spawned at the muzzle point.
		server.m_8767_(ParticleTypes.f_123762_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 7, 0.05D, 0.05D, 0.05D, 0.02D);
		server.m_8767_(ParticleTypes.f_123744_, muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_, 3, 0.02D, 0.02D, 0.02D, 0.01D);
		// A shot at time 300 stores 307, and both m_7203_ and fire refuse until m_46467_ reaches
		// 307.
		player.getPersistentData().m_128356_(NEXT_SHOT, server.m_46467_() + 7L);
		player.m_36246_(Stats.f_12982_.m_12902_(ModItems.DEADPOOL_RIFLE.get()));
		// Sent only after a shot has actually been fired, after the cooldown has been stored.
		GalaxyNetwork.sendWeaponAnimation(player, 301, 7);
		return true;
	}

	private static boolean consumeAmmo(Player player) {
		for (ItemStack ammo : player.m_150109_().f_35974_) {
			// The rifle has its own ammo item and takes one round from the first matching stack in
			// f_35974_ order.
			if (ammo.m_150930_(ModItems.DEADPOOL_RIFLE_AMMO.get())) {
				ammo.m_41774_(1);
				return true;
			}
		}
		return false;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		DeadpoolRifleItemRenderer.initialize(consumer);
	}
}
