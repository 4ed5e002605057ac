/*
 * Keeps whether a frogport may send, plus its saved base mode, which the redstone state may later
 * adjust. Reading always derives a mode from the context's package-accepting flag and the saved
 * sending flag. That derived mode is used when no mode string is saved, and it is also the
 * fallback passed to fromSerialized when one is. This way older data without a mode still loads
 * with one that matches its flags.
 */
package dev.thing451.frogportoverhaul.state;

import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * Sending flag and the saved base (not redstone-adjusted) mode.
 */
public final class FrogportModeState {

	private static final String SENDING_ENABLED = "SendingEnabled";
	private static final String BASE_MODE = "BaseMode";

	private boolean sendingEnabled = true;
	private FrogportOperationMode baseMode = FrogportOperationMode.SEND_AND_RECEIVE;

	void writeVersioned(CompoundTag tag) {
		tag.putBoolean(SENDING_ENABLED, sendingEnabled);
		tag.putString(BASE_MODE, baseMode.name());
	}

	void readVersioned(CompoundTag tag, FrogportLoadContext context) {
		// A missing SendingEnabled reads as true, matching the field default; the legacy reader
		// expresses the same rule as a negated contains.
		read(
			tag.contains(SENDING_ENABLED) ? tag.getBoolean(SENDING_ENABLED) : true,
			tag.contains(BASE_MODE) ? tag.getString(BASE_MODE) : null,
			context
		);
	}

	void readLegacy(CompoundTag tag, FrogportLoadContext context) {
		read(
			!tag.contains(LegacyFrogportNbt.SENDING_ENABLED)
				|| tag.getBoolean(LegacyFrogportNbt.SENDING_ENABLED),
			tag.contains(LegacyFrogportNbt.BASE_MODE)
				? tag.getString(LegacyFrogportNbt.BASE_MODE) : null,
			context
		);
	}

	private void read(boolean savedSendingEnabled, @Nullable String serializedMode, FrogportLoadContext context) {
		sendingEnabled = savedSendingEnabled;
		// The derived mode is computed even when a mode string exists, since it serves as the
		// fallback for fromSerialized.
		FrogportOperationMode migratedMode = FrogportOperationMode.fromState(
			context.acceptsPackages(), savedSendingEnabled
		);
		baseMode = serializedMode == null
			? migratedMode
			: FrogportOperationMode.fromSerialized(serializedMode, migratedMode);
	}

	public boolean sendingEnabled() {
		return sendingEnabled;
	}

	public void setSendingEnabled(boolean value) {
		sendingEnabled = value;
	}

	public FrogportOperationMode baseMode() {
		return baseMode;
	}

	public void setBaseMode(FrogportOperationMode value) {
		baseMode = value == null ? FrogportOperationMode.SEND_AND_RECEIVE : value;
	}
}
