/*
 * Draws a HUD panel showing a snapshot of a named target's hotbar, main inventory and, when
 * present, an open container; callers push the snapshot in through update. The snapshot lives in
 * static fields shared by update and the render handler, which runs on every Post overlay event on
 * the client Forge bus. Rendering stops once the snapshot is older than 1200 ms or the inventory
 * list is empty, so a caller must keep calling update to keep the panel visible.
 */
package com.quavilio.galactus.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VisionWatchOverlay {

    private static String target = "";
    private static String title = "";
    private static List<ItemStack> inventory = List.of();
    private static List<ItemStack> menu = List.of();
    private static int selected;
    /**
     * Wall-clock ms of the last update call; it is zero until then, so nothing renders before the
     * first snapshot.
     */
    private static long updated;

    private VisionWatchOverlay() {
    }

    /**
     * List.copyOf detaches the shown snapshot from later changes to the caller's lists and rejects
     * null lists or elements; a hotbarSlot outside 0–8 highlights no slot.
     */
    public static void update(String targetName, List<ItemStack> inv, List<ItemStack> open, String openTitle, int hotbarSlot) {
        target = targetName;
        inventory = List.copyOf(inv);
        menu = List.copyOf(open);
        title = openTitle;
        selected = hotbarSlot;
        updated = System.currentTimeMillis();
    }

    @SubscribeEvent
    public static void render(RenderGuiOverlayEvent.Post event) {
        // The overlay is only shown while snapshots keep arriving
        if (System.currentTimeMillis() - updated > 1_200L || inventory.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = event.getGuiGraphics();
        // Container rows round up and are capped at three, e.g. 10 items give (10+8)/9 = 2 rows
        // and a panel height of 116 + 40 = 156; with no container h stays 116.
        int rows = menu.isEmpty() ? 0 : Math.min(3, (menu.size() + 8) / 9);
        int x = 8;
        int y = 8;
        int w = 184;
        int h = 116 + rows * 20;
        g.m_280509_(x, y, x + w, y + h, 0xD90A111A);
        g.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, 0xD9233542);
        g.m_280056_(mc.f_91062_, "Наблюдение: " + target, x + 7, y + 6, 0xFFE45C, false);

        // Slots sit 19 px apart with an 18-px frame (gold for the selected slot) around a 16-px
        // square; a stack is drawn only when the list reaches that index, so short lists leave
        // empty slots.
        for (int i = 0; i < 9; i++) {
            int sx = x + 7 + i * 19;
            int sy = y + 19;
            g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, i == selected ? 0xFFE0B43C : 0xFF415364);
            g.m_280509_(sx, sy, sx + 16, sy + 16, 0xE9101922);
            if (i < inventory.size()) {
                g.m_280480_(inventory.get(i), sx, sy);
                g.m_280370_(mc.f_91062_, inventory.get(i), sx, sy);
            }
        }
        g.m_280056_(mc.f_91062_, "Инвентарь", x + 7, y + 40, 0xA7BAC8, false);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Indices start at 9 because 0–8 fill the hotbar row above; 35 is the last index
                // drawn, so longer lists are cut off.
                int index = 9 + row * 9 + col;
                int sx = x + 7 + col * 19;
                int sy = y + 52 + row * 20;
                g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF415364);
                g.m_280509_(sx, sy, sx + 16, sy + 16, 0xE9101922);
                if (index < inventory.size()) {
                    g.m_280480_(inventory.get(index), sx, sy);
                    g.m_280370_(mc.f_91062_, inventory.get(index), sx, sy);
                }
            }
        }
        if (!menu.isEmpty()) {
            g.m_280056_(mc.f_91062_, "Открыто: " + title, x + 7, y + 101, 0x8FEAFF, false);
            // At most 27 container stacks are drawn row by row, matching the three-row cap; e.g.
            // index 10 lands in column 1 of row 1, at y + 133.
            for (int i = 0; i < Math.min(27, menu.size()); i++) {
                int sx = x + 7 + (i % 9) * 19;
                int sy = y + 113 + (i / 9) * 20;
                g.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF415364);
                g.m_280509_(sx, sy, sx + 16, sy + 16, 0xE9101922);
                g.m_280480_(menu.get(i), sx, sy);
                g.m_280370_(mc.f_91062_, menu.get(i), sx, sy);
            }
        }
    }
}
