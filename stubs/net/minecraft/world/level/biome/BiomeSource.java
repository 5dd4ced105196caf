// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeSource: a fixed biome source.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class BiomeSource {
    private final Holder<Biome> biome;

    public BiomeSource(String biomeId) {
        this.biome = Holder.m_205709_(new Biome(biomeId));
    }

    /** Stand-in helper: the one biome of a fixed source. */
    public Holder<Biome> biome() {
        return biome;
    }
}
