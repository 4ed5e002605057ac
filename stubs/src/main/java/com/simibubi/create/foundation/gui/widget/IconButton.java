// Stand-in for Create's IconButton: an 18x18 button with an icon, green when selected, greyed when inactive.
package com.simibubi.create.foundation.gui.widget;

import com.simibubi.create.foundation.gui.AllGuiTextures;

import net.createmod.catnip.gui.element.ScreenElement;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class IconButton extends AbstractSimiWidget {
    public boolean green;
    protected ScreenElement icon;

    public IconButton(int x, int y, ScreenElement icon) {
        super(x, y, 18, 18);
        this.icon = icon;
    }

    public void setToolTip(Component text) {
        toolTip.clear();
        toolTip.add(text);
    }

    @Override
    public void doRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!visible) {
            return;
        }
        isHovered = isMouseOver(mouseX, mouseY);
        AllGuiTextures button = !active ? AllGuiTextures.BUTTON_DISABLED
                : green ? AllGuiTextures.BUTTON_GREEN
                : isHovered ? AllGuiTextures.BUTTON_HOVER
                : AllGuiTextures.BUTTON;
        button.render(graphics, getX(), getY());
        icon.render(graphics, getX() + 1, getY() + 1);
    }
}
