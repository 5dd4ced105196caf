// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Biome: only its id is kept.
package net.minecraft.world.level.biome;

public class Biome {
    private final String id;

    public Biome(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
