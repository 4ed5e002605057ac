/*
 * Maps each redstone action to the operation mode a powered frogport switches to, and gives each
 * an integer id for network transfer and a translation key. IGNORE has no powered mode, so
 * effectiveMode keeps the base mode for it. Decoding differs by source: an unknown network id
 * gives null, and an unreadable saved name gives DISABLED.
 */
package dev.thing451.frogportoverhaul.frogport;

import org.jetbrains.annotations.Nullable;

public enum FrogportRedstoneAction {
	DISABLED(0, FrogportOperationMode.DISABLED),
	RECEIVE_ONLY(1, FrogportOperationMode.RECEIVE_ONLY),
	SEND_ONLY(2, FrogportOperationMode.SEND_ONLY),
	SEND_AND_RECEIVE(3, FrogportOperationMode.SEND_AND_RECEIVE),
	IGNORE(4, null);

	private final int networkId;
	private final FrogportOperationMode poweredMode;

	FrogportRedstoneAction(int networkId, FrogportOperationMode poweredMode) {
		this.networkId = networkId;
		this.poweredMode = poweredMode;
	}

	public int networkId() {
		return networkId;
	}

	public FrogportOperationMode effectiveMode(FrogportOperationMode baseMode, boolean powered) {
		// Example: SEND_ONLY with base RECEIVE_ONLY gives SEND_ONLY when powered and RECEIVE_ONLY
		// when not.
		return powered && this != IGNORE && poweredMode != null ? poweredMode : baseMode;
	}

	public boolean overridesWhenPowered() {
		return this != IGNORE;
	}

	public String translationKey() {
		return switch (this) {
			case DISABLED -> "frogport_overhaul.redstone.action.disabled";
			case RECEIVE_ONLY -> "frogport_overhaul.redstone.action.receive_only";
			case SEND_ONLY -> "frogport_overhaul.redstone.action.send_only";
			case SEND_AND_RECEIVE -> "frogport_overhaul.redstone.action.send_and_receive";
			case IGNORE -> "frogport_overhaul.redstone.action.ignore";
		};
	}

	/**
	 * Scans every constant, so an id with no match, such as 7, returns null and callers must check
	 * for it.
	 */
	public static @Nullable FrogportRedstoneAction fromNetworkId(int networkId) {
		for (FrogportRedstoneAction action : values()) {
			if (action.networkId == networkId) {
				return action;
			}
		}
		return null;
	}

	/**
	 * The match is on the exact constant name and is case-sensitive, so "send_only" falls back to
	 * DISABLED.
	 */
	public static FrogportRedstoneAction fromSerialized(String value) {
		if (value == null || value.isBlank()) {
			return DISABLED;
		}
		try {
			return valueOf(value);
		} catch (IllegalArgumentException ignored) {
			return DISABLED;
		}
	}
}
