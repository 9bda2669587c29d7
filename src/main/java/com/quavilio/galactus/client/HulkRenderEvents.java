/*
 * A holder with no members beyond a private constructor, so other classes cannot create it.
 */
package com.quavilio.galactus.client;

public final class HulkRenderEvents {
    private HulkRenderEvents() {}
}
