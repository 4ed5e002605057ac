// Stand-in for Minecraft's EditBox: a one-line text field that takes typed characters while focused (a click focuses it).
package net.minecraft.client.gui.components;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean focused;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void setMaxLength(int length) {
        maxLength = length;
        setValue(value);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        focused = visible && active && isMouseOver(mouseX, mouseY);
        return focused;
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!focused || !active || character < ' ' || character == 127) {
            return false;
        }
        setValue(value + character);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!focused || keyCode != GLFW.GLFW_KEY_BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            // Backspace always drops the last character here. The real box has a cursor and
            // selection and deletes at the cursor.
            value = value.substring(0, value.length() - 1);
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the text is drawn here, with no border, background or cursor as the real box draws.
        graphics.drawString(font, value, getX(), getY(), 0xFFFFFF, false);
    }
}
