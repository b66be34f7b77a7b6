/*
 * Keeps, for each player UUID, the time of their latest combat tag in a concurrent map. A player
 * counts as in combat for ten seconds after the newest tag. blocksTeleport combines the config
 * switch with that check and tells the asking player how long is left. Expired tags stay in the
 * map until removeTag, but they read as out of combat.
 */
package me.bloodred.protpa.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.bloodred.protpa.ProTPA;

import org.bukkit.entity.Player;

public class CombatManager {

    private final ProTPA plugin;
    private final Map<UUID, Long> combatTags;
    /**
     * Combat window in milliseconds: 10 seconds.
     */
    private static final long COMBAT_DURATION = 10000;

    public CombatManager(ProTPA plugin) {
        this.plugin = plugin;
        this.combatTags = new ConcurrentHashMap<>();
    }

    public void tagPlayer(Player player) {
        // A new hit overwrites the old time, so the ten-second window restarts from the latest
        // hit.
        combatTags.put(player.getUniqueId(), System.currentTimeMillis());
    }

    public boolean isInCombat(Player player) {
        Long tagTime = combatTags.get(player.getUniqueId());
        if (tagTime == null) return false;

        // Example: tagged 4000 ms ago gives 4000 < 10000, so in combat; at exactly 10000 ms the
        // player is out.
        return (System.currentTimeMillis() - tagTime) < COMBAT_DURATION;
    }

    /**
     * True while safety.blockTeleportInCombat is on and the player who would move is in combat;
     * then the player who asked is told how many seconds are left.
     */
    public boolean blocksTeleport(Player movingPlayer, Player asker) {
        if (!plugin.getConfigManager().isBlockTeleportInCombat() || !isInCombat(movingPlayer)) {
            return false;
        }

        asker.sendMessage(plugin.getConfigManager().getMessage("inCombat",
                "time", String.valueOf(getRemainingCombatTime(movingPlayer))));
        return true;
    }

    public void removeTag(Player player) {
        combatTags.remove(player.getUniqueId());
    }

    public long getRemainingCombatTime(Player player) {
        Long tagTime = combatTags.get(player.getUniqueId());
        if (tagTime == null) return 0;

        long elapsed = System.currentTimeMillis() - tagTime;
        // Rounds down to whole seconds: 7500 ms left gives 7, and the last 999 ms show as 0.
        return Math.max(0, (COMBAT_DURATION - elapsed)) / 1000;
    }
}
