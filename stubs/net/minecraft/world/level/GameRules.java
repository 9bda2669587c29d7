// Stand-in for Minecraft 1.20.1 with Forge (host): only what galaxy calls.
package net.minecraft.world.level;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

/**
 * Only mobGriefing is registered here, so every other rule Minecraft defines is missing from this
 * stub's registry.
 */
public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();
    public static final Key<BooleanValue> f_46132_ = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        synchronized (GAME_RULE_TYPES) {
            for (Map.Entry<Key<?>, Type<?>> e : GAME_RULE_TYPES.entrySet()) rules.put(e.getKey(), e.getValue().createRule());
        }
    }

    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        synchronized (GAME_RULE_TYPES) {
            if (GAME_RULE_TYPES.putIfAbsent(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        return key;
    }

    public static void visitGameRuleTypes(BiConsumer<Key<?>, Type<?>> visitor) {
        synchronized (GAME_RULE_TYPES) { GAME_RULE_TYPES.forEach(visitor); }
    }

    /**
     * Minecraft only reads the map filled at construction and gives null for a missing key; this
     * stub instead creates rules registered later on first access and throws for unregistered
     * keys.
     */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        synchronized (this) {
            Value<?> v = rules.get(key);
            if (v == null) {
                Type<?> type;
                synchronized (GAME_RULE_TYPES) { type = GAME_RULE_TYPES.get(key); }
                if (type == null) throw new IllegalArgumentException("Tried to access invalid game rule " + key);
                v = type.createRule();
                rules.put(key, v);
            }
            return (T) v;
        }
    }

    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }
    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).m_46288_(); }

    public enum Category { PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        Key(String id, Category category) { this.id = id; this.category = category; }

        @Override public String toString() { return id; }
        @Override public boolean equals(Object o) { return this == o || o instanceof Key<?> k && k.id.equals(id); }
        @Override public int hashCode() { return id.hashCode(); }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<ArgumentType<?>> argument;
        private final Supplier<T> constructor;

        Type(Supplier<ArgumentType<?>> argument, Supplier<T> constructor) { this.argument = argument; this.constructor = constructor; }

        public RequiredArgumentBuilder<CommandSourceStack, ?> createArgument(String name) { return Commands.m_82129_(name, argument.get()); }

        public T createRule() { return constructor.get(); }
    }

    public abstract static class Value<T extends Value<T>> {
        /**
         * The subclasses here only store the parsed argument; Minecraft's version also runs the
         * rule's change callback afterwards.
         */
        public abstract void setFromArgument(CommandContext<CommandSourceStack> context, String name);
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) { this.value = value; }

        public static Type<BooleanValue> m_46250_(boolean defaultValue) { return new Type<>(BoolArgumentType::bool, () -> new BooleanValue(defaultValue)); }

        public boolean m_46223_() { return value; }

        @Override public void setFromArgument(CommandContext<CommandSourceStack> context, String name) { value = BoolArgumentType.getBool(context, name); }

        @Override public String toString() { return Boolean.toString(value); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) { this.value = value; }

        public static Type<IntegerValue> m_46312_(int defaultValue) { return new Type<>(IntegerArgumentType::integer, () -> new IntegerValue(defaultValue)); }

        public int m_46288_() { return value; }

        @Override public void setFromArgument(CommandContext<CommandSourceStack> context, String name) { value = IntegerArgumentType.getInteger(context, name); }

        @Override public String toString() { return Integer.toString(value); }
    }
}
