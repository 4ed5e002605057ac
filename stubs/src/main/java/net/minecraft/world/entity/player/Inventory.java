// Stand-in for Minecraft's Inventory: a player's 36 main slots (9 hotbar), 4 armour slots and offhand.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** Merges into matching stacks, then fills empty slots; true when everything went in (the stack is emptied). */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
                ItemStack present = items.get(slot);
                if (pass == 0 && !present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack)) {
                    int moved = Math.min(stack.getCount(), present.getMaxStackSize() - present.getCount());
                    present.grow(Math.max(0, moved));
                    stack.shrink(Math.max(0, moved));
                } else if (pass == 1 && present.isEmpty()) {
                    items.set(slot, stack.copy());
                    stack.setCount(0);
                }
            }
        }
        return stack.isEmpty();
    }

    private NonNullList<ItemStack> listFor(int slot) {
        return slot < 36 ? items : slot < 40 ? armor : offhand;
    }

    private int indexFor(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    @Override
    public int getContainerSize() {
        return 41;
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty) && armor.stream().allMatch(ItemStack::isEmpty)
            && offhand.get(0).isEmpty();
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
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack taken = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        listFor(slot).set(indexFor(slot), stack);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public void clearContent() {
        items.clear();
        armor.clear();
        offhand.clear();
    }
}
