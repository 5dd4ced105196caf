// Stand-in for Minecraft 1.20.1's StructurePoolElement: what a jigsaw piece places.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class StructurePoolElement {
    /** Stand-in helper for place: writes the element at position, within box. */
    public abstract void place(StructureTemplateManager templateManager, WorldGenLevel level, BlockPos position,
                               Rotation rotation, BoundingBox box);
}
