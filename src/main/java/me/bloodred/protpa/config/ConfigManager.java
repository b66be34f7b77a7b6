/*
 * Wraps the plugin's YAML configuration: loading first runs a ConfigUpdater on config.yml, then
 * caches the plugin's FileConfiguration. The getters read that cached object on every call and
 * fall back to defaults for missing keys. getMessage turns keyed templates into prefixed Adventure
 * components. The config field is set only by loadConfig or reloadConfig, so one of them must run
 * before any getter is called. After a reload, later calls see the new values without a new
 * manager.
 */
package me.bloodred.protpa.config;

import java.util.List;

import me.bloodred.protpa.ProTPA;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final ProTPA plugin;
    private FileConfiguration config;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private ConfigUpdater configUpdater;

    public ConfigManager(ProTPA plugin) {
        this.plugin = plugin;
        this.configUpdater = new ConfigUpdater(plugin, "config.yml");
    }

    public void loadConfig() {
        if (configUpdater.update()) {
            plugin.getLogger().info("Config updated successfully!");
        }

        // saveDefaultConfig writes the bundled config.yml only when no file exists; reloadConfig
        // then rereads the file from disk, so the cached object matches it.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        config = plugin.getConfig();
    }

    public void reloadConfig() {
        if (configUpdater.update()) {
            plugin.getLogger().info("Config updated successfully!");
        }

        // Unlike loadConfig, this skips saveDefaultConfig and rereads the existing file.
        plugin.reloadConfig();
        config = plugin.getConfig();
    }

    public int getRequestTimeout() {
        return config.getInt("tpa.requestTimeout", 60);
    }

    public int getCooldown() {
        return config.getInt("tpa.cooldown", 30);
    }

    public int getWarmup() {
        return config.getInt("tpa.warmup", 5);
    }

    public boolean isTeleportToExactLocation() {
        return config.getBoolean("tpa.teleportToExactLocation", true);
    }

    public boolean isSoundEnabled() {
        return config.getBoolean("notifications.sounds.enabled", true);
    }

    public Sound getSendRequestSound() {
        try {
            // Sound.valueOf throws IllegalArgumentException for an unknown name, so a misspelled
            // sound falls back to the default here instead of failing.
            return Sound.valueOf(config.getString("notifications.sounds.sendRequest", "ENTITY_EXPERIENCE_ORB_PICKUP"));
        } catch (IllegalArgumentException e) {
            return Sound.ENTITY_EXPERIENCE_ORB_PICKUP;
        }
    }

    public Sound getAcceptRequestSound() {
        try {
            return Sound.valueOf(config.getString("notifications.sounds.acceptRequest", "ENTITY_PLAYER_LEVELUP"));
        } catch (IllegalArgumentException e) {
            return Sound.ENTITY_PLAYER_LEVELUP;
        }
    }

    public boolean isParticlesEnabled() {
        return config.getBoolean("notifications.particles.enabled", true);
    }

    public boolean isCancelOnMove() {
        return config.getBoolean("safety.cancelOnMove", true);
    }

    public boolean isCancelOnDamage() {
        return config.getBoolean("safety.cancelOnDamage", true);
    }

    public boolean isBlockTeleportInCombat() {
        return config.getBoolean("safety.blockTeleportInCombat", true);
    }

    public List<String> getBlacklistWorlds() {
        // getStringList returns an empty list when the key is absent, which leaves no world
        // blacklisted.
        return config.getStringList("safety.blacklistWorlds");
    }

    public Component getMessage(String key, String... placeholders) {
        // A missing key produces visible red text naming the key, instead of null.
        String message = config.getString("messages." + key, "<red>Message not found: " + key);

        // Placeholders come in name/value pairs: ("count", "3") replaces %count% with 3. A
        // trailing name without a value is skipped by the i + 1 check.
        for (int i = 0; i < placeholders.length; i += 2) {
            if (i + 1 < placeholders.length) {
                message = message.replace("%" + placeholders[i] + "%", placeholders[i + 1]);
            }
        }

        // Substitution happens before MiniMessage parsing, so tags inside inserted values are
        // parsed too. Every message gets the same bracketed prefix.
        return miniMessage.deserialize("<dark_gray>[<#8000FF><bold>ProTPA</bold><dark_gray>] " + message);
    }

    public boolean isDebug() {
        return config.getBoolean("debug", false);
    }

    public boolean isBackEnabled() {
        return config.getBoolean("back.enabled", true);
    }

    public int getBackWarmup() {
        return config.getInt("back.warmup", 3);
    }

    public int getBackCooldown() {
        return config.getInt("back.cooldown", 30);
    }
}
