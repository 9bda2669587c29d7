// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft;

import java.util.UUID;

public final class Util {
    public static final UUID f_137441_ = new UUID(0L, 0L);
    public static final UUID NIL_UUID = f_137441_;

    private Util() {}

    public static long m_137550_() { return System.nanoTime() / 1000000L; }
    public static long getMillis() { return m_137550_(); }
}
