/*
 * Keeps a client-side snapshot of the shift and control keys and the scaled screen height, and
 * from it picks how much tooltip detail to show and how many lines fit. Client code pushes the
 * snapshot with updateClientState and resets it with clearClientState; resolve and maximumLines
 * only read it, and the fields are volatile so reads from another thread see the latest push.
 */
package dev.thing451.frogportoverhaul.tooltip;

public final class FrogportTooltipView {
    public enum Mode { COMPACT, OPERATION, DIAGNOSTIC, FULL }

    private static volatile boolean shiftDown;
    private static volatile boolean controlDown;
    private static volatile int guiScaledHeight = 240;

    private FrogportTooltipView() {
    }

    public static void updateClientState(boolean shift, boolean control, int scaledHeight) {
        shiftDown = shift;
        controlDown = control;
        // Non-positive heights are ignored, so the last valid height is kept.
        if (scaledHeight > 0) guiScaledHeight = scaledHeight;
    }

    public static void clearClientState() {
        shiftDown = false;
        controlDown = false;
        guiScaledHeight = 240;
    }

    public static Mode resolve(boolean playerSneaking, boolean fullDiagnosticsEnabled) {
        boolean shift = playerSneaking || shiftDown;
        boolean control = controlDown;
        // Control gives DIAGNOSTIC, or FULL when shift is also active and full diagnostics are
        // enabled; without control, shift or sneaking gives OPERATION and otherwise COMPACT.
        if (control) return shift && fullDiagnosticsEnabled ? Mode.FULL : Mode.DIAGNOSTIC;
        return shift ? Mode.OPERATION : Mode.COMPACT;
    }

    public static int maximumLines() {
        // One line per 10 scaled pixels after 36 are reserved: the default height of 240 gives
        // (240 - 36) / 10 = 20 lines, and any height below 116 is floored to 8.
        return Math.max(8, (guiScaledHeight - 36) / 10);
    }
}
