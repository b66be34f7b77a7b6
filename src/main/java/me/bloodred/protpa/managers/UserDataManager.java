/*
 * Keeps two concurrent sets of player UUIDs: players who block incoming requests and players who
 * auto-accept them. Each toggle flips membership and returns the new state.
 * RequestManager.sendRequest reads both sets: blocking rejects the sender unless they have a
 * bypass permission, and auto-accept accepts the request right after it is stored.
 */
package me.bloodred.protpa.managers;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.bloodred.protpa.ProTPA;

import org.bukkit.entity.Player;

public class UserDataManager {

    private final ProTPA plugin;
    private final Set<UUID> blockedPlayers;
    private final Set<UUID> autoAcceptPlayers;

    public UserDataManager(ProTPA plugin) {
        this.plugin = plugin;
        this.blockedPlayers = ConcurrentHashMap.newKeySet();
        this.autoAcceptPlayers = ConcurrentHashMap.newKeySet();
    }

    /**
     * Returns true when the player is now blocking and false when blocking was just turned off.
     */
    public boolean toggleBlocking(Player player) {
        UUID uuid = player.getUniqueId();

        if (blockedPlayers.contains(uuid)) {
            blockedPlayers.remove(uuid);
            return false;
        } else {
            blockedPlayers.add(uuid);
            return true;
        }
    }

    public boolean isBlocking(Player player) {
        return blockedPlayers.contains(player.getUniqueId());
    }

    /**
     * Returns true when auto-accept is now on and false when it was just turned off.
     */
    public boolean toggleAutoAccept(Player player) {
        UUID uuid = player.getUniqueId();

        if (autoAcceptPlayers.contains(uuid)) {
            autoAcceptPlayers.remove(uuid);
            return false;
        } else {
            autoAcceptPlayers.add(uuid);
            return true;
        }
    }

    public boolean isAutoAccepting(Player player) {
        return autoAcceptPlayers.contains(player.getUniqueId());
    }
}
