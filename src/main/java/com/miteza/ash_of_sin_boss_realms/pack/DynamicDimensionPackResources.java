/*
 * Serves generated JSON as server data from an in-memory map, keyed by resource location in the
 * ash_of_sin_boss_realms namespace. Callers fill the map with putJson before the pack is read.
 * m_214146_ returns one entry, m_8031_ lists the entries under a path prefix, and m_5698_ reports
 * the single namespace, each only for SERVER_DATA. The only root-level file served is pack.mcmeta,
 * built from a fixed JSON string.
 */
package com.miteza.ash_of_sin_boss_realms.pack;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

/**
 * A pack serving runtime-generated JSON data from an in-memory map under the
 * {@code ash_of_sin_boss_realms} namespace.
 */
public final class DynamicDimensionPackResources extends AbstractPackResources {

    private static final String PACK_MCMETA =
            "{\"pack\":{\"pack_format\":15,\"description\":\"Ash Of Sin: Boss Realms - dynamic boss dimensions\"}}";
    /**
     * Insertion-ordered, so m_8031_ visits entries in the order putJson added them. Putting the
     * same path again replaces the earlier bytes in place.
     */
    private final Map<ResourceLocation, byte[]> resources = new LinkedHashMap<>();

    public DynamicDimensionPackResources() {
        super("ash_of_sin_boss_realms/boss_realms", true);
    }

    /** Adds a resource to serve; {@code relativePath} is under {@code data/ash_of_sin_boss_realms/}. */
    public void putJson(String relativePath, String json) {
        // The string is encoded once here. Each supplier later wraps the same array in a fresh
        // stream, so every read starts at byte zero.
        resources.put(ResourceLocation.m_214293_("ash_of_sin_boss_realms", relativePath),
                json.getBytes(StandardCharsets.UTF_8));
    }

    /** Whether any resources were added. */
    public boolean isEmpty() {
        return resources.isEmpty();
    }

    @Override
    public IoSupplier<InputStream> m_8017_(String... elements) {
        if (elements.length == 1 && "pack.mcmeta".equals(elements[0])) {
            return () -> new ByteArrayInputStream(PACK_MCMETA.getBytes(StandardCharsets.UTF_8));
        }
        // Any other root file, and any path given as more than one element, is reported as absent
        // by returning null.
        return null;
    }

    @Override
    public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
        if (type != PackType.SERVER_DATA) return null;
        byte[] data = resources.get(location);
        if (data == null) return null;
        return () -> new ByteArrayInputStream(data);
    }

    @Override
    public void m_8031_(PackType type, String namespace, String path, PackResources.ResourceOutput visitor) {
        if (type != PackType.SERVER_DATA || !"ash_of_sin_boss_realms".equals(namespace)) return;
        for (Map.Entry<ResourceLocation, byte[]> e : resources.entrySet()) {
            String entryPath = e.getKey().m_135815_();
            // Matches the exact path or anything below it as a folder. With path "dimension",
            // "dimension/x.json" is visited but "dimension_type/y.json" is not, because a "/" must
            // follow the prefix.
            if (!entryPath.equals(path) && !entryPath.startsWith(path + "/")) continue;
            byte[] data = e.getValue();
            visitor.accept(e.getKey(), () -> new ByteArrayInputStream(data));
        }
    }

    @Override
    public Set<String> m_5698_(PackType type) {
        return type == PackType.SERVER_DATA ? Set.of("ash_of_sin_boss_realms") : Set.of();
    }

    @Override
    public void close() {
    }
}
