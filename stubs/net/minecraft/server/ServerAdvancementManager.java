// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.server;

import com.google.gson.JsonParser;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    /**
     * Loads all advancements once, here; Minecraft's manager is a reload listener that refills
     * itself on every data-pack reload.
     */
    public ServerAdvancementManager(ResourceManager resources) {
        for (Map.Entry<ResourceLocation, Resource> entry : resources.m_214159_("advancements", id -> id.m_135815_().endsWith(".json")).entrySet()) {
            String path = entry.getKey().m_135815_();
            ResourceLocation id = new ResourceLocation(entry.getKey().m_135827_(), path.substring("advancements/".length(), path.length() - ".json".length()));
            try (Reader reader = entry.getValue().m_215508_()) {
                advancements.put(id, Advancement.fromJson(id, JsonParser.parseReader(reader).getAsJsonObject()));
            } catch (Exception e) {
                System.err.println("[host] could not load advancement " + id + ": " + e);
            }
        }
    }

    public Advancement m_136041_(ResourceLocation id) { return advancements.get(id); }

    public Advancement getAdvancement(ResourceLocation id) { return m_136041_(id); }
}
