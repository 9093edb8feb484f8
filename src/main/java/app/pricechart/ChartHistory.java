/*
 * Parses a histogram response from JSON into chart start and end bounds, an expiry time, lists of
 * metric values, counts and filtered counts, and a filtered total. The constructor runs after
 * ResponseBase has stored the raw object and total. It reads each key once, then widens the bounds
 * to cover the metric values. Two sets of accessors return the same fields under different names.
 */
package app.pricechart;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartHistory extends ResponseBase {
    public final Double chartMin;
    public final Double chartMax;
    public final Date expiry;
    public final List<Double> metricValues;
    public final List<Integer> counts;
    public final List<Integer> filteredCounts;
    public final Integer filteredTotal;

    public ChartHistory(JSONObject json) throws JSONException {
        super(json);
        // chart_start and chart_end are required, so a missing or non-numeric key makes getDouble
        // throw JSONException and no object is built.
        double minTmp = json.getDouble("chart_start");
        double maxTmp = json.getDouble("chart_end");
        // expires is read as whole seconds and converted to the milliseconds Date expects, so 60
        // becomes 60000 ms.
        this.expiry = new Date(TimeUnit.SECONDS.toMillis((long)json.getInt("expires")));
        this.metricValues = parseDoubles(json.getJSONArray("metric"));
        this.counts = parseInts(json.getJSONArray("count"));
        this.filteredCounts = parseInts(json.getJSONArray("filtered"));
        // Unlike the other keys, filtered_total is optional and falls back to 0 when absent.
        this.filteredTotal = json.optInt("filtered_total", 0);
        // Only the first metric value can lower the start bound and only the last can raise the
        // end bound. With chart_start 10, chart_end 20 and metric [8, 12, 25] the bounds become 8
        // and 25, while an empty list keeps 10 and 20.
        if (!this.metricValues.isEmpty()) {
            Double min = this.metricValues.get(0);
            if (min < minTmp) {
                minTmp = min;
            }

            Double max = this.metricValues.get(this.metricValues.size() - 1);
            if (maxTmp < max) {
                maxTmp = max;
            }
        }

        this.chartMax = maxTmp;
        this.chartMin = minTmp;
    }

    /**
     * Copies each element with getDouble, keeping the array's order. An empty array gives an empty
     * list, and a non-numeric element throws JSONException.
     */
    public static List parseDoubles(JSONArray source) throws JSONException {
        List target = new ArrayList();

        for(int i = 0; i < source.length(); ++i) {
            target.add(source.getDouble(i));
        }

        return target;
    }

    public static List parseInts(JSONArray source) throws JSONException {
        List target = new ArrayList();

        for(int i = 0; i < source.length(); ++i) {
            target.add(source.getInt(i));
        }

        return target;
    }

    // The criteria screen reads the histogram under these names.
    public int records() {
        return total;
    }

    public Double chartStart() {
        return chartMin;
    }

    public Double chartEnd() {
        return chartMax;
    }

    public Date expires() {
        return expiry;
    }

    public Integer filteredTotal() {
        return filteredTotal;
    }

    public List metric() {
        return metricValues;
    }

    public List count() {
        return counts;
    }

    public List filtered() {
        return filteredCounts;
    }

    public Double getChartMax() {
        return this.chartMax;
    }

    public Double getChartMin() {
        return this.chartMin;
    }

    public List getCounts() {
        return this.counts;
    }

    public Date getExpiryDate() {
        return this.expiry;
    }

    public List getFilteredCounts() {
        return this.filteredCounts;
    }

    public List getMetricValues() {
        return this.metricValues;
    }

    public Integer getFilteredTotal() {
        return this.filteredTotal;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        } else if (another != null && this.getClass() == another.getClass()) {
            if (!super.equals(another)) {
                return false;
            } else {
                ChartHistory that = (ChartHistory)another;
                // Equal only when the inherited total and raw object match and every parsed field
                // matches, with lists compared element by element in order.
                return Objects.equals(this.chartMin, that.chartMin) && Objects.equals(this.chartMax, that.chartMax) && Objects.equals(this.expiry, that.expiry) && Objects.equals(this.metricValues, that.metricValues) && Objects.equals(this.counts, that.counts) && Objects.equals(this.filteredCounts, that.filteredCounts) && Objects.equals(this.filteredTotal, that.filteredTotal);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{super.hashCode(), this.chartMin, this.chartMax, this.expiry, this.metricValues, this.counts, this.filteredCounts, this.filteredTotal});
    }
}
