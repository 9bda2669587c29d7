/*
 * Once a second, shows the Doom castle's X and Z in the action bar. This happens only while the
 * compass sits in a hotbar slot of a server player in the overworld, and the position comes from
 * GalactusMod.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.GalactusMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class DoomCompassItem extends Item {
    public DoomCompassItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        super.m_6883_(stack, level, entity, slotId, isSelected);
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (!(entity instanceof ServerPlayer player)) return;
        // Slots 0 to 8 are the hotbar, so a compass anywhere else in the inventory stays silent.
        if (serverLevel.m_46472_() != Level.f_46428_ || slotId < 0 || slotId > 8) return;

        // Sends a message on every 20th player tick. Each compass in the hotbar sends its own
        // message.
        if (player.f_19797_ % 20 != 0) return;
        BlockPos target = GalactusMod.getDoomCastleCompassTarget(serverLevel);
        player.m_5661_(Component.m_237113_("§2Замок Дума: §aX " + target.m_123341_() + "  Z " + target.m_123343_()), true);
    }
}
