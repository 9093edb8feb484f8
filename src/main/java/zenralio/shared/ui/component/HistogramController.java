/*
 * Ties a Material RangeSlider, a HistogramView and one or two text inputs together so a numeric
 * range can be picked by dragging or by typing. Values map to slider positions on a scale from 0
 * to twice the bin count: bin i's value data[i][0] sits at 2i+1, and the stretches past the first
 * and last bins run out to minValue and maxValue. setHistogramData must run first, since it stores
 * the bins and bounds and installs the slider listeners. Slider moves go through updateFromSlider
 * and typed text through the commit methods and setRange. Each path updates currentMin/currentMax,
 * the histogram selection and the input text.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import zenralio.shared.util.BaseUIUtil;

import com.google.android.material.slider.RangeSlider;

import app.resources.ids.AttrIds;

import java.text.NumberFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import strings.StringUtils;
import utils.InputValidatorFilter;
import utils.NumberUtils;

public class HistogramController {

    /**
     * Formats and parses compact numbers with a scale suffix; the declared order makes larger
     * scales be tried first.
     */
    public enum ValueFormatter {
        NEGATIVE_INFINITY("-\u221e", Float.NEGATIVE_INFINITY),
        INFINITY("\u221e", Float.POSITIVE_INFINITY),
        TERA("T", 1e12f),
        GIGA("B", 1e9f),
        MEGA("M", 1e6f),
        KILO("K", 1e3f),
        REGULAR("", 1f);

        private final String suffix;
        private final float value;
        private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance(NumberUtils.locale);

        static {
            NUMBER_FORMAT.setMaximumFractionDigits(2);
            NUMBER_FORMAT.setGroupingUsed(false);
        }

        ValueFormatter(String suffix, float value) {
            this.suffix = suffix;
            this.value = value;
        }

        /**
         * Infinities become their symbol. Otherwise the first scale above 1 that the magnitude
         * reaches divides the value, so 1234567 becomes 1.23M and -2500 becomes -2.5K. Below 1000
         * the plain number is printed, because REGULAR's scale is not above 1.
         */
        public static String format(float val) {
            for (ValueFormatter nf : values()) {
                if (val == Float.POSITIVE_INFINITY && nf == INFINITY) {
                    return nf.suffix;
                } else if (val == Float.NEGATIVE_INFINITY && nf == NEGATIVE_INFINITY) {
                    return nf.suffix;
                }
                float absVal = Math.abs(val);
                if (absVal >= nf.value && nf.value > 1) {
                    return NUMBER_FORMAT.format(val / nf.value) + nf.suffix;
                }
            }
            return NUMBER_FORMAT.format(val);
        }

        /**
         * Returns NaN for empty or unparsable text and ignores case. An exact infinity symbol maps
         * to that infinity; otherwise the first suffix the text ends with scales the number before
         * it, so 2.5k gives 2500 and a bare K gives NaN without trying a plain parse. Digits are
         * read with Float.parseFloat, which takes '.' as the decimal point in every locale.
         */
        public static float parse(String s) {
            if (s.isEmpty()) {
                return Float.NaN;
            }
            String uSuffix = s.toUpperCase();
            for (ValueFormatter nf : values()) {
                if (nf.suffix.equals(uSuffix)) {
                    if (nf == INFINITY) {
                        return Float.POSITIVE_INFINITY;
                    } else if (nf == NEGATIVE_INFINITY) {
                        return Float.NEGATIVE_INFINITY;
                    }
                }
                if (!nf.suffix.isEmpty() && uSuffix.endsWith(nf.suffix)) {
                    try {
                        return Float.parseFloat(uSuffix.substring(0, uSuffix.length() - nf.suffix.length())) * nf.value;
                    } catch (NumberFormatException e) {
                        return Float.NaN;
                    }
                }
            }
            try {
                return Float.parseFloat(uSuffix);
            } catch (NumberFormatException e) {
                return Float.NaN;
            }
        }
    }

    public interface RangeChangeListener {
        void onRangeChanged(float min, float max);
    }

    public final RangeSlider slider;
    public final HistogramView histogram;
    public final TextView minLabel;
    public final EditText minInput;
    public final TextView maxLabel;
    public final EditText maxInput;

    public RangeChangeListener listener;

    /**
     * Bounds of the data beyond the outermost bins; either may be infinite, which pins that slider
     * end to the infinity.
     */
    public float minValue;
    public float maxValue;
    /**
     * One row per bin: column 0 is the bin's value and columns 1 and 2 are the counts
     * HistogramView draws; the interpolation below treats column 0 as ascending.
     */
    public float[][] data;
    /**
     * Slider bounds in position units: 0 to twice the bin count, or 0 to 1 with no data.
     */
    public float rangeMax;
    public float rangeMin;

    public float currentMax;
    public float currentMin;
    /**
     * True shows two thumbs and both inputs; false has one thumb at the minimum, with the
     * selection running to the end.
     */
    public boolean rangeMode;

    /**
     * Whether the last typed value parsed; while inputs are enabled, a false flag makes
     * updateInputs blank the field.
     */
    public boolean highValid;
    public boolean lowValid;
    public boolean inputEnabled;
    public boolean hasData;

    /**
     * The whole text must match. Partial entries such as empty, '-' or '1.' pass while typing, as
     * do an optional sign with one k/m/b/t suffix or a signed infinity symbol.
     */
    public static final Pattern numberPattern = Pattern.compile("^(-?[0-9]*[.]?[0-9]*[kKmMbBtT]?)|(-?\u221e)$");
    public static final NumberFormat numberFormat = NumberFormat.getNumberInstance(NumberUtils.locale);

    static {
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(false);
    }

    public HistogramController(RangeSlider slider, HistogramView histogram, TextView minLabel, EditText minInput, TextView maxLabel, EditText maxInput) {
        this.slider = slider;
        this.histogram = histogram;
        this.minLabel = minLabel;
        this.minInput = minInput;
        this.maxLabel = maxLabel;
        this.maxInput = maxInput;

        // Each input commits when it loses focus, and Enter or the Done action trigger that by
        // clearing focus.
        bindInput(this.minInput, this::onMinInputCommit);
        bindInput(this.maxInput, this::onMaxInputCommit);
    }

    public static Pattern getNumberPattern() {
        return numberPattern;
    }

    public boolean setRange(float min, float max) {
        boolean valueChanged = false;
        // Change flags are taken before the fields are overwritten; the slider is set only when a
        // bound moved, and the return value reports whether it was.
        boolean minChg = currentMin != min;
        boolean maxChg = currentMax != max;
        currentMin = min;
        currentMax = max;
        float minPos = clampPosition(min);
        float maxPos;
        if (rangeMode) {
            maxPos = clampPosition(max);
            if (minChg || maxChg) {
                slider.setValues(minPos, maxPos);
                valueChanged = true;
            }
        } else {
            // Single mode ignores max for the slider and stretches the selection to the last
            // position, so data must already be set.
            maxPos = data.length * 2f;
            if (minChg) {
                slider.setValues(minPos);
                valueChanged = true;
            }
        }
        histogram.setSelection(minPos, maxPos);
        updateInputs(min, max);
        return valueChanged;
    }

    /**
     * Inverse of positionToValue. With bins at 10, 20, 30, minValue 0 and maxValue 40, the value 5
     * maps to 0.5, 25 to 4, 35 to 5.5 and 40 to 6. Returns 0 without data; NaN also ends at 0,
     * because every comparison fails.
     */
    public final float valueToPosition(float val) {
        if (!hasData) {
            return 0f;
        }
        float[][] d = data;
        float dVFirst = d[0][0];
        if (val < dVFirst) {
            float lowestBinEdge;
            // An infinite lower bound collapses everything below the first bin onto position 0.
            if (minValue == Float.NEGATIVE_INFINITY) {
                lowestBinEdge = dVFirst;
            } else {
                lowestBinEdge = minValue;
            }
            if (dVFirst == lowestBinEdge) {
                return 0f;
            } else {
                return (val - lowestBinEdge) / (dVFirst - lowestBinEdge);
            }
        }
        int numData = data.length;
        float dVLast = data[numData - 1][0];
        if (dVLast <= val) {
            float highestBinEdge;
            // At or above the last bin, an infinite upper bound, or one equal to the last bin,
            // puts the value at the top end.
            if (maxValue == Float.POSITIVE_INFINITY) {
                return numData * 2f;
            }
            if (maxValue == dVLast) {
                return numData * 2f;
            }
            highestBinEdge = maxValue;
            return numData * 2f - 1f + (val - dVLast) / (highestBinEdge - dVLast);
        } else {
            for (int idx = 1; idx < numData; ++idx) {
                float dVNext = d[idx][0];
                if (val < dVNext) {
                    // Interpolates between bins idx-1 and idx, whose centres are at 2(idx-1)+1 and
                    // 2idx+1.
                    return ((float) (idx - 1) + (val - dVFirst) / (dVNext - dVFirst)) * 2f + 1f;
                }
                dVFirst = dVNext;
            }
            return 0f;
        }
    }

    public final float clampPosition(float val) {
        // Values outside minValue..maxValue are held within rangeMin..rangeMax so they still land
        // on the slider.
        return Math.min(Math.max(valueToPosition(val), rangeMin), rangeMax);
    }

    public boolean isLowValid() {
        return lowValid;
    }

    public boolean isHighValid() {
        return highValid;
    }

    public final void bindInput(EditText input, Runnable command) {
        input.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setFilters(new InputFilter[]{new InputValidatorFilter() {
            @Override
            public boolean accept(String text) {
                Matcher m = getNumberPattern().matcher(text);
                return m.matches();
            }
        }});

        bindFocus(input, command);

        input.setOnKeyListener((v, keyCode, event) -> {
            // Enter on either key edge only clears focus; the focus listener then does the commit.
            if ((event.getAction() == KeyEvent.ACTION_DOWN ||
                    event.getAction() == KeyEvent.ACTION_UP) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                input.clearFocus();
                return true;
            }
            return false;
        });

        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                input.clearFocus();
                return true;
            }
            return false;
        });
    }

    public final void onMinInputCommit() {
        String txt = minInput.getText().toString();
        // The text is not re-parsed while it still equals the formatted current value, so an
        // untouched field keeps currentMin exactly.
        String curMin = ValueFormatter.format(currentMin);
        if (!StringUtils.areEqual(curMin, txt)) {
            float val = ValueFormatter.parse(txt);
            boolean valid = !Float.isNaN(val);
            lowValid = valid;
            if (valid) {
                // Valid input is clamped to minValue..currentMax, so 2k with currentMax 1500
                // becomes 1500; unparsable input falls back to minValue.
                if (val < minValue) {
                    val = minValue;
                } else if (currentMax < val) {
                    val = currentMax;
                }
            } else {
                val = minValue;
            }

            // The listener hears only changes that moved the slider. An unchanged value instead
            // rewrites the field with the current value, or blanks it if the entry was invalid and
            // inputs are enabled.
            if (val != currentMin) {
                if (setRange(val, currentMax)) {
                    if (listener != null)
                        listener.onRangeChanged(currentMin, currentMax);
                }
            } else {
                boolean invalid = !valid && inputEnabled;
                setInputText(minInput, curMin, invalid);
            }
        }
        BaseUIUtil.hideKeyboard(minInput.getContext(), minInput.getWindowToken());
    }

    public final void onMaxInputCommit() {
        String txt = maxInput.getText().toString();
        String curMax = ValueFormatter.format(currentMax);
        if (!StringUtils.areEqual(curMax, txt)) {
            float val = ValueFormatter.parse(txt);
            boolean valid = !Float.isNaN(val);
            highValid = valid;
            if (valid) {
                // Mirrors the minimum case: clamped to currentMin..maxValue, with maxValue as the
                // fallback.
                if (maxValue < val) {
                    val = maxValue;
                } else if (val < currentMin) {
                    val = currentMin;
                }
            } else {
                val = maxValue;
            }
            if (val != currentMax) {
                if (setRange(currentMin, val)) {
                    if (listener != null)
                        listener.onRangeChanged(currentMin, currentMax);
                }
            } else {
                boolean invalid = !valid && inputEnabled;
                setInputText(maxInput, curMax, invalid);
            }
        }
        BaseUIUtil.hideKeyboard(maxInput.getContext(), maxInput.getWindowToken());
    }

    public void setRangeMode(boolean mode, boolean minIsValid, boolean maxIsValid) {
        lowValid = minIsValid;
        highValid = maxIsValid;
        rangeMode = mode;
        if (rangeMode) {
            BaseUIUtil.setVisible(false, minLabel);
            BaseUIUtil.setVisible(true, minInput, maxLabel, maxInput);
        } else {
            BaseUIUtil.setVisible(true, minLabel, minInput);
            BaseUIUtil.setVisible(false, maxLabel, maxInput);
        }
        Context ctx = slider.getContext();
        // Track tints swap with the mode, so with one thumb the part from the thumb to the end
        // shows as active, matching a selection that runs to the last position.
        slider.setTrackActiveTintList(BaseUIUtil.resolveColorStateList(ctx, mode ? AttrIds.activeColor : AttrIds.inactiveColor));
        slider.setTrackInactiveTintList(BaseUIUtil.resolveColorStateList(ctx, mode ? AttrIds.inactiveColor : AttrIds.activeColor));
    }

    public void setHistogramData(float minVal, float[][] data, float maxVal, boolean inputsEnabled) {
        minValue = minVal;
        maxValue = maxVal;
        this.data = data;
        inputEnabled = inputsEnabled;
        histogram.setData(data);
        // An empty array disables the slider but leaves the inputs usable when inputsEnabled is
        // set.
        hasData = data.length > 0;

        slider.setEnabled(hasData);
        minInput.setEnabled(hasData || inputsEnabled);
        maxInput.setEnabled(hasData || inputsEnabled);

        rangeMin = 0f;
        rangeMax = hasData ? data.length * 2f : 1f;
        // The range is reset to the full minValue..maxValue only if the slider already holds
        // values.
        if (!slider.getValues().isEmpty()) {
            setRange(minValue, maxValue);
        }
        slider.setValueFrom(rangeMin);
        slider.setValueTo(rangeMax);

        // Listeners are cleared before adding, so repeated calls do not stack them.
        slider.clearOnSliderTouchListeners();
        slider.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(RangeSlider slider) {
                // Clearing focus commits any pending typed value before the drag starts.
                minInput.clearFocus();
                maxInput.clearFocus();
                BaseUIUtil.hideKeyboard(minInput.getContext(), minInput.getWindowToken());
            }

            @Override
            public void onStopTrackingTouch(RangeSlider slider) {
                // Only the end of a drag notifies the listener; changes during the drag update
                // state and inputs without notifying.
                updateFromSlider(true);
            }
        });

        slider.clearOnChangeListeners();
        slider.addOnChangeListener(this::onSliderChanged);
    }

    public final void onSliderChanged(RangeSlider slider, float value, boolean fromUser) {
        updateFromSlider(false);
    }

    public final void updateFromSlider(boolean notifyListener) {
        List<Float> values = slider.getValues();
        float minPos = values.get(0);
        float min = positionToValue(minPos);
        float maxPos;
        float max;
        if (rangeMode) {
            maxPos = values.get(1);
            max = positionToValue(maxPos);
        } else {
            maxPos = data.length * 2f;
            max = maxValue;
        }
        currentMin = min;
        currentMax = max;
        histogram.setSelection(minPos, maxPos);
        updateInputs(min, max);

        if (notifyListener) {
            if (listener != null) {
                listener.onRangeChanged(min, max);
            }
        }
    }

    /**
     * Inverse of valueToPosition: (pos-1)/2 gives a bin index plus a fraction. With bins 10, 20,
     * 30, minValue 0 and maxValue 40, position 4 gives 1.5 and the value 25. Position 0.5 gives
     * -0.25, floor -1 and fraction 0.75, so 0 + 10 * 0.5 = 5.
     */
    public final float positionToValue(float pos) {
        if (!hasData) {
            return minValue;
        }
        int numBins = data.length;

        float hstPos = (pos - 1) / 2.0f;

        int histPosInt = (int) Math.floor(hstPos);
        float remPart = hstPos - histPosInt;

        if (hstPos < 0) {
            float lowestBinEdge;
            if (minValue == Float.NEGATIVE_INFINITY) {
                return Float.NEGATIVE_INFINITY;
            } else {
                lowestBinEdge = minValue;
            }
            // The half-step below the first centre is stretched back to minValue, hence the
            // fraction is shifted by 0.5 and doubled.
            return lowestBinEdge + (data[0][0] - lowestBinEdge) * ((remPart - 0.5f) * 2f);
        }

        float val;
        float lowEnd;
        float highEnd;
        if ((numBins - 1) <= hstPos) {
            lowEnd = data[numBins - 1][0];
            if (maxValue == Float.POSITIVE_INFINITY) {
                return Float.POSITIVE_INFINITY;
            }
            highEnd = maxValue;
            // Past the last centre only half a step remains, so the fraction is doubled to reach
            // maxValue at the top position.
            val = lowEnd + (highEnd - lowEnd) * (remPart * 2f);
        } else {
            lowEnd = data[histPosInt][0];
            highEnd = data[histPosInt + 1][0];
            val = lowEnd + (highEnd - lowEnd) * remPart;
        }
        return val;
    }

    public final void bindFocus(EditText input, Runnable runnable) {
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                input.post(input::selectAll);
            } else {
                runnable.run();
            }
        });
    }

    public void setValueChangeListener(RangeChangeListener l) {
        this.listener = l;
    }

    public void updateInputs(float min, float max) {
        String minStr = ValueFormatter.format(min);
        // The minimum field is always refreshed, but the maximum only in range mode, where it is
        // shown.
        boolean invalid = inputEnabled && !lowValid;
        setInputText(minInput, minStr, invalid);
        if (rangeMode) {
            String maxStr = ValueFormatter.format(max);
            invalid = inputEnabled && !highValid;
            setInputText(maxInput, maxStr, invalid);
        }
    }

    public static void setInputText(EditText target, String value, boolean error) {
        if (error) {
            target.setText("");
        } else {
            String currentText = target.getText().toString();
            if (!StringUtils.areEqual(currentText, value)) {
                // A focused field is never overwritten, so text being typed survives slider
                // updates; an error still clears a focused field.
                if (!target.isFocused()) {
                    target.setText(value);
                }
            }
        }
    }
}
