// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockState: air, a fluid, or
// a full solid block.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final boolean air;
    private final FluidState fluid;

    public BlockState(Block block, boolean air, boolean fluid) {
        this.block = block;
        this.air = air;
        this.fluid = new FluidState(fluid);
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** isAir */
    public boolean m_60795_() {
        return air;
    }

    /** is(Block) */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return fluid;
    }

    /** isCollisionShapeFullBlock(level, pos): true for solid blocks */
    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        // Ignores level and pos; the game reads the collision shape from both.
        return !air && fluid.m_76178_();
    }

    @Override
    public String toString() {
        return block.getId().toString();
    }
}
