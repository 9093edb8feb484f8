package com.connection.auth2;

/**
 * An account id as the session hands it out: encrypted, as the tag of the key and the Base64 of
 * the encrypted bytes.
 */
public class Account {

    public final String tag;
    public final String encodedData;

    public Account(String tag, String encodedData) {
        this.tag = tag;
        this.encodedData = encodedData;
    }

    public String getTag() {
        return tag;
    }

    public String getEncodedData() {
        return encodedData;
    }

    @Override
    public String toString() {
        return tag + ":" + encodedData;
    }
}
