package permissioninfo;

import android.content.Context;
import android.content.res.Configuration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * The quote-info and permission descriptors the server hands out (quote_info.json, see
 * melneno.WebAppDescriptorsMetaData): the registry of the last descriptor file loaded.
 * <p>The file: {"entries": {KEY: {"section", "kinds": [permission|clarification|trading|primaryInfo|
 * secondaryInfo|bundle], "title", "subtitle", "icon", "iconDark", "disclaimer", "faqLink",
 * "clarificationKey", "marketDataUpgrade", "statusIcon"}}, "statusIcons": {"restricted", "permitted"}}.
 * Titles and subtitles may hold "{name}" placeholders that the quote-info reply fills.
 */
public final class ClarificationRegistry {

    private static volatile ClarificationRegistry s_instance;

    private final JSONObject m_descriptor;

    private ClarificationRegistry(JSONObject descriptor) {
        m_descriptor = descriptor;
    }

    /** The registry of the loaded descriptor file, or null before one was loaded. */
    public static ClarificationRegistry instance() {
        return s_instance;
    }

    /** The descriptor entry of a quote-info key, or null when the file has none. */
    public ClarificationEntry entry(String key) {
        JSONObject entries = m_descriptor.optJSONObject("entries");
        JSONObject entry = entries == null || key == null ? null : entries.optJSONObject(key);
        return entry == null ? null : new ClarificationEntry(entry);
    }

    /** The section (of the sheet) the key belongs to, or null for an unknown key. */
    public String section(String key) {
        ClarificationEntry entry = entry(key);
        return entry == null ? null : entry.section();
    }

    public boolean isPermissionKey(String key) { return isKind(key, "permission"); }
    public boolean isClarificationKey(String key) { return isKind(key, "clarification"); }
    public boolean isTradingKey(String key) { return isKind(key, "trading"); }
    public boolean isPrimaryInfoKey(String key) { return isKind(key, "primaryInfo"); }
    public boolean isSecondaryInfoKey(String key) { return isKind(key, "secondaryInfo"); }
    public boolean isBundleKey(String key) { return isKind(key, "bundle"); }

    private boolean isKind(String key, String kind) {
        ClarificationEntry entry = entry(key);
        return entry != null && entry.hasKind(kind);
    }

    /** The URL of the status icon of a permission row: the restricted one, or the permitted one. */
    public String statusIcon(boolean restricted) {
        JSONObject icons = m_descriptor.optJSONObject("statusIcons");
        return icons == null ? null : nullIfEmpty(icons.optString(restricted ? "restricted" : "permitted"));
    }

    private static String nullIfEmpty(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /** One key's descriptor: its texts, icon, links and the kinds of rows it makes. */
    public static final class ClarificationEntry {
        private static final Pattern PLACEHOLDER = Pattern.compile("\\{[^}]+\\}");
        private final JSONObject m_json;

        ClarificationEntry(JSONObject json) {
            m_json = json;
        }

        public String section() { return nullIfEmpty(m_json.optString("section")); }
        public String title() { return nullIfEmpty(m_json.optString("title")); }
        public String subtitle() { return nullIfEmpty(m_json.optString("subtitle")); }
        public String disclaimer() { return nullIfEmpty(m_json.optString("disclaimer")); }
        public String faqLink() { return nullIfEmpty(m_json.optString("faqLink")); }
        public String clarificationKey() { return nullIfEmpty(m_json.optString("clarificationKey")); }
        public boolean requiresMarketDataUpgrade() { return m_json.optBoolean("marketDataUpgrade"); }
        public boolean hasStatusIcon() { return m_json.optBoolean("statusIcon"); }

        /** The icon URL for the context's theme: the dark one in night mode when the entry has one. */
        public String iconUrl(Context context) {
            boolean night = context != null && (context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
            String dark = nullIfEmpty(m_json.optString("iconDark"));
            return night && dark != null ? dark : nullIfEmpty(m_json.optString("icon"));
        }

        /** The title or subtitle holds a "{name}" placeholder that the quote-info reply fills. */
        public boolean hasPlaceholders() {
            return PLACEHOLDER.matcher(m_json.optString("title") + m_json.optString("subtitle")).find();
        }

        boolean hasKind(String kind) {
            JSONArray kinds = m_json.optJSONArray("kinds");
            for (int i = 0; kinds != null && i < kinds.length(); i++) {
                if (kind.equals(kinds.optString(i))) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Replaces the registry with the descriptor file's content; content that is no JSON object keeps the previous one. */
    public static void initFromJson(String json) {
        try {
            s_instance = new ClarificationRegistry(new JSONObject(json));
        } catch (JSONException e) {
            utils.Logger.error("ClarificationRegistry.initFromJson: " + e.getMessage());
        }
    }
}
