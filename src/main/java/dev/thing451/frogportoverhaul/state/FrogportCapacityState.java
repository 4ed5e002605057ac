/*
 * Holds how many of a frogport's slots are usable and saves it under either the current key or a
 * legacy key. Every stored or loaded value passes through the controller's clamp, and a missing
 * key falls back to the full slot count.
 */
package dev.thing451.frogportoverhaul.state;

import dev.thing451.frogportoverhaul.capacity.FrogportCapacityController;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-frogport capacity state.
 */
public final class FrogportCapacityState {

	private static final String USABLE_SLOTS = "UsableSlots";

	/**
	 * Starts at the full count, so a fresh frogport has every slot usable.
	 */
	private int usableSlots = FrogportCapacityController.TOTAL_SLOTS;

	void writeVersioned(CompoundTag tag) {
		tag.putInt(USABLE_SLOTS, usableSlots);
	}

	void readVersioned(CompoundTag tag) {
		usableSlots = tag.contains(USABLE_SLOTS)
			? FrogportCapacityController.clamp(tag.getInt(USABLE_SLOTS))
			: FrogportCapacityController.TOTAL_SLOTS;
	}

	void readLegacy(CompoundTag tag) {
		usableSlots = tag.contains(LegacyFrogportNbt.USABLE_SLOTS)
			? FrogportCapacityController.clamp(tag.getInt(LegacyFrogportNbt.USABLE_SLOTS))
			: FrogportCapacityController.TOTAL_SLOTS;
	}

	public int usableSlots() {
		return usableSlots;
	}

	public void setUsableSlots(int value) {
		usableSlots = FrogportCapacityController.clamp(value);
	}
}
