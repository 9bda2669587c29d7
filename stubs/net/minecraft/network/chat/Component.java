// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    Style m_7383_();
    default Style getStyle() { return m_7383_(); }
    List<Component> m_7360_();
    default List<Component> getSiblings() { return m_7360_(); }
    String m_4818_();
    default String getString() { return m_4818_(); }
    MutableComponent m_6881_();
    default MutableComponent copy() { return m_6881_(); }

    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }
    static MutableComponent literal(String text) { return m_237113_(text); }
    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key, new Object[0]); }
    static MutableComponent translatable(String key) { return m_237115_(key); }
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.translatable(key, args); }
    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }
    static MutableComponent m_237119_() { return MutableComponent.literal(""); }
    static MutableComponent empty() { return m_237119_(); }
}
