// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteArrayTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayTag implements Tag {
    private final byte[] data;

    public ByteArrayTag(byte[] data) {
        this.data = data;
    }

    public byte getId() {
        return TAG_BYTE_ARRAY;
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    /** getAsByteArray: the backing array (not a copy, like the game) */
    public byte[] m_128227_() {
        return data;
    }

    public boolean equals(Object o) {
        return o instanceof ByteArrayTag && Arrays.equals(((ByteArrayTag) o).data, data);
    }

    public int hashCode() {
        return Arrays.hashCode(data);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) {
            // The game writes each byte with a capital B, as in [B;1B,2B].
            sb.append(i > 0 ? "," : "").append(data[i]).append("b");
        }
        return sb.append(']').toString();
    }
}
