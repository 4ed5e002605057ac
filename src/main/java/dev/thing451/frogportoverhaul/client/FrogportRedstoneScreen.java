/*
 * Shows a client-side screen that reuses the parent package port screen's menu so the player can
 * pick one redstone action for the frogport at a fixed position. Each call to init rebuilds all
 * widgets: one button per action, plus a back button and a confirm button. The chosen action lives
 * in selectedAction, and the matching button is marked green. Because the menu object is shared
 * with the parent, its slots are swapped for inert wrappers while this screen is open. Every exit
 * path restores the original slots before the parent is shown again. Confirming writes the action
 * to the local block entity when it supports it, sends it to the server, then returns.
 */
package dev.thing451.frogportoverhaul.client;

import com.simibubi.create.content.logistics.packagePort.PackagePortScreen;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.widget.IconButton;

import dev.thing451.frogportoverhaul.FrogportOverhaul;
import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;
import dev.thing451.frogportoverhaul.network.SetFrogportRedstoneActionPayload;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FrogportRedstoneScreen extends PackagePortScreen {
    private static final int GUI_WIDTH = 220;
    private static final int CONTENT_PANE_WIDTH = 210;
    private static final int SMOOTH_PANEL_X = 2;
    private static final int SMOOTH_PANEL_Y = 2;
    /**
     * 210 minus a 2-pixel inset on each side gives a 206-pixel panel width.
     */
    private static final int SMOOTH_PANEL_WIDTH = CONTENT_PANE_WIDTH - SMOOTH_PANEL_X * 2;
    private static final int SMOOTH_PANEL_HEIGHT = 50;
    private static final int ACTION_BUTTON_SIZE = 18;
    private static final int ACTION_BUTTON_COUNT = 5;
    /**
     * One button width (18) plus a 2-pixel gap, so button n starts 20n pixels after the first.
     */
    private static final int ACTION_BUTTON_STEP = 20;
    /**
     * Five 18-pixel buttons with four 2-pixel gaps between them make 98 pixels.
     */
    private static final int ACTION_ROW_WIDTH = ACTION_BUTTON_COUNT * ACTION_BUTTON_SIZE + (ACTION_BUTTON_COUNT - 1) * 2;
    private static final int ACTION_BUTTON_START_X = 58;
    private static final int ACTION_BUTTON_Y = 18;
    private static final int TOOLBAR_Y = 58;
    /**
     * Works out to 37 and is used as the x offset of the selected action's name on the toolbar
     * row.
     */
    private static final int MAIN_BUTTON_START_X = ACTION_BUTTON_START_X - 21;
    private static final int CREATE_TEXT_COLOR = 0x3D3C48;
    private static final ResourceLocation SMOOTH_PANEL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath(FrogportOverhaul.MOD_ID, "textures/gui/redstone_smooth_panel.png");

    /**
     * The parent supplies the menu and is the screen shown again on every exit.
     */
    private final PackagePortScreen parent;
    private final BlockPos frogportPos;
    private final Map<FrogportRedstoneAction, IconButton> actionButtons = new EnumMap<>(FrogportRedstoneAction.class);
    private final List<IconButton> tooltipButtons = new ArrayList<>();
    /**
     * Holds the real slots while the menu's list contains wrappers, so they can be put back at the
     * same indices.
     */
    private final List<Slot> originalMenuSlots = new ArrayList<>();
    private FrogportRedstoneAction selectedAction;
    /**
     * Guards against wrapping twice, which would store wrappers as the "originals", and against
     * restoring when nothing was swapped.
     */
    private boolean menuSlotsSuppressed;
    private int guiLeft;
    private int guiTop;
    private IconButton backButton;
    private IconButton confirmButton;

    public FrogportRedstoneScreen(
            PackagePortScreen parent,
            BlockPos frogportPos,
            FrogportRedstoneAction selectedAction,
            FrogportOperationMode baseMode,
            boolean powered,
            int signal
    ) {
        // The parent's menu is passed in, so this screen and the parent work on the same slot
        // list, which is why the slots must be restored before leaving.
        super(parent.getMenu(), Minecraft.getInstance().player.getInventory(),
                Component.translatable("frogport_overhaul.gui.redstone_control"));

        this.parent = parent;
        // Stores an immutable copy, so a mutable position passed in cannot later change which
        // frogport this screen targets.
        this.frogportPos = frogportPos.immutable();
        this.selectedAction = selectedAction;
    }

    @Override
    protected void init() {
        actionButtons.clear();
        tooltipButtons.clear();
        // Init can run again, for example on resize, so the real slots are put back first and
        // super.init works on them rather than on wrappers.
        restoreMenuSlots();

        super.init();

        suppressMenuSlots();
        // Removes whatever super.init added, leaving only the buttons created below.
        clearWidgets();
        // leftPos and topPos are computed by super.init, so they are read only after it returns.
        guiLeft = leftPos;
        guiTop = topPos;
        int index = 0;
        for (FrogportRedstoneAction action : FrogportRedstoneAction.values()) {
            // Buttons go left to right in enum order; for example, the third action (index 2) sits
            // at guiLeft + 58 + 40 = guiLeft + 98.
            IconButton button = new IconButton(guiLeft + ACTION_BUTTON_START_X + index * ACTION_BUTTON_STEP, guiTop + ACTION_BUTTON_Y, iconForAction(action));
            button.withCallback(() -> selectAction(action));
            setActionTooltip(button, action);
            addIconButton(button);
            actionButtons.put(action, button);
            index++;
        }

        // Sits at x 163 and the confirm button at 187, 24 pixels apart, on the toolbar row below
        // the action buttons.
        backButton = new IconButton(guiLeft + GUI_WIDTH - 57, guiTop + TOOLBAR_Y, AllIcons.I_CONFIG_BACK);
        backButton.withCallback(this::returnToParent);
        setTooltip(backButton, Component.translatable("frogport_overhaul.gui.back_without_saving"),
                Component.translatable("frogport_overhaul.gui.back_without_saving.description").withStyle(ChatFormatting.GRAY));
        addIconButton(backButton);

        confirmButton = new IconButton(guiLeft + GUI_WIDTH - 33, guiTop + TOOLBAR_Y, AllIcons.I_CONFIRM);
        confirmButton.withCallback(this::saveAndReturn);
        setTooltip(confirmButton, Component.translatable("frogport_overhaul.gui.apply_and_return"),
                Component.translatable("frogport_overhaul.gui.apply_and_return.description").withStyle(ChatFormatting.GRAY));
        addIconButton(confirmButton);

        // Highlights the action passed to the constructor, or the last selected one when init
        // reruns.
        updateVisualState();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);

        // The header is drawn directly above the GUI origin, offset upward by its own height.
        AllGuiTextures.FROGPORT_HEADER.render(graphics, guiLeft, guiTop - AllGuiTextures.FROGPORT_HEADER.getHeight());
        AllGuiTextures.FROGPORT_BG.render(graphics, guiLeft, guiTop);

        // The drawn size equals the declared texture size, so the whole 206x50 image is drawn 1:1
        // with no tiling or scaling.
        graphics.blit(
                SMOOTH_PANEL_TEXTURE,
                guiLeft + SMOOTH_PANEL_X,
                guiTop + SMOOTH_PANEL_Y,
                0,
                0.0F,
                0.0F,
                SMOOTH_PANEL_WIDTH,
                SMOOTH_PANEL_HEIGHT,
                SMOOTH_PANEL_WIDTH,
                SMOOTH_PANEL_HEIGHT
        );

        // The title is drawn 11 pixels above guiTop, inside the header strip.
        drawCreateCenteredText(graphics, title, guiTop - 11);
        graphics.drawString(font, Component.translatable(selectedAction.translationKey()), guiLeft + MAIN_BUTTON_START_X,
                guiTop + TOOLBAR_Y + 5, CREATE_TEXT_COLOR, false);
    }

    private void drawCreateCenteredText(GuiGraphics graphics, Component text, int y) {
        // Centers across the full 220-pixel width; for example, a 100-pixel-wide text starts at
        // guiLeft + 60.
        graphics.drawString(font, text, guiLeft + (GUI_WIDTH - font.width(text)) / 2, y, CREATE_TEXT_COLOR, false);
    }

    /**
     * Only changes the local choice; nothing is sent until the confirm button runs saveAndReturn.
     */
    private void selectAction(FrogportRedstoneAction action) {
        selectedAction = action;
        updateVisualState();
    }

    private void updateVisualState() {
        for (Map.Entry<FrogportRedstoneAction, IconButton> entry : actionButtons.entrySet()) {
            // Sets green on exactly the selected button and clears it on all others.
            entry.getValue().green = entry.getKey() == selectedAction;
        }
    }

    private void setActionTooltip(IconButton button, FrogportRedstoneAction action) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(action.translationKey()));
        lines.add(Component.translatable(actionDescriptionKey(action)).withStyle(ChatFormatting.GRAY));
        // IGNORE gets a two-line tooltip; every other action adds a third line with the restore
        // hint.
        if (action != FrogportRedstoneAction.IGNORE) {
            lines.add(Component.translatable("frogport_overhaul.redstone.restore_hint").withStyle(ChatFormatting.DARK_GRAY));
        }
        setTooltip(button, lines.toArray(Component[]::new));
    }

    private static String actionDescriptionKey(FrogportRedstoneAction action) {
        return switch (action) {
            case DISABLED -> "frogport_overhaul.redstone.action.disabled.description";
            case RECEIVE_ONLY -> "frogport_overhaul.redstone.action.receive_only.description";
            case SEND_ONLY -> "frogport_overhaul.redstone.action.send_only.description";
            case SEND_AND_RECEIVE -> "frogport_overhaul.redstone.action.send_and_receive.description";
            case IGNORE -> "frogport_overhaul.redstone.action.ignore.description";
        };
    }

    private static ScreenElement iconForAction(FrogportRedstoneAction action) {
        return switch (action) {
            case DISABLED -> AllIcons.I_DISABLE;
            case RECEIVE_ONLY -> FrogportOverhaulIcons.I_RECEIVE_ONLY;
            case SEND_ONLY -> AllIcons.I_SEND_ONLY;
            case SEND_AND_RECEIVE -> AllIcons.I_SEND_AND_RECEIVE;
            case IGNORE -> AllIcons.I_PASSIVE;
        };
    }

    private void addIconButton(IconButton button) {
        addRenderableWidget(button);
        // Kept in a separate list that init clears along with the action map before rebuilding.
        tooltipButtons.add(button);
    }

    private static void setTooltip(IconButton button, Component... lines) {
        // Clears first, so a later call replaces the tooltip instead of appending to it.
        button.getToolTip().clear();
        for (Component line : lines) {
            button.getToolTip().add(line);
        }
    }

    /**
     * Left empty so no slot contents are drawn from the shared menu.
     */
    @Override
    protected void renderSlot(GuiGraphics graphics, Slot slot) {
    }

    private void suppressMenuSlots() {
        if (menuSlotsSuppressed) {
            return;
        }
        // Copies the originals in order before replacing them index by index, so the same index
        // maps back to the same slot.
        originalMenuSlots.clear();
        originalMenuSlots.addAll(menu.slots);
        for (int slotIndex = 0; slotIndex < menu.slots.size(); slotIndex++) {
            Slot original = menu.slots.get(slotIndex);
            menu.slots.set(slotIndex, new SuppressedSlot(original));
        }
        // Drops any hover reference to a real slot that has just been replaced.
        hoveredSlot = null;
        menuSlotsSuppressed = true;
    }

    private void restoreMenuSlots() {
        if (!menuSlotsSuppressed) {
            return;
        }
        // Uses the smaller size so a change in the slot list length cannot cause an out-of-range
        // write.
        int restoreCount = Math.min(originalMenuSlots.size(), menu.slots.size());
        for (int slotIndex = 0; slotIndex < restoreCount; slotIndex++) {
            menu.slots.set(slotIndex, originalMenuSlots.get(slotIndex));
        }
        originalMenuSlots.clear();
        hoveredSlot = null;
        menuSlotsSuppressed = false;
    }

    /**
     * Stands in for a menu slot: it is placed far off-screen, inactive and not highlightable, yet
     * it still forwards writes to the real slot so updates reach the underlying container.
     */
    private static final class SuppressedSlot extends Slot {
        private final Slot delegate;

        private SuppressedSlot(Slot original) {
            super(original.container, original.getContainerSlot(), -10000, -10000);
            // Copies the menu index so anything that looks slots up by index still matches the
            // original.
            this.index = original.index;
            this.delegate = original;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public boolean isHighlightable() {
            return false;
        }

        @Override
        public void set(ItemStack stack) {
            // Forwards to the wrapped slot, so stacks set while this screen is open land in the
            // real slot.
            delegate.set(stack);
        }

        @Override
        public void setChanged() {
            delegate.setChanged();
        }
    }

    private FrogportBlockEntity currentFrogport() {
        Minecraft minecraft = Minecraft.getInstance();
        // Returns null when there is no level, the position's chunk is not loaded, or the block
        // entity there is not a frogport.
        if (minecraft.level == null || !minecraft.level.isLoaded(frogportPos)) {
            return null;
        }
        return minecraft.level.getBlockEntity(frogportPos) instanceof FrogportBlockEntity frogport ? frogport : null;
    }

    private void saveAndReturn() {
        FrogportBlockEntity frogport = currentFrogport();
        // Updates the client copy immediately when the block entity carries the overhaul data; the
        // packet is sent either way, even if the frogport is not found locally.
        if (frogport instanceof FrogportOverhaulData data) {
            data.frogportOverhaul$setRedstoneAction(selectedAction);
        }
        PacketDistributor.sendToServer(SetFrogportRedstoneActionPayload.create(frogportPos, selectedAction));
        returnToParent();
    }

    private void returnToParent() {
        // Restored before setScreen; the removed() call that follows finds the flag already
        // cleared and does nothing.
        restoreMenuSlots();
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void removed() {
        // Covers exits that do not go through returnToParent, so the shared menu never keeps its
        // wrapper slots.
        restoreMenuSlots();
    }

    @Override
    public void onClose() {
        // Escape goes back to the parent screen without saving instead of closing the container.
        returnToParent();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
