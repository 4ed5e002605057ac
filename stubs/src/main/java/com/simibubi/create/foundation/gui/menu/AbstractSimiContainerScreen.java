// Stand-in for Create's AbstractSimiContainerScreen: a container screen sized by its textures that shows widget tooltips.
package com.simibubi.create.foundation.gui.menu;

import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractSimiContainerScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> {
    protected AbstractSimiContainerScreen(T menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    protected void setWindowSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : renderables()) {
            if (renderable instanceof AbstractSimiWidget widget && widget.visible && widget.isHovered()
                    && !widget.getToolTip().isEmpty()) {
                graphics.renderComponentTooltip(font, widget.getToolTip(), mouseX, mouseY);
            }
        }
    }
}
