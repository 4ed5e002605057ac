// Stand-in for Minecraft's Player: a named living entity with an inventory, abilities, an open menu and the messages it is shown.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Player extends LivingEntity {
    private static final Logger LOGGER = LoggerFactory.getLogger(Player.class);
    /** Every message this player was shown (chat, system and action bar), in order. */
    public final List<Component> shownMessages = new ArrayList<>();
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name) {
        super(level);
        this.name = name;
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    /** Shows a message (in chat, or above the hotbar when actionBar): kept in shownMessages and logged. */
    public void displayClientMessage(Component message, boolean actionBar) {
        // Minecraft's own Player does nothing here and its server and client subclasses send or
        // show the message; this stub records and logs it instead.
        shownMessages.add(message);
        LOGGER.info("[{}{}] {}", name, actionBar ? " action bar" : "", message.getString());
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
        }
    }
}
