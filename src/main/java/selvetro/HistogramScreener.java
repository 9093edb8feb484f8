/*
 * Snapshot screener that adds one histogram string, which toJson puts under the histogram key of
 * the caller's object before returning that object.
 */
package selvetro;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.pricechart.FactorMetadataParams;

public class HistogramScreener extends SnapshotScreener {
    public final String histogram;

    public HistogramScreener(FactorMetadataParams screener,
                             List<Filter> filters,
                             List columns,
                             String histogram) {
        super(screener, filters, columns);
        this.histogram = histogram;
    }


    @Override
    public JSONObject toJson(JSONObject result) throws JSONException {
        // With org.json a null histogram removes the key instead of storing a null value.
        result.put("histogram", histogram);
        return result;
    }
}
