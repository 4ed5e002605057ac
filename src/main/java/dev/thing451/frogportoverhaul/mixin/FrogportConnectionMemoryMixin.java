/*
 * After every lazy tick of a frogport, records its current target through
 * FrogportConnectionMemory, but only on the server side; on a client level the hook does nothing.
 */
package dev.thing451.frogportoverhaul.mixin;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.connection.FrogportConnectionMemory;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FrogportBlockEntity.class)
public abstract class FrogportConnectionMemoryMixin {
    @Inject(method = "lazyTick", at = @At("TAIL"))
    private void frogportOverhaul$captureConnectionMemory(CallbackInfo callbackInfo) {
        FrogportBlockEntity frogport = (FrogportBlockEntity) (Object) this;
        // The pattern match both filters out client levels and yields the ServerLevel that
        // captureCurrentTarget needs.
        if (frogport.getLevel() instanceof ServerLevel level) {
            FrogportConnectionMemory.captureCurrentTarget(level, frogport);
        }
    }
}
