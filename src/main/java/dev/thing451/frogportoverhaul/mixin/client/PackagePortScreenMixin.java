/*
 * Extends Create's package port screen with frogport-only controls: a receive-only mode button, a
 * move-link button, auto-link and re-link buttons, and buttons that open redstone and capacity
 * sub-screens. init builds the controls and reads starting state from the block entity.
 * containerTick then refreshes visibility from config and highlights from block entity state, and
 * renderBg shades slots past the configured capacity. The chosen base mode is kept in
 * selectedMode, which stays null on non-frogport ports so every hook skips them. On close, the
 * HEAD hook of removed sets Create's two buttons to the effective mode, and the TAIL hook sends
 * the chosen base mode to the server.
 */
package dev.thing451.frogportoverhaul.mixin.client;

import com.simibubi.create.content.logistics.box.PackageStyles;
import com.simibubi.create.content.logistics.packagePort.PackagePortMenu;
import com.simibubi.create.content.logistics.packagePort.PackagePortScreen;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.foundation.gui.AllGuiTextures;
import com.simibubi.create.foundation.gui.AllIcons;
import com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen;
import com.simibubi.create.foundation.gui.widget.IconButton;

import dev.thing451.frogportoverhaul.capacity.FrogportCapacityController;
import dev.thing451.frogportoverhaul.client.ClientFrogportRetargetSession;
import dev.thing451.frogportoverhaul.client.FrogportCapacityScreen;
import dev.thing451.frogportoverhaul.client.FrogportItemIconButton;
import dev.thing451.frogportoverhaul.client.FrogportOverhaulIcons;
import dev.thing451.frogportoverhaul.client.FrogportRedstoneScreen;
import dev.thing451.frogportoverhaul.config.FrogportOverhaulConfig;
import dev.thing451.frogportoverhaul.connection.FrogportConnectionAction;
import dev.thing451.frogportoverhaul.connection.FrogportConnectionInspector;
import dev.thing451.frogportoverhaul.connection.FrogportConnectionState;
import dev.thing451.frogportoverhaul.connection.FrogportConnectionStatus;
import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;
import dev.thing451.frogportoverhaul.network.FrogportConnectionControlPayload;
import dev.thing451.frogportoverhaul.network.SetFrogportModePayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PackagePortScreen.class)
public abstract class PackagePortScreenMixin extends AbstractSimiContainerScreen<PackagePortMenu> {
    private static final int FROGPORT_OVERHAUL$BUTTON_STEP = 18;
    /**
     * The three left-side buttons sit one 18 px step apart (73, 91, 109) on the same row as
     * Create's mode buttons.
     */
    private static final int FROGPORT_OVERHAUL$RECEIVE_ONLY_X_OFFSET = 73;
    private static final int FROGPORT_OVERHAUL$MOVE_LINK_X_OFFSET = 91;
    private static final int FROGPORT_OVERHAUL$CONTEXT_LINK_X_OFFSET = 109;
    private static final int FROGPORT_OVERHAUL$REDSTONE_RIGHT_OFFSET = 56;
    /**
     * Evaluates to 18 * 4 + 8 = 80 px in from the background's right edge, so the capacity button
     * sits 24 px left of the redstone button at 56 px.
     */
    private static final int FROGPORT_OVERHAUL$CAPACITY_RIGHT_OFFSET = FROGPORT_OVERHAUL$BUTTON_STEP * 4 + 8;

    @Shadow
    private IconButton acceptPackages;

    @Shadow
    private IconButton dontAcceptPackages;

    @Unique
    private IconButton frogportOverhaul$receiveOnlyButton;

    @Unique
    private IconButton frogportOverhaul$moveLinkButton;

    @Unique
    private IconButton frogportOverhaul$autoLinkButton;

    @Unique
    private IconButton frogportOverhaul$reLinkButton;

    @Unique
    private IconButton frogportOverhaul$redstoneButton;

    @Unique
    private IconButton frogportOverhaul$capacityButton;

    /**
     * Null until init finds a frogport; the update and removed hooks treat null as "not a frogport
     * screen" and return early.
     */
    @Unique
    private FrogportOperationMode frogportOverhaul$selectedMode;

    /**
     * Cached copy, refreshed every container tick, so that removed can compute the effective mode
     * without another lookup.
     */
    @Unique
    private FrogportRedstoneAction frogportOverhaul$redstoneAction = FrogportRedstoneAction.DISABLED;

    protected PackagePortScreenMixin(PackagePortMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void frogportOverhaul$addControls(CallbackInfo callbackInfo) {
        // Other package port holders keep Create's behaviour, and all the unique button fields
        // stay null, which the null checks in later hooks rely on.
        if (!(menu.contentHolder instanceof FrogportBlockEntity frogport)) {
            return;
        }

        // Without overhaul data the mode is rebuilt from Create's acceptsPackages flag, and the
        // redstone action falls back to DISABLED.
        FrogportOverhaulData data = frogport instanceof FrogportOverhaulData overhaulData ? overhaulData : null;
        frogportOverhaul$selectedMode = data == null
                ? FrogportOperationMode.fromState(frogport.acceptsPackages, true)
                : data.frogportOverhaul$getBaseMode();
        frogportOverhaul$redstoneAction = data == null ? FrogportRedstoneAction.DISABLED : data.frogportOverhaul$getRedstoneAction();
        // Routing Create's two buttons through selectMode makes all three mode buttons write the
        // same field and refresh the same highlights.
        acceptPackages.withCallback(() -> frogportOverhaul$selectMode(FrogportOperationMode.SEND_AND_RECEIVE));
        dontAcceptPackages.withCallback(() -> frogportOverhaul$selectMode(FrogportOperationMode.SEND_ONLY));

        // Every added button shares this row, 24 px above the bottom of the frogport background
        // texture.
        int buttonY = topPos + AllGuiTextures.FROGPORT_BG.getHeight() - 24;
        frogportOverhaul$receiveOnlyButton = new IconButton(
                leftPos + FROGPORT_OVERHAUL$RECEIVE_ONLY_X_OFFSET,
                buttonY,
                FrogportOverhaulIcons.I_RECEIVE_ONLY);
        frogportOverhaul$receiveOnlyButton.setToolTip(Component.translatable("frogport_overhaul.gui.receive_only"));
        frogportOverhaul$receiveOnlyButton.withCallback(() -> frogportOverhaul$selectMode(FrogportOperationMode.RECEIVE_ONLY));
        addRenderableWidget(frogportOverhaul$receiveOnlyButton);

        frogportOverhaul$moveLinkButton = new IconButton(
                leftPos + FROGPORT_OVERHAUL$MOVE_LINK_X_OFFSET,
                buttonY,
                AllIcons.I_MOVE_GAUGE);
        frogportOverhaul$moveLinkButton.setToolTip(Component.translatable("frogport_overhaul.gui.move_link"));
        frogportOverhaul$moveLinkButton.withCallback(() -> frogportOverhaul$beginMoveLink(frogport));
        addRenderableWidget(frogportOverhaul$moveLinkButton);

        // Auto-link and re-link share a position; only one is visible at a time.
        frogportOverhaul$autoLinkButton = new IconButton(
                leftPos + FROGPORT_OVERHAUL$CONTEXT_LINK_X_OFFSET,
                buttonY,
                AllIcons.I_CONFIG_NEXT);
        frogportOverhaul$autoLinkButton.setToolTip(Component.translatable("frogport_overhaul.gui.auto_link"));
        frogportOverhaul$autoLinkButton.withCallback(() -> frogportOverhaul$performConnectionAction(frogport, FrogportConnectionAction.AUTO_CONNECT));
        addRenderableWidget(frogportOverhaul$autoLinkButton);

        frogportOverhaul$reLinkButton = new IconButton(
                leftPos + FROGPORT_OVERHAUL$CONTEXT_LINK_X_OFFSET,
                buttonY,
                AllIcons.I_REFRESH);
        frogportOverhaul$reLinkButton.setToolTip(Component.translatable("frogport_overhaul.gui.re_link"));
        frogportOverhaul$reLinkButton.withCallback(() -> frogportOverhaul$performConnectionAction(frogport, FrogportConnectionAction.RETRY_SAVED_LINK));
        addRenderableWidget(frogportOverhaul$reLinkButton);

        // Measured from the background's right edge rather than leftPos plus a fixed offset, so it
        // tracks the texture width.
        frogportOverhaul$redstoneButton = new FrogportItemIconButton(
                leftPos + AllGuiTextures.FROGPORT_BG.getWidth() - FROGPORT_OVERHAUL$REDSTONE_RIGHT_OFFSET,
                buttonY,
                new ItemStack(Items.REDSTONE_TORCH));
        frogportOverhaul$redstoneButton.setToolTip(Component.translatable("frogport_overhaul.gui.redstone_control"));
        frogportOverhaul$redstoneButton.withCallback(() -> frogportOverhaul$openRedstoneScreen(frogport));
        addRenderableWidget(frogportOverhaul$redstoneButton);

        frogportOverhaul$capacityButton = new FrogportItemIconButton(
                leftPos + AllGuiTextures.FROGPORT_BG.getWidth() - FROGPORT_OVERHAUL$CAPACITY_RIGHT_OFFSET,
                buttonY,
                PackageStyles.getDefaultBox());
        frogportOverhaul$capacityButton.setToolTip(Component.translatable("frogport_overhaul.gui.package_capacity"));
        frogportOverhaul$capacityButton.withCallback(() -> frogportOverhaul$openCapacityScreen(frogport));
        addRenderableWidget(frogportOverhaul$capacityButton);

        // Runs the same refreshes as containerTick once, so highlights and link buttons are
        // already correct on the first rendered frame.
        frogportOverhaul$updateModeButtons();
        frogportOverhaul$updateConnectionButtons(frogport);
        frogportOverhaul$updateRedstoneButton();
        frogportOverhaul$updateCapacityButton();
    }

    @Inject(method = "containerTick", at = @At("TAIL"))
    private void frogportOverhaul$updateControls(CallbackInfo callbackInfo) {
        boolean frogportScreen = menu.contentHolder instanceof FrogportBlockEntity;
        // Mode buttons have no config toggle; they are shown whenever the holder is a frogport.
        boolean modeConfiguration = frogportScreen;
        boolean moveLink = frogportScreen && FrogportOverhaulConfig.moveLinkEnabled();
        boolean redstoneConfiguration = frogportScreen && FrogportOverhaulConfig.redstoneConfigurationEnabled();
        boolean capacityConfiguration = frogportScreen && FrogportOverhaulConfig.capacityConfigurationEnabled();
        // Create's buttons are only forced here on frogport screens, leaving other package ports'
        // button state alone.
        if (frogportScreen) {
            acceptPackages.visible = modeConfiguration;
            acceptPackages.active = modeConfiguration;
            dontAcceptPackages.visible = modeConfiguration;
            dontAcceptPackages.active = modeConfiguration;
        }
        // Null checks cover non-frogport screens, where init returned before creating these
        // buttons.
        if (frogportOverhaul$receiveOnlyButton != null) {
            frogportOverhaul$receiveOnlyButton.visible = modeConfiguration;
            frogportOverhaul$receiveOnlyButton.active = modeConfiguration;
        }
        if (frogportOverhaul$moveLinkButton != null) {
            frogportOverhaul$moveLinkButton.visible = moveLink;
            frogportOverhaul$moveLinkButton.active = moveLink;
        }
        if (frogportOverhaul$redstoneButton != null) {
            frogportOverhaul$redstoneButton.visible = redstoneConfiguration;
            frogportOverhaul$redstoneButton.active = redstoneConfiguration;
        }
        if (frogportOverhaul$capacityButton != null) {
            frogportOverhaul$capacityButton.visible = capacityConfiguration;
            frogportOverhaul$capacityButton.active = capacityConfiguration;
        }
        // Keeps the cached action current so the close hook uses the value the client last saw.
        if (menu.contentHolder instanceof FrogportOverhaulData data) {
            frogportOverhaul$redstoneAction = data.frogportOverhaul$getRedstoneAction();
        }
        frogportOverhaul$updateModeButtons();
        if (menu.contentHolder instanceof FrogportBlockEntity frogport) {
            frogportOverhaul$updateConnectionButtons(frogport);
        }
        frogportOverhaul$updateRedstoneButton();
        frogportOverhaul$updateCapacityButton();
    }

    @Inject(method = "renderBg", at = @At("TAIL"))
    private void frogportOverhaul$renderBlockedSlots(GuiGraphics graphics, float partialTick, int mouseX, int mouseY, CallbackInfo callbackInfo) {
        if (!(menu.contentHolder instanceof FrogportBlockEntity frogport)) {
            return;
        }

        // Shade slots beyond the configured capacity; occupied ones are still draining.
        int usableSlots = FrogportCapacityController.usableSlots(frogport);
        // Walks from the first blocked slot up to TOTAL_SLOTS in a 9-column grid of 18 px cells
        // starting at (27, 9); slot 10 gives row 1, column 1, drawn at leftPos + 45, topPos + 27.
        // If usableSlots is already TOTAL_SLOTS, nothing is drawn.
        for (int slot = usableSlots; slot < FrogportCapacityController.TOTAL_SLOTS; slot++) {
            int row = slot / 9;
            int column = slot % 9;
            int slotX = leftPos + 27 + column * 18;
            int slotY = topPos + 9 + row * 18;
            boolean draining = !frogport.inventory.getStackInSlot(slot).isEmpty();
            // Occupied blocked slots get one translucent fill; empty blocked slots get a different
            // fill plus a drawn "×" mark.
            graphics.fill(slotX, slotY, slotX + 16, slotY + 16, draining ? 0x885C3B16 : 0xAA1F2028);
            if (!draining) {
                graphics.drawString(font, "\u00d7", slotX + 5, slotY + 4, 0xCC6B6B, false);
            }
        }
    }

    // Set Create's own buttons so the packet it sends on close reflects the effective mode.
    @Inject(method = "removed", at = @At("HEAD"))
    private void frogportOverhaul$prepareCreatePacket(CallbackInfo callbackInfo) {
        // Skips non-frogport screens, where no mode was ever selected.
        if (frogportOverhaul$selectedMode == null) {
            return;
        }

        FrogportOperationMode effective = frogportOverhaul$selectedMode;
        if (menu.contentHolder instanceof FrogportOverhaulData data) {
            // With overhaul data, the redstone action maps the selected mode and current powered
            // state to the mode actually in effect; without it, the selected mode is used
            // unchanged.
            effective = frogportOverhaul$redstoneAction.effectiveMode(frogportOverhaul$selectedMode, data.frogportOverhaul$isRedstonePowered());
        }
        // Exactly one of Create's two buttons ends up green, chosen by whether the effective mode
        // receives packages.
        acceptPackages.green = effective.receivesPackages();
        dontAcceptPackages.green = !effective.receivesPackages();
    }

    @Inject(method = "removed", at = @At("TAIL"))
    private void frogportOverhaul$sendModePacket(CallbackInfo callbackInfo) {
        if (frogportOverhaul$selectedMode == null || !(menu.contentHolder instanceof FrogportBlockEntity)) {
            return;
        }

        // Runs after Create's own close logic and sends the base selected mode, not the
        // redstone-adjusted one, so the server keeps the player's choice separate from the
        // redstone effect.
        PacketDistributor.sendToServer(SetFrogportModePayload.create(
                menu.contentHolder.getBlockPos().immutable(),
                frogportOverhaul$selectedMode));
    }

    @Unique
    private void frogportOverhaul$beginMoveLink(FrogportBlockEntity frogport) {
        // The config is checked again on click, not only through button visibility.
        if (minecraft == null || !FrogportOverhaulConfig.moveLinkEnabled()) {
            return;
        }
        if (minecraft.player != null) {
            // The container is closed before the retarget session starts with an immutable copy of
            // the port's position.
            minecraft.player.closeContainer();
            ClientFrogportRetargetSession.begin(frogport.getBlockPos().immutable());
        }
    }

    @Unique
    private void frogportOverhaul$performConnectionAction(FrogportBlockEntity frogport, FrogportConnectionAction action) {
        // Each connection action has its own config gate; a disabled action sends nothing.
        if (!FrogportOverhaulConfig.connectionActionEnabled(action)) {
            return;
        }
        // The server receives only the port position and the action, and the status is re-read on
        // later ticks.
        PacketDistributor.sendToServer(FrogportConnectionControlPayload.create(frogport.getBlockPos().immutable(), action));
    }

    @Unique
    private void frogportOverhaul$updateConnectionButtons(FrogportBlockEntity frogport) {
        if (frogportOverhaul$autoLinkButton == null || frogportOverhaul$reLinkButton == null) {
            return;
        }

        // A missing level yields a null status, which counts as disconnected below.
        FrogportConnectionStatus status = frogport.getLevel() == null
                ? null
                : FrogportConnectionInspector.inspectStatusClient(frogport.getLevel(), frogport);
        boolean disconnected = status == null || status.state() != FrogportConnectionState.CONNECTED;
        FrogportOverhaulData data = frogport instanceof FrogportOverhaulData overhaulData ? overhaulData : null;
        boolean hasSavedLink = data != null && data.frogportOverhaul$hasIntendedConnection();
        // Without overhaul data there is no saved link and the failure count is 0, so only
        // auto-link can appear.
        int failedReLinks = data == null ? 0 : data.frogportOverhaul$getManualSavedReconnectFailures();
        int failureLimit = FrogportOverhaulConfig.relinkAttemptsBeforeAutoLink();

        // Offer re-link while the saved link may still work; fall back to auto-link otherwise.
        boolean showReLink = disconnected
                && hasSavedLink
                && FrogportOverhaulConfig.retrySavedLinkEnabled()
                && failedReLinks < failureLimit;
        boolean showAutoLink = disconnected
                && FrogportOverhaulConfig.autoConnectEnabled()
                && (!hasSavedLink
                || !FrogportOverhaulConfig.retrySavedLinkEnabled()
                || failedReLinks >= failureLimit);

        frogportOverhaul$reLinkButton.visible = showReLink;
        frogportOverhaul$reLinkButton.active = showReLink;
        frogportOverhaul$autoLinkButton.visible = showAutoLink;
        frogportOverhaul$autoLinkButton.active = showAutoLink;
    }

    @Unique
    private void frogportOverhaul$openRedstoneScreen(FrogportBlockEntity frogport) {
        if (minecraft == null || !FrogportOverhaulConfig.redstoneConfigurationEnabled()) {
            return;
        }
        FrogportOverhaulData data = frogport instanceof FrogportOverhaulData overhaulData ? overhaulData : null;
        // This screen is passed in as the parent. The sub-screen receives a snapshot of the
        // position, redstone action, selected mode, powered state and signal, with DISABLED, false
        // and 0 used when overhaul data is absent.
        minecraft.setScreen(new FrogportRedstoneScreen(
                (PackagePortScreen) (Object) this,
                frogport.getBlockPos(),
                data == null ? FrogportRedstoneAction.DISABLED : data.frogportOverhaul$getRedstoneAction(),
                frogportOverhaul$selectedMode,
                data != null && data.frogportOverhaul$isRedstonePowered(),
                data == null ? 0 : data.frogportOverhaul$getRedstoneSignal()));
    }

    @Unique
    private void frogportOverhaul$openCapacityScreen(FrogportBlockEntity frogport) {
        if (minecraft == null || !FrogportOverhaulConfig.capacityConfigurationEnabled()) {
            return;
        }
        // The capacity screen starts from the current usable slot count and keeps this screen as
        // its parent.
        minecraft.setScreen(new FrogportCapacityScreen(
                (PackagePortScreen) (Object) this,
                frogport.getBlockPos(),
                FrogportCapacityController.usableSlots(frogport)));
    }

    @Unique
    private void frogportOverhaul$selectMode(FrogportOperationMode mode) {
        // Only the client field changes here; the server learns the mode when the screen is
        // removed.
        frogportOverhaul$selectedMode = mode;
        frogportOverhaul$updateModeButtons();
    }

    @Unique
    private void frogportOverhaul$updateModeButtons() {
        // Before a frogport has been found there is nothing to highlight, and Create's buttons
        // keep their own state.
        if (frogportOverhaul$selectedMode == null) {
            return;
        }
        // At most one of the three buttons is green; if the mode is none of these three, none is
        // highlighted.
        acceptPackages.green = frogportOverhaul$selectedMode == FrogportOperationMode.SEND_AND_RECEIVE;
        dontAcceptPackages.green = frogportOverhaul$selectedMode == FrogportOperationMode.SEND_ONLY;
        if (frogportOverhaul$receiveOnlyButton != null) {
            frogportOverhaul$receiveOnlyButton.green = frogportOverhaul$selectedMode == FrogportOperationMode.RECEIVE_ONLY;
        }
    }

    @Unique
    private void frogportOverhaul$updateCapacityButton() {
        if (frogportOverhaul$capacityButton == null) {
            return;
        }
        if (menu.contentHolder instanceof FrogportBlockEntity frogport) {
            // Green signals a reduced capacity, that is, fewer usable slots than TOTAL_SLOTS.
            frogportOverhaul$capacityButton.green = FrogportCapacityController.usableSlots(frogport) < FrogportCapacityController.TOTAL_SLOTS;
        } else {
            frogportOverhaul$capacityButton.green = false;
        }
    }

    @Unique
    private void frogportOverhaul$updateRedstoneButton() {
        if (frogportOverhaul$redstoneButton == null) {
            return;
        }
        if (menu.contentHolder instanceof FrogportOverhaulData data) {
            // Green while the block entity reports an active redstone override.
            frogportOverhaul$redstoneButton.green = data.frogportOverhaul$isRedstoneOverrideActive();
        } else {
            frogportOverhaul$redstoneButton.green = false;
        }
    }
}
