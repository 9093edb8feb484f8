package com.connection.auth2;

/**
 * An auth message decoded from a payload: its kind letter and the text after it.
 */
public class DecodedMessage {

    public final char kind;
    public final String body;

    public DecodedMessage(char kind, String body) {
        this.kind = kind;
        this.body = body;
    }
}
