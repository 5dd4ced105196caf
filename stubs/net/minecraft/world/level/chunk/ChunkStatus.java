// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkStatus: the stand-in's
// chunks are either not loaded or FULL.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    /** FULL */
    public static final ChunkStatus f_62326_ = new ChunkStatus(0);

    private final int index;

    private ChunkStatus(int index) {
        this.index = index;
    }

    /** isOrAfter */
    public boolean m_62427_(ChunkStatus other) {
        return index >= other.index;
    }
}
