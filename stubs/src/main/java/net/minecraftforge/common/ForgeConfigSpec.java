package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.ConfigSpec;

/**
 * Stand-in for Forge's ForgeConfigSpec, on NightConfig's ConfigSpec: a missing, wrongly typed or
 * out-of-range entry takes its default, and each entry and section keeps its comment.
 */
public class ForgeConfigSpec {
    private final ConfigSpec spec;
    private final Map<List<String>, String> comments;
    private volatile CommentedConfig config;

    private ForgeConfigSpec(ConfigSpec spec, Map<List<String>, String> comments) {
        this.spec = spec;
        this.comments = comments;
    }

    /** Corrects the read config and makes it the one values are read from; true if it changed. */
    public boolean acceptConfig(CommentedConfig config) {
        boolean corrected = spec.correct(config) > 0;
        comments.forEach(config::setComment);
        this.config = config;
        return corrected;
    }

    public static class Builder {
        static {
            // Entries are written to the file in the order they are defined.
            Config.setInsertionOrderPreserved(true);
        }

        private final ConfigSpec spec = new ConfigSpec();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            takeComment(List.copyOf(currentPath));
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            List<String> path = takeComment(pathOf(name));
            spec.define(path, defaultValue);
            return add(new BooleanValue(path));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            List<String> path = takeComment(pathOf(name));
            // NightConfig swaps an out-of-range value for the default, where Forge's range clamps
            // it to min or max, so 150 in 0..100 reads back as the default here, not 100.
            spec.defineInRange(path, defaultValue, min, max);
            return add(new IntValue(path));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec built = new ForgeConfigSpec(spec, comments);
            values.forEach(value -> value.owner = built);
            return built;
        }

        private List<String> pathOf(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return List.copyOf(path);
        }

        private List<String> takeComment(List<String> path) {
            if (comment != null) {
                comments.put(path, comment);
                comment = null;
            }
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private ForgeConfigSpec owner;

        ConfigValue(List<String> path) {
            this.path = path;
        }

        public T get() {
            // If this is read after build but before acceptConfig, config is null and this throws
            // NullPointerException; Forge's ConfigValue throws IllegalStateException instead.
            return owner.config.get(path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path) {
            super(path);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path) {
            super(path);
        }
    }
}
