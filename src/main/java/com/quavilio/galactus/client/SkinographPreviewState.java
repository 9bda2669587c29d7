/*
 * Client-wide static map from a player UUID to the texture name its preview should use. A null or
 * blank texture removes the entry instead of storing it.
 */
package com.quavilio.galactus.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SkinographPreviewState {
   private static final Map<UUID, String> PREVIEWS = new HashMap<>();

   private SkinographPreviewState() {
   }

   public static void set(UUID player, String texture) {
      if (texture == null || texture.isBlank()) {
         PREVIEWS.remove(player);
      } else {
         PREVIEWS.put(player, texture);
      }
   }

   public static void clear(UUID player) {
      PREVIEWS.remove(player);
   }

   public static String get(UUID player) {
      return PREVIEWS.get(player);
   }
}
