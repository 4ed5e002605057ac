// Stand-in for Minecraft's GuiGraphics: records what a frame draws (text, fills, items, textures, tooltips).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One thing drawn: kind is "text", "fill", "item", "texture" or "tooltip". */
    public record Drawn(String kind, int x, int y, int width, int height, int color, String text) {
    }

    private static final Map<ResourceLocation, Boolean> TEXTURES_FOUND = new ConcurrentHashMap<>();

    private final int guiWidth;
    private final int guiHeight;
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    /** Every piece of text drawn, in order (tooltip lines included). */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Drawn d : drawn) {
            if (d.text() != null) {
                texts.add(d.text());
            }
        }
        return texts;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(new Drawn("text", x, y, font.width(text), font.lineHeight, color, text));
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        int left = Math.min(x1, x2);
        int top = Math.min(y1, y2);
        drawn.add(new Drawn("fill", left, top, Math.abs(x2 - x1), Math.abs(y2 - y1), argb, null));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        drawn.add(new Drawn("item", x, y, 16, 16, 0xFFFFFFFF, null));
    }

    public void blit(ResourceLocation texture, int x, int y, int blitOffset, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        // A texture missing from the classpath throws here, and each location's lookup result is
        // cached. The real class draws the missing-texture pattern instead. The u, v, blit offset
        // and texture size arguments are only taken, never used.
        requireTexture(texture);
        drawn.add(new Drawn("texture", x, y, width, height, 0xFFFFFFFF, null));
    }

    /** Draws tooltip lines beside the mouse, as a hovered widget shows them. */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        // The tooltip is neither kept on screen near the edges nor given a background here, unlike
        // the real class.
        int y = mouseY - 12;
        for (Component line : lines) {
            String text = line.getString();
            drawn.add(new Drawn("tooltip", mouseX + 12, y, font.width(text), font.lineHeight, 0xFFFFFFFF, text));
            y += font.lineHeight + 1;
        }
    }

    private static void requireTexture(ResourceLocation texture) {
        boolean found = TEXTURES_FOUND.computeIfAbsent(texture, location -> {
            String path = "assets/" + location.getNamespace() + "/" + location.getPath();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                loader = GuiGraphics.class.getClassLoader();
            }
            return loader.getResource(path) != null;
        });
        if (!found) {
            throw new IllegalStateException("Missing texture " + texture + " (no assets/" + texture.getNamespace()
                    + "/" + texture.getPath() + " on the classpath)");
        }
    }
}
