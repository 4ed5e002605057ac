/*
 * Records the guardian's view of a frogport and saves it to NBT: last health, how its link arose,
 * the pending repair action, two counters and four tick values. Enums are written by constant name
 * and read back through each enum's fromSerialized with a fallback. The versioned and legacy
 * readers both funnel into one read method, which applies the same fallbacks and floors. The load
 * context picks the fallbacks: a frogport that already has a target falls back to a healthy state
 * with a link of unknown existing origin.
 */
package dev.thing451.frogportoverhaul.state;

import dev.thing451.frogportoverhaul.frogport.FrogportHealth;
import dev.thing451.frogportoverhaul.frogport.FrogportLinkOrigin;
import dev.thing451.frogportoverhaul.frogport.FrogportRepairAction;

import net.minecraft.nbt.CompoundTag;

/**
 * Health and repair records for the frogport guardian.
 */
public final class FrogportGuardianState {

	private static final String HEALTH = "Health";
	private static final String LINK_ORIGIN = "LinkOrigin";
	private static final String REPAIR_ACTION = "RepairAction";
	private static final String FAILURE_COUNT = "FailureCount";
	private static final String REPAIR_ROUNDS = "RepairRounds";
	private static final String LAST_CHECK = "LastCheck";
	private static final String LAST_REPAIR = "LastRepair";
	private static final String NEXT_RECONNECT = "NextReconnectAttempt";
	private static final String FAULTED_SINCE = "FaultedSince";

	/**
	 * These defaults describe an unconfigured frogport with no repair underway.
	 */
	private FrogportHealth lastHealth = FrogportHealth.UNCONFIGURED;
	private FrogportLinkOrigin linkOrigin = FrogportLinkOrigin.UNCONFIGURED;
	private FrogportRepairAction repairAction = FrogportRepairAction.NONE;
	private int failureCount;
	private int failedRepairRounds;
	private long lastCheckTick;
	private long lastRepairTick;
	private long nextReconnectAttemptTick;
	private long faultedSinceTick;

	/**
	 * Every field is written, with enums stored as their constant names.
	 */
	void writeVersioned(CompoundTag tag) {
		tag.putString(HEALTH, lastHealth.name());
		tag.putString(LINK_ORIGIN, linkOrigin.name());
		tag.putString(REPAIR_ACTION, repairAction.name());
		tag.putInt(FAILURE_COUNT, failureCount);
		tag.putInt(REPAIR_ROUNDS, failedRepairRounds);
		tag.putLong(LAST_CHECK, lastCheckTick);
		tag.putLong(LAST_REPAIR, lastRepairTick);
		tag.putLong(NEXT_RECONNECT, nextReconnectAttemptTick);
		tag.putLong(FAULTED_SINCE, faultedSinceTick);
	}

	void readVersioned(CompoundTag tag, FrogportLoadContext context) {
		read(
			tag.getString(HEALTH),
			tag.getString(LINK_ORIGIN),
			tag.getString(REPAIR_ACTION),
			tag.getInt(FAILURE_COUNT),
			tag.getInt(REPAIR_ROUNDS),
			tag.getLong(LAST_CHECK),
			tag.getLong(LAST_REPAIR),
			tag.getLong(NEXT_RECONNECT),
			tag.getLong(FAULTED_SINCE),
			context
		);
	}

	void readLegacy(CompoundTag tag, FrogportLoadContext context) {
		read(
			tag.getString(LegacyFrogportNbt.HEALTH),
			tag.getString(LegacyFrogportNbt.LINK_ORIGIN),
			tag.getString(LegacyFrogportNbt.REPAIR_ACTION),
			tag.getInt(LegacyFrogportNbt.FAILURE_COUNT),
			tag.getInt(LegacyFrogportNbt.REPAIR_ROUNDS),
			tag.getLong(LegacyFrogportNbt.LAST_CHECK),
			tag.getLong(LegacyFrogportNbt.LAST_REPAIR),
			tag.getLong(LegacyFrogportNbt.NEXT_RECONNECT),
			tag.getLong(LegacyFrogportNbt.FAULTED_SINCE),
			context
		);
	}

	private void read(
		String serializedHealth,
		String serializedOrigin,
		String serializedRepairAction,
		int savedFailureCount,
		int savedRepairRounds,
		long savedLastCheck,
		long savedLastRepair,
		long savedNextReconnect,
		long savedFaultedSince,
		FrogportLoadContext context
	) {
		// The fallbacks passed to fromSerialized depend on whether the frogport had a target at
		// load. With a target, origin falls back to UNKNOWN_EXISTING and health to HEALTHY;
		// without one, both fall back to UNCONFIGURED.
		FrogportLinkOrigin fallbackOrigin = context.hasCurrentTarget()
			? FrogportLinkOrigin.UNKNOWN_EXISTING : FrogportLinkOrigin.UNCONFIGURED;
		FrogportHealth fallbackHealth = context.hasCurrentTarget()
			? FrogportHealth.HEALTHY : FrogportHealth.UNCONFIGURED;

		linkOrigin = FrogportLinkOrigin.fromSerialized(serializedOrigin, fallbackOrigin);
		lastHealth = FrogportHealth.fromSerialized(serializedHealth, fallbackHealth);
		// The repair action's fallback is NONE whatever the context.
		repairAction = FrogportRepairAction.fromSerialized(serializedRepairAction, FrogportRepairAction.NONE);
		// Negative saved counts load as zero, so -2 becomes 0.
		failureCount = Math.max(0, savedFailureCount);
		failedRepairRounds = Math.max(0, savedRepairRounds);
		// The last check and last repair ticks are taken unchanged, so negative values survive.
		// The next reconnect and faulted-since ticks are floored at zero, just as their setters
		// do.
		lastCheckTick = savedLastCheck;
		lastRepairTick = savedLastRepair;
		nextReconnectAttemptTick = Math.max(0L, savedNextReconnect);
		faultedSinceTick = Math.max(0L, savedFaultedSince);
	}

	public FrogportHealth lastHealth() {
		return lastHealth;
	}

	public void setLastHealth(FrogportHealth value) {
		// A null argument resets to the default instead of being stored.
		lastHealth = value == null ? FrogportHealth.UNCONFIGURED : value;
	}

	public FrogportLinkOrigin linkOrigin() {
		return linkOrigin;
	}

	public void setLinkOrigin(FrogportLinkOrigin value) {
		linkOrigin = value == null ? FrogportLinkOrigin.UNCONFIGURED : value;
	}

	public FrogportRepairAction repairAction() {
		return repairAction;
	}

	public void setRepairAction(FrogportRepairAction value) {
		repairAction = value == null ? FrogportRepairAction.NONE : value;
	}

	public int failureCount() {
		return failureCount;
	}

	public void setFailureCount(int value) {
		failureCount = Math.max(0, value);
	}

	public int failedRepairRounds() {
		return failedRepairRounds;
	}

	public void setFailedRepairRounds(int value) {
		failedRepairRounds = Math.max(0, value);
	}

	public long lastCheckTick() {
		return lastCheckTick;
	}

	public void setLastCheckTick(long value) {
		lastCheckTick = value;
	}

	public long lastRepairTick() {
		return lastRepairTick;
	}

	public void setLastRepairTick(long value) {
		lastRepairTick = value;
	}

	public long nextReconnectAttemptTick() {
		return nextReconnectAttemptTick;
	}

	public void setNextReconnectAttemptTick(long value) {
		// Negative ticks are stored as 0.
		nextReconnectAttemptTick = Math.max(0L, value);
	}

	public long faultedSinceTick() {
		return faultedSinceTick;
	}

	public void setFaultedSinceTick(long value) {
		faultedSinceTick = Math.max(0L, value);
	}
}
