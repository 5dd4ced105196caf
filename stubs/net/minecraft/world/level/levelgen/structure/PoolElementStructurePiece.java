// Stand-in for Minecraft 1.20.1's PoolElementStructurePiece: a jigsaw piece placing its pool element.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class PoolElementStructurePiece extends StructurePiece {
    private final StructureTemplateManager templateManager;
    private final StructurePoolElement element;
    private BlockPos position;

    public PoolElementStructurePiece(StructureTemplateManager templateManager, StructurePoolElement element,
                                     BlockPos position, Rotation rotation, BoundingBox box) {
        super(box, rotation);
        this.templateManager = templateManager;
        this.element = element;
        this.position = position;
    }

    /** getElement */
    public StructurePoolElement m_209918_() {
        return element;
    }

    /** getPosition */
    public BlockPos m_72646_() {
        return position;
    }

    @Override
    public void m_6324_(int dx, int dy, int dz) {
        super.m_6324_(dx, dy, dz);
        position = position.m_7918_(dx, dy, dz);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                          RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos locator) {
        // Hands the element only the template manager, level, position, rotation and box; the game
        // also passes the generator, structure manager, random and locator, which this stub
        // ignores.
        element.place(templateManager, level, position, m_6830_(), box);
    }
}
