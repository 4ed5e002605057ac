// Stand-in for NeoForge's ModConfigSpec: a config layout built with a Builder, its values readable once loaded.
package net.neoforged.neoforge.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<Object> entries;

    private ModConfigSpec(List<Object> entries) {
        this.entries = List.copyOf(entries);
    }

    @Override
    public boolean load(UnmodifiableConfig values) {
        boolean changed = false;
        for (Object entry : entries) {
            if (entry instanceof ConfigValue<?> value) {
                changed |= value.load(values.get(value.path));
            }
        }
        return changed;
    }

    @Override
    public String write() {
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        for (Object entry : entries) {
            if (entry instanceof Section section && !section.comments().isEmpty()) {
                config.setComment(section.path(), String.join("\n", section.comments()));
            } else if (entry instanceof ConfigValue<?> value) {
                List<String> comments = new ArrayList<>(value.comments);
                comments.addAll(value.extraComments());
                config.set(value.path, value.format());
                config.setComment(value.path, String.join("\n", comments));
            }
        }
        return TomlFormat.instance().createWriter().writeToString(config);
    }

    private record Section(List<String> path, List<String> comments) {
    }

    public static class Builder {
        private final List<Object> entries = new ArrayList<>();
        private final Deque<String> path = new ArrayDeque<>();
        private final List<String> comments = new ArrayList<>();

        public Builder() {
        }

        public Builder comment(String... comment) {
            comments.addAll(Arrays.asList(comment));
            return this;
        }

        /** The key a config screen would show; this host has no config screen. */
        public Builder translation(String translationKey) {
            return this;
        }

        /** Marks the next value as needing a world restart; values here are read when the config loads. */
        public Builder worldRestart() {
            return this;
        }

        public Builder push(String name) {
            for (String part : name.split("\\.")) {
                path.addLast(part);
                entries.add(new Section(List.copyOf(path), List.copyOf(comments)));
                comments.clear();
            }
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("Attempted to pop more elements than were pushed");
            }
            path.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), comments, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + name + " is not in " + min + " ~ " + max);
            }
            return add(new IntValue(path(name), comments, defaultValue, min, max));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(path(name), comments, defaultValue));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Config spec built with unpopped sections: " + path);
            }
            return new ModConfigSpec(entries);
        }

        private List<String> path(String name) {
            List<String> full = new ArrayList<>(path);
            full.addAll(Arrays.asList(name.split("\\.")));
            return full;
        }

        private <V extends ConfigValue<?>> V add(V added) {
            ConfigValue<?> value = added;
            for (Object entry : entries) {
                if (entry instanceof ConfigValue<?> other && other.path.equals(value.path)) {
                    throw new IllegalArgumentException("Config value " + value.key() + " defined twice");
                }
            }
            entries.add(value);
            comments.clear();
            return added;
        }
    }

    public abstract static class ConfigValue<T> {
        private final List<String> path;
        private final List<String> comments;
        private final T defaultValue;
        private T value;
        private boolean loaded;

        ConfigValue(List<String> path, List<String> comments, T defaultValue) {
            this.path = List.copyOf(path);
            this.comments = List.copyOf(comments);
            this.defaultValue = defaultValue;
        }

        public T get() {
            if (!loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + key());
            }
            return value;
        }

        /** The value as read from the file, or null when it is not a valid value. */
        abstract T parse(Object raw);

        List<String> extraComments() {
            return List.of();
        }

        /** The value as written to the file. */
        Object format() {
            T current = loaded ? value : defaultValue;
            return current instanceof Enum<?> e ? e.name() : current;
        }

        String key() {
            return String.join(".", path);
        }

        boolean load(Object raw) {
            T parsed = raw == null ? null : parse(raw);
            if (raw != null && parsed == null) {
                System.err.println("[ModConfigSpec] Invalid value '" + raw + "' for " + key()
                        + ", corrected to the default " + defaultValue);
            }
            value = parsed == null ? defaultValue : parsed;
            loaded = true;
            return parsed == null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, List<String> comments, boolean defaultValue) {
            super(path, comments, defaultValue);
        }

        @Override
        Boolean parse(Object raw) {
            return raw instanceof Boolean b ? b : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, List<String> comments, int defaultValue, int min, int max) {
            super(path, comments, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(Object raw) {
            return raw instanceof Integer parsed && parsed >= min && parsed <= max ? parsed : null;
        }

        @Override
        List<String> extraComments() {
            return List.of("Range: " + min + " ~ " + max);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> type;

        EnumValue(List<String> path, List<String> comments, T defaultValue) {
            super(path, comments, defaultValue);
            this.type = defaultValue.getDeclaringClass();
        }

        @Override
        T parse(Object raw) {
            for (T constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(raw.toString())) {
                    return constant;
                }
            }
            return null;
        }

        @Override
        List<String> extraComments() {
            List<String> names = new ArrayList<>();
            for (T constant : type.getEnumConstants()) {
                names.add(constant.name());
            }
            return List.of("Allowed Values: " + String.join(", ", names));
        }
    }
}
