// Stand-in of the Bukkit server API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** YAML sections as nested maps, read and written by SnakeYAML; a path's dots lead into sections. */
public class YamlConfiguration {
    /**
     * Sections stay plain maps, so get on a section path returns a Map, where Bukkit gives a
     * ConfigurationSection.
     */
    private Map<Object, Object> root = new LinkedHashMap<>();

    /** An empty file loads as empty; malformed YAML or a top level that is no mapping is refused. */
    @SuppressWarnings("unchecked")
    public void load(File file) throws IOException, InvalidConfigurationException {
        String text = Files.readString(file.toPath());
        Object loaded;
        try {
            loaded = new Yaml().load(text);
        } catch (YAMLException exception) {
            throw new InvalidConfigurationException("Malformed YAML in " + file, exception);
        }
        if (loaded != null && !(loaded instanceof Map)) {
            throw new InvalidConfigurationException("Top level of " + file + " is not a mapping", null);
        }
        root = loaded == null ? new LinkedHashMap<>() : (Map<Object, Object>) loaded;
    }

    /** A null value removes the path. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<Object, Object> section = root;
        for (int index = 0; index < parts.length - 1; index++) {
            Object child = section.get(parts[index]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<>();
                section.put(parts[index], child);
            }
            section = (Map<Object, Object>) child;
        }
        if (value == null) {
            section.remove(parts[parts.length - 1]);
        } else {
            section.put(parts[parts.length - 1], value);
        }
    }

    public Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(part) : null;
        }
        return value;
    }

    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public long getLong(String path, long fallback) {
        return get(path) instanceof Number number ? number.longValue() : fallback;
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // An empty root saves as {} here, while Bukkit saves an empty configuration as empty text.
        return new Yaml(options).dump(root);
    }
}
