// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayerAdvancements {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Path file;
    private final Map<Advancement, AdvancementProgress> progress = new LinkedHashMap<>();

    public PlayerAdvancements(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        this.file = server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_)
                .resolve("advancements").resolve(player.m_20148_() + ".json");
        load();
    }

    private void load() {
        if (!Files.isRegularFile(file)) return;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                Advancement advancement = server.m_129889_().m_136041_(new ResourceLocation(entry.getKey()));
                if (advancement == null) continue;
                for (JsonElement criterion : entry.getValue().getAsJsonArray()) {
                    m_135996_(advancement).grantProgress(criterion.getAsString());
                }
            }
        } catch (Exception e) {
            System.err.println("[host] could not read " + file + ": " + e);
        }
    }

    public void save() {
        JsonObject json = new JsonObject();
        for (Map.Entry<Advancement, AdvancementProgress> entry : progress.entrySet()) {
            JsonArray done = new JsonArray();
            for (String criterion : entry.getValue().getCompletedCriteria()) done.add(criterion);
            // Stores each advancement as a bare list of criterion names, while Minecraft stores an
            // object with criteria mapped to completion dates, a done flag and a DataVersion
            // entry.
            if (!done.isEmpty()) json.add(entry.getKey().m_138327_().toString(), done);
        }
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                writer.write(json.toString());
            }
        } catch (IOException e) {
            System.err.println("[host] could not write " + file + ": " + e);
        }
    }

    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            AdvancementProgress started = new AdvancementProgress();
            started.update(a);
            return started;
        });
    }

    public AdvancementProgress getOrStartProgress(Advancement advancement) { return m_135996_(advancement); }

    public boolean m_135988_(Advancement advancement, String criterion) {
        // Only records the criterion, while Minecraft also grants rewards, may announce completion
        // in chat and sends the change to the client.
        return m_135996_(advancement).grantProgress(criterion);
    }

    public boolean award(Advancement advancement, String criterion) { return m_135988_(advancement, criterion); }

    public boolean revoke(Advancement advancement, String criterion) {
        return m_135996_(advancement).revokeProgress(criterion);
    }
}
