/*
 * Maps a SeekBar's integer progress to a float value with a minimum and a step, where value = min
 * + step * progress. A text view shows that value with optional prefix, suffix, sign and locale
 * formatting. setRange rebuilds the SeekBar max from the range, and setValue and getValue convert
 * in each direction. The label is redrawn on every progress change, and the Listener is told only
 * about user moves. Touches on the value label and an optional extra area are replayed onto the
 * SeekBar, and InvertedSliderAdapter negates values in both directions.
 */
package zenralio.shared.ui.component;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import zenralio.shared.util.BaseUIUtil;

import java.text.NumberFormat;

import platform.PlatformRegistry;

import utils.NumberUtils;
import utils.Logger;

import app.resources.ids.DrawableIds;
import app.resources.ids.ViewIds;

import strings.StringUtils;

public class SliderAdapter implements SeekBar.OnSeekBarChangeListener {
    public final SeekBar seekBar;
    public final TextView valueView;
    public String prefix;
    public String suffixdictionary;
    public NumberFormat formatter;

    /**
     * The defaults give 11 positions, 0 to 10 in steps of 1, until setRange or updateRange changes
     * them.
     */
    public float minValue = 0;
    public float maxValue = 10;
    public float step = 1;

    public final boolean showSign;
    public final Listener listener;

    public SliderAdapter( View topView, Listener listener) {
        this( topView, false, listener);
    }

    public SliderAdapter( View topView, boolean showSign, Listener listener) {
        this(topView, ViewIds.seekBar, ViewIds.seekBarValue, showSign, listener, ViewIds.seekBarTouchArea);
    }

    public SliderAdapter( View topView, int seekBarId, int valueId, boolean showSign, Listener listener, int hit) {
        seekBar = (SeekBar) topView.findViewById(seekBarId);
        valueView = (TextView) topView.findViewById(valueId);
        seekBar.setOnSeekBarChangeListener(this);
        this.showSign = showSign;
        this.listener = listener;
        // Runs with the defaults, so the label is set from the layout's initial progress.
        updateRange();
        // The drawable is only measured here: a quarter of its intrinsic width becomes the thumb
        // offset.
        final Drawable thumb = seekBar.getContext().getResources().getDrawable( DrawableIds.seekBarThumb);
        thumb.setBounds( 0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight());
        seekBar.setThumbOffset( thumb.getIntrinsicWidth() / 4);
        seekBar.setSecondaryProgress(0);

        final View.OnTouchListener lister = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A copy is dispatched and recycled afterwards, leaving the caller's event
                // untouched; its coordinates are passed on unchanged.
                MotionEvent e = MotionEvent.obtain(event);
                final boolean handled = seekBar.dispatchTouchEvent(e);
                e.recycle();
                return handled;
            }
        };
        valueView.setOnTouchListener( lister);

        // A value of -1 means there is no extra touch area.
        if( hit != -1) {
            View hz = topView.findViewById( hit);
            hz.setOnTouchListener( lister);
        }
    }

    /**
     * Formats the absolute value and adds the sign outside the prefix and suffix. For example,
     * value -2.5 with no formatter and prefix p gives Math.round 3, then p3, then -p3. Value 2
     * with showSign gives +2, and zero gets no sign.
     */
    public void updateLabel() {
        float current = getValue();
        final float value = Math.abs(current);
        String valueS = formatter == null ? Integer.toString( Math.round( value)) : formatter.format( value);
        if( StringUtils.isNotEmpty( prefix)) {
            valueS = prefix + valueS;
        }
        if( StringUtils.isNotEmpty( suffixdictionary)) {
            valueS = valueS + suffixdictionary;
        }
        if( current < 0) {
            valueS = "-" + valueS;
        } else if( current > 0 && showSign) {
            valueS = "+" + valueS;
        }
        valueView.setText( BaseUIUtil.wrapTextForDirection( valueS));
    }

    /**
     * Moves min down or max up to include the current value. Any widening goes through setRange,
     * which also sets progress back to 0.
     */
    public void updateRange() {
        float current = getProgressValue();
        boolean changed = false;
        if( current < minValue) {
            minValue = current;
            changed = true;
        }
        if( current > maxValue ) {
            maxValue = current;
            setRange( minValue, maxValue, step);
        } else if( changed) {
            setRange( minValue, maxValue, step);
        }
        updateLabel();
    }

    public float getValue() {
        return getProgressValue();
    }

    /**
     * For example, min 1, step 0.5 and progress 4 give 3.0.
     */
    public float getProgressValue() {
        float progress = seekBar.getProgress();
        progress = minValue + (step * progress);
        return progress;
    }

    public void setValue(float progress) {
        if( progress < minValue || progress > maxValue) {
            final String msg = "SeekBarAdapter progress=" + progress + ", is out of min-max range [" + minValue + "-" + maxValue + "]";
            Logger.warning( msg);
        }
        // Truncates toward zero: with min 0 and step 0.5, 1.3 becomes progress 2, which is 1.0.
        // The 0.001 keeps float error from dropping an exact step: 1.3 with step 0.1 gives 13, not 12.
        // Out-of-range values are only logged; SeekBar clamps progress to [0, max].
        final int value = (int)((progress - minValue) / step + 0.001f);
        seekBar.setProgress(value);
    }

    /**
     * Trailing zeros are dropped because the minimum fraction digits is 0: with 2 decimals, 1.50
     * shows as 1.5. The instance keeps NumberFormat's default grouping.
     */
    public void setDecimals( int decimals) {
        formatter = NumberFormat.getInstance( NumberUtils.locale );
        formatter.setMaximumFractionDigits( decimals);
        formatter.setMinimumFractionDigits( 0);
    }


    /**
     * The fields are set before the progress reset, so the label drawn from that change already
     * uses the new min. Max counts whole steps: min 1, max 10 and step 1 give 9, which is ten
     * positions.
     */
    public void setRange(float min, float max, float step) {
        if( min > max && min+step > max && min > max - step ) {
            final String msg = "SeekBarAdapter setMinMaxStep inconsistent: min=" + min + ", max=" + max + ", step=" + step;
            Logger.warning(msg);
        }
        minValue = min;
        maxValue = max;
        this.step = step;
        seekBar.setProgress(0);
        seekBar.setMax( (int)((maxValue - minValue) / this.step + 0.001f));
    }

    public void applyRange( PlatformRegistry.Range limits) {
        setRange( limits.min(), limits.max(), limits.step());
    }

    public void setPrefix( String prefix) {
        this.prefix = prefix;
    }

    public void setSuffix( String suffixdictionary) {
        this.suffixdictionary = suffixdictionary;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateLabel();
        // Programmatic setValue and setRange redraw the label but never reach the listener.
        if( fromUser) {
            Listener l = listener;
            if( l != null) {
                l.onValueChanged();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public static interface Listener {
        void onValueChanged();
    }

    /**
     * For example, setValue(-4) stores the position for 4, and getValue and the label then read
     * -4.
     */
    public static class InvertedSliderAdapter extends SliderAdapter {
        public InvertedSliderAdapter( View topView, int seekBarId, int valueId, boolean showSign, Listener listener, int hit) {
            super(topView, seekBarId, valueId, showSign, listener, hit);
        }

        @Override
        public float getValue() {
            return -super.getValue();
        }

        @Override
        public void setValue(float progress) {
            super.setValue(-progress);
        }
    }

}
