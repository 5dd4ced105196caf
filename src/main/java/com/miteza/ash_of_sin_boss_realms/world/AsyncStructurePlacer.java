package com.miteza.ash_of_sin_boss_realms.world;

import com.miteza.ash_of_sin_boss_realms.compat.VssCompat;
import com.miteza.ash_of_sin_boss_realms.config.BossRealmsConfig;
import com.miteza.ash_of_sin_boss_realms.dimension.BossDimensionManager;
import com.miteza.ash_of_sin_boss_realms.dimension.BossStructureInfo;
import com.miteza.ash_of_sin_boss_realms.dimension.DimensionScene;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;

/**
 * Background placer for boss-arena structures. The structure pieces are generated off the server thread;
 * only block placement and chunk sending run on the server thread, spread over several ticks.
 */
public final class AsyncStructurePlacer {

    /** Fallback block budget per tick when the configured budget cannot be computed. */
    private static final int DEFAULT_BLOCK_BUDGET = 500;
    /** Width (blocks) of the tapered fringe at the edge of the shaft. */
    private static final int SHAFT_EDGE_WIDTH = 4;
    /** Thickness of natural terrain kept near the edge of the shaft. */
    private static final int SHAFT_EDGE_SURFACE_KEEP = 4;

    private static final ArrayDeque<PlacementTask> QUEUE = new ArrayDeque<>();
    /** Dimensions already pending or processing (string path). */
    private static final Set<String> SCHEDULED = ConcurrentHashMap.newKeySet();
    /** Dimensions whose last queued placement ended in a failure. */
    private static final Set<ResourceKey<Level>> LAST_TASK_FAILED = ConcurrentHashMap.newKeySet();

    /** Deferred ticket releases: the structure's chunks stay loaded for a while after placement. */
    private static final List<PendingRelease> PENDING_RELEASES = new ArrayList<>();
    /** Dimensions placed during this session (their region files may not be on disk yet). */
    private static final Set<String> PERSISTED_THIS_SESSION = ConcurrentHashMap.newKeySet();
    private static long TICK_COUNTER;

    /** A batch of ticket positions scheduled for release at a later tick. */
    private static final class PendingRelease {
        ServerLevel level;
        List<ChunkPos> positions;
        long releaseAtTick;
    }

    private AsyncStructurePlacer() {
    }

    /** Schedules structure placement unless it is already queued, running or placed. */
    public static void schedule(MinecraftServer server, ServerLevel level, BossStructureInfo info) {
        ResourceKey<Level> key = level.m_46472_();
        if (SCHEDULED.contains(info.dimensionPath) || BossDimensionManager.isPlacing(key)) {
            return;
        }
        BossRealmsSavedData savedData = BossRealmsSavedData.get(server.m_129783_());
        Path dimensionFolder = DimensionType.m_196975_(key, server.m_129843_(LevelResource.f_78182_));

        // "Initialized" without saved region data means the arena is missing: place it again.
        boolean hasData = false;
        Path regionDir = dimensionFolder.resolve("region");
        if (Files.isDirectory(regionDir)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(regionDir)) {
                hasData = stream.iterator().hasNext();
            } catch (Throwable ignored) {
            }
        }

        if (savedData.isInitialized(info.dimensionPath) && (hasData || PERSISTED_THIS_SESSION.contains(info.dimensionPath))) {
            BossDimensionManager.markPlaced(key);
            return;
        }

        if (!hasData) {
            savedData.markUninitialized(info.dimensionPath);
            DebugLogger.infoAlways("[BossRealms] Dimension '{}' has no saved region data; re-placing the structure.",
                    info.dimensionPath);
        }

        if (!SCHEDULED.add(info.dimensionPath)) {
            return; // Already scheduled
        }

        BossDimensionManager.markPlacing(key);
        QUEUE.add(new PlacementTask(server, level, info));
    }

    /** Advances the current placement task by one server tick. */
    public static void tick() {
        TICK_COUNTER++;
        releaseFinishedTickets();

        PlacementTask task = QUEUE.peek();
        if (task == null) {
            return;
        }

        task.step();

        if (task.isDone()) {
            QUEUE.poll();
        }
    }

    public static boolean hasPending() {
        return !QUEUE.isEmpty();
    }

    /** Returns (and clears) whether the last placement task for this dimension failed. */
    public static boolean consumeTaskFailure(ResourceKey<Level> key) {
        return LAST_TASK_FAILED.remove(key);
    }

    /** Clears all session-scoped in-memory state. */
    public static void resetSessionState() {
        QUEUE.clear();
        SCHEDULED.clear();
        PERSISTED_THIS_SESSION.clear();
        PENDING_RELEASES.clear();
        LAST_TASK_FAILED.clear();
        TICK_COUNTER = 0;
    }

    /** Releases tickets whose delay has expired: flushes the level, then drops the chunk tickets. */
    private static void releaseFinishedTickets() {
        if (PENDING_RELEASES.isEmpty()) {
            return;
        }
        Iterator<PendingRelease> iterator = PENDING_RELEASES.iterator();
        while (iterator.hasNext()) {
            PendingRelease pending = iterator.next();
            if (TICK_COUNTER < pending.releaseAtTick) {
                continue;
            }
            iterator.remove();
            try {
                pending.level.m_8643_(null, false, false);
            } catch (Throwable ignored) {
            }
            for (ChunkPos pos : pending.positions) {
                try {
                    pending.level.m_7726_().m_8438_(TicketType.f_9445_, pos, 2, pos);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Returns whether placement for this dimension is already queued or running. */
    public static boolean isScheduled(String dimensionPath) {
        return SCHEDULED.contains(dimensionPath);
    }

    /**
     * Schedules a <b>respawn</b> of the saved structure: regenerates the pieces and places only the chunks
     * in {@code dirtyChunks} (all chunks of the structure box when {@code null}), keeping the base Y saved by
     * the original placement. Returns whether a task was queued.
     */
    public static boolean scheduleRespawn(MinecraftServer server, ServerLevel level, BossStructureInfo info,
                                          Set<Long> dirtyChunks) {
        if (dirtyChunks != null && dirtyChunks.isEmpty()) {
            return false; // nothing damaged
        }
        if (!SCHEDULED.add(info.dimensionPath)) {
            return false; // already placing/respawning
        }
        BossDimensionManager.markPlacing(level.m_46472_());
        QUEUE.add(new PlacementTask(server, level, info, dirtyChunks));
        return true;
    }

    /**
     * One in-progress placement. The structure is generated off the server thread; once ready, block
     * placement runs on the server thread in bounded steps per tick.
     * <ol>
     * <li>Generate the pieces on the background executor.</li>
     * <li>Add tickets for all chunks touched by the resulting box; wait for FULL status.</li>
     * <li>Apply the vertical shift to every piece and set up the shaft cursor.</li>
     * <li>Step-by-step placement across ticks (optional clear, pieces, shaft, shaft cleanup).</li>
     * </ol>
     * <b>Respawn mode</b>: the pieces are regenerated like a placement, but only the target chunks are
     * placed, and the base Y comes from the saved center of the original placement.
     */
    private static final class PlacementTask {
        private final MinecraftServer server;
        private final ServerLevel level;
        private final BossStructureInfo info;
        private final ResourceKey<Level> key;
        private final ChunkGenerator generator;

        private StructureTemplateManager templateManager;
        private boolean generateSubmitted;
        private volatile boolean backgroundReady;
        private volatile Exception backgroundError;

        private StructureStart start;
        private BoundingBox box;
        private RandomSource placeRandom;
        private ChunkPos centerChunk;
        private List<StructurePiece> pieces = List.of();
        private boolean chunksSubmitted;
        /** Tickets keeping the chunks loaded; released after a delay on finish, or at once on failure. */
        private final List<ChunkPos> ticketPositions = new ArrayList<>();
        private boolean yShiftDone;
        /** Solid base Y detected from the piece templates by the background step. */
        private int detectedSolidBase = Integer.MIN_VALUE;
        private int finalBaseY = 70;
        private int age;

        /** Positions for the bounded clear phase (underground scenes with CLEAR_STRUCTURE_BOX). */
        private List<BlockPos> clearPositions = List.of();
        private int clearIndex;
        private int pieceIndex;
        /** Ticks left before the next {@link #placeOnePiece()}; spreads the piece placement over many ticks. */
        private int pieceCooldown;

        // Bounded shaft cursor (x, z, y are resumed each tick).
        private int shaftX;
        private int shaftZ;
        private int shaftY;
        private int shaftMinX;
        private int shaftMaxX;
        private int shaftMinZ;
        private int shaftMaxZ;
        private int shaftCenterX;
        private int shaftCenterZ;
        private int shaftRadius;
        private boolean shaftCleaned;
        private int cleanX;
        private int cleanZ;
        private int cleanY;
        private int cleanRadius;

        private boolean done;
        private boolean failed;

        /** Packed positions of the chunks to regenerate (respawn mode only). */
        private final Set<Long> dirtyChunks;
        /** Respawn task: regenerates only the target chunks instead of placing everything. */
        private final boolean respawn;
        private boolean respawnEntitiesCleared;
        private int respawnIndex;
        private List<ChunkPos> respawnTargets;

        private PlacementTask(MinecraftServer server, ServerLevel level, BossStructureInfo info) {
            this(server, level, info, null, false);
        }

        private PlacementTask(MinecraftServer server, ServerLevel level, BossStructureInfo info, Set<Long> dirtyChunks) {
            this(server, level, info, dirtyChunks, true);
        }

        /** This tick's block budget: the configured one, else the default for a dedicated or single-player server. */
        private int budgetPerTick() {
            try {
                return BossRealmsConfig.blockBudgetPerTick(server.m_6982_());
            } catch (Throwable ignored) {
                return DEFAULT_BLOCK_BUDGET;
            }
        }

        private PlacementTask(MinecraftServer server, ServerLevel level, BossStructureInfo info, Set<Long> dirtyChunks, boolean respawn) {
            this.server = server;
            this.level = level;
            this.info = info;
            this.key = level.m_46472_();
            this.generator = level.m_7726_().m_8481_();
            this.dirtyChunks = dirtyChunks == null ? Set.of() : dirtyChunks;
            this.respawn = respawn;
        }

        boolean isDone() {
            return done;
        }

        void step() {
            if (done) {
                return;
            }
            try {
                // Give up with an error after 6000 ticks (5 minutes) so a stuck task cannot block the queue.
                if (++age > 20 * 60 * 5) {
                    throw new IllegalStateException("Placement of " + info.structureId + " timed out (6000 ticks)");
                }

                if (!generateSubmitted) {
                    submitGenerate();
                    return;
                }
                if (!backgroundReady) {
                    return; // Still generating
                }
                if (backgroundError != null) {
                    fail(backgroundError);
                    return;
                }
                if (!chunksSubmitted) {
                    submitChunks();
                    chunksSubmitted = true;
                    return; // Wait at least one tick for chunks to reach FULL status
                }
                if (!chunksReady()) {
                    return;
                }
                if (!yShiftDone) {
                    applyVerticalShift();
                    return;
                }

                if (respawn) {
                    // Respawn: drop non-player entities in the area, then regenerate the target chunks.
                    if (!respawnEntitiesCleared) {
                        clearRespawnEntities();
                        respawnEntitiesCleared = true;
                        return;
                    }
                    if (respawnTargets != null && respawnIndex < respawnTargets.size()) {
                        respawnChunkStep(respawnTargets);
                        return;
                    }
                    finish();
                    return;
                }

                if (!cleared()) {
                    doClearStep();
                    return;
                }
                if (pieceIndex < pieces.size()) {
                    // Place at most one piece every few ticks to spread the work over time.
                    if (pieceCooldown > 0) {
                        pieceCooldown--;
                        return;
                    }
                    placeOnePiece();
                    pieceCooldown = 4;
                    return;
                }
                if (info.isUnderground() && BossRealmsConfig.DIG_SHAFT.get() && !shaftDone()) {
                    doShaftStep();
                    return;
                }
                if (info.isUnderground() && BossRealmsConfig.DIG_SHAFT.get() && !shaftCleaned) {
                    doShaftCleanStep();
                    return;
                }

                finish();
            } catch (Exception e) {
                fail(e);
            }
        }

        /** Generate pieces off the server thread. */
        private void submitGenerate() {
            generateSubmitted = true;
            Registry<Structure> structures = level.m_9598_().m_175515_(Registries.f_256944_);
            var structure = structures.m_7745_(info.structureId);
            if (structure == null) {
                backgroundError = new IllegalStateException("Structure " + info.structureId + " not registered");
                backgroundReady = true;
                return;
            }
            templateManager = server.m_236738_();

            // Pieces are generated at the first suitable candidate chunk, then moved onto the final center.

            Util.m_183991_().execute(() -> {
                try {
                    // Try the terrain candidates in order; the first one that generates the structure wins.
                    List<BlockPos> probeCandidates = StructurePlacer.collectTerrainCandidates(level, info.scene, 0, 0);
                    StructureStart s = null;
                    BlockPos usedCenter = BlockPos.f_121853_;
                    // Generation holds the template manager's monitor for the whole candidate
                    // loop, so other code that synchronizes on the same manager waits until a
                    // candidate succeeds or all are tried.
                    synchronized (templateManager) {
                        for (BlockPos candidate : probeCandidates) {
                            ChunkPos probeChunk = new ChunkPos(candidate);
                            // Cheap pre-filter before the expensive structure generation: a differing
                            // surface and ocean-floor height means water in the anchor column.
                            if (info.scene == DimensionScene.OVERWORLD || info.scene == DimensionScene.UNDERGROUND) {
                                int anchorX = (probeChunk.f_45578_ << 4) + 7;
                                int anchorZ = (probeChunk.f_45579_ << 4) + 7;
                                RandomState randomState = level.m_7726_().m_214994_();
                                int surface = generator.m_223235_(anchorX, anchorZ, Heightmap.Types.WORLD_SURFACE_WG,
                                        level, randomState);
                                int floor = generator.m_223235_(anchorX, anchorZ, Heightmap.Types.OCEAN_FLOOR_WG,
                                        level, randomState);
                                if (surface != floor) {
                                    DebugLogger.debug(
                                            "[BossRealms] Candidate {} for '{}' has water in the anchor column; skipped",
                                            candidate, info.structureId);
                                    continue;
                                }
                            }
                            // centerChunk is written on the background thread; the server thread
                            // only reads it after seeing backgroundReady, whose volatile write in
                            // the finally block publishes this and the other fields set here.
                            centerChunk = probeChunk;
                            StructureStart attempt = structure.m_226596_(
                                    level.m_9598_(),
                                    generator,
                                    generator.m_62218_(),
                                    level.m_7726_().m_214994_(),
                                    templateManager,
                                    level.m_7328_(),
                                    centerChunk,
                                    0,
                                    level,
                                    holder -> true);
                            if (attempt != null && attempt.m_73603_()) {
                                s = attempt;
                                usedCenter = candidate;
                                break;
                            }
                        }
                    }
                    if (s == null) {
                        throw new IllegalStateException("Structure " + info.structureId + " failed to generate pieces");
                    }
                    DebugLogger.debug("[BossRealms] Structure '{}' generated at candidate center {}",
                            info.structureId, usedCenter);
                    // Never true after the check above; left as a second guard on the same
                    // condition.
                    if (s == null || !s.m_73603_()) {
                        throw new IllegalStateException("Structure " + info.structureId + " failed to generate pieces");
                    }
                    start = s;

                    pieces = new ArrayList<>(s.m_73602_());
                    box = StructurePlacer.unionBox(pieces);
                    BlockPos boxCenter = box.m_162394_();
                    // Ask for a candidate area larger than the structure footprint (ocean scenes use a
                    // different factor).
                    int scale = info.scene == DimensionScene.OCEAN ? 2 : 3;
                    int needW = (box.m_162399_() - box.m_162395_() + 16) * scale
                            / (info.scene == DimensionScene.OCEAN ? 1 : 2);
                    int needH = (box.m_162401_() - box.m_162398_() + 16) * scale
                            / (info.scene == DimensionScene.OCEAN ? 1 : 2);
                    List<BlockPos> finalCandidates = StructurePlacer
                            .collectTerrainCandidates(level, info.scene, needW, needH, 1);
                    BlockPos finalCenter = finalCandidates.isEmpty() ? BlockPos.f_121853_ : finalCandidates.get(0);
                    // Fallback: the center of the chunk the structure was generated in.
                    BlockPos target = finalCenter.equals(BlockPos.f_121853_)
                            ? new BlockPos(centerChunk.m_151390_(), 0, centerChunk.m_151393_())
                            : new BlockPos(finalCenter.m_123341_(), 0, finalCenter.m_123343_());
                    // Only X and Z move here; Y stays as generated until applyVerticalShift runs
                    // on the server thread after the chunks are loaded.
                    int dx = target.m_123341_() - boxCenter.m_123341_();
                    int dz = target.m_123343_() - boxCenter.m_123343_();
                    if (dx != 0 || dz != 0) {
                        for (StructurePiece piece : pieces) {
                            piece.m_6324_(dx, 0, dz);
                        }
                        box = StructurePlacer.unionBox(pieces);
                    }

                    // Must run after the horizontal move so the detected base refers to the final
                    // piece positions.
                    detectedSolidBase = StructurePlacer.detectSolidBaseY(pieces, templateManager, true);

                    // Random source reused for every piece placement.
                    placeRandom = RandomSource.m_216327_();

                    DebugLogger.infoAlways("[BossRealms] Placing structure '{}' in '{}' at center {} box {} (async)",
                            info.structureId, info.dimensionPath, box.m_162394_(), box);
                    clearPositions = List.of();
                    // Collected after the horizontal move but before the vertical one;
                    // applyVerticalShift adds dy to each position afterwards to keep them aligned.
                    if (!respawn && info.isUnderground() && BossRealmsConfig.CLEAR_STRUCTURE_BOX.get()) {
                        clearPositions = collectSolidPositions(pieces);
                    }
                } catch (Exception e) {
                    backgroundError = e;
                } finally {
                    // Set in finally so step() always moves on, even after an exception;
                    // backgroundError is written first so it is visible once this flag is read.
                    backgroundReady = true;
                }
            });
        }

        /** Adds region tickets for every chunk that will be placed. */
        private void submitChunks() {
            List<ChunkPos> targets = new ArrayList<>();
            if (respawn) {
                // The constructor turns a null dirty set into an empty one, so empty here means
                // "whole box"; an explicitly empty set never reaches this point because
                // scheduleRespawn rejects it.
                if (dirtyChunks.isEmpty()) {
                    // No dirty set given: regenerate every chunk of the structure box.
                    int minCx = box.m_162395_() >> 4, maxCx = box.m_162399_() >> 4;
                    int minCz = box.m_162398_() >> 4, maxCz = box.m_162401_() >> 4;
                    for (int cx = minCx; cx <= maxCx; cx++) {
                        for (int cz = minCz; cz <= maxCz; cz++) {
                            targets.add(new ChunkPos(cx, cz));
                        }
                    }
                } else {
                    for (long packed : dirtyChunks) {
                        targets.add(new ChunkPos(packed));
                    }
                    // Deterministic order (Set iteration order is arbitrary).
                    targets.sort(Comparator.comparingLong(ChunkPos::m_45588_));
                }
                respawnTargets = List.copyOf(targets);
            } else {
                int minCx = box.m_162395_() >> 4, maxCx = box.m_162399_() >> 4;
                int minCz = box.m_162398_() >> 4, maxCz = box.m_162401_() >> 4;
                for (int cx = minCx; cx <= maxCx; cx++) {
                    for (int cz = minCz; cz <= maxCz; cz++) {
                        targets.add(new ChunkPos(cx, cz));
                    }
                }
            }
            // Safety cap: fail fast instead of loading an absurd number of chunks.
            if (targets.size() > 4096) {
                throw new IllegalStateException("Structure " + info.structureId + " needs "
                        + targets.size() + " chunks (>4096)");
            }
            for (ChunkPos pos : targets) {
                ticketPositions.add(pos);
                // The chunk position is also the ticket key; the matching removal in
                // releaseTickets and releaseFinishedTickets must pass the same type, level 2 and
                // key, or the ticket stays.
                level.m_7726_().m_8387_(TicketType.f_9445_, pos, 2, pos);
            }
        }

        /** Checks whether all ticketed chunks are loaded with FULL status. */
        private boolean chunksReady() {
            for (ChunkPos pos : ticketPositions) {
                LevelChunk chunk = level.m_7726_().m_7131_(pos.f_45578_, pos.f_45579_);
                // getChunkNow only returns chunks already loaded, so this polls without forcing a
                // synchronous load; a null result just means another tick of waiting.
                if (chunk == null || !chunk.m_6415_().m_62427_(ChunkStatus.f_62326_)) {
                    return false;
                }
            }
            return true;
        }

        /** Clear pass (underground scenes only): sets the collected positions to air. */
        private boolean cleared() {
            return clearIndex >= clearPositions.size();
        }

        private void doClearStep() {
            int budget = budgetPerTick();
            while (clearIndex < clearPositions.size()) {
                // The index advances before the budget check, so a step that runs out of budget
                // resumes exactly at the next unprocessed position.
                BlockPos pos = clearPositions.get(clearIndex++);
                if (!level.m_8055_(pos).m_60795_()) {
                    // Flag 2 sends the change to clients without neighbor updates, which keeps a
                    // large clear from cascading physics or redstone updates.
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                }
                // The budget counts visited positions, including ones already air, so every tick
                // makes bounded progress.
                if (--budget <= 0) {
                    return;
                }
            }
        }

        /** World positions collected from the pieces' templates, deduplicated. */
        private List<BlockPos> collectSolidPositions(List<StructurePiece> pieces) {
            List<BlockPos> out = new ArrayList<>();
            Set<Long> seen = new HashSet<>();
            for (StructurePiece piece : pieces) {
                try {
                    StructureTemplate template;
                    StructurePlaceSettings settings;
                    BlockPos anchor;

                    if (piece instanceof TemplateStructurePiece tsp) {
                        template = tsp.f_73656_;
                        if (template == null) continue;
                        settings = tsp.m_226913_();
                        anchor = tsp.f_73658_;
                    } else if (piece instanceof PoolElementStructurePiece pool) {
                        // Jigsaw pieces keep their template in the pool element; the placement settings
                        // are rebuilt from the piece's rotation.
                        StructurePoolElement element = pool.m_209918_();
                        if (!(element instanceof SinglePoolElement single)) continue;
                        template = single.m_227299_(templateManager);
                        settings = new StructurePlaceSettings();
                        settings.m_74379_(pool.m_6830_());
                        anchor = pool.m_72646_();
                    } else {
                        continue; // other piece types are skipped
                    }

                    // filterBlocks already turns the positions by the settings; only the anchor is added.
                    for (StructureTemplate.StructureBlockInfo info : template.m_74603_(BlockPos.f_121853_, settings, Blocks.f_50016_)) {
                        BlockPos world = info.f_74675_().m_121955_(anchor);
                        // Deduplicated by packed long so positions shared by overlapping pieces
                        // are cleared only once.
                        if (seen.add(world.m_121878_())) {
                            out.add(world);
                        }
                    }
                } catch (Exception e) {
                    DebugLogger.debug("[BossRealms] collectSolidPositions failed for a piece: {}", e.toString());
                }
            }
            return out;
        }

        /**
         * Respawn: removes all non-player entities within the target chunks and the structure's height range
         * before the chunks are regenerated.
         */
        private void clearRespawnEntities() {
            int minX = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;
            if (respawnTargets != null) {
                for (ChunkPos pos : respawnTargets) {
                    minX = Math.min(minX, pos.m_45604_());
                    minZ = Math.min(minZ, pos.m_45605_());
                    maxX = Math.max(maxX, pos.m_45608_());
                    maxZ = Math.max(maxZ, pos.m_45609_());
                }
            }
            // Still at the initial value means respawnTargets was null or empty, so there is no
            // area to search.
            if (minX == Integer.MAX_VALUE) {
                return;
            }
            double minY = Math.max(level.m_141937_(), box.m_162396_());
            double maxY = Math.min(level.m_151558_(), box.m_162400_() + 1.0D);
            List<Entity> entities = level.m_45976_(Entity.class, new AABB(minX, minY, minZ, maxX + 1.0D, maxY, maxZ + 1.0D));
            int removed = 0;
            for (Entity entity : entities) {
                // Players are never removed; everything else in the area, including items and
                // other mobs, is discarded.
                if (entity instanceof ServerPlayer) {
                    continue;
                }
                entity.m_146870_();
                removed++;
            }
            DebugLogger.infoAlways("[BossRealms] Cleared {} entities before respawning '{}'", removed, info.structureId);
        }

        /** Respawn: regenerates a single target chunk (one per tick) and resends it to nearby players. */
        private void respawnChunkStep(List<ChunkPos> targets) {
            ChunkPos pos = targets.get(respawnIndex++);
            // A new start wrapping the current pieces list, so the Y shift from applyVerticalShift
            // applies to the regenerated chunk.
            StructureStart toPlace = new StructureStart(start.m_226861_(), start.m_163625_(), start.m_73608_(),
                    new PiecesContainer(pieces));
            // Full build height, limited to this chunk.
            BoundingBox chunkBox = new BoundingBox(pos.m_45604_(), level.m_141937_(),
                    pos.m_45605_(), pos.m_45608_(), level.m_151558_(), pos.m_45609_());
            // Limited to chunkBox, so each call writes only the blocks of this one chunk and a
            // respawn costs one chunk per tick.
            toPlace.m_226850_(level, level.m_215010_(), generator, level.m_213780_(), chunkBox, pos);
            // Resend the updated chunk to nearby players.
            LevelChunk chunk = level.m_6325_(pos.f_45578_, pos.f_45579_);
            // Marks the chunk for saving so the regenerated blocks are written on the next flush.
            chunk.m_62812_();
            ClientboundLevelChunkWithLightPacket packet =
                    new ClientboundLevelChunkWithLightPacket(chunk, level.m_5518_(), null, null);
            for (ServerPlayer player : level.m_7726_().f_8325_.m_183262_(pos, false)) {
                player.f_8906_.m_9829_(packet);
            }
        }

        /** Places one structure piece per call; {@link #step()} spaces the calls a few ticks apart. */
        private void placeOnePiece() {
            StructurePiece piece = pieces.get(pieceIndex++);
            // The full structure box is passed as the bounding box, so a piece is placed whole in
            // one call regardless of chunk borders; that is why pieces are spread with a cooldown
            // rather than a block budget.
            piece.m_213694_(level, level.m_215010_(), generator, placeRandom, box, centerChunk, piece.m_142171_());
        }

        // Shaft
        private boolean shaftDone() {
            return shaftX > shaftMaxX;
        }

        /**
         * Shaft-dig pass: clears a round shaft from the structure's top up to the surface, tapering toward the
         * edge. Resumes across ticks within the block budget.
         */
        private void doShaftStep() {
            int topY = box.m_162400_();                      // top of the structure box
            int fromY = Math.max(topY, level.m_141937_());   // never below the world's minimum height
            int budget = budgetPerTick();
            // Example with radius 10: rOuter 10.5 and rInner 6; columns within 6 blocks are
            // cleared from fromY, and columns between 6 and 10.5 start progressively higher.
            double rOuter = shaftRadius + 0.5;
            double rInner = Math.max(1, shaftRadius - SHAFT_EDGE_WIDTH);
            for (int x = shaftX; x <= shaftMaxX; x++) {
                for (int z = shaftZ; z <= shaftMaxZ; z++) {
                    long dx = x - shaftCenterX;
                    long dz = z - shaftCenterZ;
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    if (dist > rOuter) {
                        continue;
                    }
                    int surface = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
                    // Inside the inner radius the whole column is cleared; toward the edge the cleared range starts higher.
                    int colTop = fromY;
                    if (dist > rInner) {
                        // t runs from 0 at rInner to 1 at rOuter; at t = 1 the column starts
                        // max(3, surface - fromY - 4) blocks above fromY, leaving a few blocks of
                        // natural surface at the rim.
                        double t = Math.min(1.0, (dist - rInner) / (rOuter - rInner));
                        colTop = fromY + (int) Math.round(t * Math.max(3, surface - fromY - SHAFT_EDGE_SURFACE_KEEP));
                    }
                    // The clip keeps the start from passing the surface, so edge columns where the
                    // ramp overshoots clear at most the surface block itself.
                    colTop = Math.min(colTop, surface);
                    for (int y = shaftY; y <= surface; y++) {
                        if (y >= colTop) {
                            BlockPos pos = new BlockPos(x, y, z);
                            if (!level.m_8055_(pos).m_60795_()) {
                                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                            }
                            if (--budget <= 0) {
                                // All three cursors are saved so the next tick resumes at the same
                                // column and height; the reset of shaftY and shaftZ below only
                                // applies once a column or row is finished.
                                shaftX = x; shaftZ = z; shaftY = y + 1;
                                return; // resume next tick
                            }
                        }
                    }
                    shaftY = fromY;
                }
                shaftZ = shaftMinZ;
            }
            shaftX = shaftMaxX + 1; // done
        }

        /**
         * Fluid sweep of the shaft: from the structure's top up to the surface, every block holding a fluid
         * within a slightly widened shaft circle is replaced with air.
         */
        private void doShaftCleanStep() {
            int yStart = Math.max(box.m_162400_(), level.m_141937_());
            // A zero radius marks the first call; the cursor is set up once and then only advanced
            // by later calls.
            if (cleanRadius <= 0) {
                // The sweep reaches two blocks beyond the dug radius so fluid flowing in from the
                // shaft edge is caught as well.
                cleanRadius = Math.max(2, shaftRadius + 2);
                cleanX = shaftCenterX - cleanRadius;
                cleanZ = shaftCenterZ - cleanRadius;
                cleanY = yStart;
            }
            int xEnd = shaftCenterX + cleanRadius;
            int zEnd = shaftCenterZ + cleanRadius;
            int zStart = shaftCenterZ - cleanRadius;
            int budget = budgetPerTick();
            double r2 = (cleanRadius + 0.5) * (cleanRadius + 0.5);
            for (int x = cleanX; x <= xEnd; x++) {
                for (int z = cleanZ; z <= zEnd; z++) {
                    long dx = x - shaftCenterX;
                    long dz = z - shaftCenterZ;
                    if (dx * dx + dz * dz > r2) {
                        continue; // outside the cleaning circle
                    }
                    int surface = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
                    for (int y = cleanY; y <= surface; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (!level.m_8055_(pos).m_60819_().m_76178_()) {  // liquid
                            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                        }
                        // Every visited block counts against the budget, not only replaced fluid
                        // blocks.
                        if (--budget <= 0) {
                            cleanX = x; cleanZ = z; cleanY = y + 1;
                            return; // resume next tick
                        }
                    }
                    cleanY = yStart;
                }
                cleanZ = zStart;
            }
            shaftCleaned = true;
            DebugLogger.infoAlways("[BossRealms] Shaft of '{}' cleaned (water/lava removed inside the hole)",
                    info.structureId);
        }

        /** Saves the placement state and schedules the ticket release. */
        private void finish() {
            LAST_TASK_FAILED.remove(key);
            PERSISTED_THIS_SESSION.add(info.dimensionPath);
            // Flush the dimension to disk, then release the tickets after a delay so the
            // chunks stay loaded for a while.
            deferTicketRelease();

            // Center: footprint center at the arena's base Y.
            BlockPos center = new BlockPos(box.m_162394_().m_123341_(), finalBaseY, box.m_162394_().m_123343_());
            int w = box.m_162399_() - box.m_162395_();
            int h = box.m_162401_() - box.m_162398_();
            // Radius = half the footprint diagonal, so the whole structure lies within range.
            int radius = (int) Math.sqrt((long) w * w + (long) h * h) / 2;

            BossRealmsSavedData savedData = BossRealmsSavedData.get(server.m_129783_());
            savedData.markInitialized(info.dimensionPath, center, radius);
            // A freshly placed structure has no pending damage.
            savedData.clearDirtyChunks(info.dimensionPath);
            BossDimensionManager.markPlaced(key);
            // Removed only after markInitialized, so schedule() cannot queue the dimension again
            // while the saved state is still being written.
            SCHEDULED.remove(info.dimensionPath);

            DebugLogger.infoAlways("[BossRealms] {} '{}' in '{}' at {} (top y={}, base y={})",
                    respawn ? "Respawned structure" : "Structure placed",
                    info.structureId, info.dimensionPath, box.m_162394_(), box.m_162400_(), finalBaseY);

            try {
                level.m_8643_(null, false, false);
            } catch (Throwable t) {
                DebugLogger.warn("[BossRealms] Failed to flush boss dimension '{}': {}", info.dimensionPath, t.toString());
            }

            if (respawn) {
                VssCompat.refreshSessions(server);
            }

            done = true;
        }

        /**
         * Computes and applies the vertical shift of all pieces. A respawn with a saved center reuses the
         * saved base Y; otherwise the shift is computed from the detected base and, for overworld scenes,
         * the lowest sampled surface under the footprint.
         */
        private void applyVerticalShift() {
            // Set first so an exception in the body does not repeat the shift on a later tick;
            // step() routes the exception to fail() instead.
            yShiftDone = true;
            BossRealmsSavedData savedData = BossRealmsSavedData.get(server.m_129783_());

            // Respawn: move the regenerated pieces back to the base Y saved by the original placement.
            if (respawn) {
                BlockPos savedCenter = savedData.getCenter(info.dimensionPath);
                if (savedCenter != null) {
                    int groundOffset = StructurePlacer.groundOffset(info.structureId.toString());
                    // Integer.MIN_VALUE means no base was detected; the box bottom is used
                    // instead.
                    int solidBase = detectedSolidBase == Integer.MIN_VALUE ? box.m_162396_() : detectedSolidBase;
                    // dy moves the detected base so that base plus ground offset lands on the
                    // saved center Y, making the base reported below match the original placement.
                    int dy = savedCenter.m_123342_() - solidBase - groundOffset;
                    if (dy != 0) {
                        for (StructurePiece piece : pieces) {
                            piece.m_6324_(0, dy, 0);
                        }
                        box = StructurePlacer.unionBox(pieces);
                    }
                    finalBaseY = savedCenter.m_123342_();
                    DebugLogger.infoAlways("[BossRealms] Respawn '{}': restored base y={} (dy={}, probe base y={})",
                            info.structureId, finalBaseY, dy, solidBase);
                    initShaftCursor();
                    return;
                }
            }

            int targetSurface = 0;
            if (info.scene == DimensionScene.OVERWORLD) {
                // Lowest surface on a 5x5 sample grid over the footprint.
                int min = Integer.MAX_VALUE;
                for (int i = 0; i < 5; i++) {
                    // i / 4 over 0..4 samples both edges and three interior lines; a 40-block span
                    // samples at offsets 0, 10, 20, 30 and 40.
                    int x = box.m_162395_() + (box.m_162399_() - box.m_162395_()) * i / 4;
                    for (int j = 0; j < 5; j++) {
                        int z = box.m_162398_() + (box.m_162401_() - box.m_162398_()) * j / 4;
                        int surface = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
                        if (surface < min) min = surface;
                    }
                }
                // Scenes other than overworld pass 0 as the target surface to
                // computeVerticalShift.
                targetSurface = min == Integer.MAX_VALUE ? StructurePlacer.SEA_LEVEL : min;
            }
            int dy = StructurePlacer.computeVerticalShift(
                    info.structureId.toString(), info.scene, detectedSolidBase, box, targetSurface, StructurePlacer.NETHER_LAVA_LEVEL);
            if (dy != 0) {
                for (StructurePiece piece : pieces) {
                    piece.m_6324_(0, dy, 0);
                }
                box = StructurePlacer.unionBox(pieces);
                // Keep clearPositions in sync with the shifted pieces.
                List<BlockPos> shifted = new ArrayList<>(clearPositions.size());
                for (BlockPos pos : clearPositions) {
                    shifted.add(pos.m_7918_(0, dy, 0));
                }
                clearPositions = shifted;
                DebugLogger.infoAlways("[BossRealms] Shifted structure '{}' vertically by {} blocks; new box {}",
                        info.structureId, dy, box);
            }
            // The box bottom already holds the shift, so dy is taken off it before being added back.
            int solidBase = detectedSolidBase == Integer.MIN_VALUE ? box.m_162396_() - dy : detectedSolidBase;
            finalBaseY = solidBase + StructurePlacer.groundOffset(info.structureId.toString()) + dy;
            if (!respawn) {
                savedData.setYShift(info.dimensionPath, dy);
            }

            initShaftCursor();
        }

        /**
         * Returns the highest Y (from 60 down) at which at least 5 columns of a 4-block grid around the given
         * position have their topmost lava block, or 32 if none reaches that count.
         */
        private static int findLavaSurface(ServerLevel level, int cx, int cz) {
            Map<Integer, Integer> histogram = new HashMap<>();
            for (int dx = -48; dx <= 48; dx += 4) {
                for (int dz = -48; dz <= 48; dz += 4) {
                    // Scans from Y 60 down to two above the world minimum, stopping at the first
                    // lava block, so each of the 25 x 25 columns contributes at most one count.
                    for (int y = 60; y > level.m_141937_() + 1; y--) {
                        BlockState st = level.m_8055_(new BlockPos(cx + dx, y, cz + dz));
                        if (st.m_60713_(Blocks.f_49991_)) {
                            histogram.merge(y, 1, Integer::sum);
                            break;
                        }
                    }
                }
            }
            // The histogram only holds Y values from 60 down, so scanning down to 1 finds the
            // highest qualifying level.
            for (int y = 60; y > 0; y--) {
                if (histogram.getOrDefault(y, 0) >= 5) {
                    return y;
                }
            }
            return StructurePlacer.NETHER_LAVA_LEVEL;
        }

        private void initShaftCursor() {
            int margin = BossRealmsConfig.SHAFT_MARGIN.get();
            shaftX = box.m_162395_();
            shaftMinX = shaftX;
            shaftMaxX = box.m_162399_();
            shaftZ = box.m_162398_();
            shaftMinZ = shaftZ;
            shaftMaxZ = box.m_162401_();
            shaftCenterX = (box.m_162395_() + box.m_162399_()) / 2;
            shaftCenterZ = (box.m_162398_() + box.m_162401_()) / 2;
            int span = Math.min(box.m_162399_() - box.m_162395_(), box.m_162401_() - box.m_162398_());
            // The shaft radius is half the shorter side minus the margin, but at least 2, so a
            // small box or large margin still digs a narrow shaft.
            shaftRadius = Math.max(2, span / 2 - margin);
            shaftY = Math.max(box.m_162400_(), level.m_141937_());
        }

        /** Flushes the level and queues this task's tickets for release 600 ticks later. */
        private void deferTicketRelease() {
            if (ticketPositions.isEmpty()) {
                return;
            }
            try {
                level.m_8643_(null, false, false);
            } catch (Throwable ignored) {
            }
            PendingRelease pending = new PendingRelease();
            pending.level = level;
            pending.positions = new ArrayList<>(ticketPositions);
            // 20 * 30 = 600 ticks; TICK_COUNTER only advances while tick() is called, so the delay
            // is counted in placer ticks.
            pending.releaseAtTick = TICK_COUNTER + 20 * 30;
            PENDING_RELEASES.add(pending);
            // Cleared after copying so a later fail() or release cannot remove the same tickets
            // twice.
            ticketPositions.clear();
        }

        private void releaseTickets() {
            for (ChunkPos pos : ticketPositions) {
                try {
                    level.m_7726_().m_8438_(TicketType.f_9445_, pos, 2, pos);
                } catch (Exception ignored) {
                }
            }
            ticketPositions.clear();
        }

        private void fail(Exception e) {
            failed = true;
            done = true;
            LAST_TASK_FAILED.add(key);
            // Tickets are dropped at once on failure, without the flush and delay used by
            // finish().
            releaseTickets();
            DebugLogger.error("[BossRealms] Failed to {} structure '{}' in '{}'", respawn ? "respawn" : "place",
                    info.structureId, info.dimensionPath, e);
            SCHEDULED.remove(info.dimensionPath);
            // A failed respawn keeps the initialized state because the original structure is still
            // recorded as placed.
            if (!respawn) {
                BossRealmsSavedData.get(server.m_129783_()).markUninitialized(info.dimensionPath);
            }
            // Called even on failure so isPlacing no longer blocks a later schedule() call.
            BossDimensionManager.markPlaced(key); // clears the placing state
        }
    }
}
