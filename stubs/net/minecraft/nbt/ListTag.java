// Stand-in for Minecraft 1.21.1: a list tag whose elements all share one tag type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public byte getElementType() {
        return type;
    }

    public boolean add(Tag tag) {
        if (list.isEmpty()) {
            type = tag.getId();
        } else if (tag.getId() != type) {
            // A mismatched type returns false here; Minecraft throws
            // UnsupportedOperationException.
            return false;
        }
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    public String getString(int index) {
        if (index >= 0 && index < list.size()) {
            Tag tag = list.get(index);
            return tag.getId() == TAG_STRING ? tag.getAsString() : tag.toString();
        }
        return "";
    }

    @Override
    public ListTag copy() {
        ListTag out = new ListTag();
        for (Tag tag : list) {
            out.add(tag.copy());
        }
        out.type = type;
        return out;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag other && other.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        // Elements are joined with a comma and a space here; Minecraft's text form has no space.
        return list.toString();
    }
}
