/*
 * Declares GalactusArmorRenderer as an empty public class with no members.
 */
package com.quavilio.galactus.client;

public class GalactusArmorRenderer {
}
