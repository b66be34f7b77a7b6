// Stand-in for the Paper server API, written for ProTPA: only what it calls.
package io.papermc.paper.plugin.lifecycle.event.types;

/** Names one lifecycle event, whose handlers take an E. */
public final class LifecycleEventType<E> {
}
