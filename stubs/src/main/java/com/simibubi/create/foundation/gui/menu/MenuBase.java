// Stand-in for Create's MenuBase: a menu on a content holder (set before the slots are added) plus the player's inventory.
package com.simibubi.create.foundation.gui.menu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public abstract class MenuBase<T> extends AbstractContainerMenu {
    public Inventory playerInventory;
    public T contentHolder;

    protected MenuBase(int id, Inventory inventory, T contentHolder) {
        super(id);
        this.playerInventory = inventory;
        this.contentHolder = contentHolder;
        addSlots();
        broadcastChanges();
    }

    protected abstract void addSlots();

    /** Adds the player's 27 inventory slots and 9 hotbar slots below the content, as Create's menus lay them out. */
    protected void addPlayerSlots(int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, x + column * 18, y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, x + column * 18, y + 58));
        }
    }
}
