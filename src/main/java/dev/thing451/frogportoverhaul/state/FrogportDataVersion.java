/*
 * Holds the root NBT key, the version field name, the version numbers with CURRENT equal to
 * VERSION_1, and the names of the mode, capacity, redstone, connection, guardian and visual
 * sub-compounds.
 */
package dev.thing451.frogportoverhaul.state;

/**
 * Version metadata for this mod's frogport root.
 */
public final class FrogportDataVersion {

	public static final String ROOT_KEY = "FrogportReworked";
	public static final String DATA_VERSION = "DataVersion";

	public static final int LEGACY_ROOT_KEYS = 0;
	public static final int VERSION_1 = 1;
	public static final int CURRENT = VERSION_1;

	static final String MODE = "Mode";
	static final String CAPACITY = "Capacity";
	static final String REDSTONE = "Redstone";
	static final String CONNECTION = "Connection";
	static final String GUARDIAN = "Guardian";
	static final String VISUAL = "Visual";

	private FrogportDataVersion() {}
}
