/*
 * Runs a once-per-second reset cycle for boss dimensions that have been entered and are now empty.
 * It starts a countdown, then respawns the boss structure (only the chunks players changed, or all
 * of it when forced) and reopens entry once the async placer finishes. Per-dimension state lives
 * in BossDimensionManager (resetting, countdown, entered, placing), plus two sets here: one marks
 * dimensions waiting on a scheduled placement, the other marks dimensions where a full respawn was
 * requested. A player being present cancels the reset and clears both marks. onServerTick must run
 * every server tick; forceReset only queues work that the tick picks up.
 */
package com.miteza.ash_of_sin_boss_realms.world;

import com.miteza.ash_of_sin_boss_realms.config.BossRealmsConfig;
import com.miteza.ash_of_sin_boss_realms.dimension.BossDimensionManager;
import com.miteza.ash_of_sin_boss_realms.dimension.BossStructureInfo;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.progress.ChunkProgressListener;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkStatus;

public final class DimensionResetter {
    /**
     * Dimensions whose placement was handed to AsyncStructurePlacer; the tick waits for isPlacing
     * to turn false before it decides between success and retry.
     */
    private static final Set<ResourceKey<Level>> PENDING_RESPAWN = ConcurrentHashMap.newKeySet();
    /**
     * Dimensions where forceReset asked for a respawn even with no changed chunks; the mark is
     * taken when used and put back if that attempt fails.
     */
    private static final Set<ResourceKey<Level>> FORCED_RESPAWN = ConcurrentHashMap.newKeySet();
    /**
     * Outcomes of respawnBossStructure: failed starts a new countdown, scheduled waits in
     * PENDING_RESPAWN, skipped ends the reset at once.
     */
    private static final int RESPAWN_FAILED = 0;
    private static final int RESPAWN_SCHEDULED = 1;
    private static final int RESPAWN_SKIPPED = 2;

    private DimensionResetter() {
    }

    /**
     * Branches per dimension are checked in this order, and each dimension takes at most one per
     * pass: occupied, untouched, waiting on placement, placing, counting down, then starting a
     * countdown.
     */
    public static void onServerTick(MinecraftServer server) {
        if (!BossRealmsConfig.RESET_DIMENSION_IF_NO_PLAYER.get()) {
            return;
        }
        // Only evaluate once per second.
        if (server.m_129921_() % 20 != 0) {
            return;
        }

        // Evaluated once per second, so the countdown counts seconds: a delay of 30 seconds is 30
        // steps.
        for (var entry : BossDimensionManager.dimensions()) {
            ResourceKey<Level> key = entry.getKey();
            ServerLevel level = server.m_129880_(key);
            if (level == null) {
                continue;
            }

            // Only the reset state and both marks are cleared here, so a countdown never completes
            // while someone is inside.
            if (!level.m_6907_().isEmpty()) {
                if (BossDimensionManager.isResetting(key)) {
                    BossDimensionManager.cancelReset(key);
                }
                PENDING_RESPAWN.remove(key);
                FORCED_RESPAWN.remove(key);
                continue;
            }

            // An empty dimension nobody has entered since its last reset stays idle, so it is not
            // reset over and over.
            if (!BossDimensionManager.isEverEntered(key) && !BossDimensionManager.isResetting(key)) {
                continue;
            }

            // A respawn was scheduled earlier; wait for the placer to finish.
            if (BossDimensionManager.isResetting(key) && PENDING_RESPAWN.contains(key)) {
                if (!BossDimensionManager.isPlacing(key)) {
                    PENDING_RESPAWN.remove(key);
                    if (AsyncStructurePlacer.consumeTaskFailure(key)) {
                        // Retries wait at least 5 seconds even when the configured delay is
                        // shorter or zero.
                        BossDimensionManager.beginReset(key, Math.max(5, BossRealmsConfig.RESET_DELAY_SECONDS.get()));
                        DebugLogger.warn("[BossRealms] Respawn of '{}' failed; it will be retried.", key.m_135782_());
                    } else {
                        BossDimensionManager.cancelReset(key);
                        BossDimensionManager.clearEntered(key);
                        DebugLogger.infoAlways("[BossRealms] Boss dimension '{}' respawn complete; entry enabled.", key.m_135782_());
                    }
                }
                continue;
            }

            if (BossDimensionManager.isPlacing(key)) {
                continue;
            }

            if (BossDimensionManager.isResetting(key)) {
                // The countdown drops by one step per pass; the respawn runs on the pass where it
                // reports zero or less.
                int remaining = BossDimensionManager.tickResetCountdown(key);
                if (remaining <= 0) {
                    boolean force = FORCED_RESPAWN.remove(key);
                    int result = respawnBossStructure(server, level, entry.getValue(), force);
                    // The remove above already dropped the forced mark, so it is re-added to keep
                    // the retry a full respawn.
                    if (result == RESPAWN_FAILED && force) {
                        FORCED_RESPAWN.add(key);
                    }
                    if (result == RESPAWN_FAILED) {
                        // With a configured delay of 3 the retry waits max(5, 3) = 5 seconds.
                        BossDimensionManager.beginReset(key, Math.max(5, BossRealmsConfig.RESET_DELAY_SECONDS.get()));
                    } else if (result == RESPAWN_SCHEDULED) {
                        PENDING_RESPAWN.add(key);
                    } else {
                        // Skipped means nothing needed rewriting, so the dimension goes straight
                        // back to idle and not-entered.
                        BossDimensionManager.cancelReset(key);
                        BossDimensionManager.clearEntered(key);
                    }
                }
                continue;
            }

            // With a delay of 30, the respawn follows about 30 passes (seconds) after this.
            int delaySeconds = BossRealmsConfig.RESET_DELAY_SECONDS.get();
            BossDimensionManager.beginReset(key, delaySeconds);
            DebugLogger.infoAlways("[BossRealms] No player inside '{}'; it will be reset in {} second(s). {}",
                    key.m_135782_(),
                    delaySeconds,
                    BossRealmsConfig.BLOCK_ENTRY_WHILE_RESETTING.get()
                            ? "Entry is blocked meanwhile." : "Players may still enter.");
        }
    }

    /**
     * Does nothing while players are inside; otherwise it marks the dimension forced and starts a
     * zero-length countdown, which makes it count as resetting so the tick handles it even if it
     * was never entered.
     */
    public static void forceReset(MinecraftServer server, ServerLevel level, BossStructureInfo info) {
        if (!level.m_6907_().isEmpty()) {
            return;
        }
        ResourceKey<Level> key = level.m_46472_();
        FORCED_RESPAWN.add(key);
        BossDimensionManager.beginReset(key, 0);
        DebugLogger.infoAlways("[BossRealms] Forced full respawn requested for '{}'; running on the next reset tick.",
                key.m_135782_());
    }

    private static int respawnBossStructure(MinecraftServer server, ServerLevel level, BossStructureInfo info, boolean force) {
        ResourceKey<Level> key = level.m_46472_();
        // Checked again because the occupancy check in the tick and this call can be reached from
        // forceReset's path a pass later.
        if (!level.m_6907_().isEmpty()) {
            DebugLogger.warn("[BossRealms] Refusing to respawn '{}': players are inside", key.m_135782_());
            return RESPAWN_FAILED;
        }

        // Changed chunks are read from BossRealmsSavedData, keyed by the dimension's path.
        BossRealmsSavedData savedData = BossRealmsSavedData.get(server.m_129783_());
        Set<Long> dirtyChunks = savedData.getDirtyChunks(info.dimensionPath);
        if (!force && dirtyChunks.isEmpty()) {
            DebugLogger.infoAlways(
                    "[BossRealms] No player changes in '{}'; structure respawn skipped (0 blocks rewritten).",
                    key.m_135782_());
            return RESPAWN_SKIPPED;
        }

        // A null chunk set means the whole structure is placed again.
        Set<Long> respawnChunks = dirtyChunks.isEmpty() ? null : dirtyChunks;
        // A false result counts as a failure, and the caller starts a retry countdown.
        if (!AsyncStructurePlacer.scheduleRespawn(server, level, info, respawnChunks)) {
            DebugLogger.warn("[BossRealms] Could not schedule structure respawn for '{}'; will retry.", key.m_135782_());
            return RESPAWN_FAILED;
        }

        DebugLogger.infoAlways(
                "[BossRealms] Respawning structure '{}' in '{}' ({} changed chunk(s){}, no dimension rebuild) ...",
                info.structureId,
                key.m_135782_(),
                dirtyChunks.size(),
                force && dirtyChunks.isEmpty() ? ", full structure" : "");
        return RESPAWN_SCHEDULED;
    }

    private static final ChunkProgressListener NO_OP_PROGRESS = new ChunkProgressListener() {
        @Override
        public void m_7647_(ChunkPos pos) {
        }

        @Override
        public void m_5511_(ChunkPos pos, ChunkStatus status) {
        }

        @Override
        public void m_9662_() {
        }

        @Override
        public void m_7646_() {
        }
    };
}
