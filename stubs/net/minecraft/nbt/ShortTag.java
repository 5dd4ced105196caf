// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ShortTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ShortTag extends NumericTag {
    private final short value;

    ShortTag(short value) {
        this.value = value;
    }

    /** valueOf */
    public static ShortTag m_129258_(short value) {
        // This always makes a new tag; the game hands out cached ones from -128 to 1024.
        return new ShortTag(value);
    }

    public byte getId() {
        return TAG_SHORT;
    }

    public void write(DataOutput out) throws IOException {
        out.writeShort(value);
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
        return value + "s";
    }
}
