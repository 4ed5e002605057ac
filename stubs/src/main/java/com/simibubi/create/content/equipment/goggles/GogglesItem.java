// Stand-in for Create's GogglesItem: Engineer's Goggles, worn in the head slot.
package com.simibubi.create.content.equipment.goggles;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public class GogglesItem extends Item {
    public GogglesItem(Properties properties) {
        super(properties);
    }

    public static boolean isWearingGoggles(Player player) {
        // Only the head slot counts here, unlike Create, which also accepts registered wearing
        // checks.
        return player.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof GogglesItem;
    }
}
