/*
 * Screen icon set with a single entry that draws this mod's receive-only texture.
 */
package dev.thing451.frogportoverhaul.client;

import dev.thing451.frogportoverhaul.FrogportOverhaul;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public enum FrogportOverhaulIcons implements ScreenElement {
    I_RECEIVE_ONLY;

    private static final ResourceLocation RECEIVE_ONLY_TEXTURE =
        ResourceLocation.fromNamespaceAndPath(FrogportOverhaul.MOD_ID, "textures/gui/receive_only.png");

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        // Draws the whole 16 by 16 texture once at (x, y), starting from its top-left corner.
        graphics.blit(RECEIVE_ONLY_TEXTURE, x, y, 0, 0, 0, 16, 16, 16, 16);
    }
}
