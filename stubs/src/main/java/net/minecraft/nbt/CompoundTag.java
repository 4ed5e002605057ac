// Stand-in for Minecraft's CompoundTag: named NBT tags with typed getters (0/""/empty when absent or of another type).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Nullable
    public Tag put(String key, Tag tag) {
        // A null tag is stored here; Minecraft's put throws IllegalArgumentException for a null
        // value.
        return tags.put(key, tag);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        // Type ids are compared exactly, so 99 never matches here; Minecraft treats 99 as any
        // numeric tag type.
        return tag != null && tag.getId() == type;
    }

    public void putByte(String key, byte value) {
        put(key, NumericTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, NumericTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, NumericTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        put(key, NumericTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        put(key, NumericTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        putByte(key, (byte) (value ? 1 : 0));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0;
    }

    public byte getByte(String key) {
        return number(key).byteValue();
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key if its elements have the given type (or it is empty), else a new empty list. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.tags.put(key, tag.copy()));
        return copy;
    }

    public String getAsString() {
        StringBuilder out = new StringBuilder("{");
        // Keys are written unquoted here; Minecraft's string form quotes keys that hold characters
        // beyond letters, digits and ._+-.
        tags.forEach((key, tag) -> out.append(out.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return out.append('}').toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag t && t.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
