/*
 * STAND-IN: part of the stand-in trading server used by the tests and the local start command.
 * It is not the real trading backend.
 */
package stubs.server;

import com.connection.connect.WireFormat;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One message of the app's wire protocol as the stand-in server sees it: a type and tag=value fields.
 */
public class ServerMessage {

    public final String type;
    public final Map<String, String> fields;

    public ServerMessage(String type) {
        this(type, new LinkedHashMap<>());
    }

    public ServerMessage(String type, Map<String, String> fields) {
        this.type = type;
        this.fields = fields;
    }

    public static ServerMessage parse(String body) {
        return new ServerMessage(WireFormat.type(body), WireFormat.fields(body));
    }

    public String get(String tag) {
        return fields.get(tag);
    }

    public boolean has(String tag) {
        String v = fields.get(tag);
        return v != null && !v.isEmpty();
    }

    public boolean flag(String tag) {
        String v = fields.get(tag);
        return "1".equals(v) || "true".equalsIgnoreCase(v) || "Y".equals(v);
    }

    public ServerMessage put(String tag, Object value) {
        if (value != null) {
            fields.put(tag, String.valueOf(value));
        }
        return this;
    }

    public String encode() {
        return WireFormat.body(type, fields);
    }

    @Override
    public String toString() {
        return type + fields;
    }
}
