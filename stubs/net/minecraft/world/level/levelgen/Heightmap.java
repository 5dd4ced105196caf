// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.Heightmap.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    private Heightmap() {
    }

    /** The height kinds: *_WG ones answer from the generator, the others from the level's blocks. */
    public enum Types {
        WORLD_SURFACE_WG,
        WORLD_SURFACE,
        OCEAN_FLOOR_WG,
        OCEAN_FLOOR
    }
}
