/*
 * Extends Create's frogport block entity with a per-instance state container and with hooks that
 * let that state control item movement. The container is appended to the entity's saved tag on
 * write and reloaded on read. Each FrogportOverhaulData getter and setter reads or writes one
 * section of it. The injections check the mode, redstone and capacity state at the start of
 * Create's pulling, pushing, anticipation and package-insertion paths, and either cancel those
 * paths or reroute them. The animation hook and the goggle tooltip hand the entity to the colour
 * and tooltip helpers.
 */
package dev.thing451.frogportoverhaul.mixin;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.capacity.FrogportCapacityController;
import dev.thing451.frogportoverhaul.frogport.FrogportHealth;
import dev.thing451.frogportoverhaul.frogport.FrogportIntendedConnection;
import dev.thing451.frogportoverhaul.frogport.FrogportLinkOrigin;
import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;
import dev.thing451.frogportoverhaul.frogport.FrogportRepairAction;
import dev.thing451.frogportoverhaul.frogport.FrogportVisualState;
import dev.thing451.frogportoverhaul.frogport.JebFrogportColors;
import dev.thing451.frogportoverhaul.state.FrogportStateContainer;
import dev.thing451.frogportoverhaul.tooltip.FrogportStatusTooltip;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applied to FrogportBlockEntity, so these members are merged into that entity when it is loaded.
 * The casts through Object below let this be treated as the target type, which the compiler would
 * otherwise reject because the mixin class does not extend it.
 */
@Mixin(FrogportBlockEntity.class)
public abstract class FrogportBlockEntityMixin implements FrogportOverhaulData, IHaveGoggleInformation {
    @Unique
    private FrogportStateContainer frogportOverhaul$state = new FrogportStateContainer();

    /**
     * Runs after Create's own write, so the overhaul keys sit in the same tag. clientPacket is not
     * consulted, so the same data is appended for saves and for client sync alike.
     */
    @Inject(method = "write", at = @At("TAIL"))
    private void frogportOverhaul$writeData(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket, CallbackInfo callbackInfo) {
        frogportOverhaul$state.write(tag);
    }

    /**
     * Mirrors writeData: once Create has read its own fields, the container loads its fields from
     * the same tag and is also given the entity itself.
     */
    @Inject(method = "read", at = @At("TAIL"))
    private void frogportOverhaul$readData(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket, CallbackInfo callbackInfo) {
        frogportOverhaul$state.read(tag, (FrogportBlockEntity) (Object) this);
    }

    /**
     * Implements the goggle overlay hook by delegating entirely to FrogportStatusTooltip. Its
     * boolean is returned unchanged as the overlay's answer.
     */
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return FrogportStatusTooltip.append((FrogportBlockEntity) (Object) this, tooltip, isPlayerSneaking);
    }

    /**
     * When sending is switched off, the frogport skips pulling packages from its own and
     * neighbouring inventories altogether. With sending on, Create's original method runs.
     */
    @Inject(method = "tryPullingFromOwnAndAdjacentInventories", at = @At("HEAD"), cancellable = true)
    private void frogportOverhaul$controlOutboundPulling(CallbackInfo callbackInfo) {
        if (!frogportOverhaul$state.mode().sendingEnabled()) {
            callbackInfo.cancel();
        }
    }

    /**
     * Pushing to neighbours is stopped only when both conditions hold: the redstone state resolves
     * the base mode to DISABLED, and the port is currently powered. If either is false, for
     * example the effective mode is DISABLED but powered is false, Create's push runs as usual.
     */
    @Inject(method = "tryPushingToAdjacentInventories", at = @At("HEAD"), cancellable = true)
    private void frogportOverhaul$blockMovementWhileDisabled(CallbackInfo callbackInfo) {
        if (frogportOverhaul$state.redstone().effectiveMode(frogportOverhaul$state.mode().baseMode()) == FrogportOperationMode.DISABLED
                && frogportOverhaul$state.redstone().powered()) {
            callbackInfo.cancel();
        }
    }

    /**
     * Cancels the outbound anticipation when sending is off or when the capacity controller
     * reports the port backed up, so sendAnticipate does nothing in either case.
     */
    @Inject(method = "sendAnticipate", at = @At("HEAD"), cancellable = true)
    private void frogportOverhaul$blockOutboundAnticipation(CallbackInfo callbackInfo) {
        FrogportBlockEntity frogport = (FrogportBlockEntity) (Object) this;
        if (!frogportOverhaul$state.mode().sendingEnabled() || FrogportCapacityController.isBackedUp(frogport)) {
            callbackInfo.cancel();
        }
    }

    /**
     * Replaces the insertItem call inside tick, so incoming packages go through the capacity
     * controller instead of straight into the handler. The controller's returned stack takes the
     * place of insertItem's result, which is the leftover that could not be inserted. The simulate
     * flag is passed through untouched.
     */
    @Redirect(
            method = "tick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/neoforged/neoforge/items/ItemHandlerHelper;insertItem(Lnet/neoforged/neoforge/items/IItemHandler;Lnet/minecraft/world/item/ItemStack;Z)Lnet/minecraft/world/item/ItemStack;"))
    private ItemStack frogportOverhaul$insertIncomingWithinCapacity(IItemHandler handler, ItemStack stack, boolean simulate) {
        return FrogportCapacityController.insertIncomingPackage((FrogportBlockEntity) (Object) this, handler, stack, simulate);
    }

    /**
     * Fires just before the first startWithValue call in startAnimation, so the jeb colour
     * advances once per transfer animation; box and deposit are not used. require = 1 makes
     * loading fail if that call cannot be found, and remap = false is set because the target is a
     * catnip method rather than a Minecraft one.
     */
    @Inject(
            method = "startAnimation",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/createmod/catnip/animation/LerpedFloat;startWithValue(D)Lnet/createmod/catnip/animation/LerpedFloat;",
                    ordinal = 0,
                    shift = At.Shift.BEFORE),
            require = 1,
            remap = false)
    private void frogportOverhaul$advanceJebColorForTransfer(ItemStack box, boolean deposit, CallbackInfo callbackInfo) {
        JebFrogportColors.advanceForTransfer((FrogportBlockEntity) (Object) this);
    }

    /**
     * Returning false tells the caller that nothing was pulled from the given handler while
     * sending is disabled, and the handler is never touched.
     */
    @Inject(method = "tryPullingFrom", at = @At("HEAD"), cancellable = true)
    private void frogportOverhaul$blockDirectInventoryPull(IItemHandler handler, CallbackInfoReturnable<Boolean> callbackInfo) {
        if (!frogportOverhaul$state.mode().sendingEnabled()) {
            callbackInfo.setReturnValue(false);
        }
    }

    /**
     * The accessors below implement FrogportOverhaulData by forwarding to one section of the state
     * container. The guardian section holds health, link origin, repair and tick fields;
     * connection holds targets and intended links; mode, redstone, capacity and visual hold the
     * rest. They add no checks of their own, so any validation is whatever the container's setters
     * do.
     */
    @Override
    public FrogportHealth frogportOverhaul$getLastHealth() {
        return frogportOverhaul$state.guardian().lastHealth();
    }

    @Override
    public void frogportOverhaul$setLastHealth(FrogportHealth health) {
        frogportOverhaul$state.guardian().setLastHealth(health);
    }

    @Override
    public FrogportLinkOrigin frogportOverhaul$getLinkOrigin() {
        return frogportOverhaul$state.guardian().linkOrigin();
    }

    @Override
    public void frogportOverhaul$setLinkOrigin(FrogportLinkOrigin origin) {
        frogportOverhaul$state.guardian().setLinkOrigin(origin);
    }

    @Override
    public FrogportRepairAction frogportOverhaul$getRepairAction() {
        return frogportOverhaul$state.guardian().repairAction();
    }

    @Override
    public void frogportOverhaul$setRepairAction(FrogportRepairAction action) {
        frogportOverhaul$state.guardian().setRepairAction(action);
    }

    @Override
    public int frogportOverhaul$getFailureCount() {
        return frogportOverhaul$state.guardian().failureCount();
    }

    @Override
    public void frogportOverhaul$setFailureCount(int count) {
        frogportOverhaul$state.guardian().setFailureCount(count);
    }

    @Override
    public int frogportOverhaul$getFailedRepairRounds() {
        return frogportOverhaul$state.guardian().failedRepairRounds();
    }

    @Override
    public void frogportOverhaul$setFailedRepairRounds(int count) {
        frogportOverhaul$state.guardian().setFailedRepairRounds(count);
    }

    @Override
    public FrogportVisualState frogportOverhaul$getVisualState() {
        return frogportOverhaul$state.visual().visualState();
    }

    @Override
    public void frogportOverhaul$setVisualState(FrogportVisualState state) {
        frogportOverhaul$state.visual().setVisualState(state);
    }

    @Override
    public long frogportOverhaul$getLastCheckTick() {
        return frogportOverhaul$state.guardian().lastCheckTick();
    }

    @Override
    public void frogportOverhaul$setLastCheckTick(long tick) {
        frogportOverhaul$state.guardian().setLastCheckTick(tick);
    }

    @Override
    public long frogportOverhaul$getLastRepairTick() {
        return frogportOverhaul$state.guardian().lastRepairTick();
    }

    @Override
    public void frogportOverhaul$setLastRepairTick(long tick) {
        frogportOverhaul$state.guardian().setLastRepairTick(tick);
    }

    @Override
    public long frogportOverhaul$getNextReconnectAttemptTick() {
        return frogportOverhaul$state.guardian().nextReconnectAttemptTick();
    }

    @Override
    public void frogportOverhaul$setNextReconnectAttemptTick(long tick) {
        frogportOverhaul$state.guardian().setNextReconnectAttemptTick(tick);
    }

    @Override
    public long frogportOverhaul$getFaultedSinceTick() {
        return frogportOverhaul$state.guardian().faultedSinceTick();
    }

    @Override
    public void frogportOverhaul$setFaultedSinceTick(long tick) {
        frogportOverhaul$state.guardian().setFaultedSinceTick(tick);
    }

    @Override
    public boolean frogportOverhaul$getAutomaticTargetSwitching() {
        return frogportOverhaul$state.connection().automaticTargetSwitching();
    }

    @Override
    public void frogportOverhaul$setAutomaticTargetSwitching(boolean enabled) {
        frogportOverhaul$state.connection().setAutomaticTargetSwitching(enabled);
    }

    @Override
    public boolean frogportOverhaul$isSendingEnabled() {
        return frogportOverhaul$state.mode().sendingEnabled();
    }

    @Override
    public void frogportOverhaul$setSendingEnabled(boolean enabled) {
        frogportOverhaul$state.mode().setSendingEnabled(enabled);
    }

    @Override
    public int frogportOverhaul$getUsableSlots() {
        return frogportOverhaul$state.capacity().usableSlots();
    }

    @Override
    public void frogportOverhaul$setUsableSlots(int usableSlots) {
        frogportOverhaul$state.capacity().setUsableSlots(usableSlots);
    }

    @Override
    public FrogportOperationMode frogportOverhaul$getBaseMode() {
        return frogportOverhaul$state.mode().baseMode();
    }

    @Override
    public void frogportOverhaul$setBaseMode(FrogportOperationMode mode) {
        frogportOverhaul$state.mode().setBaseMode(mode);
    }

    @Override
    public FrogportRedstoneAction frogportOverhaul$getRedstoneAction() {
        return frogportOverhaul$state.redstone().action();
    }

    @Override
    public void frogportOverhaul$setRedstoneAction(FrogportRedstoneAction action) {
        frogportOverhaul$state.redstone().setAction(action);
    }

    @Override
    public boolean frogportOverhaul$isRedstonePowered() {
        return frogportOverhaul$state.redstone().powered();
    }

    @Override
    public void frogportOverhaul$setRedstonePowered(boolean powered) {
        frogportOverhaul$state.redstone().setPowered(powered);
    }

    @Override
    public int frogportOverhaul$getRedstoneSignal() {
        return frogportOverhaul$state.redstone().signal();
    }

    @Override
    public void frogportOverhaul$setRedstoneSignal(int signal) {
        frogportOverhaul$state.redstone().setSignal(signal);
    }

    @Override
    public boolean frogportOverhaul$hasLastKnownTarget() {
        return frogportOverhaul$state.connection().hasLastKnownTarget();
    }

    @Override
    public Vec3 frogportOverhaul$getLastKnownTarget() {
        return frogportOverhaul$state.connection().lastKnownTarget();
    }

    @Override
    public void frogportOverhaul$setLastKnownTarget(Vec3 target) {
        frogportOverhaul$state.connection().setLastKnownTarget(target);
    }

    @Override
    public void frogportOverhaul$clearLastKnownTarget() {
        frogportOverhaul$state.connection().clearLastKnownTarget();
    }

    @Override
    public boolean frogportOverhaul$hasIntendedConnection() {
        return frogportOverhaul$state.connection().hasIntendedConnection();
    }

    @Override
    public FrogportIntendedConnection frogportOverhaul$getIntendedConnection() {
        return frogportOverhaul$state.connection().intendedConnection();
    }

    @Override
    public void frogportOverhaul$setIntendedConnection(FrogportIntendedConnection connection) {
        frogportOverhaul$state.connection().setIntendedConnection(connection);
    }

    @Override
    public void frogportOverhaul$clearIntendedConnection() {
        frogportOverhaul$state.connection().clearIntendedConnection();
    }

    @Override
    public int frogportOverhaul$getManualSavedReconnectFailures() {
        return frogportOverhaul$state.connection().manualSavedReconnectFailures();
    }

    @Override
    public void frogportOverhaul$setManualSavedReconnectFailures(int failures) {
        frogportOverhaul$state.connection().setManualSavedReconnectFailures(failures);
    }

    @Override
    public int frogportOverhaul$getJebColorId() {
        return frogportOverhaul$state.visual().jebColorId();
    }

    @Override
    public void frogportOverhaul$setJebColorId(int colorId) {
        frogportOverhaul$state.visual().setJebColorId(colorId);
    }

    /**
     * The data-version values have getters but no setters here, so they reflect only what the
     * container itself records.
     */
    @Override
    public int frogportOverhaul$getLoadedDataVersion() {
        return frogportOverhaul$state.loadedDataVersion();
    }

    @Override
    public int frogportOverhaul$getWrittenDataVersion() {
        return frogportOverhaul$state.writtenDataVersion();
    }

    @Override
    public boolean frogportOverhaul$wasMigratedFromLegacyData() {
        return frogportOverhaul$state.migratedFromLegacy();
    }

    @Override
    public boolean frogportOverhaul$loadedFutureDataVersion() {
        return frogportOverhaul$state.loadedFutureDataVersion();
    }
}
