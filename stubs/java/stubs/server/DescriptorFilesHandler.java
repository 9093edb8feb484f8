/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it makes the descriptor files from the data file.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import app.brarovia.FieldTags;

/**
 * Answers "DF" (melneno.WebAppDescriptorsRequest, DATA {"files": [{name, version}]}) with the
 * descriptor files whose version differs from the one the app sent: {"files": [{name, version,
 * content}]}: "qd_sections.json" from the data file's "cdSections" and "quote_info.json" from its "quoteInfo" (below) and "columns.json": one column per column id of the screener
 * catalog's filters, described by the name of the screener column that the filter is named after
 * ({"columns": [{id, description, field}]}), then the market-data columns of the prices with their tags
 * ({id, description, field, tag}: last, bid, ask and change, which the watchlist's column chooser offers); its version is the hash of its content.
 */
public class DescriptorFilesHandler implements Handler {

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        JsonObject request = JsonParser.parseString(m.get(FieldTags.DATA.getKey())).getAsJsonObject();
        JsonObject screeners = client.server.data.root.getAsJsonObject("screeners");
        String content = screeners == null ? null : columns(screeners).toString();
        String version = content == null ? null : Integer.toHexString(content.hashCode());
        JsonArray files = new JsonArray();
        for (JsonElement e : content == null ? new JsonArray() : request.getAsJsonArray("files")) {
            JsonObject sent = e.getAsJsonObject();
            if ("columns.json".equals(sent.get("name").getAsString())
                    && !(sent.has("version") && version.equals(sent.get("version").getAsString()))) {
                JsonObject file = new JsonObject();
                file.addProperty("name", "columns.json");
                file.addProperty("version", version);
                file.addProperty("content", content);
                files.add(file);
            }
        }
        // "qd_sections.json": the web sections of the contract details that the data file describes
        // ("cdSections": {"sections": [{id, name, page, baseUrl, relUrl, moreUrl}]}), when its version differs
        JsonArray cdSections = client.server.data.root.getAsJsonArray("cdSections");
        if (cdSections != null) {
            JsonObject sections = new JsonObject();
            sections.add("sections", cdSections);
            String sectionsVersion = Integer.toHexString(sections.toString().hashCode());
            for (JsonElement e : request.getAsJsonArray("files")) {
                JsonObject sent = e.getAsJsonObject();
                if ("qd_sections.json".equals(sent.get("name").getAsString())
                        && !(sent.has("version") && sectionsVersion.equals(sent.get("version").getAsString()))) {
                    JsonObject file = new JsonObject();
                    file.addProperty("name", "qd_sections.json");
                    file.addProperty("version", sectionsVersion);
                    file.addProperty("content", sections.toString());
                    files.add(file);
                }
            }
        }
        // "quote_info.json": the quote-info and permission descriptor of the data file's "quoteInfo"
        // ({"entries": {key: {section, kinds, title, disclaimer, ...}}}), when its version differs
        JsonObject quoteInfo = client.server.data.root.getAsJsonObject("quoteInfo");
        String quoteInfoVersion = quoteInfo == null ? null : Integer.toHexString(quoteInfo.toString().hashCode());
        for (JsonElement e : quoteInfo == null ? new JsonArray() : request.getAsJsonArray("files")) {
            JsonObject sent = e.getAsJsonObject();
            if ("quote_info.json".equals(sent.get("name").getAsString())
                    && !(sent.has("version") && quoteInfoVersion.equals(sent.get("version").getAsString()))) {
                JsonObject file = new JsonObject();
                file.addProperty("name", "quote_info.json");
                file.addProperty("version", quoteInfoVersion);
                file.addProperty("content", quoteInfo.toString());
                files.add(file);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("files", files);
        client.send(new ServerMessage(m.type).put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()))
                .put(FieldTags.DATA.getKey(), reply.toString()));
    }

    private static JsonObject columns(JsonObject screeners) {
        JsonObject names = new JsonObject();
        for (JsonElement e : screeners.getAsJsonArray("columns")) {
            names.add(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject().get("name"));
        }
        JsonArray columns = new JsonArray();
        for (JsonElement e : screeners.getAsJsonObject("catalog").getAsJsonArray("filters")) {
            JsonObject filter = e.getAsJsonObject();
            String name = names.has(filter.get("id").getAsString()) ? names.get(filter.get("id").getAsString()).getAsString() : filter.get("id").getAsString();
            for (JsonElement c : filter.getAsJsonArray("columns")) {
                JsonObject column = new JsonObject();
                column.addProperty("id", c.getAsJsonObject().get("id").getAsString());
                column.addProperty("description", name);
                column.addProperty("field", c.getAsJsonObject().get("id").getAsInt());
                columns.add(column);
            }
        }
        // the market-data columns of the prices that MarketDataHandler sends, with their tags: the app
        // finds the column of a changed tag here, so an update after the first snapshot reaches the screens
        FieldTags.TagHandler[] tags = {FieldTags.LAST, FieldTags.BID, FieldTags.ASK, FieldTags.CHANGE};
        Integer[] fields = {marketdata.ColumnIds.LAST_PRICE, marketdata.ColumnIds.BID_PRICE, marketdata.ColumnIds.ASK_PRICE, marketdata.ColumnIds.CHANGE};
        String[] descriptions = {"Last", "Bid", "Ask", "Change"};
        for (int i = 0; i < tags.length; i++) {
            JsonObject column = new JsonObject();
            column.addProperty("id", String.valueOf(fields[i]));
            column.addProperty("description", descriptions[i]);
            column.addProperty("field", fields[i]);
            column.addProperty("tag", tags[i].getId());
            columns.add(column);
        }
        JsonObject file = new JsonObject();
        file.add("columns", columns);
        return file;
    }
}
