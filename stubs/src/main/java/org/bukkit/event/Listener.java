// Stand-in for the Paper server API (Bukkit part), written for ProTPA: only what it calls.
package org.bukkit.event;

/** Holds event handlers: methods marked with {@link EventHandler} that take one event. */
public interface Listener {
}
