// Stand-in for Minecraft 1.20.1's net.minecraft.core.SectionPos: a 16x16x16 section, a parameter
// type of the mod's mixin target.
package net.minecraft.core;

public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) {
        super(x, y, z);
    }
}
