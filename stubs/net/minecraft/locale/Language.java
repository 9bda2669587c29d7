// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    /**
     * Starts with no entries, so every key comes back as is until inject is called; the game's
     * default instance loads its bundled English strings.
     */
    private static volatile Language instance = new Language(Map.of());
    private final Map<String, String> entries;

    public Language(Map<String, String> entries) { this.entries = Map.copyOf(entries); }

    public static Language getInstance() { return instance; }
    public static void inject(Language language) { instance = language; }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    public static Language fromClassPath(String code, String... namespaces) {
        Map<String, String> map = new HashMap<>();
        ClassLoader cl = Language.class.getClassLoader();
        for (String ns : namespaces) {
            try (InputStream in = cl.getResourceAsStream("assets/" + ns + "/lang/" + code + ".json")) {
                if (in == null) continue;
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                    map.put(e.getKey(), e.getValue().getAsString());
            } catch (Exception ignored) {
            }
        }
        return new Language(map);
    }
}
