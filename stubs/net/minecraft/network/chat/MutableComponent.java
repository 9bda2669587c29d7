// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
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
    private Style style = Style.f_131099_;

    private MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    static MutableComponent literal(String text) { return new MutableComponent(text == null ? "null" : text, null, null); }
    static MutableComponent translatable(String key, Object[] args) { return new MutableComponent(null, key, args == null ? new Object[0] : args); }

    public String getTranslationKey() { return key; }
    public Object[] getArgs() { return args; }

    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    public MutableComponent append(Component c) { return m_7220_(c); }
    public MutableComponent m_130946_(String s) { return m_7220_(Component.m_237113_(s)); }
    public MutableComponent append(String s) { return m_130946_(s); }
    public MutableComponent m_6270_(Style s) { this.style = s; return this; }
    public MutableComponent m_130940_(ChatFormatting f) { this.style = style.m_131157_(f); return this; }
    public MutableComponent withStyle(ChatFormatting f) { return m_130940_(f); }
    public MutableComponent m_130944_(ChatFormatting... fs) { for (ChatFormatting f : fs) m_130940_(f); return this; }
    public MutableComponent withStyle(ChatFormatting... fs) { return m_130944_(fs); }

    @Override public Style m_7383_() { return style; }
    @Override public List<Component> m_7360_() { return siblings; }
    @Override public MutableComponent m_6881_() {
        MutableComponent c = new MutableComponent(text, key, args == null ? null : args.clone());
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    private String ownText() {
        if (text != null) return text;
        String pattern = Language.m_128107_().m_118919_(key);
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
                out.append(a instanceof Component c ? c.m_4818_() : String.valueOf(a));
            }
        }
        out.append(pattern.substring(last));
        return out.toString();
    }

    @Override public String m_4818_() {
        StringBuilder b = new StringBuilder(ownText());
        for (Component c : siblings) b.append(c.m_4818_());
        return b.toString();
    }

    @Override public String toString() { return m_4818_(); }
    @Override public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && java.util.Objects.equals(c.text, text) && java.util.Objects.equals(c.key, key)
                && java.util.Arrays.equals(c.args, args) && c.siblings.equals(siblings) && c.style.equals(style);
    }
    @Override public int hashCode() { return java.util.Objects.hash(text, key, siblings); }
}
