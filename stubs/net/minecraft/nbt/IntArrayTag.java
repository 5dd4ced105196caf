// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntArrayTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public byte getId() {
        return TAG_INT_ARRAY;
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) {
            out.writeInt(v);
        }
    }

    /** getAsIntArray: the backing array (not a copy, like the game) */
    public int[] m_128648_() {
        return data;
    }

    public boolean equals(Object o) {
        return o instanceof IntArrayTag && Arrays.equals(((IntArrayTag) o).data, data);
    }

    public int hashCode() {
        return Arrays.hashCode(data);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            sb.append(i > 0 ? "," : "").append(data[i]);
        }
        return sb.append(']').toString();
    }
}
