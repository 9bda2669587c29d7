/*
 * An item with two use modes chosen by player.m_6144_(). In the first mode it opens
 * PortalGunScreen on the side where level.f_46443_ is true. In the other mode it runs on a
 * ServerPlayer: it passes the dimension id in the stack's GalaxyPortalTarget tag to
 * GalactusMod.openPortalGunPortal, then calls m_36335_().m_41524_(this, 80) on the player.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.GalactusMod;
import com.quavilio.galactus.client.PortalGunScreen;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PortalGunItem extends Item {
	public PortalGunItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (player.m_6144_()) {
			if (level.f_46443_) {
				PortalGunScreen.open();
			}
			return InteractionResultHolder.m_19092_(stack, level.f_46443_);
		}
		if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
			String target = stack.m_41784_().m_128461_("GalaxyPortalTarget");
			// A blank target, including an empty string, falls back to minecraft:overworld, so
			// openPortalGunPortal never receives a blank id.
			if (target.isBlank()) {
				target = "minecraft:overworld";
			}
			GalactusMod.openPortalGunPortal(serverPlayer, target);
			player.m_36335_().m_41524_(this, 80);
		}
		return InteractionResultHolder.m_19092_(stack, level.f_46443_);
	}
}
