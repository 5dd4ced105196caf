/*
 * Immutable description of one boss realm: its structure id, scene, fixed biome, and the paths of
 * its dimension and dimension type. BossDimensionManager keys it by dimensionPath, and
 * DimensionJsonBuilder turns it into dimension JSON.
 */
package com.miteza.ash_of_sin_boss_realms.dimension;

import net.minecraft.resources.ResourceLocation;

public final class BossStructureInfo {
    public final ResourceLocation structureId;
    public final String structureType;
    public final DimensionScene scene;
    public final String biomeId;
    public final String dimensionPath;
    public final String dimensionTypePath;

    public BossStructureInfo(ResourceLocation structureId,
                             String structureType,
                             DimensionScene scene,
                             String biomeId,
                             String dimensionPath,
                             String dimensionTypePath) {
        this.structureId = structureId;
        this.structureType = structureType;
        this.scene = scene;
        this.biomeId = biomeId;
        this.dimensionPath = dimensionPath;
        this.dimensionTypePath = dimensionTypePath;
    }

    /**
     * Forwards to the scene, so scene must not be null.
     */
    public boolean isUnderground() {
        return scene.isUnderground();
    }

    @Override
    public String toString() {
        // structureType and dimensionTypePath are left out of this text.
        return "BossStructureInfo{" +
                "structureId=" + structureId +
                ", scene=" + scene +
                ", biomeId=" + biomeId +
                ", dimension=" + dimensionPath +
                '}';
    }
}
