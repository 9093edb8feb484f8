package disclaimers;

import app.remote.CqeResponse;

/** A disclaimer the server sends for a screen: its key and its text, shown as a message. */
public class Disclaimer extends CqeResponse {
    private final String m_key;
    private final String m_text;

    public Disclaimer(String key, String text) {
        super(null, null, text, null, false, false, true, Boolean.TRUE, null);
        m_key = key;
        m_text = text;
    }

    public String getKey() {
        return m_key;
    }

    public String getText() {
        return m_text;
    }

    public boolean isNullOrEmpty() {
        return m_text == null || m_text.isEmpty();
    }
}
