// Stand-in for Minecraft's LivingEntity: an entity with hands and equipment.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }
}
