/*
 * Keeps a client-side map from player UUID to skin name, where a null or blank name clears the
 * entry, so get returns null for players without one.
 */
package com.quavilio.galactus.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SuperpowerClientSkinState {
    private static final Map<UUID, String> SKINS = new HashMap<>();

    private SuperpowerClientSkinState() {
    }

    public static void update(UUID player, String skin) {
        if (skin == null || skin.isBlank()) {
            SKINS.remove(player);
        } else {
            SKINS.put(player, skin);
        }
    }

    public static String get(UUID player) {
        return SKINS.get(player);
    }
}
