/*
 * Lets levers and buttons stay in place when the block they hang from is a Frogport. At the head
 * of canSurvive, and only for those two block types, it finds the supporting block opposite the
 * connected direction and forces true when that block is a FrogportBlock. Any other case falls
 * through to the normal survival check.
 */
package dev.thing451.frogportoverhaul.mixin;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(FaceAttachedHorizontalDirectionalBlock.class)
public abstract class FaceAttachedHorizontalDirectionalBlockMixin {
    /**
     * Mixin binds this shadow stub to the target class's own method, so its body never runs.
     */
    @Shadow
    protected static Direction getConnectedDirection(BlockState state) {
        throw new AssertionError();
    }

    @Inject(method = "canSurvive", at = @At("HEAD"), cancellable = true)
    private void frogportOverhaul$allowControlsOnFrogports(BlockState state, LevelReader level, BlockPos pos,
                                                           CallbackInfoReturnable<Boolean> callbackInfo) {
        if (!(state.getBlock() instanceof LeverBlock) && !(state.getBlock() instanceof ButtonBlock)) {
            return;
        }

        Direction connectedDirection = getConnectedDirection(state);
        // Example: a button on a floor face has connected direction UP, so the support checked is
        // the block below it.
        BlockPos supportPos = pos.relative(connectedDirection.getOpposite());
        if (level.getBlockState(supportPos).getBlock() instanceof FrogportBlock) {
            // This hook only ever forces true; a support that is not a frogport leaves the vanilla
            // result untouched.
            callbackInfo.setReturnValue(true);
        }
    }
}
