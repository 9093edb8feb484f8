package zenralio.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small count badge (e.g. unread notifications on a tab): hidden while its text is empty or
 * zero.
 */
public class CounterBadgeTextView extends TextView {
    public CounterBadgeTextView(Context context) {
        super(context);
    }

    public CounterBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours the badge (the colour itself, e.g. a theme colour read from an attribute). */
    public void setBadgeColorResId(int color) {
        setBackgroundTintList(android.content.res.ColorStateList.valueOf(color));
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        final boolean empty = text == null || text.length() == 0 || "0".contentEquals(text);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
