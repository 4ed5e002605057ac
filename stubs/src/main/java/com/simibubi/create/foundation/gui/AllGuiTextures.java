// Stand-in for Create's AllGuiTextures: named regions of Create's GUI texture sheets.
package com.simibubi.create.foundation.gui;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public enum AllGuiTextures implements ScreenElement {
    FROGPORT_HEADER("frogport", 0, 0, 220, 18),
    FROGPORT_BG("frogport", 0, 18, 220, 82),
    PLAYER_INVENTORY("player_inventory", 0, 0, 176, 108),
    BUTTON("widgets", 0, 0, 18, 18),
    BUTTON_HOVER("widgets", 18, 0, 18, 18),
    BUTTON_GREEN("widgets", 36, 0, 18, 18),
    BUTTON_DISABLED("widgets", 54, 0, 18, 18);

    private final ResourceLocation location;
    private final int startX;
    private final int startY;
    private final int width;
    private final int height;

    AllGuiTextures(String sheet, int startX, int startY, int width, int height) {
        this.location = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/" + sheet + ".png");
        this.startX = startX;
        this.startY = startY;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        graphics.blit(location, x, y, 0, startX, startY, width, height, 256, 256);
    }
}
