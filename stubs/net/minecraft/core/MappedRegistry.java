// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) { this.key = key; this.defaultKey = defaultKey; }

    /**
     * Registration stays open for the stub's whole lifetime, while the real registry rejects
     * writes once frozen.
     */
    @Override public synchronized T register(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration in " + key.m_135782_() + ": " + id);
        byId.put(id, value);
        byValue.putIfAbsent(value, id);
        return value;
    }

    @Override public ResourceKey<? extends Registry<T>> m_123023_() { return key; }
    @Override public synchronized ResourceLocation m_7981_(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultKey;
    }
    @Override public synchronized T m_7745_(ResourceLocation id) {
        T v = id == null ? null : byId.get(id);
        return v != null || defaultKey == null ? v : byId.get(defaultKey);
    }
    @Override public synchronized boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }
    @Override public synchronized Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }
    @Override public synchronized Stream<T> m_123024_() { return byId.values().stream().toList().stream(); }
    @Override public synchronized Optional<ResourceKey<T>> m_7854_(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.m_135785_(key, id));
    }
    @Override public synchronized Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        T v = byId.get(k.m_135782_());
        // A new Reference is made on each call, while the real registry returns the one it stored
        // at registration, so holder identity differs.
        return v == null ? Optional.empty() : Optional.of(new Holder.Reference<>(k, v));
    }
    @Override public synchronized Holder<T> m_263177_(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Holder.m_205709_(value) : new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
    }
    @Override public synchronized Iterator<T> iterator() { return byId.values().stream().toList().iterator(); }
    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
