/*
 * A leather-class helmet that never wears out and cannot be repaired. Only players in creative
 * mode can drop it, and it renders with a transparent armor texture.
 */
package com.quavilio.galactus.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class DoomMaskHelmetItem extends ArmorItem {
    public DoomMaskHelmetItem(Item.Properties properties) {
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
    public boolean onDroppedByPlayer(ItemStack item, Player player) {
        // Returning false blocks the drop, so outside creative mode the mask stays in the
        // inventory.
        return player.m_150110_().f_35937_;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Every slot and layer type gets this one texture path.
        return "galaxy:textures/models/armor/transparent.png";
    }
}
