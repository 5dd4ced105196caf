// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_BYTE_ARRAY = 7;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;
    /** Matches any numeric tag (ids 1..6) in CompoundTag contains checks. */
    int TAG_ANY_NUMERIC = 99;

    /** The tag type id (0..12). */
    byte getId();

    /** Writes the payload only (no type id, no name). */
    void write(DataOutput out) throws IOException;

    /** getAsString: the value as text (SNBT-ish for non-string tags). */
    default String m_7916_() {
        return toString();
    }
}
