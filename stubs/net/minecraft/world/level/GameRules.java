// Stand-in for Minecraft 1.21.1: named game rules; mods register keys, each server holds the values.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new HashMap<>();

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public static synchronized <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name);
        if (TYPES.putIfAbsent(key, type) != null) {
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        return key;
    }

    /** Rules registered after this object was made start at their default on first read. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T getRule(Key<T> key) {
        // Made lazily here, and an unknown key throws; the game builds every registered rule when
        // the object is made, so a later key reads null.
        return (T) rules.computeIfAbsent(key, k -> {
            Type<?> type;
            synchronized (GameRules.class) {
                type = TYPES.get(k);
            }
            if (type == null) {
                throw new IllegalArgumentException("Unknown game rule " + k.getId());
            }
            return type.createRule();
        });
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public enum Category {
        PLAYER,
        MOBS,
        SPAWNING,
        DROPS,
        UPDATES,
        CHAT,
        MISC
    }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key<?> other && id.equals(other.id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static final class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }

        T createRule() {
            return factory.get();
        }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> create(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        public int get() {
            return value;
        }

        /**
         * Skips the game's setter, which also takes the server and runs the rule's change
         * callback.
         */
        public void set(int value) {
            this.value = value;
        }
    }
}
