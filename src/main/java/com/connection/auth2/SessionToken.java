/*
 * Immutable value for one user's session token. Every constructor ends in the eight-argument one,
 * which turns null data into TokenByteData.EMPTY and a null primaryExtra into "", while
 * secondaryExtra may stay null. prolong returns a new token rather than changing this one. equals
 * and hashCode cover all eight fields, so tokens that differ only in timestamp or dummy flag are
 * not equal.
 */
package com.connection.auth2;

import java.util.Objects;

/**
 * A session token of one user: its bytes, type, timestamp (expiry time for stored tokens), a
 * flags/expires value and two extras (key fingerprint and the paired token's fingerprint).
 */
public class SessionToken {

    /** How long prolong() extends a token. */
    public static final long PROLONG_MILLIS = 45L * 60L * 1000L;

    public final String user;
    public final TokenByteData data;
    public final XYZSessionTokenType type;
    public final long timestamp;
    /**
     * This one value is returned by both expires() and getFlags().
     */
    public final long info;
    public final String primaryExtra;
    public final String secondaryExtra;
    public final boolean dummy;

    /**
     * The shorter constructors fill in info 0, primaryExtra "", secondaryExtra null and dummy
     * false.
     */
    public SessionToken(String user, TokenByteData data, XYZSessionTokenType type, long timestamp) {
        this(user, data, type, timestamp, 0L, "", null);
    }

    public SessionToken(String user, TokenByteData data, XYZSessionTokenType type, long timestamp, String primaryExtra) {
        this(user, data, type, timestamp, 0L, primaryExtra, null);
    }

    public SessionToken(String user, TokenByteData data, XYZSessionTokenType type, long timestamp, long info, String primaryExtra) {
        this(user, data, type, timestamp, info, primaryExtra, null);
    }

    public SessionToken(String user, TokenByteData data, XYZSessionTokenType type, long timestamp, long info,
                        String primaryExtra, String secondaryExtra) {
        this(user, data, type, timestamp, info, primaryExtra, secondaryExtra, false);
    }

    public SessionToken(String user, TokenByteData data, XYZSessionTokenType type, long timestamp, long info,
                        String primaryExtra, String secondaryExtra, boolean dummy) {
        this.user = user;
        // Replacing null keeps data non-null, so equals, hashCode, toHex and
        // LoadedTokenDataList.isEmpty can use it without checks.
        this.data = data != null ? data : TokenByteData.EMPTY;
        this.type = type;
        this.timestamp = timestamp;
        this.info = info;
        this.primaryExtra = primaryExtra != null ? primaryExtra : "";
        this.secondaryExtra = secondaryExtra;
        this.dummy = dummy;
    }

    /** A placeholder token without user or bytes. */
    public static SessionToken dummy(XYZSessionTokenType type) {
        // The dummy flag is what tells a placeholder apart in equals from a real token with empty
        // bytes, null user and timestamp 0.
        return new SessionToken(null, TokenByteData.EMPTY, type, 0L, 0L, "", null, true);
    }

    /**
     * user(), getUsername() and getAccountId() all return the same field.
     */
    public String user() {
        return user;
    }

    public String getUsername() {
        return user;
    }

    public String getAccountId() {
        return user;
    }

    public TokenByteData data() {
        return data;
    }

    public TokenByteData getData() {
        return data;
    }

    public XYZSessionTokenType type() {
        return type;
    }

    public XYZSessionTokenType getTokenType() {
        return type;
    }

    /** The token as text to send: the hex form of its bytes. */
    public String toHex() {
        // For example, bytes {0x0a, 0xff} give "0aff", and EMPTY gives "".
        return ChallengeProof.hex(data.bytes());
    }

    public long timestamp() {
        return timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long expires() {
        return info;
    }

    public long getFlags() {
        return info;
    }

    public String primaryExtra() {
        return primaryExtra;
    }

    public String getKeyFingerprint() {
        return primaryExtra;
    }

    public String secondaryExtra() {
        return secondaryExtra;
    }

    public String getPairedFingerprint() {
        return secondaryExtra;
    }

    public boolean isDummy() {
        return dummy;
    }

    /** A copy whose timestamp is moved to now plus the prolong period. */
    public SessionToken prolong() {
        // The new timestamp is counted from the current time, not from the old timestamp. Called
        // at 1,000,000 ms it gives 1,000,000 + 2,700,000 = 3,700,000; all other fields are copied
        // unchanged.
        return new SessionToken(user, data, type, System.currentTimeMillis() + PROLONG_MILLIS, info,
                primaryExtra, secondaryExtra, dummy);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SessionToken)) {
            return false;
        }
        SessionToken t = (SessionToken) o;
        // data is compared through TokenByteData.equals, which checks the byte content and the
        // encryption kind, not the array identity.
        return Objects.equals(user, t.user) && data.equals(t.data) && type == t.type && timestamp == t.timestamp
                && info == t.info && Objects.equals(primaryExtra, t.primaryExtra)
                && Objects.equals(secondaryExtra, t.secondaryExtra) && dummy == t.dummy;
    }

    @Override
    public int hashCode() {
        return Objects.hash(user, data, type, timestamp, info, primaryExtra, secondaryExtra, dummy);
    }

    @Override
    public String toString() {
        // Only the type, timestamp, byte count and encryption are printed; the user, the extras
        // and the bytes themselves are left out.
        return "SessionToken[type=" + type + ", ts=" + timestamp + ", " + data + (dummy ? ", dummy" : "") + "]";
    }
}
