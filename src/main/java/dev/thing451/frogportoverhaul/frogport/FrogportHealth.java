/*
 * Lists the health outcomes a Frogport can report, each paired with a translation key for display
 * text. fromSerialized reads a stored constant name back, returning the given fallback for null,
 * blank or unknown names; matching goes through valueOf, so it is exact and case-sensitive.
 */
package dev.thing451.frogportoverhaul.frogport;

public enum FrogportHealth {
	HEALTHY("frogport_overhaul.health.healthy"),
	UNCONFIGURED("frogport_overhaul.health.unconfigured"),
	TARGET_UNLOADED("frogport_overhaul.health.target_unloaded"),
	TARGET_MISSING("frogport_overhaul.health.target_missing"),
	CONNECTION_MISSING("frogport_overhaul.health.connection_missing"),
	REGISTRATION_MISSING("frogport_overhaul.health.registration_missing");

	private final String translationKey;

	FrogportHealth(String translationKey) {
		this.translationKey = translationKey;
	}

	public String translationKey() {
		return this.translationKey;
	}

	public static FrogportHealth fromSerialized(String value, FrogportHealth fallback) {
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
