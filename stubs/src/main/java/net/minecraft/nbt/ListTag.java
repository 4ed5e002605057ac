// Stand-in for Minecraft's ListTag: an ordered list of NBT tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public boolean add(Tag tag) {
        // Tags of any type are accepted here; Minecraft's ListTag throws when a tag's type differs
        // from the list's element type.
        return list.add(tag);
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public int getElementType() {
        return list.isEmpty() ? TAG_END : list.get(0).getId();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    public String getAsString() {
        return list.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag t && t.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
