// Stand-in for Minecraft's AbstractContainerMenu: an open menu's slots and the stack the player carries in it.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    /** Moves a slot's stack elsewhere on shift-click; answers what is left (EMPTY when nothing moves). */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** Called when the player closes the menu. */
    public void removed(Player player) {
    }

    /** Called when a container's slots changed. */
    public void broadcastChanges() {
    }
}
