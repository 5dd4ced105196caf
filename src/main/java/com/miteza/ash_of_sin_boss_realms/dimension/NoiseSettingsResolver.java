/*
 * Picks the noise-settings id for a scene. Nether and End use fixed ids. Ocean and land scenes
 * prefer settings shipped under the ash_of_sin_world namespace and fall back to this mod's
 * built-in settings when none are found.
 */
package com.miteza.ash_of_sin_boss_realms.dimension;

import com.miteza.ash_of_sin_boss_realms.scan.ModJarDataScanner;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import java.util.Arrays;

public final class NoiseSettingsResolver {
    public static final String WORLD_NS = "ash_of_sin_world";

    private NoiseSettingsResolver() {
    }

    /**
     * The switch has no default, so adding a DimensionScene constant requires a new case here.
     */
    public static String forScene(DimensionScene scene) {
        return switch (scene) {
            case NETHER -> "minecraft:nether";
            case THE_END -> "minecraft:end";
            // Candidates are tried in this order, and the first one found wins.
            case OCEAN -> pick(new String[]{"asw_ocean", "true_ocean", "true_ocean_only", "ocean_only", "boss_ocean"}, "ocean");
            case OVERWORLD, UNDERGROUND -> pick(new String[]{"asw_land", "true_land", "land_only", "boss_land"}, "land");
        };
    }

    /**
     * If only "true_land" exists among the land candidates, the result is
     * "ash_of_sin_world:true_land". With none found, the result is "ash_of_sin_boss_realms:land".
     */
    private static String pick(String[] worldPaths, String builtinPath) {
        for (String worldPath : worldPaths) {
            if (exists(worldPath)) {
                DebugLogger.infoAlways("[BossRealms] Using Ash Of Sin-World noise settings '{}:{}'",
                        WORLD_NS, worldPath);
                return WORLD_NS + ":" + worldPath;
            }
        }
        DebugLogger.infoAlways("[BossRealms] No Ash Of Sin-World noise settings among {}; using built-in '{}:{}'",
                Arrays.stream(worldPaths).map(p -> WORLD_NS + ":" + p).toList(),
                "ash_of_sin_boss_realms", builtinPath);
        return "ash_of_sin_boss_realms:" + builtinPath;
    }

    /**
     * A null or empty file counts as absent, and any Throwable from the read also counts as
     * absent, which sends pick to the built-in fallback.
     */
    private static boolean exists(String path) {
        try {
            byte[] data = ModJarDataScanner.readFile(WORLD_NS, "worldgen/noise_settings/" + path + ".json");
            return data != null && data.length > 0;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
