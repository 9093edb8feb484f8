/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it keeps the demo user's watchlists in memory.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import app.contracts2.ConidEx;

import contract.ContractDetailsBuilder;

/**
 * Answers "WL", the watchlist storage request of zenralio.shared.ccpcloud.WatchlistToCcpStorageMgr.
 * Tag 291 (TEXT) says what to do: "get", "save" (pages in tag 56, DATA, replace the stored pages
 * with the same id or are added) or "delete" (the stored pages with those ids go). The reply
 * carries the request id (223) and the user's pages in the app's saved-page form (DATA). Until a
 * user saves, the pages are the data file's watchlists.
 */
public class QuotesHandler implements Handler {

    static final String REQUEST_ID = "223";
    static final String TEXT = "291";
    static final String DATA = "56";
    static final String ERROR_TEXT = "74";

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        ServerData data = client.server.data;
        ServerMessage reply = new ServerMessage(m.type).put(REQUEST_ID, m.get(REQUEST_ID));
        String action = m.get(TEXT);
        synchronized (data) {
            JsonArray pages = userPages(data, client.username);
            if ("save".equals(action) || "delete".equals(action)) {
                JsonArray sent;
                try {
                    sent = m.has(DATA) ? JsonParser.parseString(m.get(DATA)).getAsJsonArray() : new JsonArray();
                } catch (RuntimeException e) {
                    client.send(reply.put(ERROR_TEXT, "bad watchlist data"));
                    return;
                }
                for (JsonElement e : sent) {
                    String id = e.getAsJsonObject().get("id").getAsString();
                    int at = indexOf(pages, id);
                    if ("delete".equals(action)) {
                        if (at >= 0) {
                            pages.remove(at);
                        }
                    } else if (at >= 0) {
                        pages.set(at, e);
                    } else {
                        pages.add(e);
                    }
                }
                data.saveWatchlists(client.username, pages);
            } else if (!"get".equals(action)) {
                client.send(reply.put(ERROR_TEXT, "unknown watchlist action"));
                return;
            }
            client.send(reply.put(DATA, pages.toString()));
        }
    }

    /** The user's pages in the app's form: those saved, else the data file's watchlists. */
    static JsonArray userPages(ServerData data, String username) {
        JsonArray saved = data.savedWatchlists.get(username.toLowerCase());
        if (saved != null) {
            return saved;
        }
        JsonArray pages = new JsonArray();
        int n = 0;
        for (JsonElement e : data.watchlists(username)) {
            JsonObject list = e.getAsJsonObject();
            JsonObject page = new JsonObject();
            page.addProperty("id", "server-" + n++);
            page.addProperty("name", list.get("name").getAsString());
            page.addProperty("type", "W");
            page.addProperty("readOnly", false);
            JsonArray rows = new JsonArray();
            for (JsonElement conid : list.getAsJsonArray("conids")) {
                JsonObject c = data.contract(conid.getAsLong());
                if (c != null) {
                    rows.add(new ContractDetailsBuilder(new ConidEx(c.get("conid").getAsInt(), c.get("exchange").getAsString()),
                            c.get("symbol").getAsString(), c.get("secType").getAsString(), c.get("description").getAsString()).encode());
                }
            }
            page.add("rows", rows);
            pages.add(page);
        }
        return pages;
    }

    private static int indexOf(JsonArray pages, String id) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                return i;
            }
        }
        return -1;
    }
}
