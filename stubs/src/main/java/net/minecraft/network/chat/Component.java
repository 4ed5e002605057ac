// Stand-in for Minecraft's Component: chat text made of literal or translated content, a style and siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    List<Component> getSiblings();

    /** This component's own text (translated), without siblings. */
    String getContentsString();

    /** The whole text: the own text then each sibling's, translation keys resolved through the lang files. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(getContentsString());
        getSiblings().forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    MutableComponent copy();
}
