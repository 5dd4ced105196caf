// Stand-in for Forge's mod loading: finds the mods (every classpath root holding META-INF/mods.toml
// and every folder or .jar in mods/ holding one), constructs each @Mod class with an
// FMLJavaModLoadingContext, registers its @Mod.EventBusSubscriber classes and loads its configs.
package net.minecraftforge.fml;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;
import net.minecraftforge.resource.PathPackResources;

public final class ModLoader {
    private ModLoader() {
    }

    /** A mod folder or jar, with the class loader that reaches its classes. */
    private record ModFile(Path path, List<IModInfo> mods, ClassLoader loader) implements IModFile, IModFileInfo {
        @Override
        public Path getFilePath() {
            return path;
        }

        @Override
        public IModFile getFile() {
            return this;
        }

        @Override
        public List<IModInfo> getMods() {
            return mods;
        }
    }

    private record ModInfo(String modId, String displayName, ArtifactVersion version, ModFile file) implements IModInfo {
        @Override
        public String getModId() {
            return modId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public ArtifactVersion getVersion() {
            return version;
        }

        @Override
        public IModFileInfo getOwningFile() {
            return file;
        }
    }

    /** Finds, constructs and configures the mods; ModList answers from them afterwards. */
    public static List<ModContainer> loadMods(Path modsDir, Path configDir) throws IOException {
        Map<Path, ClassLoader> roots = new LinkedHashMap<>();
        ClassLoader parent = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> tomls = parent.getResources("META-INF/mods.toml");
        while (tomls.hasMoreElements()) {
            String url = tomls.nextElement().toString();
            String root = url.startsWith("jar:") ? url.substring(4, url.indexOf("!/")) : url.substring(0, url.length() - "META-INF/mods.toml".length());
            roots.put(Path.of(java.net.URI.create(root)), parent);
        }
        if (Files.isDirectory(modsDir)) {
            try (Stream<Path> entries = Files.list(modsDir)) {
                for (Path entry : entries.sorted().toList()) {
                    if (Files.isDirectory(entry) || entry.toString().endsWith(".jar")) {
                        roots.putIfAbsent(entry, new URLClassLoader(new URL[] {entry.toUri().toURL()}, parent));
                    }
                }
            }
        }
        List<ModContainer> containers = new ArrayList<>();
        for (Map.Entry<Path, ClassLoader> root : roots.entrySet()) {
            Path toml = PathPackResources.rootOf(root.getKey()).resolve("META-INF/mods.toml");
            if (!Files.isRegularFile(toml)) {
                continue;
            }
            List<IModInfo> infos = new ArrayList<>();
            ModFile file = new ModFile(root.getKey(), infos, root.getValue());
            List<Config> mods = new TomlParser().parse(Files.readString(toml)).get("mods");
            for (Config mod : mods) {
                String id = mod.get("modId");
                if (containers.stream().anyMatch(c -> c.getModId().equals(id))) {
                    continue;
                }
                // Forge fills a ${file.jarVersion} placeholder from the jar manifest; here a
                // version starting with ${, or a missing one, becomes 0.0NONE.
                String version = mod.getOrElse("version", "0.0NONE");
                ModInfo info = new ModInfo(id, mod.getOrElse("displayName", id),
                        new DefaultArtifactVersion(version.startsWith("${") ? "0.0NONE" : version), file);
                infos.add(info);
                containers.add(new ModContainer(info));
            }
        }
        ModList.set(containers);
        for (ModContainer container : containers) {
            construct(container, classesOf((ModFile) container.getModInfo().getOwningFile()));
            // Every registered config is loaded from configDir right after construction, whatever
            // its type; Forge loads SERVER configs later, from the world's serverconfig folder.
            for (ModConfig config : container.getConfigs()) {
                config.load(configDir);
            }
        }
        return containers;
    }

    private static List<Class<?>> classesOf(ModFile file) throws IOException {
        Path root = PathPackResources.rootOf(file.path());
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(root)) {
            for (Path path : walk.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(path).toString().replace('\\', '/').replace('/', '.');
                name = name.substring(0, name.length() - ".class".length());
                if (name.contains("-")) {
                    continue;
                }
                try {
                    classes.add(Class.forName(name, false, file.loader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    // not loadable here: cannot be the mod's entry or subscriber
                }
            }
        }
        return classes;
    }

    private static void construct(ModContainer container, List<Class<?>> classes) {
        String modId = container.getModId();
        for (Class<?> type : classes) {
            // Subscriber classes met before the @Mod class in this walk are registered before the
            // mod is constructed; Forge injects subscribers after construction.
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? container.getEventBus() : MinecraftForge.EVENT_BUS)
                        .register(type);
            }
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null || !mod.value().equals(modId)) {
                continue;
            }
            try {
                Constructor<?> withContext = null;
                for (Constructor<?> constructor : type.getConstructors()) {
                    if (constructor.getParameterCount() == 1
                            && constructor.getParameterTypes()[0] == FMLJavaModLoadingContext.class) {
                        withContext = constructor;
                    }
                }
                if (withContext != null) {
                    withContext.newInstance(new FMLJavaModLoadingContext(container));
                } else {
                    type.getConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + modId, e);
            }
        }
    }
}
