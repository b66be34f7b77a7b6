// Stand-in for the Paper server API (Bukkit part), written for ProTPA: only what it calls.
package org.bukkit;

/** The particles ProTPA shows. */
public enum Particle {
    HAPPY_VILLAGER,
    PORTAL
}
