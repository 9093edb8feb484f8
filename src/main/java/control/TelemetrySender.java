package control;

import org.json.JSONException;
import org.json.JSONObject;

import app.brarovia.FieldTags;

import messages.MessageType;

import utils.Logger;

/**
 * Sends telemetry and analytics events to the server as "T" messages (the event name, an optional
 * channel and the event's JSON). Events are sent from one low-priority worker thread, one at a
 * time, in the order they were given.
 */
public class TelemetrySender {
    public static final String MESSAGE_TYPE = "T";

    private static final java.util.concurrent.ExecutorService QUEUE = java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TelemetrySender");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    private final AppConfig m_config;

    public TelemetrySender(AppConfig config) {
        m_config = config;
    }

    /** Sends one event; nothing is sent while the app is not logged in. */
    public void send(final String event, final String channel, final JSONObject json) {
        QUEUE.execute(() -> {
            if (!m_config.isLoggedIn()) {
                return;
            }
            try {
                JSONObject body = json == null ? new JSONObject() : new JSONObject(json.toString());
                body.put("device", m_config.getDeviceModel() + m_config.getDeviceId());
                body.put("os", "aos");
                MessageType m = new MessageType(MESSAGE_TYPE);
                m.put(FieldTags.NAME, event);
                m.put(FieldTags.SOURCE_LABEL, channel);
                m.put(FieldTags.DATA, body.toString());
                m_config.sendMessage(m, null);
            } catch (JSONException e) {
                Logger.err("TelemetrySender: bad event " + event, e);
            }
        });
    }

    /** Sends an event object: a JSON event ({"event": name, ...}) or its text. */
    public void send(Object event) {
        if (event instanceof JSONObject) {
            JSONObject json = (JSONObject) event;
            send(json.optString("event", "event"), null, json);
        } else if (event != null) {
            send(String.valueOf(event), null, null);
        }
    }

    public void logEvent(String event, String channel, JSONObject extra) {
        send(event, channel, extra);
    }

    public void reportFriendReferral(String disclaimerVersion, String accountId) {
        try {
            send("friend_referral", null, new JSONObject().put("disclaimer", disclaimerVersion).put("account", accountId));
        } catch (JSONException e) {
            Logger.err("TelemetrySender: friend referral", e);
        }
    }
}
