// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.StructurePiece.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Holds only a box and a rotation fixed at construction, unlike Minecraft, whose piece also has a
 * type and depth and whose rotation setOrientation changes.
 */
public abstract class StructurePiece {
    /** boundingBox */
    protected BoundingBox f_73383_;
    private final Rotation rotation;

    protected StructurePiece(BoundingBox boundingBox, Rotation rotation) {
        this.f_73383_ = boundingBox;
        this.rotation = rotation;
    }

    /** move(dx, dy, dz) */
    public void m_6324_(int dx, int dy, int dz) {
        f_73383_.m_162367_(dx, dy, dz);
    }

    /** getBoundingBox */
    public BoundingBox m_73547_() {
        return f_73383_;
    }

    /** postProcess(level, structureManager, generator, random, box, chunkPos, locator): places the piece within box */
    public abstract void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                                   RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos locator);

    /** getLocatorPosition */
    public BlockPos m_142171_() {
        return f_73383_.m_162394_();
    }

    /** getRotation */
    public Rotation m_6830_() {
        return rotation;
    }
}
