// Stand-in for Minecraft's CompoundTag: named NBT tags with typed getters (0/""/empty when absent or of another type).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Nullable
    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        return tag.getId() == type || type == TAG_ANY_NUMERIC && tag instanceof NumericTag;
    }

    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public void putByte(String key, byte value) {
        put(key, NumericTag.valueOf(value));
    }

    public void putShort(String key, short value) {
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

    public void putUUID(String key, UUID value) {
        putLong(key + "Most", value.getMostSignificantBits());
        putLong(key + "Least", value.getLeastSignificantBits());
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0;
    }

    public byte getByte(String key) {
        return number(key).byteValue();
    }

    public short getShort(String key) {
        return number(key).shortValue();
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

    public UUID getUUID(String key) {
        return new UUID(getLong(key + "Most"), getLong(key + "Least"));
    }

    public boolean hasUUID(String key) {
        return contains(key + "Most", TAG_LONG) && contains(key + "Least", TAG_LONG);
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

    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> entry : other.tags.entrySet()) {
            if (entry.getValue() instanceof CompoundTag c && tags.get(entry.getKey()) instanceof CompoundTag mine) {
                mine.merge(c);
            } else {
                tags.put(entry.getKey(), entry.getValue().copy());
            }
        }
        return this;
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

    @Override
    public String getAsString() {
        StringBuilder out = new StringBuilder("{");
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
