/*
 * Holds the disguise skin name chosen on this client and a per-player map of chosen names, with
 * "Default" meaning no choice.
 */
package com.quavilio.galactus.client;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VisionClientDisguiseState
{
    private static String selectedSkin = "Default";
    private static final Map<UUID, String> PLAYER_SKINS = new HashMap<>();

    public static String getSelectedSkin()
    {
        return selectedSkin == null || selectedSkin.isBlank() ? "Default" : selectedSkin;
    }

    public static void setSelectedSkin(String skin)
    {
        if (skin == null || skin.isBlank())
        {
            selectedSkin = "Default";
            return;
        }

        // Drops a trailing ".png" in any case, then turns every character other than Latin or
        // Cyrillic letters, digits, underscore and hyphen into an underscore; for example, "My
        // Skin.PNG" becomes "My_Skin".
        String clean = skin.replaceAll("(?i)\\.png$", "");
        clean = clean.replaceAll("[^A-Za-z0-9_А-Яа-яЁё-]", "_").trim();

        selectedSkin = clean.isBlank() ? "Default" : clean;
    }

    public static void setSelectedSkin(java.util.UUID player, String skin)
    {
        if (player == null)
        {
            return;
        }

        // Reuses the single-selection cleaning, so this call also changes the shared selectedSkin,
        // and the map stores the cleaned name.
        setSelectedSkin(skin);
        PLAYER_SKINS.put(player, selectedSkin);
    }

    public static String getSelectedSkin(java.util.UUID player)
    {
        if (player == null)
        {
            return "Default";
        }

        // Players never set read as "Default"; hasSelectedSkin tells that case apart from an
        // explicit "Default".
        return PLAYER_SKINS.getOrDefault(player, "Default");
    }

    public static boolean hasSelectedSkin(java.util.UUID player)
    {
        return player != null && PLAYER_SKINS.containsKey(player);
    }
}
