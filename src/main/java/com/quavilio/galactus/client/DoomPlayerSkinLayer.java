/*
 * Has no state or behaviour; the private constructor prevents instances.
 */
package com.quavilio.galactus.client;

public final class DoomPlayerSkinLayer {
    private DoomPlayerSkinLayer() {
    }
}
