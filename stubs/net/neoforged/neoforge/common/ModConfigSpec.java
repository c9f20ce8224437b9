// Stand-in for NeoForge: a config spec whose values live in a TOML file read and written through NightConfig.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedFileConfig file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    /**
     * Reads the file, creating it with the defaults when it is missing. A missing or mistyped value
     * is replaced by its default, an out-of-range number by the nearest bound, and the file is
     * written back.
     */
    public synchronized void load(Path path) {
        try {
            Files.createDirectories(path.getParent());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot create config folder for " + path, e);
        }
        if (file != null) {
            file.close();
        }
        // The file is read only when load is called; unlike NeoForge, nothing watches it for edits
        // or fires ModConfigEvent.Reloading.
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).preserveInsertionOrder().sync().build();
        file.load();
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            Object raw = file.get(value.path);
            Object read = raw == null ? null : value.reader.apply(raw);
            if (read == null) {
                file.set(value.path, value.defaultValue);
                corrected = true;
            } else if (!read.equals(raw)) {
                file.set(value.path, read);
                corrected |= ((Number) read).doubleValue() != ((Number) raw).doubleValue();
            }
            if (value.comment != null) {
                file.setComment(value.path, value.comment);
            }
        }
        sectionComments.forEach(file::setComment);
        if (corrected || !Files.isRegularFile(path)) {
            file.save();
        }
    }

    public synchronized void save() {
        if (file != null) {
            file.save();
        }
    }

    public static class ConfigValue<T> {
        private final ModConfigSpec.Builder owner;
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        /** Gives the typed value (a number held to its range), or null when the raw value has the wrong type. */
        private final Function<Object, T> reader;

        ConfigValue(Builder owner, List<String> path, T defaultValue, String comment, Function<Object, T> reader) {
            this.owner = owner;
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.reader = reader;
        }

        /**
         * Before load this gives the default, unlike NeoForge, whose get throws
         * IllegalStateException until the config is loaded.
         */
        public T get() {
            CommentedFileConfig file = owner.spec == null ? null : owner.spec.file;
            if (file == null) {
                return defaultValue;
            }
            T read = reader.apply(file.get(path));
            return read == null ? defaultValue : read;
        }

        /**
         * Before load the value is silently dropped, unlike NeoForge, which throws
         * IllegalStateException when no config is loaded.
         */
        public void set(T value) {
            CommentedFileConfig file = owner.spec == null ? null : owner.spec.file;
            if (file != null) {
                file.set(path, value);
            }
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder owner, List<String> path, boolean defaultValue, String comment) {
            super(owner, path, defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(Builder owner, List<String> path, int defaultValue, int min, int max, String comment) {
            super(owner, path, defaultValue, comment, raw -> raw instanceof Number n
                    && n.doubleValue() == n.longValue() ? (int) Math.max(min, Math.min(max, n.longValue())) : null);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder owner, List<String> path, double defaultValue, double min, double max, String comment) {
            super(owner, path, defaultValue, comment, raw -> raw instanceof Number n
                    ? Math.max(min, Math.min(max, n.doubleValue())) : null);
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> section = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;
        private ModConfigSpec spec;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            String c = takeComment();
            if (c != null) {
                sectionComments.put(List.copyOf(section), c);
            }
            return this;
        }

        /**
         * Popping with no section open throws IndexOutOfBoundsException here, where NeoForge
         * throws IllegalArgumentException.
         */
        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(this, path(key), defaultValue, takeComment()));
        }

        public ConfigValue<String> define(String key, String defaultValue) {
            return add(new ConfigValue<>(this, path(key), defaultValue, takeComment(),
                    raw -> raw instanceof String s ? s : null));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(this, path(key), defaultValue, min, max, takeComment()));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, path(key), defaultValue, min, max, takeComment()));
        }

        public ModConfigSpec build() {
            spec = new ModConfigSpec(values, sectionComments);
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> path(String key) {
            List<String> path = new ArrayList<>(section);
            path.add(key);
            return List.copyOf(path);
        }

        private String takeComment() {
            String c = comment;
            comment = null;
            return c;
        }
    }
}
