/*
 * Lists every outcome a manual connection action can report, each carrying a translation key so it
 * can be turned into localized text. The first four are the successes, one per action; the rest
 * say why an action was refused or failed.
 */
package dev.thing451.frogportoverhaul.connection;

/**
 * Result of a manual frogport connection repair action.
 */
public enum FrogportConnectionControlResult {

    AUTO_CONNECTED("frogport_overhaul.connection_control.auto_connected"),
    SAVED_LINK_RESTORED("frogport_overhaul.connection_control.saved_restored"),
    NEW_LINK_SELECTED("frogport_overhaul.connection_control.new_selected"),
    SAVED_LINK_CLEARED("frogport_overhaul.connection_control.cleared"),

    /**
     * Refusals and failures; SAVED_LINK_UNAVAILABLE, INSTALL_FAILED and RELINK_LIMIT_REACHED can
     * also arrive after a saved-link retry has raised its failure counter.
     */
    CONTROLS_DISABLED("frogport_overhaul.connection_control.controls_disabled"),
    ACTION_DISABLED("frogport_overhaul.connection_control.action_disabled"),
    FROGPORT_MISSING("frogport_overhaul.connection_control.frogport_missing"),
    TOO_FAR("frogport_overhaul.connection_control.too_far"),
    ALREADY_CONFIGURED("frogport_overhaul.connection_control.already_configured"),
    ALREADY_CONNECTED("frogport_overhaul.connection_control.already_connected"),
    RELINK_REQUIRED("frogport_overhaul.connection_control.relink_required"),
    RELINK_LIMIT_REACHED("frogport_overhaul.connection_control.relink_limit_reached"),
    NOT_CONFIGURED("frogport_overhaul.connection_control.not_configured"),
    NO_SAVED_LINK("frogport_overhaul.connection_control.no_saved_link"),
    NO_VALID_CHAIN("frogport_overhaul.connection_control.no_valid_chain"),
    NO_ALTERNATIVE_CHAIN("frogport_overhaul.connection_control.no_alternative"),
    SAVED_LINK_UNAVAILABLE("frogport_overhaul.connection_control.saved_unavailable"),
    INSTALL_FAILED("frogport_overhaul.connection_control.install_failed"),
    CLEAR_FAILED("frogport_overhaul.connection_control.clear_failed");

    /**
     * A lookup key for the language files, not display text itself.
     */
    private final String translationKey;

    FrogportConnectionControlResult(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return this.translationKey;
    }
}
