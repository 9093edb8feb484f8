package com.connection.auth2;

/**
 * A decoded challenge response ("R"). Its body starts with "+" when the auth parameters must be
 * sent along.
 */
public class ResponseMessage extends DecodedMessage {

    public ResponseMessage(String body) {
        super('R', body);
    }

    public boolean asksForAuthParams() {
        return body.startsWith("+");
    }
}
