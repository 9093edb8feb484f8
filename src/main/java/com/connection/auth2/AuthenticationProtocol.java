package com.connection.auth2;

/**
 * Codes of the second-stage authentication failures the server reports.
 */
public final class AuthenticationProtocol {

    private AuthenticationProtocol() {
    }

    public enum AuthenticationErrorCode {
        SILENT,
        TST_LOGIN_FAILED,
        READ_ONLY_LOGIN_FAILED,
        DISCONNECTED_BY_CONCURRENT,
        INCORRECT_SECURITY_CODE,
        INCORRECT_MOBILE_AUTH_APP_CODE,
        SECURE_CODE_CARD_HAS_EXPIRED,
        INTERNAL_ERROR
    }
}
