/*
 * Keeps a frogport's last known target point, its intended conveyor connection and a capped count
 * of failed reconnects, and moves them to and from NBT. Writing stores only finite vectors and
 * removes stale keys when a value is absent, so the keys in the tag always agree with the flags
 * written beside them. Reading comes in a versioned and a legacy form, which share
 * readLastKnownTarget, readFiniteVec3 and the failure clamp. The last target is read first because
 * it becomes the fallback exact point for the intended connection. Setting or clearing the
 * intended connection resets the failure count to zero.
 */
package dev.thing451.frogportoverhaul.state;

import dev.thing451.frogportoverhaul.frogport.FrogportIntendedConnection;
import dev.thing451.frogportoverhaul.frogport.FrogportTargetGeometry;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Data for frogport connection state: the last known target, the intended connection and the
 * count of failed reconnects to a manually saved connection.
 */
public final class FrogportConnectionData {

	private static final String HAS_LAST_TARGET = "HasLastTarget";
	private static final String LAST_TARGET_X = "LastTargetX";
	private static final String LAST_TARGET_Y = "LastTargetY";
	private static final String LAST_TARGET_Z = "LastTargetZ";
	private static final String INTENDED = "Intended";
	private static final String CONVEYOR = "Conveyor";
	private static final String CHAIN_POSITION = "ChainPosition";
	private static final String HAS_SPAN = "HasSpan";
	private static final String SPAN = "Span";
	private static final String EXACT_X = "ExactX";
	private static final String EXACT_Y = "ExactY";
	private static final String EXACT_Z = "ExactZ";
	private static final String DIRECTION_X = "DirectionX";
	private static final String DIRECTION_Y = "DirectionY";
	private static final String DIRECTION_Z = "DirectionZ";
	private static final String MANUAL_SAVED_FAILURES = "ManualSavedFailures";
	private boolean hasLastKnownTarget;
	private Vec3 lastKnownTarget = Vec3.ZERO;
	@Nullable
	private FrogportIntendedConnection intendedConnection;
	private int manualSavedReconnectFailures;

	void writeVersioned(CompoundTag tag) {
		// The flag written is this combined test, so a stored target with NaN or infinite
		// coordinates is saved as absent rather than written out.
		boolean hasFiniteLastTarget = hasLastKnownTarget && FrogportTargetGeometry.isFinite(lastKnownTarget);
		tag.putBoolean(HAS_LAST_TARGET, hasFiniteLastTarget);
		if (hasFiniteLastTarget) {
			tag.putDouble(LAST_TARGET_X, lastKnownTarget.x);
			tag.putDouble(LAST_TARGET_Y, lastKnownTarget.y);
			tag.putDouble(LAST_TARGET_Z, lastKnownTarget.z);
		} else {
			// The tag may already hold earlier coordinates, and removing them keeps it consistent
			// with the false flag.
			tag.remove(LAST_TARGET_X);
			tag.remove(LAST_TARGET_Y);
			tag.remove(LAST_TARGET_Z);
		}

		// Writes into a copy of any existing Intended compound so its other keys are kept.
		boolean hasUsableIntended = intendedConnection != null && intendedConnection.hasFiniteChainPosition();
		if (hasUsableIntended) {
			CompoundTag intended = tag.contains(INTENDED, Tag.TAG_COMPOUND)
				? tag.getCompound(INTENDED).copy() : new CompoundTag();
			writeIntended(intended, intendedConnection);
			tag.put(INTENDED, intended);
		} else {
			// Without a finite chain position the whole compound is dropped, so the next
			// readVersioned loads a null intended connection.
			tag.remove(INTENDED);
		}
		// The counter is written even when no intended connection is stored.
		tag.putInt(MANUAL_SAVED_FAILURES, manualSavedReconnectFailures);
	}

	void readVersioned(CompoundTag tag) {
		readLastKnownTarget(
			tag.getBoolean(HAS_LAST_TARGET),
			tag.getDouble(LAST_TARGET_X),
			tag.getDouble(LAST_TARGET_Y),
			tag.getDouble(LAST_TARGET_Z)
		);
		// This runs after readLastKnownTarget, so the target just loaded, or null, is the fallback
		// exact point when the Intended compound lacks exact coordinates.
		intendedConnection = tag.contains(INTENDED, Tag.TAG_COMPOUND)
			? readIntended(tag.getCompound(INTENDED), lastKnownTargetOrNull()) : null;
		// Failures are clamped to 0..64, so a saved 100 loads as 64 and a saved -3 loads as 0.
		manualSavedReconnectFailures = clampFailures(tag.getInt(MANUAL_SAVED_FAILURES));
	}

	void readLegacy(CompoundTag tag) {
		readLastKnownTarget(
			tag.getBoolean(LegacyFrogportNbt.HAS_LAST_TARGET),
			tag.getDouble(LegacyFrogportNbt.LAST_TARGET_X),
			tag.getDouble(LegacyFrogportNbt.LAST_TARGET_Y),
			tag.getDouble(LegacyFrogportNbt.LAST_TARGET_Z)
		);
		// Legacy data keeps the intended fields flat on the root tag behind a boolean flag, not in
		// a nested compound.
		intendedConnection = tag.getBoolean(LegacyFrogportNbt.HAS_INTENDED_CONNECTION)
			? readLegacyIntended(tag, lastKnownTargetOrNull()) : null;
		manualSavedReconnectFailures =
			clampFailures(tag.getInt(LegacyFrogportNbt.MANUAL_SAVED_FAILURES));
	}

	/**
	 * Each optional part (span, exact target, reference direction) is written only when present
	 * and finite; otherwise its keys are removed, because the target compound may be a copy that
	 * already holds them.
	 */
	private static void writeIntended(CompoundTag tag, FrogportIntendedConnection intended) {
		tag.putLong(CONVEYOR, intended.conveyorPos().asLong());
		tag.putFloat(CHAIN_POSITION, intended.chainPosition());
		BlockPos span = intended.connection();
		tag.putBoolean(HAS_SPAN, span != null);
		if (span != null) {
			tag.putLong(SPAN, span.asLong());
		} else {
			tag.remove(SPAN);
		}

		Vec3 exactTarget = intended.exactTarget();
		if (FrogportTargetGeometry.isFinite(exactTarget)) {
			tag.putDouble(EXACT_X, exactTarget.x);
			tag.putDouble(EXACT_Y, exactTarget.y);
			tag.putDouble(EXACT_Z, exactTarget.z);
		} else {
			tag.remove(EXACT_X);
			tag.remove(EXACT_Y);
			tag.remove(EXACT_Z);
		}

		Vec3 referenceDirection = intended.referenceDirection();
		if (FrogportTargetGeometry.isFinite(referenceDirection)) {
			tag.putDouble(DIRECTION_X, referenceDirection.x);
			tag.putDouble(DIRECTION_Y, referenceDirection.y);
			tag.putDouble(DIRECTION_Z, referenceDirection.z);
		} else {
			tag.remove(DIRECTION_X);
			tag.remove(DIRECTION_Y);
			tag.remove(DIRECTION_Z);
		}
	}

	@Nullable
	private static FrogportIntendedConnection readIntended(CompoundTag tag, @Nullable Vec3 fallbackExact) {
		float chainPosition = tag.getFloat(CHAIN_POSITION);
		// A non-finite chain position rejects the whole connection, matching the write side, which
		// never stores one.
		if (!Float.isFinite(chainPosition)) return null;

		BlockPos conveyor = BlockPos.of(tag.getLong(CONVEYOR));
		// When HasSpan is false the span is null even if a Span key is still present.
		BlockPos span = tag.getBoolean(HAS_SPAN) ? BlockPos.of(tag.getLong(SPAN)) : null;
		Vec3 exact = readFiniteVec3(tag, EXACT_X, EXACT_Y, EXACT_Z, fallbackExact);
		// The direction falls back to the span's lower corner; with no span and no stored
		// direction it is null. For example, a span at (3, 64, -2) with no direction keys gives
		// (3.0, 64.0, -2.0).
		Vec3 direction = readFiniteVec3(
			tag,
			DIRECTION_X,
			DIRECTION_Y,
			DIRECTION_Z,
			span == null ? null : Vec3.atLowerCornerOf(span)
		);
		return new FrogportIntendedConnection(conveyor, chainPosition, span, exact, direction);
	}

	@Nullable
	private static FrogportIntendedConnection readLegacyIntended(CompoundTag tag, @Nullable Vec3 fallbackExact) {
		float chainPosition = tag.getFloat(LegacyFrogportNbt.INTENDED_CHAIN_POSITION);
		if (!Float.isFinite(chainPosition)) return null;

		BlockPos conveyor = BlockPos.of(tag.getLong(LegacyFrogportNbt.INTENDED_CONVEYOR));
		BlockPos span = tag.getBoolean(LegacyFrogportNbt.INTENDED_HAS_SPAN)
			? BlockPos.of(tag.getLong(LegacyFrogportNbt.INTENDED_SPAN)) : null;
		Vec3 exact = readFiniteVec3(tag,
			LegacyFrogportNbt.INTENDED_EXACT_X,
			LegacyFrogportNbt.INTENDED_EXACT_Y,
			LegacyFrogportNbt.INTENDED_EXACT_Z,
			fallbackExact);
		Vec3 direction = readFiniteVec3(tag,
			LegacyFrogportNbt.INTENDED_DIRECTION_X,
			LegacyFrogportNbt.INTENDED_DIRECTION_Y,
			LegacyFrogportNbt.INTENDED_DIRECTION_Z,
			span == null ? null : Vec3.atLowerCornerOf(span));
		return new FrogportIntendedConnection(
			conveyor, chainPosition, span, exact, direction
		);
	}

	@Nullable
	private static Vec3 readFiniteVec3(
		CompoundTag tag,
		String xKey,
		String yKey,
		String zKey,
		@Nullable Vec3 fallback
	) {
		// Stored values are used only when all three keys exist, and a stored vector that is not
		// finite gives null, not the fallback. Only when a key is missing is the fallback
		// considered, and then only if it is finite.
		if (tag.contains(xKey) && tag.contains(yKey) && tag.contains(zKey)) {
			Vec3 value = new Vec3(tag.getDouble(xKey), tag.getDouble(yKey), tag.getDouble(zKey));
			return FrogportTargetGeometry.isFinite(value) ? value : null;
		}
		return FrogportTargetGeometry.isFinite(fallback) ? fallback : null;
	}

	private void readLastKnownTarget(
		boolean hasSavedTarget,
		double x,
		double y,
		double z
	) {
		// Coordinates are ignored unless the flag is set; a set flag with a NaN coordinate still
		// clears the target to ZERO.
		Vec3 savedTarget = hasSavedTarget ? new Vec3(x, y, z) : Vec3.ZERO;
		if (hasSavedTarget && FrogportTargetGeometry.isFinite(savedTarget)) {
			hasLastKnownTarget = true;
			lastKnownTarget = savedTarget;
		} else {
			hasLastKnownTarget = false;
			lastKnownTarget = Vec3.ZERO;
		}
	}

	@Nullable
	private Vec3 lastKnownTargetOrNull() {
		return hasLastKnownTarget ? lastKnownTarget : null;
	}

	private static int clampFailures(int value) {
		return Math.max(0, Math.min(64, value));
	}

	public boolean automaticTargetSwitching() {
		return false;
	}

	public void setAutomaticTargetSwitching(boolean ignored) {}

	public boolean hasLastKnownTarget() {
		return hasLastKnownTarget;
	}

	public Vec3 lastKnownTarget() {
		return lastKnownTarget;
	}

	/**
	 * A non-finite target clears the stored one instead of being kept.
	 */
	public void setLastKnownTarget(Vec3 target) {
		if (!FrogportTargetGeometry.isFinite(target)) {
			clearLastKnownTarget();
			return;
		}
		hasLastKnownTarget = true;
		lastKnownTarget = target;
	}

	public void clearLastKnownTarget() {
		hasLastKnownTarget = false;
		lastKnownTarget = Vec3.ZERO;
	}

	public boolean hasIntendedConnection() {
		return intendedConnection != null;
	}

	@Nullable
	public FrogportIntendedConnection intendedConnection() {
		return intendedConnection;
	}

	public void setIntendedConnection(@Nullable FrogportIntendedConnection value) {
		// A connection without a finite chain position is stored as null. Either way the failure
		// count restarts at zero, so failures counted against an earlier connection do not carry
		// over.
		intendedConnection = value == null || !value.hasFiniteChainPosition() ? null : value;
		manualSavedReconnectFailures = 0;
	}

	public void clearIntendedConnection() {
		intendedConnection = null;
		manualSavedReconnectFailures = 0;
	}

	public int manualSavedReconnectFailures() {
		return manualSavedReconnectFailures;
	}

	public void setManualSavedReconnectFailures(int value) {
		// Uses the same 0..64 clamp as loading.
		manualSavedReconnectFailures = clampFailures(value);
	}
}
