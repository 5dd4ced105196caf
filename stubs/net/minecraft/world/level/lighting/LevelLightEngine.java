// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.lighting.LevelLightEngine: the stand-in
// computes no light.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
