// Stand-in for Minecraft's EnumProperty: a block-state property over enum constants named by their serialized names.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;

    protected EnumProperty(String name, Class<T> valueClass, Collection<T> values) {
        super(name, valueClass);
        // Two constants with the same serialized name are accepted here, whereas Minecraft's
        // EnumProperty throws on that.
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> create(String name, Class<T> valueClass) {
        return new EnumProperty<>(name, valueClass, Arrays.asList(valueClass.getEnumConstants()));
    }

    @Override
    public Collection<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        return value.getSerializedName();
    }
}
