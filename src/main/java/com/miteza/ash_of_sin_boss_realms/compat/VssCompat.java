package com.miteza.ash_of_sin_boss_realms.compat;

import com.miteza.ash_of_sin_lib.log.DebugLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Compatibility with the vss mod.
 *
 * When a boss dimension rebuilds its structure at 0,0, VSS could otherwise
 * serve stale LOD column data from its cache layers (RAM + disk). After a
 * rebuild we invalidate both cache layers and tell VSS to refresh its
 * session configs so clients receive the new structure data.
 *
 * All calls go through reflection so BossRealms never hard-depends on VSS:
 * if vss is absent (or its internals change) the compat disables itself on
 * the first failed lookup.
 */
public final class VssCompat {

    private static final String NETWORKING_CLASS =
            "dev.xantha.vss.networking.server.VSSServerNetworking";

    /**
     * Resolution runs at most once per JVM; after the first attempt, success or failure, every
     * later call reuses the cached outcome, so a missing or changed VSS is never probed again.
     */
    private static boolean resolved = false;
    private static boolean available = false;

    private static Method bumpAndRefreshSessionConfigs;
    private static Object columnCache;
    private static Method columnCacheClear;
    private static Object persistentStore;
    private static Method storeClearMemory;

    private VssCompat() {
    }

    private static synchronized void resolve() {
        if (resolved) {
            return;
        }
        // Set before the lookups so that a throwing lookup still counts as resolved and the
        // failure path is not retried on every rebuild.
        resolved = true;
        try {
            Class<?> networking = Class.forName(NETWORKING_CLASS);

            bumpAndRefreshSessionConfigs = networking.getMethod(
                    "bumpAndRefreshSessionConfigs", MinecraftServer.class);

            Field cacheField = networking.getDeclaredField("COLUMN_CACHE");
            cacheField.setAccessible(true);
            // Both fields are static, so the receiver passed to get is null; the captured
            // instances are assumed to live for the whole server run.
            columnCache = cacheField.get(null);
            // The clear method is looked up on the runtime class of the cache instance rather than
            // the declared field type.
            columnCacheClear = columnCache.getClass().getMethod("clear");

            Field storeField = networking.getDeclaredField("PERSISTENT_COLUMN_STORE");
            storeField.setAccessible(true);
            persistentStore = storeField.get(null);
            storeClearMemory = persistentStore.getClass().getMethod("clearMemory");

            available = true;
            DebugLogger.infoAlways(
                    "[BossRealms] VSS compatibility enabled (LOD cache invalidation on dimension rebuild)");
        } catch (Throwable t) {
            // VSS not installed or its API changed - only a debug message.
            available = false;
            DebugLogger.debug("[BossRealms] VSS not available or incompatible: {}", t.toString());
        }
    }

    /**
     * Called after a boss dimension was rebuilt at 0,0. Drops in-memory and
     * on-disk VSS LOD column data of that dimension and refreshes the VSS
     * session configs so connected clients pick up the new structure data.
     */
    public static void onDimensionRebuilt(MinecraftServer server, ResourceKey<Level> dimension) {
        resolve();
        if (!available) {
            // Still try to clear files even if the API resolution failed.
            deleteDiskCache(server, dimension);
            return;
        }
        // 1) memory: persistent column store (RAM) + column cache
        try {
            // These null checks only matter if available is true; resolve sets available only
            // after every handle was assigned.
            if (persistentStore != null && storeClearMemory != null) {
                storeClearMemory.invoke(persistentStore);
            }
            if (columnCache != null && columnCacheClear != null) {
                columnCacheClear.invoke(columnCache);
            }
        } catch (Throwable t) {
            DebugLogger.warn("[BossRealms] Failed to clear VSS memory cache for '{}': {}",
                    dimension.m_135782_(), t.toString());
        }
        // 2) disk: rebuilt structures must not be served from the old disk layer
        deleteDiskCache(server, dimension);
        // 3) refresh VSS sessions + client configs
        try {
            if (bumpAndRefreshSessionConfigs != null) {
                bumpAndRefreshSessionConfigs.invoke(null, server);
            }
            DebugLogger.infoAlways("[BossRealms] VSS LOD cache invalidated for rebuilt dimension '{}'",
                    dimension.m_135782_());
        } catch (Throwable t) {
            DebugLogger.warn("[BossRealms] Failed to refresh VSS sessions for '{}': {}",
                    dimension.m_135782_(), t.toString());
        }
    }

    /**
     * Re-requests the VSS session configs after structure work that is not
     * followed by a full dimension rebuild (e.g. a structure respawn), so
     * clients consistently see the structure at its current place.
     */
    public static void refreshSessions(MinecraftServer server) {
        resolve();
        // Unlike a rebuild, this touches no cache layer; it only re-sends the session configs.
        if (!available || bumpAndRefreshSessionConfigs == null) {
            return;
        }
        try {
            bumpAndRefreshSessionConfigs.invoke(null, server);
            DebugLogger.infoAlways("[BossRealms] VSS sessions refreshed after structure respawn");
        } catch (Throwable t) {
            DebugLogger.warn("[BossRealms] Failed to refresh VSS sessions: {}", t.toString());
        }
    }

    /**
     * Deletes the VSS disk column cache of a rebuilt dimension, located at
     * {world}/data/vss-column-cache/{namespace}_{path}/...
     */
    private static void deleteDiskCache(MinecraftServer server, ResourceKey<Level> dimension) {
        try {
            Path root = server.m_129843_(LevelResource.f_78182_)
                    .resolve("data").resolve("vss-column-cache");
            if (!Files.isDirectory(root)) {
                return;
            }
            // The folder name is namespace, underscore, then path with every slash turned into an
            // underscore, e.g. a dimension a:b/c maps to the folder a_b_c.
            String safe = dimension.m_135782_().m_135827_() + "_"
                    + dimension.m_135782_().m_135815_().replace('/', '_');
            Path target = root.resolve(safe);
            if (!Files.isDirectory(target)) {
                return;
            }
            try (Stream<Path> walk = Files.walk(target)) {
                // Reverse ordering puts children before their parent directory, so each directory
                // is already empty when its turn to be deleted comes.
                walk.sorted(Comparator.reverseOrder())
                        .forEach(p -> {
                            try {
                                // A failed delete is skipped on purpose, so one locked file does
                                // not stop the rest and the success message below still logs.
                                Files.delete(p);
                            } catch (Exception ignored) {
                                // locked or already gone - ignore, best effort
                            }
                        });
            }
            DebugLogger.infoAlways("[BossRealms] Deleted VSS disk LOD cache of '{}'", dimension.m_135782_());
        } catch (Throwable t) {
            DebugLogger.warn("[BossRealms] Failed to delete VSS disk cache for '{}': {}",
                    dimension.m_135782_(), t.toString());
        }
    }
}
