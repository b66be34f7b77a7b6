// Stand-in for the Paper server API, written for ProTPA: only what it calls.
package io.papermc.paper.command.brigadier.argument;

import com.mojang.brigadier.arguments.ArgumentType;

import io.papermc.paper.command.brigadier.argument.resolvers.selector.PlayerSelectorArgumentResolver;

import java.util.Optional;

import org.bukkit.Bukkit;

/** Argument types of the server. */
public final class ArgumentTypes {

    private ArgumentTypes() {
    }

    /** A player's name, resolved when the command runs to that online player, or to none. */
    public static ArgumentType<PlayerSelectorArgumentResolver> player() {
        return name -> source -> Optional.ofNullable(Bukkit.getServer().getPlayer(name)).stream().toList();
    }
}
