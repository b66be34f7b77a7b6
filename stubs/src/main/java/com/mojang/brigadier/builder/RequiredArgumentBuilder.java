// Stand-in for the Paper server API (Brigadier part), written for ProTPA: only what it calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;

/** A node that takes any word and parses it as its argument. */
public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S> {

    public RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        super(name, type);
    }
}
