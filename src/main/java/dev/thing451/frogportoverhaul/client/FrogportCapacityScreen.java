/*
 * Lets the player choose how many of a frogport's inventory slots are usable by clicking a grid of
 * slot buttons or stepping with toolbar buttons, keeping the pending choice in selectedCapacity
 * until it is confirmed. The screen reuses the parent port screen's menu and reopens that parent
 * when it exits. Confirming writes the value onto the client's copy of the block entity, when that
 * copy implements FrogportOverhaulData, and sends it to the server in a
 * SetFrogportCapacityPayload; back and Escape discard it. Each frame, renderBg reads the
 * frogport's live inventory so slots beyond the chosen capacity that still hold items show as
 * draining.
 */
package dev.thing451.frogportoverhaul.client;

import com.simibubi.create.content.logistics.packagePort.PackagePortScreen;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;

import dev.thing451.frogportoverhaul.capacity.FrogportCapacityController;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.network.SetFrogportCapacityPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FrogportCapacityScreen extends PackagePortScreen {
    private static final int GUI_WIDTH = 220;
    private static final int SLOT_GRID_X = 27;
    private static final int SLOT_GRID_Y = 9;
    private static final int SLOT_STEP = 18;
    private static final int TOOLBAR_Y = 58;
    /**
     * The toolbar buttons sit SLOT_STEP apart from here; back and confirm are placed from the
     * right edge instead, at x offsets 163 and 187 for the 220-wide panel.
     */
    private static final int MAIN_BUTTON_START_X = 37;

    private static final int CREATE_TEXT_COLOR = 0x3D3C48;
    /**
     * ARGB fills drawn over slots at or beyond the selected capacity: one for empty blocked slots,
     * one for slots that still hold items.
     */
    private static final int BLOCKED_SLOT_OVERLAY = 0xAA1F2028;
    private static final int DRAINING_SLOT_OVERLAY = 0x885C3B16;
    private static final int BLOCKED_MARK_COLOR = 0xCC6B6B;
    private static final String BLOCKED_MARK = "\u00D7";

    /**
     * Reopened by the back, confirm and close paths, and the source of the menu passed to super.
     */
    private final PackagePortScreen parent;
    private final BlockPos frogportPos;
    private final List<CapacitySlotButton> slotButtons = new ArrayList<>();
    /**
     * Gathers every slot and icon button added in init, and is cleared with slotButtons so a
     * repeated init starts empty.
     */
    private final List<IconButton> tooltipButtons = new ArrayList<>();

    /**
     * Pending capacity, always stored through clamp, so the buttons and the payload only ever see
     * a clamped value.
     */
    private int selectedCapacity;
    /**
     * Copied from leftPos and topPos in init, after super.init has set them.
     */
    private int guiLeft;
    private int guiTop;

    private IconButton decreaseButton;
    private IconButton increaseButton;
    private IconButton resetButton;
    private IconButton backButton;
    private IconButton confirmButton;

    public FrogportCapacityScreen(PackagePortScreen parent, BlockPos frogportPos, int currentCapacity) {
        // Needs a local player, because the inventory passed to super is taken from
        // Minecraft.getInstance().player.
        super(parent.getMenu(), Minecraft.getInstance().player.getInventory(),
            Component.translatable("frogport_overhaul.gui.package_capacity"));
        this.parent = parent;
        this.frogportPos = frogportPos.immutable();
        this.selectedCapacity = FrogportCapacityController.clamp(currentCapacity);
    }

    @Override
    protected void init() {
        // The lists are emptied first because init can run more than once on the same screen;
        // otherwise old buttons would pile up.
        slotButtons.clear();
        tooltipButtons.clear();
        super.init();
        // Drops whatever widgets the inherited init added, so only the widgets built below are
        // shown and clickable.
        clearWidgets();

        guiLeft = leftPos;
        guiTop = topPos;

        for (int slot = 0; slot < FrogportCapacityController.TOTAL_SLOTS; slot++) {
            // Rows of nine: slot 10 is row 1, column 1, so its button sits at offset (27 + 18, 9 +
            // 18) from the panel corner.
            int row = slot / 9;
            int column = slot % 9;
            CapacitySlotButton button = new CapacitySlotButton(
                guiLeft + SLOT_GRID_X + column * SLOT_STEP,
                guiTop + SLOT_GRID_Y + row * SLOT_STEP,
                slot
            );
            // Clicking slot index n selects capacity n + 1, making the clicked slot the last
            // usable one.
            button.withCallback(() -> setCapacity(button.capacityValue()));
            addRenderableWidget(button);
            slotButtons.add(button);
            tooltipButtons.add(button);
        }

        decreaseButton = new IconButton(guiLeft + MAIN_BUTTON_START_X, guiTop + TOOLBAR_Y, AllIcons.I_CONFIG_PREV);
        decreaseButton.withCallback(() -> changeCapacity(-1));
        setTooltip(decreaseButton, Component.translatable("frogport_overhaul.capacity.decrease"));
        addIconButton(decreaseButton);

        increaseButton = new IconButton(guiLeft + MAIN_BUTTON_START_X + SLOT_STEP, guiTop + TOOLBAR_Y, AllIcons.I_CONFIG_NEXT);
        increaseButton.withCallback(() -> changeCapacity(1));
        setTooltip(increaseButton, Component.translatable("frogport_overhaul.capacity.increase"));
        addIconButton(increaseButton);

        resetButton = new IconButton(guiLeft + MAIN_BUTTON_START_X + SLOT_STEP * 2, guiTop + TOOLBAR_Y, AllIcons.I_REFRESH);
        // Reset restores the full slot count rather than the capacity the screen opened with.
        resetButton.withCallback(() -> setCapacity(FrogportCapacityController.TOTAL_SLOTS));
        setTooltip(
            resetButton,
            Component.translatable("frogport_overhaul.capacity.reset"),
            Component.translatable("frogport_overhaul.capacity.reset.description", FrogportCapacityController.TOTAL_SLOTS).withStyle(ChatFormatting.GRAY)
        );
        addIconButton(resetButton);

        backButton = new IconButton(guiLeft + GUI_WIDTH - 57, guiTop + TOOLBAR_Y, AllIcons.I_CONFIG_BACK);
        backButton.withCallback(this::returnToParent);
        setTooltip(
            backButton,
            Component.translatable("frogport_overhaul.gui.back_without_saving"),
            Component.translatable("frogport_overhaul.gui.back_without_saving.description").withStyle(ChatFormatting.GRAY)
        );
        addIconButton(backButton);

        confirmButton = new IconButton(guiLeft + GUI_WIDTH - 33, guiTop + TOOLBAR_Y, AllIcons.I_CONFIRM);
        confirmButton.withCallback(this::saveAndReturn);
        setTooltip(
            confirmButton,
            Component.translatable("frogport_overhaul.gui.apply_and_return"),
            Component.translatable("frogport_overhaul.gui.apply_and_return.description").withStyle(ChatFormatting.GRAY)
        );
        addIconButton(confirmButton);

        // Sets the first enabled states and slot tooltips now that all buttons exist.
        updateControls();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        AllGuiTextures.FROGPORT_HEADER.render(graphics, guiLeft, guiTop - AllGuiTextures.FROGPORT_HEADER.getHeight());
        AllGuiTextures.FROGPORT_BG.render(graphics, guiLeft, guiTop);
        drawCreateCenteredText(graphics, title, guiTop - 11);
        // Runs every frame so draining marks and item icons follow the frogport's inventory while
        // the screen stays open.
        updateSlotButtons();
    }

    private void drawCreateCenteredText(GuiGraphics graphics, Component text, int y) {
        // Centres the text across GUI_WIDTH using the font's measured width, without a shadow.
        graphics.drawString(font, text, guiLeft + (GUI_WIDTH - font.width(text)) / 2, y, CREATE_TEXT_COLOR, false);
    }

    private void setCapacity(int capacity) {
        selectedCapacity = FrogportCapacityController.clamp(capacity);
        updateControls();
    }

    private void changeCapacity(int change) {
        setCapacity(selectedCapacity + change);
    }

    private void updateControls() {
        // The null checks let this run before init has created the toolbar buttons.
        if (decreaseButton != null)
            decreaseButton.active = selectedCapacity > FrogportCapacityController.MIN_USABLE_SLOTS;
        if (increaseButton != null)
            increaseButton.active = selectedCapacity < FrogportCapacityController.TOTAL_SLOTS;
        if (resetButton != null)
            resetButton.active = selectedCapacity < FrogportCapacityController.TOTAL_SLOTS;
        updateSlotButtons();
    }

    private void updateSlotButtons() {
        FrogportBlockEntity frogport = currentFrogport();
        for (CapacitySlotButton button : slotButtons) {
            // With no loaded frogport, every slot gets an empty stack, so none can show as
            // draining.
            ItemStack stack = frogport == null ? ItemStack.EMPTY : frogport.inventory.getStackInSlot(button.slotIndex());
            // Draining means outside the selected capacity but not empty: with capacity 5, index 6
            // holding items drains, while an empty index 6 is just blocked.
            button.updateState(selectedCapacity, stack, button.slotIndex() >= selectedCapacity && !stack.isEmpty());
        }
    }

    private FrogportBlockEntity currentFrogport() {
        Minecraft minecraft = Minecraft.getInstance();
        // Checking isLoaded first avoids looking up a block entity in a chunk the client does not
        // have.
        if (minecraft.level == null || !minecraft.level.isLoaded(frogportPos))
            return null;
        return minecraft.level.getBlockEntity(frogportPos) instanceof FrogportBlockEntity frogport ? frogport : null;
    }

    private void saveAndReturn() {
        FrogportBlockEntity frogport = currentFrogport();
        if (frogport instanceof FrogportOverhaulData data)
            data.frogportOverhaul$setUsableSlots(selectedCapacity);
        PacketDistributor.sendToServer(SetFrogportCapacityPayload.create(frogportPos, selectedCapacity));
        // Returns only after the payload is sent, so leaving this way always carries the chosen
        // value.
        returnToParent();
    }

    private void returnToParent() {
        Minecraft.getInstance().setScreen(parent);
    }

    private void addIconButton(IconButton button) {
        addRenderableWidget(button);
        tooltipButtons.add(button);
    }

    private static void setTooltip(IconButton button, Component... lines) {
        button.getToolTip().clear();
        for (Component line : lines)
            button.getToolTip().add(line);
    }

    @Override
    public void removed() {
        // Deliberately skips the inherited cleanup.
    }

    @Override
    public void onClose() {
        // Escape goes back to the parent screen instead of closing the whole interface, and does
        // not save.
        returnToParent();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * One clickable cell per frogport slot, holding a copy of the state it needs to draw and its
     * tooltip lines.
     */
    private final class CapacitySlotButton extends IconButton {
        private final int slotIndex;
        /**
         * Selected capacity cached by updateState, used by doRender to decide enabled and boundary
         * styling.
         */
        private int capacity;
        private ItemStack stack = ItemStack.EMPTY;
        private boolean draining;

        private CapacitySlotButton(int x, int y, int slotIndex) {
            super(x, y, AllIcons.I_NONE);
            this.slotIndex = slotIndex;
        }

        private int slotIndex() {
            return slotIndex;
        }

        private int capacityValue() {
            // Capacity is 1-based, so slot index 4 stands for a capacity of 5.
            return slotIndex + 1;
        }

        private void updateState(int selectedCapacity, ItemStack stack, boolean draining) {
            this.capacity = selectedCapacity;
            // Copied so the drawn item does not share the stack object held by the inventory.
            this.stack = stack.copy();
            this.draining = draining;

            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("frogport_overhaul.capacity.slot_title", capacityValue()));
            lines.add(Component.translatable("frogport_overhaul.capacity.slot_description", capacityValue())
                .withStyle(ChatFormatting.GRAY));
            if (draining) {
                lines.add(Component.translatable("frogport_overhaul.capacity.slot_draining").withStyle(ChatFormatting.GOLD));
            } else if (slotIndex >= selectedCapacity) {
                lines.add(Component.translatable("frogport_overhaul.capacity.slot_blocked").withStyle(ChatFormatting.RED));
            }

            getToolTip().clear();
            getToolTip().addAll(lines);
        }

        @Override
        public void doRender(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
            if (!visible)
                return;
            // Hover is recomputed from the button bounds here, since this override draws
            // everything itself and does not call the inherited render.
            isHovered = mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;

            boolean enabled = slotIndex < capacity;
            // With capacity 5, indices 0 to 4 are enabled and index 4 is the boundary, drawn
            // brighter and outlined.
            boolean selectedBoundary = slotIndex == capacity - 1;

            if (enabled) {
                graphics.fill(getX() + 1, getY() + 1, getX() + 17, getY() + 17, selectedBoundary ? 0x6646A85B : 0x263E9B50);
            } else {
                graphics.fill(getX(), getY(), getX() + 16, getY() + 16, draining ? DRAINING_SLOT_OVERLAY : BLOCKED_SLOT_OVERLAY);
            }

            // Only usable slots get the hover highlight, which is layered on top of the green
            // fill.
            if (isHovered && enabled)
                graphics.fill(getX() + 1, getY() + 1, getX() + 17, getY() + 17, 0x44FFFFFF);

            if (!stack.isEmpty()) {
                graphics.renderItem(stack, getX() + 1, getY() + 1);
            } else if (!enabled) {
                // An empty slot outside the capacity shows BLOCKED_MARK in place of an item.
                graphics.drawString(font, BLOCKED_MARK, getX() + 5, getY() + 4, BLOCKED_MARK_COLOR, false);
            }

            if (selectedBoundary) {
                int border = 0xFF4DAE63;
                // Four one-pixel strips make an 18 by 18 outline around the boundary slot.
                graphics.fill(getX(), getY(), getX() + 18, getY() + 1, border);
                graphics.fill(getX(), getY() + 17, getX() + 18, getY() + 18, border);
                graphics.fill(getX(), getY(), getX() + 1, getY() + 18, border);
                graphics.fill(getX() + 17, getY(), getX() + 18, getY() + 18, border);
            }
        }
    }
}
