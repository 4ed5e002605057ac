/*
 * Lists the manual repair actions a player can request on a frogport, each tied to a fixed integer
 * for sending it over the network.
 */
package dev.thing451.frogportoverhaul.connection;

import org.jetbrains.annotations.Nullable;

/**
 * Manual frogport connection repair actions.
 */
public enum FrogportConnectionAction {

    AUTO_CONNECT(0),
    RETRY_SAVED_LINK(1),
    FIND_NEW_LINK(2),
    CLEAR_SAVED_LINK(3);

    private final int networkId;

    FrogportConnectionAction(int networkId) {
        this.networkId = networkId;
    }

    public int networkId() {
        return this.networkId;
    }

    /**
     * Linear search over the constants; an unknown id yields null rather than an exception.
     */
    @Nullable
    public static FrogportConnectionAction fromNetworkId(int networkId) {
        for (FrogportConnectionAction action : values()) {
            if (action.networkId == networkId) {
                return action;
            }
        }
        return null;
    }
}
