// Stand-in for Create's PackagePortScreen: a package port's GUI with its address box and Send & Receive / Send only buttons.
package com.simibubi.create.content.logistics.packagePort;

import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;
import com.simibubi.create.foundation.gui.widget.IconButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class PackagePortScreen extends AbstractSimiContainerScreen<PackagePortMenu> {
    private static final int TEXT_COLOR = 0x3D3C48;

    private IconButton acceptPackages;
    private IconButton dontAcceptPackages;
    private IconButton confirmButton;
    private EditBox addressBox;

    public PackagePortScreen(PackagePortMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void init() {
        AllGuiTextures bg = AllGuiTextures.FROGPORT_BG;
        AllGuiTextures header = AllGuiTextures.FROGPORT_HEADER;
        setWindowSize(bg.getWidth(), header.getHeight() + bg.getHeight() + 4 + AllGuiTextures.PLAYER_INVENTORY.getHeight());
        super.init();
        clearWidgets();
        topPos += header.getHeight();

        addressBox = new EditBox(font, leftPos + 23, topPos - header.getHeight() + 4, 108, 10, Component.empty());
        addressBox.setMaxLength(25);
        addressBox.setValue(menu.contentHolder.addressFilter);
        addRenderableWidget(addressBox);

        boolean accepting = menu.contentHolder.acceptsPackages;
        int buttonY = topPos + bg.getHeight() - 24;
        acceptPackages = new IconButton(leftPos + 37, buttonY, AllIcons.I_SEND_AND_RECEIVE);
        acceptPackages.setToolTip(Component.translatable("create.gui.package_port.send_and_receive"));
        acceptPackages.withCallback(() -> {
            acceptPackages.green = true;
            dontAcceptPackages.green = false;
        });
        acceptPackages.green = accepting;
        addRenderableWidget(acceptPackages);

        dontAcceptPackages = new IconButton(leftPos + 55, buttonY, AllIcons.I_SEND_ONLY);
        dontAcceptPackages.setToolTip(Component.translatable("create.gui.package_port.send_only"));
        dontAcceptPackages.withCallback(() -> {
            acceptPackages.green = false;
            dontAcceptPackages.green = true;
        });
        dontAcceptPackages.green = !accepting;
        addRenderableWidget(dontAcceptPackages);

        confirmButton = new IconButton(leftPos + bg.getWidth() - 33, buttonY, AllIcons.I_CONFIRM);
        confirmButton.setToolTip(Component.translatable("create.gui.package_port.confirm"));
        confirmButton.withCallback(this::onClose);
        addRenderableWidget(confirmButton);
    }

    @Override
    protected void containerTick() {
        // The port was broken or replaced while the screen was open: close it.
        BlockPos pos = menu.contentHolder.getBlockPos();
        if (minecraft.level == null || minecraft.level.getBlockEntity(pos) != menu.contentHolder) {
            minecraft.player.closeContainer();
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        AllGuiTextures bg = AllGuiTextures.FROGPORT_BG;
        AllGuiTextures header = AllGuiTextures.FROGPORT_HEADER;
        header.render(graphics, leftPos, topPos - header.getHeight());
        bg.render(graphics, leftPos, topPos);
        graphics.drawString(font, title, leftPos + (bg.getWidth() - font.width(title)) / 2, topPos - 11, TEXT_COLOR, false);
        AllGuiTextures.PLAYER_INVENTORY.render(graphics,
                leftPos + (bg.getWidth() - AllGuiTextures.PLAYER_INVENTORY.getWidth()) / 2, topPos + bg.getHeight() + 4);
    }

    /** Sends the chosen address and setting to the server, as Create's configuration packet does on close. */
    @Override
    public void removed() {
        BlockPos pos = menu.contentHolder.getBlockPos();
        boolean accept = acceptPackages.green;
        String address = addressBox.getValue();
        minecraft.runOnServer(player -> {
            if (player.level().getBlockEntity(pos) instanceof PackagePortBlockEntity port) {
                port.applyConfiguration(address, accept);
            }
        });
        super.removed();
    }
}
