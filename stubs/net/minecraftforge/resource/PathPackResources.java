// Stand-in for Forge's net.minecraftforge.resource.PathPackResources: a pack over a mod file's
// folder or jar (a mod file's own data is one of the server's data packs).
package net.minecraftforge.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources extends AbstractPackResources {
    private final Path root;

    public PathPackResources(String packId, boolean builtin, Path source) {
        super(packId, builtin);
        // Unlike Forge's class, which resolves resources directly under the given path, this stub
        // also accepts a jar file and reads from the root of that jar opened as a file system.
        this.root = rootOf(source);
    }

    /** Stand-in helper: the folder itself, or the root of a jar opened as a file system. */
    public static Path rootOf(Path source) {
        if (Files.isDirectory(source)) {
            return source;
        }
        try {
            return FileSystems.newFileSystem(source, (ClassLoader) null).getPath("/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static IoSupplier<InputStream> supplier(Path file) {
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }

    @Override
    public IoSupplier<InputStream> m_8017_(String... elements) {
        return supplier(root.resolve(String.join("/", elements)));
    }

    @Override
    public IoSupplier<InputStream> m_214146_(PackType type, ResourceLocation location) {
        return supplier(root.resolve(type.m_10305_()).resolve(location.m_135827_()).resolve(location.m_135815_()));
    }

    @Override
    public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
        Path base = root.resolve(type.m_10305_()).resolve(namespace);
        Path dir = base.resolve(path);
        if (!Files.isDirectory(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                ResourceLocation id = ResourceLocation.m_214293_(namespace, base.relativize(file).toString().replace('\\', '/'));
                if (id != null) {
                    output.accept(id, () -> Files.newInputStream(file));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Set<String> m_5698_(PackType type) {
        Path dir = root.resolve(type.m_10305_());
        if (!Files.isDirectory(dir)) {
            return Set.of();
        }
        try (Stream<Path> children = Files.list(dir)) {
            return children.filter(Files::isDirectory).map(p -> p.getFileName().toString().replace("/", ""))
                    .collect(Collectors.toCollection(TreeSet::new));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
    }
}
