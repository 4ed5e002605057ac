// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    @Nullable
    private final String literal;
    @Nullable
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String literal, @Nullable String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String getContentsString() {
        if (key == null) {
            return literal;
        }
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            int end = i + 1;
            while (end < pattern.length() && (Character.isDigit(pattern.charAt(end)) || pattern.charAt(end) == '$')) {
                end++;
            }
            if (end >= pattern.length()) {
                out.append(c);
                continue;
            }
            char kind = pattern.charAt(end);
            String spec = pattern.substring(i + 1, end);
            if (kind == '%' && spec.isEmpty()) {
                out.append('%');
            } else if (kind == 's' || kind == 'd') {
                // Unlike Minecraft, which only accepts s and % after a percent sign, this stub
                // also fills %d and copies any other spec through unchanged.
                int index = spec.endsWith("$") ? Integer.parseInt(spec.substring(0, spec.length() - 1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            } else {
                out.append(pattern, i, end + 1);
            }
            i = end;
        }
        return out.toString();
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent m && java.util.Objects.equals(m.literal, literal)
            && java.util.Objects.equals(m.key, key) && Arrays.equals(m.args, args) && m.style.equals(style)
            && m.siblings.equals(siblings);
    }

    /**
     * Hashes the rendered text, unlike Minecraft, which hashes the contents, style and siblings,
     * so components that differ only in style share a hash here.
     */
    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
