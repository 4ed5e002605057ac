// Stand-in for Create's FrogportBlockEntity: a package port on a chain conveyor that catches boxes and sends boxes out with its tongue.
package com.simibubi.create.content.logistics.packagePort.frogport;

import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.logistics.packagePort.PackagePortBlockEntity;

import net.createmod.catnip.animation.LerpedFloat;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class FrogportBlockEntity extends PackagePortBlockEntity {
    /** Ticks a catch or a send takes, from the tongue going out to the box landing. */
    public static final int ANIMATION_TICKS = 10;

    public ItemStack animatedPackage;
    public boolean currentlyDepositing;
    public boolean goggles;
    public float passiveYaw;
    public LerpedFloat animationProgress = LerpedFloat.linear();
    public LerpedFloat anticipationProgress = LerpedFloat.linear();
    public LerpedFloat manualOpenAnimationProgress = LerpedFloat.linear();
    private boolean anticipating;

    public FrogportBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public boolean isAnimationInProgress() {
        return animatedPackage != null;
    }

    /** Starts catching a box handed over by the chain; false while the tongue is busy. */
    public boolean catchPackage(ItemStack box) {
        if (isAnimationInProgress()) {
            return false;
        }
        startAnimation(box, false);
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        animationProgress.tickChaser();
        anticipationProgress.tickChaser();
        manualOpenAnimationProgress.tickChaser();
        Level level = getLevel();
        if (level == null || level.isClientSide() || animatedPackage == null || animationProgress.getValue() < 1) {
            return;
        }
        ItemStack box = animatedPackage;
        animatedPackage = null;
        if (!currentlyDepositing || target == null || !target.export(level, getBlockPos(), box, false)) {
            ItemStack remainder = ItemHandlerHelper.insertItem(inventory, box, false);
            if (!remainder.isEmpty()) {
                animatedPackage = remainder;
                currentlyDepositing = false;
            }
        }
        notifyUpdate();
    }

    @Override
    public void lazyTick() {
        super.lazyTick();
        Level level = getLevel();
        if (level == null || level.isClientSide()) {
            return;
        }
        tryPushingToAdjacentInventories();
        tryPullingFromOwnAndAdjacentInventories();
    }

    /** Moves the boxes this port received into the storage it stands on. */
    protected void tryPushingToAdjacentInventories() {
        Level level = getLevel();
        IItemHandler storage = level.getCapability(Capabilities.ItemHandler.BLOCK, getBlockPos().relative(Direction.DOWN),
                Direction.DOWN.getOpposite());
        if (storage == null || level.getBlockEntity(getBlockPos().relative(Direction.DOWN)) instanceof PackagePortBlockEntity) {
            return;
        }
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack box = inventory.getStackInSlot(slot);
            if (isReceived(box) && ItemHandlerHelper.insertItem(storage, box.copy(), true).isEmpty()) {
                ItemHandlerHelper.insertItem(storage, inventory.extractItem(slot, box.getCount(), false), false);
            }
        }
    }

    /** Sends one outgoing box: first from its own inventory, else from the storage it stands on. */
    public void tryPullingFromOwnAndAdjacentInventories() {
        Level level = getLevel();
        if (target == null || isAnimationInProgress()) {
            return;
        }
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack box = inventory.getStackInSlot(slot);
            if (!box.isEmpty() && !isReceived(box)) {
                startAnimation(inventory.extractItem(slot, 1, false), true);
                return;
            }
        }
        IItemHandler storage = level.getCapability(Capabilities.ItemHandler.BLOCK, getBlockPos().relative(Direction.DOWN),
                Direction.DOWN.getOpposite());
        if (storage != null && !(level.getBlockEntity(getBlockPos().relative(Direction.DOWN)) instanceof PackagePortBlockEntity)) {
            tryPullingFrom(storage);
        }
    }

    /** Takes one outgoing box out of the handler and sends it; answers whether one was taken. */
    public boolean tryPullingFrom(IItemHandler handler) {
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack box = handler.getStackInSlot(slot);
            if (!PackageItem.isPackage(box) || isReceived(box)) {
                continue;
            }
            ItemStack taken = handler.extractItem(slot, 1, false);
            if (taken.isEmpty()) {
                return false;
            }
            startAnimation(taken, true);
            return true;
        }
        return false;
    }

    /** The chain tells the Frogport a box is about to reach it: unless it has no room, its clients open its mouth. */
    public void sendAnticipate() {
        if (isBackedUp()) {
            return;
        }
        anticipating = true;
        sendData();
    }

    /** Starts the tongue: deposit sends the box onto the target, otherwise the box is being caught. */
    public void startAnimation(ItemStack box, boolean deposit) {
        animatedPackage = box;
        currentlyDepositing = deposit;
        animationProgress.startWithValue(0).chase(1, 1.0 / ANIMATION_TICKS);
        anticipationProgress.startWithValue(0);
        notifyUpdate();
    }

    /** The yaw (degrees) the Frogport's model is turned by: facing its target point, else its resting yaw. */
    public float getYaw() {
        Level level = getLevel();
        if (target == null || level == null) {
            return passiveYaw;
        }
        Vec3 diff = target.getExactTargetLocation(this, level, getBlockPos()).subtract(Vec3.atCenterOf(getBlockPos()));
        return (float) Math.toDegrees(Math.atan2(diff.x, diff.z)) + 180;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("Goggles", goggles);
        tag.putFloat("PassiveYaw", passiveYaw);
        if (clientPacket && anticipating) {
            tag.putBoolean("Anticipate", true);
            anticipating = false;
        }
        if (animatedPackage != null) {
            tag.put("AnimatedPackage", animatedPackage.save(registries));
            tag.putBoolean("Depositing", currentlyDepositing);
            tag.putFloat("AnimationProgress", animationProgress.getValue());
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        goggles = tag.getBoolean("Goggles");
        passiveYaw = tag.getFloat("PassiveYaw");
        if (clientPacket && tag.getBoolean("Anticipate")) {
            anticipationProgress.startWithValue(0).chase(1, 0.2);
        }
        animatedPackage = tag.contains("AnimatedPackage") ? ItemStack.parseOptional(registries, tag.getCompound("AnimatedPackage")) : null;
        currentlyDepositing = tag.getBoolean("Depositing");
        if (animatedPackage != null) {
            animationProgress.setValue(tag.getFloat("AnimationProgress"));
            animationProgress.chase(1, 1.0 / ANIMATION_TICKS);
        }
    }
}
