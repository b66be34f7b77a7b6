// Stand-in for the Paper server API, written for ProTPA: only what it calls.
package io.papermc.paper.plugin.lifecycle.event.registrar;

/** An event that hands its handlers a registrar. */
@FunctionalInterface
public interface RegistrarEvent<R> {
    R registrar();
}
