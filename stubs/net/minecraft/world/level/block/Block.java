// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block: a block kind with one
// state (block state properties are not modelled).
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final ResourceLocation id;
    private final BlockState defaultState;

    public Block(ResourceLocation id, boolean air, boolean fluid) {
        this.id = id;
        this.defaultState = new BlockState(this, air, fluid);
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** Stand-in helper: the block's registry id. */
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
