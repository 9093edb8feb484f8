/*
 * Holds a message the server asks the app to show. fromJson builds it from a JSON object, turning
 * absent or JSON-null fields into null and skipping item entries that are not objects. The
 * constructors keep a non-null item list, which getItems hands out as a read-only view.
 */
package ui;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A message the server asks the app to show (toast/snackbar or bottom sheet): its text, an
 * optional link, text to copy, a display rule, and items (captioned links).
 */
public class BottomSheetContent {
    private final String m_message;
    private final String m_url;
    private final String m_copyText;
    private final String m_displayRule;
    private final List<MessageItem> m_items;

    public BottomSheetContent(String message, String url, String copyText, String displayRule, List<MessageItem> items) {
        m_message = message;
        m_url = url;
        m_copyText = copyText;
        m_displayRule = displayRule;
        // A null item list becomes an empty one, so getItems never returns null.
        m_items = items != null ? items : new ArrayList<>();
    }

    public BottomSheetContent(String message) {
        this(message, null, null, null, null);
    }

    /** Reads the message of a server JSON object (fields message, url, copy_text, display_rule, items). */
    public static BottomSheetContent fromJson(JSONObject json) {
        final List<MessageItem> items = new ArrayList<>();
        final JSONArray array = json.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optJSONObject gives null for an entry that is not an object, such as a string or
                // number; that entry is dropped and the other items are still read.
                final JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    items.add(new MessageItem(optStringOrNull(item, "caption"), optStringOrNull(item, "url")));
                }
            }
        }
        return new BottomSheetContent(optStringOrNull(json, "message"), optStringOrNull(json, "url"),
            optStringOrNull(json, "copy_text"), optStringOrNull(json, "display_rule"), items);
    }

    private static String optStringOrNull(JSONObject json, String name) {
        // isNull is true for both an absent field and a JSON null, so both give null; checking it
        // first keeps a JSON null from coming back as the text "null".
        return json.isNull(name) ? null : json.optString(name, null);
    }

    public String getMessage() {
        return m_message;
    }

    public String getUrl() {
        return m_url;
    }

    public String getCopyText() {
        return m_copyText;
    }

    public String getDisplayRule() {
        return m_displayRule;
    }

    public List<MessageItem> getItems() {
        // The view cannot be changed through, but it shows the list given to the constructor,
        // which is stored without a copy.
        return Collections.unmodifiableList(m_items);
    }

    @Override
    public String toString() {
        return "BottomSheetContent[" + m_message + "]";
    }

    /** A captioned link of a message. */
    public static class MessageItem {
        private final String m_caption;
        private final String m_url;

        public MessageItem(String caption, String url) {
            m_caption = caption;
            m_url = url;
        }

        public String getCaption() {
            return m_caption;
        }

        public String getUrl() {
            return m_url;
        }
    }
}
