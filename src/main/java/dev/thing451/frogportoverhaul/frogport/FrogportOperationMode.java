/*
 * Defines four operation modes, each with a network id, flags for sending and receiving packages,
 * and whether players may choose it; DISABLED is the only one that is not selectable. fromState
 * builds a mode from the two flags, and fromSerialized and fromNetworkId turn stored names and ids
 * back into modes.
 */
package dev.thing451.frogportoverhaul.frogport;

public enum FrogportOperationMode {
	SEND_AND_RECEIVE(0, true, true, true),
	SEND_ONLY(1, true, false, true),
	RECEIVE_ONLY(2, false, true, true),
	DISABLED(3, false, false, false);

	private final int networkId;
	private final boolean sendsPackages;
	private final boolean receivesPackages;
	private final boolean playerSelectable;

	FrogportOperationMode(int networkId, boolean sendsPackages, boolean receivesPackages, boolean playerSelectable) {
		this.networkId = networkId;
		this.sendsPackages = sendsPackages;
		this.receivesPackages = receivesPackages;
		this.playerSelectable = playerSelectable;
	}

	public int networkId() {
		return this.networkId;
	}

	public boolean sendsPackages() {
		return this.sendsPackages;
	}

	public boolean receivesPackages() {
		return this.receivesPackages;
	}

	public boolean playerSelectable() {
		return this.playerSelectable;
	}

	public String translationKey() {
		return switch (this) {
			case SEND_AND_RECEIVE -> "frogport_overhaul.tooltip.mode_both";
			case SEND_ONLY -> "frogport_overhaul.tooltip.mode_send_only";
			case RECEIVE_ONLY -> "frogport_overhaul.tooltip.mode_receive_only";
			case DISABLED -> "frogport_overhaul.tooltip.mode_disabled";
		};
	}

	/**
	 * The receive flag comes first: fromState(false, true) gives SEND_ONLY, and fromState(true,
	 * false) gives RECEIVE_ONLY.
	 */
	public static FrogportOperationMode fromState(boolean acceptsPackages, boolean sendsPackages) {
		if (sendsPackages) {
			return acceptsPackages ? SEND_AND_RECEIVE : SEND_ONLY;
		}

		return acceptsPackages ? RECEIVE_ONLY : DISABLED;
	}

	public static FrogportOperationMode fromSerialized(String value, FrogportOperationMode fallback) {
		if (value == null || value.isBlank()) {
			return fallback;
		}

		try {
			return valueOf(value);
		} catch (IllegalArgumentException ignored) {
			return fallback;
		}
	}

	/**
	 * The four values are scanned in declaration order and the first matching id wins, so ids must
	 * stay unique; an unmatched id such as 7 gives DISABLED.
	 */
	public static FrogportOperationMode fromNetworkId(int networkId) {
		for (FrogportOperationMode mode : values()) {
			if (mode.networkId == networkId) {
				return mode;
			}
		}

		return DISABLED;
	}
}
