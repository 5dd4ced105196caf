// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.FloatTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class FloatTag extends NumericTag {
    private final float value;

    FloatTag(float value) {
        this.value = value;
    }

    /** valueOf */
    public static FloatTag m_128566_(float value) {
        return new FloatTag(value);
    }

    public byte getId() {
        return TAG_FLOAT;
    }

    public void write(DataOutput out) throws IOException {
        out.writeFloat(value);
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
        return value + "f";
    }
}
