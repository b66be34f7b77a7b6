// Stand-in for the Paper server API, written for ProTPA: only what it calls.
package io.papermc.paper.plugin.lifecycle.event.types;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.RegistrarEvent;

/** The lifecycle events a plug-in may handle. */
public final class LifecycleEvents {

    /** Fired after the plug-in is enabled, to register its commands. */
    public static final LifecycleEventType<RegistrarEvent<Commands>> COMMANDS = new LifecycleEventType<>();

    private LifecycleEvents() {
    }
}
