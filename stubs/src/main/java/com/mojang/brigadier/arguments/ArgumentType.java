// Stand-in for the Paper server API (Brigadier part), written for ProTPA: only what it calls.
package com.mojang.brigadier.arguments;

/** Turns one typed word into an argument value. */
@FunctionalInterface
public interface ArgumentType<T> {
    T parse(String word);
}
