package com.connection.auth2;

/**
 * One authentication exchange with the server.
 */
public interface AuthSession {

    /** Told about each step of the exchange. */
    interface Listener {
        void onChallenge(AuthMessage message);

        void onAuthResult(AuthResponse response);
    }
}
