/*
 * A leather helmet item that never takes damage, cannot be repaired, and always reports the
 * transparent.png armor texture for any stack, entity, slot or type.
 */
package com.quavilio.galactus.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LokiHornsHelmetItem extends ArmorItem {
    public LokiHornsHelmetItem(Item.Properties properties) {
        super(ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, properties);
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean isRepairable(ItemStack stack) {
        return false;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return "galaxy:textures/models/armor/transparent.png";
    }
}
