// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.FluidState.
package net.minecraft.world.level.material;

/**
 * Holds only a presence flag, not Minecraft's fluid type.
 */
public class FluidState {
    private final boolean present;

    public FluidState(boolean present) {
        this.present = present;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return !present;
    }
}
