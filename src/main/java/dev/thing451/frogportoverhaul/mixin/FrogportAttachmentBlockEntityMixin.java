/*
 * Makes a frogport push items into, and pull items from, the neighbour on its mount side rather
 * than always the one below. The direction lives in the block state and is read and written
 * through FrogportMountState, and the accessor methods expose it to other code. When a loaded tag
 * carries FrogportAttachmentHelper.NBT_KEY, the direction is held in unique fields. On the next
 * server lazyTick it is copied into the block state, but only if the state still shows the default
 * DOWN.
 */
package dev.thing451.frogportoverhaul.mixin;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.frogport.FrogportAttachmentAccessor;
import dev.thing451.frogportoverhaul.frogport.FrogportAttachmentHelper;
import dev.thing451.frogportoverhaul.frogport.FrogportMountState;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FrogportBlockEntity.class)
public abstract class FrogportAttachmentBlockEntityMixin implements FrogportAttachmentAccessor {
    /**
     * Direction read from the legacy tag; it stays DOWN until one is read or set.
     */
    @Unique
    private Direction frogportOverhaul$legacyAttachmentDirection = Direction.DOWN;

    /**
     * True only between a read that found the legacy key and the next server lazyTick or explicit
     * set.
     */
    @Unique
    private boolean frogportOverhaul$legacyAttachmentPending;

    @Override
    public Direction frogportOverhaul$getAttachmentDirection() {
        FrogportBlockEntity self = (FrogportBlockEntity) (Object) this;
        return FrogportMountState.get(self.getBlockState());
    }

    @Override
    public void frogportOverhaul$setAttachmentDirection(Direction direction) {
        Direction safeDirection = direction == null ? Direction.DOWN : direction;
        frogportOverhaul$legacyAttachmentDirection = safeDirection;
        // Clearing the flag stops a later lazyTick from overwriting the direction just set with
        // the stale tag value.
        frogportOverhaul$legacyAttachmentPending = false;

        FrogportBlockEntity self = (FrogportBlockEntity) (Object) this;
        FrogportMountState.synchronize(self.getLevel(), self.getBlockPos(), safeDirection);
    }

    /**
     * Replaces the Direction.DOWN field read inside tryPushingToAdjacentInventories with the mount
     * direction. With require = 1, Mixin raises an error if no such read is found.
     */
    @Redirect(method = "tryPushingToAdjacentInventories",
            at = @At(value = "FIELD", target = "Lnet/minecraft/core/Direction;DOWN:Lnet/minecraft/core/Direction;"),
            require = 1)
    private Direction frogportOverhaul$useAttachmentForPush() {
        return frogportOverhaul$getAttachmentDirection();
    }

    @Redirect(method = "tryPullingFromOwnAndAdjacentInventories",
            at = @At(value = "FIELD", target = "Lnet/minecraft/core/Direction;DOWN:Lnet/minecraft/core/Direction;"),
            require = 1)
    private Direction frogportOverhaul$useAttachmentForPull() {
        return frogportOverhaul$getAttachmentDirection();
    }

    // Older saves stored the mount direction in block entity NBT; it is moved into the block state on a later tick
    @Inject(method = "read", at = @At("TAIL"))
    private void frogportOverhaul$readAttachmentDirection(CompoundTag tag, HolderLookup.Provider registries,
                                                          boolean clientPacket, CallbackInfo ci) {
        if (!tag.contains(FrogportAttachmentHelper.NBT_KEY)) {
            // A tag without the key also clears a pending flag left by an earlier read.
            frogportOverhaul$legacyAttachmentPending = false;
            return;
        }

        frogportOverhaul$legacyAttachmentDirection = Direction.from3DDataValue(tag.getByte(FrogportAttachmentHelper.NBT_KEY));
        frogportOverhaul$legacyAttachmentPending = true;
    }

    @Inject(method = "lazyTick", at = @At("HEAD"))
    private void frogportOverhaul$migrateLegacyMountState(CallbackInfo ci) {
        FrogportBlockEntity self = (FrogportBlockEntity) (Object) this;
        // Migration writes to the level, so it runs only on the server with a level attached.
        if (self.getLevel() == null || self.getLevel().isClientSide()) {
            return;
        }

        if (frogportOverhaul$legacyAttachmentPending) {
            Direction stateDirection = FrogportMountState.get(self.getBlockState());
            // A state direction other than DOWN is kept as is, and a legacy DOWN matches the
            // default, so there is nothing to write. Example: state DOWN with legacy NORTH becomes
            // NORTH, while state EAST with legacy NORTH stays EAST.
            if (stateDirection == Direction.DOWN && frogportOverhaul$legacyAttachmentDirection != Direction.DOWN) {
                FrogportMountState.synchronize(self.getLevel(), self.getBlockPos(),
                        frogportOverhaul$legacyAttachmentDirection);
            }
            // The flag is cleared whether or not a write happened, so migration is attempted at
            // most once per load.
            frogportOverhaul$legacyAttachmentPending = false;
        }
    }
}
