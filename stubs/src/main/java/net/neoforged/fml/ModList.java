// Stand-in for FML's ModList: the mods the loader has loaded in this JVM.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public void add(ModContainer container) {
        if (mods.putIfAbsent(container.getModId(), container) != null) {
            throw new IllegalStateException("Duplicate mod id " + container.getModId());
        }
    }
}
