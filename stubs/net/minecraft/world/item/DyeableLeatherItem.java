// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public interface DyeableLeatherItem {
    default int m_41121_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        CompoundTag display = tag != null && tag.m_128425_("display", 10) ? tag.m_128469_("display") : null;
        return display != null && display.m_128425_("color", 99) ? display.m_128451_("color") : 10511680;
    }
}
