// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    static MutableComponent literal(String text) { return new MutableComponent(text == null ? "null" : text, null, null); }
    static MutableComponent translatable(String key, Object[] args) { return new MutableComponent(null, key, args == null ? new Object[0] : args); }

    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    /**
     * Ignores the formatting, while Minecraft's withStyle stores it in the component's style. This
     * stub keeps no style.
     */
    public MutableComponent m_130940_(ChatFormatting f) { return this; }
    public MutableComponent withStyle(ChatFormatting f) { return m_130940_(f); }
    public MutableComponent m_130944_(ChatFormatting... fs) { return this; }

    private String ownText() {
        if (text != null) return text;
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int last = 0, next = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            String conv = m.group(2);
            if ("%".equals(conv)) { out.append('%'); continue; }
            if (!"s".equals(conv)) { out.append(m.group()); continue; }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index >= 0 && index < args.length) {
                Object a = args[index];
                out.append(a instanceof Component c ? c.getString() : String.valueOf(a));
            }
        }
        out.append(pattern.substring(last));
        return out.toString();
    }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(ownText());
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override public String toString() { return getString(); }
    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key)
                && Arrays.equals(c.args, args) && c.siblings.equals(siblings);
    }
    @Override public int hashCode() { return Objects.hash(text, key, siblings); }
}
