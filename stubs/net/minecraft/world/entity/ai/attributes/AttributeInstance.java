// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifierById = new LinkedHashMap<>();
    private final Set<AttributeModifier> permanentModifiers = new HashSet<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;
    private boolean dirty = true;
    private double cachedValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.m_22082_();
    }

    public Attribute m_22099_() { return attribute; }
    public double m_22115_() { return baseValue; }
    public void m_22100_(double value) {
        if (value != baseValue) {
            baseValue = value;
            setDirty();
        }
    }

    /**
     * Returns a fresh filtered copy, so adding to it changes nothing here; Minecraft hands back
     * its live per-operation set.
     */
    public Set<AttributeModifier> m_22116_(AttributeModifier.Operation operation) {
        return modifierById.values().stream().filter(m -> m.m_22217_() == operation).collect(Collectors.toCollection(java.util.LinkedHashSet::new));
    }
    public Set<AttributeModifier> m_22122_() { return new java.util.LinkedHashSet<>(modifierById.values()); }
    public Set<AttributeModifier> getModifiers() { return m_22122_(); }
    public AttributeModifier m_22111_(UUID id) { return modifierById.get(id); }

    private void addModifier(AttributeModifier modifier) {
        AttributeModifier old = modifierById.putIfAbsent(modifier.m_22209_(), modifier);
        if (old != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        setDirty();
    }
    public void m_22118_(AttributeModifier modifier) { addModifier(modifier); }
    public void m_22125_(AttributeModifier modifier) {
        addModifier(modifier);
        permanentModifiers.add(modifier);
    }

    public void m_22130_(AttributeModifier modifier) {
        modifierById.remove(modifier.m_22209_());
        permanentModifiers.remove(modifier);
        setDirty();
    }
    public void m_22120_(UUID id) {
        AttributeModifier modifier = m_22111_(id);
        if (modifier != null) m_22130_(modifier);
    }

    /**
     * Skips a null callback, where Minecraft calls it unconditionally.
     */
    protected void setDirty() {
        dirty = true;
        if (onDirty != null) onDirty.accept(this);
    }

    public double m_22135_() {
        if (dirty) {
            cachedValue = calculateValue();
            dirty = false;
        }
        return cachedValue;
    }
    public double getValue() { return m_22135_(); }

    private double calculateValue() {
        double base = m_22115_();
        for (AttributeModifier m : m_22116_(AttributeModifier.Operation.ADDITION)) base += m.m_22218_();
        double value = base;
        for (AttributeModifier m : m_22116_(AttributeModifier.Operation.MULTIPLY_BASE)) value += base * m.m_22218_();
        for (AttributeModifier m : m_22116_(AttributeModifier.Operation.MULTIPLY_TOTAL)) value *= 1.0 + m.m_22218_();
        return attribute.m_6740_(value);
    }

    public void m_22102_(AttributeInstance other) {
        this.baseValue = other.baseValue;
        this.modifierById.clear();
        this.modifierById.putAll(other.modifierById);
        this.permanentModifiers.clear();
        this.permanentModifiers.addAll(other.permanentModifiers);
        setDirty();
    }

    public CompoundTag m_22136_() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.m_7981_(attribute)));
        tag.m_128347_("Base", baseValue);
        if (!permanentModifiers.isEmpty()) {
            ListTag list = new ListTag();
            for (AttributeModifier m : permanentModifiers) list.add(m.m_22219_());
            tag.m_128365_("Modifiers", list);
        }
        return tag;
    }

    public void m_22113_(CompoundTag tag) {
        this.baseValue = tag.m_128459_("Base");
        if (tag.m_128425_("Modifiers", 9)) {
            ListTag list = tag.m_128437_("Modifiers", 10);
            for (int i = 0; i < list.size(); i++) {
                AttributeModifier m = AttributeModifier.m_22212_(list.m_128728_(i));
                if (m != null) {
                    // Removes a modifier with the same id first, which also fires the dirty
                    // callback; Minecraft's load just overwrites the entry.
                    AttributeModifier old = modifierById.get(m.m_22209_());
                    if (old != null) m_22130_(old);
                    addModifier(m);
                    permanentModifiers.add(m);
                }
            }
        }
        setDirty();
    }

}
