// Stand-in for Minecraft's MappedRegistry: values by id and numeric id, with an optional default and tags.
package net.minecraft.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    @Nullable
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    @Override
    public synchronized T registerValue(ResourceLocation id, T value) {
        // There is no freezing here, so values can be registered at any time; Minecraft's frozen
        // registries throw instead.
        if (byLocation.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        byLocation.put(id, value);
        byValue.put(value, id);
        toId.put(value, byId.size());
        byId.add(value);
        return value;
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = byValue.get(value);
        return id != null ? id : defaultKey;
    }

    @Override
    public int getId(T value) {
        Integer id = toId.get(value);
        return id != null ? id : (defaultKey != null && byLocation.containsKey(defaultKey) ? toId.get(byLocation.get(defaultKey)) : -1);
    }

    @Override
    public T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : get(defaultKey);
    }

    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : byLocation.get(id);
        return value != null || defaultKey == null ? value : byLocation.get(defaultKey);
    }

    @Override
    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byLocation.get(id));
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(byId).iterator();
    }

    @Override
    public synchronized void bindTag(TagKey<T> tag, T value) {
        tagValues(tag).add(value);
    }

    @Override
    public synchronized boolean isInTag(TagKey<T> tag, T value) {
        return tagValues(tag).contains(value);
    }

    private Set<T> tagValues(TagKey<T> tag) {
        Set<T> values = tags.get(tag);
        if (values == null) {
            values = new HashSet<>();
            tags.put(tag, values);
            loadTagFile(tag, values);
        }
        return values;
    }

    private void loadTagFile(TagKey<T> tag, Set<T> into) {
        String path = "data/" + tag.location().getNamespace() + "/tags/" + key.location().getPath() + "/"
            + tag.location().getPath() + ".json";
        // Only the first matching classpath file is read and "replace" is ignored; Minecraft
        // merges same-named tag files from all data packs.
        try (InputStream in = MappedRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement entry : json.has("values") ? json.getAsJsonArray("values") : new JsonArray()) {
                String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                if (id.startsWith("#")) {
                    into.addAll(tagValues(TagKey.create(key, ResourceLocation.parse(id.substring(1)))));
                } else {
                    // Unknown ids are skipped without error; Minecraft's tag loader reports a tag
                    // with missing required entries and does not load it.
                    getOptional(ResourceLocation.parse(id)).ifPresent(into::add);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read tag " + path, e);
        }
    }
}
