package permissioninfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quote-info and permission descriptors the server hands out (quote_info.json, see
 * melneno.WebAppDescriptorsMetaData): the registry of the last descriptor file loaded.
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

    /** Replaces the registry with the descriptor file's content; content that is no JSON object keeps the previous one. */
    public static void initFromJson(String json) {
        try {
            s_instance = new ClarificationRegistry(new JSONObject(json));
        } catch (JSONException e) {
            utils.Logger.error("ClarificationRegistry.initFromJson: " + e.getMessage());
        }
    }
}
