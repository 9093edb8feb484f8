/*
 * A debug page that connects a HistogramController to a range slider, a histogram view and from/to
 * text fields with their labels. The controller gets 50 generated rows of test data and an initial
 * range of 20 to 50. The page needs no subscription and returns the shared EMPTY one.
 */
package zenralio.activity.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.component.HistogramController;
import zenralio.shared.ui.component.HistogramView;

import com.google.android.material.slider.RangeSlider;

/**
 * Debug page showing a histogram range slider with test data.
 */
public class DebugSliderFragment extends BaseFragment<BaseSubscription> {

    public DebugSliderFragment() {
    }

    @Override
    public void onCreateGuarded(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.slider_test, container, false);

        final EditText from = ret.findViewById(R.id.from);
        final EditText to = ret.findViewById(R.id.to);
        TextView greaterLabel = ret.findViewById(R.id.greater_label);
        TextView toLabel = ret.findViewById(R.id.to_label);
        RangeSlider rangeSlider = ret.findViewById(R.id.range_slider);

        HistogramView histogramView = ret.findViewById(R.id.histogram);

        // The test data is regenerated each time the view is created.
        float[][] testData = generateTestData();

        HistogramController histogramController = new HistogramController(
            rangeSlider,
            histogramView,
            greaterLabel,
            from,
            toLabel,
            to);

        histogramController.setRangeMode(true, false, false);
        histogramController.setHistogramData(2.0f, testData, 1_000f, false);
        histogramController.setRange(20.0f, 50.0f);

        return ret;
    }

    /**
     * Builds 50 rows of {price, volume, volume / 2}: price starts at 10 and rises by a step that
     * shrinks by 0.04 per row from 2 to 1 at the middle and then grows again, reaching about 48 at
     * row 25 and about 83 at row 49, while volume falls by 5 per row from 200 to 75 at row 25 and
     * then climbs back to 195.
     */
    private float[][] generateTestData() {
        float[][] ret = new float[50][];
        float price = 10.0f; // Start low.
        float volume = 200.0f;
        float volumeChange = 2.0f;

        for (int ii = 0; ii < ret.length; ++ii) {
            ret[ii] = new float[]{price, volume, volume / 2.0f};

            price += volumeChange;
            // The midpoint is ret.length / 2, which is 25; rows before it shrink the volume and
            // the step, and rows after it grow them.
            volume -= ii < ret.length / 2 ? 5f : -5f;
            volumeChange -= ii < ret.length / 2 ? 0.04f : -0.04f; // Slowly decrease, then increase.
        }

        return ret;
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
       // The page has no live data, so the shared EMPTY subscription is returned.
       return BaseSubscription.EMPTY;
    }

    @Override
    public String toString() {
        // Tab title in DebugActivity's pager.
        return "Histograms Slider";
    }
}
