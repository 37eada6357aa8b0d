// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written to a YAML file through SnakeYAML. */
public class FileConfiguration extends ConfigurationSection {
    private FileConfiguration(Map<String, Object> map) { super(map); }

    public static FileConfiguration load(File file) {
        if (!file.exists()) return new FileConfiguration(new LinkedHashMap<>());
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Object root = new Yaml().load(in);
            return new FileConfiguration(root instanceof Map<?, ?> m ? withStringKeys(m) : new LinkedHashMap<>());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** YAML reads a key such as 42 as a number; paths name every key as text. */
    private static Map<String, Object> withStringKeys(Map<?, ?> m) {
        Map<String, Object> out = new LinkedHashMap<>();
        m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> sub ? withStringKeys(sub) : v));
        return out;
    }

    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(map, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
