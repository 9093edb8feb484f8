/*
 * Base for responses that carry an instruments array. parseInstruments walks the array and hands
 * each object, with the app's RecordManager, to the subclass's parseInstrument.
 */
package app.pricechart;

import control.AppConfig;
import control.RecordManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class InstrumentListResponse extends ResponseBase {
    public InstrumentListResponse(JSONObject json) {
        super(json);
    }

    public void parseInstruments() throws JSONException {
        RecordManager recordManager = AppConfig.instance().recordManager();
        // optJSONArray yields null for a missing or non-array key, so such a response parses no
        // instruments.
        JSONArray jsonArray = this.raw.optJSONArray("instruments");
        if (jsonArray != null)
            for (int i = 0; i < jsonArray.length(); i++)
                this.parseInstrument(jsonArray.getJSONObject(i), recordManager);
    }

    public abstract void parseInstrument(JSONObject jsonObject, RecordManager recordManager) throws JSONException;
}
