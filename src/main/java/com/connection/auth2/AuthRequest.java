package com.connection.auth2;

import com.connection.connect.ConnectMessage;

/**
 * An authentication request to send: wraps the message that goes on the wire.
 */
public class AuthRequest {

    public final ConnectMessage message;

    public AuthRequest(ConnectMessage message) {
        this.message = message;
    }

    public ConnectMessage getMessage() {
        return message;
    }
}
