package com.connection.connect;

/**
 * Connection events: the socket came up, went down, or a message arrived.
 */
public interface ConnectionListener {

    void onConnected();

    /** The socket was closed (by the server, the network or this side). */
    default void onConnectionClosed() {
    }

    default void onMessage(ConnectResponse response) {
    }

    default void onConnectionError(String message) {
    }
}
