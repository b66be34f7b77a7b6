// Stand-in for the Paper server API (Bukkit part), written for ProTPA: only what it calls.
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

/** What a plug-in's plugin.yml says of it. */
public class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;

    public PluginDescriptionFile(FileConfiguration yaml) {
        this.name = yaml.getString("name", null);
        this.main = yaml.getString("main", null);
        this.version = yaml.getString("version", null);
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }
}
