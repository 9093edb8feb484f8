/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 */
package stubs.server;

import java.security.SecureRandom;

/**
 * Takes "DC" (AppConfig.changeDevice, the device authenticator's "Change device"), not answered: the
 * user of the connection (logged in, or the login waiting for the authenticator's answer) gives up the
 * device. The user gets a new activation code, so the device enabled with the old one no longer
 * answers the challenges, and the user's next login asks to enable the authenticator again with it.
 */
public class ChangeDeviceHandler implements Handler {

    public final SecureRandom random = new SecureRandom();

    @Override
    public void handle(ClientSession client, ServerMessage m) {
        ServerData data = client.server.data;
        String user = client.isLoggedIn() ? client.username : client.pendingSecondFactorUser;
        if (user == null || !data.user(user).has("authenticatorSecret")) {
            return;
        }
        String name = data.user(user).get("username").getAsString();
        StringBuilder code = new StringBuilder();
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int i = 0; i < 8; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        data.activationCodes.put(name, code.toString());
        data.changedDevices.add(name);
    }
}
