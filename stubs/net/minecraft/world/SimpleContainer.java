// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) { this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_)); }

    @Override public int m_6643_() { return items.size(); }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }
    @Override public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_()) return ItemStack.f_41583_;
        items.set(slot, ItemStack.f_41583_);
        return stack;
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        // Bad slots are skipped and counts are not capped; Minecraft throws and caps.
        if (slot < 0 || slot >= items.size()) return;
        items.set(slot, stack);
        m_6596_();
    }
    /**
     * Empty; Minecraft notifies listeners here.
     */
    @Override public void m_6596_() { }
    @Override public void m_6211_() { Collections.fill(items, ItemStack.f_41583_); m_6596_(); }
}
