// Stand-in for the Bukkit API (stubs/), written from the plug-in's calls; not the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

/** A plug-in's main class. The server calls init with what it read from plugin.yml before onEnable. */
public abstract class JavaPlugin {
    private String name;
    private File dataFolder;
    private Map<String, Command> commands;
    private FileConfiguration config;

    public final void init(String name, File dataFolder, Map<String, Command> commands) {
        this.name = name; this.dataFolder = dataFolder; this.commands = commands;
    }

    public String getName() { return name; }

    public void onEnable() { }
    public void onDisable() { }

    public Command getCommand(String name) { return commands.get(name); }

    /** Copies the plug-in's own config.yml into the data folder when none is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) config = FileConfiguration.load(new File(dataFolder, "config.yml"));
        return config;
    }

    public void saveConfig() { getConfig().save(new File(dataFolder, "config.yml")); }
}
