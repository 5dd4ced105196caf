// Stand-in for Minecraft 1.20.1's StructureTemplate: a template read from the game's structure NBT
// format (size, palette or palettes, blocks, entities); placing writes its blocks within a box and
// adds its entities as plain entities.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraftforge.registries.ForgeRegistries;

public class StructureTemplate {
    private final Vec3i size;
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<CompoundTag> entities = new ArrayList<>();
    private final CompoundTag tag;

    /** Stand-in helper: reads a template from its NBT. */
    public StructureTemplate(CompoundTag tag) {
        this.tag = tag;
        ListTag sizeTag = tag.m_128437_("size", Tag.TAG_INT);
        this.size = new Vec3i(sizeTag.m_128763_(0), sizeTag.m_128763_(1), sizeTag.m_128763_(2));
        // Only the first palette is kept; vanilla keeps all and picks one at random per placement.
        ListTag paletteTag = tag.m_128425_("palettes", Tag.TAG_LIST)
                ? (ListTag) tag.m_128437_("palettes", Tag.TAG_LIST).get(0) : tag.m_128437_("palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            // Default state only: the entry's properties are dropped, unlike vanilla.
            palette.add(Blocks.byId(paletteTag.m_128728_(i).m_128461_("Name")).m_49966_());
        }
        ListTag blockList = tag.m_128437_("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag block = blockList.m_128728_(i);
            ListTag pos = block.m_128437_("pos", Tag.TAG_INT);
            blocks.add(new StructureBlockInfo(new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)),
                    palette.get(block.m_128451_("state")), block.m_128425_("nbt", Tag.TAG_COMPOUND) ? block.m_128469_("nbt") : null));
        }
        ListTag entityList = tag.m_128437_("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entityList.size(); i++) {
            entities.add(entityList.m_128728_(i));
        }
    }

    /** getSize */
    public Vec3i m_163801_() {
        return size;
    }

    /** save(tag): writes the template's NBT (size, palette or palettes, blocks, entities) into the tag */
    public CompoundTag m_74618_(CompoundTag out) {
        for (String key : tag.m_128431_()) {
            out.m_128365_(key, tag.m_128423_(key));
        }
        return out;
    }

    /** filterBlocks(offset, settings, block): the template's blocks whose state is that block, placed */
    public List<StructureBlockInfo> m_74603_(BlockPos offset, StructurePlaceSettings settings, Block block) {
        List<StructureBlockInfo> out = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            if (info.f_74676_().m_60713_(block)) {
                out.add(new StructureBlockInfo(m_74563_(settings, info.f_74675_()).m_121955_(offset), info.f_74676_(), info.f_74677_()));
            }
        }
        return out;
    }

    /** calculateRelativePosition(settings, pos): the position turned by the settings' rotation */
    public static BlockPos m_74563_(StructurePlaceSettings settings, BlockPos pos) {
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        // Mirror and pivot are ignored; vanilla applies both.
        return switch (settings.m_74404_()) {
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
            default -> pos;
        };
    }

    /** Stand-in helper for placeInWorld: writes the blocks and adds the entities that fall in the box. */
    public void place(WorldGenLevel level, BlockPos origin, StructurePlaceSettings settings, BoundingBox box) {
        for (StructureBlockInfo info : blocks) {
            BlockPos pos = m_74563_(settings, info.f_74675_()).m_121955_(origin);
            if (box.m_71051_(pos)) {
                // The block entity data is not loaded into the placed block, unlike vanilla.
                level.m_7731_(pos, info.f_74676_(), 2);
            }
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        for (CompoundTag tag : entities) {
            ListTag blockPos = tag.m_128437_("blockPos", Tag.TAG_INT);
            BlockPos pos = m_74563_(settings, new BlockPos(blockPos.m_128763_(0), blockPos.m_128763_(1),
                    blockPos.m_128763_(2))).m_121955_(origin);
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128469_("nbt").m_128461_("id"));
            if (id == null || !box.m_71051_(pos)) {
                continue;
            }
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(id)
                    ? ForgeRegistries.ENTITY_TYPES.getValue(id) : new EntityType<>(id, MobCategory.MISC);
            Entity entity = new Entity(type, serverLevel, UUID.randomUUID());
            entity.setPos(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
            serverLevel.addEntity(entity);
        }
    }

    /** One block of a template: its position, state and block entity data. */
    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, CompoundTag f_74677_) {
    }
}
