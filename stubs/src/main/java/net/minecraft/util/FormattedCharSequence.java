// Stand-in for Minecraft's FormattedCharSequence: one laid-out line of text, here its plain characters.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    /** The characters this sequence draws. */
    String getString();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
