package utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * An input filter that keeps an edit only when the text it would give is accepted; a refused edit
 * changes nothing. Subclasses override accept (or isValid, which accept asks).
 */
public abstract class InputValidatorFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return accept(result) ? null : dest.subSequence(dstart, dend);
    }

    /** Whether the text after the edit is allowed. */
    public boolean accept(String text) {
        return isValid(text);
    }

    public boolean isValid(String text) {
        return true;
    }
}
