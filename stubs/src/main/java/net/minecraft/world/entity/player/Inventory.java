// Stand-in for Minecraft's Inventory: a player's 36 main slots (9 hotbar), 4 armour slots and offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public int selected;

    public ItemStack getSelected() {
        return items.get(selected);
    }

    private NonNullList<ItemStack> listFor(int slot) {
        return slot < 36 ? items : slot < 40 ? armor : offhand;
    }

    private int indexFor(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < 41 ? listFor(slot).get(indexFor(slot)) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return getItem(slot).split(amount);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Minecraft ignores slots past 40; here they go to the offhand list at index slot - 40.
        listFor(slot).set(indexFor(slot), stack);
    }
}
