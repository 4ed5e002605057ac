/*
 * Names the flat root keys of the old layout, each prefixed "FrogportOverhaul", and removes them.
 * The visual part reads VISUAL_STATE and JEB_COLOR from here during legacy loads. removeAll runs
 * at the start of every container write, so after any save the root holds none of these keys,
 * including retired ones that have no constant here.
 */
package dev.thing451.frogportoverhaul.state;

import net.minecraft.nbt.CompoundTag;

final class LegacyFrogportNbt {
    static final String HEALTH = "FrogportOverhaulHealth";
    static final String LINK_ORIGIN = "FrogportOverhaulLinkOrigin";
    static final String REPAIR_ACTION = "FrogportOverhaulRepairAction";
    static final String FAILURE_COUNT = "FrogportOverhaulFailureCount";
    static final String REPAIR_ROUNDS = "FrogportOverhaulRepairRounds";
    static final String VISUAL_STATE = "FrogportOverhaulVisualState";
    static final String LAST_CHECK = "FrogportOverhaulLastCheck";
    static final String LAST_REPAIR = "FrogportOverhaulLastRepair";
    static final String NEXT_RECONNECT = "FrogportOverhaulNextReconnectAttempt";
    static final String FAULTED_SINCE = "FrogportOverhaulFaultedSince";
    static final String AUTO_SWITCH = "FrogportOverhaulAutoSwitch";
    static final String SENDING_ENABLED = "FrogportOverhaulSendingEnabled";
    static final String USABLE_SLOTS = "FrogportOverhaulUsableSlots";
    static final String BASE_MODE = "FrogportOverhaulBaseMode";
    static final String REDSTONE_ACTION = "FrogportOverhaulRedstoneAction";
    static final String REDSTONE_POWERED = "FrogportOverhaulRedstonePowered";
    static final String REDSTONE_SIGNAL = "FrogportOverhaulRedstoneSignal";
    static final String HAS_LAST_TARGET = "FrogportOverhaulHasLastTarget";
    static final String LAST_TARGET_X = "FrogportOverhaulLastTargetX";
    static final String LAST_TARGET_Y = "FrogportOverhaulLastTargetY";
    static final String LAST_TARGET_Z = "FrogportOverhaulLastTargetZ";
    static final String HAS_INTENDED_CONNECTION = "FrogportOverhaulHasIntendedConnection";
    static final String INTENDED_CONVEYOR = "FrogportOverhaulIntendedConveyor";
    static final String INTENDED_CHAIN_POSITION = "FrogportOverhaulIntendedChainPosition";
    static final String INTENDED_HAS_SPAN = "FrogportOverhaulIntendedHasSpan";
    static final String INTENDED_SPAN = "FrogportOverhaulIntendedSpan";
    static final String INTENDED_EXACT_X = "FrogportOverhaulIntendedExactX";
    static final String INTENDED_EXACT_Y = "FrogportOverhaulIntendedExactY";
    static final String INTENDED_EXACT_Z = "FrogportOverhaulIntendedExactZ";
    static final String INTENDED_DIRECTION_X = "FrogportOverhaulIntendedDirectionX";
    static final String INTENDED_DIRECTION_Y = "FrogportOverhaulIntendedDirectionY";
    static final String INTENDED_DIRECTION_Z = "FrogportOverhaulIntendedDirectionZ";
    static final String MANUAL_SAVED_FAILURES = "FrogportOverhaulManualSavedFailures";
    static final String JEB_COLOR = "FrogportOverhaulJebColor";

    /**
     * Lists all 34 constants declared above; a new legacy constant must be added here as well, or
     * its key would remain on the root after migration.
     */
    private static final String[] CORE_KEYS = {
        HEALTH, LINK_ORIGIN, REPAIR_ACTION, FAILURE_COUNT, REPAIR_ROUNDS, VISUAL_STATE,
        LAST_CHECK, LAST_REPAIR, NEXT_RECONNECT, FAULTED_SINCE, AUTO_SWITCH,
        SENDING_ENABLED, USABLE_SLOTS, BASE_MODE, REDSTONE_ACTION, REDSTONE_POWERED, REDSTONE_SIGNAL,
        HAS_LAST_TARGET, LAST_TARGET_X, LAST_TARGET_Y, LAST_TARGET_Z,
        HAS_INTENDED_CONNECTION, INTENDED_CONVEYOR, INTENDED_CHAIN_POSITION,
        INTENDED_HAS_SPAN, INTENDED_SPAN, INTENDED_EXACT_X, INTENDED_EXACT_Y, INTENDED_EXACT_Z,
        INTENDED_DIRECTION_X, INTENDED_DIRECTION_Y, INTENDED_DIRECTION_Z,
        MANUAL_SAVED_FAILURES, JEB_COLOR
    };

    /**
     * Keys no longer read anywhere in this class; they are kept only so old saves lose them on the
     * next write.
     */
    private static final String[] RETIRED_PACKAGE_CONTROL_KEYS = {
        "FrogportOverhaulThrottled",
        "FrogportOverhaulProtectionState",
        "FrogportOverhaulEmergencyReason",
        "FrogportOverhaulRecentGrowth",
        "FrogportOverhaulNoProgressTicks"
    };

    /**
     * Removing a key the tag does not hold does nothing, so this is called on every write, not
     * only after a legacy load.
     */
    static void removeAll(CompoundTag tag) {
        for (String key : CORE_KEYS) tag.remove(key);
        for (String key : RETIRED_PACKAGE_CONTROL_KEYS) tag.remove(key);
    }

    /**
     * Holds only constants and a static helper; not instantiated.
     */
    private LegacyFrogportNbt() {
    }
}
