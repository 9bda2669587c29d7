/*
 * Arrow item that fires InhibitorPulseArrowEntity instead of a plain arrow and marks each spawned
 * arrow with a boolean in its persistent data, so code reading that data can tell it apart.
 */
package com.quavilio.galactus.item;

import com.quavilio.galactus.entity.InhibitorPulseArrowEntity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Стрела, выпускающая InhibitorPulseArrowEntity с меткой PROJECTILE_TAG. */
public final class InhibitorPulseArrowItem extends ArrowItem {
    public static final String PROJECTILE_TAG = "GalaxyInhibitorPulseArrow";

    public InhibitorPulseArrowItem(Item.Properties properties) { super(properties); }

    @Override
    public AbstractArrow m_6394_(Level level, ItemStack stack, LivingEntity shooter) {
        InhibitorPulseArrowEntity arrow = new InhibitorPulseArrowEntity(level, shooter);
        // The mark goes into Forge persistent data, which is saved with the entity, so it survives
        // a world reload.
        arrow.getPersistentData().m_128379_(PROJECTILE_TAG, true);
        return arrow;
    }
}
