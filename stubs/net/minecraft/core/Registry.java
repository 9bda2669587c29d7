// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> m_123023_();
    ResourceLocation m_7981_(T value);
    T m_7745_(ResourceLocation id);
    boolean m_7804_(ResourceLocation id);
    Optional<T> m_6612_(ResourceLocation id);
    Stream<T> m_123024_();
    Optional<ResourceKey<T>> m_7854_(T value);
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key));
    }
    Holder<T> m_263177_(T value);
    T register(ResourceLocation id, T value);

    /**
     * Unlike the game, which casts the registry to a writable one and registers under a resource
     * key with a stable lifecycle, this calls the stub's own register method.
     */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) { registry.register(id, value); return value; }
    static <V, T extends V> T register(Registry<V> registry, String id, T value) { return register(registry, new ResourceLocation(id), value); }
}
