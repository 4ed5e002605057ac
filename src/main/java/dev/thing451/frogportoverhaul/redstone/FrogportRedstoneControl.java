/*
 * Keeps a Create frogport's package flags in step with its redstone input and its player-chosen
 * settings. Each public entry point reads the neighbour signal and stores it on the frogport's
 * FrogportOverhaulData. Then applyEffectiveMode copies the data's effective mode onto the block
 * entity, and a log line is written only when the redstone override flips. Each returns true when
 * something changed, which is also when a block update is sent.
 */
package dev.thing451.frogportoverhaul.redstone;

import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;

import dev.thing451.frogportoverhaul.diagnostics.FrogportStateLogger;
import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;
import dev.thing451.frogportoverhaul.frogport.FrogportOverhaulData;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class FrogportRedstoneControl {
    private FrogportRedstoneControl() {
    }

    /**
     * Returns false without touching anything if the position is unloaded or the block entity is
     * not a frogport carrying overhaul data.
     */
    public static boolean refresh(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof FrogportBlockEntity frogport) || !(frogport instanceof FrogportOverhaulData data)) {
            return false;
        }

        // Read before any write, so logOverrideTransition can compare it with the state after the
        // new signal applies.
        boolean previousOverrideActive = data.frogportOverhaul$isRedstoneOverrideActive();
        // Clamped to the 0 to 15 redstone range, and any level above 0 counts as powered.
        int signal = Math.max(0, Math.min(15, level.getBestNeighborSignal(pos)));
        boolean powered = signal > 0;
        // A change of strength alone, such as 7 to 12 while still powered, still counts and forces
        // a sync.
        boolean signalChanged = data.frogportOverhaul$getRedstoneSignal() != signal
                || data.frogportOverhaul$isRedstonePowered() != powered;
        data.frogportOverhaul$setRedstoneSignal(signal);
        data.frogportOverhaul$setRedstonePowered(powered);
        boolean changed = applyEffectiveMode(level, frogport, data, signalChanged);
        logOverrideTransition(level, frogport, data, previousOverrideActive);
        return changed;
    }

    public static boolean setBaseMode(
            ServerLevel level,
            FrogportBlockEntity frogport,
            FrogportOverhaulData data,
            FrogportOperationMode mode
    ) {
        // Null and modes that are not player-selectable are refused with no state change.
        if (mode == null || !mode.playerSelectable()) {
            return false;
        }
        boolean previousOverrideActive = data.frogportOverhaul$isRedstoneOverrideActive();
        // Here only the mode switch counts as a metadata change. The signal is still refreshed so
        // the effective mode reflects current power.
        boolean changed = data.frogportOverhaul$getBaseMode() != mode;
        data.frogportOverhaul$setBaseMode(mode);
        int signal = Math.max(0, Math.min(15, level.getBestNeighborSignal(frogport.getBlockPos())));
        data.frogportOverhaul$setRedstoneSignal(signal);
        data.frogportOverhaul$setRedstonePowered(signal > 0);
        boolean applied = applyEffectiveMode(level, frogport, data, changed);
        logOverrideTransition(level, frogport, data, previousOverrideActive);
        return applied;
    }

    /**
     * Same flow as setBaseMode, with the redstone action as the setting being changed.
     */
    public static boolean setRedstoneAction(
            ServerLevel level,
            FrogportBlockEntity frogport,
            FrogportOverhaulData data,
            FrogportRedstoneAction action
    ) {
        if (action == null) {
            return false;
        }
        boolean previousOverrideActive = data.frogportOverhaul$isRedstoneOverrideActive();
        boolean changed = data.frogportOverhaul$getRedstoneAction() != action;
        data.frogportOverhaul$setRedstoneAction(action);
        int signal = Math.max(0, Math.min(15, level.getBestNeighborSignal(frogport.getBlockPos())));
        data.frogportOverhaul$setRedstoneSignal(signal);
        data.frogportOverhaul$setRedstonePowered(signal > 0);
        boolean applied = applyEffectiveMode(level, frogport, data, changed);
        logOverrideTransition(level, frogport, data, previousOverrideActive);
        return applied;
    }

    private static void logOverrideTransition(
            ServerLevel level,
            FrogportBlockEntity frogport,
            FrogportOverhaulData data,
            boolean previousOverrideActive
    ) {
        boolean currentOverrideActive = data.frogportOverhaul$isRedstoneOverrideActive();
        if (previousOverrideActive == currentOverrideActive) {
            return;
        }
        FrogportStateLogger.redstoneOverrideChanged(level, frogport.getBlockPos(), currentOverrideActive,
                data.frogportOverhaul$getRedstoneAction(), data.frogportOverhaul$getEffectiveMode(),
                data.frogportOverhaul$getRedstoneSignal());
    }

    /**
     * Writes the effective mode's receive flag to the frogport and its send flag to the data.
     * filterChanged runs only when the receive flag flipped. The block entity is marked changed
     * and an update sent only if metadata or either flag changed.
     */
    private static boolean applyEffectiveMode(
            ServerLevel level,
            FrogportBlockEntity frogport,
            FrogportOverhaulData data,
            boolean metadataChanged
    ) {
        FrogportOperationMode effective = data.frogportOverhaul$getEffectiveMode();
        boolean acceptsChanged = frogport.acceptsPackages != effective.receivesPackages();
        boolean sendingChanged = data.frogportOverhaul$isSendingEnabled() != effective.sendsPackages();
        frogport.acceptsPackages = effective.receivesPackages();
        data.frogportOverhaul$setSendingEnabled(effective.sendsPackages());
        if (acceptsChanged) {
            frogport.filterChanged();
        }
        boolean changed = metadataChanged || acceptsChanged || sendingChanged;
        if (changed) {
            level.blockEntityChanged(frogport.getBlockPos());
            frogport.notifyUpdate();
        }
        return changed;
    }
}
