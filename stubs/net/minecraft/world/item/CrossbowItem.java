// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) { super(properties); }

    public static boolean m_40932_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_("Charged");
    }

    public static boolean m_40871_(ItemStack stack, Item projectile) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_("ChargedProjectiles", 9)) return false;
        for (Tag t : tag.m_128437_("ChargedProjectiles", 10)) if (ItemStack.m_41712_((CompoundTag) t).m_150930_(projectile)) return true;
        return false;
    }

    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.CROSSBOW; }
}
