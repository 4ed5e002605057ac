// Stand-in for Blaze3D's Window: the game window's GUI-scaled size (no real window is opened).
package com.mojang.blaze3d.platform;

public class Window {
    private int guiScaledWidth;
    private int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        setGuiScaledSize(guiScaledWidth, guiScaledHeight);
    }

    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
