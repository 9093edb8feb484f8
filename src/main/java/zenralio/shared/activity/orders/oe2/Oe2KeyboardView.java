package zenralio.shared.activity.orders.oe2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Numeric keypad shown under a web app that asks for a number. Each key press is a
 * {@link ValueTransform} applied to the current text (append a digit or the point, delete the
 * last character); the listener gets it.
 */
public class Oe2KeyboardView extends LinearLayout {

    /** Turns the current text into the text after one key press. */
    public interface ValueTransform {
        String apply(String value);
    }

    public interface Listener {
        void onKey(ValueTransform transform);
    }

    private Listener m_listener;

    public Oe2KeyboardView(Context context) {
        super(context);
    }

    public Oe2KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        m_listener = listener;
    }

    public void press(ValueTransform transform) {
        if (m_listener != null) {
            m_listener.onKey(transform);
        }
    }

    /** Appends the key's character (a digit or "."); a second point is ignored. */
    public static ValueTransform append(final String key) {
        return value -> {
            if (".".equals(key) && value.contains(".")) {
                return value;
            }
            return value + key;
        };
    }

    /** Deletes the last character. */
    public static ValueTransform backspace() {
        return value -> value.isEmpty() ? value : value.substring(0, value.length() - 1);
    }
}
