package com.connection.auth2;

/**
 * A decoded challenge ("C"). Its body starts with "+" when the server wants the auth parameters
 * repeated with the answer.
 */
public class ChallengeMessage extends DecodedMessage {

    public ChallengeMessage(String body) {
        super('C', body);
    }

    /** True when the auth parameters must be sent along with the answer. */
    public boolean asksForAuthParams() {
        return body.startsWith("+");
    }
}
