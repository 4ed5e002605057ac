/*
 * Client event hooks for the frogport retarget session and per-tick client UI state. While a
 * session is active, the attack key confirms the lift currently selected by Create's chain
 * conveyor handler, and the use key or Escape cancels the session. Each tick refreshes the tooltip
 * modifier state and screen height, advances the session and runs the faulted-frogport
 * inspected-link rendering. Logging out clears both session and tooltip state so none of it
 * carries into the next connection.
 */
package dev.thing451.frogportoverhaul.client;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorInteractionHandler;

import dev.thing451.frogportoverhaul.FrogportOverhaul;
import dev.thing451.frogportoverhaul.tooltip.FrogportTooltipView;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = FrogportOverhaul.MOD_ID, value = Dist.CLIENT)
public final class ClientFrogportRetargetEvents {
    private ClientFrogportRetargetEvents() {
    }

    @SubscribeEvent
    public static void onInteractionInput(InputEvent.InteractionKeyMappingTriggered event) {
        if (!ClientFrogportRetargetSession.isActive()) {
            return;
        }

        if (event.isAttack()) {
            // Attack is cancelled even when no lift is selected, so clicks do nothing else during
            // a session; the hand still swings.
            event.setCanceled(true);
            event.setSwingHand(true);
            if (ChainConveyorInteractionHandler.selectedLift != null) {
                ClientFrogportRetargetSession.confirmSelectedTarget();
            }
            return;
        }

        if (event.isUseItem()) {
            // Right-click is consumed here so it ends the session instead of using the held item.
            event.setCanceled(true);
            ClientFrogportRetargetSession.cancel("frogport_overhaul.retarget.cancelled");
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        MoveLinkInstructionOverlay.render(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // Falls back to a height of 240 when there is no window.
        int screenHeight = minecraft.getWindow() == null ? 240 : minecraft.getWindow().getGuiScaledHeight();
        FrogportTooltipView.updateClientState(Screen.hasShiftDown(), Screen.hasControlDown(), screenHeight);
        ClientFrogportRetargetSession.tick();
        FaultedFrogportVisuals.renderInspectedLastKnownLink();
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Only the initial Escape press cancels; repeat and release events are ignored.
        if (ClientFrogportRetargetSession.isActive()
                && event.getAction() == GLFW.GLFW_PRESS
                && event.getKey() == GLFW.GLFW_KEY_ESCAPE) {
            ClientFrogportRetargetSession.cancel("frogport_overhaul.retarget.cancelled");
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientFrogportRetargetSession.clear();
        FrogportTooltipView.clearClientState();
    }
}
