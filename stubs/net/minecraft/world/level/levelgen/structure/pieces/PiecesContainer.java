// Stand-in for Minecraft 1.20.1's PiecesContainer: the pieces of a structure start.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructurePiece;

public record PiecesContainer(List<StructurePiece> pieces) {
    /** isEmpty */
    public boolean m_192751_() {
        return pieces.isEmpty();
    }
}
