// Stand-in for Minecraft's RegistryAccess: the registries a level offers when saving and loading (the built-in ones).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /**
     * Offers no registries here, unlike Minecraft's registry access.
     */
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
