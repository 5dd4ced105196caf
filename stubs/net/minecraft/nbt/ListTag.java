// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag: only what the mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    /** Element type id; taken from the first element, 0 while empty. */
    private byte type;

    public byte getId() {
        return TAG_LIST;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) {
            t.write(out);
        }
    }

    /** getElementType */
    public byte m_7264_() {
        return type;
    }

    private void accept(Tag tag, boolean anyType) {
        if (tag.getId() == TAG_END) {
            throw new UnsupportedOperationException("Cannot add an EndTag to a ListTag");
        }
        if (type != TAG_END && tag.getId() != type && !anyType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId()
                    + " to list of " + type);
        }
        type = tag.getId();
    }

    public int size() {
        return list.size();
    }

    public Tag get(int i) {
        return list.get(i);
    }

    public Tag set(int i, Tag tag) {
        Objects.checkIndex(i, list.size());
        accept(tag, list.size() == 1);
        return list.set(i, tag);
    }

    public void add(int i, Tag tag) {
        Objects.checkIndex(i, list.size() + 1);
        accept(tag, list.isEmpty());
        list.add(i, tag);
        modCount++;
    }

    public Tag remove(int i) {
        Tag old = list.remove(i);
        modCount++;
        if (list.isEmpty()) {
            type = TAG_END;
        }
        return old;
    }

    private Tag at(int i) {
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    /** getString: element i as a string, "" if it is not a StringTag */
    public String m_128778_(int i) {
        // A non-string element gives "" in this stub, unlike the game, which returns the element's
        // text form.
        return at(i) instanceof StringTag s ? s.m_7916_() : "";
    }

    /** getCompound: element i, or a new empty CompoundTag if it is not a compound */
    public CompoundTag m_128728_(int i) {
        return at(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getInt: element i, 0 if it is not an IntTag */
    public int m_128763_(int i) {
        return at(i) instanceof IntTag t ? t.m_7047_() : 0;
    }

    /** getDouble: element i, 0 if it is not numeric */
    public double m_128772_(int i) {
        // Any numeric element is read in this stub; the game reads only a DoubleTag and gives 0.0
        // for the rest.
        return at(i) instanceof NumericTag t ? t.m_7061_() : 0.0;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            sb.append(i > 0 ? "," : "").append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
