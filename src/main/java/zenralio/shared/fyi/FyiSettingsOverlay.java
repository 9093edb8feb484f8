package zenralio.shared.fyi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import zenralio.shared.ui.component.RangeSeekBar;

/**
 * Floating label over the settings screen that shows the value of the range thumb being dragged;
 * it hides itself a moment after the last value, or at once for no value.
 */
public class FyiSettingsOverlay extends AppCompatTextView {
    private static final long HIDE_DELAY_MILLIS = 1000L;
    private final Runnable m_hide = () -> setVisibility(View.GONE);

    public FyiSettingsOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showValue(RangeSeekBar range, String value) {
        removeCallbacks(m_hide);
        if (value == null) {
            setVisibility(View.GONE);
            return;
        }
        setText(value);
        setVisibility(View.VISIBLE);
        postDelayed(m_hide, HIDE_DELAY_MILLIS);
    }
}
