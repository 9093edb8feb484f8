package app.remote;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A CQE service answer: the page to open (url, title), the text to show (message, button text),
 * whether the question has no resolution or blocks the user, whether the answer may be cached,
 * whether its message is shown, and the service's data.
 */
public class CqeResponse {
    /** Debug switch of the CQE responses (flipped by a private hotkey). */
    public static final utils.CqeResponseStub debugStub = new utils.CqeResponseStub.Flag("CQE response debug stub");

    private final String m_url;
    private final String m_title;
    private final String m_message;
    private final String m_buttonText;
    private final boolean m_noResolution;
    private final boolean m_blocking;
    private final boolean m_cacheable;
    private final Boolean m_showMessage;
    private final JSONObject m_json;

    public CqeResponse(String url, String title, String message, String buttonText, boolean noResolution,
                       boolean blocking, boolean cacheable, Boolean showMessage, JSONObject json) {
        m_url = url;
        m_title = title;
        m_message = message;
        m_buttonText = buttonText;
        m_noResolution = noResolution;
        m_blocking = blocking;
        m_cacheable = cacheable;
        m_showMessage = showMessage;
        m_json = json;
    }

    /** Reads the service's JSON answer; a text that is no JSON object throws. */
    public static CqeResponse parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        return new CqeResponse(
                utils.ColumnIterator.optString(json, "url"),
                utils.ColumnIterator.optString(json, "title"),
                json.has("text") ? utils.ColumnIterator.optString(json, "text") : utils.ColumnIterator.optString(json, "message"),
                utils.ColumnIterator.optString(json, "button_text"),
                json.optBoolean("no_resolution", false),
                json.optBoolean("blocking", false),
                json.optBoolean("cacheable", false),
                json.has("show_message") ? json.optBoolean("show_message") : null,
                json);
    }

    public String getUrl() {
        return m_url;
    }

    public String getTitle() {
        return m_title;
    }

    public String getMessage() {
        return m_message;
    }

    public String getButtonText() {
        return m_buttonText;
    }

    public boolean isNoResolution() {
        return m_noResolution;
    }

    public boolean isBlocking() {
        return m_blocking;
    }

    public boolean isCacheable() {
        return m_cacheable;
    }

    /** Null when the answer does not say. */
    public Boolean getShowMessage() {
        return m_showMessage;
    }

    /** The "data" object of the answer, or null. */
    public JSONObject getData() {
        return m_json != null ? m_json.optJSONObject("data") : null;
    }

    public JSONObject getJson() {
        return m_json;
    }
}
