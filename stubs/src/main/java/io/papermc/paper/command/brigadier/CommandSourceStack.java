// Stand-in for the Paper server API, written for ProTPA: only what it calls.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

/** Who typed a command. */
@FunctionalInterface
public interface CommandSourceStack {
    CommandSender getSender();
}
