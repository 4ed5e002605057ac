// Stand-in for Minecraft's StateHolder: one combination of property values of an owner, linked to its sibling states.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    Map<Map<Property<?>, Comparable<?>>, S> siblings;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return siblings.get(changed);
    }

    public <T extends Comparable<T>> S cycle(Property<T> property) {
        java.util.List<T> possible = new java.util.ArrayList<>(property.getPossibleValues());
        return setValue(property, possible.get((possible.indexOf(getValue(property)) + 1) % possible.size()));
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(String.valueOf(owner));
        if (!values.isEmpty()) {
            out.append('[');
            // Values print via toString, so an enum shows as FLOOR where Minecraft prints its
            // serialized name floor.
            values.forEach((property, value) -> out.append(out.charAt(out.length() - 1) == '[' ? "" : ",")
                .append(property.getName()).append('=').append(value));
            out.append(']');
        }
        return out.toString();
    }
}
