// Stand-in for Minecraft 1.20.1's TemplateStructurePiece: a piece placing one template.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Post-processing ignores the random source and locator and only places the template, unlike
 * Minecraft, which also runs data markers and replaces jigsaw blocks afterwards.
 */
public abstract class TemplateStructurePiece extends StructurePiece {
    /** template (made public by the mod's access transformer) */
    public StructureTemplate f_73656_;
    /** templatePosition (made public by the mod's access transformer) */
    public BlockPos f_73658_;
    private final StructurePlaceSettings placeSettings;

    protected TemplateStructurePiece(StructureTemplate template, BlockPos position, StructurePlaceSettings settings,
                                     BoundingBox box) {
        super(box, settings.m_74404_());
        this.f_73656_ = template;
        this.f_73658_ = position;
        this.placeSettings = settings;
    }

    /** placeSettings */
    public StructurePlaceSettings m_226913_() {
        return placeSettings;
    }

    @Override
    public void m_6324_(int dx, int dy, int dz) {
        super.m_6324_(dx, dy, dz);
        f_73658_ = f_73658_.m_7918_(dx, dy, dz);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                          RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos locator) {
        f_73656_.place(level, f_73658_, placeSettings, box);
    }
}
