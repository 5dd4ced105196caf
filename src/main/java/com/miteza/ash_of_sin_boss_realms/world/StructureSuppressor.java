/*
 * Decides whether a structure may generate naturally, based on which dimension a chunk generator
 * belongs to. registerGenerator maps generators to dimension keys, updateSuppressed replaces the
 * set of boss structure ids, and shouldSuppress reads both. In boss dimensions every structure is
 * suppressed. In the three vanilla dimensions only ids in the set are suppressed, and generators
 * never registered are left alone.
 */
package com.miteza.ash_of_sin_boss_realms.world;

import com.miteza.ash_of_sin_boss_realms.config.BossRealmsConfig;
import com.miteza.ash_of_sin_boss_realms.dimension.BossDimensionManager;
import com.miteza.ash_of_sin_boss_realms.dimension.BossStructureInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureSuppressor {
    /**
     * Weak keys let generators of unloaded levels be garbage-collected; the synchronized wrapper
     * is needed because WeakHashMap itself is not thread-safe.
     */
    private static final Map<ChunkGenerator, ResourceKey<Level>> GENERATOR_LEVELS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private static final Set<ResourceLocation> SUPPRESSED = ConcurrentHashMap.newKeySet();

    private StructureSuppressor() {
    }

    public static void registerGenerator(ChunkGenerator generator, ResourceKey<Level> levelKey) {
        GENERATOR_LEVELS.put(generator, levelKey);
    }

    public static void updateSuppressed(Collection<BossStructureInfo> infos) {
        // The whole set is replaced, so ids missing from the new infos stop being suppressed.
        SUPPRESSED.clear();
        for (BossStructureInfo info : infos) {
            SUPPRESSED.add(info.structureId);
        }
    }

    public static boolean shouldSuppress(ChunkGenerator generator, Holder<Structure> structure) {
        if (!BossRealmsConfig.SUPPRESS_NATURAL_GENERATION.get()) {
            return false;
        }
        // With no boss structures known, nothing is suppressed anywhere, boss dimensions included.
        if (SUPPRESSED.isEmpty()) {
            return false;
        }
        ResourceKey<Level> dimension = GENERATOR_LEVELS.get(generator);
        if (dimension == null) {
            return false;
        }
        // Boss dimensions never generate structures naturally.
        if (BossDimensionManager.isBossDimension(dimension)) {
            return true;
        }
        // Only the three vanilla dimensions are filtered.
        if (!dimension.equals(Level.f_46428_)
                && !dimension.equals(Level.f_46429_)
                && !dimension.equals(Level.f_46430_)) {
            return false;
        }
        // A structure holder without a registry key is never suppressed.
        return structure.m_203543_()
                .map(key -> SUPPRESSED.contains(key.m_135782_()))
                .orElse(false);
    }
}
