// Stand-in for NeoForge: the client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Posted after the client ticked. */
    public static class Post extends ClientTickEvent {
    }
}
