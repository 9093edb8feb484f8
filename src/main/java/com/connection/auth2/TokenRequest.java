package com.connection.auth2;

/**
 * A login by session token: the token text and the auth parameters to send with it.
 */
public class TokenRequest {

    public final String token;
    public final MobileAuthParams authParams;

    public TokenRequest(String token, MobileAuthParams authParams) {
        this.token = token;
        this.authParams = authParams;
    }

    public String getToken() {
        return token;
    }

    public MobileAuthParams getAuthParams() {
        return authParams;
    }
}
