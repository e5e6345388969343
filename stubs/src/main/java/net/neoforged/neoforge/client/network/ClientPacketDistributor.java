// Stand-in for NeoForge: sends payloads to the server; there is no server here, so the host hears them.
package net.neoforged.neoforge.client.network;

import java.util.function.Consumer;

public final class ClientPacketDistributor {
    /** Hears every payload sent to the server. */
    public static Consumer<Object> listener = payload -> {};

    private ClientPacketDistributor() {}

    public static void sendToServer(Object payload) {
        listener.accept(payload);
    }
}
