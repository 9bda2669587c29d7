// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key);

    class Simple implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        @Override public synchronized <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> r = registries.get(key);
            if (r == null) r = BuiltInRegistries.REGISTRY.m_7745_(key.m_135782_());
            // An unknown key gets a new empty registry here, where the game's lookup throws an
            // IllegalStateException.
            if (r == null) r = registries.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey<Registry<Object>>) k));
            return (Registry<E>) r;
        }
    }
}
