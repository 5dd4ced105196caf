// Stand-in for Minecraft 1.20.1's ClientboundForgetLevelChunkPacket: tells a client to drop a chunk.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundForgetLevelChunkPacket(int x, int z) implements Packet<Object> {
}
