package app.brarovia;

import control.AppConfig;

import messages.MessageType;

/**
 * The request id (key) of a request message: the one it carries, or a new one that is put into
 * it, so the request goes out under the key the caller keeps (AppConfig.sendRequest keeps it).
 */
public enum RequestKeys {
    INSTANCE;

    public String keyOf(MessageType request) {
        String key = FieldTags.REQUEST_ID.getString(request);
        if (key == null) {
            key = AppConfig.getInstance().nextRequestId();
            request.put(FieldTags.REQUEST_ID, key);
        }
        return key;
    }
}
