// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new LinkedHashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id = nextId(clazz);
        // No upper bound is checked, while Minecraft rejects ids above 254.
        NEXT_ID.put(clazz, id + 1);
        return new EntityDataAccessor<>(id);
    }
    private static int nextId(Class<?> clazz) {
        Integer n = NEXT_ID.get(clazz);
        if (n != null) return n;
        Class<?> c = clazz.getSuperclass();
        while (c != null && c != Object.class) {
            Integer p = NEXT_ID.get(c);
            if (p != null) return p;
            c = c.getSuperclass();
        }
        return 0;
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
        values.put(key.id(), value);
    }
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data id: " + key.id() + " on " + entity);
        return (T) values.get(key.id());
    }
    public <T> T get(EntityDataAccessor<T> key) { return m_135370_(key); }
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown data id: " + key.id() + " on " + entity);
        // Stores the value without further effect, while Minecraft skips equal values, marks the
        // entry dirty for syncing and calls the entity's onSyncedDataUpdated.
        values.put(key.id(), value);
    }
    public <T> void set(EntityDataAccessor<T> key, T value) { m_135381_(key, value); }
}
