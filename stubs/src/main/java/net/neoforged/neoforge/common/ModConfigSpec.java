// Stand-in for NeoForge: a config spec; its values start at their defaults and are saved to and read from a TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<String, String> sectionComments;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    public List<ConfigValue<?>> values() {
        return values;
    }

    /** Binds the spec to its file and reads it when it exists; a missing, malformed or out-of-range value reads as its default. */
    public void load(Path file) {
        this.file = file;
        // In this stub the spec reads its own file and never writes corrected values back;
        // NeoForge loads configs through its config tracker and corrects the file.
        values.forEach(ConfigValue::reset);
        if (!Files.exists(file)) {
            return;
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        String section = "";
        for (String line : lines) {
            line = line.strip();
            // Each line is split at its first equals sign and matched by dotted path, so a comment
            // after a value or a quoted key is not handled the way a TOML parser would handle it.
            int equals = line.indexOf('=');
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).strip() + ".";
            } else if (!line.startsWith("#") && equals > 0) {
                String path = section + line.substring(0, equals).strip();
                String raw = line.substring(equals + 1).strip();
                for (ConfigValue<?> value : values) {
                    if (value.path.equals(path)) {
                        value.read(raw);
                    }
                }
            }
        }
    }

    /** Writes every value to the spec's file, each section under its header. */
    public void save() {
        if (file == null) {
            return;
        }
        StringBuilder out = new StringBuilder();
        String section = null;
        for (ConfigValue<?> value : values) {
            int dot = value.path.lastIndexOf('.');
            String valueSection = dot < 0 ? "" : value.path.substring(0, dot);
            if (!valueSection.equals(section)) {
                section = valueSection;
                if (sectionComments.containsKey(section)) {
                    out.append("# ").append(sectionComments.get(section)).append('\n');
                }
                out.append('[').append(section).append("]\n");
            }
            if (value.comment != null) {
                out.append("\t# ").append(value.comment).append('\n');
            }
            out.append('\t').append(value.path.substring(dot + 1)).append(" = ").append(value.write()).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sectionComments = new HashMap<>();
        private String comment;
        private String translation;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder translation(String key) {
            this.translation = key;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) {
                sectionComments.put(String.join(".", path), comment);
            }
            comment = null;
            translation = null;
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), name, defaultValue);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(min, max), name, defaultValue);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(min, max), name, defaultValue);
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(defaultValue.getDeclaringClass()), name, defaultValue);
        }

        private <T, V extends ConfigValue<T>> V add(V value, String name, T defaultValue) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            value.path = String.join(".", full);
            value.comment = comment;
            // The key falls back to the value's path in this stub, whereas NeoForge keeps no key
            // unless translation was called.
            value.translationKey = translation != null ? translation : value.path;
            value.defaultValue = defaultValue;
            value.value = defaultValue;
            comment = null;
            translation = null;
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values, sectionComments);
        }
    }

    public abstract static class ConfigValue<T> {
        String path;
        String comment;
        String translationKey;
        T defaultValue;
        T value;

        /**
         * Returns the default before any load in this stub; NeoForge throws while the config is
         * not loaded.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public String translationKey() {
            return translationKey;
        }

        /** The value written in the file, or null when it is malformed or out of range. */
        abstract T parse(String raw);

        String write() {
            return String.valueOf(value);
        }

        private void reset() {
            value = defaultValue;
        }

        private void read(String raw) {
            T parsed = parse(raw);
            value = parsed != null ? parsed : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        @Override
        Boolean parse(String raw) {
            return raw.equals("true") ? Boolean.TRUE : raw.equals("false") ? Boolean.FALSE : null;
        }
    }

    /** A number that must lie within min..max. */
    abstract static class RangedValue<N extends Number & Comparable<N>> extends ConfigValue<N> {
        private final N min;
        private final N max;

        RangedValue(N min, N max) {
            this.min = min;
            this.max = max;
        }

        abstract N parseNumber(String raw);

        @Override
        N parse(String raw) {
            try {
                N parsed = parseNumber(raw);
                return parsed.compareTo(min) >= 0 && parsed.compareTo(max) <= 0 ? parsed : null;
            } catch (NumberFormatException exception) {
                return null;
            }
        }
    }

    public static class IntValue extends RangedValue<Integer> {
        IntValue(int min, int max) {
            super(min, max);
        }

        @Override
        Integer parseNumber(String raw) {
            return Integer.parseInt(raw);
        }
    }

    public static class DoubleValue extends RangedValue<Double> {
        DoubleValue(double min, double max) {
            super(min, max);
        }

        @Override
        Double parseNumber(String raw) {
            return Double.parseDouble(raw);
        }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        private final Class<E> type;

        EnumValue(Class<E> type) {
            this.type = type;
        }

        @Override
        E parse(String raw) {
            // Only an exact name matches in this stub; NeoForge's defineEnum by default also
            // accepts the name in another letter case.
            String name = raw.length() >= 2 && raw.startsWith("\"") && raw.endsWith("\"") ? raw.substring(1, raw.length() - 1) : raw;
            for (E constant : type.getEnumConstants()) {
                if (constant.name().equals(name)) {
                    return constant;
                }
            }
            return null;
        }

        @Override
        String write() {
            return "\"" + get().name() + "\"";
        }
    }
}
