/*
 * Pairs each possible result of a retarget preview with a display color and a translation key, so
 * client code can pick both from one state. The constructor stores the pair, and the two accessors
 * hand it back unchanged.
 */
package dev.thing451.frogportoverhaul.client;

import net.createmod.catnip.theme.Color;

public enum RetargetPreviewState {
    /**
     * NONE and INVALID use the same translation key but have different colors. Five of the failure
     * states share a single color value.
     */
    NONE(new Color(0x777777), "frogport_overhaul.retarget.invalid_target"),
    VALID(new Color(0x55E5E5), "frogport_overhaul.retarget.valid_target"),
    UNLOADED(new Color(0xF2C94C), "frogport_overhaul.retarget.conveyor_unloaded"),
    CONVEYOR_MISSING(new Color(0xE34B4B), "frogport_overhaul.retarget.conveyor_missing"),
    CONNECTION_MISSING(new Color(0xE34B4B), "frogport_overhaul.retarget.connection_missing"),
    INVALID(new Color(0xE34B4B), "frogport_overhaul.retarget.invalid_target"),
    MOUNT_RESTRICTED(new Color(0xE34B4B), "frogport_overhaul.retarget.target_mount_restricted"),
    OUT_OF_RANGE(new Color(0xE34B4B), "frogport_overhaul.retarget.target_out_of_range");

    private final Color color;
    private final String translationKey;

    RetargetPreviewState(Color color, String translationKey) {
        this.color = color;
        this.translationKey = translationKey;
    }

    public Color color() {
        return color;
    }

    public String translationKey() {
        return translationKey;
    }
}
