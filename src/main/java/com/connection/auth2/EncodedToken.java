package com.connection.auth2;

/**
 * Text form of an encrypted value: its tag and the Base64 of its bytes.
 */
public class EncodedToken {

    public final String tag;
    public final String value;

    public EncodedToken(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getEncodedData() {
        return value;
    }

    @Override
    public String toString() {
        return tag + ":" + value;
    }
}
