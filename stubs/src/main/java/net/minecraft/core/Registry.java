// Stand-in for Minecraft's Registry: ids and numeric ids of registered values, and their tags.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public interface Registry<T> extends Iterable<T> {
    @Nullable
    ResourceLocation getKey(T value);

    int getId(@Nullable T value);

    @Nullable
    T byId(int id);

    @Nullable
    T get(@Nullable ResourceLocation id);

    Optional<T> getOptional(@Nullable ResourceLocation id);

    /** Whether the value is in the tag (tags come from data/<ns>/tags/<registry>/<path>.json on the classpath). */
    boolean isInTag(TagKey<T> tag, T value);

    /** Adds a value to a tag from code (as the loader's own data would). */
    void bindTag(TagKey<T> tag, T value);

    T registerValue(ResourceLocation id, T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        registry.registerValue(id, value);
        return value;
    }
}
