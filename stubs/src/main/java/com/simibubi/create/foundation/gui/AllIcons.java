// Stand-in for Create's AllIcons: 16x16 icons laid out in a grid on Create's icon sheet.
package com.simibubi.create.foundation.gui;

import java.util.Locale;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class AllIcons implements ScreenElement {
    private static final ResourceLocation ICON_ATLAS = ResourceLocation.fromNamespaceAndPath("create", "textures/gui/icons.png");
    private static int nextIndex;

    public static final AllIcons I_NONE = new AllIcons("none");
    public static final AllIcons I_CONFIRM = new AllIcons("confirm");
    public static final AllIcons I_DISABLE = new AllIcons("disable");
    public static final AllIcons I_REFRESH = new AllIcons("refresh");
    public static final AllIcons I_CONFIG_BACK = new AllIcons("config_back");
    public static final AllIcons I_CONFIG_PREV = new AllIcons("config_prev");
    public static final AllIcons I_CONFIG_NEXT = new AllIcons("config_next");
    public static final AllIcons I_MOVE_GAUGE = new AllIcons("move_gauge");
    public static final AllIcons I_PASSIVE = new AllIcons("passive");
    public static final AllIcons I_SEND_ONLY = new AllIcons("send_only");
    public static final AllIcons I_SEND_AND_RECEIVE = new AllIcons("send_and_receive");

    private final String name;
    private final int iconX;
    private final int iconY;

    private AllIcons(String name) {
        int index = nextIndex++;
        this.name = name;
        // Cells here follow the declaration order of these few icons, so they need not match where
        // Create's icon sheet holds each icon.
        this.iconX = (index % 16) * 16;
        this.iconY = (index / 16) * 16;
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        graphics.blit(ICON_ATLAS, x, y, 0, iconX, iconY, 16, 16, 256, 256);
    }

    @Override
    public String toString() {
        return "I_" + name.toUpperCase(Locale.ROOT);
    }
}
