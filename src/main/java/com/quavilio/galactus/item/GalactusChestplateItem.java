/*
 * Dyeable chestplate on the leather armor material that never takes damage and can't be repaired.
 * Its color comes from the stack's display tag when one is set and otherwise falls back to purple.
 * Its armor texture path is the same transparent image for every entity, slot and type.
 */
package com.quavilio.galactus.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GalactusChestplateItem extends ArmorItem implements DyeableLeatherItem {
    /**
     * 0x8B00FF splits into red 0x8B (139), green 0x00 and blue 0xFF (255).
     */
    public static final int GALACTUS_PURPLE = 0x8B00FF;

    public GalactusChestplateItem(Item.Properties properties) {
        super(ArmorMaterials.LEATHER, Type.CHESTPLATE, properties);
    }

    @Override
    public int m_41121_(ItemStack stack) {
        // A stack with no tag, or with a display tag that has no color entry, returns
        // GALACTUS_PURPLE. A dyed stack returns its stored integer unchanged.
        if (stack.m_41782_() && stack.m_41783_().m_128425_("display", 10)) {
            CompoundTag display = stack.m_41783_().m_128469_("display");
            if (display.m_128425_("color", 99)) {
                return display.m_128451_("color");
            }
        }
        return GALACTUS_PURPLE;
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
