// Stand-in for Catnip's ScreenElement: something drawable at a GUI position (icons, textures).
package net.createmod.catnip.gui.element;

import net.minecraft.client.gui.GuiGraphics;

public interface ScreenElement {
    void render(GuiGraphics graphics, int x, int y);
}
