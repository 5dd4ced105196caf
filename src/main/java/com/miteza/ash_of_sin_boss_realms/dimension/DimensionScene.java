/*
 * Scenes a boss dimension can use. UNDERGROUND counts as both underground and overworld-like.
 */
package com.miteza.ash_of_sin_boss_realms.dimension;

public enum DimensionScene {
    OVERWORLD,
    OCEAN,
    UNDERGROUND,
    NETHER,
    THE_END;

    public boolean isUnderground() {
        return this == UNDERGROUND;
    }

    public boolean isOverworldLike() {
        return this == OVERWORLD || this == OCEAN || this == UNDERGROUND;
    }
}
