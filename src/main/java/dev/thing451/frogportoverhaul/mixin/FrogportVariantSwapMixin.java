/*
 * Cancels the frogport block's removal handling whenever the block replacing it is also a
 * FrogportBlock. Swapping one frogport variant for another therefore skips everything onRemove
 * would do, base-class removal logic included. Any other replacement, including air, runs the
 * method normally.
 */
package dev.thing451.frogportoverhaul.mixin;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FrogportBlock.class)
public abstract class FrogportVariantSwapMixin {
    @Inject(method = "onRemove", at = @At("HEAD"), cancellable = true)
    private void frogportOverhaul$preserveVariantSwap(BlockState oldState, Level level, BlockPos pos, BlockState newState, boolean movedByPiston, CallbackInfo ci) {
        if (newState.getBlock() instanceof FrogportBlock) {
            ci.cancel();
        }
    }
}
