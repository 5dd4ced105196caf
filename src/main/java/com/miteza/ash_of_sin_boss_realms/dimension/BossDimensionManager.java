/*
 * Keeps a static table of boss dimensions and per-dimension runtime state. register fills the
 * table from BossStructureInfo objects, keyed by the level key built from each dimensionPath, and
 * sets every entry to IDLE with a zero countdown. A reset moves through beginReset, repeated
 * tickResetCountdown calls, and cancelReset to return to IDLE. The entered, placing and rebuilt
 * sets are per-session flags. resetSessionState clears those flags and idles every reset, but
 * keeps the registrations. The reset maps are only touched under the class lock, while the flag
 * sets are concurrent so their methods need no lock.
 */
package com.miteza.ash_of_sin_boss_realms.dimension;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

public final class BossDimensionManager {
    public enum ResetState {
        IDLE,
        RESETTING
    }

    /**
     * LinkedHashMap keeps the order the infos were registered in. dimensions() and byStructureId
     * therefore iterate in that order.
     */
    private static final Map<ResourceKey<Level>, BossStructureInfo> DIMENSIONS = new LinkedHashMap<>();
    private static final Map<ResourceKey<Level>, ResetState> RESET_STATES = new LinkedHashMap<>();
    /**
     * Remaining ticks per dimension, kept in step with RESET_STATES; it is 0 whenever a dimension
     * is idle.
     */
    private static final Map<ResourceKey<Level>, Integer> RESET_COUNTDOWNS = new LinkedHashMap<>();
    private static final Set<ResourceKey<Level>> EVER_ENTERED = ConcurrentHashMap.newKeySet();
    private static final Set<ResourceKey<Level>> PLACING = ConcurrentHashMap.newKeySet();
    private static final Set<ResourceKey<Level>> REBUILT = ConcurrentHashMap.newKeySet();

    private BossDimensionManager() {
    }

    /**
     * Replaces every registration rather than adding to them. If two infos share a dimensionPath,
     * the later one overwrites the earlier, so count() is lower than infos.size(). The session
     * flag sets are not cleared here.
     */
    public static synchronized void register(Collection<BossStructureInfo> infos) {
        DIMENSIONS.clear();
        RESET_STATES.clear();
        RESET_COUNTDOWNS.clear();

        for (BossStructureInfo info : infos) {
            ResourceKey<Level> key = levelKey(info.dimensionPath);
            DIMENSIONS.put(key, info);
            RESET_STATES.put(key, ResetState.IDLE);
            RESET_COUNTDOWNS.put(key, 0);
        }
    }

    /**
     * Only dimensions currently in DIMENSIONS are set back to IDLE and 0.
     */
    public static synchronized void resetSessionState() {
        PLACING.clear();
        REBUILT.clear();
        EVER_ENTERED.clear();
        for (ResourceKey<Level> key : DIMENSIONS.keySet()) {
            RESET_STATES.put(key, ResetState.IDLE);
            RESET_COUNTDOWNS.put(key, 0);
        }
    }

    /**
     * Puts the path under the mod namespace, so "boss_x" becomes ash_of_sin_boss_realms:boss_x.
     * Equal paths give equal keys, which is what lets callers' keys match the keys stored by
     * register.
     */
    public static ResourceKey<Level> levelKey(String dimensionPath) {
        return ResourceKey.m_135785_(
                RegistriesHolder.LEVELS,
                ResourceLocation.m_214293_("ash_of_sin_boss_realms", dimensionPath)
        );
    }

    public static ResourceKey<DimensionType> dimensionTypeKey(String dimensionTypePath) {
        return ResourceKey.m_135785_(
                RegistriesHolder.DIMENSION_TYPES,
                ResourceLocation.m_214293_("ash_of_sin_boss_realms", dimensionTypePath)
        );
    }

    public static boolean isBossDimension(ResourceKey<Level> key) {
        return DIMENSIONS.containsKey(key);
    }

    public static BossStructureInfo byLevelKey(ResourceKey<Level> key) {
        return DIMENSIONS.get(key);
    }

    /**
     * Linear scan that returns the first match in registration order, or null when no registered
     * info has that id.
     */
    public static BossStructureInfo byStructureId(ResourceLocation structureId) {
        for (BossStructureInfo info : DIMENSIONS.values()) {
            if (info.structureId.equals(structureId)) {
                return info;
            }
        }
        return null;
    }

    public static Collection<Map.Entry<ResourceKey<Level>, BossStructureInfo>> dimensions() {
        return DIMENSIONS.entrySet();
    }

    public static int count() {
        return DIMENSIONS.size();
    }

    /**
     * A key that was never registered reads as IDLE.
     */
    public static synchronized boolean isResetting(ResourceKey<Level> key) {
        return RESET_STATES.getOrDefault(key, ResetState.IDLE) == ResetState.RESETTING;
    }

    /**
     * Negative ticks are clamped to 0. Any key is accepted, including one that was never
     * registered.
     */
    public static synchronized void beginReset(ResourceKey<Level> key, int ticks) {
        RESET_STATES.put(key, ResetState.RESETTING);
        RESET_COUNTDOWNS.put(key, Math.max(0, ticks));
    }

    /**
     * Counts down without changing the state. beginReset(key, 3) yields 2, 1, 0, then 0 on every
     * later call, and the state stays RESETTING until cancelReset. An unknown key also returns 0.
     */
    public static synchronized int tickResetCountdown(ResourceKey<Level> key) {
        Integer current = RESET_COUNTDOWNS.get(key);
        if (current == null) {
            return 0;
        }
        if (current <= 0) {
            return 0;
        }
        int remaining = current - 1;
        RESET_COUNTDOWNS.put(key, remaining);
        return remaining;
    }

    public static void markEntered(ResourceKey<Level> key) {
        EVER_ENTERED.add(key);
    }

    public static boolean isEverEntered(ResourceKey<Level> key) {
        return EVER_ENTERED.contains(key);
    }

    public static void clearEntered(ResourceKey<Level> key) {
        EVER_ENTERED.remove(key);
    }

    public static boolean isPlacing(ResourceKey<Level> key) {
        return PLACING.contains(key);
    }

    /**
     * Set before placement starts and cleared by markPlaced, so isPlacing reports true while the
     * structure is being placed.
     */
    public static void markPlacing(ResourceKey<Level> key) {
        PLACING.add(key);
    }

    public static void markPlaced(ResourceKey<Level> key) {
        PLACING.remove(key);
    }

    public static void markRebuilt(ResourceKey<Level> key) {
        REBUILT.add(key);
    }

    /**
     * Read-and-clear: returns true only once after each markRebuilt.
     */
    public static boolean consumeRebuilt(ResourceKey<Level> key) {
        return REBUILT.remove(key);
    }

    public static synchronized void cancelReset(ResourceKey<Level> key) {
        RESET_STATES.put(key, ResetState.IDLE);
        RESET_COUNTDOWNS.put(key, 0);
    }

    /**
     * As a nested class, it is initialised only when levelKey or dimensionTypeKey first reads
     * these registry keys.
     */
    private static final class RegistriesHolder {
        private static final ResourceKey<Registry<Level>> LEVELS = Registries.f_256858_;
        private static final ResourceKey<Registry<DimensionType>> DIMENSION_TYPES = Registries.f_256787_;
    }
}
