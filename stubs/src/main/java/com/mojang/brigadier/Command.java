// Stand-in for the Paper server API (Brigadier part), written for ProTPA: only what it calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

/** What a command node runs; the result counts as the number of successes. */
@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context);
}
