// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.PackResources: the files of one pack.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    /** getRootResource(path elements): null when absent */
    IoSupplier<InputStream> m_8017_(String... elements);

    /** getResource(type, location): null when absent */
    IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location);

    /** listResources(type, namespace, path, output): every resource at or below path */
    void m_8031_(PackType type, String namespace, String path, ResourceOutput output);

    /** getNamespaces(type) */
    Set<String> m_5698_(PackType type);

    /** packId */
    String m_5542_();

    @Override
    void close();

    /** Receives each listed resource. */
    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {
    }
}
