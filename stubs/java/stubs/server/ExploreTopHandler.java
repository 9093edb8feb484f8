/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it ranks the data file's contracts of an industry.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.brarovia.FieldTags;

/**
 * Answers "ET" (m4.IndustryDataRequest) for SUB_TYPE "E" (the top ESG list): the data file's
 * contracts of the INDUSTRY that carry an "esg" score, best first, as JSON in DATA:
 * {"industry": id, "instruments": [{conid, symbol, company_name, esg}]}. Other lists are refused.
 */
public class ExploreTopHandler implements Handler {

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        ServerMessage reply = new ServerMessage(m.type).put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()));
        if (!zenralio.impact.explore.ExploreTopDialects.TOP_ESG.codeName().equals(m.get(FieldTags.SUB_TYPE.getKey()))) {
            client.send(reply.put(FieldTags.ERROR_TEXT.getKey(), "unsupported list"));
            return;
        }
        String industry = m.get(FieldTags.INDUSTRY.getKey());
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : client.server.data.root.getAsJsonArray("contracts")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("esg") && c.has("industry") && c.get("industry").getAsString().equals(industry)) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparingInt((JsonObject c) -> c.get("esg").getAsInt()).reversed());
        JsonArray instruments = new JsonArray();
        for (JsonObject c : found) {
            JsonObject o = new JsonObject();
            o.addProperty("conid", c.get("conid").getAsLong());
            o.addProperty("symbol", c.get("symbol").getAsString());
            o.addProperty("company_name", c.get("description").getAsString());
            o.addProperty("esg", c.get("esg").getAsInt());
            instruments.add(o);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("industry", industry);
        answer.add("instruments", instruments);
        client.send(reply.put(FieldTags.DATA.getKey(), answer.toString()));
    }
}
