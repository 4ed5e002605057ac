// Stand-in for Minecraft's DyeItem: an item of one dye colour.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

public class DyeItem extends Item {
    private final DyeColor dyeColor;

    public DyeItem(DyeColor dyeColor, Properties properties) {
        super(properties);
        this.dyeColor = dyeColor;
    }

    public DyeColor getDyeColor() {
        return dyeColor;
    }
}
