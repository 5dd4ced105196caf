// Stand-in for Minecraft 1.20.1's StructureTemplateManager: loads data/<ns>/structures/<path>.nbt
// from the mod files and keeps each template once read.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * A template that no source has makes getOrCreate throw here, unlike Minecraft, which stores and
 * returns a new empty template; a read error also throws here, where Minecraft logs it.
 */
public class StructureTemplateManager {
    private final List<PackResources> sources;
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new ConcurrentHashMap<>();

    public StructureTemplateManager(List<PackResources> sources) {
        this.sources = sources;
    }

    /** get(id): the template, empty when no mod file has it */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        return templates.computeIfAbsent(id, this::read);
    }

    /** getOrCreate(id) */
    public StructureTemplate m_230359_(ResourceLocation id) {
        return m_230407_(id).orElseThrow(() -> new IllegalStateException("Missing structure template " + id));
    }

    private Optional<StructureTemplate> read(ResourceLocation id) {
        ResourceLocation file = new ResourceLocation(id.m_135827_(), "structures/" + id.m_135815_() + ".nbt");
        for (PackResources pack : sources) {
            IoSupplier<InputStream> supplier = pack.m_214146_(PackType.SERVER_DATA, file);
            if (supplier != null) {
                try (InputStream in = supplier.get()) {
                    return Optional.of(new StructureTemplate(NbtIo.m_128939_(in)));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return Optional.empty();
    }
}
