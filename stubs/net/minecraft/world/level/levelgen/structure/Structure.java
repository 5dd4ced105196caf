// Stand-in for Minecraft 1.20.1's Structure, read from data/<ns>/worldgen/structure/<path>.json:
// generating it gives one jigsaw piece of the template of the same id, at the start chunk's minimum
// corner, at the start_height absolute Y when the JSON has one, else at the generator's surface.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class Structure {
    private final ResourceLocation id;
    private final Integer startHeight;

    /** Stand-in helper: the structure described by its JSON. */
    public Structure(ResourceLocation id, JsonObject json) {
        this.id = id;
        JsonObject height = json.has("start_height") && json.get("start_height").isJsonObject()
                ? json.getAsJsonObject("start_height") : null;
        // Any start_height other than an absolute one, such as above_bottom or a height provider,
        // is dropped here, falling back to the surface, where the game resolves it.
        this.startHeight = height != null && height.has("absolute") ? height.get("absolute").getAsInt() : null;
    }

    /** generate(registryAccess, generator, biomeSource, randomState, templateManager, seed, chunkPos, references, heightAccessor, biomePredicate) */
    public StructureStart m_226596_(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource,
                                    RandomState randomState, StructureTemplateManager templateManager, long seed,
                                    ChunkPos chunkPos, int references, LevelHeightAccessor heightAccessor,
                                    Predicate<Holder<Biome>> biomePredicate) {
        Optional<StructureTemplate> template = templateManager.m_230407_(id);
        if (template.isEmpty() || !biomePredicate.test(biomeSource.biome())) {
            // Builds an empty start tied to this structure and chunk, where the game returns its
            // shared invalid start; both hold no pieces.
            return new StructureStart(this, chunkPos, references, new PiecesContainer(List.of()));
        }
        int x = chunkPos.m_45604_();
        int z = chunkPos.m_45605_();
        int y = startHeight != null ? startHeight
                : generator.m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, heightAccessor, randomState);
        Vec3i size = template.get().m_163801_();
        BoundingBox box = new BoundingBox(x, y, z, x + size.m_123341_() - 1, y + size.m_123342_() - 1, z + size.m_123343_() - 1);
        // Rotation is always NONE and the seed goes unused, unlike the game's jigsaw placement,
        // which draws a random rotation.
        StructurePiece piece = new PoolElementStructurePiece(templateManager, new SinglePoolElement(id),
                new BlockPos(x, y, z), Rotation.NONE, box);
        return new StructureStart(this, chunkPos, references, new PiecesContainer(List.of(piece)));
    }

    @Override
    public String toString() {
        return "Structure{" + id + "}";
    }
}
