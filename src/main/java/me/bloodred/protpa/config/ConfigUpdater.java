package me.bloodred.protpa.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import me.bloodred.protpa.ProTPA;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Brings a config file in the data folder up to date with the one packed in the plugin jar, so
 * that an older file gains the keys added since it was written.
 */
public class ConfigUpdater {

    private final ProTPA plugin;
    private final String fileName;

    public ConfigUpdater(ProTPA plugin, String fileName) {
        this.plugin = plugin;
        this.fileName = fileName;
    }

    /**
     * Adds every key of the jar's file that the data folder's file lacks, keeping the values the
     * user set, and saves it. Returns false when nothing was missing, or when the file does not
     * exist yet (saveDefaultConfig writes it then).
     */
    public boolean update() {
        File file = new File(plugin.getDataFolder(), fileName);
        if (!file.exists()) {
            return false;
        }

        YamlConfiguration defaults;
        try (InputStream resource = plugin.getResource(fileName)) {
            if (resource == null) {
                return false;
            }
            defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(resource, StandardCharsets.UTF_8));
        } catch (IOException e) {
            plugin.getLogger().warning("Could not read the default " + fileName + ": " + e.getMessage());
            return false;
        }

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        boolean updated = false;
        // Parents come before their children, so a missing section is copied whole and its keys
        // are then found present.
        for (String key : defaults.getKeys(true)) {
            if (!config.contains(key)) {
                config.set(key, defaults.get(key));
                updated = true;
            }
        }

        if (updated) {
            try {
                config.save(file);
            } catch (IOException e) {
                plugin.getLogger().warning("Could not save " + fileName + ": " + e.getMessage());
                return false;
            }
        }
        return updated;
    }
}
