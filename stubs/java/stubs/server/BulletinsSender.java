/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import app.brarovia.FieldTags;

/**
 * After a login, sends the user's bulletins ("BL": MESSAGE_ID, DATA the HTML) and push messages
 * ("PM": DATA {id, title, text, time}) of the data file ("bulletins", "pushMessages").
 */
public final class BulletinsSender {

    private BulletinsSender() {
    }

    public static void afterLogin(ClientSession client) throws IOException {
        JsonObject user = client.server.data.user(client.username);
        if (user.has("bulletins")) {
            for (JsonElement e : user.getAsJsonArray("bulletins")) {
                JsonObject b = e.getAsJsonObject();
                client.send(new ServerMessage(app.bridge.SessionHostContext.TYPE_BULLETIN)
                        .put(FieldTags.MESSAGE_ID.getKey(), b.get("id").getAsInt())
                        .put(FieldTags.DATA.getKey(), b.get("html").getAsString()));
            }
        }
        if (user.has("pushMessages")) {
            for (JsonElement e : user.getAsJsonArray("pushMessages")) {
                JsonObject p = e.getAsJsonObject().deepCopy();
                p.addProperty("time", client.server.now() - p.remove("minutesAgo").getAsLong() * 60_000L);
                client.send(new ServerMessage(app.bridge.SessionHostContext.TYPE_PUSH_MESSAGE)
                        .put(FieldTags.DATA.getKey(), p.toString()));
            }
        }
    }
}
