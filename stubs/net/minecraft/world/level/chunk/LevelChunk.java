// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.LevelChunk: a loaded chunk; its
// blocks live in the level.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class LevelChunk extends ChunkAccess {
    private boolean unsaved;

    public LevelChunk(ChunkPos pos) {
        super(pos);
    }

    @Override
    public ChunkStatus m_6415_() {
        return ChunkStatus.f_62326_;
    }

    /** marks the chunk for saving */
    public void m_62812_() {
        unsaved = true;
    }

    /** isUnsaved */
    public boolean m_6344_() {
        return unsaved;
    }
}
