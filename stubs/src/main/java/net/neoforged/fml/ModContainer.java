// Stand-in for FML's ModContainer: one loaded mod, its mod bus and the configs it registers.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final String displayName;
    private final IEventBus eventBus;

    /**
     * FML's ModContainer is abstract and built from the mod's metadata; this one takes the id,
     * display name and bus directly.
     */
    public ModContainer(String modId, String displayName, IEventBus eventBus) {
        this.modId = modId;
        this.displayName = displayName;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        ConfigTracker.track(new ModConfig(type, spec, this));
    }
}
