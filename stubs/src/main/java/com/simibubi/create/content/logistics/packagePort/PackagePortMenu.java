// Stand-in for Create's PackagePortMenu: the package port's 18 slots and the player's inventory.
package com.simibubi.create.content.logistics.packagePort;

import com.simibubi.create.foundation.gui.menu.MenuBase;

import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

public class PackagePortMenu extends MenuBase<PackagePortBlockEntity> {
    public PackagePortMenu(int id, Inventory inventory, PackagePortBlockEntity contentHolder) {
        super(id, inventory, contentHolder);
    }

    @Override
    protected void addSlots() {
        IItemHandler inventory = contentHolder.inventory;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            addSlot(new SlotItemHandler(inventory, slot, 27 + (slot % 9) * 18, 9 + (slot / 9) * 18));
        }
        addPlayerSlots(38, 108);
    }
}
