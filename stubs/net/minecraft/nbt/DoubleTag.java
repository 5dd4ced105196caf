// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.DoubleTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double value;

    DoubleTag(double value) {
        this.value = value;
    }

    /** valueOf */
    public static DoubleTag m_128500_(double value) {
        return new DoubleTag(value);
    }

    public byte getId() {
        return TAG_DOUBLE;
    }

    public void write(DataOutput out) throws IOException {
        out.writeDouble(value);
    }

    /** getAsInt (floored, like the game) */
    public int m_7047_() {
        return (int) Math.floor(value);
    }

    /** getAsLong (floored, like the game) */
    public long m_7046_() {
        return (long) Math.floor(value);
    }

    /** getAsDouble */
    public double m_7061_() {
        return value;
    }

    public String toString() {
        return value + "d";
    }
}
