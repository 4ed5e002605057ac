// Stand-in for Minecraft's HolderLookup: only its Provider, handed to saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    /**
     * Declares no lookups here, unlike Minecraft's Provider.
     */
    interface Provider {
    }
}
