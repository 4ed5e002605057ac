/*
 * Lists each outcome of a frogport retarget request, one success and nine failures, each paired
 * with a translation key.
 */
package dev.thing451.frogportoverhaul.retarget;

public enum RetargetResult {
    SUCCESS("frogport_overhaul.retarget.success"),
    FROGPORT_MISSING("frogport_overhaul.retarget.frogport_missing"),
    TOO_FAR_FROM_FROGPORT("frogport_overhaul.retarget.too_far"),
    CONVEYOR_UNLOADED("frogport_overhaul.retarget.conveyor_unloaded"),
    CONVEYOR_MISSING("frogport_overhaul.retarget.conveyor_missing"),
    CONNECTION_MISSING("frogport_overhaul.retarget.connection_missing"),
    INVALID_TARGET("frogport_overhaul.retarget.invalid_target"),
    TARGET_OUTSIDE_MOUNT_REACH("frogport_overhaul.retarget.target_mount_restricted"),
    TARGET_OUT_OF_RANGE("frogport_overhaul.retarget.target_out_of_range"),
    ROLLED_BACK("frogport_overhaul.retarget.rolled_back");

    /**
     * Returned by translationKey(). These strings are lookup keys, not the display text itself.
     */
    private final String translationKey;

    RetargetResult(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }
}
