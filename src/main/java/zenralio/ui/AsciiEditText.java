/*
 * A filter is installed in the constructor and is applied to each edit. It passes clean input
 * through untouched and otherwise returns a copy without the refused characters, calling the
 * listener if one is set.
 */
package zenralio.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit field that accepts printable ASCII text only (e.g. symbol search). Other characters are
 * dropped, and the invalid-character listener is told.
 */
public class AsciiEditText extends AppCompatEditText {
    private Runnable m_invalidCharacterListener;

    public AsciiEditText(Context context) {
        this(context, null);
    }

    public AsciiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new AsciiFilter()});
    }

    public void setInvalidCharacterListener(Runnable listener) {
        m_invalidCharacterListener = listener;
    }

    /**
     * Allowed range is space (0x20) through '~' (0x7E), so tab, newline, DEL and any non-ASCII
     * char are refused.
     */
    public static boolean isAllowed(char c) {
        return c >= 0x20 && c < 0x7F;
    }

    private final class AsciiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Stays null while every char is allowed and is created at the first refused one,
            // holding the prefix before it. For "ab€c": at '€' it becomes "ab", then 'c' is
            // appended, giving "abc".
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                final char c = source.charAt(i);
                if (!isAllowed(c)) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(c);
                }
            }
            // Returning null tells the framework to accept the source unchanged.
            if (kept == null) {
                return null;
            }
            // Runs once per filtered edit, however many characters were dropped.
            if (m_invalidCharacterListener != null) {
                m_invalidCharacterListener.run();
            }
            return kept;
        }
    }
}
