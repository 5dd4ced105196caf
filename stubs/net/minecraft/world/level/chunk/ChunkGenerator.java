// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.chunk.ChunkGenerator: a flat terrain
// profile read from noise settings: solid (default_block) where noise_router.final_density, a
// number or a minecraft:y_clamped_gradient, is above 0; default_fluid in the air below sea_level.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class ChunkGenerator {
    private final int seaLevel;
    private final BlockState defaultBlock;
    private final BlockState defaultFluid;
    private final JsonElement finalDensity;
    private final BiomeSource biomeSource;
    /** minY and maxY -> {top solid y, top solid-or-fluid y}. */
    private final Map<Long, int[]> tops = new ConcurrentHashMap<>();

    public ChunkGenerator(JsonObject noiseSettings, BiomeSource biomeSource) {
        this.seaLevel = noiseSettings.get("sea_level").getAsInt();
        this.defaultBlock = block(noiseSettings.getAsJsonObject("default_block"));
        this.defaultFluid = block(noiseSettings.getAsJsonObject("default_fluid"));
        this.finalDensity = noiseSettings.getAsJsonObject("noise_router").get("final_density");
        this.biomeSource = biomeSource;
    }

    private static BlockState block(JsonObject state) {
        Block block = Blocks.byId(state.get("Name").getAsString());
        return block.m_49966_();
    }

    private double density(int y) {
        if (finalDensity.isJsonPrimitive()) {
            return finalDensity.getAsDouble();
        }
        JsonObject f = finalDensity.getAsJsonObject();
        if (!"minecraft:y_clamped_gradient".equals(f.get("type").getAsString())) {
            // Only a constant or a y_clamped_gradient is read; any other density function throws
            // here, while the game evaluates it.
            throw new IllegalStateException("Unsupported density function " + f.get("type"));
        }
        int fromY = f.get("from_y").getAsInt();
        int toY = f.get("to_y").getAsInt();
        double fromValue = f.get("from_value").getAsDouble();
        double toValue = f.get("to_value").getAsDouble();
        if (y <= fromY) {
            return fromValue;
        }
        if (y >= toY) {
            return toValue;
        }
        return fromValue + (toValue - fromValue) * (y - fromY) / (double) (toY - fromY);
    }

    /** Stand-in helper: the generated block at height y. */
    public BlockState baseState(int y) {
        if (density(y) > 0) {
            return defaultBlock;
        }
        return y < seaLevel ? defaultFluid : Blocks.f_50016_.m_49966_();
    }

    /** getBaseHeight(x, z, type, level, randomState): the first Y above the top solid (or fluid) block */
    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        int minY = level.m_141937_();
        // Ignores x, z and randomState, unlike the game's noise generator, whose height varies by
        // column, so one answer per build range is cached and reused.
        int[] top = tops.computeIfAbsent(((long) minY << 32) ^ (level.m_151558_() & 0xffffffffL), k -> {
            int solid = minY - 1;
            int any = minY - 1;
            for (int y = level.m_151558_() - 1; y >= minY && solid < minY; y--) {
                BlockState state = baseState(y);
                if (any < minY && !state.m_60795_()) {
                    any = y;
                }
                if (state.m_60838_(null, null)) {
                    solid = y;
                }
            }
            return new int[] {solid, any};
        });
        return (type == Heightmap.Types.OCEAN_FLOOR_WG || type == Heightmap.Types.OCEAN_FLOOR ? top[0] : top[1]) + 1;
    }

    /** getBiomeSource */
    public BiomeSource m_62218_() {
        return biomeSource;
    }
}
