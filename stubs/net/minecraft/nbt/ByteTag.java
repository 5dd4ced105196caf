// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte value;

    ByteTag(byte value) {
        this.value = value;
    }

    /** valueOf */
    public static ByteTag m_128266_(byte value) {
        return new ByteTag(value);
    }

    public byte getId() {
        return TAG_BYTE;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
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
        return value + "b";
    }
}
