// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level.storage;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) { this.dataFolder = dataFolder; }

    private File getDataFile(String name) { return new File(dataFolder, name + ".dat"); }

    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> factory, String name) {
        T data = m_164858_(load, name);
        if (data != null) return data;
        T created = factory.get();
        m_164855_(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData data = cache.get(name);
        if (data == null && !cache.containsKey(name)) {
            data = readSavedData(load, name);
            cache.put(name, data);
        }
        return (T) data;
    }

    public synchronized void m_164855_(String name, SavedData data) { cache.put(name, data); }

    private <T extends SavedData> T readSavedData(Function<CompoundTag, T> load, String name) {
        File file = getDataFile(name);
        if (!file.exists()) return null;
        try {
            // The game upgrades older files through its data fixer using the stored DataVersion;
            // this stub ignores that field and hands the data tag to the loader as stored.
            CompoundTag root = NbtIo.readCompressed(file);
            return load.apply(root.m_128469_("data"));
        } catch (Exception e) {
            System.err.println("Error loading saved data: " + name + ": " + e);
            return null;
        }
    }

    public synchronized void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (e.getValue() != null) e.getValue().m_77757_(getDataFile(e.getKey()));
        }
    }
}
