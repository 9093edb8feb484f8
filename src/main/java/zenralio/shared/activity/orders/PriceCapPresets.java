/*
 * Holds a contract side's price-cap presets in reply order; fromJson builds one PriceCapPreset per
 * array element, and callers only get a read-only view.
 */
package zenralio.shared.activity.orders;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The price-cap presets of a contract and side, as the server keeps them for the user. */
public class PriceCapPresets {
    /**
     * A list of its own: elements are copied in, so later changes to the caller's list don't reach
     * it.
     */
    private final List<PriceCapPreset> m_presets = new ArrayList<>();

    public PriceCapPresets(List<PriceCapPreset> presets) {
        if (presets != null) {
            m_presets.addAll(presets);
        }
    }

    public List<PriceCapPreset> getPresets() { return Collections.unmodifiableList(m_presets); }

    public static PriceCapPresets fromJson(JSONArray array) throws JSONException {
        List<PriceCapPreset> list = new ArrayList<>();
        // A null array yields an empty set; an element that is not a JSON object makes
        // getJSONObject throw, failing the whole parse.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(PriceCapPreset.fromJson(array.getJSONObject(i)));
        }
        return new PriceCapPresets(list);
    }
}
