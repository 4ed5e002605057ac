// Stand-in for Minecraft's Screen: a GUI with widgets, opened by Minecraft.setScreen, drawn and clicked.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen implements GuiEventListener {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by Minecraft.setScreen and on window resize: sizes the screen and rebuilds its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<Renderable> renderables() {
        return renderables;
    }

    public List<GuiEventListener> children() {
        return children;
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void tick() {
    }

    /** The first child under the mouse that takes the click handles it. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here, while the real screen first asks shouldCloseOnEsc.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        // Keys and characters are offered to each child in turn until one takes them. The real
        // screen sends them only to its focused child and uses Tab to move focus. This stub keeps
        // no focus at all.
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.keyPressed(keyCode, scanCode, modifiers)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        for (GuiEventListener child : List.copyOf(children)) {
            if (child.charTyped(character, modifiers)) {
                return true;
            }
        }
        return false;
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public static boolean hasShiftDown() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.isKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT) || minecraft.isKeyDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean hasControlDown() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.isKeyDown(GLFW.GLFW_KEY_LEFT_CONTROL) || minecraft.isKeyDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }
}
