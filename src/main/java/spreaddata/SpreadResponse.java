package spreaddata;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One kind of futures spread the server offers for a contract (e.g. calendar): its label and ratios. */
public class SpreadResponse {
    private final String m_label;
    private final List<SpreadRatio> m_ratios = new ArrayList<>();

    public SpreadResponse(JSONObject json) {
        m_label = json.optString("label", "");
        JSONArray ratios = json.optJSONArray("ratios");
        for (int i = 0; ratios != null && i < ratios.length(); i++) {
            m_ratios.add(new SpreadRatio(ratios.optJSONObject(i)));
        }
    }

    /** The spreads of the server's answer ({"spreads": [...]}). */
    public static List<SpreadResponse> parse(JSONObject answer) throws JSONException {
        List<SpreadResponse> result = new ArrayList<>();
        JSONArray spreads = answer.getJSONArray("spreads");
        for (int i = 0; i < spreads.length(); i++) {
            result.add(new SpreadResponse(spreads.getJSONObject(i)));
        }
        return result;
    }

    public String getLabel() {
        return m_label;
    }

    public List<SpreadRatio> getRatios() {
        return m_ratios;
    }
}
