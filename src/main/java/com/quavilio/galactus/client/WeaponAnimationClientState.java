/*
 * Keeps per-UUID weapon animation timers in a concurrent map: play records a kind with start and
 * end times, and kind and progress read them. Expired entries are dropped only when kind or
 * progress notices them.
 */
package com.quavilio.galactus.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;

public final class WeaponAnimationClientState {

    private record State(int kind, long endMillis, long startMillis) {
    }

    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private WeaponAnimationClientState() {
    }

    /**
     * Ticks become ms at 50 each, e.g. 10 ticks end 500 ms after now; a new call replaces any
     * running entry for that id.
     */
    public static void play(UUID id, int kind, int ticks) {
        if (id == null || kind <= 0 || ticks <= 0) return;
        long now = Util.m_137550_();
        STATES.put(id, new State(kind, now + ticks * 50L, now));
    }

    public static int kind(UUID id) {
        State s = STATES.get(id);
        if (s == null) return 0;
        if (Util.m_137550_() > s.endMillis) {
            STATES.remove(id);
            return 0;
        }
        return s.kind;
    }

    public static float progress(UUID id) {
        State s = STATES.get(id);
        if (s == null) return 1.0F;
        long now = Util.m_137550_();
        if (now >= s.endMillis) {
            STATES.remove(id);
            return 1.0F;
        }
        // Elapsed fraction, e.g. 200 ms into a 500 ms span gives 0.4; max(1L, …) guards a
        // zero-length span.
        return Math.max(0.0F, Math.min(1.0F, (float)(now - s.startMillis) / Math.max(1L, s.endMillis - s.startMillis)));
    }
}
