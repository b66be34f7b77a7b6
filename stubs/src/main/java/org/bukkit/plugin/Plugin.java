// Stand-in for the Paper server API (Bukkit part), written for ProTPA: only what it calls.
package org.bukkit.plugin;

/** A plug-in the server has loaded. */
public interface Plugin {
}
