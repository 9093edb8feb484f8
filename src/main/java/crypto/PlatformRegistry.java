package crypto;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The crypto badge descriptor the server hands out (crypto.json, see melneno.WebAppDescriptorsMetaData):
 * the registry of the last descriptor file loaded.
 */
public final class PlatformRegistry {

    private static volatile PlatformRegistry s_instance;

    private final JSONObject m_descriptor;

    private PlatformRegistry(JSONObject descriptor) {
        m_descriptor = descriptor;
    }

    /** Replaces the registry with the descriptor file's content; content that is no JSON object keeps the previous one. */
    public static void initFromJson(String json) {
        try {
            s_instance = new PlatformRegistry(new JSONObject(json));
        } catch (JSONException e) {
            utils.Logger.error("PlatformRegistry.initFromJson: " + e.getMessage());
        }
    }
}
