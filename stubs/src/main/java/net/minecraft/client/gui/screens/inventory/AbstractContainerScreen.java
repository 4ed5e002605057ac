// Stand-in for Minecraft's AbstractContainerScreen: a screen over a container menu, centred, drawing its slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Labels, the hover highlight, tooltips and the carried stack at the mouse are not drawn
        // here, unlike the real screen.
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) {
                continue;
            }
            renderSlot(graphics, slot);
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            if (slot.isHighlightable() && mouseX >= x && mouseY >= y && mouseX < x + 16 && mouseY < y + 16) {
                hoveredSlot = slot;
            }
        }
    }

    /** A click not taken by a widget picks up or puts down on the slot under the mouse (the server's menu does it). */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        for (Slot slot : menu.slots) {
            int x = leftPos + slot.x;
            int y = topPos + slot.y;
            if (slot.isActive() && mouseX >= x && mouseY >= y && mouseX < x + 16 && mouseY < y + 16) {
                // Only a plain click on a slot is passed on. The real screen also handles
                // shift-click moves, dragging across slots and clicks outside the window.
                int containerId = menu.containerId;
                minecraft.runOnServer(player -> {
                    if (player.containerMenu.containerId == containerId) {
                        player.containerMenu.clicked(slot.index, button, player);
                    }
                });
                return true;
            }
        }
        return false;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void renderSlot(GuiGraphics graphics, Slot slot) {
        graphics.renderItem(slot.getItem(), leftPos + slot.x, topPos + slot.y);
    }

    @Override
    public void tick() {
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
