/*
 * Hooks the chain conveyor interaction handler on the client so that a frogport retarget session
 * can reuse it. While a session is active, the handler's activity check reports true, and each
 * client tick then ends by drawing the session's preview.
 */
package dev.thing451.frogportoverhaul.mixin.client;

import com.simibubi.create.content.kinetics.chainConveyor.ChainConveyorInteractionHandler;

import dev.thing451.frogportoverhaul.client.ClientFrogportRetargetSession;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChainConveyorInteractionHandler.class)
public abstract class ChainConveyorInteractionHandlerMixin {
    @Inject(method = "isActive", at = @At("RETURN"), cancellable = true)
    private static void frogportOverhaul$activateRetargetScanner(CallbackInfoReturnable<Boolean> callbackInfo) {
        if (ClientFrogportRetargetSession.isActive()) {
            // This only ever forces true. When no session is active, the handler's own return
            // value passes through unchanged.
            callbackInfo.setReturnValue(true);
        }
    }

    @Inject(method = "clientTick", at = @At("TAIL"))
    private static void frogportOverhaul$renderRetargetPreview(CallbackInfo callbackInfo) {
        // This runs at the tail of every client tick, after the handler's own work, whether or not
        // a session is active.
        ClientFrogportRetargetSession.renderPreview();
    }
}
