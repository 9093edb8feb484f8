/*
 * Registers the web-app sections listed in a JSON document as PersistentSections and gives each
 * registered section's descriptor its page URLs. A missing "sections" array registers nothing.
 * Each entry is registered and given its URLs before the next entry is read.
 */
package melneno;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

import zenralio.shared.persistent.PersistentSection;

/**
 * The web-app sections of contract details that the server describes (qd_sections.json, see
 * WebAppDescriptorsMetaData): {"sections":[{"id":..,"name":..,"page":..,"baseUrl":..,"relUrl":..,"moreUrl":..}]};
 * each becomes a registered PersistentSection with its page's URLs.
 */
public final class OrderMessageDialog {

    private OrderMessageDialog() {
    }

    public static void initFromJson(String json, Logger logger) {
        try {
            JSONArray sections = new JSONObject(json).optJSONArray("sections");
            for (int i = 0; sections != null && i < sections.length(); i++) {
                JSONObject section = sections.getJSONObject(i);
                // Only "id" is required, through getString; name, page and the three URLs default
                // to null when absent.
                PersistentSection.register(section.getString("id"), section.optString("name", null), section.optString("page", null))
                        .descriptor().setUrls(section.optString("baseUrl", null), section.optString("relUrl", null), section.optString("moreUrl", null));
            }
        } catch (JSONException e) {
            // An entry without "id", or one that is not an object, ends the loop here, and the
            // entries registered before it stay registered.
            logger.err(".initFromJson web-app sections cannot be read: " + e.getMessage());
        }
    }
}
