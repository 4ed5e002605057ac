// Stand-in for Minecraft's MultiBufferSource: where renderers put their vertices (nothing is drawn here).
package net.minecraft.client.renderer;

/**
 * Declares nothing here; Minecraft's hands out a vertex consumer per render type.
 */
public interface MultiBufferSource {
}
