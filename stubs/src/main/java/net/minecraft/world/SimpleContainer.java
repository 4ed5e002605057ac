// Stand-in for Minecraft's SimpleContainer: a container backed by a plain list of stacks.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = getItem(slot).split(amount);
        setChanged();
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Unlike Minecraft's SimpleContainer, the stack is not cut down to the container's maximum
        // stack size.
        items.set(slot, stack);
        setChanged();
    }
}
