/*
 * Routes Bukkit player events to the plugin's managers. A move of more than one block within a
 * single event, or any damage that isn't cancelled, stops a running warmup; each of these checks
 * runs only while its config flag is on. A player-on-player hit tags both sides for combat. A
 * death records where the player died. Quitting clears the player's warmup, outgoing request,
 * combat tag and death data.
 */
package me.bloodred.protpa.listeners;

import me.bloodred.protpa.ProTPA;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final ProTPA plugin;

    public PlayerListener(ProTPA plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        if (!plugin.getConfigManager().isCancelOnMove()) return;

        Player player = event.getPlayer();
        // Measures only the step inside this one event, so many small steps never add up here; the
        // warmup task itself separately checks the distance from where the warmup began.
        if (event.getFrom().distance(event.getTo()) > 1) {
            plugin.getRequestManager().cancelWarmup(player);
        }
    }

    /**
     * With ignoreCancelled, damage that another plugin cancelled does not interrupt a warmup.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerDamage(EntityDamageEvent event) {
        if (!plugin.getConfigManager().isCancelOnDamage()) return;

        if (event.getEntity() instanceof Player player) {
            plugin.getRequestManager().cancelWarmup(player);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerDamageByEntity(EntityDamageByEntityEvent event) {
        // Tags are only written while combat blocking is enabled, so nothing builds up in the
        // combat map when the feature is off.
        if (!plugin.getConfigManager().isBlockTeleportInCombat()) return;

        if (event.getEntity() instanceof Player victim) {
            plugin.getCombatManager().tagPlayer(victim);
        }

        // Only a damager that is itself a Player is tagged; other damaging entities leave the
        // damager untagged.
        if (event.getDamager() instanceof Player attacker) {
            plugin.getCombatManager().tagPlayer(attacker);
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        plugin.getDeathLocationManager().setDeathLocation(player, player.getLocation());
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Stops the warmup before removing the player's own outgoing request, so a teleport can't
        // fire for a player who has left.
        plugin.getRequestManager().cancelWarmup(player);
        plugin.getRequestManager().cancelRequest(player);
        plugin.getCombatManager().removeTag(player);
        plugin.getDeathLocationManager().clearPlayerData(player);
    }
}
