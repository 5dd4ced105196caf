// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongArrayTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long v : data) {
            out.writeLong(v);
        }
    }

    /** getAsLongArray: the backing array (not a copy, like the game) */
    public long[] m_128851_() {
        return data;
    }

    public boolean equals(Object o) {
        return o instanceof LongArrayTag && Arrays.equals(((LongArrayTag) o).data, data);
    }

    public int hashCode() {
        return Arrays.hashCode(data);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            sb.append(i > 0 ? "," : "").append(data[i]).append("L");
        }
        return sb.append(']').toString();
    }
}
