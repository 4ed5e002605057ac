// Stand-in for Minecraft's ChatFormatting: chat colours (with their RGB) and text formats.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public enum ChatFormatting {
    /**
     * Only a subset of the game's constants, so ordinals and values() differ.
     */
    GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA), DARK_GRAY('8', 0x555555), GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF),
    RED('c', 0xFF5555), YELLOW('e', 0xFFFF55), WHITE('f', 0xFFFFFF), BOLD('l', null), RESET('r', null);

    private final char code;
    @Nullable
    private final Integer color;

    ChatFormatting(char code, @Nullable Integer color) {
        this.code = code;
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
