/*
 * Screen for choosing a portal gun's target dimension. A text field holds a namespace:path id.
 * Preset buttons only overwrite the field, and the open button or Enter calls submit. submit sends
 * the trimmed id through GalaxyNetwork.sendPortalTarget and closes the screen.
 */
package com.quavilio.galactus.client;

import com.quavilio.galactus.network.GalaxyNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PortalGunScreen extends Screen {
    private EditBox dimensionId;

    public PortalGunScreen() {
        super(Component.m_237113_("Настройка портальной пушки"));
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new PortalGunScreen());
    }

    @Override
    protected void m_7856_() {
        int centerX = f_96543_ / 2;
        // The layout hangs off top, 62 above the vertical center. Example: with height 240, top is
        // 58, the preset rows sit at 86 and 110, and the open button at 140.
        int top = f_96544_ / 2 - 62;
        // The field is 240 wide, from centerX-120 to centerX+120, the same span as the open
        // button.
        dimensionId = new EditBox(f_96547_, centerX - 120, top, 240, 20, Component.m_237113_("ID измерения"));
        // Ids longer than 128 characters cannot be typed in.
        dimensionId.m_94199_(128);
        dimensionId.m_94144_("minecraft:overworld");
        m_142416_(dimensionId);
        m_264313_(dimensionId);

        // Preset buttons are 118 wide: the left one ends at centerX-2 and the right one starts at
        // centerX+2, leaving a 4-pixel gap.
        addPreset("Обычный мир", "minecraft:overworld", centerX - 120, top + 28);
        addPreset("Незер", "minecraft:the_nether", centerX + 2, top + 28);
        addPreset("Энд", "minecraft:the_end", centerX - 120, top + 52);
        addPreset("Тёмное измерение", "galaxy:dark_dimension", centerX + 2, top + 52);
        m_142416_(Button.m_253074_(Component.m_237113_("Открыть портал"), b -> submit())
            .m_252987_(centerX - 120, top + 82, 240, 20)
            .m_253136_());
    }

    private void addPreset(String title, String id, int x, int y) {
        m_142416_(Button.m_253074_(Component.m_237113_(title), b -> dimensionId.m_94144_(id))
            .m_252987_(x, y, 118, 20)
            .m_253136_());
    }

    private void submit() {
        String id = dimensionId.m_94155_().trim();
        // An empty or whitespace-only id sends nothing and keeps the screen open.
        if (!id.isEmpty()) {
            GalaxyNetwork.sendPortalTarget(id);
            m_7379_();
        }
    }

    // Enter and keypad Enter submit the dimension id
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) {
            submit();
            // Returning true consumes the key, so the superclass does not handle Enter as well.
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first, then the title and hint, and super draws the widgets on
        // top.
        m_280273_(guiGraphics);
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, f_96544_ / 2 - 88, 0xD98CFF);
        guiGraphics.m_280488_(f_96547_, "ID измерения (namespace:path)", f_96543_ / 2 - 120, f_96544_ / 2 - 76, 0xB8B8B8);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
}
