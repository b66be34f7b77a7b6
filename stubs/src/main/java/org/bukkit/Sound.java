// Stand-in for the Paper server API (Bukkit part), written for ProTPA: only what it calls.
package org.bukkit;

/** The sounds ProTPA plays. */
public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP
}
