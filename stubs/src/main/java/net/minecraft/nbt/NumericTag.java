// Stand-in for Minecraft's numeric NBT tags (byte, short, int, long, float, double) as one class keeping its type id.
package net.minecraft.nbt;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    private NumericTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    public static NumericTag valueOf(byte value) {
        return new NumericTag(TAG_BYTE, value);
    }

    public static NumericTag valueOf(int value) {
        return new NumericTag(TAG_INT, value);
    }

    public static NumericTag valueOf(long value) {
        return new NumericTag(TAG_LONG, value);
    }

    public static NumericTag valueOf(float value) {
        return new NumericTag(TAG_FLOAT, value);
    }

    public static NumericTag valueOf(double value) {
        return new NumericTag(TAG_DOUBLE, value);
    }

    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public NumericTag copy() {
        return this;
    }

    public String getAsString() {
        return String.valueOf(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumericTag t && t.id == id && t.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }

    @Override
    public String toString() {
        return getAsString() + switch (id) {
            case TAG_BYTE -> "b";
            case TAG_SHORT -> "s";
            case TAG_LONG -> "L";
            case TAG_FLOAT -> "f";
            case TAG_DOUBLE -> "d";
            default -> "";
        };
    }
}
