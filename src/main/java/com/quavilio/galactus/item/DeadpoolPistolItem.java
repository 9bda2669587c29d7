/*
 * Fires DeadpoolBulletEntity shots from either hand, with a separate cooldown per hand kept in the
 * player's persistent data. m_7203_ picks the hand to fire, using the main hand when both hands
 * hold a pistol, and checks canFire. On the f_46443_ side it only triggers the renderer's shot
 * effect; on the other side it calls fireFromHand with a ServerPlayer. fireFromHand repeats the
 * checks and pays ammo unless the player has the galaxy_deadpool_power_loaded tag or the f_35937_
 * flag. It then spawns a bullet from a hand-dependent muzzle, plays sounds, records a stat and
 * sets that hand's next allowed time 5 later.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.client.DeadpoolPistolItemRenderer;
import com.quavilio.galactus.entity.DeadpoolBulletEntity;
import com.quavilio.galactus.sound.ModSounds;

import java.util.function.Consumer;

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

public final class DeadpoolPistolItem extends Item {
	private static final String NEXT_SHOT_MAIN = "GalaxyDeadpoolNextPistolShotMain";
	/**
	 * cooldownKey selects between the two keys, so each hand's wait is independent of the other's.
	 */
	private static final String NEXT_SHOT_OFF = "GalaxyDeadpoolNextPistolShotOff";

	public DeadpoolPistolItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		InteractionHand firedHand = hand;
		// With a pistol in each hand, always fire from the main hand
		if (player.m_21205_().m_150930_(ModItems.DEADPOOL_PISTOL.get()) && player.m_21206_().m_150930_(ModItems.DEADPOOL_PISTOL.get())) {
			firedHand = InteractionHand.MAIN_HAND;
			stack = player.m_21205_();
		}
		// When both hands hold pistols, the check and the shot use the main hand, so an off-hand
		// click is judged by the main hand's cooldown.
		if (!canFire(level, player, firedHand))
			return InteractionResultHolder.m_19100_(stack);
		// canFire skips the cooldown test when f_46443_ is true, so this branch depends only on
		// firedHand holding a pistol.
		if (level.f_46443_) {
			// firedHand is reassigned above and so is not effectively final; the lambda needs this
			// separate final copy.
			InteractionHand visualHand = firedHand;
			DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DeadpoolPistolItemRenderer.triggerShot(visualHand));
			return InteractionResultHolder.m_19092_(stack, true);
		}
		if (player instanceof ServerPlayer serverPlayer)
			return fireFromHand(serverPlayer, firedHand) ? InteractionResultHolder.m_19092_(stack, false) : InteractionResultHolder.m_19100_(stack);
		return InteractionResultHolder.m_19098_(stack);
	}

	public static boolean fireFromHand(ServerPlayer player, InteractionHand firedHand) {
		if (player == null || !(player.m_9236_() instanceof ServerLevel server))
			return false;
		ItemStack stack = player.m_21120_(firedHand);
		// Rechecked because this public static method can be reached without going through
		// m_7203_.
		if (!stack.m_150930_(ModItems.DEADPOOL_PISTOL.get()) || !canFire(server, player, firedHand))
			return false;
		boolean deadpool = player.m_19880_().contains("galaxy_deadpool_power_loaded");
		// Because of short-circuit order, consumeAmmo runs and removes a round only when neither
		// the tag nor the f_35937_ flag applies.
		boolean hasAmmo = deadpool || player.m_150110_().f_35937_ || consumeAmmo(player);
		if (!hasAmmo) {
			server.m_5594_(null, player.m_20183_(), SoundEvents.f_11797_, SoundSource.PLAYERS, 0.65F, 1.4F);
			return false;
		}

		Vec3 look = player.m_20154_().m_82541_();
		// right is built from m_146908_ plus 90. side shifts the muzzle along it by 0.34 for the
		// main hand and -0.34 for the off hand, so the two pistols fire from mirrored points.
		Vec3 right = Vec3.m_82498_(0.0F, player.m_146908_() + 90.0F).m_82541_();
		double side = firedHand == InteractionHand.MAIN_HAND ? 0.34D : -0.34D;
		// Muzzle is the m_146892_ point plus 0.92 along look, plus side along right, then 0.38
		// lower.
		Vec3 muzzle = player.m_146892_().m_82549_(look.m_82490_(0.92D)).m_82549_(right.m_82490_(side)).m_82520_(0.0D, -0.38D, 0.0D);
		DeadpoolBulletEntity bullet = new DeadpoolBulletEntity(server, player);
		bullet.m_6034_(muzzle.f_82479_, muzzle.f_82480_, muzzle.f_82481_);
		bullet.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 3.25F, 0.1F);
		server.m_7967_(bullet);
		server.m_5594_(null, player.m_20183_(), ModSounds.DEADPOOL_PISTOL_SHOT.get(), SoundSource.PLAYERS, 1.55F, 0.97F + player.m_217043_().m_188501_() * 0.06F);
		server.m_5594_(null, player.m_20183_(), SoundEvents.f_12011_, SoundSource.PLAYERS, 0.22F, 1.65F + player.m_217043_().m_188501_() * 0.08F);

		player.m_36246_(Stats.f_12982_.m_12902_(ModItems.DEADPOOL_PISTOL.get()));
		// Set only after a successful shot. A shot at time 200 stores 205 under that hand's key,
		// and canFire refuses that hand until m_46467_ reaches 205.
		player.getPersistentData().m_128356_(cooldownKey(firedHand), server.m_46467_() + 5L);
		return true;
	}

	private static boolean canFire(Level level, Player player, InteractionHand hand) {
		if (player == null)
			return false;
		ItemStack stack = player.m_21120_(hand);
		// A null, empty or non-pistol stack is refused before any cooldown is read.
		if (stack == null || stack.m_41619_() || !stack.m_150930_(ModItems.DEADPOOL_PISTOL.get()))
			return false;
		if (level.f_46443_)
			return true;
		return level.m_46467_() >= player.getPersistentData().m_128454_(cooldownKey(hand));
	}

	private static String cooldownKey(InteractionHand hand) {
		return hand == InteractionHand.OFF_HAND ? NEXT_SHOT_OFF : NEXT_SHOT_MAIN;
	}

	private static boolean consumeAmmo(Player player) {
		// Removes one round from the first DEADPOOL_BULLET_ITEM stack found in f_35974_ order and
		// stops; no other inventory list is searched.
		for (ItemStack ammo : player.m_150109_().f_35974_) {
			if (ammo.m_150930_(ModItems.DEADPOOL_BULLET_ITEM.get())) {
				ammo.m_41774_(1);
				return true;
			}
		}
		return false;
	}

	@Override
	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		DeadpoolPistolItemRenderer.initialize(consumer);
	}
}
