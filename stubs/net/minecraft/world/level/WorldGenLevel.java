// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.WorldGenLevel.
package net.minecraft.world.level;

public interface WorldGenLevel extends LevelAccessor {
    /** getSeed */
    long m_7328_();
}
