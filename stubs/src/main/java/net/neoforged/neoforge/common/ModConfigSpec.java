// Stand-in for NeoForge's ModConfigSpec: a config layout built with a Builder, its values readable once loaded.
package net.neoforged.neoforge.common;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<Object> entries;

    private ModConfigSpec(List<Object> entries) {
        this.entries = List.copyOf(entries);
    }

    @Override
    public boolean load(Map<String, String> values) {
        boolean changed = false;
        for (Object entry : entries) {
            if (entry instanceof ConfigValue<?> value) {
                changed |= value.load(values.get(value.key()));
            }
        }
        return changed;
    }

    @Override
    public String write() {
        Node root = new Node(List.of());
        for (Object entry : entries) {
            if (entry instanceof Section section) {
                root.child(section.path()).comments.addAll(section.comments());
            } else if (entry instanceof ConfigValue<?> value) {
                root.child(value.path.subList(0, value.path.size() - 1)).values.add(value);
            }
        }
        StringBuilder out = new StringBuilder();
        root.write(out);
        return out.toString();
    }

    /** A TOML table: its own values first, then its sub-tables, so that no table is opened twice. */
    private static final class Node {
        final List<String> path;
        final List<String> comments = new ArrayList<>();
        final List<ConfigValue<?>> values = new ArrayList<>();
        final Map<String, Node> children = new LinkedHashMap<>();

        Node(List<String> path) {
            this.path = path;
        }

        Node child(List<String> childPath) {
            Node node = this;
            for (String part : childPath) {
                Node parent = node;
                node = node.children.computeIfAbsent(part, key -> {
                    List<String> path = new ArrayList<>(parent.path);
                    path.add(key);
                    return new Node(List.copyOf(path));
                });
            }
            return node;
        }

        void write(StringBuilder out) {
            int depth = path.size();
            if (depth > 0) {
                out.append(out.length() == 0 ? "" : "\n");
                writeComments(out, comments, depth - 1);
                out.append(indent(depth - 1)).append('[').append(String.join(".", path)).append("]\n");
            }
            for (ConfigValue<?> value : values) {
                List<String> lines = new ArrayList<>(value.comments);
                lines.addAll(value.extraComments());
                writeComments(out, lines, depth);
                out.append(indent(depth)).append(value.path.get(value.path.size() - 1)).append(" = ").append(value.format()).append('\n');
            }
            for (Node child : children.values()) {
                child.write(out);
            }
        }
    }

    private static void writeComments(StringBuilder out, List<String> comments, int depth) {
        for (String comment : comments) {
            for (String line : comment.split("\n")) {
                out.append(indent(depth)).append('#').append(line).append('\n');
            }
        }
    }

    private static String indent(int depth) {
        return "\t".repeat(Math.max(0, depth));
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

        /** The value read from text, or null when the text is not a valid value. */
        abstract T parse(String text);

        List<String> extraComments() {
            return List.of();
        }

        String format() {
            T current = loaded ? value : defaultValue;
            return current instanceof Enum<?> e ? "\"" + e.name() + "\"" : String.valueOf(current);
        }

        String key() {
            return String.join(".", path);
        }

        boolean load(String text) {
            T parsed = text == null ? null : parse(text.trim());
            if (text != null && parsed == null) {
                System.err.println("[ModConfigSpec] Invalid value '" + text + "' for " + key()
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
        Boolean parse(String text) {
            return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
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
        Integer parse(String text) {
            try {
                int parsed = Integer.parseInt(text);
                return parsed < min || parsed > max ? null : parsed;
            } catch (NumberFormatException e) {
                return null;
            }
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
        T parse(String text) {
            for (T constant : type.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(text)) {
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
