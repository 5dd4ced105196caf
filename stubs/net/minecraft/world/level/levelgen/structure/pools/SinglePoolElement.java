// Stand-in for Minecraft 1.20.1's SinglePoolElement: one template.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Placing applies only the rotation, unlike Minecraft, which also runs the element's processors
 * and handles its data markers.
 */
public class SinglePoolElement extends StructurePoolElement {
    private final ResourceLocation template;

    public SinglePoolElement(ResourceLocation template) {
        this.template = template;
    }

    /** getTemplate(manager) (made public by the mod's access transformer) */
    public StructureTemplate m_227299_(StructureTemplateManager manager) {
        return manager.m_230359_(template);
    }

    @Override
    public void place(StructureTemplateManager templateManager, WorldGenLevel level, BlockPos position,
                      Rotation rotation, BoundingBox box) {
        m_227299_(templateManager).place(level, position, new StructurePlaceSettings().m_74379_(rotation), box);
    }
}
