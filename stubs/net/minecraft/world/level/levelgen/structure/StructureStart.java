// Stand-in for Minecraft 1.20.1's StructureStart: a generated structure's pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

/**
 * Placing gives each piece its own locator and skips afterPlace, unlike Minecraft, which passes
 * every piece one locator taken from the first piece's box and then calls the structure's
 * afterPlace.
 */
public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final int references;
    private final PiecesContainer pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = pieces;
    }

    /** isValid: it has pieces */
    public boolean m_73603_() {
        return !pieces.m_192751_();
    }

    /** getPieces */
    public List<StructurePiece> m_73602_() {
        return pieces.pieces();
    }

    /** getStructure */
    public Structure m_226861_() {
        return structure;
    }

    /** getChunkPos */
    public ChunkPos m_163625_() {
        return chunkPos;
    }

    /** getReferences */
    public int m_73608_() {
        return references;
    }

    /** placeInChunk(level, structureManager, generator, random, box, chunkPos): places the pieces within box */
    public void m_226850_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                          RandomSource random, BoundingBox box, ChunkPos chunkPos) {
        for (StructurePiece piece : pieces.pieces()) {
            if (piece.m_73547_().m_71049_(box)) {
                piece.m_213694_(level, structureManager, generator, random, box, chunkPos, piece.m_142171_());
            }
        }
    }
}
