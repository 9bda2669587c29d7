/*
 * Records when each player's grenade throw began, so callers can read a 0-to-1 progress over 360
 * ms, with -1 meaning no throw in progress.
 */
package com.quavilio.galactus.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;

public final class DeadpoolGrenadeClientState {
    private static final Map<UUID, Long> THROWS = new ConcurrentHashMap<>();
    private static final long DURATION_MS = 360L;

    private DeadpoolGrenadeClientState() {
    }

    public static void trigger(UUID player) {
        if (player != null) {
            THROWS.put(player, Util.m_137550_());
        }
    }

    public static float progress(UUID player) {
        Long start = THROWS.get(player);
        if (start == null) {
            return -1.0F;
        }
        // Example: 180 ms after trigger gives 0.5. At 360 ms or later the entry is dropped.
        float p = (Util.m_137550_() - start) / (float) DURATION_MS;
        if (p >= 1.0F) {
            // Removing only while the stored start still equals start keeps a trigger made in
            // between.
            THROWS.remove(player, start);
            return -1.0F;
        }
        return Math.max(0.0F, p);
    }
}
