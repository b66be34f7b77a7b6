// Stand-in for the Paper server API (Bukkit part), written for ProTPA: only what it calls.
package org.bukkit;

/** A world, known by its name. */
public class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
