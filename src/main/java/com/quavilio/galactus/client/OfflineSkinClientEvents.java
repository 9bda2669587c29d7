/*
 * Gives players in the client's player list skins fetched by username from a remote skin service.
 * Every 20th end-phase client tick, onClientTick walks the list: names whose texture is already
 * registered get it installed, and names not yet requested start one background download. download
 * fetches the PNG, checks its size and hands the image to register on the client thread. register
 * turns it into a DynamicTexture, records it in LOADED and installs it on matching players.
 * install writes the texture into PlayerInfo's first Map field, found by reflection when the class
 * loads.
 */
package com.quavilio.galactus.client;

import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "galaxy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class OfflineSkinClientEvents {
    /**
     * Lowercase names for which a download was started; nothing removes them, so a failed or
     * rejected download is not retried.
     */
    private static final Set<String> REQUESTED = ConcurrentHashMap.newKeySet();
    /**
     * Lowercase name to registered texture id; written by register on the client thread and read
     * by every scan.
     */
    private static final Map<String, ResourceLocation> LOADED = new ConcurrentHashMap<>();
    /**
     * Resolved once at class load; when null, install does nothing, though downloads and
     * registration still run.
     */
    private static final Field TEXTURE_LOCATIONS = findTextureLocationsField();
    /**
     * Starts at 0, so the first end-phase tick decrements it to -1 and scans at once.
     */
    private static int scanCooldown;

    private OfflineSkinClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // The decrement runs only in the END phase, because the first test short-circuits. After a
        // reset to 20, ticks leave 19 down to 1 and skip, and the 20th reaches 0 and scans.
        if (event.phase != TickEvent.Phase.END || --scanCooldown > 0) return;
        scanCooldown = 20;
        Minecraft minecraft = Minecraft.m_91087_();
        // With no connection there is no player list; the cooldown is already reset, so the next
        // check comes 20 ticks later.
        if (minecraft.m_91403_() == null) return;
        for (PlayerInfo player : minecraft.m_91403_().m_105142_()) {
            String name = player.m_105312_().getName();
            if (name == null || name.isBlank()) continue;
            // Lowercasing makes "Steve" and "steve" share one download and one texture.
            String key = name.toLowerCase(Locale.ROOT);
            ResourceLocation loaded = LOADED.get(key);
            if (loaded != null) {
                // This runs again on every scan for every listed player with a loaded texture, so
                // players who join after registration also get it.
                install(player, loaded);
            } else if (REQUESTED.add(key)) {
                // The original-case name goes into the URL; the lowercase key names the texture.
                CompletableFuture.runAsync(() -> download(name, key));
            }
        }
    }

    private static void download(String username, String key) {
        HttpURLConnection connection = null;
        try {
            // URLEncoder turns a space into "+", which a URL path reads as a literal plus.
            // Example: "a b" becomes "a+b" and then "a%20b".
            String encoded = URLEncoder.encode(username, StandardCharsets.UTF_8).replace("+", "%20");
            connection = (HttpURLConnection) URI.
                    create("https://skinsystem.ely.by/skins/" + encoded + ".png").
                    toURL().openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", "Galaxy-Superheroes/1.20.1");
            // Any status other than 200 ends quietly, and the key stays in REQUESTED.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;
            try (InputStream body = connection.getInputStream()) {
                NativeImage image = NativeImage.m_85058_(body);
                // Only 64x64 and legacy 64x32 skins are accepted
                if (image.m_84982_() != 64 || (image.m_85084_() != 64 && image.m_85084_() != 32)) {
                    // A rejected image is not passed on, so it is freed here.
                    image.close();
                    return;
                }
                // The image now belongs to register, which runs on the client thread where
                // textures are registered.
                Minecraft.m_91087_().execute(() -> register(key, image));
            }
        } catch (Exception ignored) {
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static void register(String key, NativeImage image) {
        boolean registered = false;
        try {
            ResourceLocation id = new ResourceLocation("galaxy", "offline_skins/" + sanitize(key));
            // The DynamicTexture now holds the image, so from here on the texture manager owns it
            // rather than this method.
            Minecraft.m_91087_().m_91097_().m_118495_(id, new DynamicTexture(image));
            registered = true;
            LOADED.put(key, id);
            Minecraft minecraft = Minecraft.m_91087_();
            // The id is already in LOADED, so a later scan installs it even when there is no
            // connection now.
            if (minecraft.m_91403_() == null) return;
            for (PlayerInfo player : minecraft.m_91403_().m_105142_()) {
                // equalsIgnoreCase matches the original-case names against the lowercase key.
                if (player.m_105312_().getName().equalsIgnoreCase(key)) install(player, id);
            }
        } catch (Exception ignored) {
            // The image is closed only if registration failed before the texture took it.
            if (!registered) image.close();
        }
    }

    private static void install(PlayerInfo player, ResourceLocation texture) {
        if (TEXTURE_LOCATIONS == null) return;
        try {
            @SuppressWarnings("unchecked")
            Map<MinecraftProfileTexture.Type, ResourceLocation> locations =
                    (Map<MinecraftProfileTexture.Type, ResourceLocation>) TEXTURE_LOCATIONS.get(player);
            // Only the SKIN entry is replaced; other texture types in the map stay as they are.
            locations.put(MinecraftProfileTexture.Type.SKIN, texture);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    // The first Map field of PlayerInfo is taken as its texture location map
    private static Field findTextureLocationsField() {
        for (Field field : PlayerInfo.class.getDeclaredFields()) {
            if (Map.class.isAssignableFrom(field.getType())) {
                // Makes the field readable through get even though it is declared in PlayerInfo,
                // not here.
                field.setAccessible(true);
                return field;
            }
        }
        return null;
    }

    /**
     * Lowercases the name and turns every character outside a-z, 0-9, "_", "." and "-" into "_".
     * Example: "Dr.Who!" becomes "dr.who_". A blank result falls back to "player".
     */
    private static String sanitize(String value) {
        String clean = value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_");
        return clean.isBlank() ? "player" : clean;
    }
}
