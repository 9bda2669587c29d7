// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = slots(36);
    public final List<ItemStack> f_35975_ = slots(4);
    public final List<ItemStack> f_35976_ = slots(1);
    private final List<List<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private static List<ItemStack> slots(int size) {
        ItemStack[] array = new ItemStack[size];
        Arrays.fill(array, ItemStack.f_41583_);
        return Arrays.asList(array);
    }

    public void m_35988_(double direction) { f_35977_ = Math.floorMod(f_35977_ - (int) Math.signum(direction), 9); }
    public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }
    public ItemStack getSelected() { return m_36056_(); }

    private boolean hasRemainingSpaceForItem(ItemStack target, ItemStack stack) {
        return !target.m_41619_() && ItemStack.m_150942_(target, stack) && target.m_41613_() < target.m_41741_();
    }
    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); ++i) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }
    public int m_36050_(ItemStack stack) {
        if (hasRemainingSpaceForItem(m_8020_(f_35977_), stack)) return f_35977_;
        if (hasRemainingSpaceForItem(m_8020_(40), stack)) return 40;
        for (int i = 0; i < f_35974_.size(); ++i) if (hasRemainingSpaceForItem(f_35974_.get(i), stack)) return i;
        return -1;
    }

    public boolean m_36054_(ItemStack stack) { return m_36040_(-1, stack); }
    public boolean add(ItemStack stack) { return m_36054_(stack); }
    public boolean m_36040_(int slot, ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (stack.m_41763_() && stack.m_41773_() > 0) {
            if (slot == -1) slot = m_36062_();
            if (slot >= 0) {
                // Minecraft sets a pop time of 5 on stacks placed here and in addResource, which
                // drives the pickup animation. This stub never sets it.
                f_35974_.set(slot, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            }
            if (f_35978_.m_150110_().f_35937_) {
                stack.m_41764_(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = stack.m_41613_();
            if (slot == -1) stack.m_41764_(addResource(stack));
            else stack.m_41764_(addResource(slot, stack));
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        if (stack.m_41613_() == before && f_35978_.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        return stack.m_41613_() < before;
    }
    private int addResource(ItemStack stack) {
        int slot = m_36050_(stack);
        if (slot == -1) slot = m_36062_();
        return slot == -1 ? stack.m_41613_() : addResource(slot, stack);
    }
    private int addResource(int slot, ItemStack stack) {
        int count = stack.m_41613_();
        ItemStack existing = m_8020_(slot);
        if (existing.m_41619_()) {
            existing = stack.m_41777_();
            existing.m_41764_(0);
            m_6836_(slot, existing);
        }
        int room = Math.min(existing.m_41741_(), 64) - existing.m_41613_();
        int moved = Math.min(count, room);
        if (moved == 0) return count;
        existing.m_41764_(existing.m_41613_() + moved);
        return count - moved;
    }


    private List<ItemStack> compartmentOf(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return list;
            slot -= list.size();
        }
        return null;
    }
    private int indexIn(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return slot;
            slot -= list.size();
        }
        return -1;
    }

    @Override public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }
    @Override public ItemStack m_8020_(int slot) {
        List<ItemStack> list = compartmentOf(slot);
        return list == null ? ItemStack.f_41583_ : list.get(indexIn(slot));
    }
    @Override public ItemStack m_8016_(int slot) {
        List<ItemStack> list = compartmentOf(slot);
        if (list == null) return ItemStack.f_41583_;
        int i = indexIn(slot);
        ItemStack stack = list.get(i);
        list.set(i, ItemStack.f_41583_);
        return stack;
    }
    public ItemStack m_7407_(int slot, int count) {
        List<ItemStack> list = compartmentOf(slot);
        if (list == null) return ItemStack.f_41583_;
        int i = indexIn(slot);
        ItemStack stack = list.get(i);
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack part = stack.m_41620_(count);
        if (stack.m_41619_()) list.set(i, ItemStack.f_41583_);
        return part;
    }
    @Override public void m_6836_(int slot, ItemStack stack) {
        List<ItemStack> list = compartmentOf(slot);
        // A null stack becomes the empty stack here, while Minecraft's non-null slot lists throw
        // on null.
        if (list != null) list.set(indexIn(slot), stack == null ? ItemStack.f_41583_ : stack);
    }
    @Override public void m_6596_() { ++timesChanged; }
    @Override public void m_6211_() { for (List<ItemStack> list : compartments) for (int i = 0; i < list.size(); ++i) list.set(i, ItemStack.f_41583_); }

    public void m_36068_() {
        for (List<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); ++i) {
                ItemStack stack = list.get(i);
                if (!stack.m_41619_()) stack.m_41720_().m_6883_(stack, f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
            }
        }
        for (ItemStack stack : new ArrayList<>(f_35975_)) if (!stack.m_41619_()) stack.onArmorTick(f_35978_.m_9236_(), f_35978_);
    }

    public void m_36071_() {
        for (List<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); ++i) {
                ItemStack stack = list.get(i);
                if (!stack.m_41619_()) {
                    f_35978_.m_7197_(stack, true, false);
                    list.set(i, ItemStack.f_41583_);
                }
            }
        }
    }

    public void m_36006_(Inventory other) {
        for (int i = 0; i < m_6643_(); ++i) m_6836_(i, other.m_8020_(i));
        this.f_35977_ = other.f_35977_;
    }

    public ListTag m_36026_(ListTag list) {
        for (int i = 0; i < f_35974_.size(); ++i) addSlot(list, i, f_35974_.get(i));
        for (int i = 0; i < f_35975_.size(); ++i) addSlot(list, i + 100, f_35975_.get(i));
        for (int i = 0; i < f_35976_.size(); ++i) addSlot(list, i + 150, f_35976_.get(i));
        return list;
    }
    private static void addSlot(ListTag list, int slot, ItemStack stack) {
        if (stack.m_41619_()) return;
        CompoundTag tag = new CompoundTag();
        tag.m_128344_("Slot", (byte) slot);
        stack.m_41739_(tag);
        list.add(tag);
    }

    public void m_36035_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); ++i) {
            CompoundTag tag = list.m_128728_(i);
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) continue;
            if (slot < f_35974_.size()) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < f_35975_.size() + 100) f_35975_.set(slot - 100, stack);
            else if (slot >= 150 && slot < f_35976_.size() + 150) f_35976_.set(slot - 150, stack);
        }
    }
}
