/*
 * Display states for a frogport, saved by constant name; unreadable or blank names become the
 * caller's fallback.
 */
package dev.thing451.frogportoverhaul.frogport;

public enum FrogportVisualState {
	NORMAL,
	REPAIRING,
	WAITING_FOR_CHUNK,
	FAULTED;

	public static FrogportVisualState fromSerialized(String serialized, FrogportVisualState fallback) {
		if (serialized == null || serialized.isBlank()) {
			return fallback;
		}
		try {
			return valueOf(serialized);
		} catch (IllegalArgumentException exception) {
			return fallback;
		}
	}
}
