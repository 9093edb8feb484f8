/*
 * Turns a password and a challenge nonce into the login proof and converts between bytes and
 * lowercase hex text. compute returns the HMAC as hex, and MobileAuthParams.answerChallenge turns
 * that text back into bytes with unhex. The hex helper is also what SessionToken and the
 * fingerprint classes use to render bytes.
 */
package com.connection.auth2;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answer to the server's login challenge: an HMAC-SHA256 of the challenge nonce keyed with the
 * password, so the password itself never goes over the wire.
 */
public final class ChallengeProof {

    private ChallengeProof() {
    }

    public static String compute(String password, String nonce) {
        // A null password or nonce gives an empty proof instead of an exception, and unhex turns
        // that into zero bytes.
        if (password == null || nonce == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(nonce.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking each nibble with 0xF stops sign extension, so byte -1 (0xFF) becomes "ff"
            // and not a negative digit.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public static byte[] unhex(String s) {
        if (s == null) {
            return new byte[0];
        }
        // With an odd length the last character is ignored, so "abc" gives one byte 0xab. Any
        // non-hex pair makes Integer.parseInt throw NumberFormatException.
        int n = s.length() / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
