/*
 * A sword that, when both hands hold DEADPOOL_KATANA, turns the use action into a main-hand
 * strike; attackFromHand can also be called directly for either hand. attackFromHand searches
 * along the look direction up to RANGE for the first entity that passes its filter. A per-stack
 * NEXT_HIT_TICK tag blocks a new strike until the level time from m_46467_ has advanced by 6. A
 * main-hand hit goes through the player's m_5706_. An off-hand hit applies damage and a small push
 * directly.
 */
package com.quavilio.galactus.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class DeadpoolKatanaItem extends SwordItem {
	/**
	 * RANGE bounds the search segment and the swept box, and RANGE squared is passed to m_37287_
	 * as the distance limit.
	 */
	private static final double RANGE = 4.3D;
	private static final String NEXT_HIT_TICK = "GalaxyDeadpoolNextKatanaHitTick";

	public DeadpoolKatanaItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
		super(tier, attackDamage, attackSpeed, properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		boolean dual = player.m_21205_().m_150930_(ModItems.DEADPOOL_KATANA.get()) && player.m_21206_().m_150930_(ModItems.DEADPOOL_KATANA.get());
		if (!dual)
			return InteractionResultHolder.m_19098_(stack);
		// With f_46443_ false, a ServerPlayer performs the real hit. Otherwise only m_6674_ runs
		// on the main hand, and that branch deals no damage.
		if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer)
			attackFromHand(serverPlayer, InteractionHand.MAIN_HAND);
		else if (level.f_46443_)
			player.m_6674_(InteractionHand.MAIN_HAND);
		// Wraps the main-hand stack even when the off hand was used, passing f_46443_ as the
		// second argument.
		return InteractionResultHolder.m_19092_(player.m_21205_(), level.f_46443_);
	}

	public static boolean attackFromHand(ServerPlayer player, InteractionHand hand) {
		if (player == null)
			return false;
		ItemStack stack = player.m_21120_(hand);
		if (!stack.m_150930_(ModItems.DEADPOOL_KATANA.get()))
			return false;
		long now = player.m_9236_().m_46467_();
		// A stack without a tag reads as 0, so its first strike is never blocked.
		long next = stack.m_41782_() ? stack.m_41783_().m_128454_(NEXT_HIT_TICK) : 0L;
		if (now < next)
			return false;
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_().m_82541_();
		Vec3 end = eye.m_82549_(look.m_82490_(RANGE));
		// The box is the player's bounds stretched by RANGE along the look vector and grown by
		// 1.1. The filter drops the player itself, entities with m_6087_ false and entities with
		// m_5833_ true.
		AABB search = player.m_20191_().m_82369_(look.m_82490_(RANGE)).m_82400_(1.1D);
		EntityHitResult hit = ProjectileUtil.m_37287_(player, eye, end, search, entity -> entity != player && entity.m_6087_() && !entity.m_5833_(), RANGE * RANGE);
		// The swing and the cooldown are applied before the hit check, so a miss still returns
		// true and starts the wait.
		player.m_21011_(hand, true);
		// A strike at time 100 stores 106, so calls at times 100 to 105 return false and a call at
		// 106 passes.
		stack.m_41784_().m_128356_(NEXT_HIT_TICK, now + 6L);
		if (hit == null)
			return true;
		Entity target = hit.m_82443_();
		if (hand == InteractionHand.MAIN_HAND) {
			player.m_5706_(target);
		} else {
			// Off-hand damage is the player's f_22281_ attribute value, floored at 1.
			float damage = (float) Math.max(1.0D, player.m_21133_(Attributes.f_22281_));
			target.m_6469_(player.m_269291_().m_269075_(player), damage);
			Vec3 push = target.m_20182_().m_82546_(player.m_20182_());
			// Skipped when the offset's squared length is at most 1.0E-4. Otherwise the target is
			// pushed 0.35 horizontally away from the player and 0.08 upward.
			if (push.m_82556_() > 1.0E-4D) {
				push = push.m_82541_().m_82490_(0.35D);
				target.m_5997_(push.f_82479_, 0.08D, push.f_82481_);
			}
		}
		// Set for any living target, on both the main-hand and off-hand paths.
		if (target instanceof LivingEntity living)
			living.f_19864_ = true;
		return true;
	}
}
