package com.connection.auth2;

/**
 * Text form of an encrypted value: its tag and the Base64 of its bytes.
 */
public class EncodedToken extends Account {

    public EncodedToken(String tag, String encodedData) {
        super(tag, encodedData);
    }
}
