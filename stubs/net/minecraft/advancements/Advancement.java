// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.advancements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final Map<String, Criterion> criteria;
    private final String[][] requirements;

    public Advancement(ResourceLocation id, Map<String, Criterion> criteria, String[][] requirements) {
        this.id = id;
        this.criteria = Collections.unmodifiableMap(new LinkedHashMap<>(criteria));
        this.requirements = requirements;
    }

    public static Advancement fromJson(ResourceLocation id, JsonObject json) {
        Map<String, Criterion> criteria = new LinkedHashMap<>();
        // Missing or empty criteria are accepted here, whereas Minecraft rejects an advancement
        // with no criteria.
        JsonObject c = json.has("criteria") ? json.getAsJsonObject("criteria") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
            // Each criterion's trigger and conditions are ignored; Minecraft parses them.
            criteria.put(e.getKey(), new Criterion());
        }
        String[][] req;
        if (json.has("requirements")) {
            JsonArray a = json.getAsJsonArray("requirements");
            req = new String[a.size()][];
            for (int i = 0; i < a.size(); i++) {
                JsonArray g = a.get(i).getAsJsonArray();
                req[i] = new String[g.size()];
                // Requirement names are not checked against the criteria, unlike Minecraft.
                for (int j = 0; j < g.size(); j++) req[i][j] = g.get(j).getAsString();
            }
        } else {
            List<String[]> l = new ArrayList<>();
            for (String k : criteria.keySet()) l.add(new String[] { k });
            req = l.toArray(new String[0][]);
        }
        return new Advancement(id, criteria, req);
    }

    public ResourceLocation m_138327_() { return id; }
    public ResourceLocation getId() { return m_138327_(); }
    public Map<String, Criterion> m_138325_() { return criteria; }
    public String[][] m_138329_() { return requirements; }
    @Override public String toString() { return "SimpleAdvancement{id=" + id + "}"; }
}
