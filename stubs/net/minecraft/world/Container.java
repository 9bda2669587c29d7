// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();
    default int getContainerSize() { return m_6643_(); }
    ItemStack m_8020_(int slot);
    default ItemStack getItem(int slot) { return m_8020_(slot); }
    ItemStack m_8016_(int slot);
    void m_6836_(int slot, ItemStack stack);
    default void setItem(int slot, ItemStack stack) { m_6836_(slot, stack); }
    void m_6596_();
    default void setChanged() { m_6596_(); }
    void m_6211_();
}
