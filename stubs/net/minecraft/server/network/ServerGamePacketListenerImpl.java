// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl: a player's connection; with no
// client here it keeps what was sent.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final List<Packet<?>> sent = new ArrayList<>();

    /** send(packet) */
    public void m_9829_(Packet<?> packet) {
        // Kept here, not sent; Minecraft writes packets to the network.
        sent.add(packet);
    }

    /** Stand-in helper: the packets sent so far. */
    public List<Packet<?>> sent() {
        return sent;
    }
}
