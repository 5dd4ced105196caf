package com.miteza.ash_of_sin_boss_realms.scan;

import com.miteza.ash_of_sin_lib.log.DebugLogger;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Сканер ресурсов `data/<ns>/...` всех загруженных Forge-модов (включая `minecraft` и `forge`).
 *
 * <p>Обходим все моды из {@link net.minecraftforge.fml.ModList} через
 * {@link net.minecraftforge.forgespi.language.IModFileInfo} и читаем файлы под `data/<ns>/...`:
 *
 * <ul>
 *   <li>Если путь — каталог → обходим рекурсивно через {@link Files#walk}.</li>
 *   <li>Если путь — архив → сначала {@link ZipFile}, при неудаче —
 *       {@code FileSystems.newFileSystem(path, null)} (NIO).</li>
 *   <li>Каждый `.json` под `data/<ns>/` отдаётся коллбеку с байтами.</li>
 * </ul>
 *
 * Каждый мод сканируется изолированно: ошибка на одном не срывает остальные.
 */
public final class ModJarDataScanner {

    private ModJarDataScanner() {}

    /**
     * Один ресурс из jar/каталога мода. Передаётся в коллбек по мере обнаружения.
     *
     * @param namespace       `<ns>` из `data/<ns>/...`
     * @param resourcePath    путь без префикса `data/<ns>/`, напр. `boss_realms/structure/x.json`
     * @param bytes           сырые байты файла
     */
    @FunctionalInterface
    public interface ResourceConsumer {
        void accept(String namespace, String resourcePath, byte[] bytes);
    }

    /**
     * Обходит все моды из {@link net.minecraftforge.fml.ModList}, ищет `.json` ресурсы
     * под `data/<ns>/...` и вызывает {@code consumer} для каждого.
     *
     * <p>Фильтрации по содержимому нет — вызывающий сам решает, что именно использовать.
     */
    public static void scanModFiles(ResourceConsumer consumer) {
        // LinkedHashSet keeps ModList order and drops duplicates, so a mod id given twice is
        // scanned once and "minecraft"/"forge" added below cost nothing if ModList already lists
        // them.
        Set<String> modIds = new LinkedHashSet<>();
        for (IModInfo info : ModList.get().getMods()) {
            modIds.add(info.getModId());
        }
        // Vanilla и Forge тоже сканируем.
        modIds.add("minecraft");
        modIds.add("forge");

        // Each mod sits in its own try blocks, so a failure to locate, resolve or read one mod is
        // logged and the loop moves on to the next.
        for (String modId : modIds) {
            IModFileInfo fileInfo;
            try {
                fileInfo = ModList.get().getModFileById(modId);
            } catch (Throwable t) {
                DebugLogger.warn("[BossRealms] Failed to locate mod file for '{}': {}", modId, t.toString());
                continue;
            }
            // A null file info means no file to read for this id, so it is skipped with no log.
            if (fileInfo == null) continue;

            Path path;
            try {
                path = fileInfo.getFile().getFilePath();
            } catch (Throwable t) {
                DebugLogger.debug("[BossRealms] Failed to resolve file path of '{}': {}", modId, t.toString());
                continue;
            }
            // An empty path string is treated like null: there is no physical file behind the mod.
            if (path == null || path.toString().isEmpty()) {
                // Нет физического файла — читать нечего.
                DebugLogger.debug("[BossRealms] Mod '{}' has no physical file path; skipped", modId);
                continue;
            }
            try {
                // A directory holds data/ on disk; anything else is taken to be an archive and
                // goes to scanZip.
                if (Files.isDirectory(path)) {
                    scanDirectory(path, consumer);
                } else {
                    scanZip(path, consumer);
                }
            } catch (Throwable t) {
                DebugLogger.warn("[BossRealms] Failed to scan mod file '{}': {}", path, t.toString());
            }
        }
    }

    /**
     * Ищет по всем модам файл `data/<namespace>/<relativePath>` (в каталоге или архиве)
     * и возвращает байты первого найденного или null, если ресурс нигде не найден.
     */
    public static byte[] readFile(String namespace, String relativePath) {
        // Same mod order as scanModFiles, so the first hit here is the copy from the earliest mod
        // in that order; later mods with the same path are never read.
        Set<String> modIds = new LinkedHashSet<>();
        for (IModInfo info : ModList.get().getMods()) {
            modIds.add(info.getModId());
        }
        modIds.add("minecraft");
        modIds.add("forge");

        for (String modId : modIds) {
            IModFileInfo fileInfo;
            try {
                fileInfo = ModList.get().getModFileById(modId);
            } catch (Throwable ignored) { continue; }
            if (fileInfo == null) continue;
            Path path;
            try {
                path = fileInfo.getFile().getFilePath();
            } catch (Throwable ignored) { continue; }
            if (path == null || path.toString().isEmpty()) continue;

            try {
                // For example namespace "x" and relativePath "boss_realms/a.json" give the entry
                // "data/x/boss_realms/a.json".
                String entry = "data/" + namespace + "/" + relativePath;
                if (Files.isDirectory(path)) {
                    Path file = path.resolve(entry);
                    if (Files.isRegularFile(file)) return Files.readAllBytes(file);
                    // A directory mod without the file goes to the next mod and never reaches the
                    // zip branch.
                    continue;
                }
                // The NIO filesystem is tried only when ZipFile throws
                // UnsupportedOperationException; any other failure lands in the outer catch and
                // the next mod is tried.
                try (ZipFile zip = new ZipFile(path.toFile())) {
                    ZipEntry zipEntry = zip.getEntry(entry);
                    // An archive without the entry falls through the loop, so the next mod is
                    // checked.
                    if (zipEntry != null) return zip.getInputStream(zipEntry).readAllBytes();
                } catch (UnsupportedOperationException ignored) {
                    // ZipFile не справился — пробуем NIO
                    try (FileSystem fs = FileSystems.newFileSystem(path, (ClassLoader) null)) {
                        // The NIO path starts at "/data" because paths inside a zip filesystem are
                        // rooted at "/".
                        Path file = fs.getPath("/data").resolve(namespace).resolve(relativePath);
                        if (Files.isRegularFile(file)) return Files.readAllBytes(file);
                    }
                }
            } catch (Throwable ignored) {
                // пробуем следующий мод
            }
        }
        // Reached only when no mod has the resource or every attempt failed.
        return null;
    }

    /**
     * Returns quietly when the root has no data/ folder; an IO error from walk goes to the caller,
     * which logs it for this mod.
     */
    private static void scanDirectory(Path root, ResourceConsumer consumer) throws IOException {
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> s = Files.walk(data)) {
            s.filter(Files::isRegularFile).forEach(file -> {
                // Separators are turned into '/' so that namespace splitting and resourcePath look
                // the same on every OS.
                String rel = data.relativize(file).toString().replace('\\', '/');
                if (!rel.endsWith(".json")) return;
                int slash = rel.indexOf('/');
                // slash <= 0 drops files lying straight in data/ (no namespace folder) and names
                // starting with '/'.
                if (slash <= 0) return;
                String namespace = rel.substring(0, slash);
                String path = rel.substring(slash + 1);
                try {
                    consumer.accept(namespace, path, Files.readAllBytes(file));
                } catch (IOException e) {
                    // A read error on one file is logged and skips only that file; the walk goes
                    // on.
                    DebugLogger.debug("[BossRealms] Failed to read {}: {}", file, e.toString());
                }
            });
        }
    }

    private static void scanZip(Path path, ResourceConsumer consumer) {
        // Сначала java.util.zip.ZipFile; если не вышло — NIO FileSystem.
        try {
            // True means ZipFile read the whole archive, so NIO is skipped; false or an IO error
            // falls through to the NIO try below. An unchecked error goes to the caller, so
            // entries already delivered are not delivered again.
            if (scanWithZipFile(path, consumer)) return;
        } catch (IOException t) {
            // пробуем NIO ниже
        }

        try (FileSystem fs = FileSystems.newFileSystem(path, (ClassLoader) null)) {
            Path data = fs.getPath("/data");
            // An archive with no /data folder gives nothing and is not an error.
            if (!Files.isDirectory(data)) return;
            try (Stream<Path> s = Files.walk(data)) {
                s.filter(Files::isRegularFile).forEach(file -> {
                    // Same split as scanDirectory: the first segment after data/ is the namespace,
                    // the rest is resourcePath.
                    String rel = data.relativize(file).toString().replace('\\', '/');
                    if (!rel.endsWith(".json")) return;
                    int slash = rel.indexOf('/');
                    if (slash <= 0) return;
                    String namespace = rel.substring(0, slash);
                    String resourcePath = rel.substring(slash + 1);
                    try {
                        consumer.accept(namespace, resourcePath, Files.readAllBytes(file));
                    } catch (IOException e) {
                        DebugLogger.debug("[BossRealms] Failed to read {}: {}", file, e.toString());
                    }
                });
            }
        } catch (Throwable t) {
            DebugLogger.debug("[BossRealms] Failed to open '{}' as zip file system: {}", path, t.toString());
        }
    }

    /**
     * Сканирование архива через {@link ZipFile}. Возвращает false, если архив
     * не удалось открыть этим способом ({@link UnsupportedOperationException}).
     */
    private static boolean scanWithZipFile(Path path, ResourceConsumer consumer) throws IOException {
        // ZipFile is opened outside try-with-resources so that only the open step maps
        // UnsupportedOperationException to false; errors after it go to the caller.
        ZipFile zip;
        try {
            zip = new ZipFile(path.toFile());
        } catch (UnsupportedOperationException e) {
            // вызывающий перейдёт к NIO
            return false;
        }
        try (zip) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) continue;
                // Backslashes in entry names are turned into '/' before the "data/" prefix check,
                // so such entries are not skipped.
                String name = entry.getName().replace('\\', '/');
                if (!name.startsWith("data/")) continue;
                if (!name.endsWith(".json")) continue;
                String rel = name.substring("data/".length());
                int slash = rel.indexOf('/');
                // For example "data/x/a.json" gives rel "x/a.json", namespace "x", resourcePath
                // "a.json"; "data/a.json" is dropped.
                if (slash <= 0) continue;
                String namespace = rel.substring(0, slash);
                String resourcePath = rel.substring(slash + 1);
                try (InputStream in = zip.getInputStream(entry)) {
                    consumer.accept(namespace, resourcePath, in.readAllBytes());
                } catch (IOException e) {
                    // A failure reading one entry is logged and the scan moves on to the next
                    // entry.
                    DebugLogger.debug("[BossRealms] Failed to read {}!/{}: {}", path, name, e.toString());
                }
            }
        }
        return true;
    }
}
