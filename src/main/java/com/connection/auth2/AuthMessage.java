package com.connection.auth2;

import java.util.Map;

/**
 * An authentication message from the server: the fields of an "A" reply that is not a final
 * login answer (for example a challenge).
 */
public class AuthMessage {

    public final Map<String, String> fields;

    public AuthMessage(Map<String, String> fields) {
        this.fields = fields;
    }

    public String get(String tag) {
        return fields.get(tag);
    }

    @Override
    public String toString() {
        return "AuthMessage" + fields.keySet();
    }
}
