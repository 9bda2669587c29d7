/*
 * Keeps a client-side, concurrent map from player UUID to the block id that player is disguised
 * as. set stores or clears an entry, and get reads it, with null meaning no block disguise.
 */
package com.quavilio.galactus.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class VisionBlockDisguiseClientState
{
    private static final Map<UUID, ResourceLocation> FORMS = new ConcurrentHashMap<>();

    private VisionBlockDisguiseClientState()
    {
    }

    public static void set(UUID id, String blockId)
    {
        if (id == null)
        {
            return;
        }
        // A null or blank id removes the disguise.
        if (blockId == null || blockId.isBlank())
        {
            FORMS.remove(id);
            return;
        }
        ResourceLocation parsed = ResourceLocation.m_135820_(blockId);
        // An id that fails to parse also clears the entry, so a stale block is not kept.
        if (parsed == null)
        {
            FORMS.remove(id);
            return;
        }
        FORMS.put(id, parsed);
    }

    public static ResourceLocation get(UUID id)
    {
        return id == null ? null : FORMS.get(id);
    }
}
