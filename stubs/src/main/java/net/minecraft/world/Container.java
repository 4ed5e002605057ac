// Stand-in for Minecraft's Container: a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int amount);

    void setItem(int slot, ItemStack stack);

    default int getMaxStackSize() {
        return 99;
    }

    default void setChanged() {
    }
}
