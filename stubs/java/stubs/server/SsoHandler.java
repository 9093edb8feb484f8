/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 */
package stubs.server;

import java.io.IOException;
import java.util.UUID;

import login.LoginTags;

/**
 * Answers "S" requests of a logged-in client with single-sign-on parameters for its web apps: the
 * web-app server (the setting tws.webapp.baseurl, or this server's address) and a fresh token.
 */
public class SsoHandler implements Handler {

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String base = System.getProperty("tws.webapp.baseurl", "");
        if (base.isEmpty()) {
            base = "http://127.0.0.1:" + client.server.getPort() + "/";
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        client.server.ssoTokens.put(token, client.username);
        client.send(new ServerMessage("S").put(LoginTags.SSO_TYPE, m.get(LoginTags.SSO_TYPE))
                .put(LoginTags.SSO_URL, base).put(LoginTags.SSO_TOKEN, token).put(LoginTags.SSO_USER, client.username));
    }
}
