// Stand-in for Create's IHaveGoggleInformation: block entities that add lines to the goggle overlay.
package com.simibubi.create.api.equipment.goggles;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface IHaveGoggleInformation {
    /** Adds this block entity's lines to the overlay; answers whether anything was added. */
    default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }
}
