/*
 * Builds a menu with one power-token input slot and the player's 36 inventory slots, tied to the
 * table position that the validity check tests. The input sits in a private one-slot container, so
 * callers reach it through getInputStack and removeInputFor. Whatever is still in it is passed to
 * m_150411_ on close, but only when f_46443_ is false.
 */
package com.quavilio.galactus.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class SkinographMenu extends AbstractContainerMenu {
    private final Container input = new SimpleContainer(1);
    private final BlockPos tablePos;
    private final ContainerLevelAccess access;

    public SkinographMenu(int id, Inventory inventory, BlockPos tablePos) {
        super(ModMenus.SKINOGRAPH.get(), id);
        this.tablePos = tablePos.m_7949_();
        this.access = ContainerLevelAccess.m_39289_(inventory.f_35978_.m_9236_(), this.tablePos);
        // Menu slot 0 is the input: its first override admits only stacks passing isPowerToken,
        // and its second returns 1.
        m_38897_(new Slot(input, 0, 44, 60) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return SkinographVariants.isPowerToken(stack);
            }

            @Override
            public int m_6641_() {
                return 1;
            }
        });
        // Menu slots 1 to 27 map to inventory indices 9 to 35, and slots 28 to 36 map to hotbar
        // indices 0 to 8; row 2, col 8 gives index 8 + 18 + 9 = 35 at x 188, y 174.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + row * 9 + 9, 44 + col * 18, 138 + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 44 + col * 18, 196));
    }

    public BlockPos tablePos() { return tablePos; }
    public ItemStack getInputStack() { return input.m_8020_(0); }
    public ItemStack removeInputFor(Player player) {
        ItemStack stack = input.m_8016_(0);
        // For a non-empty stack the inventory call runs first, m_36176_ runs only when it returns
        // false, and m_38946_ follows in both cases.
        if (!stack.m_41619_()) { if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false); m_38946_(); }
        return stack;
    }

    @Override
    public boolean m_6875_(Player player) { return m_38889_(access, player, ModBlocks.SKINOGRAPH_TABLE.get()); }

    // Shift-click: token slot goes to the player inventory, inventory stacks only into the token slot if they are power tokens.
    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_(); result = stack.m_41777_();
            // Slot 0 moves into slots 1 to size, the player slots, with the reverse flag true; any
            // other slot moves only into slot 0 and only for power tokens. A failed move returns
            // empty, while result holds a copy of the starting stack.
            if (index == 0) { if (!m_38903_(stack, 1, this.f_38839_.size(), true)) return ItemStack.f_41583_; }
            else if (SkinographVariants.isPowerToken(stack) && m_38903_(stack, 0, 1, false)) {} else return ItemStack.f_41583_;
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        }
        return result;
    }

    @Override
    public void m_6877_(Player player) { super.m_6877_(player); if (!player.m_9236_().f_46443_) this.m_150411_(player, this.input); }
}
