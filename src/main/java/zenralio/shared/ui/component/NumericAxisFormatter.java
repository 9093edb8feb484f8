/*
 * Wheel picker whose wheel values are integer step counts: parseValue divides the entered amount
 * by step and rounds, and formatLabel multiplies a count by step and formats it. Optional min and
 * max bounds, kept in real units, are turned into step counts when the columns are built. Two
 * sentinel values bypass the arithmetic, one for an empty label and one for the special label. The
 * static helpers do rounded sums and differences followed by the same clamping.
 */
package zenralio.shared.ui.component;

import android.view.ViewGroup;

import zenralio.shared.util.BaseUIUtil;

import control.AppLocale;

import java.text.DecimalFormat;

/**
 * Numeric picker whose values are stored as multiples of a step.
 * <p>
 * {@link Double#MAX_VALUE} is shown as an empty label and {@link Double#MIN_VALUE} as a special label when enabled.
 */
public class NumericAxisFormatter extends PriceWheel {
    public final boolean useSpecialLabels;
    public DecimalFormat format;
    public double step;
    public Double minValue;
    public Double maxValue;

    public NumericAxisFormatter(ViewGroup root, double step) {
        this(root, step, false);
    }

    public NumericAxisFormatter(ViewGroup root, double step, boolean useSpecialLabels) {
        super(root);
        this.step = step;
        this.useSpecialLabels = useSpecialLabels;
    }

    /**
     * A negative difference is replaced by val1 unless min is set; the result is rounded and then
     * clamped with val2 as the lower reference.
     */
    public static double clampedDifference(double val1, double val2, boolean min, boolean max) {
        double difference = val1 - val2;
        if (difference < 0 && !min) {
            difference = val1;
        }
        difference = PriceScale.roundPrice(difference);
        return clampToRange(difference, val2, min, max);
    }


    public static double clampedSum(double val1, double val2, boolean min, boolean max) {
        val1 = val1 + val2;
        val1 = PriceScale.roundPrice(val1);
        return clampToRange(val1, val2, min, max);

    }

    /**
     * With min true the value passes through unchanged. Otherwise the floor is 0 when max is true
     * and left when it is false, and the cap is Double.MAX_VALUE minus left. Example: val -2 and
     * left 5 give 5 with max false and 0 with max true.
     */
    public static double clampToRange(double val, double left, boolean min, boolean max) {
        if (!min) {
            if (max) {
                val = Math.min(Double.MAX_VALUE - left, Math.max(val, 0));
            } else {
                val = Math.min(Double.MAX_VALUE - left, Math.max(val, left));
            }
        }
        return val;
    }

    /**
     * Any exception, from bad text or a null string, yields defaultValue. With a DecimalFormat,
     * text that only starts with a number still parses, e.g. "12abc" gives 12, while
     * Double.parseDouble rejects it.
     */
    public static Double parseOrDefault(String valueText, Double defaultValue, DecimalFormat format1) {
        try {
            return format1 != null ? format1.parse(valueText).doubleValue() : Double.parseDouble(valueText);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public double parseValue(CharSequence enteredText, double defaultValue) {
        if (useSpecialLabels) {
            if (AppLocale.isSpecialLabel(enteredText)) return Double.MIN_VALUE;
        }
        Double absoluteValue = parseValue(BaseUIUtil.stripBidiMarks(enteredText.toString()).trim());
        if (absoluteValue != null) {
            return (int) Math.round(absoluteValue / step);
        } else {
            return defaultValue;
        }
    }

    @Override
    public TemperatureRange[] buildColumns(PriceScale scale) {
        // Example: minValue 2.0 with step 0.5 becomes 4 steps; a null bound keeps the scale's own
        // value.
        double min = minValue != null
            ? Math.round(minValue / step)
            : scale.getMinValue();
        double max = maxValue != null
            ? Math.round(maxValue / step)
            : scale.getMaxValue();
        // The bounds are set on scale.copy(), not on the scale passed in.
        PriceScale ranges = scale.copy()
                .setMinValue(min)
                .setMaxValue(max);
        return createLabels(ranges);
    }

    public TemperatureRange[] createLabels(PriceScale scale) {
        // The column formats through formatLabel at draw time, so later changes to format or step
        // affect the labels.
        TemperatureRange printer = new TemperatureRange(scale) {
            @Override
            public String formatValue(double value) {
                return NumericAxisFormatter.this.formatLabel(value);
            }
        };
        return centerColumn(scale.getPrecision(), new TemperatureRange[]{printer});
    }

    public void setFormat(DecimalFormat format) {
        this.format = format;
    }

    public String formatLabel(double value) {
        // Exact comparisons are enough because these values only come from the sentinels;
        // Double.MIN_VALUE is the smallest positive double, not a negative one.
        if (value == Double.MAX_VALUE) {
            return "";
        } else if (value == Double.MIN_VALUE) {
            return useSpecialLabels
                ? AppLocale.SPECIAL_LABEL
                : "";
        }
        double actualValue = getStep() * value;
        return format != null
            ? format.format(actualValue)
            : Double.toString(actualValue);
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public double getStep() {
        return step;
    }

    /**
     * A null argument throws on unboxing.
     */
    public void setStep(Double step) {
        this.step = step;
    }

    /**
     * Returns null on a parse failure, which the CharSequence overload turns into its
     * defaultValue.
     */
    public Double parseValue(String valueText) {
        return parseOrDefault(valueText, null, format);
    }
}
