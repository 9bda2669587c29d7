// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds a value only after bind; until then get throws NullPointerException, isPresent is false
 * and getHolder is empty.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<T> key;
    private Registry<? super T> registry;
    private T value;

    @SuppressWarnings({"unchecked", "rawtypes"})
    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<? super T>> registryKey) {
        this.name = name;
        this.key = (ResourceKey<T>) ResourceKey.m_135785_((ResourceKey) registryKey, name);
    }

    void bind(Registry<? super T> registry, T value) {
        this.registry = registry;
        this.value = value;
    }

    @Override
    public T get() {
        return Objects.requireNonNull(value, () -> "Registry Object not present: " + name);
    }

    public ResourceLocation getId() {
        return name;
    }

    public ResourceKey<T> getKey() {
        return key;
    }

    public boolean isPresent() {
        return value != null;
    }

    @SuppressWarnings("unchecked")
    public Optional<Holder<T>> getHolder() {
        if (value == null) return Optional.empty();
        return ((Registry<T>) registry).m_203636_(key).map(h -> (Holder<T>) h);
    }

    @Override
    public String toString() {
        return "RegistryObject{" + name + "}";
    }
}
