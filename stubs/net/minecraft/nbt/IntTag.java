// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag extends NumericTag {
    private final int value;

    IntTag(int value) {
        this.value = value;
    }

    /** valueOf */
    public static IntTag m_128679_(int value) {
        return new IntTag(value);
    }

    public byte getId() {
        return TAG_INT;
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(value);
    }

    /** getAsLong */
    public long m_7046_() {
        return value;
    }

    /** getAsDouble */
    public double m_7061_() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
