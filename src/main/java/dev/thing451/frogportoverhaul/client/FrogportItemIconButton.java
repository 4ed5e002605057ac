/*
 * Icon button with a blank icon that draws a copy of an item stack on top, inset by one pixel.
 */
package dev.thing451.frogportoverhaul.client;

import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public final class FrogportItemIconButton extends IconButton {
    private ItemStack item;

    public FrogportItemIconButton(int x, int y, ItemStack item) {
        super(x, y, AllIcons.I_NONE);
        // Copied here and in setItem, so later changes to the caller's stack do not alter the
        // drawn item.
        this.item = item.copy();
    }

    public void setItem(ItemStack item) {
        this.item = item.copy();
    }

    @Override
    public void doRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.doRender(graphics, mouseX, mouseY, partialTicks);
        // The inherited button is drawn first; an empty stack leaves just that button.
        if (!visible || item.isEmpty()) {
            return;
        }
        graphics.renderItem(item, getX() + 1, getY() + 1);
    }
}
