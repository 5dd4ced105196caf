// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag extends NumericTag {
    private final long value;

    LongTag(long value) {
        this.value = value;
    }

    /** valueOf */
    public static LongTag m_128882_(long value) {
        // This always makes a new tag; the game hands out cached ones from -128 to 1024.
        return new LongTag(value);
    }

    public byte getId() {
        return TAG_LONG;
    }

    public void write(DataOutput out) throws IOException {
        out.writeLong(value);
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
        return value + "L";
    }
}
