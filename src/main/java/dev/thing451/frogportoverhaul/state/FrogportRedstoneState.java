/*
 * Holds the redstone action chosen for a frogport, plus the last powered flag and signal strength,
 * and saves them to NBT. effectiveMode combines the action with the cached powered flag to turn a
 * base mode into the mode actually in force. The signal level is stored and clamped but is not
 * used there.
 */
package dev.thing451.frogportoverhaul.state;

import dev.thing451.frogportoverhaul.frogport.FrogportOperationMode;
import dev.thing451.frogportoverhaul.frogport.FrogportRedstoneAction;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * The redstone action setting plus the cached signal inputs.
 */
public final class FrogportRedstoneState {

	private static final String ACTION = "Action";
	private static final String POWERED = "Powered";
	private static final String SIGNAL = "Signal";

	private FrogportRedstoneAction action = FrogportRedstoneAction.IGNORE;
	private boolean powered;
	private int signal;

	void writeVersioned(CompoundTag tag) {
		tag.putString(ACTION, action.name());
		tag.putBoolean(POWERED, powered);
		tag.putInt(SIGNAL, signal);
	}

	void readVersioned(CompoundTag tag) {
		read(
			tag.contains(ACTION) ? tag.getString(ACTION) : null,
			tag.getBoolean(POWERED),
			tag.getInt(SIGNAL)
		);
	}

	void readLegacy(CompoundTag tag) {
		read(
			tag.contains(LegacyFrogportNbt.REDSTONE_ACTION)
				? tag.getString(LegacyFrogportNbt.REDSTONE_ACTION) : null,
			tag.getBoolean(LegacyFrogportNbt.REDSTONE_POWERED),
			tag.getInt(LegacyFrogportNbt.REDSTONE_SIGNAL)
		);
	}

	private void read(@Nullable String serializedAction, boolean savedPowered, int savedSignal) {
		// A missing or blank action string becomes IGNORE without calling fromSerialized.
		action = serializedAction == null || serializedAction.isBlank()
			? FrogportRedstoneAction.IGNORE
			: FrogportRedstoneAction.fromSerialized(serializedAction);
		powered = savedPowered;
		// The signal is clamped to 0..15, so a saved 20 loads as 15 and -1 loads as 0.
		signal = Math.max(0, Math.min(15, savedSignal));
	}

	public FrogportRedstoneAction action() {
		return action;
	}

	public void setAction(FrogportRedstoneAction value) {
		action = value == null ? FrogportRedstoneAction.IGNORE : value;
	}

	public boolean powered() {
		return powered;
	}

	public void setPowered(boolean value) {
		powered = value;
	}

	public int signal() {
		return signal;
	}

	public void setSignal(int value) {
		signal = Math.max(0, Math.min(15, value));
	}

	public FrogportOperationMode effectiveMode(FrogportOperationMode baseMode) {
		// Only the powered flag is passed on, so two different signal strengths that are both
		// powered give the same mode.
		return action.effectiveMode(baseMode, powered);
	}
}
