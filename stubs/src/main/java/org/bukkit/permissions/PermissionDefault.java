// Stand-in for the Paper server API (Bukkit part), written for ProTPA: only what it calls.
package org.bukkit.permissions;

/** Who holds a permission node: everyone, operators, or nobody. */
public enum PermissionDefault {
    TRUE,
    FALSE,
    OP
}
