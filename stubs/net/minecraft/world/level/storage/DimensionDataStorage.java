// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.DimensionDataStorage: saved
// data kept as gzipped NBT files <name>.dat in a level's data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * An unreadable data file throws here, unlike Minecraft, which logs it and creates fresh data;
 * loaded files also skip Minecraft's data-version upgrade, and a failed write throws rather than
 * being logged.
 */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /** computeIfAbsent(load, create, name) */
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = folder.resolve(name + ".dat");
            if (Files.isRegularFile(file)) {
                try (InputStream in = Files.newInputStream(file)) {
                    data = load.apply(NbtIo.m_128939_(in).m_128469_("data"));
                } catch (IOException e) {
                    throw new IllegalStateException("Could not read saved data " + file, e);
                }
            } else {
                data = create.get();
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** save: writes every dirty saved data */
    public synchronized void m_78151_() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().m_77764_()) {
                continue;
            }
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", e.getValue().m_7176_(new CompoundTag()));
            root.m_128405_("DataVersion", 3465);
            try {
                Files.createDirectories(folder);
                try (OutputStream out = Files.newOutputStream(folder.resolve(e.getKey() + ".dat"))) {
                    NbtIo.m_128947_(root, out);
                }
            } catch (IOException ex) {
                throw new IllegalStateException("Could not save data " + e.getKey(), ex);
            }
            e.getValue().m_77760_(false);
        }
    }
}
