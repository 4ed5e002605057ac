// Stand-in for Minecraft's DyeColor: the sixteen dye colours with ids and serialized names.
package net.minecraft.world.item;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum DyeColor implements StringRepresentable {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    public int getId() {
        return ordinal();
    }

    public String getName() {
        return getSerializedName();
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static DyeColor byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : WHITE;
    }
}
