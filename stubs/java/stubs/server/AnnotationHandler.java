/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend: it answers structured-property requests from the
 * "annotations" of the data file.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;

import app.brarovia.FieldTags;

/**
 * Answers "SP" (propertyservice.StructuredPropertyService.getAnnotation): the annotation named in KEY,
 * as JSON in DATA ({title, body}), or ERROR_TEXT when the data file has none of that id.
 */
public class AnnotationHandler implements Handler {

    @Override
    public void handle(ClientSession client, ServerMessage m) throws IOException {
        String id = m.get(FieldTags.KEY.getKey());
        JsonObject annotations = client.server.data.root.getAsJsonObject("annotations");
        ServerMessage reply = new ServerMessage(m.type).put(FieldTags.REQUEST_ID.getKey(), m.get(FieldTags.REQUEST_ID.getKey()));
        if (id != null && annotations != null && annotations.has(id)) {
            reply.put(FieldTags.DATA.getKey(), annotations.getAsJsonObject(id).toString());
        } else {
            reply.put(FieldTags.ERROR_TEXT.getKey(), "no annotation " + id);
        }
        client.send(reply);
    }
}
