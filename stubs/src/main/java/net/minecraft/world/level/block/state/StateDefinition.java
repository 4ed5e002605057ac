// Stand-in for Minecraft's StateDefinition: every state of an owner, one per combination of its properties' values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;
import org.jetbrains.annotations.Nullable;

/**
 * Properties keep the order they were added in, whereas Minecraft sorts them by name, so state
 * order, the state any() returns and toString's order can differ.
 */
public class StateDefinition<O, S extends StateHolder<O, S>> {
    private final Map<String, Property<?>> propertiesByName;
    private final List<S> states;

    private StateDefinition(O owner, Map<String, Property<?>> propertiesByName, Factory<O, S> factory) {
        this.propertiesByName = propertiesByName;
        List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (Property<?> property : propertiesByName.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> combination : combinations) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(combination);
                    extended.put(property, value);
                    next.add(extended);
                }
            }
            combinations = next;
        }
        Map<Map<Property<?>, Comparable<?>>, S> table = new HashMap<>();
        List<S> created = new ArrayList<>();
        for (Map<Property<?>, Comparable<?>> combination : combinations) {
            S state = factory.create(owner, combination);
            state.siblings = table;
            table.put(combination, state);
            created.add(state);
        }
        this.states = List.copyOf(created);
    }

    public S any() {
        return states.get(0);
    }

    @Nullable
    public Property<?> getProperty(String name) {
        return propertiesByName.get(name);
    }

    @FunctionalInterface
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        /**
         * Names and value counts go unchecked here, whereas Minecraft's builder throws on a
         * malformed name or a property with fewer than two values.
         */
        public Builder<O, S> add(Property<?>... added) {
            for (Property<?> property : added) {
                if (properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(owner + " has duplicate property " + property.getName());
                }
                properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
