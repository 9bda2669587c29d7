/*
 * Shows a paged, searchable grid of registered blocks and non-block items, and passes the clicked
 * entry's id to `GalaxyNetwork.selectAlchemyEntry`. The constructor snapshots both registries once
 * into sorted lists. `rebuildFilter` copies the current tab's list into `filtered` by substring
 * match. Drawing and click handling both index `filtered` as page * 45 + row * 9 + column.
 * Choosing an entry sends the id with the tab flag and then closes the screen.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.network.GalaxyNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class AlchemyBlockCatalogScreen extends Screen {
    /**
     * 9 columns by 5 rows gives 45 slots per page. `CELL` is the 24-pixel step between slots,
     * which are drawn 22 pixels wide, leaving a 2-pixel gap.
     */
    private static final int COLS = 9, ROWS = 5, CELL = 24;
    private final List<Entry> blocks = new ArrayList<>();
    private final List<Entry> items = new ArrayList<>();
    /**
     * Entries visible for the current tab and query. It starts as all blocks because `itemTab`
     * starts false, and it is rebuilt from scratch on each search edit or tab switch.
     */
    private final List<Entry> filtered = new ArrayList<>();
    private EditBox search;
    private boolean itemTab;
    private int page;
    private int panelX;
    private int panelY;
    private Button blocksButton;
    private Button itemsButton;

    /**
     * `searchText` is the lowercased display name plus id, built once so each keystroke only needs
     * a `contains` check.
     */
    private record Entry(ItemStack stack, ResourceLocation id, String searchText) {
    }

    private AlchemyBlockCatalogScreen() {
        super(Component.m_237113_("Каталог трансмутации"));
        BuiltInRegistries.f_256975_.forEach(block -> {
            var stack = new ItemStack(block);
            var id = BuiltInRegistries.f_256975_.m_7981_(block);
            // Skips the one excluded block, any block whose stack is empty, and any block without
            // an id.
            if (block != Blocks.f_50016_ && !stack.m_41619_() && id != null) {
                blocks.add(entry(stack, id));
            }
        });
        BuiltInRegistries.f_257033_.forEach(item -> {
            // Block items are already listed on the blocks tab
            if (item == Items.f_41852_ || item instanceof BlockItem) {
                return;
            }
            var stack = item.m_7968_();
            var id = BuiltInRegistries.f_257033_.m_7981_(item);
            if (!stack.m_41619_() && id != null) {
                items.add(entry(stack, id));
            }

        });
        // Sorting by the full namespace:path string groups entries by namespace first, then by
        // path.
        var order = Comparator.<Entry, String>comparing(e -> e.id().toString());
        blocks.sort(order);
        items.sort(order);
        // Seeding `filtered` here means the first page lists blocks before any search or tab
        // change happens.
        filtered.addAll(blocks);
    }

    private static Entry entry(ItemStack stack, ResourceLocation id) {
        return new Entry(stack,
                id,
                (stack.m_41786_().getString() + " " + id).toLowerCase(Locale.ROOT));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new AlchemyBlockCatalogScreen());
    }

    @Override
    protected void m_7856_() {
        // Centres the 248-pixel-wide panel horizontally, since 124 is half of 248. The vertical
        // offset is fixed at 121.
        panelX = f_96543_ / 2 - 124;
        panelY = f_96544_ / 2 - 121;
        blocksButton =
                m_142416_(Button.m_253074_(Component.m_237113_("Блоки"), b -> setTab(false)).m_252987_(panelX + 12,
                        panelY + 22,
                        108,
                        20).m_253136_());
        itemsButton =
                m_142416_(Button.m_253074_(Component.m_237113_("Предметы"), b -> setTab(true)).m_252987_(panelX + 128,
                        panelY + 22,
                        108,
                        20).m_253136_());
        search = new EditBox(f_96547_,
                panelX + 12,
                panelY + 47,
                224,
                18,
                Component.m_237113_("Поиск"));
        search.m_257771_(Component.m_237113_("Поиск по названию или ID..."));
        // Every text change refilters the list and resets to page 0.
        search.m_94151_(v -> rebuildFilter());
        m_142416_(search);
        m_142416_(Button.m_253074_(Component.m_237113_("<"),
                b -> changePage(-1)).m_252987_(panelX + 12, panelY + 200, 32, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"),
                b -> changePage(1)).m_252987_(panelX + 204, panelY + 200, 32, 20).m_253136_());
        // Sets the tabs' initial state now that both buttons exist.
        updateTabs();
    }

    private void setTab(boolean itemsSelected) {
        itemTab = itemsSelected;
        page = 0;
        rebuildFilter();
        updateTabs();
    }

    private void updateTabs() {
        if (blocksButton != null) {
            // The current tab's button gets `f_93623_` false and the other button gets true.
            blocksButton.f_93623_ = itemTab;
            itemsButton.f_93623_ = !itemTab;
        }
    }

    private void rebuildFilter() {
        // A null search box counts as an empty query, and an empty query keeps every entry of the
        // tab.
        var q = search == null ? "" : search.m_94155_().trim().toLowerCase(Locale.ROOT);
        filtered.clear();
        for (var e : itemTab ? items : blocks) {
            if (q.isEmpty() || e.searchText().contains(q))
                filtered.add(e);
        }
        page = 0;
    }

    private int maxPage() {
        // Integer division gives the last page index. 46 entries gives 45 / 45 = 1, so two pages.
        // 45 entries gives 44 / 45 = 0. 0 entries gives -1 / 45, which is 0 in Java, so there is
        // still one page.
        return Math.max(0, (filtered.size() - 1) / (COLS * ROWS));
    }

    private void changePage(int d) {
        // Clamps to 0..maxPage, so pressing an arrow at either end does nothing.
        page = Math.max(0, Math.min(maxPage(), page + d));
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int gx = panelX + 16, gy = panelY + 70;
        // Only left clicks inside the 216 by 120 grid area (9 × 24 by 5 × 24) are handled here.
        // Everything else goes to the super handler.
        if (button == 0 && mouseX >= gx && mouseY >= gy && mouseX < gx + COLS * CELL && mouseY < gy + ROWS * CELL) {
            // Example: on page 1, a click 50 pixels right and 30 down from the grid origin gives
            // 45 + 1 * 9 + 2 = 56. Clicks in the gaps count toward the slot to the left or above.
            int index = page * COLS * ROWS + (int) ((mouseY - gy) / CELL) * COLS + (int) ((mouseX - gx) / CELL);
            // Clicks on empty slots of the last page fall through to the super handler.
            if (index >= 0 && index < filtered.size()) {
                GalaxyNetwork.selectAlchemyEntry(filtered.get(index).id(), itemTab);
                m_7379_();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        m_280273_(g);
        g.m_280509_(panelX, panelY, panelX + 248, panelY + 226, 0xEE151B20);
        g.m_280509_(panelX + 2, panelY + 2, panelX + 246, panelY + 224, 0xEE2D3838);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, panelY + 7, 0x55FFAA);
        // Widgets are drawn after the panel rectangles so they sit on top of them. The grid is
        // drawn after the widgets.
        super.m_88315_(g, mouseX, mouseY, partial);
        int gx = panelX + 16, gy = panelY + 70, start = page * COLS * ROWS;
        for (int slot = 0; slot < COLS * ROWS; slot++) {
            int x = gx + (slot % COLS) * CELL, y = gy + (slot / COLS) * CELL;
            g.m_280509_(x, y, x + 22, y + 22, 0xFF101414);
            g.m_280509_(x + 1, y + 1, x + 21, y + 21, 0xFF596666);
            int index = start + slot;
            if (index < filtered.size()) {
                var e = filtered.get(index);
                g.m_280480_(e.stack(), x + 3, y + 3);
                // Hovering uses the 22-pixel square rather than the full cell, so the gaps show no
                // tooltip.
                if (mouseX >= x && mouseX < x + 22 && mouseY >= y && mouseY < y + 22) {
                    g.m_280509_(x + 1, y + 1, x + 21, y + 21, 0x66FFFFFF);
                    g.m_280153_(f_96547_, e.stack(), mouseX, mouseY);
                }
            }
        }

        // The page number is 1-based, so an empty `filtered` still reads "1 / 1".
        g.m_280653_(f_96547_,
                Component.m_237113_(page + 1 + " / " + (maxPage() + 1)),
                f_96543_ / 2,
                panelY + 206,
                0xFFFFFF);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
