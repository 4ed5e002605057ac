// Stand-in for Create's PackageStyles: the box item used where Create shows a package.
package com.simibubi.create.content.logistics.box;

import com.simibubi.create.AllItems;

import net.minecraft.world.item.ItemStack;

public class PackageStyles {
    public static ItemStack getDefaultBox() {
        return new ItemStack(AllItems.CARDBOARD_PACKAGE);
    }
}
