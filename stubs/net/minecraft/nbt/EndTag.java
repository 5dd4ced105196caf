// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.EndTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;

public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    public byte getId() {
        return TAG_END;
    }

    public void write(DataOutput out) {
    }

    public String toString() {
        return "END";
    }
}
