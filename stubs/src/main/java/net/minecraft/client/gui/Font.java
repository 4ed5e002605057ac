// Stand-in for Minecraft's Font: fixed-width glyphs (6 GUI pixels per character, 9 per line) with word wrap.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.getString());
    }

    /** Wraps at spaces so each line fits maxWidth; a word longer than a line is cut. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        // Lines lose their styling here, because the text is flattened with getString before
        // splitting; Minecraft's Font.split keeps each line's style.
        int maxChars = Math.max(1, maxWidth / GLYPH_WIDTH);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > maxChars) {
                    if (line.length() > 0) {
                        lines.add(FormattedCharSequence.forward(line.toString()));
                        line.setLength(0);
                    }
                    lines.add(FormattedCharSequence.forward(word.substring(0, maxChars)));
                    word = word.substring(maxChars);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > maxChars) {
                    lines.add(FormattedCharSequence.forward(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            lines.add(FormattedCharSequence.forward(line.toString()));
        }
        return lines;
    }
}
