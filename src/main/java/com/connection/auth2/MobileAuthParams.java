package com.connection.auth2;

import common.BaseError;

/**
 * Auth parameters of one login: the protocol the client speaks, the stored-session token it may
 * present, the answer to the server's challenge, and the last error of the exchange.
 */
public class MobileAuthParams {

    /** Kinds of auth bytes the server may send. */
    public enum XYZAuthMessageType {
        CHALLENGE,
        RESPONSE,
        SECOND_FACTOR
    }

    /** Name of the challenge-answer scheme (ChallengeProof). */
    public static final String PROTOCOL = "hmac-sha256";
    public static final int PROTOCOL_VERSION = 2;

    public String mobileToken;
    public String resumeParams;
    public String nonce;
    public byte[] challengeAnswer;
    public boolean repeatParamsWithAnswer;
    public BaseError lastError;

    public MobileAuthParams() {
    }

    public MobileAuthParams(String mobileToken) {
        this.mobileToken = mobileToken;
    }

    /** The auth protocol, sent with a session-token login. */
    public String z() {
        return PROTOCOL;
    }

    /** The auth protocol, sent with a login by name. */
    public String d() {
        return PROTOCOL;
    }

    /** Auth parameters are always sent. */
    public boolean n() {
        return true;
    }

    /** Parameters to resume an earlier session (hot reconnect), or null. */
    public String getResumeParams() {
        return resumeParams;
    }

    /** True when a client nonce is to be sent. */
    public boolean hasNonce() {
        return nonce != null;
    }

    public String getNonce() {
        return nonce;
    }

    /** The stored-session token to present, or null. */
    public String getMobileToken() {
        return mobileToken;
    }

    /** The protocol version. */
    public int getProtocolVersion() {
        return PROTOCOL_VERSION;
    }

    /** The answer to the server's challenge. */
    public byte[] getChallengeAnswer() {
        return challengeAnswer;
    }

    /** True when the auth parameters must go along with the challenge answer. */
    public boolean repeatsParamsWithAnswer() {
        return repeatParamsWithAnswer;
    }

    /** Computes the answer to a challenge nonce from the password. */
    public void answerChallenge(String password, String challengeNonce) {
        challengeAnswer = ChallengeProof.unhex(ChallengeProof.compute(password, challengeNonce));
    }

    public BaseError lastError() {
        return lastError;
    }

    /** The kind of stored token these params log in with. */
    public TokenType tokenType = TokenType.DEFAULT;

    public TokenType tokenType() {
        return tokenType;
    }

    public void setLastError(BaseError error) {
        lastError = error;
    }
}
