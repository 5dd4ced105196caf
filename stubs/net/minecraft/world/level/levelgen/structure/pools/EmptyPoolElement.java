// Stand-in for Minecraft 1.20.1's EmptyPoolElement: places nothing.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class EmptyPoolElement extends StructurePoolElement {
    @Override
    public void place(StructureTemplateManager templateManager, WorldGenLevel level, BlockPos position,
                      Rotation rotation, BoundingBox box) {
    }
}
