// Stand-in for the Paper server API (Bukkit part), written for ProTPA: only what it calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** A player on the server. Teleports are printed as "* name teleported to world x y z". */
public class Player extends CommandSender implements Entity {

    private final UUID uniqueId;
    private volatile Location location;
    private volatile boolean online = true;

    public Player(String name, Location location) {
        super(name, false);
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    /** A copy: changing it does not move the player. */
    @Override
    public Location getLocation() {
        return location.clone();
    }

    /** Moves the player without a teleport, as walking or respawning does. */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location destination) {
        setLocation(destination);
        System.out.println("* " + getName() + " teleported to " + destination);
        return true;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** Nothing is heard on this server: it has no clients. */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** Nothing is seen on this server: it has no clients. */
    public void spawnParticle(Particle particle, Location location, int count) {
    }
}
