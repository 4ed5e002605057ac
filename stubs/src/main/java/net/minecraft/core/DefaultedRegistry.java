// Stand-in for Minecraft's DefaultedRegistry: a registry that answers its default value for unknown ids.
package net.minecraft.core;

/**
 * Declares nothing here; Minecraft's adds getDefaultKey.
 */
public interface DefaultedRegistry<T> extends Registry<T> {
}
