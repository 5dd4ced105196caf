// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.StringTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "Null string not allowed");
    }

    /** valueOf */
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    public byte getId() {
        return TAG_STRING;
    }

    public void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    /** getAsString: the raw string value */
    public String m_7916_() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof StringTag && ((StringTag) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return quote(value);
    }

    static String quote(String s) {
        // This always quotes with double quotes, while the game uses single quotes for text that
        // holds a double quote but no single one.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
