// Stand-in for the Paper server API (Brigadier part), written for ProTPA: only what it calls.
package com.mojang.brigadier.builder;

/** A node matched by its own name. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S> {

    public LiteralArgumentBuilder(String literal) {
        super(literal, null);
    }
}
