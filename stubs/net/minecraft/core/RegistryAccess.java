// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);
    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) { return m_6632_(key); }
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>m_6632_(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return m_175515_(key); }

    class Simple implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

        public synchronized <E> Registry<E> add(ResourceKey<? extends Registry<E>> key, Registry<E> registry) { registries.put(key, registry); return registry; }

        @SuppressWarnings("unchecked")
        @Override public synchronized <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> r = registries.get(key);
            if (r == null) r = BuiltInRegistries.REGISTRY.m_7745_(key.m_135782_());
            if (r == null) r = registries.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey<Registry<Object>>) k));
            return Optional.of((Registry<E>) r);
        }
    }
}
