/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers each user's A/B features from the data file.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;

import app.brarovia.FieldTags;

/**
 * Answers the A/B features request (utils.FeaturesHelper.TYPE, "AB", sent at login) with the logged-in
 * user's "abFeatures" of the data file (a JSON object of feature key to value; empty when the user has none).
 */
public class AbFeaturesHandler implements Handler {

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        JsonObject user = client.username == null ? null : client.server.data.user(client.username);
        JsonObject features = user != null && user.has("abFeatures") ? user.getAsJsonObject("abFeatures") : new JsonObject();
        client.send(new ServerMessage(m.type).put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()))
                .put(FieldTags.DATA.getKey(), features.toString()));
    }
}
