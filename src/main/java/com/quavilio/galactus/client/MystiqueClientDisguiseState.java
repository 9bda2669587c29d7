/*
 * Client map of each player's active disguise name and skin, with null or blank values replaced by
 * fixed defaults. update stores or removes the entry and triggers the shared transformation
 * animation when activation flips or, while it stays active, the name or skin differs. Reads for
 * players without an entry return the defaults.
 */
package com.quavilio.galactus.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class MystiqueClientDisguiseState {

    private static final Map<UUID, State> STATES = new HashMap<>();

    private MystiqueClientDisguiseState() {
    }

    public static void update(UUID player, boolean active, String name, String skin) {
        State previous = STATES.get(player);
        State next = new State(clean(name, "Human"), clean(skin, "Default"));

        // For example, with no previous entry and active true this is true; with an entry and
        // active false it is also true; with an entry, active true and the same cleaned name and
        // skin it is false.
        boolean changed = active != (previous != null)
                || active && previous != null && (!previous.name().equals(next.name())
                || !previous.skin().equals(next.skin()));

        if (!active) {
            STATES.remove(player);
        } else {
            STATES.put(player, next);
        }

        if (changed) {
            MystiqueTransformationClientState.trigger(player);
        }
    }

    public static boolean isActive(UUID player) {
        return STATES.containsKey(player);
    }

    public static String getName(UUID player) {
        return STATES.getOrDefault(player, State.DEFAULT).name();
    }

    public static String getSkin(UUID player) {
        return STATES.getOrDefault(player, State.DEFAULT).skin();
    }

    private static String clean(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value;
    }

    private record State(String name, String skin) {
        private static final State DEFAULT = new State("Human", "Default");
    }
}
