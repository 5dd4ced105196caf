// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.dimension.DimensionType: the vertical
// bounds of a level, read from a dimension_type JSON.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DimensionType {
    private final int minY;
    private final int height;

    public DimensionType(int minY, int height) {
        this.minY = minY;
        this.height = height;
    }

    /** Stand-in helper: the type described by a dimension_type JSON (min_y and height). */
    public static DimensionType fromJson(JsonObject json) {
        return new DimensionType(json.get("min_y").getAsInt(), json.get("height").getAsInt());
    }

    /** minY */
    public int f_156647_() {
        return minY;
    }

    /** height */
    public int f_156648_() {
        return height;
    }

    /** getStorageFolder(levelKey, worldRoot): the root for the overworld, else dimensions/<ns>/<path> */
    public static Path m_196975_(ResourceKey<Level> key, Path root) {
        if (key == Level.f_46428_) {
            return root;
        }
        // Nether and End also land here; the game stores them in DIM-1 and DIM1.
        return root.resolve("dimensions").resolve(key.m_135782_().m_135827_()).resolve(key.m_135782_().m_135815_());
    }
}
