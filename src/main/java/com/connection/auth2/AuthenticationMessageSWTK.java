package com.connection.auth2;

/**
 * Failure reasons of a software-token authentication step.
 */
public final class AuthenticationMessageSWTK {

    private AuthenticationMessageSWTK() {
    }

    public enum FailureReason {
        BAD_CREDENTIALS,
        TOKEN_EXPIRED,
        CHALLENGE_FAILED,
        CONNECTION_LOST,
        UNKNOWN
    }
}
