/*
 * Client map from player UUID to the block id that player is disguised as. set stores a parsed id
 * or removes the entry, and it calls MystiqueTransformationClientState.trigger only when the
 * stored form really changes, so repeating the same update does not restart the animation. get and
 * getSelected do the same lookup.
 */
package com.quavilio.galactus.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class MystiqueBlockDisguiseClientState {

    /**
     * A concurrent map, so reads and writes need no outside locking.
     */
    private static final Map<UUID, ResourceLocation> FORMS = new ConcurrentHashMap<>();

    private MystiqueBlockDisguiseClientState() {
    }

    public static void set(UUID id, String blockId) {
        if (id == null) {
            return;
        }

        ResourceLocation before = FORMS.get(id);

        if (blockId == null || blockId.isBlank()) {
            FORMS.remove(id);

            if (before != null) {
                MystiqueTransformationClientState.trigger(id);
            }

            return;
        }

        ResourceLocation parsed = ResourceLocation.m_135820_(blockId);

        // An id that parses to null is handled the same way as a blank one.
        if (parsed == null) {
            FORMS.remove(id);

            if (before != null) {
                MystiqueTransformationClientState.trigger(id);
            }

            return;
        }

        FORMS.put(id, parsed);

        // When before is null, equals is false, so the first form always triggers.
        if (!parsed.equals(before)) {
            MystiqueTransformationClientState.trigger(id);
        }
    }

    public static ResourceLocation get(UUID id) {
        return id == null ? null : FORMS.get(id);
    }

    public static ResourceLocation getSelected(UUID id) {
        return get(id);
    }
}
