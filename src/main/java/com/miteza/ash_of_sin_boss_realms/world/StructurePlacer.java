package com.miteza.ash_of_sin_boss_realms.world;

import com.miteza.ash_of_sin_boss_realms.config.BossRealmsConfig;
import com.miteza.ash_of_sin_boss_realms.dimension.DimensionScene;
import com.miteza.ash_of_sin_lib.log.DebugLogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pools.EmptyPoolElement;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Chooses where a boss-realm structure is placed horizontally and computes the vertical shift
 * that moves the structure's ground to the scene's target height.
 * <p>
 * The placed Y is the structure's <b>solid base</b> (see {@link #detectSolidBaseY}): from a
 * per-Y block census, the level where the structure's large solid mass begins, rather than its
 * overall bounding-box bottom.
 * <p>
 * For each scene the solid base is anchored to a world Y:
 * <ul>
 *   <li><b>Ocean</b> -> sea level ({@link #SEA_LEVEL}), never shifting upwards.</li>
 *   <li><b>Nether</b> -> the lava level, never shifting upwards.</li>
 *   <li><b>Overworld</b> -> the given terrain surface, shifted either way within 300 blocks.</li>
 *   <li><b>Underground</b> -> the bounding-box top is sunk to at most y=0.</li>
 * </ul>
 */
public final class StructurePlacer {

    /** Standard sea level used to anchor structures that should be partially/fully submerged. */
    public static final int SEA_LEVEL = 63;
    /** Default Nether lava surface level, used when no lava surface is supplied. */
    public static final int NETHER_LAVA_LEVEL = 32;

    /**
     * Per-structure offset added to the detected solid base to get the part of the structure
     * that should rest on the target surface.
     */
    private static final Map<String, Integer> GROUND_OFFSETS = Map.of(
            "cataclysm:frosted_prison", 13
    );

    /** Per-structure Nether targets overriding the lava level. Unlisted structures anchor to the
     *  supplied lava surface, or {@link #NETHER_LAVA_LEVEL} if none is known. */
    private static final Map<String, Integer> NETHER_TARGETS = Map.of();

    public static int groundOffset(String structureId) {
        return GROUND_OFFSETS.getOrDefault(structureId, 0);
    }

    private StructurePlacer() {}

    // The overworld flatness gate. A candidate is accepted only if, sampled over the structure's
    // footprint area, no column is covered by water, the highest surface is not above
    // LOWLAND_MAX_SURFACE and the relief (highest minus lowest surface) is at most 32 blocks.
    /** Highest terrain surface accepted for an overworld placement. */
    private static final int LOWLAND_MAX_SURFACE = 80;
    /** A land region whose highest surface is at or below this is ranked as "flat". */
    private static final int FLAT_MAX_SURFACE = 78;
    /**
     * One quarter of the bounding box height; a structure whose solid mass starts higher than this
     * above the box bottom is still measured from the census, not from the box.
     */
    private static final int SOLID_BASE_FRACTION = 4;

    /** Maximum horizontal offset from the origin searched for a placement. */
    public static final int MAX_CENTER_OFFSET = 64;

    /** Grid spacing, in blocks, of terrain samples and candidate positions. */
    private static final int SEARCH_STEP = 8;
    /** Minimum water-column depth (surface minus floor, in blocks) for a column to count as ocean. */
    private static final int SEA_MIN_DEPTH = 8;

    /** Minimum side, in blocks, of a region kept as a fallback candidate by its shape alone. */
    private static final int MIN_CHUNKY_SIDE = 32;

    /**
     * Returns the first placement candidate from {@link #collectTerrainCandidates}, or
     * {@link BlockPos#ZERO} if there is none.
     */
    public static BlockPos findTerrainCenter(ServerLevel level, DimensionScene scene, int requiredWidth, int requiredHeight) {
        List<BlockPos> candidates = collectTerrainCandidates(level, scene, requiredWidth, requiredHeight);
        return candidates.isEmpty() ? BlockPos.f_121853_ : candidates.get(0);
    }

    /**
     * Returns an ordered list of placement anchors, origin first, then expanding rings.
     * Scenes other than ocean, overworld and underground always get just the origin; the others
     * fall back to the origin when no candidate fits.
     */
    public static List<BlockPos> collectTerrainCandidates(ServerLevel level, DimensionScene scene, int requiredWidth, int requiredHeight) {
        return collectTerrainCandidates(level, scene, requiredWidth, requiredHeight, 8);
    }

    /**
     * Variant that caps the number of returned candidates at {@code maxCandidates} (at least one).
     */
    public static List<BlockPos> collectTerrainCandidates(ServerLevel level, DimensionScene scene,
                                                          int requiredWidth, int requiredHeight, int maxCandidates) {
        if (scene != DimensionScene.OCEAN && scene != DimensionScene.OVERWORLD
                && scene != DimensionScene.UNDERGROUND) {
            return List.of(BlockPos.f_121853_);
        }
        int limit = Math.max(1, maxCandidates);

        List<BlockPos> out = new ArrayList<>();
        Map<Long, int[]> heightCache = new HashMap<>();

        // Origin first: if its footprint fits the scene, it is the preferred placement.
        if (isSuitablePlacement(level, scene, BlockPos.f_121853_, requiredWidth, requiredHeight, heightCache)) {
            out.add(BlockPos.f_121853_);
        }

        // Expanding square rings of candidate positions around the origin, on a SEARCH_STEP grid,
        // up to 64 blocks out.
        for (int r = SEARCH_STEP; r <= MAX_CENTER_OFFSET && out.size() < limit; r += SEARCH_STEP) {
            // Walk the ring's square; only cells on its perimeter are tested.
            for (int dx = -r; dx <= r && out.size() < limit; dx += SEARCH_STEP) {
                for (int dz = -r; dz <= r && out.size() < limit; dz += SEARCH_STEP) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue; // perimeter only
                    BlockPos candidate = new BlockPos(dx, 0, dz);
                    if (isSuitablePlacement(level, scene, candidate, requiredWidth, requiredHeight, heightCache)) {
                        out.add(candidate);
                    }
                }
            }
        }

        // Fallback so callers always get a placement.
        if (out.isEmpty()) out.add(BlockPos.f_121853_);

        DebugLogger.infoAlways("[BossRealms] Picked {} placement candidate(s) near origin (need {}x{}), first at {}",
                scene, requiredWidth, requiredHeight, out.get(0));
        return out;
    }

    /**
     * Checks the anchor column (the center of the candidate's chunk) and then samples the area the
     * structure will occupy. Ocean placements need enough water depth; the other scenes need a
     * dry anchor column.
     */
    private static boolean isSuitablePlacement(ServerLevel level, DimensionScene scene, BlockPos center, int requiredWidth, int requiredHeight) {
        return isSuitablePlacement(level, scene, center, requiredWidth, requiredHeight, new HashMap<>());
    }

    /** Cached variant: the expanding-ring scan in {@link #collectTerrainCandidates} revisits the
     *  same columns, so per-column surface/floor heights are memoized across the scan.
     *  {@code heightCache} keys column results by {@code (x,z)} and is reused by
     *  {@link #verifyTerrainArea}. */
    private static boolean isSuitablePlacement(ServerLevel level, DimensionScene scene, BlockPos center, int requiredWidth, int requiredHeight, Map<Long, int[]> heightCache) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState randomState = level.m_7726_().m_214994_();
        // Snaps to the chunk's minimum corner and adds 7, so every candidate inside one chunk
        // tests the same anchor column. For example x=-3 gives -16+7=-9 and x=12 gives 0+7=7.
        int anchorX = (center.m_123341_() >> 4 << 4) + 7;
        int anchorZ = (center.m_123343_() >> 4 << 4) + 7;
        int[] anchor = heights(level, generator, randomState, anchorX, anchorZ, heightCache);
        // Surface minus ocean floor is the water column height, so dry land gives 0 and a 10-deep
        // sea gives 10.
        int depth = anchor[0] - anchor[1];
        if (scene == DimensionScene.OCEAN) {
            if (depth < SEA_MIN_DEPTH) return false;
        } else if (depth > 0) {
            return false; // anchor column is under water
        }
        return verifyTerrainArea(level, scene, center, requiredWidth, requiredHeight, heightCache);
    }

    /** Returns {@code [surfaceY, floorY]} at a column, memoized via {@code cache} when non-null. */
    private static int[] heights(ServerLevel level, ChunkGenerator generator, RandomState randomState, int x, int z, Map<Long, int[]> cache) {
        if (cache == null) {
            return new int[] {
                    generator.m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState),
                    generator.m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState)
            };
        }
        // Packs x into the high 32 bits and z into the low 32 bits; masking z keeps a negative z
        // from sign-extending over x, so (x,z) pairs never collide.
        long key = ((long) x << 32) ^ (z & 0xffffffffL);
        int[] hit = cache.get(key);
        if (hit != null) return hit;
        int[] value = {
                generator.m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState),
                generator.m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState)
        };
        cache.put(key, value);
        return value;
    }

    /**
     * Samples a footprint-sized area at {@code center}, asking whether the terrain under the whole
     * structure footprint matches the scene:
     * <ul>
     *   <li><b>Ocean</b> -> every column's water depth is {@code >= SEA_MIN_DEPTH} and the mean
     *       depth is at least 20.</li>
     *   <li><b>Overworld</b> -> no column is under water, the highest surface is
     *       {@code <= LOWLAND_MAX_SURFACE} and the footprint's relief is at most 32 blocks.</li>
     *   <li><b>Underground</b> -> no column is under water.</li>
     * </ul>
     */
    public static boolean verifyTerrainArea(ServerLevel level, DimensionScene scene, BlockPos center,
                                             int requiredWidth, int requiredHeight) {
        return verifyTerrainArea(level, scene, center, requiredWidth, requiredHeight, new HashMap<>());
    }

    /** Cached variant: see {@link #isSuitablePlacement} for why the cache is threaded through the scan. */
    private static boolean verifyTerrainArea(ServerLevel level, DimensionScene scene, BlockPos center,
                                             int requiredWidth, int requiredHeight, Map<Long, int[]> heightCache) {
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState randomState = level.m_7726_().m_214994_();
        boolean singlePoint = requiredWidth <= 0 || requiredHeight <= 0;
        // Offset of the sampled rectangle's start from the center; without a footprint only the
        // center column is sampled.
        int halfW = singlePoint ? 0 : requiredWidth / 2;
        int halfH = singlePoint ? 0 : requiredHeight / 2;
        // Slots: [0] highest surface, [1] lowest surface, [2] sum of water depths, [3] sampled
        // columns. The extreme start values let the first sample overwrite them.
        long[] stats = {Long.MIN_VALUE, Long.MAX_VALUE, 0L, 0L}; // maxSurface, minSurface, depthSum, count

        // Coarse 9x9 pass first to reject unsuitable areas cheaply.
        if (!sampleTerrainArea(level, generator, randomState, scene, center, halfW, halfH,
                requiredWidth, requiredHeight, singlePoint ? 1 : 9, heightCache, stats)) {
            return false;
        }
        if (!singlePoint) {
            // Reset so the fine pass's statistics are not mixed with the coarse pass's; the coarse
            // pass only rejects early and reuses cached heights.
            stats = new long[] {Long.MIN_VALUE, Long.MAX_VALUE, 0L, 0L};
            // Fine 17x17 pass; its statistics decide the scene match.
            if (!sampleTerrainArea(level, generator, randomState, scene, center, halfW, halfH,
                    requiredWidth, requiredHeight, 17, heightCache, stats)) {
                return false;
            }
        }
        return matchesScene(scene, stats);
    }

    private static boolean sampleTerrainArea(ServerLevel level, ChunkGenerator generator, RandomState randomState,
                                             DimensionScene scene, BlockPos center, int halfW, int halfH,
                                             int requiredWidth, int requiredHeight, int steps,
                                             Map<Long, int[]> heightCache, long[] stats) {
        // Divisor steps-1 makes the last sample land on the far edge: with 9 steps and width 40,
        // i=8 gives an offset of 40.
        int divisor = Math.max(1, steps - 1);
        for (int i = 0; i < steps; i++) {
            // With one step only the center column is sampled, which also avoids dividing a zero
            // footprint.
            int x = steps == 1 ? center.m_123341_() : center.m_123341_() - halfW + (requiredWidth * i) / divisor;
            for (int j = 0; j < steps; j++) {
                int z = steps == 1 ? center.m_123343_() : center.m_123343_() - halfH + (requiredHeight * j) / divisor;
                int[] h = heights(level, generator, randomState, x, z, heightCache);
                int depth = h[0] - h[1];
                // The count is raised before the ocean depth check, so a failed column still
                // counts; this only matters for the return value, which is false in that case.
                stats[3]++;
                if (scene == DimensionScene.OCEAN) {
                    if (depth < SEA_MIN_DEPTH) return false;
                    stats[2] += depth;
                } else if (scene == DimensionScene.OVERWORLD || scene == DimensionScene.UNDERGROUND) {
                    // Land scenes need dry columns; track the surface range for the flatness check.
                    if (depth > 0)          return false; // column is under water
                    stats[0] = Math.max(stats[0], h[0]);
                    stats[1] = Math.min(stats[1], h[0]);
                }
            }
        }
        return true;
    }

    private static boolean matchesScene(DimensionScene scene, long[] stats) {
        if (scene == DimensionScene.OCEAN) {
            // Integer mean depth: depths summing to 380 over 19 columns give 20, which passes; 399
            // over 20 columns gives 19, which fails.
            return stats[3] > 0 && stats[2] / stats[3] >= 20L;
        }
        if (scene == DimensionScene.OVERWORLD) {
            // Only possible if no column was sampled; an overworld area with samples always has
            // slots 0 and 1 set.
            if (stats[3] == 0) return true;          // nothing sampled, nothing to reject
            if (stats[0] > LOWLAND_MAX_SURFACE) return false;                             // too high
            return stats[0] - stats[1] <= 32L;                                            // too rugged
        }
        return true;
    }

    /** Finds the region center with the largest contiguous block of scene-matching columns. */
    private static BlockPos searchLargestBlockCenter(ServerLevel level, DimensionScene scene, int searchRadius) {
        boolean wantWater = scene == DimensionScene.OCEAN;
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState randomState = level.m_7726_().m_214994_();

        // Integer division floors the radius to the grid; a radius of 70 gives 8 steps, i.e. a
        // 17x17 grid covering -64..64.
        int radiusSteps = searchRadius / SEARCH_STEP;
        int size = radiusSteps * 2 + 1;
        boolean[][] matching = new boolean[size][size];
        for (int ix = -radiusSteps; ix <= radiusSteps; ix++) {
            for (int iz = -radiusSteps; iz <= radiusSteps; iz++) {
                int x = ix * SEARCH_STEP;
                int z = iz * SEARCH_STEP;
                int surface = generator.m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
                int floor = generator.m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
                int depth = surface - floor;
                // The array holds "matches the scene": deep water for ocean, dry land otherwise.
                // Shallow water (depth 1..7) matches neither scene.
                matching[ix + radiusSteps][iz + radiusSteps] = wantWater
                        ? depth >= SEA_MIN_DEPTH
                        : depth <= 0;
            }
        }

        // BFS the largest 4-connected component of cells matching the scene.
        boolean[][] visited = new boolean[size][size];
        int bestCount = 0;
        int bestMinI = 0, bestMaxI = 0, bestMinJ = 0, bestMaxJ = 0;

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                // Only cells that match the scene start a component; the comparison with wantWater
                // is true for matching cells in both scenes because of how the grid was filled.
                if (visited[i][j] || matching[i][j] != wantWater) continue;
                int count = 0;
                int minI = i, maxI = i, minJ = j, maxJ = j;
                ArrayDeque<int[]> queue = new ArrayDeque<>();
                queue.add(new int[] {i, j});
                visited[i][j] = true;
                while (!queue.isEmpty()) {
                    int[] cur = queue.poll();
                    int ci = cur[0], cj = cur[1];
                    count++;
                    minI = Math.min(minI, ci); maxI = Math.max(maxI, ci);
                    minJ = Math.min(minJ, cj); maxJ = Math.max(maxJ, cj);
                    for (int[] d : DIRS) {
                        int ni = ci + d[0];
                        int nj = cj + d[1];
                        if (ni < 0 || ni >= size || nj < 0 || nj >= size) continue;
                        if (visited[ni][nj] || matching[ni][nj] != wantWater) continue;
                        visited[ni][nj] = true;
                        queue.add(new int[] {ni, nj});
                    }
                }
                // Strictly greater, so among equal-sized components the first one found in
                // row-major order wins.
                if (count > bestCount) {
                    bestCount = count;
                    bestMinI = minI; bestMaxI = maxI;
                    bestMinJ = minJ; bestMaxJ = maxJ;
                }
            }
        }

        if (bestCount == 0) return null;
        // Center of the component's bounding box, not of its cells; for an L-shaped region it may
        // fall on a non-matching cell.
        int centerX = (((bestMinI + bestMaxI) / 2) - radiusSteps) * SEARCH_STEP;
        int centerZ = (((bestMinJ + bestMaxJ) / 2) - radiusSteps) * SEARCH_STEP;
        return new BlockPos(centerX, 0, centerZ);
    }

    /**
     * Returns up to 24 ordered candidate centers of scene-matching regions: regions that fit the
     * required size first, then regions that are merely large enough in both directions.
     */
    private static List<BlockPos> searchTerrainCandidates(ServerLevel level, DimensionScene scene,
                                                          int requiredWidth, int requiredHeight, int searchRadius) {
        boolean wantWater = scene == DimensionScene.OCEAN;
        ChunkGenerator generator = level.m_7726_().m_8481_();
        RandomState randomState = level.m_7726_().m_214994_();

        int radiusSteps = searchRadius / SEARCH_STEP;
        int size = radiusSteps * 2 + 1;
        boolean[][] matching = new boolean[size][size];
        int[][] surfaceGrid = new int[size][size];
        int[][] depthGrid = new int[size][size];
        for (int ix = -radiusSteps; ix <= radiusSteps; ix++) {
            for (int iz = -radiusSteps; iz <= radiusSteps; iz++) {
                int x = ix * SEARCH_STEP;
                int z = iz * SEARCH_STEP;
                int surface = generator.m_223235_(x, z, Heightmap.Types.WORLD_SURFACE_WG, level, randomState);
                int floor = generator.m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, randomState);
                int depth = surface - floor;
                int i = ix + radiusSteps, j = iz + radiusSteps;
                matching[i][j] = wantWater ? depth >= SEA_MIN_DEPTH : depth <= 0;
                surfaceGrid[i][j] = surface;
                depthGrid[i][j] = depth;
            }
        }

        // Region format: {minI, maxI, minJ, maxJ, avgDistSqToOrigin, count, minSurface, maxSurface}
        boolean[][] visited = new boolean[size][size];
        List<long[]> fitBlocks = new ArrayList<>();   // covers the required size and is mostly filled
        List<long[]> chunkyBlocks = new ArrayList<>(); // plausible chunky shape
        long[] bestBlock = null; // largest region

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                if (visited[i][j] || matching[i][j] != wantWater) continue;
                int count = 0;
                int minI = i, maxI = i, minJ = j, maxJ = j;
                int minSurface = Integer.MAX_VALUE, maxSurface = Integer.MIN_VALUE;
                long distSumSq = 0L;
                ArrayDeque<int[]> queue = new ArrayDeque<>();
                queue.add(new int[] {i, j});
                visited[i][j] = true;
                while (!queue.isEmpty()) {
                    int[] cur = queue.poll();
                    int ci = cur[0], cj = cur[1];
                    count++;
                    minI = Math.min(minI, ci); maxI = Math.max(maxI, ci);
                    minJ = Math.min(minJ, cj); maxJ = Math.max(maxJ, cj);
                    minSurface = Math.min(minSurface, surfaceGrid[ci][cj]);
                    maxSurface = Math.max(maxSurface, surfaceGrid[ci][cj]);
                    // Long math keeps the squared distance sum from overflowing on large grids.
                    long dx = (ci - radiusSteps) * (long) SEARCH_STEP;
                    long dz = (cj - radiusSteps) * (long) SEARCH_STEP;
                    distSumSq += dx * dx + dz * dz;
                    for (int[] d : DIRS) {
                        int ni = ci + d[0], nj = cj + d[1];
                        if (ni < 0 || ni >= size || nj < 0 || nj >= size) continue;
                        if (visited[ni][nj] || matching[ni][nj] != wantWater) continue;
                        visited[ni][nj] = true;
                        queue.add(new int[] {ni, nj});
                    }
                }
                // Mean squared distance of the region's cells from the origin, used as the
                // proximity tie-breaker; count is at least 1 here, so the max only guards the
                // division.
                long avgDistSq = distSumSq / Math.max(1, count);
                int blockWidth = (maxI - minI + 1) * SEARCH_STEP;
                int blockHeight = (maxJ - minJ + 1) * SEARCH_STEP;
                long[] entry = {minI, maxI, minJ, maxJ, avgDistSq, count, minSurface, maxSurface};
                // Number of grid cells in the region's bounding box; with the check below, a
                // region must fill at least 60% of its box. For example, 6 cells in a 3x3 box give
                // 600 >= 540, which passes.
                long bboxCells = Math.max(1L, (long) (maxI - minI + 1) * (maxJ - minJ + 1));
                // Both sides are in blocks: a region spanning 5 cells along i is 40 blocks wide.
                if (blockWidth >= requiredWidth && blockHeight >= requiredHeight && count * 100 >= bboxCells * 60) {
                    fitBlocks.add(entry);
                }
                if (Math.min(blockWidth, blockHeight) >= MIN_CHUNKY_SIDE) {
                    chunkyBlocks.add(entry);
                }
                // The largest region is tracked, but only fitBlocks and chunkyBlocks feed the
                // result.
                if (bestBlock == null || count > bestBlock[5]) {
                    bestBlock = entry;
                }
            }
        }

        Comparator<long[]> comparator;
        if (!wantWater) {
            // Land: flat regions first, then low-lying ones, then the rest; ties broken by proximity to origin.
            comparator = (a, b) -> {
                // Group 0: the whole region is at or below 78. Group 1: its lowest point is at or
                // below 80. Group 2: everything else. Lower groups sort first.
                int ga = a[7] <= FLAT_MAX_SURFACE ? 0 : a[6] <= LOWLAND_MAX_SURFACE ? 1 : 2;
                int gb = b[7] <= FLAT_MAX_SURFACE ? 0 : b[6] <= LOWLAND_MAX_SURFACE ? 1 : 2;
                if (ga != gb) return ga - gb;
                return Long.compare(a[4], b[4]);
            };
        } else {
            comparator = Comparator.comparingLong(e -> e[4]);
        }
        fitBlocks.sort(comparator);
        chunkyBlocks.sort(comparator);

        List<BlockPos> out = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        // Fitting regions come before merely chunky ones; a region in both lists yields the same
        // center twice, and the seen set drops the repeat.
        for (List<long[]> list : List.of(fitBlocks, chunkyBlocks)) {
            for (long[] e : list) {
                // Hard cap of 24 results, checked before each insert.
                if (out.size() >= 24) return out;
                // The center of the region's bounding box in grid cells; integer division rounds
                // toward the lower index.
                int centerI = (int) ((e[0] + e[1]) / 2);
                int centerJ = (int) ((e[2] + e[3]) / 2);
                if (wantWater) {
                    // Move the anchor to the nearest deep-enough water cell within the region's bounds.
                    int[] deep = nearestDeepCell(depthGrid, matching,
                            (int) e[0], (int) e[1], (int) e[2], (int) e[3], centerI, centerJ);
                    centerI = deep[0];
                    centerJ = deep[1];
                }
                int centerX = (centerI - radiusSteps) * SEARCH_STEP;
                int centerZ = (centerJ - radiusSteps) * SEARCH_STEP;
                BlockPos center = new BlockPos(centerX, 0, centerZ);
                if (seen.add(center)) out.add(center);
            }
        }
        if (!out.isEmpty()) {
            DebugLogger.infoAlways("[BossRealms] Picked {} candidates (need {}x{}), first at {}",
                    wantWater ? "ocean" : "land", requiredWidth, requiredHeight, out.get(0));
        }
        return out;
    }

    /**
     * Finds the closest cell, in growing square rings around {@code (fromI, fromJ)}, that lies in
     * the given bounds and is water at least {@code SEA_MIN_DEPTH} deep. Falls back to the start
     * cell if none is found.
     */
    private static int[] nearestDeepCell(int[][] depthGrid, boolean[][] matching,
                                         int minI, int maxI, int minJ, int maxJ,
                                         int fromI, int fromJ) {
        int size = depthGrid.length;
        // Rings grow up to 64 cells out, which covers any grid up to 129 cells across; cells
        // outside the bounds or grid are skipped, not clamped.
        for (int step = 0; step <= 64; step++) {
            int range = step * 2 + 1;
            for (int di = -step; di <= step; di++) {
                for (int dj = -step; dj <= step; dj++) {
                    // Step 0 tests only the start cell; larger steps test just the ring's
                    // perimeter, so the nearest ring is found first.
                    if (step > 0 && Math.max(Math.abs(di), Math.abs(dj)) != step) continue;
                    int i = fromI + di;
                    int j = fromJ + dj;
                    if (i < minI || i > maxI || j < minJ || j > maxJ
                            || i < 0 || j < 0 || i >= size || j >= size
                            || !matching[i][j] || depthGrid[i][j] < SEA_MIN_DEPTH) continue;
                    return new int[] {i, j};
                }
            }
        }
        // The start cell may itself be shallow or dry when the region has no deep cell inside its
        // bounds.
        return new int[] {fromI, fromJ};
    }

    private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /**
     * Computes the vertical shift (deltaY) that lands the structure's solid base at
     * the scene's target height while leaving the XZ position as-is.
     * <p>
     * {@code solidBase} is the Y of the structure's large solid mass ({@link #detectSolidBaseY})
     * or {@code Integer.MIN_VALUE} if the probe failed, in which case the box bottom is used.
     */
    public static int computeVerticalShift(String structureId, DimensionScene scene,
                                           int solidBase, BoundingBox box,
                                           int targetSurface, int netherLavaSurface) {
        // Configured overrides win over all heuristics: entries are "structure_id=dy".
        // Malformed entries are skipped.
        for (String entry : BossRealmsConfig.STRUCTURE_VERTICAL_OVERRIDES.get()) {
            int eq = entry.indexOf('=');
            // An index of 0 means an empty id, and -1 means no '='; both are skipped.
            if (eq <= 0) continue;
            // The id before '=' is trimmed like the value after it, so spaces around '=' still
            // match.
            if (entry.substring(0, eq).trim().equals(structureId)) {
                try {
                    int dy = Integer.parseInt(entry.substring(eq + 1).trim());
                    DebugLogger.infoAlways("[BossRealms] Vertical override for '{}': dy={}", structureId, dy);
                    return dy;
                } catch (NumberFormatException ignored) { /* malformed entry, keep scanning */ }
            }
        }
        // Anchor the solid base, raised by the structure's GROUND_OFFSETS entry if it has one.
        int groundOffset = groundOffset(structureId);
        // The MIN_VALUE sentinel is kept as is; adding the offset to it would wrap into a huge
        // positive Y.
        int base = solidBase == Integer.MIN_VALUE ? Integer.MIN_VALUE : solidBase + groundOffset;
        String baseLabel = groundOffset == 0 ? "Solid base" : "Ground-part base";
        switch (scene) {
            case OCEAN -> {
                if (base == Integer.MIN_VALUE) {
                    // Solid-base probe failed; bring the box bottom down to sea level instead.
                    DebugLogger.infoAlways("[BossRealms] Solid-base probe failed for '{}'; falling back to box bottom y={}",
                            structureId, box.m_162396_());
                    // Math.min(0, ...) means a structure that is already below sea level is left
                    // in place, never lifted.
                    return Math.min(0, SEA_LEVEL - box.m_162396_());
                }
                // Only ever shifts downwards.
                DebugLogger.infoAlways("[BossRealms] {} of '{}' is y={} (probe {}, offset {}); shifting to sea level {} (dy={})",
                        baseLabel, structureId, base, solidBase, groundOffset, SEA_LEVEL,
                        Math.min(0, SEA_LEVEL - base));
                return Math.min(0, SEA_LEVEL - base);
            }
            case NETHER -> {
                int lavaLevel = NETHER_TARGETS.getOrDefault(structureId,
                        netherLavaSurface > 0 ? netherLavaSurface : NETHER_LAVA_LEVEL);
                if (base == Integer.MIN_VALUE) {
                    DebugLogger.infoAlways("[BossRealms] Solid-base probe failed for '{}'; falling back to box bottom y={}",
                            structureId, box.m_162396_());
                    return Math.min(0, lavaLevel - box.m_162396_());
                }
                DebugLogger.infoAlways("[BossRealms] {} of '{}' is y={} (probe {}, offset {}); shifting to lava level {} (dy={})",
                        baseLabel, structureId, base, solidBase, groundOffset, lavaLevel,
                        Math.min(0, lavaLevel - base));
                return Math.min(0, lavaLevel - base);
            }
            case OVERWORLD -> {
                // Align the base with the target surface, in either direction.
                if (base == Integer.MIN_VALUE) {
                    // Probe failed: anchor the bottom of the bounding box on the surface instead.
                    base = box.m_162396_();
                    DebugLogger.infoAlways("[BossRealms] Solid-base probe failed for '{}'; using box bottom y={}",
                            structureId, base);
                }
                int dy = targetSurface - base;
                // Clamped to ±300: a target of 70 and a base of -400 would give 470, and it is
                // capped at 300.
                dy = Math.max(-300, Math.min(300, dy));
                DebugLogger.infoAlways("[BossRealms] {} of '{}' is y={} (probe {}, offset {}); aligning to surface {} (dy={})",
                        baseLabel, structureId, base, solidBase, groundOffset, targetSurface, dy);
                return dy;
            }
            case UNDERGROUND -> {
                // Sink the structure so its box top is at or below y=0.
                return Math.min(0, -box.m_162400_());
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * Detects the structure's solid base Y from a per-Y block census of its pieces.
     * <p>
     * Y levels whose two-level average block count passes a threshold form segments (tolerating
     * short gaps). Without a segment, the bottom of the dense band around the peak level is
     * returned. With {@code preferLargestSegment}, the higher of the fullest segment's start and
     * that peak-band bottom is returned; otherwise the start of the lowest segment.
     * Returns {@code Integer.MIN_VALUE} if no blocks could be read.
     */
    public static int detectSolidBaseY(List<StructurePiece> pieces, StructureTemplateManager templateManager,
                                       boolean preferLargestSegment) {
        Map<Integer, Integer> counts = new HashMap<>();
        int scannedPieces = 0, scannedBlocks = 0;
        for (StructurePiece piece : pieces) {
            StructureTemplate template;
            BlockPos anchor;
            if (piece instanceof TemplateStructurePiece tsp) {
                // The template and its world anchor are read straight from the piece's fields; the
                // anchor is the template's origin in world space.
                template = tsp.f_73656_;
                anchor = tsp.f_73658_;
                if (template == null) {
                    // Report the gap so a "no blocks" outcome has an explanation.
                    DebugLogger.warn("[BossRealms] Solid-base probe: piece of class {} has no template",
                            piece.getClass().getSimpleName());
                    continue;
                }
            } else if (piece instanceof PoolElementStructurePiece pool) {
                StructurePoolElement element = pool.m_209918_();
                if (!(element instanceof SinglePoolElement single)) {
                    // Empty pool elements carry no blocks, so they are skipped without logging.
                    if (element instanceof EmptyPoolElement) continue;
                    DebugLogger.debug("[BossRealms] Solid-base probe: unsupported pool element {}",
                            element.getClass().getSimpleName());
                    continue;
                }
                try {
                    template = single.m_227299_(templateManager);
                } catch (Exception e) {
                    DebugLogger.warn("[BossRealms] Solid-base probe failed to load pool template of {}: {}",
                            piece.getClass().getSimpleName(), e.toString());
                    continue;
                }
                anchor = pool.m_72646_();
            } else continue;
            try {
                // The saved template lists every block by its palette index; all but air count
                // toward the solid mass.
                CompoundTag saved = template.m_74618_(new CompoundTag());
                ListTag palette = saved.m_128425_("palettes", 9) // 9 = LIST; the first palette is read
                        ? (ListTag) saved.m_128437_("palettes", 9).get(0) : saved.m_128437_("palette", 10);
                scannedPieces++;
                for (Tag tag : saved.m_128437_("blocks", 10)) {
                    CompoundTag block = (CompoundTag) tag;
                    if (palette.m_128728_(block.m_128451_("state")).m_128461_("Name").equals("minecraft:air")) continue;
                    int worldY = anchor.m_123342_() + block.m_128437_("pos", 3).m_128763_(1);
                    counts.merge(worldY, 1, Integer::sum);
                    scannedBlocks++;
                }
            } catch (Exception e) {
                // Skip a piece that fails so one broken piece can't abort the detection; the
                // caller falls back to the box bottom if nothing is found.
                DebugLogger.warn("[BossRealms] Solid-base probe failed for a piece of class {}: {}",
                        piece.getClass().getSimpleName(), e.toString());
            }
        }
        if (counts.isEmpty()) {
            DebugLogger.infoAlways("[BossRealms] Solid-base probe found no blocks ({} pieces scanned, {} blocks)",
                    scannedPieces, scannedBlocks);
            return Integer.MIN_VALUE;
        }
        int minY = counts.keySet().stream().mapToInt(Integer::intValue).min().orElse(Integer.MIN_VALUE);
        // This is at least 1, because counts is not empty and every stored count is at least 1.
        int maxCount = counts.values().stream().mapToInt(Integer::intValue).max().orElse(1);
        // Qualifying two-level average for segments: a twentieth of the peak count, but at
        // least 48 blocks.
        int thresholdAvg = Math.max(48, maxCount / 20);
        // Scan up to 192 levels above the lowest block for qualifying segments. GAP_LIMIT
        // tolerates up to 6 non-qualifying Y levels within a segment.
        final int GAP_LIMIT = 6;
        int runStart = Integer.MIN_VALUE;
        int runSum = 0;
        int runGap = 0;
        int firstStart = Integer.MIN_VALUE; // first qualifying segment (bottommost when iterating upward)
        int bestStart = Integer.MIN_VALUE;
        long bestSum = 0;
        // Scans at most 193 levels; mass more than 192 levels above the lowest block is never part
        // of a segment.
        for (int y = minY; y <= minY + 192; y++) {
            // Each level is averaged with the one below, which smooths out single sparse layers
            // such as a floor pattern.
            int avg = (counts.getOrDefault(y - 1, 0) + counts.getOrDefault(y, 0)) / 2;
            boolean qualifies = avg >= thresholdAvg;
            if (qualifies) {
                if (runStart == Integer.MIN_VALUE) {
                    // The segment starts at y-1 because that lower level contributed to the first
                    // qualifying average.
                    runStart = y - 1;
                    if (firstStart == Integer.MIN_VALUE) firstStart = runStart;
                }
                runSum += counts.getOrDefault(y - 1, 0) + counts.getOrDefault(y, 0);
                runGap = 0;
            } else if (runStart != Integer.MIN_VALUE) {
                runGap++;
                // Gap levels still add their blocks, so a segment bridging a sparse gap keeps the
                // gap's mass in its total.
                runSum += counts.getOrDefault(y - 1, 0) + counts.getOrDefault(y, 0);
                // Ends the segment after the 7th non-qualifying level in a row; any qualifying
                // level resets the counter.
                if (runGap > GAP_LIMIT) {
                    if (runSum > bestSum) {
                        bestSum = runSum;
                        bestStart = runStart;
                    }
                    runStart = Integer.MIN_VALUE;
                    runSum = 0;
                    runGap = 0;
                }
            }
        }
        // Closes a segment still open when the scan ends at minY+192.
        if (runStart != Integer.MIN_VALUE && runSum > bestSum) {
            bestSum = runSum;
            bestStart = runStart;
        }
        // Peak fallback: bottom of the dense band around the level with the most blocks.
        int yPeak = minY;
        int peakCount = 0;
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            // Strictly greater, so ties keep whichever level the HashMap iterates first; the order
            // is not defined.
            if (e.getValue() > peakCount) { peakCount = e.getValue(); yPeak = e.getKey(); }
        }
        // A looser threshold than the segment one, a fortieth of the peak with a floor of 32, so
        // the peak band can reach lower than a segment would.
        int segThreshold = Math.max(32, maxCount / 40);
        int peakSegBottom = yPeak;
        // Walks down from the peak while the two-level average stays dense; the band's bottom is
        // the last level that passed.
        for (int y = yPeak - 1; y >= minY; y--) {
            int avg = (counts.getOrDefault(y - 1, 0) + counts.getOrDefault(y, 0)) / 2;
            if (avg < segThreshold) break;
            peakSegBottom = y;
        }
        // Without a qualifying segment, use the peak band.
        if (bestStart == Integer.MIN_VALUE) return peakSegBottom;
        if (preferLargestSegment) {
            // Take whichever of the fullest segment and the peak band starts higher.
            return Math.max(bestStart, peakSegBottom);
        }
        // Otherwise the lowest qualifying segment is the ground.
        if (firstStart != Integer.MIN_VALUE) return firstStart;
        return peakSegBottom;
    }

    /** Unions every piece's bounding box into a world-space volume. */
    public static BoundingBox unionBox(List<StructurePiece> pieces) {
        BoundingBox box = null;
        for (StructurePiece piece : pieces) {
            BoundingBox pieceBox = piece.m_73547_();
            // The first piece's box is copied so that the in-place union below never changes a
            // piece's own bounding box.
            if (box == null) {
                box = new BoundingBox(pieceBox.m_162395_(), pieceBox.m_162396_(),
                        pieceBox.m_162398_(), pieceBox.m_162399_(),
                        pieceBox.m_162400_(), pieceBox.m_162401_());
            } else {
                box.m_162386_(pieceBox);
            }
        }
        // No pieces give a one-block box at the origin instead of null.
        return box == null ? new BoundingBox(0, 0, 0, 0, 0, 0) : box;
    }
}
