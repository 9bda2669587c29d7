// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        changed();
    }

    public String m_94155_() {
        return value;
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!f_93623_ || !m_93696_() || c < ' ' || c == 127 || value.length() >= maxLength) return false;
        // Characters are always appended at the end here; the real EditBox keeps a cursor and
        // inserts at it.
        value = value + c;
        changed();
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !m_93696_() || keyCode != 259 || value.isEmpty()) return false;
        // Only backspace is handled, removing the last character; the real keyPressed deletes at
        // the cursor and also handles delete, cursor movement and copy and paste shortcuts.
        value = value.substring(0, value.length() - 1);
        changed();
        return true;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }
}
