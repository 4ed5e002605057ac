/*
 * Contract for the per-Frogport state kept on the server: last health, link origin, repair
 * bookkeeping (failure counts, repair rounds and tick stamps), the redstone setup, the last known
 * target, the intended connection and data-version details. Implementers store the plain fields
 * behind the getters and setters. The default methods derive the mode actually in force from the
 * base mode, the redstone action and the powered flag, so changing any of these changes the
 * derived answers at once.
 */
package dev.thing451.frogportoverhaul.frogport;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side extension point for persisted Frogport metadata.
 */
public interface FrogportOverhaulData {
	FrogportHealth frogportOverhaul$getLastHealth();

	void frogportOverhaul$setLastHealth(FrogportHealth health);

	FrogportLinkOrigin frogportOverhaul$getLinkOrigin();

	void frogportOverhaul$setLinkOrigin(FrogportLinkOrigin linkOrigin);

	FrogportRepairAction frogportOverhaul$getRepairAction();

	void frogportOverhaul$setRepairAction(FrogportRepairAction repairAction);

	int frogportOverhaul$getFailureCount();

	void frogportOverhaul$setFailureCount(int failureCount);

	int frogportOverhaul$getFailedRepairRounds();

	void frogportOverhaul$setFailedRepairRounds(int failedRepairRounds);

	FrogportVisualState frogportOverhaul$getVisualState();

	void frogportOverhaul$setVisualState(FrogportVisualState visualState);

	long frogportOverhaul$getLastCheckTick();

	void frogportOverhaul$setLastCheckTick(long lastCheckTick);

	long frogportOverhaul$getLastRepairTick();

	void frogportOverhaul$setLastRepairTick(long lastRepairTick);

	long frogportOverhaul$getNextReconnectAttemptTick();

	void frogportOverhaul$setNextReconnectAttemptTick(long nextReconnectAttemptTick);

	long frogportOverhaul$getFaultedSinceTick();

	void frogportOverhaul$setFaultedSinceTick(long faultedSinceTick);

	boolean frogportOverhaul$getAutomaticTargetSwitching();

	void frogportOverhaul$setAutomaticTargetSwitching(boolean automaticTargetSwitching);

	boolean frogportOverhaul$isSendingEnabled();

	void frogportOverhaul$setSendingEnabled(boolean sendingEnabled);

	int frogportOverhaul$getUsableSlots();

	void frogportOverhaul$setUsableSlots(int usableSlots);

	FrogportOperationMode frogportOverhaul$getBaseMode();

	void frogportOverhaul$setBaseMode(FrogportOperationMode baseMode);

	FrogportRedstoneAction frogportOverhaul$getRedstoneAction();

	void frogportOverhaul$setRedstoneAction(FrogportRedstoneAction redstoneAction);

	boolean frogportOverhaul$isRedstonePowered();

	void frogportOverhaul$setRedstonePowered(boolean redstonePowered);

	int frogportOverhaul$getRedstoneSignal();

	void frogportOverhaul$setRedstoneSignal(int redstoneSignal);

	/**
	 * This value is never stored; it is computed on each call by the redstone action from the
	 * current base mode and powered flag.
	 */
	default FrogportOperationMode frogportOverhaul$getEffectiveMode() {
		return frogportOverhaul$getRedstoneAction().effectiveMode(
			frogportOverhaul$getBaseMode(),
			frogportOverhaul$isRedstonePowered()
		);
	}

	/**
	 * True only while powered and only when the action reports that it overrides while powered; an
	 * unpowered Frogport never counts as overridden.
	 */
	default boolean frogportOverhaul$isRedstoneOverrideActive() {
		return frogportOverhaul$isRedstonePowered()
			&& frogportOverhaul$getRedstoneAction().overridesWhenPowered();
	}

	/**
	 * A base mode of DISABLED with no active override gives false here, so callers can tell a
	 * redstone shutdown apart from a mode chosen directly.
	 */
	default boolean frogportOverhaul$isRedstoneDisabled() {
		return frogportOverhaul$isRedstoneOverrideActive()
			&& frogportOverhaul$getEffectiveMode() == FrogportOperationMode.DISABLED;
	}

	boolean frogportOverhaul$hasLastKnownTarget();

	Vec3 frogportOverhaul$getLastKnownTarget();

	void frogportOverhaul$setLastKnownTarget(Vec3 target);

	void frogportOverhaul$clearLastKnownTarget();

	boolean frogportOverhaul$hasIntendedConnection();

	/**
	 * The getter is annotated as nullable, so callers must handle null; hasIntendedConnection
	 * gives the presence check on its own.
	 */
	@Nullable
	FrogportIntendedConnection frogportOverhaul$getIntendedConnection();

	void frogportOverhaul$setIntendedConnection(FrogportIntendedConnection intendedConnection);

	void frogportOverhaul$clearIntendedConnection();

	int frogportOverhaul$getManualSavedReconnectFailures();

	void frogportOverhaul$setManualSavedReconnectFailures(int manualSavedReconnectFailures);

	int frogportOverhaul$getJebColorId();

	void frogportOverhaul$setJebColorId(int jebColorId);

	/** Data version found while loading persisted data. */
	int frogportOverhaul$getLoadedDataVersion();

	/** Data version written by the last save. */
	int frogportOverhaul$getWrittenDataVersion();

	/** True when this instance loaded older Frogport Overhaul data. */
	boolean frogportOverhaul$wasMigratedFromLegacyData();

	/** True when the loaded data version is newer than this mod supports. */
	boolean frogportOverhaul$loadedFutureDataVersion();
}
