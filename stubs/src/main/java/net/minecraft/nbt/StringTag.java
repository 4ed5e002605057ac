// Stand-in for Minecraft's StringTag: an NBT string.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    public String getAsString() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringTag t && t.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Unlike Minecraft, backslashes stay unescaped and double quotes are always the quote.
        return '"' + value.replace("\"", "\\\"") + '"';
    }
}
