// Stand-in for Minecraft's NarratableEntry: marks a screen element the narrator could read (no narration here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
