/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 */
package stubs.server;

import java.io.IOException;
import java.security.SecureRandom;

import login.LoginTags;

/**
 * Answers "N" requests (allowed before login): for a password-reset session of the data file it
 * issues a new password for that session's user, once. The old password stops working.
 */
public class NewPasswordHandler implements Handler {

    public static final String UNKNOWN_SESSION = "This password reset link is not valid any more.";
    public static final String ALPHABET = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    public final SecureRandom random = new SecureRandom();

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String user = client.server.data.takeResetSession(m.get(LoginTags.RESET_SESSION));
        if (user == null) {
            client.send(new ServerMessage("N").put(LoginTags.RESET_ERROR, UNKNOWN_SESSION));
            return;
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        client.server.data.setPassword(user, password.toString());
        client.send(new ServerMessage("N").put(LoginTags.NEW_PASSWORD, password.toString()));
    }
}
