/*
 * Records how a Frogport's link was made, pairing each origin with a translation key and a default
 * for automatic target switching. Every constant passes false, so automaticTargetSwitchingDefault
 * currently returns false for all of them.
 */
package dev.thing451.frogportoverhaul.frogport;

public enum FrogportLinkOrigin {
	UNCONFIGURED("frogport_overhaul.link_origin.unconfigured", false),
	AUTO_LINKED("frogport_overhaul.link_origin.auto_linked", false),
	AUTO_CONNECT_BUTTON("frogport_overhaul.link_origin.auto_connect_button", false),
	AUTO_CONNECT_SELECTED("frogport_overhaul.link_origin.auto_connect_selected", false),
	RETRY_SAVED_LINK("frogport_overhaul.link_origin.retry_saved", false),
	FIND_NEW_LINK("frogport_overhaul.link_origin.find_new", false),
	MOVE_LINK_SELECTED("frogport_overhaul.link_origin.move_link", false),
	UNKNOWN_EXISTING("frogport_overhaul.link_origin.existing", false);

	private final String translationKey;
	private final boolean automaticTargetSwitchingDefault;

	FrogportLinkOrigin(String translationKey, boolean automaticTargetSwitchingDefault) {
		this.translationKey = translationKey;
		this.automaticTargetSwitchingDefault = automaticTargetSwitchingDefault;
	}

	public String translationKey() {
		return this.translationKey;
	}

	public boolean automaticTargetSwitchingDefault() {
		return this.automaticTargetSwitchingDefault;
	}

	/**
	 * Names are matched exactly by valueOf, so a lowercase form such as auto_linked is treated as
	 * unknown; it returns the fallback, as null or blank input does.
	 */
	public static FrogportLinkOrigin fromSerialized(String value, FrogportLinkOrigin fallback) {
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
