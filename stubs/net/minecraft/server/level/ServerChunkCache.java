// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerChunkCache: a chunk is loaded
// while a region ticket or a player within 2 chunks holds it; loading happens on the next tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState = new RandomState();
    private final Map<Long, LevelChunk> loaded = new ConcurrentHashMap<>();
    private final List<Ticket> tickets = new ArrayList<>();
    /** chunkMap */
    public final ChunkMap f_8325_;

    private record Ticket(TicketType<?> type, ChunkPos pos, int distance, Object value) {
    }

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
        this.f_8325_ = new ChunkMap(level);
    }

    /** getGenerator */
    public ChunkGenerator m_8481_() {
        return generator;
    }

    /** randomState */
    public RandomState m_214994_() {
        return randomState;
    }

    /** getChunkNow(x, z): null when the chunk is not loaded */
    public LevelChunk m_7131_(int x, int z) {
        return loaded.get(ChunkPos.m_45589_(x, z));
    }

    /** Stand-in helper for Level.getChunk: loads the chunk at once. */
    public LevelChunk load(int x, int z) {
        return loaded.computeIfAbsent(ChunkPos.m_45589_(x, z), k -> new LevelChunk(new ChunkPos(x, z)));
    }

    /** addRegionTicket(type, pos, distance, value) */
    public synchronized <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(new Ticket(type, pos, distance, value));
    }

    /** removeRegionTicket(type, pos, distance, value): removes one ticket matching all four */
    public synchronized <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.remove(new Ticket(type, pos, distance, value));
    }

    /** Stand-in helper, run each tick: loads the chunks held by tickets and players, unloads the rest. */
    public synchronized void tick() {
        Set<Long> held = new HashSet<>();
        for (Ticket ticket : tickets) {
            // Only the ticket's own chunk is held because distance is ignored, unlike Minecraft.
            held.add(ticket.pos().m_45588_());
        }
        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos at = new ChunkPos(player.m_20183_());
            // Players hold a fixed 5 by 5 area rather than their view distance as in Minecraft.
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    held.add(ChunkPos.m_45589_(at.f_45578_ + dx, at.f_45579_ + dz));
                }
            }
        }
        loaded.keySet().retainAll(held);
        for (long pos : held) {
            ChunkPos chunk = new ChunkPos(pos);
            load(chunk.f_45578_, chunk.f_45579_);
        }
    }

    /** Stand-in helper: how many chunks are loaded. */
    public int loadedCount() {
        return loaded.size();
    }

    @Override
    public String toString() {
        return "ServerChunkCache[" + Objects.requireNonNull(level.m_46472_()) + "]";
    }
}
