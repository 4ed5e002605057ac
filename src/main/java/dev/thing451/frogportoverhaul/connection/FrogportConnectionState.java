/*
 * Lists the connection conditions, each with a short-label translation key and a sentence
 * translation key. Three predicates group the states into connected, waiting and problem sets.
 */
package dev.thing451.frogportoverhaul.connection;

/**
 * Reasons for the condition of a configured physical frogport connection.
 *
 * <p>Overlay states such as {@link #GUARDIAN_DISABLED} or {@link #RECOVERY_PENDING} are shown
 * without erasing the underlying diagnostic reason.</p>
 */
public enum FrogportConnectionState {
    CONNECTED("frogport_overhaul.connection_state.connected", "frogport_overhaul.connection_state.connected_sentence"),
    UNCONFIGURED("frogport_overhaul.connection_state.unconfigured", "frogport_overhaul.connection_state.unconfigured_sentence"),
    SAVED_TARGET_UNAVAILABLE("frogport_overhaul.connection_state.saved_target_unavailable", "frogport_overhaul.connection_state.saved_target_unavailable_sentence"),
    TARGET_CHAIN_MISSING("frogport_overhaul.connection_state.target_chain_missing", "frogport_overhaul.connection_state.target_chain_missing_sentence"),
    TARGET_CHUNK_UNLOADED("frogport_overhaul.connection_state.target_chunk_unloaded", "frogport_overhaul.connection_state.target_chunk_unloaded_sentence"),
    TARGET_OUT_OF_RANGE("frogport_overhaul.connection_state.target_out_of_range", "frogport_overhaul.connection_state.target_out_of_range_sentence"),
    SPAN_NO_LONGER_REACHES_POINT("frogport_overhaul.connection_state.span_no_longer_reaches_point", "frogport_overhaul.connection_state.span_no_longer_reaches_point_sentence"),
    ACTIVE_TARGET_MISMATCH("frogport_overhaul.connection_state.active_target_mismatch", "frogport_overhaul.connection_state.active_target_mismatch_sentence"),
    REGISTRATION_MISSING("frogport_overhaul.connection_state.registration_missing", "frogport_overhaul.connection_state.registration_missing_sentence"),
    GUARDIAN_DISABLED("frogport_overhaul.connection_state.guardian_disabled", "frogport_overhaul.connection_state.guardian_disabled_sentence"),
    RECOVERY_PENDING("frogport_overhaul.connection_state.recovery_pending", "frogport_overhaul.connection_state.recovery_pending_sentence");

    private final String translationKey;
    private final String sentenceTranslationKey;

    FrogportConnectionState(final String translationKey, final String sentenceTranslationKey) {
        this.translationKey = translationKey;
        this.sentenceTranslationKey = sentenceTranslationKey;
    }

    public String translationKey() {
        return translationKey;
    }

    public String sentenceTranslationKey() {
        return sentenceTranslationKey;
    }

    public boolean isConnected() {
        return this == CONNECTED;
    }

    /**
     * Groups the unloaded-chunk state with the two overlay states; all three also count as
     * problems under isProblem.
     */
    public boolean isWaiting() {
        return this == TARGET_CHUNK_UNLOADED
            || this == GUARDIAN_DISABLED
            || this == RECOVERY_PENDING;
    }

    /**
     * True for every state except CONNECTED and UNCONFIGURED, waiting states included.
     */
    public boolean isProblem() {
        return this != CONNECTED && this != UNCONFIGURED;
    }
}
