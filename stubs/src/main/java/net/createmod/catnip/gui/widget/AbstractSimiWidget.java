// Stand-in for Catnip's AbstractSimiWidget: a widget with a click callback and tooltip lines.
package net.createmod.catnip.gui.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class AbstractSimiWidget extends AbstractWidget {
    protected final List<Component> toolTip = new ArrayList<>();
    protected Runnable onClick;

    protected AbstractSimiWidget(int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractSimiWidget> T withCallback(Runnable callback) {
        this.onClick = callback;
        return (T) this;
    }

    public List<Component> getToolTip() {
        return toolTip;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        if (onClick != null) {
            onClick.run();
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Calls only doRender; Catnip also runs beforeRender and afterRender around it.
        doRender(graphics, mouseX, mouseY, partialTicks);
    }

    public void doRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }
}
