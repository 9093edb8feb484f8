/*
 * A RangeSeekBar whose values are the bar's own floats, boxed to Float without any rounding.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Range seek bar of float values.
 */
public class RangeSeekBarFloat extends RangeSeekBar<Float> {
    public RangeSeekBarFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Float toValue(float value) {
        return value;
    }
}
