package com.connection.auth2;

/**
 * The tokens a login starts from: at most one session token.
 */
public class LoadedTokenDataList {

    /** Whether token reads may use the decrypted copy cached in memory. */
    public enum ReadTokensMode {
        UseCacheTokens,
        ReadTokensFromPersistence
    }

    public final SessionToken sessionToken;

    public LoadedTokenDataList(SessionToken sessionToken) {
        this.sessionToken = sessionToken;
    }

    public SessionToken getSessionToken() {
        return sessionToken;
    }

    public boolean isEmpty() {
        return sessionToken == null || sessionToken.data().isEmpty();
    }

    @Override
    public String toString() {
        return "LoadedTokenDataList[" + sessionToken + "]";
    }
}
