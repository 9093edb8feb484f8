/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers the dividends request from the data file.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

import app.brarovia.FieldTags;
import app.contracts2.ConidEx;

/**
 * Answers "DV" (control.AppConfig.subscribeDividendsFor) for a contract ("conid" or
 * "conid@exchange"): the "dividends" of the contract in the data file, as JSON in DATA:
 * {"dividends": [{type, exchange, declarationDate, recordDate, paymentDate}]}; none for a
 * contract without. An unknown contract is refused.
 */
public class DividendsHandler implements Handler {

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String conid = m.get(FieldTags.CONID.getKey());
        JsonObject contract = conid == null ? null : client.server.data.contract(ConidEx.parseConid(conid));
        ServerMessage reply = new ServerMessage(control.AppConfig.TYPE_DIVIDENDS)
                .put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()));
        if (contract == null) {
            client.send(reply.put(FieldTags.ERROR_TEXT.getKey(), "unknown contract " + conid));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("dividends", contract.has("dividends") ? contract.getAsJsonArray("dividends") : new JsonArray());
        client.send(reply.put(FieldTags.DATA.getKey(), answer.toString()));
    }
}
