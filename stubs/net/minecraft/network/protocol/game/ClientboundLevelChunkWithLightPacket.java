// Stand-in for Minecraft 1.20.1's ClientboundLevelChunkWithLightPacket: sends a chunk to a client.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientboundLevelChunkWithLightPacket implements Packet<Object> {
    /**
     * This ignores every argument; the game copies the chunk and light data.
     */
    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine light, BitSet skyLight, BitSet blockLight) {
    }
}
