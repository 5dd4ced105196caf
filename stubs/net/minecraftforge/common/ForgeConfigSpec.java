// Stand-in of Forge's ForgeConfigSpec for this project: only what the mod and the stand-in
// server call. The spec holds its values; ModConfig.load reads/writes the TOML file and fills them.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * getValues gives a flat list here, unlike Forge, where it gives a nested config keyed by path;
 * isLoaded needs at least one value and every value loaded, while Forge's only checks that a
 * loaded config is attached to the spec.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> levelComments;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> levelComments) {
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
        this.levelComments = Collections.unmodifiableMap(new LinkedHashMap<>(levelComments));
    }

    /** Every value of the spec, in definition order. */
    public List<ConfigValue<?>> getValues() {
        return values;
    }

    /** Comments of pushed sections (a comment given right before push), keyed by section path. */
    public Map<List<String>, String> getLevelComments() {
        return levelComments;
    }

    public boolean isLoaded() {
        return !values.isEmpty() && values.stream().allMatch(ConfigValue::isLoaded);
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> usedPaths = new HashSet<>();
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private String pendingComment;

        /** Comment lines for the next value (or section) defined. */
        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (pendingComment != null) {
                levelComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop more elements than pushed");
            }
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(split(path)), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max || defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + path
                        + " is not in range [" + min + ", " + max + "]");
            }
            return add(new IntValue(fullPath(split(path)), defaultValue, min, max, takeComment()));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path,
                Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            Predicate<Object> validator = raw -> raw instanceof List<?> list
                    && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(fullPath(path), defaultSupplier, takeComment(), validator) {
                @Override
                @SuppressWarnings("unchecked")
                protected List<? extends T> convert(Object raw) {
                    return Collections.unmodifiableList(new ArrayList<>((List<? extends T>) raw));
                }
            });
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Missing pop() for " + currentPath);
            }
            return new ForgeConfigSpec(values, levelComments);
        }

        private List<String> fullPath(List<String> path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(path);
            return List.copyOf(full);
        }

        private String takeComment() {
            String comment = pendingComment;
            pendingComment = null;
            return comment;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (!usedPaths.add(value.getPath())) {
                throw new IllegalArgumentException("Duplicate config value " + value.getPath());
            }
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final String comment;
        private final Predicate<Object> validator;
        private volatile T value;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, String comment,
                Predicate<Object> validator) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.comment = comment;
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        /** The comment lines joined with '\n', or null when none was given. */
        public String getComment() {
            return comment;
        }

        /** Whether a raw value read from the config file is acceptable for this value. */
        public boolean isValid(Object raw) {
            return raw != null && validator.test(raw);
        }

        /** Stand-in: sets the loaded value from a raw value that passed isValid. */
        public void load(Object raw) {
            value = convert(raw);
        }

        public boolean isLoaded() {
            return value != null;
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) {
            return (T) raw;
        }

        @Override
        public T get() {
            T current = value;
            if (current == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return current;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, () -> defaultValue, comment, raw -> raw instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
            super(path, () -> defaultValue, comment, raw -> (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max);
        }

        @Override
        protected Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }
}
