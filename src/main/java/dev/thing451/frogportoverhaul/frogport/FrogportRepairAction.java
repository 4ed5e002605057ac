/*
 * Lists the repair states a frogport can report, each tied to a translation key for display.
 * Values are saved by constant name and read back with a fallback the caller chooses.
 */
package dev.thing451.frogportoverhaul.frogport;

public enum FrogportRepairAction {
	NONE("frogport_overhaul.repair_action.none"),
	SEARCHING("frogport_overhaul.repair_action.searching"),
	CONFIRMING_FAILURE("frogport_overhaul.repair_action.confirming_failure"),
	WAITING_FOR_CHUNK("frogport_overhaul.repair_action.waiting_for_chunk"),
	RE_REGISTERED("frogport_overhaul.repair_action.re_registered"),
	RECONNECTED_SAME_CONVEYOR("frogport_overhaul.repair_action.same_conveyor"),
	RECONNECTED_NEAR_OLD_TARGET("frogport_overhaul.repair_action.near_old_target"),
	RECONNECTED_NEAREST("frogport_overhaul.repair_action.nearest"),
	MANUAL_AUTO_CONNECT("frogport_overhaul.repair_action.manual_auto_connect"),
	MANUAL_RETRY_SAVED("frogport_overhaul.repair_action.manual_retry_saved"),
	MANUAL_FIND_NEW("frogport_overhaul.repair_action.manual_find_new"),
	NO_REPLACEMENT("frogport_overhaul.repair_action.no_replacement");

	private final String translationKey;

	FrogportRepairAction(String translationKey) {
		this.translationKey = translationKey;
	}

	public String translationKey() {
		return translationKey;
	}

	/**
	 * A null, blank or unknown name returns the fallback rather than throwing, so old or corrupted
	 * saved data still loads.
	 */
	public static FrogportRepairAction fromSerialized(String value, FrogportRepairAction fallback) {
		if (value == null || value.isBlank()) {
			return fallback;
		}
		try {
			return valueOf(value);
		} catch (IllegalArgumentException ignored) {
			return fallback;
		}
	}

}
