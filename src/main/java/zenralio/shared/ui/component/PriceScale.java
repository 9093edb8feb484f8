/*
 * Models a price axis for a scrolling wheel: a bounded range from minValue to maxValue in uniform
 * stepSize increments, optionally preceded by an explicit list of ticks that each carry their own
 * step. rebuild fills ticks and tickSteps from fixed sub-dollar ranges (when scale is set) and
 * from stepSize-derived ranges (when roundUp is on). valueAt and indexOf map wheel positions to
 * prices: the tick list first, then the linear range from minValue. stepFor and stepForValue pick
 * the increment that applies at a given price. The Parcel and copy paths carry only the range
 * settings, so ticks must be rebuilt afterwards.
 */
package zenralio.shared.ui.component;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.util.Range;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import orders.OrderRulesResponse;

import utils.Logger;

import strings.StringUtils;

public class PriceScale implements Parcelable {
    /**
     * Explicit tick prices in insertion order, parallel to tickSteps; a tick and its step share
     * one index.
     */
    private List ticks;
    private Double startValue;
    private double maxValue;
    private double minValue;
    private double stepSize;
    private int precision;
    private boolean roundUp;
    private List tickSteps;
    private int scale;
    /**
     * Passed to OrderRulesResponse.isInvalidMultiple in stepFor; neither parceled nor copied.
     */
    private Integer ruleId;

    public static final Creator<PriceScale> CREATOR = new Creator<PriceScale>() {
        @Override
        public PriceScale createFromParcel(Parcel source) {
            return new PriceScale(source);
        }

        @Override
        public PriceScale[] newArray(int size) {
            return new PriceScale[size];
        }
    };

    /**
     * minValue starts at stepSize, so the first linear position is one step above zero rather than
     * zero.
     */
    public PriceScale(Double startValue, double stepSize) {
        ticks = new ArrayList<>();
        tickSteps = new ArrayList<>();
        minValue = 0;
        setStartValue(startValue);
        setStepSize(stepSize);
        setMinValue(stepSize);
        setMaxValue(Double.MAX_VALUE);
    }

    /**
     * Copies the range settings only: the new scale starts with empty ticks, a null ruleId and
     * zero visibleRows, so rebuild is needed before tick lookups.
     */
    public PriceScale(PriceScale it) {
        ticks = new ArrayList<>();
        tickSteps = new ArrayList<>();
        minValue = 0;
        startValue = it.startValue;
        maxValue = it.maxValue;
        minValue = it.minValue;
        stepSize = it.stepSize;
        precision = it.precision;
        roundUp = it.roundUp;
        scale = it.scale;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a null startValue comes back as
     * 0.
     */
    public PriceScale(Parcel source) {
        ticks = new ArrayList<>();
        tickSteps = new ArrayList<>();
        startValue = source.readDouble();
        maxValue = source.readDouble();
        minValue = source.readDouble();
        stepSize = source.readDouble();
        precision = source.readInt();
        roundUp = source.readInt() == 1;
        scale = source.readInt();
    }

    public static double roundPrice(double price) {
        // Integers pass through unchanged; anything else is rounded to 4 decimals half-up, which
        // removes float drift such as 0.1 + 0.2 giving 0.30000000000000004 and returning 0.3.
        return !isFractional(price) ? price : BigDecimal.valueOf(price).setScale(4, RoundingMode.HALF_UP).doubleValue();
    }

    public static List buildRanges(int precision) {
        final List ranges = new ArrayList<>();
        // precision 2 gives step 0.01 and both ranges; precision 1 gives 0.1 and only the
        // 0.10–1.00 range; precision 0 gives 1.0 and an empty list.
        final double step = 1.0f / Math.pow(10.0f, (double) precision);

        if (step <= 0.01) {
            ranges.add(new Pair(new Range<>(0.01, 0.10), 0.01));
        }

        if (step <= 0.10) {
            ranges.add(new Pair(new Range<>(0.10, 1.00), 0.10));
        }
        return ranges;
    }

    public static boolean isFractional(Double valueOf) {
        if (Logger.isNullOrNaN(valueOf))
            return false;

        // An integer has equal floor and ceil; infinities also return false here.
        return Math.floor(valueOf) !=  Math.ceil(valueOf);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PriceScale setPrecision(int precision) {
        this.precision = precision;
        return this;
    }

    public PriceScale setRoundUp(boolean roundUp) {
        this.roundUp = roundUp;
        return this;
    }

    public int getCount() {
        final double count = maxValue - minValue;
        // Linear positions plus tick positions, e.g. min 0.5, max 10, step 0.5 with no ticks gives
        // 9.5 / 0.5 + 1 = 20. A zero step is treated as 1, and the default maxValue of
        // Double.MAX_VALUE makes the int cast saturate at Integer.MAX_VALUE.
        return (int) (Math.abs(count / (stepSize != 0 ? stepSize : 1.0d) + 1d) + ticks.size());
    }

    public int getDecimals() {
        // Character length of the longer Double.toString form, e.g. 10.25 gives 5.
        return Math.max(Double.toString(maxValue).length(), Double.toString(minValue).length());
    }

    public PriceScale copy() {
        return new PriceScale(this);
    }

    public List buildStepRanges(double stepSize) {
        List ranges = new ArrayList<>();
        // With stepSize 50: 5 is whole, so ticks 1–9 step 1 and 10–40 step 10. With 25: 2.5 is
        // fractional, so only 1–10 step 1 (the 11 upper bound lets 10 in). With 10: only an empty
        // 10–10 range.
        final boolean tenMultiple = !isFractional(stepSize / 10);

        if (stepSize > 10)
            ranges.add(new Pair(new Range<>(1.0, tenMultiple ? 10.0 : 11.0), 1.0));
        if (tenMultiple)
            ranges.add(new Pair(new Range<>(10.0, stepSize), 10.0));
        return ranges;
    }

    public PriceScale setScale(int scale) {
        this.scale = scale;
        return this;
    }

    public double stepFor(double price) {
        if (Logger.isEmpty(ticks)) {
            return stepSize;
        }

        // List.indexOf on boxed Doubles needs an exact match, which is why each fallback below
        // first snaps the price onto a tick value.
        int index = ticks.indexOf(price);

        if (index == -1 && price > 1 && isFractional(price)) {
            // Prices above 1 fall back to the nearest whole number, e.g. 12.6 looks up 13.
            index = ticks.indexOf((double) Math.round(price));
        }

        // Snap prices below 1 to the 0.1 grid, or the 0.01 grid when that gives zero
        if (index == -1 && price < 1) {
            final double unrounded = price;
            // E.g. 0.37 truncates to 0.3; 0.057 gives 0 here, then 0.05 on the 0.01 grid.
            price = roundPrice((int) (price / 0.1) * 0.1);

            if (price == 0) {
                price = roundPrice((int) (unrounded / 0.01) * 0.01);
            }

            if (price > 0) {
                index = ticks.indexOf(price);
            }
        }

        if (index != -1) {
            return (double) tickSteps.get(index);
        }

        final double stepSize = getStepSize();
        final boolean multipleOfTen = !isFractional(stepSize / 10);

        if (price < stepSize) {
            if (multipleOfTen) {
                // For a multiple-of-ten step, a price below it is floored to its ten, e.g. step 50
                // and price 37 look up tick 30 and return step 10.
                index = ticks.indexOf((Math.floor(price / 10.0) * 10));
                if (index != -1) {
                    return (double) tickSteps.get(index);
                }
            }
        }

        // Past all tick lookups, 1.0 is used unless either external check rejects it, in which
        // case the scale's own stepSize is returned.
        if (!Logger.isValidStep(price) || OrderRulesResponse.isInvalidMultiple(1.0, ruleId)) {
            return stepSize;
        }

        return 1.0;
    }

    public double stepForValue(double price, boolean allowMultipleSteps) {
        final double stepFor = stepFor(price);
        if (Logger.isEmpty(ticks))
            return stepFor;

        if (allowMultipleSteps)
            return stepFor;

        // With the stepSize 50 layout above, price 50 returns the last tick step, 10.
        if (Math.floor(price) == Math.floor(stepSize))
            return (double) tickSteps.get(tickSteps.size() - 1);

        // When the price sits exactly on a tick whose step has the same whole part, the previous
        // tick's step is returned, e.g. price 10 (step 10) returns tick 9's step 1; the first tick
        // or a non-tick price keeps stepFor.
        if (Math.floor(price) == Math.floor(stepFor)) {
            final int i = ticks.indexOf(price);
            return i > 0 ? (double) tickSteps.get(i - 1) : stepFor;
        }
        return stepFor;
    }

    public double valueAt(int position) {
        if (ticks.size() > position)
            return (double) ticks.get(position);
        else
            return (position - ticks.size()) * stepSize + minValue;
    }

    public int indexOf(double value) {
        final int index = ticks.indexOf(value);
        if (index != -1)
            return index;
        else
            return (int) ((value - minValue) / stepSize + ticks.size());
    }

    public void rebuild() {
        if (!needsRebuild())
            return;

        if (!ticks.isEmpty()) {
            ticks.clear();
        }
        if (!tickSteps.isEmpty()) {
            tickSteps.clear();
        }

        // Scale ranges are added before step ranges, so when two ranges reach the same price the
        // earlier one's step wins through the contains check below.
        final List rules = new ArrayList<>();
        if (!StringUtils.isUnset(scale))
            rules.addAll(buildRanges(scale));
        if (roundUp)
            rules.addAll(buildStepRanges(stepSize));

        for (final Iterator iterator = rules.iterator(); iterator.hasNext(); ) {
            final Pair rule = (Pair) iterator.next();
            final Range range = (Range) rule.first;
            final Double step = roundPrice((Double) rule.second);

            // The upper bound is exclusive and each increment is re-rounded, e.g. scale 2 yields
            // 0.01–0.09 step 0.01 and then 0.1–0.9 step 0.1.
            for (double i = (double) range.getLower(); i < (double) range.getUpper(); i = roundPrice(i + step)) {
                if (!ticks.contains(i)) {
                    ticks.add(i);
                    tickSteps.add(step);
                }
            }
        }
    }

    public boolean needsRebuild() {
        return roundUp || !StringUtils.isUnset(scale);
    }

    public double getMaxValue() {
        return maxValue;
    }

    public PriceScale setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public double getMinValue() {
        return minValue;
    }

    public PriceScale setMinValue(double minValue) {
        this.minValue = minValue;
        return this;
    }

    public PriceScale setRuleId(Integer ruleId) {
        this.ruleId = ruleId;
        return this;
    }

    public double getStepSize() {
        return stepSize;
    }

    public PriceScale setStepSize(double stepSize) {
        this.stepSize = stepSize;
        return this;
    }

    public PriceScale setStartValue(Double startValue) {
        this.startValue = startValue;
        return this;
    }

    public Double getStartValue() {
        return startValue;
    }

    private int visibleRows;

    /** How many rows the wheel showing this scale has room for. */
    public PriceScale setVisibleRows(int visibleRows) {
        this.visibleRows = visibleRows;
        return this;
    }

    public int getVisibleRows() {
        return visibleRows;
    }

    public int getPrecision() {
        return precision;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor; ticks, tickSteps, ruleId and
        // visibleRows are not written.
        dest.writeDouble(startValue != null ? startValue : 0);
        dest.writeDouble(maxValue);
        dest.writeDouble(minValue);
        dest.writeDouble(stepSize);
        dest.writeInt(precision);
        dest.writeInt(roundUp ? 1 : 0);
        dest.writeInt(scale);
    }
}
