/*
 * Holds each player's last death location and the time of their last back teleport, in two
 * HashMaps keyed by UUID. Death locations come from PlayerListener. The cooldown time is written
 * by RequestManager after a back teleport lands. The cooldown length in seconds comes from config,
 * and a bypass permission skips the check. Both entries for a player are dropped when that player
 * quits.
 */
package me.bloodred.protpa.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.bloodred.protpa.ProTPA;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class DeathLocationManager {

    private final ProTPA plugin;
    private final Map<UUID, Location> deathLocations;
    private final Map<UUID, Long> backCooldowns;

    public DeathLocationManager(ProTPA plugin) {
        this.plugin = plugin;
        this.deathLocations = new HashMap<>();
        this.backCooldowns = new HashMap<>();
    }

    public void setDeathLocation(Player player, Location location) {
        // Stores a copy, so later changes to the caller's Location do not move the saved point.
        deathLocations.put(player.getUniqueId(), location.clone());
    }

    public Location getDeathLocation(Player player) {
        // Returns null when no death is recorded.
        return deathLocations.get(player.getUniqueId());
    }

    public boolean hasDeathLocation(Player player) {
        return deathLocations.containsKey(player.getUniqueId());
    }

    public void removeDeathLocation(Player player) {
        deathLocations.remove(player.getUniqueId());
    }

    public boolean isOnBackCooldown(Player player) {
        // Only this check honours the bypass permission; getRemainingBackCooldown still reports
        // time left for bypassing players.
        if (player.hasPermission("protpa.bypass.cooldown")) {
            return false;
        }

        Long lastBack = backCooldowns.get(player.getUniqueId());
        if (lastBack == null) return false;

        // Elapsed time is floored to whole seconds: with a 30 s cooldown, 29.9 s elapsed gives 29
        // < 30, so the player is still blocked.
        long elapsed = (System.currentTimeMillis() - lastBack) / 1000;
        return elapsed < plugin.getConfigManager().getBackCooldown();
    }

    public long getRemainingBackCooldown(Player player) {
        Long lastBack = backCooldowns.get(player.getUniqueId());
        if (lastBack == null) return 0;

        long elapsed = (System.currentTimeMillis() - lastBack) / 1000;
        // Example: a 30 s cooldown with 12 s elapsed leaves 18; the result never goes below 0.
        return Math.max(0, plugin.getConfigManager().getBackCooldown() - elapsed);
    }

    public void setBackCooldown(Player player) {
        // Called from performBackTeleport inside the scheduled teleport, so the cooldown counts
        // from arrival, not from the command.
        backCooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    public void clearPlayerData(Player player) {
        // Runs on quit, so a death location does not survive a relog.
        deathLocations.remove(player.getUniqueId());
        backCooldowns.remove(player.getUniqueId());
    }
}
