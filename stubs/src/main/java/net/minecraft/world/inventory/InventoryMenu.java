// Stand-in for Minecraft's InventoryMenu: the menu of a player's own inventory, open when no other is.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(0);
        // Only the 36 inventory slots, hotbar first; Minecraft's menu has 46, with the hotbar at
        // 36-44.
        for (int slot = 0; slot < 36; slot++) {
            addSlot(new Slot(inventory, slot, 8 + slot % 9 * 18, slot < 9 ? 142 : 84 + (slot / 9 - 1) * 18));
        }
    }
}
