// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.StructureManager: handed to structure
// placement; the stand-in keeps no structure references in it.
package net.minecraft.world.level;

public class StructureManager {
}
