// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.RandomState: the noise state
// a generator samples; the stand-in's flat terrain needs none.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
