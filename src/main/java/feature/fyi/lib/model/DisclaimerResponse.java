package feature.fyi.lib.model;

import java.util.Collections;
import java.util.Map;

/** The disclaimer texts the server sent, by property code. */
public class DisclaimerResponse {

    private final Map<String, String> m_texts;

    public DisclaimerResponse(Map<String, String> texts) {
        m_texts = texts != null ? texts : Collections.<String, String>emptyMap();
    }

    /** The text for a property code, or null. */
    public String getText(String propertyCode) {
        return m_texts.get(propertyCode);
    }

    public Map<String, String> getTexts() {
        return m_texts;
    }
}
