/*
 * Abstract wheel-picker panel for one numeric value kept in value, shown in the panel's edit text
 * and pushed into its single column. configure builds the column from a PriceScale, replacing an
 * unbounded max or min with a finite limit, derives the step and wheel count and seeds the value.
 * Panel callbacks then change value by stepping down, stepping up, reading the wheel or parsing
 * typed text, and each refreshes the text. All but the wheel callback also push the value back to
 * the column.
 */
package zenralio.shared.ui.component;

import android.text.method.DigitsKeyListener;
import android.view.ViewGroup;
import android.widget.EditText;

import strings.StringUtils;

public abstract class NumericWheel extends WheelPickerPanel {
    public double value = 100.0;
    public int step;
    public TemperatureRange[] columns;

    public NumericWheel(ViewGroup parent) {
        super(parent);
    }

    /**
     * Moves to the step boundary below v, e.g. v 105 and step 10 give 100, v 100 gives 90;
     * Math.max then keeps the result at least max, and zeroIfExact leaves a base of exactly 0 as
     * is.
     */
    public static double snapDown(double v, double step, double max, boolean zeroIfExact) {
        double r = v % step;
        double base = r == 0 ? v - step : v - r;
        return clampMin(base, max, zeroIfExact);
    }

    /**
     * Adds a step, takes Math.max with max, then floors to the step, e.g. v 105, step 10 and max
     * 50 give 115, then 110.
     */
    public static double snapUp(double v, double step, double max) {
        return floorToStep(clampMin(v + step, max, false), step);
    }

    /**
     * Trims first; blank or unparseable text returns the fallback, e.g. " 12.5 " gives 12.5 and
     * "abc" gives the fallback.
     */
    public static double parseOr(CharSequence s, double fallback) {
        String str = s.toString().trim();
        if (!StringUtils.isNotEmpty(str)) {
            return fallback;
        }

        try {
            return Double.parseDouble(str);
        } catch (NumberFormatException ex) {
            return fallback;
        }
    }

    public static double clampMin(double v, double max, boolean zeroIfExact) {
        // Math.max applies unless v is exactly 0 and zeroIfExact is set.
        if (v != 0 || !zeroIfExact) {
            return Math.max(v, max);
        } else {
            return v;
        }
    }

    public static double floorToStep(double value, double step) {
        return Math.floor(value / step) * step;
    }

    public static double roundDown(double value, double step, double max) {
        return snapDown(value, step, max, false);
    }

    public double parseValue(CharSequence s, double fallback) {
        return parseOr(s, fallback);
    }

    public void refreshText() {
        // Reuses the panel's shared buffer, cleared first so old text is not kept.
        StringBuffer sb = getTextBuffer();
        sb.setLength(0);
        appendValue(sb, this.value);
        setEditTextContent(sb);
    }

    public void pushValue() {
        // Needs columns from configure, otherwise this throws.
        this.columns[0].setValue(this.value);
        refreshWheels();
    }

    public double getValue2() {
        return this.value;
    }

    public void setValue2(double value) {
        this.value = value;
    }

    public void appendValue(StringBuffer out, double value) {
        out.append(value);
    }

    @Override
    public void onCancel() {
        // The column's minimum is the floor of the stepped-down value.
        this.value = roundDown(this.value, this.step, columns[0].getMinValue());
        refreshText();
        pushValue();
    }

    @Override
    public void onWheelChanged() {
        // The column already holds this value, so only the text is refreshed.
        this.value = columns[0].getCurrentValue();
        refreshText();
    }

    @Override
    public void onConfirm() {
        this.value = snapUp(this.value, this.step, columns[0].getMaxValue());
        refreshText();
        pushValue();
    }

    @Override
    public void onSubmit(CharSequence text) {
        // Text that does not parse keeps the current value.
        this.value = parseValue(text, this.value);
        refreshText();
        pushValue();
    }

    @Override
    public void configureEditText(EditText editText) {
        if (editText != null) {
            // DigitsKeyListener(false, false) accepts digits only, with no sign or decimal point.
            editText.setKeyListener(new DigitsKeyListener(false, false));
        }
    }

    public TemperatureRange[] getColumns() {
        return this.columns;
    }

    /**
     * Works on a copy with Double.MAX_VALUE as max turned into 1_000_000 and Double.MIN_VALUE as
     * min turned into -1_000_000.
     */
    public TemperatureRange[] buildColumns(PriceScale original) {
        // infinite scale
        double maxValue =
             original.getMaxValue() == Double.MAX_VALUE ? 1_000_000 :
                 original.getMaxValue();
        double minValue =
                 original.getMinValue() == Double.MIN_VALUE ? -1_000_000 :
                     original.getMinValue();
        PriceScale convertedScale = original.copy()
                                           .setMaxValue(maxValue)
                                           .setMinValue(minValue);
        
        TemperatureRange column = new TemperatureRange(convertedScale);
        return new TemperatureRange[] { column };
    }

    @Override
    public Double getValue() {
        return value;
    }

    public void configure(PriceScale scale) {
        double realMaxValue = scale.getMaxValue();
        double realMinValue = scale.getMinValue();
        double startValue = scale.getStartValue();
        if (realMaxValue == Double.MAX_VALUE)
            realMaxValue = startValue < 1_000_000 ? 1_000_000 : Double.MAX_VALUE;
        if (realMinValue == Double.MIN_VALUE)
            realMinValue = startValue > -1_000_000 ? -1_000_000 : 1;
        PriceScale converted = scale.copy();
        converted.setMaxValue(realMaxValue)
                 .setMinValue(realMinValue);
        this.columns = buildColumns(converted);
        // The step is ten times the scale's step, truncated, e.g. 0.5 gives 5.
        this.step = (int) (scale.getStepSize() * 10);
        this.value = scale.getStartValue();
        int count = columns[0].getCount();
        int precision = converted.getPrecision();
        // The wheel count is capped at the scale's precision, e.g. 12 items with precision 5 give
        // 5.
        if (count >= precision) {
            count = precision;
        }
        WheelPickerPanel.WheelPickerConfig config =
                new WheelPickerPanel.WheelPickerConfig(
                        "-" + step, "+" + step, count);
        super.setupWheels(config, columns);
        refreshText();
    }
}
